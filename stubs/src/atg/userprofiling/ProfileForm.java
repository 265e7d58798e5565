// Stand-in for the platform class atg.userprofiling.ProfileForm: the profile form handler. Its
// value map holds the form's profile values; login checks value.login and value.password
// against the profile tools' users, and logout makes the profile anonymous.
package atg.userprofiling;

import atg.droplet.DropletException;
import atg.droplet.GenericFormHandler;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import java.io.IOException;
import java.util.Dictionary;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpSession;

public class ProfileForm extends GenericFormHandler {
  private Profile mProfile;
  private ProfileTools mProfileTools;
  private final Dictionary<String, Object> mValue = new Hashtable<>();
  private String mLoginProfileType;
  private boolean mExpireSessionOnLogout;
  private String mLoginSuccessURL;
  private String mLoginErrorURL;
  private String mLogoutSuccessURL;
  private String mLogoutErrorURL;

  public Profile getProfile() {
    return mProfile;
  }

  public void setProfile(Profile pProfile) {
    mProfile = pProfile;
  }

  public ProfileTools getProfileTools() {
    return mProfileTools;
  }

  public void setProfileTools(ProfileTools pProfileTools) {
    mProfileTools = pProfileTools;
  }

  /** The form's profile values, by property name. */
  public Dictionary<String, Object> getValue() {
    return mValue;
  }

  /** The profile type users log in as; null for the profile tools' default type. */
  public String getLoginProfileType() {
    return mLoginProfileType;
  }

  public void setLoginProfileType(String pLoginProfileType) {
    mLoginProfileType = pLoginProfileType;
  }

  public boolean isExpireSessionOnLogout() {
    return mExpireSessionOnLogout;
  }

  public void setExpireSessionOnLogout(boolean pExpireSessionOnLogout) {
    mExpireSessionOnLogout = pExpireSessionOnLogout;
  }

  public String getLoginSuccessURL() {
    return mLoginSuccessURL;
  }

  public void setLoginSuccessURL(String pLoginSuccessURL) {
    mLoginSuccessURL = pLoginSuccessURL;
  }

  public String getLoginErrorURL() {
    return mLoginErrorURL;
  }

  public void setLoginErrorURL(String pLoginErrorURL) {
    mLoginErrorURL = pLoginErrorURL;
  }

  public String getLogoutSuccessURL() {
    return mLogoutSuccessURL;
  }

  public void setLogoutSuccessURL(String pLogoutSuccessURL) {
    mLogoutSuccessURL = pLogoutSuccessURL;
  }

  public String getLogoutErrorURL() {
    return mLogoutErrorURL;
  }

  public void setLogoutErrorURL(String pLogoutErrorURL) {
    mLogoutErrorURL = pLogoutErrorURL;
  }

  /** Logs in the user whose login and password are value.login and value.password. */
  public boolean handleLogin(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
    PropertyManager names = getProfileTools().getPropertyManager();
    Object login = getValue().get(names.getLoginPropertyName());
    Object password = getValue().remove(names.getPasswordPropertyName());
    if (login == null || login.toString().isBlank()) {
      addFormException(new DropletException("Enter a login.", "missingLogin"));
    } else {
      RepositoryItem user = password == null ? null
          : getProfileTools().getItem(login.toString().trim(), password.toString(), getLoginProfileType());
      if (user == null) {
        addFormException(new DropletException("The login or the password is not correct.", "invalidLogin"));
      } else {
        getProfile().setDataSource(user);
        try {
          if (getProfileTools().isEnableSecurityStatus())
            getProfileTools().setLoginSecurityStatus(getProfile(), pRequest);
        } catch (RepositoryException e) {
          addFormException(new DropletException(e.toString(), e));
        }
      }
    }
    return checkFormRedirect(getLoginSuccessURL(), getLoginErrorURL(), pRequest, pResponse);
  }

  /** Makes the profile anonymous and, if expireSessionOnLogout, ends the session. */
  public boolean handleLogout(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
    try {
      getProfile().setAnonymous();
    } catch (RepositoryException e) {
      addFormException(new DropletException(e.toString(), e));
    }
    HttpSession session = pRequest.getSession(false);
    if (isExpireSessionOnLogout() && session != null)
      session.invalidate();
    return checkFormRedirect(getLogoutSuccessURL(), getLogoutErrorURL(), pRequest, pResponse);
  }
}
