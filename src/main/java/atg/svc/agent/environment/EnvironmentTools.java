/*
 * Coordinates an agent's working environment (active ticket, active customer, current site and
 * call state) by delegating to the configured array of EnvironmentMonitor components. A change is
 * built by initializeChange: the EnvironmentChangeState is initialized, every monitor derives
 * change details (repeatedly, so a detail can spawn dependent details), warnings are optionally
 * collected, and a default ticket disposition is chosen. applyChanges then runs the monitors
 * through pre-apply, apply and post-apply phases, reverting the monitors already applied when the
 * JTA transaction from the ticketing manager is marked for rollback. Lookups of active objects go
 * through the monitors, where the first non-null answer wins, while the viewed ticket, viewed
 * customer, agent profile, call state and current site are resolved by Nucleus path from the
 * current request. processTicketDisposition turns a disposition option string into ticketing
 * operations and an optional note.
 */
package atg.svc.agent.environment;

import atg.agent.events.AgentMessagingTools;
import atg.core.i18n.LocaleTools;
import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.multisite.Site;
import atg.multisite.SiteContext;
import atg.multisite.SiteContextException;
import atg.multisite.SiteContextManager;
import atg.nucleus.GenericService;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.security.AccessRight;
import atg.security.GenericAccessRight;
import atg.security.GenericSecurityDomain;
import atg.service.dynamo.LangLicense;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.RequestLocale;
import atg.servlet.ServletUtil;
import atg.servlet.security.UserLoginManager;
import atg.svc.agent.events.FrameworkEventTools;
import atg.svc.agent.ticketing.TicketingTools;
import atg.svc.ticketing.TicketHolder;
import atg.ticketing.TicketingException;
import atg.ticketing.TicketingManager;
import atg.userprofiling.Profile;
import atg.userprofiling.ProfileTools;
import atg.web.messaging.MessageTools;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

/**
 *
 * EnvironmentTools encapsulates much of the common operations for managing
 * the agent environment, including tickets, customers, and other settings.
 *
 *
 * @see EnvironmentMonitor
 *
 */

