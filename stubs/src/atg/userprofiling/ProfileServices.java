// Stand-in for the platform class atg.userprofiling.ProfileServices: logs the user of the
// current request in and out, each in pre-, do- and post-steps. A step can end the operation
// early by setting the request parameter wsOperationEnd to the operation's result, where
// NULL::VALUE stands for null. The steps read the login and password from the request
// parameters wsLogin and wsPassword.
package atg.userprofiling;

import atg.beans.PropertyNotFoundException;
import atg.core.util.StringUtils;
import atg.nucleus.GenericService;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryUtils;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.ServletUtil;

import java.util.Collection;

import javax.servlet.ServletException;
import javax.servlet.http.HttpSession;
import javax.transaction.Status;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

public class ProfileServices extends GenericService {
  public static final String LOGIN_PARAM_NAME = "wsLogin";
  public static final String PASSWORD_PARAM_NAME = "wsPassword";
  public static final String OPERATION_END_PARAM_NAME = "wsOperationEnd";
  public static final String NULL_VALUE = "NULL::VALUE";

  public static final String LOGIN_BAD_ARGS = "A login is needed to log in (login: {0})";
  public static final String LOGIN_PASSWORD_MISMATCH = "The password given for {0} is not correct";
  public static final String NULL_REQUEST = "There is no current request";
  public static final String NULL_CURRENT_PROFILE = "There is no current profile";

  private ProfileTools mProfileTools;
  private String mProfilePath = "/atg/userprofiling/Profile";
  private TransactionManager mTransactionManager;
  private String mLoginProfileType;
  private boolean mExpireSessionOnLogout;
  private long mBadPasswordDelay;
  private String[] mPropertiesToCopyOnLogin;
  private String[] mPropertiesToAddOnLogin;

  public ProfileTools getProfileTools() {
    return mProfileTools;
  }

  public void setProfileTools(ProfileTools pProfileTools) {
    mProfileTools = pProfileTools;
  }

  /** The name of the session's profile component. */
  public String getProfilePath() {
    return mProfilePath;
  }

  public void setProfilePath(String pProfilePath) {
    mProfilePath = pProfilePath;
  }

  public TransactionManager getTransactionManager() {
    return mTransactionManager;
  }

  public void setTransactionManager(TransactionManager pTransactionManager) {
    mTransactionManager = pTransactionManager;
  }

  /** The profile type users log in as; null for the profile tools' default type. */
  public String getLoginProfileType() {
    return mLoginProfileType;
  }

  public void setLoginProfileType(String pLoginProfileType) {
    mLoginProfileType = pLoginProfileType;
  }

  /** Whether logging out ends the HTTP session. */
  public boolean isExpireSessionOnLogout() {
    return mExpireSessionOnLogout;
  }

  public void setExpireSessionOnLogout(boolean pExpireSessionOnLogout) {
    mExpireSessionOnLogout = pExpireSessionOnLogout;
  }

  /** Milliseconds to wait after a wrong password for a known login. */
  public long getBadPasswordDelay() {
    return mBadPasswordDelay;
  }

  public void setBadPasswordDelay(long pBadPasswordDelay) {
    mBadPasswordDelay = pBadPasswordDelay;
  }

  /** Properties copied from the stored profile to the current one on login. */
  public String[] getPropertiesToCopyOnLogin() {
    return mPropertiesToCopyOnLogin;
  }

  public void setPropertiesToCopyOnLogin(String[] pPropertiesToCopyOnLogin) {
    mPropertiesToCopyOnLogin = pPropertiesToCopyOnLogin;
  }

  /** Multi-valued properties whose current values are added to the stored profile's on login. */
  public String[] getPropertiesToAddOnLogin() {
    return mPropertiesToAddOnLogin;
  }

  public void setPropertiesToAddOnLogin(String[] pPropertiesToAddOnLogin) {
    mPropertiesToAddOnLogin = pPropertiesToAddOnLogin;
  }

  // ------------------------------------------------------------ login and logout

