// Stand-in for the platform class atg.security.PasswordMinLengthRule: a password has at least
// minLength characters.
package atg.security;

import java.util.Map;

public class PasswordMinLengthRule implements PasswordRule {
  private int mMinLength;

  public int getMinLength() {
    return mMinLength;
  }

  public void setMinLength(int pMinLength) {
    mMinLength = pMinLength;
  }

  public boolean checkRule(String pPassword, Map pParams) {
    return pPassword != null && pPassword.length() >= mMinLength;
  }

  public String getRuleDescription() {
    return "The password must have at least " + mMinLength + " characters.";
  }
}
