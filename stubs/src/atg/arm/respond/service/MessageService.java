// Stand-in for the platform class atg.arm.respond.service.MessageService: validates, keeps and
// sends the messages of tickets. The unfinished message of a ticket (its draft) is an outbound
// message activity on the ticket, named by the ticket's work in progress. Sending writes the
// message as a MIME message into the mail folder and records it as an outbound message
// activity of the ticket, with the name of its file.
package atg.arm.respond.service;

import atg.arm.respond.bean.Address;
import atg.arm.respond.bean.AddressFormatException;
import atg.arm.respond.bean.Channel;
import atg.arm.respond.bean.MessageBeanFactory;
import atg.arm.respond.bean.OutboundMessage;
import atg.arm.respond.bean.RepositoryBeanException;
import atg.arm.respond.bean.attachment.Attachment;
import atg.arm.respond.bean.attachment.handler.AgentAttachmentHandler;
import atg.arm.respond.bean.attachment.handler.AttachmentException;
import atg.arm.respond.bean.attachment.handler.SystemAttachmentHandler;
import atg.arm.respond.util.AddressLister;
import atg.arm.respond.util.AttachmentUtils;
import atg.arm.respond.util.validator.ValidationError;
import atg.arm.ticketing.messagestore.MessageType;
import atg.arm.ticketing.messagestore.RecipientType;
import atg.nucleus.GenericService;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.service.email.SMTPEmailSender;
import atg.servlet.MimeTyper;
import atg.ticketing.TicketingException;
import atg.ticketing.TicketingManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

public class MessageService extends GenericService {
  private static final Message.RecipientType[] MIME_TYPES =
      { Message.RecipientType.TO, Message.RecipientType.CC, Message.RecipientType.BCC };

  private TicketingManager mTicketingManager;
  private ChannelService mChannelService;
  private MessageGenerator mMessageGenerator;
  private MessageBeanFactory mMessageBeanFactory;
  private AddressLister mAddressLister;
  private AttachmentUtils mAttachmentUtils;
  private MimeTyper mMimeTyper;
  private SMTPEmailSender mEmailSender;
  private String mDefaultChannelId = "email";

  public void setTicketingManager(TicketingManager pTicketingManager) {
    mTicketingManager = pTicketingManager;
  }

  public void setChannelService(ChannelService pChannelService) {
    mChannelService = pChannelService;
  }

  public MessageGenerator getMessageGenerator() {
    return mMessageGenerator;
  }

  public void setMessageGenerator(MessageGenerator pMessageGenerator) {
    mMessageGenerator = pMessageGenerator;
  }

  public MessageBeanFactory getMessageBeanFactory() {
    return mMessageBeanFactory;
  }

  public void setMessageBeanFactory(MessageBeanFactory pMessageBeanFactory) {
    mMessageBeanFactory = pMessageBeanFactory;
  }

  public void setAddressLister(AddressLister pAddressLister) {
    mAddressLister = pAddressLister;
  }

  public void setAttachmentUtils(AttachmentUtils pAttachmentUtils) {
    mAttachmentUtils = pAttachmentUtils;
  }

  public void setMimeTyper(MimeTyper pMimeTyper) {
    mMimeTyper = pMimeTyper;
  }

  /** What sends the e-mail: it writes each message into the mail folder. */
  public void setEmailSender(SMTPEmailSender pEmailSender) {
    mEmailSender = pEmailSender;
  }

  /** The channel of a new message. */
  public void setDefaultChannelId(String pDefaultChannelId) {
    mDefaultChannelId = pDefaultChannelId;
  }

  // ------------------------------------------------------------ validation

  /** An error for each of the input's to, cc and bcc lists that holds an address not well formed. */
  public List validateAddressLists(RepositoryItem pTicket, MessageInput pInput) {
    List<ValidationError> errors = new ArrayList<>();
    for (String list : new String[] { pInput.getTo(), pInput.getCc(), pInput.getBcc() }) {
      try {
        mAddressLister.parseList(list);
      } catch (AddressFormatException e) {
        errors.add(new ValidationError("response.error.address.invalid", new Object[] { e.getAddress() }, e));
      }
    }
    return errors;
  }

  public List validateMessage(OutboundMessage pMessage) {
    return validateMessage(pMessage, false);
  }

  /**
   * The reasons the message can't go on its channel. With pPartial, a message still being
   * written, it may lack its to address and body.
   */
  public List validateMessage(OutboundMessage pMessage, boolean pPartial) {
    List<ValidationError> errors = new ArrayList<>();
    Channel channel = pMessage.getChannel();
    if (channel == null)
      errors.add(new ValidationError("response.error.channel.invalid", null));
    else if (!channel.isSubjectAllowed() && !isEmpty(pMessage.getSubject()))
      errors.add(new ValidationError("response.error.subject.not.allowed", new Object[] { channel.getId() }));
    if (!pPartial && pMessage.getToAddressList().isEmpty())
      errors.add(new ValidationError("response.error.address.missing", null));
    if (!pPartial && isEmpty(pMessage.getTextBody()) && isEmpty(pMessage.getHtmlBody()))
      errors.add(new ValidationError("response.error.body.missing", null));
    return errors;
  }

