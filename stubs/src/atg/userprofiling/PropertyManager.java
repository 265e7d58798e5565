// Stand-in for the platform class atg.userprofiling.PropertyManager: the names of the profile
// properties that the profile tools read and write, and the security status values.
package atg.userprofiling;

import atg.nucleus.GenericService;

public class PropertyManager extends GenericService {
  private String mLoginPropertyName = "login";
  private String mLocalePropertyName = "locale";
  private String mPasswordPropertyName = "password";
  private String mPasswordSaltPropertyName = "passwordSalt";
  private String mSecurityStatusPropertyName = "securityStatus";
  private int mSecurityStatusLogin = 4;

  public String getLocalePropertyName() {
    return mLocalePropertyName;
  }

  public void setLocalePropertyName(String pLocalePropertyName) {
    mLocalePropertyName = pLocalePropertyName;
  }

  public String getLoginPropertyName() {
    return mLoginPropertyName;
  }

  public void setLoginPropertyName(String pLoginPropertyName) {
    mLoginPropertyName = pLoginPropertyName;
  }

  /** The property that holds the password's salted digest, never the password itself. */
  public String getPasswordPropertyName() {
    return mPasswordPropertyName;
  }

  public void setPasswordPropertyName(String pPasswordPropertyName) {
    mPasswordPropertyName = pPasswordPropertyName;
  }

  /** The property that holds the salt the password's digest is made with. */
  public String getPasswordSaltPropertyName() {
    return mPasswordSaltPropertyName;
  }

  public void setPasswordSaltPropertyName(String pPasswordSaltPropertyName) {
    mPasswordSaltPropertyName = pPasswordSaltPropertyName;
  }

  public String getSecurityStatusPropertyName() {
    return mSecurityStatusPropertyName;
  }

  public void setSecurityStatusPropertyName(String pSecurityStatusPropertyName) {
    mSecurityStatusPropertyName = pSecurityStatusPropertyName;
  }

  /** The security status of a profile whose user logged in with a login and password. */
  public int getSecurityStatusLogin() {
    return mSecurityStatusLogin;
  }

  public void setSecurityStatusLogin(int pSecurityStatusLogin) {
    mSecurityStatusLogin = pSecurityStatusLogin;
  }

  private String mFirstNamePropertyName = "firstName";
  private String mMiddleNamePropertyName = "middleName";
  private String mLastNamePropertyName = "lastName";
  private String mEmailAddressPropertyName = "email";

  public String getFirstNamePropertyName() {
    return mFirstNamePropertyName;
  }

  public void setFirstNamePropertyName(String pFirstNamePropertyName) {
    mFirstNamePropertyName = pFirstNamePropertyName;
  }

  public String getMiddleNamePropertyName() {
    return mMiddleNamePropertyName;
  }

  public void setMiddleNamePropertyName(String pMiddleNamePropertyName) {
    mMiddleNamePropertyName = pMiddleNamePropertyName;
  }

  public String getLastNamePropertyName() {
    return mLastNamePropertyName;
  }

  public void setLastNamePropertyName(String pLastNamePropertyName) {
    mLastNamePropertyName = pLastNamePropertyName;
  }

  /** The property that holds the user's e-mail address. */
  public String getEmailAddressPropertyName() {
    return mEmailAddressPropertyName;
  }

  public void setEmailAddressPropertyName(String pEmailAddressPropertyName) {
    mEmailAddressPropertyName = pEmailAddressPropertyName;
  }
}
