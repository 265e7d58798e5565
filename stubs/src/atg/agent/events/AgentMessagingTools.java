// Stand-in for the platform class atg.agent.events.AgentMessagingTools: makes the agent events
// of calls, profile updates, password changes and new profiles, and sends them through the
// agent message source.
package atg.agent.events;

import atg.nucleus.GenericService;
import atg.repository.RepositoryItem;

import java.util.Collection;
import java.util.Date;

public class AgentMessagingTools extends GenericService {
  private AgentMessageSource mAgentMessageSource;
  private String mNewCallJMSType = "atg.agent.events.NewCall";
  private String mEndCallJMSType = "atg.agent.events.EndCall";
  private String mUpdateProfileJMSType = "atg.agent.events.UpdateProfile";
  private String mChangePasswordJMSType = "atg.agent.events.ChangePassword";
  private String mCreateProfileJMSType = "atg.agent.events.CreateProfile";

  public AgentMessageSource getAgentMessageSource() {
    return mAgentMessageSource;
  }

  public void setAgentMessageSource(AgentMessageSource pAgentMessageSource) {
    mAgentMessageSource = pAgentMessageSource;
  }

  public String getUpdateProfileJMSType() {
    return mUpdateProfileJMSType;
  }

  public void setUpdateProfileJMSType(String pUpdateProfileJMSType) {
    mUpdateProfileJMSType = pUpdateProfileJMSType;
  }

  /** A call with a customer started. */
  public void sendNewCallEvent(String pProfileId, String pCallId, Date pStartTime, Date pEndTime) {
    send(callEvent("NewCall", pProfileId, null, pCallId, pStartTime, pEndTime), mNewCallJMSType);
  }

  /** A call with a customer ended. */
  public void sendEndCallEvent(String pProfileId, String pCallId, Date pStartTime, Date pEndTime) {
    sendEndCallEvent(pProfileId, null, pCallId, pStartTime, pEndTime);
  }

  /** A call with a customer ended, on a ticket (or null). */
  public void sendEndCallEvent(String pProfileId, String pTicketId, String pCallId, Date pStartTime, Date pEndTime) {
    send(callEvent("EndCall", pProfileId, pTicketId, pCallId, pStartTime, pEndTime), mEndCallJMSType);
  }

  public ItemUpdateAgentEvent createItemUpdateAgentEvent(String pType, RepositoryItem pItem, String pItemId,
      Collection<?> pPropertyUpdates, String pTicketId) {
    ItemUpdateAgentEvent event = new ItemUpdateAgentEvent();
    event.initializeBaseProperties(pType);
    event.setItemId(pItemId);
    event.setProfileId(pItemId);
    event.setItemType(itemType(pItem));
    event.setPropertyUpdates(pPropertyUpdates);
    event.setTicketId(pTicketId);
    return event;
  }

  public void sendItemUpdateAgentEvent(ItemUpdateAgentEvent pEvent, String pJMSType) {
    send(pEvent, pJMSType);
  }

  public void sendChangePasswordEvent(String pProfileId, String pTicketId) {
    send(profileEvent("ChangePassword", pProfileId, pTicketId), mChangePasswordJMSType);
  }

  public void sendCreateProfileEvent(String pProfileId, String pTicketId) {
    send(profileEvent("CreateProfile", pProfileId, pTicketId), mCreateProfileJMSType);
  }

  private static CallAgentEvent callEvent(String pType, String pProfileId, String pTicketId, String pCallId,
      Date pStartTime, Date pEndTime) {
    CallAgentEvent event = new CallAgentEvent();
    event.initializeBaseProperties(pType);
    event.setProfileId(pProfileId);
    event.setTicketId(pTicketId);
    event.setCallId(pCallId);
    event.setStartTime(pStartTime);
    event.setEndTime(pEndTime);
    return event;
  }

  private static AgentEvent profileEvent(String pType, String pProfileId, String pTicketId) {
    AgentEvent event = new AgentEvent();
    event.initializeBaseProperties(pType);
    event.setProfileId(pProfileId);
    event.setTicketId(pTicketId);
    return event;
  }

  private static String itemType(RepositoryItem pItem) {
    try {
      return pItem == null ? null : pItem.getItemDescriptor().getItemDescriptorName();
    } catch (Exception e) {
      return null;
    }
  }

  /** Sends an event; a failure is logged, never passed to the caller. */
  private void send(AgentEvent pEvent, String pJMSType) {
    try {
      mAgentMessageSource.sendAgentEventMessage(pEvent, null, pJMSType);
    } catch (Exception e) {
      if (isLoggingError())
        logError("Unable to send agent event " + pEvent, e);
    }
  }
}