  private static boolean isEmpty(String pText) {
    return pText == null || pText.trim().isEmpty();
  }

  // ------------------------------------------------------------ messages

  public OutboundMessage createMessage(RepositoryItem pTicket, MessageInput pInput) throws MessageServiceException {
    return createMessage(pTicket, pInput, false);
  }

  /**
   * The ticket's message filled in from the input: its unfinished message if it has one, else a
   * new message, which with pUnfinished becomes the ticket's unfinished message.
   */
  public OutboundMessage createMessage(RepositoryItem pTicket, MessageInput pInput, boolean pUnfinished)
      throws MessageServiceException {
    OutboundMessage message = pUnfinished ? getUnfinishedMessage(pTicket) : findUnfinishedMessage(pTicket);
    try {
      if (message == null)
        message = (OutboundMessage) mMessageBeanFactory.toMessage(null, MessageType.OUTBOUND_MESSAGE);
      Channel channel = mChannelService.getChannelById(pInput.getChannelId());
      if (channel != null || message.getChannel() == null)
        message.setChannel(channel != null ? channel : mChannelService.getChannelById(mDefaultChannelId));
      mMessageGenerator.generateOutboundMessageFromAddress(pTicket, message);
      String[] lists = { pInput.getTo(), pInput.getCc(), pInput.getBcc() };
      for (RecipientType type : RecipientType.values())
        message.setAddresses(type, mAddressLister.parseList(lists[type.ordinal()]));
      message.setSubject(pInput.getSubject());
      message.setTextBody(pInput.getTextBody());
      message.setHtmlBody(pInput.getTextOnly() ? null : pInput.getHtmlBody());
      return message;
    } catch (RepositoryBeanException | AddressFormatException e) {
      throw new MessageServiceException("Unable to make a message for ticket " + pTicket, e);
    }
  }

  /** The ticket's unfinished message; a new one, to the ticket's customer, if it has none. */
  public OutboundMessage getUnfinishedMessage(RepositoryItem pTicket) throws MessageServiceException {
    OutboundMessage message = findUnfinishedMessage(pTicket);
    if (message != null)
      return message;
    try {
      message = (OutboundMessage) mMessageBeanFactory.toMessage(null, MessageType.OUTBOUND_MESSAGE);
      message.setChannel(mChannelService.getChannelById(mDefaultChannelId));
      mMessageGenerator.generateOutboundMessageFromAddress(pTicket, message);
      mMessageGenerator.generateOutboundMessageToAddress(pTicket, message, false);
      mTicketingManager.addTicketActivity(pTicket, null, message.getItem());
      mTicketingManager.setWorkInProgress(pTicket, message.getId());
      return message;
    } catch (RepositoryBeanException | AddressFormatException | TicketingException e) {
      throw new MessageServiceException("Unable to make the unfinished message of ticket " + pTicket, e);
    }
  }

  private OutboundMessage findUnfinishedMessage(RepositoryItem pTicket) throws MessageServiceException {
    String id = mTicketingManager.getWorkInProgress(pTicket);
    RepositoryItem item = id == null ? null : mTicketingManager.retrieveTicketActivity(pTicket, null, id);
    try {
      return item == null ? null : (OutboundMessage) mMessageBeanFactory.toMessage(item, MessageType.OUTBOUND_MESSAGE);
    } catch (RepositoryBeanException e) {
      throw new MessageServiceException("Unable to read the unfinished message of ticket " + pTicket, e);
    }
  }

  /** Removes the ticket's unfinished message, if it has one. */
  public void deleteUnfinishedMessage(RepositoryItem pTicket) throws MessageServiceException {
    OutboundMessage message = findUnfinishedMessage(pTicket);
    if (message == null)
      return;
    try {
      MutableRepositoryItem item = message.getItem();
      String activities = mTicketingManager.getTicketPropertyManager().getActivitiesPropertyName();
      List<Object> remaining = new ArrayList<>((Collection<?>) pTicket.getPropertyValue(activities));
      remaining.remove(item);
      ((MutableRepositoryItem) pTicket).setPropertyValue(activities, remaining);
      ((MutableRepository) item.getRepository()).removeItem(item.getRepositoryId(),
          item.getItemDescriptor().getItemDescriptorName());
      mTicketingManager.setWorkInProgress(pTicket, null);
    } catch (RepositoryException | TicketingException e) {
      throw new MessageServiceException("Unable to delete the unfinished message of ticket " + pTicket, e);
    }
  }

