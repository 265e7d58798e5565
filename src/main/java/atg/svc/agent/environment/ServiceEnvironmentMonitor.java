package atg.svc.agent.environment;

import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.multisite.ProfileRealmManager;
import atg.multisite.Site;
import atg.multisite.SiteContext;
import atg.multisite.SiteContextManager;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;
import atg.svc.agent.ui.AgentSearchRequestTracker;
import atg.svc.ticketing.TicketHolder;
import atg.ticketing.TicketingException;
import atg.ticketing.TicketingManager;
import atg.userprofiling.Profile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.Transaction;

/**
 * The <code>ServiceEnvironmentMonitor</code> class is a custom implementation
 * of EnvironmentMonitor. It provides Service specific methods that directly
 * interact with Ticketing to manipulate ticket and profile state.
 *
 */
public class ServiceEnvironmentMonitor extends EnvironmentMonitor {
  public static String CLASS_VERSION = "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/environment/ServiceEnvironmentMonitor.java#3 $$Change: 1174351 $";

  /**
   * Absolute path to the TicketHolder component.
   */
  public static final String ACTIVE_TICKET_HOLDER_COMPONENT_PATH = "/atg/svc/ticketing/TicketHolder";

  /**
   * Absolute path to the ActiveCustomerProfile component.
   */
  public static final String ACTIVE_CUSTOMER_PROFILE_COMPONENT_PATH = "/atg/userprofiling/ActiveCustomerProfile";

  /**
   * Absolute path to the Profile component.
   */
  public static final String AGENT_PROFILE_COMPONENT_PATH = "/atg/userprofiling/Profile";

  /**
   * Absolute path to the CallState component.
   */
  public static final String CALL_STATE_COMPONENT_PATH = "/atg/svc/agent/environment/CallState";

  /**
   * Absolute path to the AgentProfileSearchRequestTracker component.
   */
  public static final String AGENT_PROFILE_SEARCH_REQUEST_TRACKER_PATH = "/atg/svc/agent/ui/AgentProfileSearchRequestTracker";

  /**
   * Ticket property names written when a site change moves the ticket to another realm.
   */
  private static final String TICKET_SITE_ID_PROPERTY_NAME = "siteId";
  private static final String TICKET_REALM_ID_PROPERTY_NAME = "realmId";

  public static final String CURRENT_SITE_HOLDER_PATH = "/atg/svc/agent/environment/CurrentSiteHolder";


  protected static final String MY_RESOURCES = "atg.svc.agent.environment.Resources";
  /**
   * Resource bundle for the EnvironmentException messages raised by this class.
   */
  protected final ResourceBundle sBundle = ResourceUtils.getBundle(MY_RESOURCES);

  /**
   * Set the specified ticket at the TicketHolder component.
   *
   * @param pTicket ticket to set at the TicketHolder component.
   */
  public void setActiveTicket(RepositoryItem pTicket) {
    DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
    // Outside a request there is no TicketHolder to update, so the call does nothing.
    if (request == null) {
      return;
    }

    TicketHolder th = (TicketHolder) request.resolveName(ACTIVE_TICKET_HOLDER_COMPONENT_PATH);
    th.setCurrentTicket(pTicket);
  }

  /**
   * Retrieve the current ticket that is set in the TicketHolder.
   *
   * @return the current ticket.
   */
  public RepositoryItem getActiveTicket() {
    DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
    // Outside a request there is no active ticket, and null is returned.
    if (request == null) {
      return null;
    }

    TicketHolder th = (TicketHolder) request.resolveName(ACTIVE_TICKET_HOLDER_COMPONENT_PATH);
    return th.getCurrentTicket();
  }

  /**
   * Returns the ActiveCustomerProfile component for the current request.
   *
   * @return the profile component
   */
  public Profile getActiveCustomerProfileComponent() {
    DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
    // Outside a request there is no request-scoped profile, and null is returned.
    if (request == null) {
      return null;
    }

    return (Profile) request.resolveName(ACTIVE_CUSTOMER_PROFILE_COMPONENT_PATH);
  }

