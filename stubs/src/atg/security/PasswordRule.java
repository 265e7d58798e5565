// Stand-in for the platform interface atg.security.PasswordRule: one rule a new password must meet.
package atg.security;

import java.util.Map;

public interface PasswordRule {
  boolean checkRule(String pPassword, Map pParams);

  /** The rule as it is shown to a user whose password breaks it. */
  String getRuleDescription();
}