  /** Logs a user in with a login and password; returns the profile id, or null on failure. */
  public String loginUser(String pLogin, String pPassword) throws ServletException {
    if (StringUtils.isEmpty(pLogin))
      throw new ServletException(ProfileServiceUtils.getMessage(LOGIN_BAD_ARGS, new Object[] { pLogin }));
    DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
    if (request == null)
      throw new ServletException(NULL_REQUEST);
    DynamoHttpServletResponse response = request.getResponse();
    request.setParameter(LOGIN_PARAM_NAME, pLogin);
    request.setParameter(PASSWORD_PARAM_NAME, pPassword);
    request.setParameter(OPERATION_END_PARAM_NAME, null);
    Transaction transaction = ensureTransaction();
    try {
      Profile profile = getCurrentProfile();
      RepositoryItem preLoginDataSource = profile == null ? null : profile.getDataSource();
      preLoginUser(request, response);
      if (endOperation(request))
        return (String) endOperationValue(request);
      doLoginUser(request, response);
      if (endOperation(request))
        return (String) endOperationValue(request);
      profile = getCurrentProfile();
      sendProfileSwapEvent(0, preLoginDataSource, profile == null ? null : profile.getDataSource());
      postLoginUser(request, response);
    } finally {
      if (transaction == null)
        commitTransaction();
    }
    return getCurrentProfileId();
  }

  /** Logs the current user out; the profile becomes anonymous. */
  public void logoutUser() throws ServletException {
    DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
    if (request == null)
      throw new ServletException(NULL_REQUEST);
    DynamoHttpServletResponse response = request.getResponse();
    Transaction transaction = ensureTransaction();
    try {
      preLogoutUser(request, response);
      doLogoutUser(request, response);
      postLogoutUser(request, response);
    } finally {
      if (transaction == null)
        commitTransaction();
    }
  }

