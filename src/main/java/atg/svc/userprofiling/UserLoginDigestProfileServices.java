package atg.svc.userprofiling;

import atg.beans.PropertyNotFoundException;
import atg.core.util.StringUtils;
import atg.nucleus.ServiceException;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.ServletUtil;
import atg.userprofiling.Profile;
import atg.userprofiling.ProfileServiceUtils;
import atg.userprofiling.ProfileServices;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.servlet.ServletException;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

/**
 * This component extends the ProfileServices component and allows the server
 * to authenticate the user when he logs in with digest Algorithmn 
 **/
public class UserLoginDigestProfileServices extends ProfileServices
{ 
  public static final String CLASS_VERSION=
    "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/userprofiling/UserLoginDigestProfileServices.java#3 $$Change: 1174351 $";

  //-------------------------------------
  /**
   * Property: SecretPhrase
   */
  protected String mSecretPhrase = "";

  //-------------------------------------
  /**
   * This property will hold the user defined secret phrase
   */
  public String getSecretPhrase() { return mSecretPhrase; }

  //-------------------------------------
  /**
   * Sets a secret phrase
   */
  public void setSecretPhrase(String pSecretPhrase) {
    mSecretPhrase = pSecretPhrase;
  }

  //-------------------------------------
  /**
   * Property: MessageDigestAlgorithm
   */
  protected String mMessageDigestAlgorithm = "MD5";
  //-------------------------------------
  /**
   * This property holds the algorithm for the message digest
   * @beaninfo description: The algorithm used for the message digest
   */
  public String getMessageDigestAlgorithm() { return mMessageDigestAlgorithm; }

  //-------------------------------------
  /**
   * This property holds the algorithm for the message digest
   * @beaninfo description: The algorithm used for the message digest
   */
  public void setMessageDigestAlgorithm(String pMessageDigestAlgorithm) {
    mMessageDigestAlgorithm = pMessageDigestAlgorithm;
  }
  //-------------------------------------
  /**
   * Property: MessageDigest
   */
  protected MessageDigest mMessageDigest;
  
  //-------------------------------------
  /**
   * This property holds the MessageDigest object
   * @beaninfo description: The MessageDigest object that is used in digests
   */
  public MessageDigest getMessageDigest() { return mMessageDigest; }

  //-------------------------------------
  /**
   * This property holds the MessageDigest object
   * @beaninfo description: The MessageDigest object that is used in digests
   */
  public void setMessageDigest(MessageDigest pMessageDigest) {
    mMessageDigest = pMessageDigest;
  }
  
  //-------------------------------------
  /**
   * Authenticate a user. The login and digest are given and
   * the user profile is authenticated. The profile (if successful)
   * is updated by calling the pre-login and post-login steps and 
   * by copying/adding properties from/to the matching persistent profile.
   *
   * @param pLogin The user login
   * @param pDigest The digest of the plain text with a secret phrase prepended
   *
   * @exception ServletException
   */
  public String loginUserDigest(String pLogin, String pDigest) throws ServletException
  {

    if (isLoggingDebug())
      logDebug("Calling loginUser with login = "+pLogin);

    if(StringUtils.isEmpty(pLogin)) {
      Object[] args = { pLogin, pDigest };
      String msg = ProfileServiceUtils.getMessage (LOGIN_BAD_ARGS, args);
      throw new ServletException (msg);
    }

    DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
    if (request == null)      
      throw new ServletException(NULL_REQUEST);

    DynamoHttpServletResponse response = request.getResponse();
    
    // Insert the login and digest into the request
    request.setParameter("wsLogin", pLogin);
    request.setParameter("wsPassword", pDigest);
      
    Transaction tm = ensureTransaction();
    try {
      Profile profile = getCurrentProfile();
      RepositoryItem preLoginDataSource = (profile==null) ? null : profile.getDataSource();

      preLoginUserDigest(request, response);
      if (endOperation(request))
        return (String)endOperationValue(request);
        
      doLoginUser(request, response);
      if (endOperation(request))
        return (String)endOperationValue(request);

      profile = getCurrentProfile();
      RepositoryItem postLoginDataSource = (profile==null) ? null : profile.getDataSource();
      sendProfileSwapEvent(0, preLoginDataSource, postLoginDataSource);
      
      postLoginUser(request, response);
    }
  
    finally {
      if (tm==null) {
        commitTransaction();
      }
    }

    return getCurrentProfileId();
  }

