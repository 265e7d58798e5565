// Stand-in for the platform class atg.security.PasswordRuleCheckerImpl: checks a password
// against a list of rules.
package atg.security;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Returns, in rule order, each rule the password fails; getFailedRules never reads the enabled
 * flag.
 */
public class PasswordRuleCheckerImpl implements PasswordRuleChecker {
  private PasswordRule[] mRules = new PasswordRule[0];
  private boolean mEnabled;

  public PasswordRule[] getRules() {
    return mRules;
  }

  public void setRules(PasswordRule[] pRules) {
    mRules = pRules == null ? new PasswordRule[0] : pRules;
  }

  public boolean isEnabled() {
    return mEnabled;
  }

  public void setEnabled(boolean pEnabled) {
    mEnabled = pEnabled;
  }

  public List<PasswordRule> getFailedRules(String pPassword, Map pParams) {
    List<PasswordRule> failed = new ArrayList<>();
    for (PasswordRule rule : mRules)
      if (!rule.checkRule(pPassword, pParams))
        failed.add(rule);
    return failed;
  }
}