  /**
   * Adds EnvironmentChangeDetails to the specified pEnvironmentChangeState that will result in the execution
   * of the operation that corresponds to the specified pChangeKey.
   *
   * @param pChangeKey              key representing the top-level operation that is being performed.
   * @param pEnvironmentChangeState state object to which the new change details should be added.
   * @throws EnvironmentChangeDetailConflict if a new ChangeDetail creates a conflict with an existing change detail.
   * @throws EnvironmentException            if an unrecoverable exception is encountered while generating change details.
   * @see EnvironmentChangeDetail
   * @see EnvironmentTools#addChangeActiveProfileDetail
   * @see EnvironmentTools#addNewActiveProfileDetail
   * @see EnvironmentTools#addChangeActiveTicketDetail
   * @see EnvironmentTools#addNewActiveTicketDetail
   */
  @Override
  protected void generateChangeDetailsForChangeKey(String pChangeKey, EnvironmentChangeState pEnvironmentChangeState)
    throws EnvironmentChangeDetailConflict, EnvironmentException {
    String profileId;
    String ticketId;
    // A null key adds no details, and keys that are not listed below also add nothing.
    if (pChangeKey == null) {
      return;
    }
    EnvironmentTools envtools = getEnvironmentTools();
    if ("initialize".equals(pChangeKey)) {
      generateInitialChangesForInitEnvironment(pEnvironmentChangeState);
    } else if (pChangeKey.equals("startNewCall") || pChangeKey.equals("endAndStartCall")) {
      profileId = (String) pEnvironmentChangeState.getInputParameter("profileId");
      // A blank profile ID is treated as absent, so the call starts with the same null profile
      // argument as newCustomer.
      if (StringUtils.isBlank(profileId)) {
        profileId = null;
      }
      envtools.addNewActiveProfileDetail(profileId, pEnvironmentChangeState);
      envtools.addNewActiveTicketDetail(pEnvironmentChangeState);
    } else if (pChangeKey.equals("changeActiveCustomer")) {
      profileId = (String) pEnvironmentChangeState.getInputParameter("changeProfileId");
      RepositoryItem custProfile = getEnvironmentTools().getActiveCustomerProfile();
      // A detail is added only when the target differs from the active customer. A null target
      // with an active customer still queues a change to null.
      if ((custProfile == null) || (!custProfile.getRepositoryId().equals(profileId))) {
        envtools.addChangeActiveProfileDetail(profileId, pEnvironmentChangeState);
      }
    } else if (pChangeKey.equals("changeActiveTicket")) {
      ticketId = (String) pEnvironmentChangeState.getInputParameter("ticketId");
      // Same rule for tickets: no detail when the requested ticket is already active.
      if ((getEnvironmentTools().getActiveTicketId() == null) || (!getEnvironmentTools().getActiveTicketId().equals(ticketId))) {
        envtools.addChangeActiveTicketDetail(ticketId, pEnvironmentChangeState);
      }
    } else if (pChangeKey.equals("newTicket")) {
      envtools.addNewActiveTicketDetail(pEnvironmentChangeState);
    } else if (pChangeKey.equals("newCustomer")) {
      envtools.addNewActiveProfileDetail(null, pEnvironmentChangeState);
    } else if ("changeSite".equals(pChangeKey)) {
      String originalSiteId = null;
      if (envtools.getCurrentSite() != null) {
        originalSiteId = envtools.getCurrentSite().getId();

        if (isLoggingDebug()) {
          logDebug("Handling Change Site: originalSiteId - " + originalSiteId);
        }
      }
      RepositoryItem originalRealm = null;
      if (originalSiteId != null) {
        originalRealm = envtools.getProfileTools().getProfileRealmManager().getRealmForSite(originalSiteId);
        if (isLoggingDebug()) {
          logDebug("originalSiteId - " + originalSiteId + " was in site realm " + originalRealm);
        }
      }
      // The original site and realm must be read before this call, because it queues the site
      // change. It also throws when the siteId input parameter is missing, so the realm lookup
      // below only runs with a non-null siteId.
      generateInitialChangesForChangeSite(pEnvironmentChangeState);
      String newSiteId = (String) pEnvironmentChangeState.getInputParameter("siteId");
      RepositoryItem newRealm = envtools.getProfileTools().getProfileRealmManager().getRealmForSite(newSiteId);
      if (isLoggingDebug()) {
        logDebug("newSiteId - " + newSiteId + " is in realm " + newRealm);
      }

      //If different realms are involved in a siteChange, then we have to reassign the ticket.
      if (newRealm != originalRealm) {
        //Set Ticket's siteId and realmId properties
        RepositoryItem activeTicket = getActiveTicket();
        ((MutableRepositoryItem) activeTicket).setPropertyValue(TICKET_SITE_ID_PROPERTY_NAME, newSiteId);
        if (newRealm != null)
          ((MutableRepositoryItem) activeTicket).setPropertyValue(TICKET_REALM_ID_PROPERTY_NAME, newRealm.getRepositoryId());

        //Change the ticket owner.
        envtools.changeNewActiveTicket(envtools.getAgentApplicationName());
      }
    }
  }

  /**
   * Helper method that generates the inital set of changes for the initEnvironment operation.
   * Implementers may override this method to supply their own set of initial change details.
   *
   * @param pEnvironmentChangeState state object where the newly generated change details should be added.
   * @throws EnvironmentException if an exception is encountered when adding change details.
   */
  protected void generateInitialChangesForInitEnvironment(EnvironmentChangeState pEnvironmentChangeState)
    throws EnvironmentException {
    EnvironmentTools envtools = getEnvironmentTools();

    envtools.addNewActiveProfileDetail(null, pEnvironmentChangeState);
    envtools.addNewActiveTicketDetail(pEnvironmentChangeState);
  }

  /**
   * Helper method that generates the inital set of changes for the changeSite operation.
   * Implementers may override this method to supply their own set of initial change details.
   *
   * @param pEnvironmentChangeState state object where the newly generated change details should be added.
   * @throws EnvironmentException if an exception is encountered when adding change details.
   */
  protected void generateInitialChangesForChangeSite(EnvironmentChangeState pEnvironmentChangeState)
    throws EnvironmentException {
    EnvironmentTools envtools = getEnvironmentTools();

    String siteId = (String) pEnvironmentChangeState.getInputParameter("siteId");
    // Only a null siteId is rejected here; an empty string is passed on to addChangeSiteDetail.
    if (siteId == null) {
      String msg = ResourceUtils.getMsgResource("newSiteParamNotFound", null, sBundle);
      throw new EnvironmentException(msg);
    }

    if (siteId != null) {
      envtools.addChangeSiteDetail(siteId, pEnvironmentChangeState);
    }
  }