  /**
   * Called prior to login. If the current profile is persistent, the
   * current user is logged out when the login differs or the digest
   * does not match; otherwise the login security status is set and the
   * operation ends with the current profile id.
   **/
  protected void preLoginUserDigest(DynamoHttpServletRequest pRequest,
                              DynamoHttpServletResponse pResponse) throws ServletException   
  {
    if (isLoggingDebug())
      logDebug("In preLoginUserDigest");

    // check for profile
    Profile profile = getCurrentProfile();

    if (profile == null)
      throw new ServletException(NULL_CURRENT_PROFILE);
    
    if(!profile.isTransient()){
      if (isLoggingDebug())
        logDebug("Profile " + profile.getRepositoryId() + " is not transient");

      String login = pRequest.getParameter(LOGIN_PARAM_NAME);
      String digest = pRequest.getParameter(PASSWORD_PARAM_NAME);

      // should we log off?
      boolean differentUser = false;
      String currentLogin = null;
      try {
        currentLogin = getProfileTools().getLogin(profile);
      }
      catch (PropertyNotFoundException pnfe) {
        /* ignore */
      }

      if (currentLogin!=null && !currentLogin.equals(login)) {
        differentUser = true;

        // different user; log out the current user
        boolean expire = isExpireSessionOnLogout();
        setExpireSessionOnLogout(true);

        preLogoutUser(pRequest, pResponse);
        doLogoutUser(pRequest, pResponse);
        postLogoutUser(pRequest, pResponse);

        setExpireSessionOnLogout(expire);

        // switch to the guest profile
        pRequest.setParameter("wsOperationEnd", "NULL::VALUE");

        return;
      }
      
      boolean isAuthenticated = isEqualDigests(login, digest);

      // if valid user -- make sure to set login security say
      if(isAuthenticated) {
        // add security credential
        if(getProfileTools().isEnableSecurityStatus() == true) {
          Integer currentSecurityStatus = null;
          try {
            currentSecurityStatus = (Integer)getProfileTools().getSecurityStatus(profile);
          } catch (PropertyNotFoundException pnfe) {
            /* ignore */
          }

          boolean setStatus = true;
          if (currentSecurityStatus!=null) {
            int loginStatus = getProfileTools().getPropertyManager().getSecurityStatusLogin();
            setStatus = (loginStatus != currentSecurityStatus.intValue());
          }

          if(setStatus == true){
            if (isLoggingDebug()) {
              logDebug("Setting login security setting for profile: " +
                       profile.getRepositoryId());
            }
            
            try {
              getProfileTools().setLoginSecurityStatus(profile, pRequest);
            } catch (RepositoryException exc) {
              if (isLoggingError())
                logError("Failure getting log in security status ", exc);              
              throw new ServletException(exc.toString());
            }
          }
	}

        //check if session matches current login profile
        if(differentUser == false){
          pRequest.setParameter("wsOperationEnd",
                              getCurrentProfileId());
          return;                    
        }
      } else {
        // digest does not match; log out the current user
        boolean expire = isExpireSessionOnLogout();
        setExpireSessionOnLogout(true);

        preLogoutUser(pRequest, pResponse);
        doLogoutUser(pRequest, pResponse);
        postLogoutUser(pRequest, pResponse);

        setExpireSessionOnLogout(expire);

        Object[] args = { login };
        String msg = ProfileServiceUtils.getMessage (LOGIN_PASSWORD_MISMATCH, args);
        if (isLoggingWarning ())
          logWarning("Error calling preLoginUser: " + msg);

        // switch to the guest profile
        pRequest.setParameter("wsOperationEnd", "NULL::VALUE");

        return;
      }
    } // end of not transient
  }

