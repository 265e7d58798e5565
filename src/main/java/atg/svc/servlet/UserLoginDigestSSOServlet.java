package atg.svc.servlet;

import atg.servlet.GenericServletService;
import atg.servlet.ServletUtil;
import atg.svc.agent.ui.AgentUIConfiguration;
import atg.svc.repository.service.StateHolderService;
import atg.svc.state.StateHolderAttributeMap;
import atg.svc.userprofiling.UserLoginDigestProfileServices;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UserLoginDigestSSOServlet extends GenericServletService {
  /**
   *  Class version string
   */
  public static String CLASS_VERSION = "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/servlet/UserLoginDigestSSOServlet.java#3 $$Change: 1174351 $";

  //-------------------------------------
  // property: MatchUri
  //-------------------------------------

  //-------------------------------------
  /**
   * The URI handled by this servlet
   */
  private String mMatchUri = "/agent/singleSignOnDigestService";

  /**
   * Set the URI handled by this servlet
   *
   * @param pMatchUri New URI
   */
  public void setMatchUri(String pMatchUri) {
    mMatchUri = pMatchUri;
  }

  /**
   * Return the URI handled by this servlet
   *
   * @return The handled URI
   */
  public String getMatchUri() {
    return mMatchUri;
  }

  //-------------------------------------

  private String mLoginParamName = "login";

  /**
   * Set the name of the Login Param. This is the name of the request
   * parameter that passes the login id.
   *
   * @param pLoginParamName The name of the request parameter containing the
   * login id.
   * @beaninfo description: The name of the login param.
   **/
  public void setLoginParamName(String pLoginParamName) {
    mLoginParamName = pLoginParamName;
  }

  /**
   * Gets the name of the Login Param.
   *
   * @return The name of the request parameter containing the login id.
   **/
  public String getLoginParamName() {
    return mLoginParamName;
  }

  //-------------------------------------

  private String mDigestParamName = "digest";

  /**
   * Set the name of the Digest Param. This is the name of the request
   * parameter that passes the digest.
   *
   * @param pDigestParamName The name of the request parameter containing the
   * digest.
   * @beaninfo description: The name of the digest param.
   **/
  public void setDigestParamName(String pDigestParamName) {
    mDigestParamName = pDigestParamName;
  }

  /**
   * Gets the name of the Digest Param.
   *
   * @return The name of the request parameter containing the digest.
   **/
  public String getDigestParamName() {
    return mDigestParamName;
  }

  //-------------------------------------
  /**
   * Property: ErrorUrlParamName
   */
  protected String mErrorUrlParamName = "errorURL";

  //-------------------------------------
  /**
   * Retrieves a String containing the name of the request property
   * representing the error URL.
   * @See #setErrorUrlParamName
   * @return string containing the name of the request property
   * representing the error URL.
   */
  public String getErrorUrlParamName() {
    return mErrorUrlParamName;
  }

  //-------------------------------------
  /**
   * Sets the name of the request property representing the error URL
   * the user is redirected to when the login fails.
   * @beaninfo description: The property representing the error URL
   */
  public void setErrorUrlParamName(String pErrorUrlParamName) {
    mErrorUrlParamName = pErrorUrlParamName;
  }

  //-------------------------------------
  /**
   * Property: OperationParamName
   */
  protected String mOperationParamName = "operation";

  //-------------------------------------
  /**
   * This property will hold the name of the request property that stores the
   * operation that will be executed by the servlet.
   */
  public String getOperationParamName() { return mOperationParamName; }

  //-------------------------------------
  /**
   * This property will hold the name of the request property that stores the
   * operation that will be executed by the servlet.
   */
  public void setOperationParamName(String pOperationParamName) {
    mOperationParamName = pOperationParamName;
  }

  //-------------------------------------

  /**
   * The operation parameter value that is used to signal that
   * logout is desired.  The default is "logout".
   * @see #getOperationParamName
   */
  protected String mLogoutOperation = "logout";

  /**
   * The operation parameter value that is used to signal that
   * logout is desired.  The default is "logout".
   * @beaninfo description: The logout operation parameter value
   */
  public String getLogoutOperation() {
    return mLogoutOperation;
  }

  /**
   * The operation parameter value that is used to signal that
   * logout is desired.  The default is "logout".
   * @beaninfo description: The logout operation parameter value
   */
  public void setLogoutOperation(String pLogoutOperation) {
    mLogoutOperation = pLogoutOperation;
  }


  //-------------------------------------

  private boolean mLoginEnabled;

  /**
   * Sets the property loginEnabled.
   **/
  public void setLoginEnabled(boolean pLoginEnabled) {
    mLoginEnabled = pLoginEnabled;
  }

  /**
   * Returns the value of the loginEnabled property.
   **/
  public boolean isLoginEnabled() {
    return mLoginEnabled;
  }
  //-------------------------------------

  /**
   * User Login Digest Profile Services
   */
  protected UserLoginDigestProfileServices mUserLoginDigestProfileServices;

  /**
   * Returns the UserLoginDigestProfileServices.
   * @see #setUserLoginDigestProfileServices
   */
  public UserLoginDigestProfileServices getUserLoginDigestProfileServices() {
    return mUserLoginDigestProfileServices;
  }

  /**
   * Sets the UserLoginDigestProfileServices.
   * @See #getUserLoginDigestProfileServices
   */
  public void setUserLoginDigestProfileServices(UserLoginDigestProfileServices pUserLoginDigestProfileServices) {
    mUserLoginDigestProfileServices = pUserLoginDigestProfileServices;
  }

  //-------------------------------------

  /**
   * Agent UI Configuration
   */

  protected AgentUIConfiguration mAgentUIConfiguration;

  /**
   * Returns the AgentUIConfiguration.
   * @see #setAgentUIConfiguration
   */
  public AgentUIConfiguration getAgentUIConfiguration() { return mAgentUIConfiguration; }

  /**
   * Sets the AgentUIConfiguration.
   * @See #getAgentUIConfiguration
   */
  public void setAgentUIConfiguration(AgentUIConfiguration pAgentUIConfiguration) {
    mAgentUIConfiguration = pAgentUIConfiguration;
  }

  //-------------------------------------
  // PUBLIC METHODS
  //-------------------------------------

  /**
   * Servlet service interface
   */

  public void handleService(ServletRequest pServletRequest,
                               ServletResponse pServletResponse)
    throws IOException, ServletException
  {
    if(isLoggingDebug())
      logDebug("handleService");

    if (pServletRequest instanceof HttpServletRequest && pServletResponse instanceof HttpServletResponse)
      handleService((HttpServletRequest) pServletRequest, (HttpServletResponse) pServletResponse);
  }

  //-------------------------------------

  /**
   * Service HTTP servlet requests
   *
   * @param pRequest the HTTP servlet request
   * @param pResponse the HTTP servlet response
   **/
  public void handleService(HttpServletRequest pRequest,
                            HttpServletResponse pResponse)
        throws IOException, ServletException {

    if(isLoginEnabled()) {
      if(pRequest.getRequestURI().equals(getMatchUri())) {
        if(isLoggingDebug())
          logDebug("Request URI = "+pRequest.getRequestURI());
        boolean doLogin = true;

        // create a new window id with its own state holder attributes if none is set
        String windowId = (String) pRequest.getAttribute("_windowid");
        if (windowId == null) {
          windowId = StateHolderService.getInstance().getNewWindowId();
          StateHolderAttributeMap attributeMap =
            (StateHolderAttributeMap) ServletUtil.getCurrentRequest().
                              resolveName("/atg/svc/state/StateHolderAttributeMap", true);
          attributeMap.setAttributes(windowId, new HashMap(200));
        }
        pRequest.setAttribute("_windowid",windowId);

        String username = pRequest.getParameter(getLoginParamName());
        String digest = pRequest.getParameter(getDigestParamName());
        String errorRedirect = pRequest.getParameter(getErrorUrlParamName());
        String operation = pRequest.getParameter(getOperationParamName());
        
        if(isLoggingDebug())
          logDebug("username = "+username+" errorRedirect "+errorRedirect+" operation "+operation);

        if (operation!=null && operation.equals(getLogoutOperation()))
          doLogin = false;

        String loginProfile = null;
        if (doLogin)
          loginProfile = getUserLoginDigestProfileServices().loginUserDigest(username, digest);
        else
          getUserLoginDigestProfileServices().logoutUser();

        if (doLogin && loginProfile == null) {
          if(isLoggingDebug())
            logDebug("Username/digest "+username+" not found");
          // only to a page of this server: a path, not an address of another site
          if (errorRedirect != null && errorRedirect.startsWith("/")
              && !errorRedirect.startsWith("//") && !errorRedirect.startsWith("/\\"))
            pResponse.sendRedirect(errorRedirect);
        } else {
          if(doLogin && isLoggingDebug())
            logDebug("User "+loginProfile+" successfully logged in");

          // redirect user to main URL uses getRequest URL to build login page
          // redirect
          String localhost = "";
          if(pRequest.getRequestURL() != null) {
            String url = pRequest.getRequestURL().toString();
            localhost = url.substring(0,url.indexOf(getMatchUri()));
          }

          AgentUIConfiguration uiConfig = getAgentUIConfiguration();
          String redirectPath = (localhost + "/agent");
          if(uiConfig!=null && uiConfig.getContextRoot()!=null)
            redirectPath = (localhost + uiConfig.getContextRoot() + "/main.jsp");

          redirectPath = redirectPath + "?_windowid=" + windowId;
          // redirect to the agent main page
          pResponse.sendRedirect(redirectPath);
        }
      }
    }
  }
}