  /**
   * Helper method to determine if 2 realm IDs are equals.
   *
   * @param pRealmId1 first realm ID to check
   * @param pRealmId2 second realm ID to check
   * @return true if both realm IDs are <code>null</code> or equals, false otherwise.
   */
  private boolean isSameRealm(String pRealmId1, String pRealmId2) {
    // Null-safe comparison in which two null realm IDs count as the same realm.
    return (pRealmId1 == null) ? pRealmId2 == null : pRealmId1.equals(pRealmId2);
  }

  /**
   * Helper method to check whether with a given realm id (pRealmIdToCheck) another item (site or customer) should exist
   * that is either <code>null</code> or belongs to another realm.
   *
   * @param pItemToCheck      RepositoryItem of site or profile to check.
   * @param pRealmIdToCheck   the realm ID to check with.
   * @return <code>true</code> if pItemToCheck is null or is in another realm than pRealmIdToCheck
   */
  private boolean isNoItemOrItemInAnotherRealm(RepositoryItem pItemToCheck, String pRealmIdToCheck) {
    // A null item is treated the same as an item in a different realm.
    return (pItemToCheck == null || !isSameRealm(pRealmIdToCheck, (String) pItemToCheck.getPropertyValue("realmId")));
  }

  /**
   * Helper used to check whether with two items (site or customer) belong to different realms.
   *
   * @param pCustomer  the customer profile to check will not be checked if <code>null</code>.
   * @param pSite      the site to check with.
   * @return <code>true</code> if pCustomer is a persistent profile and pSite is <code>null</code> or belongs to another realm.
   */
  private boolean isCustomerFromAnotherRealm(RepositoryItem pCustomer, RepositoryItem pSite) {
    // Transient (anonymous) customers never count as belonging to another realm. A null site
    // counts as another realm for a persistent customer.
    return (pCustomer != null && !pCustomer.isTransient()
            && (pSite == null || !isSameRealm((String) pSite.getPropertyValue("realmId"), (String) pCustomer.getPropertyValue("realmId"))));
  }

  /**
   * Helper used to add dependent details when an active customer change is performed.
   *
   * @param pEnvironmentChangeDetail environment change detail for the change active customer operation.
   * @param pEnvironmentChangeState  environment change state for the change active customer operation.
   * @throws EnvironmentChangeDetailConflict if a new change detail is created and a conflict is detected.
   * @throws EnvironmentException            if an unrecoverable exception is encountered.
   */
  protected void generateDependentDetailsForActiveCustomerChange(EnvironmentChangeDetail pEnvironmentChangeDetail,
                                                                 EnvironmentChangeState pEnvironmentChangeState)
    throws EnvironmentChangeDetailConflict, EnvironmentException {
    EnvironmentTools envtools = getEnvironmentTools();
    //If ticket is not being switched along with profile
    if (!pEnvironmentChangeState.isActiveTicketChanging()) {
      RepositoryItem currentTicket = envtools.getActiveTicket();
      try {
        //Add a detail to switch ticket if owner is not changeable
        if (currentTicket == null || !envtools.getTicketingManager().isOwnerChangeable(currentTicket, null)) {
          envtools.addNewActiveTicketDetail(pEnvironmentChangeState);
        }
      } catch (TicketingException e) {
        throw new EnvironmentException(e);
      }
    }

    //Without a new customer there is no realm to check
    if (pEnvironmentChangeDetail.getNewObject() == null)
      return;

    //First checks if profile realms are enabled, if they are not, we have nothing to do.
    ProfileRealmManager profileRealmManager = envtools.getProfileTools().getProfileRealmManager();
    boolean profileRealmsEnabled = (profileRealmManager != null) && profileRealmManager.isProfileRealmsEnabled();
    if (!profileRealmsEnabled)
      return;

    RepositoryItem newCustomer = (RepositoryItem) pEnvironmentChangeDetail.getNewObject();
    String newCustomerRealmId = ((newCustomer != null) ? (String) newCustomer.getPropertyValue("realmId") : null);

    // If a site switch is already planned, it is not overridden. A planned site outside the new
    // customer's realm, or a null one, makes the whole change fail.
    if (pEnvironmentChangeState.isChangeDetail("currentSite")) {
      RepositoryItem plannedSiteToSwitchTo = (RepositoryItem) pEnvironmentChangeState.getActiveSiteDetail().getNewObject();

      //Check the site if from the customer realm, if it is, have nothing to do
      if (isNoItemOrItemInAnotherRealm(plannedSiteToSwitchTo, newCustomerRealmId)) {
        //If site to switch is in another realm than new customer, we get an error.
        throw new EnvironmentException(ResourceUtils.getMsgResource("changeDetailConflict.plannedSiteToSwitchHasDifferentRealm", null, sBundle,
                                                                    new String[]{
                                                                      (newCustomer == null ? null : newCustomer.getRepositoryId()),
                                                                      (plannedSiteToSwitchTo == null ? null : plannedSiteToSwitchTo.getRepositoryId())}));
      }
    } else {
      //If no site is planned to be switch to, we just check the current site realm
      if (isNoItemOrItemInAnotherRealm(envtools.getCurrentSite(), newCustomerRealmId)) {
        //If current site realm is different than the customer realm, we have to switch site.
        RepositoryItem switchToSite = null;
        try {
          switchToSite = getFirstActiveSiteInRealm(newCustomerRealmId);
        } catch (RepositoryException e) {
          throw new EnvironmentException(ResourceUtils.getMsgResource("changeDetailConflict.noActiveSitesInRealm.repositoryProblem", null, sBundle,
                                                                      new String[]{(newCustomer == null ? null : newCustomer.getRepositoryId())}), e);
        }

        //If there are no active sites in the new customer realm, we have to fail with an exception now.
        if (switchToSite == null)
          throw new EnvironmentException(ResourceUtils.getMsgResource("changeDetailConflict.noActiveSitesInRealm", null, sBundle,
                                                                      new String[]{(newCustomer == null ? null : newCustomer.getRepositoryId())}));
        else {
          envtools.addChangeSiteDetail(switchToSite.getRepositoryId(), pEnvironmentChangeState);
        }
      }
    }
  }

