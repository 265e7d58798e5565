// Stand-in for the platform class atg.arm.respond.bean.OutboundMessage: a message to a
// customer. The bean reads and writes the properties of its outbound message item (an activity
// of the ticketing repository), so a change to the bean of a stored item is stored.
package atg.arm.respond.bean;

import atg.arm.respond.bean.attachment.Attachment;
import atg.arm.respond.service.ChannelService;
import atg.arm.ticketing.messagestore.RecipientType;
import atg.repository.MutableRepositoryItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class OutboundMessage {
  private final MutableRepositoryItem mItem;
  private final ChannelService mChannelService;

  public OutboundMessage(MutableRepositoryItem pItem, ChannelService pChannelService) {
    mItem = pItem;
    mChannelService = pChannelService;
  }

  public MutableRepositoryItem getItem() {
    return mItem;
  }

  public String getId() {
    return mItem.getRepositoryId();
  }

  public Channel getChannel() {
    return mChannelService.getChannelById((String) mItem.getPropertyValue("channel"));
  }

  public void setChannel(Channel pChannel) {
    mItem.setPropertyValue("channel", pChannel == null ? null : pChannel.getId());
  }

  public String getSubject() {
    return (String) mItem.getPropertyValue("subject");
  }

  public void setSubject(String pSubject) {
    mItem.setPropertyValue("subject", pSubject);
  }

  public String getTextBody() {
    return (String) mItem.getPropertyValue("textBody");
  }

  public void setTextBody(String pTextBody) {
    mItem.setPropertyValue("textBody", pTextBody);
  }

  public String getHtmlBody() {
    return (String) mItem.getPropertyValue("htmlBody");
  }

  public void setHtmlBody(String pHtmlBody) {
    mItem.setPropertyValue("htmlBody", pHtmlBody);
  }

  public String getFromAddress() {
    return (String) mItem.getPropertyValue("fromAddress");
  }

  public void setFromAddress(String pFromAddress) {
    mItem.setPropertyValue("fromAddress", pFromAddress);
  }

  /** The addresses of one header. */
  public List getAddresses(RecipientType pType) {
    List<Address> addresses = new ArrayList<>();
    for (Object address : (Collection<?>) mItem.getPropertyValue(property(pType))) {
      Address bean = new Address((String) address);
      bean.setType(pType);
      addresses.add(bean);
    }
    return addresses;
  }

  /** Replaces the addresses of each header that the list has addresses of. */
  public void setAddresses(List pAddresses) {
    for (RecipientType type : RecipientType.values()) {
      List<Address> addresses = new ArrayList<>();
      for (Object address : pAddresses)
        if (((Address) address).getType() == type)
          addresses.add((Address) address);
      if (!addresses.isEmpty())
        setAddresses(type, addresses);
    }
  }

  /** Replaces the addresses of one header. */
  public void setAddresses(RecipientType pType, List pAddresses) {
    List<String> addresses = new ArrayList<>();
    for (Object address : pAddresses)
      addresses.add(((Address) address).getAddress());
    mItem.setPropertyValue(property(pType), addresses);
  }

  public List getToAddressList() {
    return getAddresses(RecipientType.TO);
  }

  public void setToAddressList(List pAddresses) {
    setAddresses(RecipientType.TO, pAddresses);
  }

  private static String property(RecipientType pType) {
    return pType.name().toLowerCase() + "Addresses";
  }

  /** The attachments, kept on the item as type:id:filename. */
  public List getAttachments() {
    List<Attachment> attachments = new ArrayList<>();
    for (Object entry : (Collection<?>) mItem.getPropertyValue("attachments")) {
      String[] parts = ((String) entry).split(":", 3);
      attachments.add(new Attachment(parts[0], parts[1], parts[2]));
    }
    return attachments;
  }

  public void addAttachment(Attachment pAttachment) {
    List<Object> entries = new ArrayList<>((Collection<?>) mItem.getPropertyValue("attachments"));
    entries.add(pAttachment.toString());
    mItem.setPropertyValue("attachments", entries);
  }

  public void removeAttachment(Attachment pAttachment) {
    List<Object> entries = new ArrayList<>((Collection<?>) mItem.getPropertyValue("attachments"));
    entries.remove(pAttachment.toString());
    mItem.setPropertyValue("attachments", entries);
  }

  public String toString() {
    return "OutboundMessage " + getId() + " to " + getToAddressList() + ": " + getSubject();
  }
}
