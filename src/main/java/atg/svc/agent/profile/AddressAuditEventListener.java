package atg.svc.agent.profile;

import atg.agent.events.AgentMessagingTools;
import atg.agent.events.ItemUpdateAgentEvent;
import atg.repository.RepositoryItem;
import atg.svc.agent.environment.EnvironmentTools;
import atg.ticketing.TicketingException;
import atg.ticketing.TicketingManager;
import atg.userprofiling.Profile;
import atg.userprofiling.address.AddressBookException;
import atg.userprofiling.address.AddressMetaInfo;
import atg.userprofiling.address.DiffingAddressChangeListener;

import java.util.Collection;

/**
 * This is a specialized address change listener that sends an item update agent
 * event and records a ticket activity when an address is added, updated or deleted.
 */
public class AddressAuditEventListener
  extends DiffingAddressChangeListener
{

  /**
   Revision number of this component

   **/
  public static String CLASS_VERSION = "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/profile/AddressAuditEventListener.java#3 $$Change: 1174351 $";

  /**
   * The jms type of the event that's being sent
   */
  private String mItemUpdateJMSType = null;

  // specifies the activity type
  private String mActivityType = "ProfileUpdate";

  /**
   * The agent messaging tools to use when sending events.
   */
  private AgentMessagingTools mAgentMessagingTools;

  /**
   * Toggle state determining whether an event should be sent for
   * each address reference property that was modified or a single event should
   * be sent for the whole address book.
   */
  private boolean mSendEventForEachAddressReference = false;

  /**
   * The environment tools.
   */
  protected EnvironmentTools mEnvironmentTools;

  public EnvironmentTools getEnvironmentTools ()
  { return mEnvironmentTools; }

  public void setEnvironmentTools (EnvironmentTools pEnvironmentTools)
  {
    mEnvironmentTools = pEnvironmentTools;
  }

  /**
   * Toggle to send an event for each address reference or a
   * single event for the address book collection.
   * @param pSendMultiple
   */
  public void setSendEventForEachAddressReference (boolean pSendMultiple)
  {
    mSendEventForEachAddressReference = pSendMultiple;
  }

  /**
   * Get the Toggle for determining whether an event should be sent for
   * each address reference property that was modified or a single event should
   * be sent for the whole address book.
   * @return
   */
  public boolean getSendEventForEachAddressReference ()
  {
    return mSendEventForEachAddressReference;
  }

  /**
   * Set the messaging tools.
   */
  public void setAgentMessagingTools (AgentMessagingTools pTools)
  { mAgentMessagingTools = pTools; }

  /**
   * Get the messaging tools.
   */
  public AgentMessagingTools getAgentMessagingTools ()
  { return mAgentMessagingTools; }

  /**
   * Sets the jms type of the events that are sent.
   */
  public void setItemUpdateJMSType (String pItemUpdateJMSType)
  { mItemUpdateJMSType = pItemUpdateJMSType; }

  /**
   * Gets the jms type of the events that are sent.
   */
  public String getItemUpdateJMSType ()
  { return mItemUpdateJMSType; }

  /**
   * @return the activity type
   */
  public String getActivityType ()
  { return mActivityType; }

  /**
   * @param pActivityType the activity type
   */
  public void setActivityType (String pActivityType)
  { mActivityType = pActivityType; }

  /**
   * Sends an event and records a ticket activity for the added address.
   */
  public void postAddAddress(AddressMetaInfo pMetaInfo)
    throws AddressBookException
  {
    // The superclass hook runs first, so the event and the ticket activity are only produced when
    // it returns without an AddressBookException.
    super.postAddAddress(pMetaInfo);
    // The property updates the event is made with are handed to the ticket activity, so the sent
    // event and the recorded activity list the same changes; with no event, the activity is
    // still recorded.
    createAndSendEvent (pMetaInfo);
    createAddAddressTicketActivity(pMetaInfo,getPropertyUpdates(), getTicket());
  }
  
  /**
   * Creates a profile-update activity for the profile that owns the address book and attaches it
   * to the ticket. A TicketingException is only logged, so a ticketing failure never reaches the
   * caller of the post hook.
   */
  protected void createAddAddressTicketActivity(AddressMetaInfo pMetaInfo, Collection pPropertyUpdates, RepositoryItem pTicket)
  {
    EnvironmentTools envtools = getEnvironmentTools();
    TicketingManager ticketingManager = envtools.getTicketingManager();
    try {
      RepositoryItem activityItem = ticketingManager.createProfileUpdateActivity(envtools.getAgentApplicationName(),
                                                                                 envtools.getAgentProfile().getDataSource(),
                                                                                 null,
                                                                                 pMetaInfo.getAddressBook().getProfile().getRepositoryId(),
                                                                                 pPropertyUpdates);
      ticketingManager.addTicketActivity(pTicket, envtools.getAgentProfile().getDataSource(), activityItem);
      // A transient ticket has to be saved here or the added activity would not be stored with it;
      // a ticket that is already persistent is not saved again.
      if (pTicket.isTransient()) {
        ticketingManager.saveTicket(pTicket, envtools.getAgentProfile().getDataSource());
      }
    } catch (TicketingException e){
      if (isLoggingError()) {
        logError(e);
      }
    }
  }

  protected void createUpdateAddressTicketActivity(AddressMetaInfo pMetaInfo, Collection pPropertyUpdates, RepositoryItem pTicket)
  {
    // A null or empty update collection adds no activity and touches no ticket.
    if ( pPropertyUpdates != null && pPropertyUpdates.size() > 0){
      EnvironmentTools envtools = getEnvironmentTools();
      TicketingManager ticketingManager = envtools.getTicketingManager();
      try {
        RepositoryItem activityItem = ticketingManager.createProfileUpdateActivity(envtools.getAgentApplicationName(),
                                                                                   envtools.getAgentProfile().getDataSource(),
                                                                                   null,
                                                                                   pMetaInfo.getAddressBook().getProfile().getRepositoryId(),
                                                                                   pPropertyUpdates);
        ticketingManager.addTicketActivity(pTicket, envtools.getAgentProfile().getDataSource(), activityItem);
        if (pTicket.isTransient()) {
          ticketingManager.saveTicket(pTicket, envtools.getAgentProfile().getDataSource());
        }
      } catch (TicketingException e){
        if (isLoggingError()) {
          logError(e);
        }
      }
    }
  }

  /**
   * Same steps as the add variant, with no check on the update collection, so an empty one still
   * yields an activity.
   */
  protected void createDeleteAddressTicketActivity(AddressMetaInfo pMetaInfo, Collection pPropertyUpdates, RepositoryItem pTicket)
  {
    EnvironmentTools envtools = getEnvironmentTools();
    TicketingManager ticketingManager = envtools.getTicketingManager();
    try {
      RepositoryItem activityItem = ticketingManager.createProfileUpdateActivity(envtools.getAgentApplicationName(),
          envtools.getAgentProfile().getDataSource(),
          null,
          pMetaInfo.getAddressBook().getProfile().getRepositoryId(),
          pPropertyUpdates);
      ticketingManager.addTicketActivity(pTicket, envtools.getAgentProfile().getDataSource(), activityItem);
      if (pTicket.isTransient()) {
        ticketingManager.saveTicket(pTicket, envtools.getAgentProfile().getDataSource());
      }
    } catch (TicketingException e){
      if (isLoggingError()) {
        logError(e);
      }
    }
  }


  /**
   * Sends an event and records a ticket activity for the updated address.
   */
  public void postUpdateAddress(AddressMetaInfo pMetaInfo)
    throws AddressBookException
  {
    super.postUpdateAddress(pMetaInfo);
    createAndSendEvent (pMetaInfo);
    createUpdateAddressTicketActivity(pMetaInfo,getPropertyUpdates(), getTicket());
  }

  /**
   * Sends an event and records a ticket activity for the deleted address.
   */
  public void postDeleteAddress(AddressMetaInfo pMetaInfo)
    throws AddressBookException
  {
    super.postDeleteAddress(pMetaInfo);
    createAndSendEvent (pMetaInfo);
    // The delete variant records the deletion even when it produced no property updates.
    createDeleteAddressTicketActivity(pMetaInfo,getPropertyUpdates(), getTicket());
  }

  /**
   * Gets the current active ticket id from the environment.
   */
  public String getTicketId ()
  {
    // Reads from EnvironmentTools.getInstance(), not from the environmentTools property that the
    // ticket activity methods use.
    return EnvironmentTools.getInstance().getActiveTicketId();
  }

  /**
   * Gets the current active ticket.
   */
  public RepositoryItem getTicket ()
  {
    return EnvironmentTools.getInstance().getActiveTicket();
  }

  /**
   * Creates and sends an event for the specified address
   */
  protected void createAndSendEvent (AddressMetaInfo pMetaInfo)
  {
    ItemUpdateAgentEvent event = createEvent (pMetaInfo); 
    if (isLoggingDebug()) {
      logDebug ("createAndSendEvent() event = " + event);
    }
    
    // createEvent may return null; here nothing is sent in that case.
    if (event != null) {
      sendEvent (event);
    }
  }
  
  /**
   * Sends the specified message
   */
  protected void sendEvent (ItemUpdateAgentEvent pEvent)
  { getAgentMessagingTools().sendItemUpdateAgentEvent (pEvent, getItemUpdateJMSType()); }

  /**
   * Creates an item update agent event.
   * @param pMetaInfo address info object to create event with
   * @return item update agent event for address activity 
   */
  protected ItemUpdateAgentEvent createEvent (AddressMetaInfo pMetaInfo)
  {
    // The event describes the owning profile: its data source and repository id, the diffed
    // property updates, and the active ticket id.
    Profile profile = pMetaInfo.getAddressBook().getProfile();
    ItemUpdateAgentEvent event = 
      getAgentMessagingTools().createItemUpdateAgentEvent 
        (getActivityType(), 
         profile.getDataSource(), 
         profile.getRepositoryId(),  
         getPropertyUpdates(), 
         getTicketId());
    if (event != null) {
      // The item id is the profile's repository id, not the address's, so listeners see the change
      // as a profile update.
      event.setItemId (profile.getRepositoryId());
    }
    return event;
  }

  
}