  private RepositoryItem getFirstActiveSiteInRealm(String pRealmId) throws RepositoryException {
    EnvironmentTools envtools = getEnvironmentTools();

    RepositoryItem[] sitesInNewCustomerRealm = envtools.getProfileTools().getProfileRealmManager().getSitesInRealm(pRealmId);
    RepositoryItem[] activeSites = envtools.getSiteContextManager().getSiteManager().getActiveSites();
    // A null or empty list on either side means no active site in the realm, and null is returned
    // rather than an exception.
    if (sitesInNewCustomerRealm == null || activeSites == null || sitesInNewCustomerRealm.length == 0 || activeSites.length == 0)
      return null;

    // Intersection of the realm's sites with the active sites, keeping the realm's order.
    // retainAll matches by equals, so the first element returned is the first realm site that is
    // also active. Example: realm [A, B, C] and active [C, B] give [B, C], so B is returned.
    ArrayList<RepositoryItem> activeSitesInNewCustomerRealm = new ArrayList<RepositoryItem>(Arrays.asList(sitesInNewCustomerRealm));
    activeSitesInNewCustomerRealm.retainAll(Arrays.asList(activeSites));

    return (activeSitesInNewCustomerRealm.size() == 0) ? null : activeSitesInNewCustomerRealm.get(0);
  }

  /**
   * Helper used to add dependent details when a change site is performed.
   *
   * @param pEnvironmentChangeDetail environment change detail for the changeSite operation.
   * @param pEnvironmentChangeState  environment change state for the changeSite operation.
   * @throws EnvironmentChangeDetailConflict if a new change detail is created and a conflict is detected.
   * @throws EnvironmentException            if an unrecoverable exception is encountered.
   */
  protected void generateDependentDetailsForChangeSite(EnvironmentChangeDetail pEnvironmentChangeDetail,
                                                       EnvironmentChangeState pEnvironmentChangeState) throws EnvironmentChangeDetailConflict, EnvironmentException {
    EnvironmentTools envtools = getEnvironmentTools();

    // The realm manager here comes from the SiteContextManager, while the customer-change path
    // gets it from ProfileTools.
    ProfileRealmManager profileRealmManager = envtools.getSiteContextManager().getProfileRealmManager();
    boolean profileRealmsEnabled = (profileRealmManager != null) && profileRealmManager.isProfileRealmsEnabled();

    //If profile realms are not enabled, we have nothing to check.
    if (!profileRealmsEnabled)
      return;

    RepositoryItem newSite = (RepositoryItem) pEnvironmentChangeDetail.getNewObject();
    // If a customer switch is already planned, a persistent customer from another realm makes the
    // change fail. Otherwise a persistent active customer from another realm is replaced by a new
    // anonymous profile.
    if (pEnvironmentChangeState.isActiveCustomerChanging()) {
      RepositoryItem plannedCustomerToSwitchTo = (RepositoryItem) pEnvironmentChangeState.getActiveCustomerDetail().getNewObject();

      if (isCustomerFromAnotherRealm(plannedCustomerToSwitchTo, newSite)) {
        //Throw environment exception.
        throw new EnvironmentException(ResourceUtils.getMsgResource("changeDetailConflict.plannedCustomerToSwitchHasDifferentRealm", null, sBundle,
                                                                    new String[]{
                                                                      (newSite == null ? null : newSite.getRepositoryId()),
                                                                      (plannedCustomerToSwitchTo == null ? null : plannedCustomerToSwitchTo.getRepositoryId())}));
      }
    } else {
      if (isCustomerFromAnotherRealm(envtools.getActiveCustomerProfileComponent(), newSite)) {
        //Add change profile detail with no profile (new profile)
        envtools.addNewActiveProfileDetail(null, pEnvironmentChangeState);
      }
    }
  }