  /**
   * Given a login and digest, check the digest and look up
   * the persistent profile with that login.
   *
   * If found, copy the requested persistent properties into
   * the current profile and use the persistent profile as its
   * data source.
   */
  protected void doLoginUser(DynamoHttpServletRequest pRequest,
                             DynamoHttpServletResponse pResponse)
    throws ServletException    
  {

    if (isLoggingDebug())
      logDebug("In doLoginUser");

    String login = pRequest.getParameter(LOGIN_PARAM_NAME);
    String digest = pRequest.getParameter(PASSWORD_PARAM_NAME);

    /* 
     * Lookup persistent profile. 
     */
    RepositoryItem persistentProfile = null;

    // check to see the authenticity of this user
    boolean isAuthenticated = isEqualDigests(login, digest);

    if (isAuthenticated)
      persistentProfile = getProfileTools().getItem(login, null, getLoginProfileType());

    if (persistentProfile == null) {
      if (getProfileTools().locateUserFromLogin(login, new Profile(), getLoginProfileType())) {
        try {
          Thread.sleep (getBadPasswordDelay ());
        } catch (InterruptedException exc) {
          // Well, sleep is not working...
        }

        Object[] args = { login };
        String msg = ProfileServiceUtils.getMessage (LOGIN_PASSWORD_MISMATCH, args);
        if (isLoggingWarning())
          logWarning(msg);
      }
      
      pRequest.setParameter("wsOperationEnd", "NULL::VALUE");
      return;
    }

    /*
     * Copy properties from persistent profile to current profile. 
     */
    Profile guestProfile = getCurrentProfile();

    try {
      copyProperties(guestProfile, persistentProfile, getPropertiesToCopyOnLogin());
      addProperties(guestProfile, persistentProfile, getPropertiesToAddOnLogin());
    }
    catch (RepositoryException exc) {
      if (isLoggingError())
        logError("Failure copying profile properties", exc);
      
      // Set transaction to rolled backonly!
      try {
        TransactionManager mgr = getTransactionManager();
        if(mgr!=null) {
          mgr.setRollbackOnly();
        } // if
      } 
      catch (SystemException se) {
        if(isLoggingError())
          logError(se);
      }
      throw new ServletException(exc.toString());
    }

    guestProfile.setDataSource(persistentProfile);
  }

  /**
   * Called at the begin of service startup
   *  - initialize the message digest object that is required for digests
   *
   * @beaninfo
   * description: invoked to start this service
   * @exception ServiceException an error occurred starting the service
   */  
  @Override
  public void doStartService () throws ServiceException {
    super.doStartService();
    
    MessageDigest md = null;
    
    try {
      md = MessageDigest.getInstance(getMessageDigestAlgorithm());
    }
    catch (NoSuchAlgorithmException nsa) {
      if (isLoggingError())
        logError("Failure obtaining an instance of the message digest " + 
                 getMessageDigestAlgorithm(), nsa);

      throw new ServiceException (nsa);
    }

    this.setMessageDigest(md);

    if(isLoggingInfo())
      logInfo("UserLoginDigestProfileServices started");
  }

  /**
   * method returns true if the two digests are equal
   *
   * @param pPlainText   the plain text
   * @param pDigest      the digest of the plain text with the secret 
   *                     phrase prepended
   **/
  public boolean isEqualDigests(String pPlainText, String pDigest) {
    byte[] d1 = encryptText(pPlainText);
    byte[] d2 = encryptText(getSecretPhrase() + bytes2hexes(d1));

    return bytes2hexes(d2).equals(pDigest);
  }

  /**
   * method returns the digest of the given text; one digest at a time, as the
   * MessageDigest object is shared
   *
   * @param pFrom  the text to digest
   **/
  protected synchronized byte[] encryptText(String pFrom) {
    ByteArrayInputStream is = new ByteArrayInputStream(pFrom.getBytes());
    int b = -1;
    while((b=is.read()) != -1)
      getMessageDigest().update((byte)b);
    
    return getMessageDigest().digest();
  }

  /**
   * method returns hex representation of byte array parameter
   *
   * @param b  the bytes to convert
   **/
  protected String bytes2hexes(byte[] b) {

    StringBuffer h = new StringBuffer();
    for(int i=0; i<b.length; i++)
      if(b[i] < 0)
        h.append(getDoubleHexValue(Integer.toHexString(256 - Math.abs(b[i]))).toUpperCase());
      else
        h.append(getDoubleHexValue(Integer.toHexString(b[i])).toUpperCase());

    return h.toString();
  }
  
  protected String getDoubleHexValue(String h) {
    if(h.length()==1)
      return "0"+h;

    return h;
  }
}
