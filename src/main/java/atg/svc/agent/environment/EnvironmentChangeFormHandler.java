package atg.svc.agent.environment;

import atg.adapter.gsa.GSAItem;
import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.droplet.DropletException;
import atg.droplet.GenericFormHandler;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.ServletUtil;
import atg.svc.agent.ticketing.TicketingTools;
import atg.svc.repository.beans.RecentTicketsType;
import atg.web.messaging.MessageTools;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.ServletException;

/**
 * Form handler for handling and managing Agent Tool environment changes. Subclasses
 * may extend the behavior to suite a particular environment
 */
public class EnvironmentChangeFormHandler
  extends GenericFormHandler
{
  public static final String CLASS_VERSION = "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/environment/EnvironmentChangeFormHandler.java#4 $$Change: 1179550 $";
  protected static final String AGENTRESOURCES = "atg.svc.agent.environment.Resources";
  protected final ResourceBundle sBundle = ResourceUtils.getBundle(AGENTRESOURCES);
  protected static final String AGENTUSERRESOURCES = "atg.svc.agent.environment.UserResources";
  
  protected String mApplicationName;
  
  protected MessageTools mMessageTools;
  
  protected TicketingTools mTicketingTools;
  
  protected TicketDispositionOptions mTicketDispositionOptions;
  
  public String getApplicationName()
  { return mApplicationName;}

  public void setApplicationName(String pApplicationName)
  { mApplicationName = pApplicationName;}

  public MessageTools getMessageTools()
  { 
    // Resolved on first use from EnvironmentTools, which must be set by then or a
    // NullPointerException follows.
    if(mMessageTools == null)
    {
      mMessageTools = getEnvironmentTools().getMessageTools();
    }
    return mMessageTools;
  }

  public void setMessageTools(MessageTools pMessageTools)
  { mMessageTools = pMessageTools;}

  public TicketingTools getTicketingTools()
  { return mTicketingTools;}

  public void setTicketingTools(TicketingTools pTicketingTools)
  { mTicketingTools = pTicketingTools;}

  /**
   * The ticket disposition options for handling the active ticket if 
   * saved to the db.
   */
  public TicketDispositionOptions getTicketDispositionOptions()
  { 
    // Created on first access, so preChangeEnvironment never passes null options to
    // initChangeState.
    if (mTicketDispositionOptions == null)
    {
      mTicketDispositionOptions = new TicketDispositionOptions();
    }
    return mTicketDispositionOptions;
  }

  public void setTicketDispositionOptions(TicketDispositionOptions pTicketDispositionOptions)
  { mTicketDispositionOptions = pTicketDispositionOptions; }

  /**
   * If true, the OOTB form handler logic prompts the user with 
   * a confirm page when the disposition of the active ticket
   * needs to be processed for the change.
   */
  protected boolean mDoTicketDispositionPrompt=true;
  
  public boolean isDoTicketDispositionPrompt()
  {  return mDoTicketDispositionPrompt; }

  public void setDoTicketDispositionPrompt(boolean pDoTicketDispositionPrompt)
  { mDoTicketDispositionPrompt = pDoTicketDispositionPrompt; }
  
  /**
   * If true, the OOTB form handler logic displays warnings if the 
   * warnings were detected for the environment change, otherwise 
   * it does not display any warnings.
   */
  protected boolean mDoWarnings = true;
  
  public boolean isDoWarnings()
  { return mDoWarnings; }

  public void setDoWarnings(boolean pDoWarnings)
  { mDoWarnings = pDoWarnings; }
  
  protected javax.transaction.TransactionManager mTransactionManager;
  String mErrorURL;
  String mSuccessURL;
  String mConfirmURL;
  String mConfirmPromptURL;
  /**
   *  Sets the transaction manager to use to create transactions.
   */
  public void setTransactionManager(javax.transaction.TransactionManager pTransactionManager) {
    mTransactionManager = pTransactionManager;
  }

  /**
   *  Returns the transaction manager.
   */
  public javax.transaction.TransactionManager getTransactionManager() {
    return mTransactionManager;
  }

  /**
   *  Sets the URL to redirect to in case of an error.
   */
  public void setErrorURL(String pErrorURL) {
    mErrorURL = pErrorURL;
  }

  /**
   *  Returns the URL to redirect to in case of an error.
   */
  public String getErrorURL() {
    return mErrorURL;
  }
  
  /**
   *  Sets the success URL.
   *  @param pSuccessURL a <code>String</code> value
   */
  public void setSuccessURL(String pSuccessURL) {
    mSuccessURL = pSuccessURL;
  }
  
  /**
   *  Gets the success URL.
   *  @return a the success URL.
   */
  public String getSuccessURL() {
    return mSuccessURL;
  }
  
  /**
   *  Sets the confirm URL. This is where to redirect the user if we find
   *  warnings that need to be resolved
   *  @param pConfirmURL a confirm URL
   */
  public void setConfirmURL(String pConfirmURL) {
    mConfirmURL = pConfirmURL;
  }
  
  /**
   *  Gets the confirm URL.
   *  @return the URL where the user can be confirmed before making data modifications
   */
  public String getConfirmURL() {
    return mConfirmURL;
  }  
  
  /**
   *  Sets the confirm prompt URL.
   *  @param pConfirmPromptURL where to take the user to ask them more questions
   */
  public void setConfirmPromptURL(String pConfirmPromptURL) {
    mConfirmPromptURL = pConfirmPromptURL;
  }
  
  /**
   *  Gets the confirm prompt URL
   *  @return the URL where the user can be asked directions
   */
  public String getConfirmPromptURL() {
    return mConfirmPromptURL;
  }
  
  /**
   * EnvironmentTools instance used to perform environment changes
   */
  protected EnvironmentTools mEnvironmentTools;
  
  /**
   * @return the environmentTools
   */
  public EnvironmentTools getEnvironmentTools()
  {
    return mEnvironmentTools;
  }

  /**
   * @param pEnvironmentTools the environmentTools to set
   */
  public void setEnvironmentTools(EnvironmentTools pEnvironmentTools)
  {
    mEnvironmentTools = pEnvironmentTools;
  }
  
  /**
   * The form handler method name which will be invoked when the changes 
   * to the environment have have warnings when there is an active ticket
   * which is both assigned and is worked upon.
   */
  protected String mTicketDispositionChangeHandler = "changeEnvironment";
  
  /**
   * Returns the form handler method name which is invoked when there are
   * warnings when there is an active ticket which is both assigned and
   * worked upon after the disposition option is determined by the agent.
   * Subclasses can override this method based upon the changeEnvironment
   * form handler method name which implements the environment change.
   */
  public String getTicketDispositionChangeHandler()
  { return mTicketDispositionChangeHandler; }
  
  public void setTicketDispositionChangeHandler(String pTicketDispositionChangeHandler)
  { mTicketDispositionChangeHandler = pTicketDispositionChangeHandler; }
  
  /**
   * The environment change key which uniquely identifies the type of environment change
   * represented by the instance of this form handler class. This value needs to
   * be set by subclasses or configured.
   */
  protected String mEnvironmentChangeKey;
  
  /**
   * Returns the environment change key which uniquely identifies the type of environment change
   * represented by the instance of this form handler class.
   */
  public String getEnvironmentChangeKey()
  { return mEnvironmentChangeKey; }
  
  /**
   * Sets the environment change key which uniquely identifies the type of environment change
   * represented by the instance of this form handler class. Subclasses need to set this
   * value or this value needs to be configured.
   */
  public void setEnvironmentChangeKey(String pEnvironmentChangeKey)
  { mEnvironmentChangeKey = pEnvironmentChangeKey; }
  
  protected void initChangeState(String pEnvironmentChangeKey, Map pInputParameters, 
                                 TicketDispositionOptions pTicketDispositionOptions,
                                 boolean pDoWarnings)  
    throws EnvironmentException
  {
    // This overload takes the request and response of the current thread from ServletUtil.
    DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
    DynamoHttpServletResponse response = ServletUtil.getCurrentResponse();
    initChangeState(pEnvironmentChangeKey, pInputParameters, 
                    pTicketDispositionOptions, pDoWarnings,
                    request, response);
  }
  
  protected void initChangeState(String pEnvironmentChangeKey, Map pInputParameters, 
                                 TicketDispositionOptions pTicketDispositionOptions,
                                 boolean pDoWarnings,
                                 DynamoHttpServletRequest pRequest, 
                                 DynamoHttpServletResponse pResponse)  
    throws EnvironmentException
  {
    
    // The subclass hook fills pInputParameters first, because the same map is then handed to
    // initializeEnvironmentChangeState.
    setupInputParameters(pInputParameters, pRequest, pResponse);
    EnvironmentChangeState state = getEnvironmentChangeState();
    getEnvironmentTools().initializeEnvironmentChangeState(state, getApplicationName(),
                                                          pEnvironmentChangeKey, pInputParameters, 
                                                          pTicketDispositionOptions, pDoWarnings);
  }
    
  /**
   * Empty by default. When called from preChangeEnvironment, pInputParameters is this handler's
   * own inputParameters map.
   */
  protected void setupInputParameters(Map pInputParameters, DynamoHttpServletRequest pRequest,
                                      DynamoHttpServletResponse pResponse)
    throws EnvironmentException
  {
  }
  
  /**
   * Returns false only after redirecting to the confirm page, which ends handleChangeEnvironment
   * for this request. Errors are added as form exceptions and true is returned, so the caller's
   * error redirect can run.
   */
  protected boolean preChangeEnvironment(DynamoHttpServletRequest pRequest, 
                                         DynamoHttpServletResponse pResponse) 
    throws ServletException, IOException
  {
    try
    {
      // When this is false, the state already held by the handler is used as it is, for example a
      // state kept for the confirm page round trip.
      if(isInitChangeState())
      {
        initChangeState(getEnvironmentChangeKey(), getInputParameters(), getTicketDispositionOptions(), 
                        isDoWarnings(), pRequest, pResponse);
      }
      // Any error from initialization, or from earlier in the request, stops here. Returning true
      // leaves the error redirect to handleChangeEnvironment.
      if(getFormError())
      {
        return true;
      }
      // The change state must be set by this point, because it is dereferenced without a null
      // check.
      EnvironmentChangeState envChangeState = getEnvironmentChangeState();
      // The && binds tighter than ||. A prompt is needed when warnings are enabled and present, or
      // when a disposition prompt applies even with doWarnings off.
      if(isDoWarnings() == true && envChangeState.isWarnings() == true ||
         isShowDispositionPrompt())
      {
        //if there are warnings (such as pending tickets to be saved) 
        //then prompt the agent with the warnings as they might 
        //need to make a decision about saving their changes before
        //settings are changed
        if(getConfirmURL() != null)
        {
          //if the confirm page is set then the user is redirected to the 
          //confirm page, but some details need to be set in the EnvironmentChangeState
          //to repeat it again on the redirected url
          getEnvironmentChangeState().setChangeFormHandlerPath(getServiceConfiguration().getServiceName());
          getEnvironmentChangeState().setEnvironmentChangeFormHandler(this);
          //for browser window support, we need to make sure the addition of the window id to the
          //redirected URL while doing this checkFormRedirect
          pRequest.addQueryParameter("_windowid", pRequest.getParameter("_windowid"));
          // Returning false stops the handler, so no change is applied in this request.
          checkFormRedirect(getConfirmURL(), null, pRequest, pResponse);
          return false;
        }
        //if the confirm page is not set then processing of the
        //request continues
      }
      return true;
    }
    catch(SiteNotFoundException snfe)
    {
      if(isLoggingDebug())
      {
        logDebug(snfe);
      }
      // The site id is the single argument of the site message.
      Object msgArgs[] = { snfe.getSiteId() };
      String msg = getUserMessage(AGENTUSERRESOURCES, "disabledOrDeletedSiteChangeNotAllowed", msgArgs);
      // Two messages are reported. The site-specific one goes through MessageTools, and a generic
      // one becomes a form exception, which makes getFormError true for the later steps.
      getMessageTools().addMessage(msg, "error");
      addFormException(new DropletException(getUserMessage(AGENTUSERRESOURCES, 
                                                                "environmentChangeFailed", 
                                                                (Object[])null), snfe));
      return true;
    }
    catch(EnvironmentException ee)
    {
      if(isLoggingError())
      {
        logError(ee);
      }
      addFormException(new DropletException(getUserMessage(AGENTUSERRESOURCES, 
                                                                "environmentChangeFailed", 
                                                                (Object[])null), ee));
      return true;
    }
  }
  
  /**
   * Applies the collected state through EnvironmentTools. A failure is recorded as a form
   * exception rather than thrown, and the method always returns true.
   */
  protected boolean changeEnvironment(DynamoHttpServletRequest pRequest, 
                                      DynamoHttpServletResponse pResponse) 
    throws ServletException, IOException
  {
    if (getFormError())
    {
      return true;
    }
    
    try
    {
      getEnvironmentTools().applyChanges(getEnvironmentChangeState());
    }
    catch(EnvironmentException ee)
    {
      if(isLoggingError())
      {
        logError(ee);
      }
      addFormException(new DropletException(getUserMessage(AGENTUSERRESOURCES, 
                                                                "environmentChangeFailed", 
                                                                (Object[])null), ee));
    }
    
    return true;
  }
  
  /**
   * Runs pre-change, apply and post-change in that order, inside one transaction when a
   * transaction manager is set. Without a transaction manager no demarcation is done. A false
   * return means a redirect was already issued and page processing stops.
   */
  public boolean handleChangeEnvironment(DynamoHttpServletRequest pRequest, 
                                         DynamoHttpServletResponse pResponse) 
    throws ServletException, IOException
  {
    javax.transaction.TransactionManager tm = getTransactionManager();
    TransactionDemarcation td = new TransactionDemarcation();
    try
    {
      if (tm != null) 
      {
        td.begin(tm, TransactionDemarcation.REQUIRED);
      }

      // If there is no error, then try changing the environment
      if(!preChangeEnvironment(pRequest, pResponse)) {
        return false;
      }
      // With a null success URL this redirects only when form errors exist, to errorURL. Otherwise
      // processing continues.
      if (!checkFormRedirect(null, getErrorURL(), pRequest, pResponse)) {
        return false;
      }
      if (!changeEnvironment(pRequest, pResponse)) {
        return false;
      }
      if (!checkFormRedirect(null, getErrorURL(), pRequest, pResponse)) {
        return false;
      }
      if (!postChangeEnvironment(pRequest, pResponse)) {
        return false;
      }
      // The last redirect goes to successURL, or to errorURL when errors were added.
      return checkFormRedirect(getSuccessURL(), getErrorURL(), pRequest, pResponse);
    }
    catch (TransactionDemarcationException ex) 
    {
      // A failure to begin the transaction is rethrown as a ServletException.
      throw new ServletException(ex);
    }
    finally 
    {
      try 
      {
        if (tm != null && td != null)
        {
          // Runs on every exit path, including early returns. A failure to end the transaction is
          // only logged, so the handler's return value or exception stands.
          td.end();
        }
      } 
      catch (TransactionDemarcationException e) 
      {
        if (isLoggingError())
        {
          logError("Error ending transaction", e);
        }
      }
    } 
  }
  
  /**
   * Runs only when no form error exists. It records the replaced ticket as worked, then adjusts
   * the redirect targets if the site is changing.
   */
  protected boolean postChangeEnvironment(DynamoHttpServletRequest pRequest, 
                                          DynamoHttpServletResponse pResponse) 
    throws ServletException, IOException
  {
    if (getFormError())
    {
      return true;
    }
    
    //if the old ticket is saved to the db then it is marked as worked
    EnvironmentChangeDetail activeTicketDetail = getEnvironmentChangeState().getActiveTicketDetail();
    if(activeTicketDetail != null)
    {
      // The old object of the active ticket detail must be a GSAItem, or the cast throws
      // ClassCastException.
      GSAItem oldTicket = (GSAItem)activeTicketDetail.getOldObject();
      // Only a ticket that is persisted and not removed is recorded as worked. A null, transient
      // or deleted ticket is skipped.
      if(oldTicket != null &&
         oldTicket.isRemoved() == false &&
         oldTicket.isTransient() == false)
      {
        getTicketingTools().updateRecentTickets(oldTicket.getRepositoryId(), RecentTicketsType.getWorked());
      }
    }
    
    if(getFormError())
    {
      return true;
    }
    
    // Check to see if the site configuration changed
    EnvironmentChangeDetail siteChangeDetail = getEnvironmentChangeState().getActiveSiteDetail();
    if(siteChangeDetail != null)
    {
      // We need to conform the redirect URL in case the site has changed and
    	// forwards paths are not valid across sites
      pRequest.setParameter("atg.formHandlerUseForwards", false);
      conformRedirectURL(pRequest, pResponse);
    }
    return true;
  }

  /**
   * Map of parameters which are used for processing the environment change
   */
  protected Map mInputParameters = new HashMap();
  
  /**
   * The EnvironmentChangeState for the environment change operation which is
   * set with all the information for the environment change operation
   */
  protected EnvironmentChangeState mEnvironmentChangeState;

  
  
  /**
   * Returns a Map of input parameters which are used for processing the environment change
   */
  public Map getInputParameters()
  { return mInputParameters; }
  
  /**
   * Sets the Map of input parameters which are used for processing the environment change
   */
  public void setInputParameters(Map pInputParameters)
  { mInputParameters = pInputParameters; }
  
  /**
   * Returns the EnvironmentChangeState for the environment change operation which is
   * set with all the information for the environment change operation
   */
  public EnvironmentChangeState getEnvironmentChangeState()
  { return mEnvironmentChangeState; }
  
  /**
   * Sets the EnvironmentChangeState for the environment change operation with all the 
   * information for the environment change operation
   */
  public void setEnvironmentChangeState(EnvironmentChangeState pEnvironmentChangeState)
  { mEnvironmentChangeState = pEnvironmentChangeState; }
  
  /**
   * If true, the change state is initialized before the detailed work flow 
   * of changing the environment is invoked.
   */
  protected boolean mInitChangeState=true;
  
  public boolean isInitChangeState()
  {  return mInitChangeState; }

  public void setInitChangeState(boolean pInitChangeState)
  { mInitChangeState = pInitChangeState; }
  
  /**
   * Returns true if the change state needs the active ticket disposition
   * processed and the disposition option is not autodiscard.
   * Otherwise this returns false, also if prompt is set to be false.
   */
  public boolean isShowDispositionPrompt()
  {
    if(isDoTicketDispositionPrompt() == false)
    {
      return false;
    }
    EnvironmentChangeState environmentChangeState = getEnvironmentChangeState();
    if(environmentChangeState.isProcessActiveTicketDisposition())
    {
      // Only "autodiscard" suppresses the prompt. Any other option, including the state's "save"
      // default, shows it. A null disposition option throws NullPointerException here.
      if(environmentChangeState.getTicketDispositionOptions().getDispositionOption().equals("autodiscard") == true)
      {
        return false;
      }
      else
      {
        return true;
      }
    }
    return false;
  }
  
  protected Locale getUserLocale()
  { return getEnvironmentTools().getUserLocale(); }
  
  /**
   * Casts so that String arrays reach the same lookup as Object arrays.
   */
  protected String getUserMessage(String pBundleName, String pKey, String[] pMsgArgs)
  { return getUserMessage(pBundleName, pKey, (Object[])pMsgArgs);}
  
  /**
   * Formats the message in the agent's locale taken from EnvironmentTools. Returns null when the
   * bundle cannot be loaded.
   */
  protected String getUserMessage(String pBundleName, String pKey, Object[] pMsgArgs)
  {
    ResourceBundle bundle = ResourceUtils.getBundle(pBundleName, getUserLocale());
    if (bundle != null)
    {
      return ResourceUtils.getMsgResource(pKey, pBundleName, 
                                         bundle, pMsgArgs);
    }      
    return null;
  }
  
  /**
   * Sets the success and error URLs to point to the 
   * conformed URLs based on the given request.
   * If a URL is blank, the original request URL is used instead and
   * the window id is added as a query parameter.
   */
  public void conformRedirectURL(DynamoHttpServletRequest pRequest,
                                 DynamoHttpServletResponse pResponse) 
    throws ServletException,IOException 
  {
    // A blank URL falls back to the current request URI with its query string. The window id is
    // added at most once: if both URLs are blank, both become the original URL and
    // addRedirectURLParams runs once.
    EnvironmentTools envtools = getEnvironmentTools();
    String originalURL = pRequest.getRequestURIWithQueryString();
    boolean redirectParamsAdded = false;
    String errorURL = getErrorURL();
    if (!StringUtils.isBlank(errorURL)) {
      // A non-blank URL is rewritten by EnvironmentTools against the request's context path.
      setErrorURL(envtools.conformRedirectURL(pRequest.getContextPath(), errorURL));
    }
    else {
      setErrorURL(originalURL);
      addRedirectURLParams(pRequest, pResponse);
      redirectParamsAdded = true;
    }
    String successURL = getSuccessURL();
    if (!StringUtils.isBlank(successURL)) {
      setSuccessURL(envtools.conformRedirectURL(pRequest.getContextPath(), successURL));
    }
    else {
      setSuccessURL(originalURL);
      if (!redirectParamsAdded) {
        addRedirectURLParams(pRequest, pResponse);
        redirectParamsAdded = true;
      }
    }
  }
  
  protected void addRedirectURLParams(DynamoHttpServletRequest pRequest,
                                      DynamoHttpServletResponse pResponse) 
  {
    // Here the window id is read from a request attribute, while preChangeEnvironment reads it
    // from the request parameter.
    String windowId = (String)pRequest.getAttribute("_windowid");
    pRequest.addQueryParameter("_windowid", windowId);
  }
  
}
