package atg.svc.servlet;

import atg.nucleus.Nucleus;
import atg.nucleus.WindowScopeManager;
import atg.nucleus.naming.ComponentName;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.ServletUtil;
import atg.servlet.pipeline.InsertableServletImpl;
import atg.svc.agent.ui.WindowIdManager;
import atg.svc.repository.service.StateHolderService;
import atg.svc.state.StateHolderAttributeMap;
import atg.svc.ui.CommonUIConfiguration;
import atg.userprofiling.Profile;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;

/**  Specialization of InsertableServlet for the RequireLoginFilter.
 */
public class RequireLoginServlet
extends InsertableServletImpl 
{
//--------------------------------------------------------------------------
// CONSTANTS
//--------------------------------------------------------------------------
/* CLASS_VERSION */
public final static String CLASS_VERSION = 
  "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/servlet/RequireLoginServlet.java#4 $$Change: 1179550 $";

  //---------------------------------------------------------------------------
  // application properties:
  /** char used to assign a value to a parameter. */
  public static final String ASSIGNMENT_OPERATOR = "=";

  /** char used to delimit query string parameters. */
  public static final String PARAMETER_DELIMITER = "&";

  /** Name of the parameter added to the login redirect URL to indicate
   * that the original request was a partial page rendering.
   */
  public static final String PPR = "ppr";

  /** A constant indicating the request is a partial page rendering.  */
  public static final String PPR_REQUEST_IDENTIFIER = "_isppr";

  /** char used as delimiter between a URL and the query string. */
  public static final String QUERY_STRING_DELIMITER = "?";

  /** Init param denoting whether or not the require login processing is enabled.
   */
  public static final String REQUIRE_LOGIN_ENABLED = 
    "require-login-enabled";

  /** Name of the parameter flagging that the window id is no longer valid
   *  for the current session.
   */
  public static final String SESSION_INVALID = "sessioninvalid";

  //---------------------------------------------------------------------------
  // property: UIConfiguration
  private CommonUIConfiguration mUIConfiguration = null;

  //---------------------------------------------------------------------------
  // property: enabled 
  protected boolean mEnabled = true;

  /** Return the value of Enabled property.
   */
  public String getEnabled()
  {
    return mEnabled ? "true" : "false";
  }

  /** Set the Enabled property, true or false.
   */
  public void setEnabled(String pEnabled)
  {
    mEnabled = "true".equals(pEnabled);
  }


  //---------------------------------------------------------------------------
  // property: StateHolderService
  protected StateHolderService mStateHolderService;

  /** Return the value of the StateHolderService property.
   */
  public StateHolderService getStateHolderService()
  {
    return mStateHolderService;
  }

  /** Set the StateHolderService property.
   */
  public void setStateHolderService(StateHolderService pStateHolderService)
  {
    mStateHolderService = pStateHolderService;
  }


  //---------------------------------------------------------------------------
  // property: WindowIdManager
  protected WindowIdManager mWindowIdManager;

  /** Return the value of the WindowIdManager property.
   */
  public WindowIdManager getWindowIdManager()
  {
    return mWindowIdManager;
  }

  /** Set the WindowIdManager property.
   */
  public void setWindowIdManager(WindowIdManager pWindowIdManager)
  {
    mWindowIdManager = pWindowIdManager;
  }


  //---------------------------------------------------------------------------
  // property: profileComponentName
  protected ComponentName mProfileComponentName = null;

  /** Return the value of ProfileComponentName property.
   */
  public String getProfileComponentName()
  {
    return mProfileComponentName.getName();
  }

  /** Set the ProfileComponentName property.
   */
  public void setProfileComponentName(String pProfileComponentName)
  {
    mProfileComponentName = 
      ComponentName.getComponentName(pProfileComponentName);
  }

  //---------------------------------------------------------------------------
  // property: UIConfigurationComponentName
  protected String mUIConfigurationComponentName = null;

  /** Return the value of UIConfigurationComponentName property.
   */
  public String getUIConfigurationComponentName()
  {
    return mUIConfigurationComponentName;
  }

  /** Set the UIConfigurationComponentName property.
   */
  public void setUIConfigurationComponentName(
                                              String pUIConfigurationComponentName)
  {
    mUIConfigurationComponentName = pUIConfigurationComponentName;
  }

  //--------------------------
  // property: validUriExtensions
  protected String[] mValidUriExtensions = new String[] {};

  /** Set the URI extensions for which the login check is performed.
   */
  public void setValidUriExtensions(String []pValidUriExtensions )
  {
    mValidUriExtensions = pValidUriExtensions;
  }

  /** Retrieve the validUriExtensions property.
   */
  public String []getValidUriExtensions()
  {
    return mValidUriExtensions;
  }

  //---------------------------------------------------------------------------
  // property: requestParameters
  private String []mRequestParameters = null;

  /**
   * Sets the value of the requestParameters property.
   */
  public void setRequestParameters(String []pRequestParameters)
  {
    mRequestParameters = pRequestParameters;
  }

  /**
   * Gets the value of the requestParameters property.
   */
  public String []getRequestParameters()
  {
    return mRequestParameters;
  }

  /**  Service method for this servlet. Processes login redirects.
   */
  public void service( DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws java.io.IOException, javax.servlet.ServletException 
  {

    boolean isRedirect = false;

    if ( (pRequest != null)  &&  (pRequest.getSession() != null) ){

        // check if the application is configured to use login redirects.
        ServletContext servletContext = pRequest.getSession().getServletContext();
        if (servletContext == null) {
            passRequest(pRequest, pResponse); 
            return;
        }

        // Get the value of the require login enabled initialization parameters.
        // It will be null if the parameter does not exist.
        String isRequireLoginEnabled =
            servletContext.getInitParameter(REQUIRE_LOGIN_ENABLED);

        // Process the require login functionality only when the application enables it.
        if (isRequireLoginEnabled != null  &&   isRequireLoginEnabled.equals(Boolean.TRUE.toString()) ){

            if (mProfileComponentName == null){
                throw new ServletException(
                                           "A valid value must be specified for " +
                                           "the profileComponentName init-param " +
                                           "of the RequireLoginServlet.");
            }

            if (mUIConfigurationComponentName == null){
                throw new ServletException(
                                           "A value must be specified for " +
                                           "the UIConfigurationComponentName " +
                                           "init-param " +
                                           "of the RequireLoginServlet.");
            }

            mUIConfiguration = (CommonUIConfiguration) Nucleus.
                getGlobalNucleus().resolveName(mUIConfigurationComponentName);

            if(mUIConfiguration == null) {
                throw new ServletException(
                                           "The UIConfiguration instance " +
                                           "specified by the " +
                                           "UIConfigurationComponentName: " + "\"" +
                                           mUIConfigurationComponentName + "\"" +
                                           " could not be found.");
            }
            // The windowId is immutable across the request for the resource handled by this servlet,
            // so we set it here to use throughout the servlet's processing.
            String windowId = WindowScopeManager.getCurrentWindowId();

            if ( (windowId != null) && (windowId.isEmpty()) ) {
                windowId = null;
            }

            // State holder attribute map
            StateHolderAttributeMap attributeMap =
                (StateHolderAttributeMap) ServletUtil.getCurrentRequest().resolveName("/atg/svc/state/StateHolderAttributeMap", true);

            // Check if the window id has expired, which means the session has expired and a new
            // session was created
            boolean isSessionInvalid = false;

            // If a current window identifier exists...
            if (windowId != null) {

                // Is this a valid window identifier for the current user session?
                isSessionInvalid = !getWindowIdManager().isHasWindowId(windowId);
            }

            // get the request uri.
            // If the uri ends with a file extension the require login redirect needs to be processed on it.
            String requestUri = pRequest.getRequestURI();
            boolean hasValidUriExtension = false;

            for (int i=0; (i < mValidUriExtensions.length  &&  requestUri != null); i++){

                if ( requestUri.endsWith( mValidUriExtensions[i]) ){

                    hasValidUriExtension= true;
                    break;
                }
            }

            if ( (hasValidUriExtension) && (!ServletUtil.inInclude(pRequest)) ){

                DynamoHttpServletRequest dynRequest = ServletUtil.getCurrentRequest();

                // resolve component profile name
                Profile profile = (Profile)dynRequest.resolveName(mProfileComponentName);

                // login page URI
                String loginURI = mUIConfiguration.getLoginURI();

                // for connector specific query parameters
                Map<String, String> additionalParametersMap = null;

                if (mRequestParameters != null) {
                    for (int i=0; (i < mRequestParameters.length) && (pRequest != null); i++){

                        String requestParamName =  mRequestParameters[i];

                        if (pRequest.getParameter(requestParamName) != null ){

                            String paramValue =  pRequest.getParameter(requestParamName);

                            if (paramValue != null) {

                                // create the map lazily, if there is parameters to pass
                                if (additionalParametersMap == null) {
                                    additionalParametersMap = new HashMap<String,  String>();
                                }

                                additionalParametersMap.put(requestParamName, paramValue);
                            }
                        }
                    }// for(...)
                }
                if (isLoggingDebug())
                    logDebug
                        (" \n In handleDoFilter: " +
                         (profile == null ?
                          "Profile=null" :
                          "Profile.transient=" + profile.isTransient()) +
                         " \n loginURI=" + loginURI +
                         " \n contextPath=" + dynRequest.getContextPath() +
                         " \n pathInfo=" + dynRequest.getPathInfo() +
                         " \n requestURI=" + dynRequest.getRequestURI() +
                         " \n enabled=" + mEnabled +
                         " \n loginRequired=" +
                         mUIConfiguration.isLoginRequired() +
                         " \n isSuggestedLoginEnabled=" +
                         mUIConfiguration.isSuggestedLoginEnabled()+
                         " \n suggestedLoginParam=" +
                         mUIConfiguration.getSuggestedLoginParam() +
                         " \n request suggestedLoginParam value=" +
                         dynRequest.getParameter
                         (mUIConfiguration.getSuggestedLoginParam()));

                boolean shouldRedirectToLogin = false;
                String url = null;

                if (isLoggingDebug())
                    logDebug("\n AAA shouldRedirectToLogin is initially "+
                             shouldRedirectToLogin + "\n\n");

                if(mUIConfiguration.isLoginRequired() && mEnabled) {

                    if (isLoggingDebug())
                        logDebug("\n loginRequired is true and enabled is true\n");
                    shouldRedirectToLogin =
                        (profile == null) || profile.isTransient();

                    if (isLoggingDebug()){
                        logDebug ("\n BBB \nprofile " +
                                  profile +"\n");
                        if (profile != null){
                            logDebug("\ntransient =" + profile.isTransient() +
                                     "\n");
                            logDebug("\nID = " + profile.getRepositoryId() +
                                     "\n");
                        }
                        logDebug("\n shouldRedirectToLogin  = " +
                                 shouldRedirectToLogin + "\n\n");
                    }

                    if (loginURI != null && shouldRedirectToLogin) {
                        // If the loginURI is the same as the request URI,
                        // then no redirect is necessary.
                        shouldRedirectToLogin =
                            !loginURI.equals(dynRequest.getRequestURI());
                        // Encode the login URL
                        url = dynRequest.encodeURL(loginURI);
                    }

                    // Allow template render requests regardless of
                    // transient user status
                    if(shouldRedirectToLogin &&
                       !mUIConfiguration.
                       isEnableRequireLoginFilterForEmailTemplate()) {
                        String[] templatePaths =
                            mUIConfiguration.getEmailTemplatePaths();
                        String pathInfo = dynRequest.getPathInfo();
                        if(templatePaths != null) {
                            for(int i = 0; i < templatePaths.length; i++) {
                                String templatePath = templatePaths[i];
                                if(templatePath != null &&
                                   (templatePath.equals(pathInfo) ||
                                    templatePath.equals(requestUri))) {
                                    shouldRedirectToLogin = false;
                                    break;
                                }
                            }
                        }
                    }
                }
                String isDPSLogout =
                    pRequest.getParameter("DPSLogout");
                if(isDPSLogout != null  &&
                   isDPSLogout.equalsIgnoreCase( Boolean.TRUE.toString())) {
                    shouldRedirectToLogin = false;
                }
                if(shouldRedirectToLogin && url != null) {

                    // Check that the redirect URL does not have any params, in which case
                    // we've got to append additional params with "&", instead of '?'.
                    if(url.indexOf(QUERY_STRING_DELIMITER) > 0) {
                        url += PARAMETER_DELIMITER;
                    } else {
                        url += QUERY_STRING_DELIMITER;
                    }
                    // Add session invalid parameter to the redirection URL.
                    // This is the flag that the login page can use to show that
                    // the session has expired before the user logs in.
                    url += SESSION_INVALID + ASSIGNMENT_OPERATOR + Boolean.toString(isSessionInvalid);

                    String isAjax = pRequest.getParameter
                        (PPR_REQUEST_IDENTIFIER);

                    if (isAjax != null  &&
                        isAjax.equalsIgnoreCase(Boolean.TRUE.toString()) ){
                        // Add a request parameter indicating partial page rendering.
                        url += PARAMETER_DELIMITER + PPR +
                            ASSIGNMENT_OPERATOR +
                            Boolean.TRUE.toString();
                    }
                    if (windowId != null  &&  !isSessionInvalid) {

                        StateHolderService.getInstance().setAttribute("isNewWindowIdFlag", Boolean.FALSE);

                        // the login page opens in the same window
                        url += PARAMETER_DELIMITER + "_windowid" + ASSIGNMENT_OPERATOR
                            + windowId;
                    }
                    else {

                        windowId = createNewWindowId(pRequest);

                        // ensure an attribute map exists
                        attributeMap.setAttributes(windowId, new HashMap<String,Object>(64));

                        // flag that a new window id was created
                        StateHolderService.getInstance().setAttribute("isNewWindowIdFlag", Boolean.TRUE);

                        // append windowid query parameter
                        url += PARAMETER_DELIMITER + "_windowid" + ASSIGNMENT_OPERATOR
                            + windowId;


                        if (additionalParametersMap != null){

                            // append params to url
                            Set<Map.Entry<String, String>> paramValues =
                                additionalParametersMap.entrySet();

                            Iterator<Map.Entry<String, String>> additionalParamsIterator = paramValues.iterator();

                            while (additionalParamsIterator.hasNext()){
                                Map.Entry<String, String> anEntry = additionalParamsIterator.next();

                                String param = anEntry.getKey();
                                String value = anEntry.getValue();
                                url += PARAMETER_DELIMITER + param + ASSIGNMENT_OPERATOR + URLEncoder.encode(value, "UTF-8");
                            }
                        }
                    }

                    isRedirect = true;

                    if (isLoggingDebug())
                        logDebug("\nRedirecting to non-local login URI " +url + "\n\n\n___________________________");

                    pResponse.sendRedirect(url);
                }
            }
        }
    }
    if (!isRedirect) {
        passRequest(pRequest, pResponse);
    }
  }
  
  /**
   * Generates a new window id and stores it both in the
   * session and in the window id manager object, in that order.
   *
   * @param pRequest a <code>DynamoHttpServletRequest</code> value
   * @return a new window id
   */
  protected String createNewWindowId(DynamoHttpServletRequest pRequest) {
    // create a new window id that is valid for this session.
    String windowId = WindowScopeManager.generateId();
    
    // SETTING THE ATTRIBUTE IN THE SESSION
    pRequest.getSession().setAttribute(windowId, Boolean.TRUE);
    
    // register the window id with the window id manager
    getWindowIdManager().addWindowId(
                                     windowId, pRequest.getSession().getId());
    
    // add to the current request
    pRequest.setAttribute("_windowid", windowId);
    pRequest.setParameter("_windowid", windowId);

    return windowId;
  }
}
