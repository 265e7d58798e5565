// Stand-in for the platform interface atg.security.PasswordRuleChecker: checks a new password
// against the configured rules.
package atg.security;

import java.util.List;
import java.util.Map;

public interface PasswordRuleChecker {
  boolean isEnabled();

  /** The rules the password breaks; empty when it meets them all. */
  List<PasswordRule> getFailedRules(String pPassword, Map pParams);
}
