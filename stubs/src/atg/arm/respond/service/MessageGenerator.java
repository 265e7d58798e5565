// Stand-in for the platform class atg.arm.respond.service.MessageGenerator: fills in a
// message's from address (its channel's) and its to address (the e-mail address of the
// ticket's customer).
package atg.arm.respond.service;

import atg.arm.respond.bean.AddressFormatException;
import atg.arm.respond.bean.Channel;
import atg.arm.respond.bean.OutboundMessage;
import atg.arm.respond.util.AddressLister;
import atg.nucleus.GenericService;
import atg.repository.RepositoryItem;
import atg.ticketing.TicketingManager;

public class MessageGenerator extends GenericService {
  private TicketingManager mTicketingManager;
  private AddressLister mAddressLister;
  private String mAddressPropertyName = "email";

  public void setTicketingManager(TicketingManager pTicketingManager) {
    mTicketingManager = pTicketingManager;
  }

  public void setAddressLister(AddressLister pAddressLister) {
    mAddressLister = pAddressLister;
  }

  /** The customer profile property that holds the customer's address. */
  public void setAddressPropertyName(String pAddressPropertyName) {
    mAddressPropertyName = pAddressPropertyName;
  }

  public void generateOutboundMessageFromAddress(RepositoryItem pTicket, OutboundMessage pMessage) {
    Channel channel = pMessage.getChannel();
    pMessage.setFromAddress(channel == null ? null : channel.getFromAddress());
  }

  /** Sets the to address to the customer's; without pReplace, only when the message has none. */
  public void generateOutboundMessageToAddress(RepositoryItem pTicket, OutboundMessage pMessage, boolean pReplace)
      throws AddressFormatException {
    if (!pReplace && !pMessage.getToAddressList().isEmpty())
      return;
    RepositoryItem customer = mTicketingManager.getTicketOwner(pTicket);
    String address = customer == null ? null : (String) customer.getPropertyValue(mAddressPropertyName);
    pMessage.setToAddressList(mAddressLister.parseList(address));
  }
}
