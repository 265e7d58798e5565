// Stand-in for the platform class atg.arm.respond.bean.MessageBeanFactory: makes the bean of a
// stored message item, or, for no item, of a new outbound message activity that is not stored.
package atg.arm.respond.bean;

import atg.arm.respond.service.ChannelService;
import atg.arm.ticketing.messagestore.MessageType;
import atg.nucleus.GenericService;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.ticketing.TicketingException;
import atg.ticketing.TicketingManager;

public class MessageBeanFactory extends GenericService {
  private TicketingManager mTicketingManager;
  private ChannelService mChannelService;

  public void setTicketingManager(TicketingManager pTicketingManager) {
    mTicketingManager = pTicketingManager;
  }

  public void setChannelService(ChannelService pChannelService) {
    mChannelService = pChannelService;
  }

  public Object toMessage(RepositoryItem pItem, MessageType pType) throws RepositoryBeanException {
    try {
      RepositoryItem item = pItem != null ? pItem : mTicketingManager.createActivity(
          mTicketingManager.getOutboundMessageActivityItemDescriptorName(), null, null, null);
      return new OutboundMessage((MutableRepositoryItem) item, mChannelService);
    } catch (TicketingException | ClassCastException e) {
      throw new RepositoryBeanException("Unable to make a bean of " + pType + " " + pItem, e);
    }
  }
}