  /**
   * Helper used to add dependent detials when an active ticket change is performed.  This may result
   * in a change in the current view profile when the owner for the new ticket is different that the
   * customer profile currently being viewed.
   *
   * @param pEnvironmentChangeDetail environment change detail for the change active ticket operation.
   * @param pEnvironmentChangeState  environment change state for the change active ticket operation.
   * @throws EnvironmentChangeDetailConflict if a new change detail is created and a conflict is detected.
   * @throws EnvironmentException            if an unrecoverable exception is encountered.
   */
  protected void generateDependentDetailsForActiveTicketChange(EnvironmentChangeDetail pEnvironmentChangeDetail,
                                                               EnvironmentChangeState pEnvironmentChangeState)
    throws EnvironmentChangeDetailConflict, EnvironmentException {
    RepositoryItem owner;
    EnvironmentTools envtools = getEnvironmentTools();
    RepositoryItem activeCustomer = envtools.getActiveCustomerProfile();

    // Only a switch to an existing ticket can force a customer change. A newly created ticket has
    // no owner yet, so it adds nothing here.
    if (!pEnvironmentChangeDetail.isCreateNewObject()) {
      RepositoryItem newticket = (RepositoryItem) pEnvironmentChangeDetail.getNewObject();
      owner = envtools.getTicketingManager().getTicketOwner(newticket);

      EnvironmentChangeDetail profileChange = pEnvironmentChangeState.getActiveCustomerDetail();
      String existingChangeProfileId = null;
      if (profileChange != null) {
        existingChangeProfileId = profileChange.getNewObjectId();
      }

      // When the ticket has an owner, a customer change already planned must target that owner, or
      // the request fails. With no planned change, the owner becomes the active customer unless it
      // already is.
      if (owner != null) {
        if (existingChangeProfileId != null) {
          if (!existingChangeProfileId.equals(owner.getRepositoryId())) {
            String[] msgArgs = {newticket.getRepositoryId(), owner.getRepositoryId(), existingChangeProfileId};
            String msg = ResourceUtils.getMsgResource("profileAndTicketChangeDetailConflict", null, sBundle, msgArgs);
            throw new EnvironmentException(msg);
          }
        } else {
          if ((activeCustomer == null) || !(owner.getRepositoryId().equals(activeCustomer.getRepositoryId()))) {
            envtools.addChangeActiveProfileDetail(owner.getRepositoryId(), pEnvironmentChangeState);
          }
        }
      } else {
        if (profileChange != null) {
          if (!(profileChange.isCreateNewObject()) && !(((RepositoryItem) profileChange.getNewObject()).isTransient())) {
            String[] msgArgs = {newticket.getRepositoryId(), "null", existingChangeProfileId};
            String msg = ResourceUtils.getMsgResource("profileAndTicketChangeDetailConflict", null, sBundle, msgArgs);
            throw new EnvironmentException(msg);
          }
        } else {
          if ((activeCustomer != null) && (!activeCustomer.isTransient())) {
            envtools.addNewActiveProfileDetail(null, pEnvironmentChangeState);
          }
        }
      }
    }
  }

  /**
   * Generates additional dependent change details required in order to perform the operation
   * represented by the given top level change detail.
   *
   * @param pEnvironmentChangeDetail Change detail for the top level environment change for the
   *                                 environment change state that is being populated with change details.
   * @param pEnvironmentChangeState  Environment change state where any dependent change details
   *                                 that are generated should be added.
   * @throws EnvironmentChangeDetailConflict if a dependent change detail is generated
   *                                         whose changes would conflict with the changes represented by one
   *                                         that was previously added to the state object.
   * @throws EnvironmentException            if an unrecoverable exception is encountered
   *                                         while genrating the change detail.
   */
  @Override
  protected void generateDependentChangeDetails(EnvironmentChangeDetail pEnvironmentChangeDetail, EnvironmentChangeState pEnvironmentChangeState)
    throws EnvironmentChangeDetailConflict, EnvironmentException {
    // The checks are independent ifs, and each name matches at most one handler. Details with no
    // object name add no dependents.
    if (pEnvironmentChangeDetail.getObjectName() == null) {
      return;
    }

    String objectName = pEnvironmentChangeDetail.getObjectName();

    if (objectName.equals("envActiveCustomer")) {
      generateDependentDetailsForActiveCustomerChange(pEnvironmentChangeDetail, pEnvironmentChangeState);
    }

    if (objectName.equals("envActiveTicket")) {
      generateDependentDetailsForActiveTicketChange(pEnvironmentChangeDetail, pEnvironmentChangeState);
    }

    if (objectName.equals("currentSite")) {
      generateDependentDetailsForChangeSite(pEnvironmentChangeDetail, pEnvironmentChangeState);
    }
  }

  /**
   * Create warning strings for the given <code>EnvironmentChangeState</code>
   * object.  Warnings can be added to the given <code>changeState</code> object
   * by using the {@link EnvironmentChangeState#addWarning(String)} method.
   *
   * @param pEnvironmentChangeState Environment change state
   *                                that contains all of the change details for a particular operation.
   * @throws EnvironmentException if an unrecoverable exception is encountered.
   */
  @Override
  public void createWarningsForEnvironmentChange(EnvironmentChangeState pEnvironmentChangeState)
    throws EnvironmentException {
    // With debug logging on, every change state receives this warning.
    if (isLoggingDebug()) {
      pEnvironmentChangeState.addWarning("This is a test warning from logDebug in ServiceEnvironmentMonitor");
    }
  }

  /**
   * Method that is called prior to applying changes from the given
   * <code>EnvironmentChangeState</code> object.  Processes the disposition of
   * the current ticket when the change state requests it.
   */
  @Override
  public void preApplyChanges(EnvironmentChangeState pEnvironmentChangeState)
    throws EnvironmentException {
    EnvironmentTools envtools = getEnvironmentTools();
    RepositoryItem currentTicket = envtools.getActiveTicket();
    // The disposition runs only when a ticket is active and the change state asks for it.
    if (currentTicket != null) {
      if (pEnvironmentChangeState.isProcessActiveTicketDisposition()) {
        envtools.processTicketDisposition(currentTicket, pEnvironmentChangeState.getTicketDispositionOptions(),
                                          pEnvironmentChangeState.getApplicationName());
      }
    }
  }

