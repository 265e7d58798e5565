// Stand-in for the platform class atg.userprofiling.ProfileForm: the profile form handler. Its
// value map holds the form's profile values; login checks value.login and value.password
// against the profile tools' users, and logout makes the profile anonymous. updateUser writes
// the values onto the profile item: the item with repositoryId if one is set, else the profile's.
// A profile it creates while a site is current belongs to that site's realm, if realms are enabled.
package atg.userprofiling;

import atg.droplet.DropletException;
import atg.droplet.GenericFormHandler;
import atg.dtm.TransactionDemarcation;
import atg.multisite.ProfileRealmManager;
import atg.multisite.Site;
import atg.multisite.SiteContextManager;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpSession;
import javax.transaction.TransactionManager;

public class ProfileForm extends GenericFormHandler {
  /** The property of a profile that names its realm. */
  private static final String REALM_ID_PROPERTY = "realmId";

  private Profile mProfile;
  private ProfileTools mProfileTools;
  private final Dictionary<String, Object> mValue = new Hashtable<>();
  private String mLoginProfileType;
  private boolean mExpireSessionOnLogout = true;
  private String mLoginSuccessURL;
  private String mLoginErrorURL;
  private String mLogoutSuccessURL;
  private String mLogoutErrorURL;
  private String mRepositoryId;
  private String mCreateProfileType;
  private String mCancelURL;
  private TransactionManager mTransactionManager;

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

  /**
   * Ends the session if expireSessionOnLogout (the default), while the profile is still the
   * user's, so that the session's components stop with it; then makes the profile anonymous.
   */
  public boolean handleLogout(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
    HttpSession session = pRequest.getSession(false);
    if (isExpireSessionOnLogout() && session != null)
      session.invalidate();
    try {
      getProfile().setAnonymous();
    } catch (RepositoryException e) {
      addFormException(new DropletException(e.toString(), e));
    }
    return checkFormRedirect(getLogoutSuccessURL(), getLogoutErrorURL(), pRequest, pResponse);
  }

  /** The id of the profile the form edits; null for the form's profile. */
  public String getRepositoryId() {
    return mRepositoryId;
  }

  public void setRepositoryId(String pRepositoryId) {
    mRepositoryId = pRepositoryId;
  }

  /** The profile type the form creates and edits; null for the profile tools' default type. */
  public String getCreateProfileType() {
    return mCreateProfileType != null ? mCreateProfileType : getProfileTools().getDefaultProfileType();
  }

  public void setCreateProfileType(String pCreateProfileType) {
    mCreateProfileType = pCreateProfileType;
  }

  public String getCancelURL() {
    return mCancelURL;
  }

  public void setCancelURL(String pCancelURL) {
    mCancelURL = pCancelURL;
  }

  public TransactionManager getTransactionManager() {
    return mTransactionManager;
  }

  public void setTransactionManager(TransactionManager pTransactionManager) {
    mTransactionManager = pTransactionManager;
  }

  /** A new demarcation for one handler's transaction. */
  public TransactionDemarcation getTransactionDemarcation() {
    return new TransactionDemarcation();
  }

  /** The item the form edits: the stored (or new) item with repositoryId, else the profile's item. */
  public RepositoryItem getProfileItem() {
    String id = getRepositoryId();
    Profile profile = getProfile();
    if (id == null || id.isEmpty() || profile != null && id.equals(profile.getRepositoryId()))
      return profile == null ? null : profile.getDataSource();
    try {
      return getProfileTools().getProfileRepository().getItemForUpdate(id, getCreateProfileType());
    } catch (RepositoryException e) {
      if (isLoggingError())
        logError("Unable to find the profile " + id, e);
      return null;
    }
  }

  /** Whether a user of the form's profile type has the login. */
  protected boolean userAlreadyExists(String pLogin, MutableRepository pRepository,
      DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws RepositoryException {
    RepositoryView view = pRepository.getView(getCreateProfileType());
    QueryBuilder builder = view.getQueryBuilder();
    return view.executeQuery(builder.createComparisonQuery(
        builder.createPropertyQueryExpression(getProfileTools().getPropertyManager().getLoginPropertyName()),
        builder.createConstantQueryExpression(pLogin), QueryBuilder.EQUALS)) != null;
  }

  /**
   * Writes the form's values onto the profile item, and stores the change if the item is stored.
   * The password is never taken from the values: the profile tools set it. A profile not yet
   * stored is put in the realm of the current site.
   */
  protected void updateUser(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
    String password = getProfileTools().getPropertyManager().getPasswordPropertyName();
    try {
      RepositoryItem item = getProfileItem();
      if (item == null)
        throw new RepositoryException("No profile to update");
      MutableRepositoryItem user = (MutableRepositoryItem) item;
      for (Enumeration<String> names = getValue().keys(); names.hasMoreElements(); ) {
        String name = names.nextElement();
        if (!name.equals(password))
          user.setPropertyValue(name, getValue().get(name));
      }
      ProfileRealmManager realms = getProfileTools().getProfileRealmManager();
      if (!user.isTransient())
        ((MutableRepository) user.getRepository()).updateItem(user);
      else if (realms != null && realms.isProfileRealmsEnabled()) {
        Site site = SiteContextManager.getCurrentSite();
        RepositoryItem realm = site == null ? null : realms.getRealmForSite(site.getId());
        if (realm != null)
          user.setPropertyValue(REALM_ID_PROPERTY, realm.getRepositoryId());
      }
    } catch (RepositoryException | IllegalArgumentException e) {
      addFormException(new DropletException(formatUserMessage("errorUpdatingProfile", pRequest), e, "errorUpdatingProfile"));
    }
  }

  /** A message of the profile form's bundle, in the request's locale. */
  protected String formatUserMessage(String pKey, DynamoHttpServletRequest pRequest) {
    return formatUserMessage(pKey, null, pRequest);
  }

  /** A message of the profile form's bundle with its argument, in the request's locale. */
  protected String formatUserMessage(String pKey, Object pArgument, DynamoHttpServletRequest pRequest) {
    ResourceBundle bundle = ResourceBundle.getBundle("atg.userprofiling.ProfileUserResources", pRequest.getLocale());
    return MessageFormat.format(bundle.getString(pKey), pArgument);
  }

  /**
   * 0 without errors. With errors: 2 after a redirect to the error URL (the handler returns
   * false), else 1 (the page goes on).
   */
  protected int checkFormError(String pErrorURL, DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
    if (!getFormError())
      return 0;
    if (pErrorURL == null)
      return 1;
    redirectOrForward(pRequest, pResponse, pErrorURL);
    return 2;
  }

  /** Redirects to the success URL, if there is one, and returns false; else returns true. */
  protected boolean checkFormSuccess(String pSuccessURL, DynamoHttpServletRequest pRequest,
      DynamoHttpServletResponse pResponse) throws ServletException, IOException {
    if (pSuccessURL == null)
      return true;
    redirectOrForward(pRequest, pResponse, pSuccessURL);
    return false;
  }

  protected void redirectOrForward(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse, String pURL)
      throws ServletException, IOException {
    pResponse.sendRedirect(pURL);
  }

  /** Goes to the cancel URL, if there is one. */
  public boolean handleCancel(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
    if (getCancelURL() == null)
      return true;
    redirectOrForward(pRequest, pResponse, getCancelURL());
    return false;
  }
}