public class EnvironmentTools
  extends GenericService {

  //-----------------------------------
  /** Class version string */

  public static String CLASS_VERSION =
    "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/environment/EnvironmentTools.java#3 $$Change: 1174351 $";

  //-----------------------------------
  // Property: ResourceBundle

  /** name of the resource */
  static final String MY_RESOURCE_NAME = "atg.svc.agent.environment.Resources";

  /** resourcebundle used to report errors */
  private static ResourceBundle sResourceBundle =
    ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  /**
   * Nucleus path that getInstance resolves against the current request to find the shared
   * component.
   */
  public static final String ENVIRONMENTTOOLS_PATH = "/atg/svc/agent/environment/EnvironmentTools";

  public static final String DEFAULT_TICKET_CREATE_CHANNEL = "telephony";

  public static final String VIEW_TICKET_HOLDER_COMPONENT_PATH = "/atg/svc/ticketing/ViewTicketHolder";

  public static final String VIEW_CUSTOMER_PROFILE_COMPONENT_PATH = "/atg/userprofiling/ServiceCustomerProfile";

  public static final String AGENT_PROFILE_COMPONENT_PATH =  "/atg/userprofiling/Profile";

  public static final String CALL_STATE_COMPONENT_PATH =  "/atg/svc/agent/environment/CallState";

  /**
   * Lazily filled by getInstance and then reused; it stays null until a call is made while a
   * request is current and the path resolves.
   */
  protected static EnvironmentTools mGlobalEnvironmentTools;

  /**
  * returns the global instance of the EnvironmentTools component
  */
  public static EnvironmentTools getInstance() {
    // Resolution needs a current request, so outside a request this returns null until some
    // earlier call has cached the component. If resolveName returns null, nothing is cached and
    // the next call tries again.
    if (mGlobalEnvironmentTools == null) {
      DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
      if (request != null) {
        mGlobalEnvironmentTools = (EnvironmentTools)request.resolveName(ENVIRONMENTTOOLS_PATH);
      }
    }
    return mGlobalEnvironmentTools;
  }

  /**
  * nucleus path of the LocaleTools component resolved by getLocaleTools.
  */
  protected String mLocaleToolsPath;

  /**
   * The path is resolved per call by getLocaleTools, not once at startup.
   */
  public String getLocaleToolsPath() {
    return mLocaleToolsPath;
  }

  public void setLocaleToolsPath(String pLocaleToolsPath) {
    mLocaleToolsPath = pLocaleToolsPath;
  }

  /**
   * User login manager for the application.
   */
  protected UserLoginManager mUserLoginManager;

  public void setUserLoginManager(UserLoginManager pUserLoginManager) {
    mUserLoginManager = pUserLoginManager;
  }

  /**
   * Security domain used for access right checks
   */
  protected GenericSecurityDomain mSecurityDomain;

  public GenericSecurityDomain getSecurityDomain() {
    return mSecurityDomain;
  }

  public void setSecurityDomain(GenericSecurityDomain pSecurityDomain) {
    mSecurityDomain = pSecurityDomain;
  }

  public UserLoginManager getUserLoginManager() {
    return mUserLoginManager;
  }

  protected MessageTools mMessageTools;

  public MessageTools getMessageTools() {
    return mMessageTools;
  }

  public void setMessageTools(MessageTools pMessageTools) {
    mMessageTools = pMessageTools;
  }


  /**
   * Package-private; startCall and endCall send their new-call and end-call events through this
   * component.
   */
  AgentMessagingTools mAgentMessagingTools;

  public void setAgentMessagingTools(AgentMessagingTools pAgentMessagingTools) {
    mAgentMessagingTools = pAgentMessagingTools;
  }

  public AgentMessagingTools getAgentMessagingTools() {
    return mAgentMessagingTools;
  }



  /**
   * user type of the agents using the agent site
   */
  protected String mAgentUserType = "agent";

  public String getAgentUserType() {
    return mAgentUserType;
  }

  public void setAgentUserType(String pAgentUserType) {
    mAgentUserType = pAgentUserType;
  }

  /**
   * repository containing the internal users information
   */
  protected Repository mInternalProfileRepository;

  public Repository getInternalProfileRepository() {
    return mInternalProfileRepository;
  }

  public void setInternalProfileRepository(Repository pInternalProfileRepository) {
    mInternalProfileRepository = pInternalProfileRepository;
  }

  protected FrameworkEventTools mEventTools;

  public FrameworkEventTools getEventTools() {
    return mEventTools;
  }

  public void setEventTools(FrameworkEventTools pEventTools) {
    mEventTools = pEventTools;
  }

  protected String mAgentApplicationName;

  public String getAgentApplicationName() {
    return mAgentApplicationName;
  }

  public void setAgentApplicationName(String pAgentApplicationName) {
    mAgentApplicationName = pAgentApplicationName;
  }

  protected TicketingTools mTicketingTools;

  public TicketingTools getTicketingTools() {
    return mTicketingTools;
  }

  public void setTicketingTools(TicketingTools pTicketingTools) {
    mTicketingTools = pTicketingTools;
  }

  protected TicketingManager mTicketingManager;

  public void setTicketingManager(TicketingManager pTicketingManager) {
    mTicketingManager = pTicketingManager;
  }

  public TicketingManager getTicketingManager() {
    return mTicketingManager;
  }

  /**
   * array of environment monitors
   */
  protected EnvironmentMonitor[] mEnvironmentMonitors;

  public EnvironmentMonitor[] getEnvironmentMonitors() {
    return mEnvironmentMonitors;
  }

  public void setEnvironmentMonitors(EnvironmentMonitor[] pEnvironmentMonitors) {
    mEnvironmentMonitors = pEnvironmentMonitors;
  }

  /**
   * ProfileTools needed to manipulate customer profiles
   */
  ProfileTools mProfileTools;

  public void setProfileTools(ProfileTools pProfileTools) {
    mProfileTools = pProfileTools;
  }

  public ProfileTools getProfileTools() {
    return mProfileTools;
  }

  /**
   * Manager for all site context objects.
   */
  protected SiteContextManager mSiteContextManager;

  public SiteContextManager getSiteContextManager() {
    return mSiteContextManager;
  }

  public void setSiteContextManager(SiteContextManager pSiteContextManager) {
    mSiteContextManager = pSiteContextManager;
  }

  /**
   * Defaults to "/agent"; a caller can pass it to conformRedirectURL as the context root.
   */
  protected String mAgentApplicationContextRoot = "/agent";

  public String getAgentApplicationContextRoot() {
    return mAgentApplicationContextRoot;
  }

  public void setAgentApplicationContextRoot(String pAgentApplicationContextRoot) {
    mAgentApplicationContextRoot = pAgentApplicationContextRoot;
  }


  /**
   * this method initializes the change detail based upon the beginning input context.
   *
   */
  public void generateChangeDetails(EnvironmentChangeState pEnvironmentChangeState)
    throws EnvironmentException
  {
    if (isLoggingDebug()) {
      logDebug("generateChangeDetails: started for change: " + pEnvironmentChangeState );
    }

    // The first pass gives each monitor a null detail, so it can add the root details derived from
    // the change key and input parameters.
    EnvironmentMonitor[] ecms = getEnvironmentMonitors();
    for (EnvironmentMonitor ecm : ecms) {
      ecm.generateChangeDetails(pEnvironmentChangeState, null);
    }

    // The loop walks by index and re-reads the size every iteration, so details that monitors add
    // while handling an earlier detail are visited too. For example, if the first pass adds an
    // envActiveTicket detail and a monitor given that detail adds an envActiveCustomer detail, the
    // size grows from 1 to 2 and index 1 is processed next. The loop ends only once monitors stop
    // adding details.
    int detailIndex = 0;
    for (List environmentChanges = pEnvironmentChangeState.getEnvironmentChanges();
        detailIndex < environmentChanges.size();
        detailIndex++) {
      EnvironmentChangeDetail ecd = (EnvironmentChangeDetail)environmentChanges.get(detailIndex);
      if (isLoggingDebug()) {
        logDebug("generateChangeDetails: generating dependent details for detail : " + ecd );
      }
      for (EnvironmentMonitor ecm : getEnvironmentMonitors()) {
        ecm.generateChangeDetails(pEnvironmentChangeState, ecd);
      }

      // reload our environment changes in case someone added to the list
      environmentChanges = pEnvironmentChangeState.getEnvironmentChanges();
    }
  }

  /**
   * Applies the changes to the environment, during the processing of notifications, creation of warnings, etc.
   *
   * The list should be fully inflated, with the new objects being changed in.
   */
  public void applyChanges(EnvironmentChangeState pEnvironmentChangeState)
    throws EnvironmentException {

    if (isLoggingDebug()) {
      logDebug("applyChangeDetails: started for change: " + pEnvironmentChangeState );
    }
    EnvironmentMonitor[] ecms = getEnvironmentMonitors();

    // run the pre-apply on all monitors first
    for (EnvironmentMonitor ecm : ecms) {
      try {
        ecm.preApplyChanges(pEnvironmentChangeState);
      } catch (EnvironmentException exc) {
        if (isLoggingError())
          logError("applyChanges:" + "monitor preApplyChanges: ", exc);
        throw exc;
      }
    }

    EnvironmentException ee = null;
    Iterator monitorIterator;
    // cascade approval through monitors
    List monitorsApplied = new ArrayList();
    try {
      for (EnvironmentMonitor ecm : getEnvironmentMonitors()) {
        monitorsApplied.add(ecm);
        // Apply itself
        ecm.applyChanges(pEnvironmentChangeState);

        // Stops applying as soon as a monitor leaves the transaction marked for rollback; later
        // monitors are neither applied nor recorded, so they are not reverted.
        if (isTransactionMarkedAsRollBack())
          break;
      }
      
      // With testRevert enabled, every monitor applies and then this exception is thrown, driving
      // the rollback and revert path on demand.
      if (isTestRevert())
        throw new EnvironmentException("Testing revert");
      
    } catch (EnvironmentException exc) {
      if (isLoggingError())
        logError("applyChanges:" + "monitor applyChanges: ", exc);
      // Marking the transaction rollback-only makes the check below take the revert path whenever
      // a current transaction exists to mark.
      markTransactionForRollback();
      ee = exc;
    }

    // Reverting runs in the same order as applying, not in reverse. The apply exception is stored
    // on the state first, so monitors can see why they are reverting.
    if (isTransactionMarkedAsRollBack()) {
      // if the transaction is marked so that the transaction can't commit
      // then we need to revert the change.
      pEnvironmentChangeState.setApplyException(ee);

      monitorIterator = monitorsApplied.iterator();
      while (monitorIterator.hasNext()) {
        EnvironmentMonitor ecm = (EnvironmentMonitor) monitorIterator.next();
        ecm.revertChanges(pEnvironmentChangeState);
      }
      // The monitor's own exception is rethrown when there was one. Otherwise the rollback came
      // from the transaction alone, and a localized message built with the change key is thrown
      // instead.
      if (ee != null)
        throw ee;
      String msg = ResourceUtils.getMsgResource("environmentChangeTransactionRollback",
                                                MY_RESOURCE_NAME, sResourceBundle,
                                                new String[] { pEnvironmentChangeState.getEnvironmentChangeKey() });
      throw new EnvironmentException(msg);
    }

    // post the notifications 
    for (EnvironmentMonitor ecm : getEnvironmentMonitors()) {
      try {
        ecm.postApplyChanges(pEnvironmentChangeState);
      } catch (EnvironmentException exc) {
        if (isLoggingError())
          logError("applyChanges:" + "monitor postApplyChanges: ", exc);
      }
    }
  }


  /**
   * Unlike the revert inside applyChanges, this reverts every monitor, whether or not it applied
   * anything.
   */
  public void revertChanges(EnvironmentChangeState pEnvironmentChangeState) {
    for (EnvironmentMonitor ecm : getEnvironmentMonitors()) {
      ecm.revertChanges(pEnvironmentChangeState);
    }
  }

  /**
   * this fills the warnings list with warnings about the change.
   *
   */

  public void createWarningsForChangeEnvironment(EnvironmentChangeState pEnvironmentChangeState)
    throws EnvironmentException
  {
    if (isLoggingDebug()) {
      logDebug("createWarningsForChangeEnvironment: started for change: " + pEnvironmentChangeState );
    }

    // now give the monitors an opportunity to add warnings
    for (EnvironmentMonitor ecm : getEnvironmentMonitors()) {
      ecm.createWarningsForEnvironmentChange(pEnvironmentChangeState);
    }
  }

  /**
   * Reads the ticket through the monitor lookup under the name "envActiveTicket"; null when no
   * monitor supplies one.
   */
  public RepositoryItem getActiveTicket() {
    return (RepositoryItem)getEnvironmentObject("envActiveTicket");
  }

  public String getActiveTicketId() {
    RepositoryItem ticket = getActiveTicket();
    if (ticket != null)
      return ticket.getRepositoryId();
    return null;
  }

  /**
   * The viewed ticket is kept in a TicketHolder resolved from the current request, separate from
   * the active ticket supplied by the monitors.
   */
  public RepositoryItem getViewTicket() {
    TicketHolder th = (TicketHolder)ServletUtil.getCurrentRequest().resolveName(VIEW_TICKET_HOLDER_COMPONENT_PATH);
    return th.getCurrentTicket();
  }

  public void setViewTicket(RepositoryItem pTicket) throws EnvironmentException {
    TicketHolder th = (TicketHolder)ServletUtil.getCurrentRequest().resolveName(VIEW_TICKET_HOLDER_COMPONENT_PATH);
    th.setCurrentTicket(pTicket);
  }

  public Profile getActiveCustomerProfileComponent() {
    return (Profile)getEnvironmentObject("envActiveCustomer");
  }

  /**
   * Dereferences the component without a null check, so a monitor must supply "envActiveCustomer"
   * for this to return.
   */
  public RepositoryItem getActiveCustomerProfile() {
    Profile p = getActiveCustomerProfileComponent();
    return p.getDataSource();
  }

  /**
   * A pending customer detail takes priority, so callers see the profile that will be active once
   * the change applies. A create-new detail makes getProfileFromDetail persist a new anonymous
   * profile at this point.
   */
  public RepositoryItem getCurrentActiveCustomerProfile(
    EnvironmentChangeState pEnvironmentChangeState
  ) throws EnvironmentException {
    RepositoryItem activeProfile = null;

    EnvironmentChangeDetail userdetail = pEnvironmentChangeState.getActiveCustomerDetail();
    if (userdetail != null)
      activeProfile = getProfileFromDetail(userdetail);
    else
      activeProfile = getActiveCustomerProfile();
    return activeProfile;
  }

  public Site getCurrentActiveSite(
    EnvironmentChangeState pEnvironmentChangeState
  ) throws EnvironmentException {
    Site activeSite = null;

    // As with the customer, a pending site detail wins. Its new object may be null when the change
    // clears the site.
    EnvironmentChangeDetail sitedetail = pEnvironmentChangeState.getActiveSiteDetail();
    if (sitedetail != null)
      activeSite = (Site)sitedetail.getNewObject();
    else
      activeSite = getCurrentSite();
    return activeSite;
  }


  /**
   * The viewed customer is a separate Profile component from the active customer; both setters
   * below only swap its data source.
   */
  public Profile getViewCustomerProfileComponent() {
    return (Profile)ServletUtil.getCurrentRequest().resolveName(VIEW_CUSTOMER_PROFILE_COMPONENT_PATH);
  }

  public RepositoryItem getViewCustomerProfile() {
    Profile p = getViewCustomerProfileComponent();
    return p.getDataSource();
  }

  public void setViewCustomerProfile(RepositoryItem pProfile) throws EnvironmentException {
    getViewCustomerProfileComponent().setDataSource(pProfile);
  }


  public Profile getAgentProfile() {
    return (Profile)ServletUtil.getCurrentRequest().resolveName(AGENT_PROFILE_COMPONENT_PATH);
  }

  public CallState getCallState() {
    return (CallState)ServletUtil.getCurrentRequest().resolveName(CALL_STATE_COMPONENT_PATH);
  }

  public void initializeEnvironmentChangeState(
    EnvironmentChangeState pEnvironmentChangeState,
    String pApplicationName,
    String pEnvironmentChangeKey,
    Map pInputParameters,
    TicketDispositionOptions pTicketDispositionOptions,
    boolean pIncludeWarnings
  ) throws EnvironmentException {
    // Order matters here: details must exist before warnings are created, and the disposition flag
    // is computed after generation so isActiveTicketChanging reflects the generated details.
    pEnvironmentChangeState.initialize(pApplicationName, pEnvironmentChangeKey,pInputParameters, pTicketDispositionOptions);

    generateChangeDetails(pEnvironmentChangeState);
    if (pIncludeWarnings)
      createWarningsForChangeEnvironment(pEnvironmentChangeState);

    pEnvironmentChangeState.setProcessActiveTicketDisposition(isProcessDisposition(pEnvironmentChangeState));
    TicketDispositionOptions tdo = pEnvironmentChangeState.getTicketDispositionOptions();
    // default to save, or to autodiscard for transient tickets that should be discarded immediately.
    if (StringUtils.isBlank(tdo.getDispositionOption())) {
      tdo.setDispositionOption("save");
      RepositoryItem currentTicket = getActiveTicket();
      try {
        if ((currentTicket != null) &&
            (currentTicket.isTransient()) &&
            getTicketingManager().shouldImmediatelyDiscardTransientTicket(currentTicket)) {
          tdo.setDispositionOption("autodiscard");
        }
      } catch (TicketingException exc) {
        if (isLoggingError())
          logError(exc);
      }
    }
  }

  public EnvironmentChangeState initializeChange(
    String pApplicationName,
    String pEnvironmentChangeKey,
    Map pInputParameters,
    TicketDispositionOptions pTicketDispositionOptions,
    boolean pIncludeWarnings
  ) throws EnvironmentException {
    // createEnvironmentChangeState is public and non-final, so a subclass can return its own state
    // type here without changing this flow.
    EnvironmentChangeState state = createEnvironmentChangeState();
    initializeEnvironmentChangeState(state,
                                     pApplicationName,
                                     pEnvironmentChangeKey,
                                     pInputParameters,
                                     pTicketDispositionOptions,
                                     pIncludeWarnings);

    return state;
  }


  public EnvironmentChangeState createEnvironmentChangeState() {
    return new EnvironmentChangeState();
  }

  /**
   * Returns locateUserFromId's result; false means no user with that id was loaded into pProfile.
   */
  public boolean loadNewProfile(String pProfileId, Profile pProfile) {
    if (isLoggingDebug()) {
      logDebug("loadNewProfile: loading profile " + pProfileId);
    }
    return getProfileTools().locateUserFromId(pProfileId, pProfile);
  }

  public boolean loadNewAnonymousProfile(String pProfileId) throws EnvironmentException {
    Profile activeCustomer = getActiveCustomerProfileComponent();
    return loadNewAnonymousProfile(pProfileId, activeCustomer);
  }


  /**
   * Creates a user of the default profile type with the given id (changeUser passes null) and
   * returns false if creation fails, before any monitor runs. On success each monitor sets its
   * defaults on the new item, which is then stored with updateItem. A RepositoryException is
   * wrapped in EnvironmentException.
   */
  public boolean loadNewAnonymousProfile(String pProfileId, Profile pProfile) throws EnvironmentException {
    if (isLoggingDebug()) {
      logDebug("loadNewAnonymousProfile started for profileId " + pProfileId );
    }

    ProfileTools profileTools = getProfileTools();
    if (!profileTools.createNewUser(pProfileId, profileTools.getDefaultProfileType(), pProfile))
      return false;

    // The cast requires that the data source the new user has after creation is a
    // MutableRepositoryItem.
    MutableRepositoryItem mutItem = (MutableRepositoryItem)pProfile.getDataSource();
    initializeDefaultsForProfile(mutItem);
    try {
      profileTools.getProfileRepository().updateItem(mutItem);
    } catch (RepositoryException exc) {
      throw new EnvironmentException(exc);
    }
    return true;
  }

  public void changeUser(
    RepositoryItem pNewProfile,
    Profile pCustomerProfile
  ) throws EnvironmentException {
    if(isLoggingDebug())
      logDebug("begin changeUser");

    // A null profile means the customer becomes a freshly created anonymous profile with no
    // requested id, rather than being cleared.
    if(pNewProfile == null){
      loadNewAnonymousProfile(null, pCustomerProfile);
    } else {
      pCustomerProfile.setDataSource(pNewProfile);
    }
  }

  public void changeUser(String pNewProfileId, Profile pCustomerProfile)
    throws EnvironmentException {
    if(isLoggingDebug())
      logDebug("begin changeUser");

    // A null id, or an id that locateUserFromId cannot find, both fall back to a new anonymous
    // profile through the RepositoryItem overload.
    if(pNewProfileId == null){
      changeUser((RepositoryItem)null, pCustomerProfile);
    } else {
      if(!getProfileTools().locateUserFromId(pNewProfileId, pCustomerProfile)){
        changeUser((RepositoryItem)null, pCustomerProfile);
      }
    }
  }

  /**
   * This routine calls down to the individual change monitors and allows the items to be initialized.
   *
   * Thus, if the anonymous user defaults should be set, this should be a mutable repository.
   */
  public void initializeDefaultsForProfile(MutableRepositoryItem pProfile) throws EnvironmentException {
    // Every monitor gets a chance to set defaults in turn, so a later monitor can overwrite a
    // value set by an earlier one.
    for (EnvironmentMonitor ecm : getEnvironmentMonitors()) {
      ecm.initializeDefaultsForProfile(pProfile);
    }
  }

  /**
   * Loads into a throwaway Profile purely to test existence, leaving every shared profile
   * component unchanged.
   */
  public boolean doesProfileExist(String pProfileId) {
    return getProfileTools().locateUserFromId(pProfileId, new Profile());
  }

  public void addNewActiveProfileDetail(
    String pProfileId,
    EnvironmentChangeState pEnvironmentChangeState
  ) throws EnvironmentChangeDetailConflict, EnvironmentException {
    RepositoryItem currentProfile = getActiveCustomerProfile();
    // No new object is given and the create flag is true, so getProfileFromDetail later creates an
    // anonymous profile with pProfileId as its id. The old id is null when there is no current
    // customer.
    EnvironmentChangeDetail ecd = 
      new EnvironmentChangeDetail(
          "envActiveCustomer",
          currentProfile,
          (currentProfile != null) ?
            currentProfile.getRepositoryId() :
            null,
          pProfileId,
          null/*new object*/,
          true /*create it*/);

    pEnvironmentChangeState.addChangeDetail(ecd);
  }
  public void addNewActiveTicketDetail(
    EnvironmentChangeState pEnvironmentChangeState
  ) throws EnvironmentChangeDetailConflict, EnvironmentException {
    RepositoryItem currentTicket = getActiveTicket();
    // Both the new object and its id are null with create set, meaning the ticket does not exist
    // yet. addChangeDetail may reject it with EnvironmentChangeDetailConflict.
    EnvironmentChangeDetail ecd = 
      new EnvironmentChangeDetail(
          "envActiveTicket",
          currentTicket,
          (currentTicket != null) ?
            currentTicket.getRepositoryId() :
            null,
          null/*new object id*/,
          null,
          true /*create it*/);

    pEnvironmentChangeState.addChangeDetail(ecd);
  }

  public void addChangeActiveTicketDetail(
    String pTicketId,
    EnvironmentChangeState pEnvironmentChangeState
  ) throws EnvironmentChangeDetailConflict, EnvironmentException {
    RepositoryItem currentTicket = getActiveTicket();
    // fetch the ticket from the ticket manager
    RepositoryItem newTicket;
    try {
      // The new ticket is fetched now rather than at apply time; whatever getTicketByID returns,
      // null included, is stored as the detail's new object.
      newTicket = getTicketingManager().getTicketByID(pTicketId);
    } catch (TicketingException exc) {
      throw new EnvironmentException(exc);
    }
    EnvironmentChangeDetail ecd = 
      new EnvironmentChangeDetail(
          "envActiveTicket",
          currentTicket,
          (currentTicket != null) ?
            currentTicket.getRepositoryId() :
            null,
          pTicketId,
          newTicket,
          false /*don't create it*/);

    pEnvironmentChangeState.addChangeDetail(ecd);
  }

  public void addChangeActiveProfileDetail(
    String pProfileId,
    EnvironmentChangeState pEnvironmentChangeState
  ) throws EnvironmentChangeDetailConflict, EnvironmentException {
    RepositoryItem currentProfile = getActiveCustomerProfile();
    // fetch the customer profile from the profile manager
    ProfileTools profileTools = getProfileTools();
    RepositoryItem newProfile;
    try {
      // The profile is read directly from the profile repository using the default profile type,
      // and the result is stored as the detail's new object without a null check.
      newProfile =
        profileTools.getProfileRepository().
          getItem(pProfileId, profileTools.getDefaultProfileType());
    } catch (RepositoryException exc) {
      throw new EnvironmentException(exc);
    }
    EnvironmentChangeDetail ecd = 
      new EnvironmentChangeDetail(
          "envActiveCustomer",
          currentProfile,
          (currentProfile != null) ?
            currentProfile.getRepositoryId() :
            null,
          pProfileId,
          newProfile,
          false /*don't create it*/);

    pEnvironmentChangeState.addChangeDetail(ecd);
  }

  /**
   * Performs ticket disposition: either "saving" the ticket, or closing it as appropriate
   */
  public void processTicketDisposition(RepositoryItem pTicket,
                                       TicketDispositionOptions pTicketDispositionOptions,
                                       String pApplicationName)
    throws EnvironmentException {
    try {
      TicketingManager tm = getTicketingManager();
      TicketingTools ticketingTools = getTicketingTools();
      Map tdInputParameters = pTicketDispositionOptions.getInputParameters();

      Profile agentProfile = getAgentProfile();

      String dispositionOption = pTicketDispositionOptions.getDispositionOption();
      // A blank option is treated as "save", matching the default picked in
      // initializeEnvironmentChangeState.
      if (StringUtils.isBlank(dispositionOption))
        dispositionOption = "save";

      // we can short circuit enough of the rest of this method if we
      // are just discarding the ticket.
      if (dispositionOption.equals("discard") ||
          dispositionOption.equals("autodiscard")) {
        getTicketingManager().deleteTicket(pTicket, agentProfile.getDataSource());
        return;
      }
      // save the ticket before applying the disposition
      tm.saveTicket(pTicket, agentProfile);

      // Add in the ticket disposition entry based on the type of disposition
      RepositoryItem activityForNote = null;
      // Whether the requested sub status is an open one or a closed one decides between changing
      // status and closing. If it is neither, no activity is produced. Blank reason and sub status
      // values are passed as null.
      if (dispositionOption.equals("changestatus")) {
        if (tm.getTicketStatusManager().
          isOpenSubStatus(pTicketDispositionOptions.getSubStatus())) {
          activityForNote = tm.changeTicketStatus(
            pApplicationName, pTicket, agentProfile.getDataSource(), 
            StringUtils.isBlank(pTicketDispositionOptions.getReasonCode())
             ? null : pTicketDispositionOptions.getReasonCode(), 
            StringUtils.isBlank(pTicketDispositionOptions.getSubStatus())
             ? null : pTicketDispositionOptions.getSubStatus());
        } else if  (tm.getTicketStatusManager().
          isClosedSubStatus(pTicketDispositionOptions.getSubStatus())) { // Closed, then use close method in ticketing tools
          activityForNote = ticketingTools.close(pTicket, agentProfile.getDataSource(),
            pApplicationName,  StringUtils.isBlank(pTicketDispositionOptions.getReasonCode())
             ? null : pTicketDispositionOptions.getReasonCode(), 
            StringUtils.isBlank(pTicketDispositionOptions.getSubStatus())
            ? null :  pTicketDispositionOptions.getSubStatus());
        }
      } else if (dispositionOption.equals("close")) {
        // Unlike the "changestatus" branch, reason code and sub status go through as given,
        // without turning blanks into null.
        activityForNote = ticketingTools.close(pTicket, agentProfile.getDataSource(),
                                               pApplicationName, pTicketDispositionOptions.getReasonCode(),
                                               pTicketDispositionOptions.getSubStatus());
      } else if (dispositionOption.equals("closeAsDuplicate")) {
        // The duplicate id comes from the input parameters and is trimmed. An empty id, an id
        // equal to this ticket's own, or an id that finds no ticket each throw a localized
        // EnvironmentException before anything is closed. For example, " 123 " becomes "123",
        // which is then compared with this ticket's id.
        String duplicateTicketId =
          (String) tdInputParameters.get(TicketDispositionOptions.CLOSEASDUP_TICKETID);
        String noteText = null;
        // trim the ID of surrounding whitespace
        if (duplicateTicketId != null) {
          duplicateTicketId = duplicateTicketId.trim();
        }

        if (StringUtils.isEmpty(duplicateTicketId)) {
          String msg = ResourceUtils.getMsgResource("noDuplicateTicketIdGiven", MY_RESOURCE_NAME,
                                                    sResourceBundle);
          throw new EnvironmentException(msg);
        }

        // Make sure we're not trying to mark this ticket as a duplicate of itself
        if (pTicket.getRepositoryId().equals(duplicateTicketId)) {
          if (isLoggingDebug()) {
            logDebug("Attempted to close ticket as a duplicate of itself");
          }
          String msg = ResourceUtils.getMsgResource("invalidDuplicateTicketId", MY_RESOURCE_NAME,
                                                    sResourceBundle);
          throw new EnvironmentException(msg);
        }

        RepositoryItem otherTicket = tm.getTicketByID(duplicateTicketId);
        if (otherTicket != null) {
          String[] msgArgs = { otherTicket.getRepositoryId() };
          noteText = ResourceUtils.getMsgResource("ticketDuplicateMessage", MY_RESOURCE_NAME,
                                                  sResourceBundle, msgArgs);
          // This replaces any note the agent entered, so the note step below records the duplicate
          // message against the close activity.
          pTicketDispositionOptions.setTicketNote(noteText);

          // Put in links to close as duplicate
          // set relationship between tickets before closing the ticket
          MutableRepositoryItem mti = (MutableRepositoryItem)pTicket;
          // The link to the original ticket is set before closing, so it is in place when close
          // runs.
          mti.setPropertyValue("duplicateOfTicket",otherTicket);
          activityForNote = ticketingTools.close(pTicket, agentProfile.getDataSource(),
                                                 pApplicationName, pTicketDispositionOptions.getReasonCode(),
                                                 pTicketDispositionOptions.getSubStatus());
        } else {
          String msg =  ResourceUtils.getMsgResource("badDuplicateTicketId", MY_RESOURCE_NAME,
                                                    sResourceBundle);
          throw new EnvironmentException(msg);
        }
      } else if (dispositionOption.equals("defer")) {
        // Date and retain flag are cast straight from the input map, so callers must store a Date
        // and a Boolean under these keys; a missing key yields null.
        Date suspendDate =
          (Date) tdInputParameters.get(TicketDispositionOptions.DEFER_DATE_PARAMETER);
        Boolean retain =
          (Boolean) tdInputParameters.get(TicketDispositionOptions.DEFER_RETAIN_PARAMETER);
        activityForNote = ticketingTools.defer(pTicket, agentProfile.getDataSource(),
                                               pApplicationName, suspendDate,
                                               retain, pTicketDispositionOptions.getReasonCode());
      } else if (dispositionOption.equals("escalate")) {
        String level =
          (String) tdInputParameters.get(TicketDispositionOptions.ESCALATE_LEVEL_PARAMETER);
        String group =
          (String) tdInputParameters.get(TicketDispositionOptions.ESCALATE_GROUP_PARAMETER);
        // The escalation activity receives the note. The optional group transfer runs only for a
        // non-empty group, and its activity is not kept.
        activityForNote = ticketingTools.escalate(pTicket, agentProfile.getDataSource(),
                                                  pApplicationName, level, pTicketDispositionOptions.getReasonCode());
        if (!StringUtils.isEmpty(group)) {
          ticketingTools.sendToGroup(pTicket, group,
                                     agentProfile.getDataSource(), pApplicationName,
                                     pTicketDispositionOptions.getReasonCode());
        }
      } else if (dispositionOption.equals("reassign")) {
        String agentId =
          (String) tdInputParameters.get(TicketDispositionOptions.REASSIGN_AGENT);
        activityForNote = ticketingTools.reassign(pTicket, agentProfile.getDataSource(), agentId,
                                                  pApplicationName, pTicketDispositionOptions.getReasonCode());
      } else if (dispositionOption.equals("release")) {
        activityForNote = ticketingTools.release(pTicket, agentProfile.getDataSource(),
                                                 pApplicationName, pTicketDispositionOptions.getReasonCode(), false);
      } else if (dispositionOption.equals("sendToGroup")) {
        // Uses the same group key as escalation; the group value is passed to sendToGroup without
        // checking that it is empty.
        String group = (String) tdInputParameters.get(TicketDispositionOptions.ESCALATE_GROUP_PARAMETER);
        activityForNote = ticketingTools.sendToGroup(pTicket, group, agentProfile.getDataSource(),
                                         pApplicationName, pTicketDispositionOptions.getReasonCode());
      }
      String note = pTicketDispositionOptions.getTicketNote();
      // Blank notes and the literal string "undefined" are skipped. Otherwise the note is tied to
      // the activity the disposition produced, or stored as a standalone work note when there was
      // none.
      if (!StringUtils.isBlank(note) && !note.equals("undefined")) {
        if (activityForNote != null) {
          ticketingTools.addActivityNote(pTicket, activityForNote, note, pApplicationName, agentProfile,
                                         pTicketDispositionOptions.isPublicNote(),
                                         Boolean.FALSE);
        }else {
          ticketingTools.addWorkNote(pTicket, note, pApplicationName, agentProfile,
                                     pTicketDispositionOptions.isPublicNote());                                 
        }      
      }
    } catch (RepositoryException e) {
      throw new EnvironmentException(e);
    } catch (TicketingException e) {
      throw new EnvironmentException(e);
    }
  }

  /**
   * This method is used to set the initial environment.
   */
  public void initializeEnvironment() throws EnvironmentException {
    // The "initialize" key is run with no input parameters, no disposition options and no
    // warnings, then applied at once.
    EnvironmentChangeState ecs = initializeChange(getAgentApplicationName(), "initialize",
                                                  null, null, false);

    applyChanges(ecs);
  }

  /**
   * changes the active ticket.
   *
   * @param pApplicationName the name of the application invoking the change procession
   * @param pTicketId id of the ticket to make active
   * @param pTicketDispositionOptions the disposition options for the current ticket
   */

  public void changeActiveTicket(String pApplicationName, String pTicketId,
                                 TicketDispositionOptions pTicketDispositionOptions)
    throws EnvironmentException {
    Map input = new HashMap();
    
    // Monitors read the target id from the input map under "ticketId" when they generate the
    // change details.
    input.put( "ticketId", pTicketId );
    
    EnvironmentChangeState ecs = initializeChange(pApplicationName, "changeActiveTicket",
                                                  input, pTicketDispositionOptions, false);

    applyChanges(ecs);
  }

  /**
   * Changes the active ticket to a new ticket
   * @param pApplicationName the name of the application invoking the ticket initialization
   */
  public void changeNewActiveTicket(String pApplicationName)
    throws EnvironmentException {
    Map input = new HashMap();

    // An empty input map and null disposition options, so the default set in
    // initializeEnvironmentChangeState decides what happens to the current ticket.
    EnvironmentChangeState ecs = initializeChange(pApplicationName, "newTicket",
                                                  input, null, false);

    applyChanges(ecs);
  }

  public boolean isProcessDisposition(EnvironmentChangeState pEnvironmentChangeState) {
    RepositoryItem currentTicket = getActiveTicket();
    // Disposition applies only when there is an active ticket and that ticket is being replaced,
    // or the change is a "logoff". For example, a site-only change with an active ticket returns
    // false.
    if (currentTicket == null)
      return false;

    if (!(pEnvironmentChangeState.isActiveTicketChanging()) &&
        !(pEnvironmentChangeState.getEnvironmentChangeKey().equals("logoff")))
      return false;

    return true;
  }

  public Object getEnvironmentObject(String pEnvironmentObjectName) {
    if (isLoggingDebug()) {
      logDebug("getEnvironmentObject: started for name: " + pEnvironmentObjectName );
    }

    try {
      // ask each monitor for the object
      for (EnvironmentMonitor ecm : getEnvironmentMonitors()) {
        Object retObj = ecm.getEnvironmentObject(pEnvironmentObjectName);
        // first one wins - so if someone else sends back an object,
        // don't even bother pinging those after
        if (retObj != null)
          return retObj;
      }
    } catch (EnvironmentException ee) {
      if (isLoggingError())
        logError(ee);
    }
    return null;
  }

  /**
   * gets the customer profile for this change detail, creating a new anonymous
   * profile if the detail asks for a new object.
   */
  public RepositoryItem getProfileFromDetail(EnvironmentChangeDetail pEnvironmentChangeDetail)
    throws EnvironmentException {
    RepositoryItem profile = null;
    // For a create-new detail, a temporary Profile receives a new anonymous profile using the
    // detail's new id. The method returns null if that creation fails. Otherwise the detail's
    // prepared new object is returned as is.
    if (pEnvironmentChangeDetail.isCreateNewObject()) {
      Profile tempProfile = new Profile();
      if (loadNewAnonymousProfile(pEnvironmentChangeDetail.getNewObjectId(), tempProfile))
        profile = tempProfile.getDataSource();
    } else {
      profile = (RepositoryItem) pEnvironmentChangeDetail.getNewObject();
    }
    return profile;
  }

  public void loadViewProfile(String pProfileId)
    throws EnvironmentException {

    // A known id is loaded into the viewed-customer component. An unknown id creates and stores a
    // new anonymous profile with that id there instead.
    if (doesProfileExist(pProfileId)) {
      loadNewProfile(pProfileId, getViewCustomerProfileComponent());
    } else { 
      loadNewAnonymousProfile(pProfileId, getViewCustomerProfileComponent());
    }
  }

  public void startCall(EnvironmentChangeState pEnvironmentChangeState) {
    CallState callState = getCallState();
    // The call must be initialized first, because the event reads the call id and start time it
    // generates. The end time is sent as null, and an active customer is required.
    callState.initializeNewCall();

    getAgentMessagingTools().
      sendNewCallEvent(getActiveCustomerProfile().getRepositoryId(),
                       callState.getGeneratedCallId(),
                       callState.getStartTime(),
                       null);
  }

  public void endCall(EnvironmentChangeState pEnvironmentChangeState) {
    CallState currentCallState = getCallState();
    String customerProfileId = getActiveCustomerProfile().getRepositoryId();

    String changeKey = pEnvironmentChangeState.getEnvironmentChangeKey();
    // For "endAndStartCall" the active customer is being replaced, so the end event names the
    // customer being left (the detail's old id) rather than the one currently active. For example,
    // switching from customer A to B sends the end-call event for A.
    if ((changeKey != null) && changeKey.equals("endAndStartCall")) {
      EnvironmentChangeDetail activeCustomerDetail = pEnvironmentChangeState.getActiveCustomerDetail();
      if (activeCustomerDetail != null)
        customerProfileId = activeCustomerDetail.getOldObjectId();
    }

    // The call is ended before its id and start time are read for the event, and the end time is
    // the current time.
    currentCallState.endCall();
    getAgentMessagingTools().
      sendEndCallEvent(customerProfileId,
                       currentCallState.getGeneratedCallId(),
                       currentCallState.getStartTime(),
                       new Date());
  }

  public boolean isTransactionMarkedAsRollBack() {
    try {
      TransactionManager tm = getTicketingManager().getTransactionManager();
      if (tm == null)
        return false;
  
      // Marked-for-rollback, rolled-back and rolling-back all count. Any other status, no
      // transaction manager, or a SystemException (logged) yields false.
      int transactionStatus = tm.getStatus();
      if ((transactionStatus == Status.STATUS_MARKED_ROLLBACK) ||
          (transactionStatus == Status.STATUS_ROLLEDBACK) ||
          (Status.STATUS_ROLLING_BACK == transactionStatus)) {
        return true;
      }
      return false;
    } catch (SystemException exc) {
      if (isLoggingError())
        logError(exc);
    }
    return false;
  }

  /**
   * Returns true only when a current transaction existed and was set rollback-only. With no
   * transaction manager, no transaction or a SystemException, nothing is marked and false is
   * returned.
   */
  public boolean markTransactionForRollback() {
    try {
      TransactionManager tm =
        getTicketingManager().getTransactionManager();
      if (tm != null) {
        Transaction t = tm.getTransaction();
        if (t != null) {
          t.setRollbackOnly();
          return true;
        }
      }
    } catch (SystemException exc) {
      if (isLoggingError())
        logError(exc);
    }
    return false;
  }

  /**
   * Returns null outside a request, since the component is resolved by path from the current
   * request.
   */
  public LocaleTools getLocaleTools() {
    DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
    if (request != null) {
      return (LocaleTools)request.resolveName(getLocaleToolsPath());
    }
    return null;
  }

  public Locale getUserLocale() {
    LocaleTools localeTools = getLocaleTools();
    if (localeTools != null) {
      return localeTools.getUserLocaleHelper().getLocale();
    }
    // Without LocaleTools, for example outside a request, the JVM default locale is used.
    return Locale.getDefault();
  }

  /**
   * When true, applyChanges throws after every monitor applies, forcing the revert path.
   */
  private boolean mTestRevert = false;

  public boolean isTestRevert() {
    return mTestRevert;
  }

  public void setTestRevert(boolean pTestRevert) {
    mTestRevert = pTestRevert;
  }

  /**
  * Creates a pending site change.
  * @param pNewSiteId id of the site to change to
  * @param pEnvironmentChangeState the change state to add the detail to
  */
  public void addChangeSiteDetail(
    String pNewSiteId,
    EnvironmentChangeState pEnvironmentChangeState)
    throws
      EnvironmentChangeDetailConflict,
      EnvironmentException,
      SiteNotFoundException {
    // Does nothing when multisite is disabled or a site change is already pending, so the first
    // pending site detail is kept. A blank id adds no detail. An id the manager cannot find throws
    // SiteNotFoundException carrying that id, and context errors are logged and wrapped.
    if (!getSiteContextManager().getSiteManager().isMultisiteEnabled()) {
      return;
    }
    // Check for existing pending site change.
    EnvironmentChangeDetail sitedetail = pEnvironmentChangeState.getEnvironmentChangeDetail("currentSite");
    if (sitedetail != null) {
      return;
    }
    Site site = null;
    if (! StringUtils.isBlank(pNewSiteId)) {
      try {
        site = getSiteContextManager().getSite(pNewSiteId);
      } catch (SiteContextException exc) {
        if (isLoggingError()) {
          logError(exc);
        }
        throw new EnvironmentException(exc);
      }
      if (site == null) {
        SiteNotFoundException snfe = new SiteNotFoundException();
        snfe.setSiteId(pNewSiteId);
        throw snfe;
      }
      addChangeSiteDetail(site, pEnvironmentChangeState);
    }
  }

  /**
   * Creates a pending site change.
   * @param pNewSite the site to change to
   * @param pEnvironmentChangeState the change state to add the detail to
   */
  public void addChangeSiteDetail(
    Site pNewSite,
    EnvironmentChangeState pEnvironmentChangeState)
    throws
      EnvironmentChangeDetailConflict,
      EnvironmentException {
    // Unlike the id overload, this does not check for an already pending site detail, so a
    // duplicate is left to addChangeDetail. A null site records a change to no site with a null
    // new id.
    if (!getSiteContextManager().getSiteManager().isMultisiteEnabled()) {
      return;
    }
    Site currentSite = getCurrentSite();
    EnvironmentChangeDetail ecd =
      new EnvironmentChangeDetail(
        "currentSite",
        currentSite,
          (currentSite != null) ?
            currentSite.getId() :
            null,
            (pNewSite != null) ? pNewSite.getId() : null,
            pNewSite,
            false);
    pEnvironmentChangeState.addChangeDetail(ecd);
  }

  /**
  * @return the currently selected Site for the current session.
  */
  public Site getCurrentSite() throws EnvironmentException {
    DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
    return getCurrentSite(request);
  }

  /**
  * @return the currently selected Site for the current session.
  */
  public Site getCurrentSite(DynamoHttpServletRequest pRequest) throws EnvironmentException {
    // Returns null outside a request. Otherwise the site comes from the CurrentSiteHolder resolved
    // from the request.
    if (pRequest == null) {
      return null;
    }
    //
    // Retrieve the current site holder from the request.
    //
    CurrentSiteHolder csh =
      (CurrentSiteHolder) pRequest.resolveName(
        "/atg/svc/agent/environment/CurrentSiteHolder");
    return csh.getCurrentSite();
  }

  /**
   * Sets the current site in the environment. Use with caution!
   */
  public void setCurrentSite(Site pSite)
    throws EnvironmentException {
    // Outside a request this silently does nothing. It writes the holder directly, without
    // monitors or change details.
    DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
    if (request == null) {
      return;
    }
    CurrentSiteHolder csh =
      (CurrentSiteHolder) request.resolveName(
        "/atg/svc/agent/environment/CurrentSiteHolder");
    csh.setCurrentSite(pSite);
  }

  public SiteContext getSiteContext(Site pSite)
    throws EnvironmentException {
    SiteContextManager scm = getSiteContextManager();
    SiteContext sc = null;
    // A null site maps to the manager's empty site context instead of a lookup. Lookup failures
    // are logged and wrapped.
    if (pSite == null) {
      sc = scm.getEmptySiteContext();
    } else {
      try {
        sc = scm.getSiteContext(pSite.getId());
      } catch (SiteContextException exc) {
        if (isLoggingError()) {
          logError(exc);
        }
        throw new EnvironmentException(exc);
      }
    }
    return sc;
  }

  /**
   * Prepend application root with URL path.
   *
   * @param pContextRoot the context root to prepend
   * @param pURL the URL path
   * @return the URL with the context root, or pURL unchanged if it already contains the context root
   */
  public String conformRedirectURL(String pContextRoot, String pURL) {
    // The check looks for the root anywhere in the URL, not only at its start. With root "/agent",
    // "/main.jsp" becomes "/agent/main.jsp", while "/agent/main.jsp" and "/x/agent/y" are returned
    // unchanged. A blank root returns pURL as is.
    if (StringUtils.isBlank(pContextRoot)) {
      return pURL;
    }
    String redirectURL = null;
    if (pURL.indexOf(pContextRoot) == -1)
      redirectURL = pContextRoot + pURL;
    else
      redirectURL = pURL;
    if (isLoggingDebug())
      logDebug("URL value is ::" + redirectURL);
    return redirectURL;
  }


  /**
   * This method checks to see if the current user has permission specified by the input
   * parameter. 
   *
   * @param pAccessRightName - The required access right.
   * @return <code>true</code> if the user has the required access rights, otherwise <code>false</code>
   */
  public boolean currentUserHasAccessRight( String pAccessRightName ) {
    // A blank right name counts as no requirement and returns true. Otherwise the configured
    // security domain decides.
    boolean hasAccessRight = true;
    if( !StringUtils.isBlank( pAccessRightName ) ) {
      AccessRight accessRight = new GenericAccessRight( pAccessRightName );
      hasAccessRight = getSecurityDomain().hasAccessRight( accessRight );
    }
    return hasAccessRight;
  }

  public Locale getActiveCustomerDisplayLocale() {
    Locale locale = null;

    // Reads the locale property named by the profile property manager from the active customer. An
    // unset or unrecognized value falls back to the agent's user locale.
    locale =  convertLocale(getActiveCustomerProfile().
                            getPropertyValue(getProfileTools().getPropertyManager().getLocalePropertyName()));
    
    if (locale == null) {
      locale = getUserLocale();
    }
    return locale;
  }  

  
  public Locale convertLocale(Object pLocale) {
    Locale result = null;

    if (pLocale == null) {
      return null;
    }

    // A Locale is returned as is and a String goes through RequestLocale's cache. Any other type
    // logs a warning and yields null, so callers fall back to their own default.
    if (pLocale instanceof java.util.Locale) {
      result = (Locale) pLocale;
    } else if (pLocale instanceof java.lang.String) {
      result = RequestLocale.getCachedLocale((String) pLocale);
    } else {
      logWarning("convertLocale() doesn't understand locale type: " + pLocale);
    }

    return result;
  }

}