  /**
   * Apply the changes represented in the given
   * <code>EnvironmentChangeState</code> object.
   */
  @Override
  public void applyChanges(EnvironmentChangeState pEnvironmentChangeState)
    throws EnvironmentException {
    // The order customer, ticket, site matters. The customer is loaded first because
    // applyActiveCustomerChangeDetail attaches the new customer to the current ticket only when no
    // ticket change is planned, and initializeNewTicket reads the active customer profile to fill
    // the new ticket's customer details.
    EnvironmentChangeDetail profileDetail = pEnvironmentChangeState.getEnvironmentChangeDetail("envActiveCustomer");
    if (profileDetail != null) {
      applyActiveCustomerChangeDetail(profileDetail, pEnvironmentChangeState);
    }

    EnvironmentChangeDetail ticketDetail = pEnvironmentChangeState.getEnvironmentChangeDetail("envActiveTicket");
    if (ticketDetail != null) {
      applyActiveTicketChangeDetail(ticketDetail, pEnvironmentChangeState);
    }

    EnvironmentChangeDetail sitedetail = pEnvironmentChangeState.getEnvironmentChangeDetail("currentSite");
    if (sitedetail != null) {
      applySiteChangeDetail(sitedetail, pEnvironmentChangeState);
    }
  }

  /**
   * Revert any changes for the objects represented in the given
   * <code>pEnvironmentChangeState</code>.
   */
  @Override
  public void revertChanges(EnvironmentChangeState pEnvironmentChangeState) {
    // Reverts run in the same order as apply, and each detail is reverted only if it is present.
    EnvironmentChangeDetail profileDetail = pEnvironmentChangeState.getEnvironmentChangeDetail("envActiveCustomer");
    if (profileDetail != null) {
      revertActiveCustomerChangeDetail(profileDetail, pEnvironmentChangeState);
    }

    EnvironmentChangeDetail ticketDetail = pEnvironmentChangeState.getEnvironmentChangeDetail("envActiveTicket");
    if (ticketDetail != null) {
      revertActiveTicketChangeDetail(ticketDetail, pEnvironmentChangeState);
    }

    EnvironmentChangeDetail sitedetail = pEnvironmentChangeState.getEnvironmentChangeDetail("currentSite");
    if (sitedetail != null) {
      revertSiteChangeDetail(sitedetail, pEnvironmentChangeState);
    }
  }

  /**
   * Method that is called after applying the changes from the given
   * <code>EnvironmentChangeState</code> object is complete.  Implementers can
   * use this phase for post-processing, including publishing events,
   * tracking and other auditing measures.
   */
  @Override
  public void postApplyChanges(EnvironmentChangeState pEnvironmentChangeState)
    throws EnvironmentException {
    EnvironmentTools envtools = getEnvironmentTools();

    EnvironmentChangeDetail profileDetail = pEnvironmentChangeState.getEnvironmentChangeDetail("envActiveCustomer");

    // The view profile and view ticket are synced only for the objects that actually changed in
    // this state.
    if (profileDetail != null) {
      envtools.setViewCustomerProfile(envtools.getActiveCustomerProfile());
    }

    EnvironmentChangeDetail ticketDetail = pEnvironmentChangeState.getEnvironmentChangeDetail("envActiveTicket");
    if (ticketDetail != null) {
      envtools.setViewTicket(envtools.getActiveTicket());

      // A create event is sent only for newly created tickets, not when switching to an existing
      // one.
      if (ticketDetail.isCreateNewObject()) {
        envtools.getEventTools().sendCreateTicketEvent(envtools.getActiveTicketId(),
                                                       envtools.getEventTools().populateAdditionalInfo());
      }
    }

    // For endAndStartCall the old call is ended before the new one starts.
    String changeKey = pEnvironmentChangeState.getEnvironmentChangeKey();
    if (changeKey != null) {
      if ((changeKey.equals("endAndStartCall")) || (changeKey.equals("endCall"))) {
        envtools.endCall(pEnvironmentChangeState);
      }

      if ((changeKey.equals("endAndStartCall")) ||
          (pEnvironmentChangeState.getEnvironmentChangeKey().equals("startNewCall"))) {
        envtools.startCall(pEnvironmentChangeState);

        // reset the AgentProfileSearchRequestTracker component
        DynamoHttpServletRequest request =
          ServletUtil.getCurrentRequest();
        if (request == null) {
          return;
        }
        // The tracker is resolved with create set to false, so one that does not exist is not
        // created just to be cleared. The early returns are safe only because this is the last
        // step.
        AgentSearchRequestTracker searchRequestTracker =
          (AgentSearchRequestTracker) request.resolveName(AGENT_PROFILE_SEARCH_REQUEST_TRACKER_PATH,
                                                          false);
        if (searchRequestTracker == null) {
          return;
        }
        // reset the search results and request chain
        searchRequestTracker.setSearchResponse(null);
        searchRequestTracker.setRequestChainToken(null);
      }
    }
  }