  /**
   * For a logged-in profile: a different login logs that user out first; the same login ends
   * the operation, with the profile id if the password is right, else logged out with null.
   */
  protected void preLoginUser(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
      throws ServletException {
    Profile profile = getCurrentProfile();
    if (profile == null)
      throw new ServletException(NULL_CURRENT_PROFILE);
    if (profile.isTransient())
      return;
    String login = pRequest.getParameter(LOGIN_PARAM_NAME);
    String currentLogin = null;
    try {
      currentLogin = getProfileTools().getLogin(profile);
    } catch (PropertyNotFoundException e) {
      // no login: treated as another user
    }
    boolean sameUser = currentLogin != null && currentLogin.equals(login);
    if (sameUser && getProfileTools().isPassword(profile, pRequest.getParameter(PASSWORD_PARAM_NAME))) {
      pRequest.setParameter(OPERATION_END_PARAM_NAME, getCurrentProfileId());
      return;
    }
    preLogoutUser(pRequest, pResponse);
    doLogoutUser(pRequest, pResponse);
    postLogoutUser(pRequest, pResponse);
    if (sameUser) {
      if (isLoggingWarning())
        logWarning(ProfileServiceUtils.getMessage(LOGIN_PASSWORD_MISMATCH, new Object[] { login }));
      pRequest.setParameter(OPERATION_END_PARAM_NAME, NULL_VALUE);
    }
  }

  /** Finds the user with the login and password and makes it the profile's data source. */
  protected void doLoginUser(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
      throws ServletException {
    String login = pRequest.getParameter(LOGIN_PARAM_NAME);
    String password = pRequest.getParameter(PASSWORD_PARAM_NAME);
    RepositoryItem user = password == null ? null : getProfileTools().getItem(login, password, getLoginProfileType());
    if (user == null) {
      if (getProfileTools().locateUserFromLogin(login, new Profile(), getLoginProfileType())) {
        try {
          Thread.sleep(getBadPasswordDelay());
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
        }
        if (isLoggingWarning())
          logWarning(ProfileServiceUtils.getMessage(LOGIN_PASSWORD_MISMATCH, new Object[] { login }));
      }
      pRequest.setParameter(OPERATION_END_PARAM_NAME, NULL_VALUE);
      return;
    }
    Profile profile = getCurrentProfile();
    try {
      copyProperties(profile, user, getPropertiesToCopyOnLogin());
      addProperties(profile, user, getPropertiesToAddOnLogin());
    } catch (RepositoryException e) {
      throw new ServletException(e.toString(), e);
    }
    profile.setDataSource(user);
  }

  /** Marks the logged-in profile's security status, if the profile tools keep one. */
  protected void postLoginUser(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
      throws ServletException {
    if (!getProfileTools().isEnableSecurityStatus())
      return;
    try {
      getProfileTools().setLoginSecurityStatus(getCurrentProfile(), pRequest);
    } catch (RepositoryException e) {
      throw new ServletException(e.toString(), e);
    }
  }

  protected void preLogoutUser(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
      throws ServletException {
    if (getCurrentProfile() == null)
      throw new ServletException(NULL_CURRENT_PROFILE);
  }

  /** Makes the profile anonymous and, if expireSessionOnLogout, ends the session. */
  protected void doLogoutUser(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
      throws ServletException {
    Profile profile = getCurrentProfile();
    RepositoryItem loggedOut = profile.getDataSource();
    try {
      profile.setAnonymous();
    } catch (RepositoryException e) {
      throw new ServletException(e.toString(), e);
    }
    sendProfileSwapEvent(1, loggedOut, profile.getDataSource());
    HttpSession session = pRequest.getSession(false);
    if (isExpireSessionOnLogout() && session != null)
      session.invalidate();
  }

  protected void postLogoutUser(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
      throws ServletException {
  }

  // ------------------------------------------------------------ helpers of the steps

  /** The profile of the current request's session. */
  public Profile getCurrentProfile() {
    DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
    return request == null ? null : (Profile) request.resolveName(getProfilePath());
  }

  public String getCurrentProfileId() {
    Profile profile = getCurrentProfile();
    return profile == null ? null : profile.getRepositoryId();
  }

  /** Whether a step ended the operation. */
  protected boolean endOperation(DynamoHttpServletRequest pRequest) {
    return pRequest.getLocalParameter(OPERATION_END_PARAM_NAME) != null;
  }

  /** The result a step ended the operation with. */
  protected Object endOperationValue(DynamoHttpServletRequest pRequest) {
    Object value = pRequest.getLocalParameter(OPERATION_END_PARAM_NAME);
    return NULL_VALUE.equals(value) ? null : value;
  }

  /** Tells that the profile's data source changed (0: login, 1: logout). */
  protected void sendProfileSwapEvent(int pType, RepositoryItem pOldDataSource, RepositoryItem pNewDataSource) {
    if (isLoggingDebug())
      logDebug("Profile swap " + pType + ": " + pOldDataSource + " -> " + pNewDataSource);
  }

  /** Copies properties of the stored profile to the current profile. */
  protected void copyProperties(Profile pProfile, RepositoryItem pStored, String[] pNames) throws RepositoryException {
    if (pNames == null)
      return;
    for (String name : pNames)
      pProfile.setPropertyValue(name, pStored.getPropertyValue(name));
  }

  /** Adds the values of the current profile's multi-valued properties to the stored profile's. */
  @SuppressWarnings("unchecked")
  protected void addProperties(Profile pProfile, RepositoryItem pStored, String[] pNames) throws RepositoryException {
    if (pNames == null)
      return;
    MutableRepositoryItem stored = RepositoryUtils.getMutableRepositoryItem(pStored);
    for (String name : pNames) {
      Object values = pProfile.getPropertyValue(name);
      if (values instanceof Collection)
        ((Collection<Object>) stored.getPropertyValue(name)).addAll((Collection<Object>) values);
    }
  }

  /** Begins a transaction if there is none; returns the one in progress before, or null. */
  protected Transaction ensureTransaction() throws ServletException {
    if (mTransactionManager == null)
      return null;
    try {
      Transaction transaction = mTransactionManager.getTransaction();
      if (transaction == null)
        mTransactionManager.begin();
      return transaction;
    } catch (Exception e) {
      throw new ServletException("Unable to begin a transaction", e);
    }
  }

  /** Ends the transaction ensureTransaction began: commits it, or rolls it back if so marked. */
  protected void commitTransaction() throws ServletException {
    try {
      if (mTransactionManager == null || mTransactionManager.getTransaction() == null)
        return;
      if (mTransactionManager.getStatus() == Status.STATUS_MARKED_ROLLBACK)
        mTransactionManager.rollback();
      else
        mTransactionManager.commit();
    } catch (Exception e) {
      throw new ServletException("Unable to end the transaction", e);
    }
  }
}