  // ------------------------------------------------------------ attachments

  /** Stores the file and attaches it to the message. */
  public void addAgentAttachment(RepositoryItem pTicket, OutboundMessage pMessage, byte[] pContent, String pFilename)
      throws MessageServiceException {
    try {
      AgentAttachmentHandler handler =
          (AgentAttachmentHandler) mAttachmentUtils.getAttachmentHandler(AgentAttachmentHandler.TYPE);
      pMessage.addAttachment(handler.createAttachment(pContent, pFilename));
    } catch (AttachmentException e) {
      throw new MessageServiceException("Unable to attach " + pFilename, e);
    }
  }

  /** Attaches a file of the system attachments library; an unknown id is a validation error. */
  public void addSystemAttachment(RepositoryItem pTicket, OutboundMessage pMessage, String pAttachmentId)
      throws MessageServiceException {
    try {
      pMessage.addAttachment((Attachment) mAttachmentUtils.getAttachmentHandler(SystemAttachmentHandler.TYPE)
          .getAttachmentById(pAttachmentId, pTicket, null));
    } catch (AttachmentException e) {
      throw new MessageServiceValidationException(Collections.singletonList(new ValidationError(
          "response.error.attachment.not.found", new Object[] { pAttachmentId }, e)));
    }
  }

  public void removeAttachment(OutboundMessage pMessage, Attachment pAttachment) throws MessageServiceException {
    if (pAttachment != null)
      pMessage.removeAttachment(pAttachment);
  }

  // ------------------------------------------------------------ sending

  /**
   * Sends a valid message: writes it into the mail folder and records it on the ticket. It is
   * then no longer the ticket's unfinished message. Returns false if it was not sent.
   */
  public boolean sendMessage(RepositoryItem pTicket, OutboundMessage pMessage) throws MessageServiceException {
    if (!validateMessage(pMessage).isEmpty())
      return false;
    File file;
    try {
      file = mEmailSender.sendEmailMessage(toMimeMessage(pMessage));
    } catch (MessagingException | IOException | AttachmentException e) {
      if (isLoggingError())
        logError("Unable to send " + pMessage, e);
      return false;
    }
    try {
      MutableRepositoryItem item = pMessage.getItem();
      item.setPropertyValue("messageFile", file.getName());
      if (item.isTransient())
        mTicketingManager.addTicketActivity(pTicket, null, item);
      if (pMessage.getId().equals(mTicketingManager.getWorkInProgress(pTicket)))
        mTicketingManager.setWorkInProgress(pTicket, null);
      return true;
    } catch (TicketingException e) {
      throw new MessageServiceException("Sent " + file + " but unable to record it on ticket " + pTicket, e);
    }
  }

  private MimeMessage toMimeMessage(OutboundMessage pMessage)
      throws MessagingException, IOException, AttachmentException {
    MimeMessage mime = new MimeMessage(Session.getInstance(new Properties()));
    if (pMessage.getFromAddress() != null)
      mime.setFrom(new InternetAddress(pMessage.getFromAddress()));
    for (RecipientType type : RecipientType.values())
      for (Object address : pMessage.getAddresses(type))
        mime.addRecipient(MIME_TYPES[type.ordinal()], new InternetAddress(((Address) address).getAddress()));
    mime.setSubject(pMessage.getSubject(), "UTF-8");
    String text = pMessage.getTextBody() == null ? "" : pMessage.getTextBody();
    List attachments = pMessage.getAttachments();
    if (isEmpty(pMessage.getHtmlBody()) && attachments.isEmpty()) {
      mime.setText(text, "UTF-8");
      return mime;
    }
    MimeBodyPart body = new MimeBodyPart();
    if (isEmpty(pMessage.getHtmlBody())) {
      body.setText(text, "UTF-8");
    } else {
      MimeMultipart alternative = new MimeMultipart("alternative");
      MimeBodyPart part = new MimeBodyPart();
      part.setText(text, "UTF-8");
      alternative.addBodyPart(part);
      part = new MimeBodyPart();
      part.setText(pMessage.getHtmlBody(), "UTF-8", "html");
      alternative.addBodyPart(part);
      body.setContent(alternative);
    }
    MimeMultipart mixed = new MimeMultipart();
    mixed.addBodyPart(body);
    for (Object attachment : attachments) {
      Attachment file = (Attachment) attachment;
      String type = mMimeTyper.getMimeType(file.getFilename());
      MimeBodyPart part = new MimeBodyPart();
      try (InputStream in = mAttachmentUtils.getAttachmentHandler(file.getType()).getContent(file, null)) {
        part.setDataHandler(new DataHandler(new ByteArrayDataSource(in, type != null ? type : "application/octet-stream")));
      }
      part.setFileName(file.getFilename());
      mixed.addBodyPart(part);
    }
    mime.setContent(mixed);
    return mime;
  }
}