  /**
   * Revert the specified <code>pEnvironmentChangeDetail</code> by reloading the
   * profile that was active before the change.
   */
  public void revertActiveCustomerChangeDetail(EnvironmentChangeDetail pEnvironmentChangeDetail,
                                               EnvironmentChangeState pEnvironmentChangeState) {
    String profileIdBeforeChange = pEnvironmentChangeDetail.getOldObjectId();
    // With no previous profile ID there is nothing to restore, and the new profile stays loaded.
    if (profileIdBeforeChange != null) {
      loadNewProfile(profileIdBeforeChange);
    }
  }

  /**
   * Apply the change represented by the given <code>EnvironmentChangeDetail</code> object
   * to the changing environment.
   */
  public void applyActiveCustomerChangeDetail( EnvironmentChangeDetail pEnvironmentChangeDetail,
                                               EnvironmentChangeState pEnvironmentChangeState) throws EnvironmentException {
    EnvironmentTools envtools = getEnvironmentTools();
    // A create-new detail loads a fresh anonymous profile under the new object ID, and any other
    // detail loads the persistent profile with that ID.
    if (pEnvironmentChangeDetail.isCreateNewObject()) {
      // We are switching to an anonymous (transient) profile
      envtools.loadNewAnonymousProfile(pEnvironmentChangeDetail.getNewObjectId());
    } else {
      // the customer profile is persistent
      loadNewProfile(pEnvironmentChangeDetail.getNewObjectId());
    }

    // should change the ticket owner if we are not changing tickets
    if (!pEnvironmentChangeState.isActiveTicketChanging()) {
      RepositoryItem currentCustomerProfile = envtools.getActiveCustomerProfile();
      RepositoryItem currentTicket = envtools.getActiveTicket();
      try {
        // An anonymous customer is never attached to the ticket; the ticket's customer is set to
        // null instead. The active customer profile and ticket must both be present when no ticket
        // change is planned.
        if (currentCustomerProfile.isTransient()) {
          envtools.getTicketingTools().getTicketingManager().setCustomerProfile(currentTicket, envtools.getAgentProfile(), null);
        } else {
          envtools.getTicketingTools().getTicketingManager().setCustomerProfile(currentTicket, envtools.getAgentProfile(), currentCustomerProfile);
        }
      } catch (TicketingException e) {
        throw new EnvironmentException(e);
      }
    }
  }

  /**
   * Revert the specified <code>pEnvironmentChangeDetail</code> by restoring the
   * ticket that was active before the change.
   */
  public void revertActiveTicketChangeDetail(EnvironmentChangeDetail pEnvironmentChangeDetail,
                                             EnvironmentChangeState pEnvironmentChangeState) {
    RepositoryItem ticketBeforeChange = (RepositoryItem) pEnvironmentChangeDetail.getOldObject();

    // A null previous ticket leaves the new ticket active.
    if (ticketBeforeChange != null) {
      setActiveTicket(ticketBeforeChange);
    }
  }

  /**
   * Apply the change represented by the given <code>EnvironmentChangeDetail</code> object
   * to the changing environment.
   */
  public void applyActiveTicketChangeDetail(EnvironmentChangeDetail pEnvironmentChangeDetail,
                                            EnvironmentChangeState pEnvironmentChangeState) throws EnvironmentException {
    // A new ticket defaults to the "telephony" inbound channel when the caller gives none.
    if (pEnvironmentChangeDetail.isCreateNewObject()) {
      String inboundChannel = (String) pEnvironmentChangeState.getInputParameter("inboundChannel");
      if(inboundChannel == null)
        inboundChannel = "telephony";
      initializeNewTicket(pEnvironmentChangeState.getApplicationName(), inboundChannel);
    } else {
      RepositoryItem ticket = (RepositoryItem) pEnvironmentChangeDetail.getNewObject();
      if (ticket != null) {
        // The ticket is worked before it is put in the holder, so a ticketing failure leaves the
        // previous active ticket in place. A null new ticket skips this step and clears the
        // holder.
        try {
          getEnvironmentTools().getTicketingTools().workTicket(ticket, pEnvironmentChangeState.getApplicationName(),
                                                               getEnvironmentTools().getAgentProfile().getDataSource());
        } catch (TicketingException e) {
          if (isLoggingError()) {
            logError(e);
          }
          throw new EnvironmentException(e);
        }
      }
      setActiveTicket(ticket);
    }
  }

  /**
   * Initialized a new ticket in the Ticket Holder.
   *
   * @throws EnvironmentException if anything goes wrong loading the new ticket.
   */
  public void initializeNewTicket(String pApplicationName, String pInboundChannel) throws EnvironmentException {
    if (isLoggingDebug()) {
      logDebug("initializeNewTicketInHolder: loading new ticket");
    }
    EnvironmentTools envtools = getEnvironmentTools();
    TicketingManager ticketingManager = envtools.getTicketingManager();

    // The active customer profile component must exist, so this needs a current request.
    RepositoryItem customerProfile = getActiveCustomerProfileComponent().getDataSource();
    Profile agentProfile = envtools.getAgentProfile();

    try {
      // If ticket creation returns null, the holder is left unchanged and no error is raised.
      RepositoryItem newTicket = ticketingManager.createTicket(pApplicationName, agentProfile, null, pInboundChannel, null);

      if (newTicket != null) {
        // set the active ticket
        setActiveTicket(newTicket);

        // populate the view ticket
        if (!customerProfile.isTransient()) {
          // copy the profile information into the ticket
          ticketingManager.addCustomerDetails(newTicket, agentProfile, customerProfile, null);
          // look up the profile associated to the customer profile
          envtools.changeUser(customerProfile, envtools.getViewCustomerProfileComponent());
        } else {
          // create the customer details using the agent profile.
          ticketingManager.createCustomerDetails(pApplicationName, agentProfile, null, null, null, null, null, newTicket);
        }
      }
    } catch (TicketingException e) {
      throw new EnvironmentException(e);
    }
  }

