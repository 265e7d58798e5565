// Stand-in for the platform class atg.agent.logging.ConfigurableAgentAuditRecorder: a message
// sink that stores one audit item per agent event it receives. The item type is configured
// per event type (itemDescriptorNames), else the base audit type. The base properties say who,
// when and where; the properties that the item's type adds to the base audit type are copied
// from the event's properties of the same names.
package atg.agent.logging;

import atg.agent.events.AgentEvent;
import atg.beans.DynamicBeans;
import atg.dms.patchbay.MessageSink;
import atg.nucleus.GenericService;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;

public class ConfigurableAgentAuditRecorder extends GenericService implements MessageSink {
  private MutableRepository mAgentAuditRepository;
  private String mDefaultItemDescriptorName = "agentAudit";
  private Map<String, String> mItemDescriptorNames = new HashMap<>();

  public MutableRepository getAgentAuditRepository() {
    return mAgentAuditRepository;
  }

  public void setAgentAuditRepository(MutableRepository pAgentAuditRepository) {
    mAgentAuditRepository = pAgentAuditRepository;
  }

  public void setDefaultItemDescriptorName(String pDefaultItemDescriptorName) {
    mDefaultItemDescriptorName = pDefaultItemDescriptorName;
  }

  /** Audit item types by event type. */
  public void setItemDescriptorNames(Map<String, String> pItemDescriptorNames) {
    mItemDescriptorNames = pItemDescriptorNames;
  }

  public void receiveMessage(String pPortName, Message pMessage) throws JMSException {
    Object event = pMessage instanceof ObjectMessage ? ((ObjectMessage) pMessage).getObject() : null;
    if (!(event instanceof AgentEvent))
      return;
    try {
      recordEvent((AgentEvent) event);
    } catch (AgentAuditLoggingException e) {
      if (isLoggingError())
        logError(e);
    }
  }

  /** Stores the audit item of an event. */
  public void recordEvent(AgentEvent pEvent) throws AgentAuditLoggingException {
    try {
      MutableRepositoryItem item = mAgentAuditRepository.createItem(
          mItemDescriptorNames.getOrDefault(pEvent.getType(), mDefaultItemDescriptorName));
      populateBaseProperties(mAgentAuditRepository, item, pEvent);
      populateEventProperties(mAgentAuditRepository, item, pEvent);
      mAgentAuditRepository.addItem(item);
    } catch (RepositoryException e) {
      throw new AgentAuditLoggingException("Unable to record " + pEvent, e);
    }
  }

  protected void populateBaseProperties(MutableRepository pAgentAuditRepository, MutableRepositoryItem pAuditItem,
      AgentEvent pAgentEvent) throws AgentAuditLoggingException {
    pAuditItem.setPropertyValue("type", pAgentEvent.getType());
    pAuditItem.setPropertyValue("timestamp", pAgentEvent.getTimestamp());
    pAuditItem.setPropertyValue("agentId", pAgentEvent.getAgentId());
    pAuditItem.setPropertyValue("sessionId", pAgentEvent.getSessionId());
    pAuditItem.setPropertyValue("parentSessionId", pAgentEvent.getParentSessionId());
    pAuditItem.setPropertyValue("ipAddress", pAgentEvent.getIPAddress());
    pAuditItem.setPropertyValue("profileId", pAgentEvent.getProfileId());
    pAuditItem.setPropertyValue("ticketId", pAgentEvent.getTicketId());
  }

  /** Copies the event's properties that the item's type adds to the base audit type. */
  protected void populateEventProperties(MutableRepository pAgentAuditRepository, MutableRepositoryItem pAuditItem,
      AgentEvent pAgentEvent) throws RepositoryException {
    List<String> base = Arrays.asList(pAgentAuditRepository.getItemDescriptor(mDefaultItemDescriptorName).getPropertyNames());
    for (String name : pAuditItem.getItemDescriptor().getPropertyNames())
      if (!base.contains(name))
        pAuditItem.setPropertyValue(name, DynamicBeans.getSubPropertyValue(pAgentEvent, name));
  }
}