  /**
   * Set the Active Customer Profile to the specified Profile that matches the specified ID.
   * @param pProfileId  Profile ID of the currently selected customer profile
   */
  public boolean loadNewProfile(String pProfileId) {
    Profile currentCustomer = getActiveCustomerProfileComponent();
    // Returns the result of EnvironmentTools.loadNewProfile for the active customer component.
    return getEnvironmentTools().loadNewProfile(pProfileId, currentCustomer);
  }

  /**
   * Gets the environment object for the given name.  If the name is
   * <code>envActiveCustomer</code>, <code>envActiveTicket</code> or
   * <code>currentSite</code>, then the specific object is returned.
   *
   * @param pEnvironmentObjectName string name of the environment object to be retrieved.
   * @return the environment object for the given pEnvironmentObjectName.
   */
  @Override
  public Object getEnvironmentObject(String pEnvironmentObjectName)
    throws EnvironmentException {
    // The name must not be null. Unknown names return null rather than throwing.
    if (pEnvironmentObjectName.equals("envActiveCustomer")) {
      return getActiveCustomerProfileComponent();
    } else if (pEnvironmentObjectName.equals("envActiveTicket")) {
      return getActiveTicket();
    } else if ("currentSite".equals(pEnvironmentObjectName)) {
      return getEnvironmentTools().getCurrentSite();
    }

    return null;
  }

  /**
   * Apply the change represented by the given <code>EnvironmentChangeDetail</code> object
   * to the changing environment.
   */
  public void applySiteChangeDetail(EnvironmentChangeDetail pEnvironmentChangeDetail, EnvironmentChangeState pEnvironmentChangeState)
    throws EnvironmentException {
    EnvironmentTools envtools = getEnvironmentTools();

    //Register a synchronization
    try {
      // The synchronization is registered before the current site changes, so a failure here
      // aborts the change with no site set or pushed. A transaction must be active on the current
      // thread.
      Transaction t = envtools.getTicketingManager().getTransactionManager().getTransaction();
      // The synchronization gets the change state, which holds the site contexts recorded by
      // pushSite.
      SiteSynchronization ss = new SiteSynchronization(pEnvironmentChangeState, envtools.getSiteContextManager());
      t.registerSynchronization(ss);
    } catch (IllegalStateException ise) {
      throw new EnvironmentException(ise);
    }
    catch (SystemException se) {
      throw new EnvironmentException(se);
    }
    catch (RollbackException re) {
      throw new EnvironmentException(re);
    }

    // A site detail that asks for a new object sets no site and pushes nothing.
    if (!pEnvironmentChangeDetail.isCreateNewObject()) {
      Site newSite = (Site) pEnvironmentChangeDetail.getNewObject();
      envtools.setCurrentSite(newSite);

      //Push the site on the SiteContextManager current site stack.
      pushSite(pEnvironmentChangeState, newSite);
    }
  }

  /**
   * Revert the specified <code>pEnvironmentChangeDetail</code>.
   * <p/>
   * Note: This method logs and swallows any EnvironmentException.
   */
  public void revertSiteChangeDetail(EnvironmentChangeDetail pEnvironmentChangeDetail, EnvironmentChangeState pEnvironmentChangeState) {
    EnvironmentTools envtools = getEnvironmentTools();
    //Get the previous site
    Site siteBeforeChange = (Site) pEnvironmentChangeDetail.getOldObject();
    // Revert never throws; errors are only logged. The previous site may be null when the change
    // started with no current site.
    try {
      envtools.setCurrentSite(siteBeforeChange);

      //Push the site on the SiteContextManager current site stack.
      pushSite(pEnvironmentChangeState, siteBeforeChange);
    } catch (EnvironmentException e) {
      if (isLoggingError())
        logError(e);
    }
  }

  /**
   * Push the designated Site on the SiteContextManager's current site stack.
   * @param pEnvironmentChangeState changestate that will keep track of the pushed request scoped sites
   * @param pSite the site that should be pushed on SiteContextManager.
   */
  protected void pushSite(EnvironmentChangeState pEnvironmentChangeState, Site pSite) {
    // The list is created on first use and stored in the change state under "pushedSites". Every
    // site pushed during one change, whether applied or reverted, is recorded in this one list.
    List pushedSites = (List) pEnvironmentChangeState.getStateData("pushedSites");
    if (pushedSites == null) {
      pushedSites = new ArrayList();
      pEnvironmentChangeState.addStateData("pushedSites", pushedSites);
    }

    SiteContextManager scm = getEnvironmentTools().getSiteContextManager();
    SiteContext sc = null;
    try {
      sc = getEnvironmentTools().getSiteContext(pSite);
      // A context is recorded only after the push succeeds. Any failure is logged and swallowed,
      // so the current site may already be set while its context was never pushed.
      scm.pushSiteContext(sc);
      pushedSites.add(sc);
    }
    catch (Exception e) {
      if (isLoggingError())
        logError(e);
    }
  }
}
