package atg.svc.agent.ui.formhandlers;

import atg.arm.respond.bean.Address;
import atg.arm.respond.bean.AddressFormatException;
import atg.arm.respond.bean.Channel;
import atg.arm.respond.bean.OutboundMessage;
import atg.arm.respond.bean.RepositoryBeanException;
import atg.arm.respond.bean.attachment.Attachment;
import atg.arm.respond.service.ChannelService;
import atg.arm.respond.service.MessageInput;
import atg.arm.respond.service.MessageService;
import atg.arm.respond.service.MessageServiceException;
import atg.arm.respond.service.MessageServiceValidationException;
import atg.arm.respond.util.AddressLister;
import atg.arm.respond.util.validator.ValidationError;
import atg.arm.ticketing.messagestore.MessageType;
import atg.arm.ticketing.messagestore.RecipientType;
import atg.core.util.StringUtils;
import atg.droplet.DropletException;
import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.UploadedFile;
import atg.svc.agent.environment.EnvironmentTools;
import atg.svc.transaction.TransactionService;
import atg.svc.ui.formhandlers.FrameworkBaseFormHandler;
import atg.web.formhandlers.ApplicationFormHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.ServletException;

/**
 * This form handler handles the logic to support sending an outbound message on
 * the agent UI.
 * 
 * 
 */
public class OutboundMessageFormHandler extends FrameworkBaseFormHandler
  implements MessageInput {

  public static String CLASS_VERSION = "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/ui/formhandlers/OutboundMessageFormHandler.java#3 $$Change: 1174351 $";

  // This constant identifies the template to load on the message.
  public static final String TEMPLATE_PARAM_NAME = "templateName";

  // -------------------------------------
  // member variables
  // -------------------------------------

  protected EnvironmentTools mEnvironmentTools;
  protected TransactionService mTransactionService;
  protected MessageService mMessageService;
  protected AddressLister mAddressLister;
  protected String mWindowId;
  
  protected String mTextBody;
  protected String mHtmlBody;
  protected String mTo;
  protected String mSubject;
  protected String mCc;
  protected String mBcc;
  protected boolean mTextOnly;

  /** uploaded file to attach to this message                               */
  protected atg.servlet.UploadedFile mUploadedFile;
  
  /** name to provide to agent displayed attachment on the message                 */
  protected String mAttachmentDisplayName;
  
  /** name of template to load/reload on message                               */
  protected String mTemplateName;

  /** id of channel to use for message */
  protected String mChannelId;
  
  protected List mValidationErrors;
  
  /** id of system attachment to add to the message        */
  protected String mAttachmentId;
  
  /**mChannelService the channel service */
  protected ChannelService mChannelService;

  /** id of ticket message was associated to  */
  protected String mTicketId;
  
  // -------------------------------------
  // getters/setters
  // -------------------------------------
  

  public EnvironmentTools getEnvironmentTools() {
    return mEnvironmentTools;
  }

  public void setEnvironmentTools(EnvironmentTools pEnvironmentTools) {
    mEnvironmentTools = pEnvironmentTools;
  }

  public AddressLister getAddressLister() {
    return mAddressLister;
  }

  public void setAddressLister(AddressLister pAddressLister) {
    mAddressLister = pAddressLister;
  }

  public String getWindowId() {
    return mWindowId;
  }

  public void setWindowId(String pWindowId) {
    mWindowId = pWindowId;
  }

  public String getAttachmentDisplayName() {
    return mAttachmentDisplayName;
  }

  public void setAttachmentDisplayName(String pAttachmentDisplayName) {
    mAttachmentDisplayName = pAttachmentDisplayName;
  }

  public atg.servlet.UploadedFile getUploadedFile() {
    return mUploadedFile;
  }

  public void setUploadedFile(atg.servlet.UploadedFile pUploadedFile) {
    mUploadedFile = pUploadedFile;
  }

  public List getValidationErrors() {
    return mValidationErrors;
  }

  public void setValidationErrors(List pValidationErrors) {
    mValidationErrors = pValidationErrors;
  }
  
  public void addValidationError(ValidationError pError) {
    if (null == pError) {
      return;
    }
    
    if (null == getValidationErrors()) {
      mValidationErrors = new ArrayList();
    }
    
    mValidationErrors.add(pError);
  }
  
  public void addValidationErrors(Collection pErrors) {
    if (null == pErrors) {
      return;
    }
    
    if (null == getValidationErrors()) {
      mValidationErrors = new ArrayList();
    }
    
    mValidationErrors.addAll(pErrors);
  }

  /**
   * The validation errors, the uploaded file and its display name belong to one post: those of
   * an earlier post are cleared before the form's values are set, and stay readable until then.
   */
  public boolean beforeSet(DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse) throws DropletException {
    mValidationErrors = null;
    mUploadedFile = null;
    mAttachmentDisplayName = null;
    return super.beforeSet(pRequest, pResponse);
  }

  public String getChannelId() {
    return mChannelId;
  }

  public void setChannelId(String pChannelId) {
    mChannelId = pChannelId;
  }

  /**
   * @return Returns mTextOnly.
   */
  public boolean getTextOnly() {      
      return mTextOnly;
  }

  /**
   * @param pTextOnly mTextOnly to set.
   */
  public void setTextOnly(boolean pTextOnly) {
      mTextOnly = pTextOnly;
  }

  public String getTemplateName() {
    return mTemplateName;
  }

  public void setTemplateName(String pTemplateName) {
    mTemplateName = pTemplateName;
  }

  /**
   * @return the bcc
   */
  public String getBcc() {
    return mBcc;
  }

  /**
   * @param pBcc
   *          the bcc to set
   */
  public void setBcc(String pBcc) {
    this.mBcc = pBcc;
  }

  /**
   * @return the cc
   */
  public String getCc() {
    return mCc;
  }

  /**
   * @param pCc
   *          the cc to set
   */
  public void setCc(String pCc) {
    this.mCc = pCc;
  }

  /**
   * @return the subject
   */
  public String getSubject() {
    return mSubject;
  }

  /**
   * @param pSubject
   *          the subject to set
   */
  public void setSubject(String pSubject) {
    this.mSubject = pSubject;
  }

  /**
   * @return the to
   */
  public String getTo() {
    return mTo;
  }

  /**
   * @param pTo
   *          the to to set
   */
  public void setTo(String pTo) {
    this.mTo = pTo;
  }

  public String getTextBody() {
    return mTextBody;
  }

  public void setTextBody(String pTextBody) {
    mTextBody = pTextBody;
  }

  public String getHtmlBody() {
    return mHtmlBody;
  }

  public void setHtmlBody(String pHtmlBody) {
    mHtmlBody = pHtmlBody;
  }

  public String getAttachmentId() {
    return mAttachmentId;
  }

  public void setAttachmentId(String pAttachmentId) {
    mAttachmentId = pAttachmentId;
  }

  public MessageService getMessageService() {
    return mMessageService;
  }

  public void setMessageService(MessageService pMessageService) {
    mMessageService = pMessageService;
  }
  
  public TransactionService getTransactionService() {
    return mTransactionService;
  }

  public void setTransactionService(TransactionService pTransactionService) {
    mTransactionService = pTransactionService;
  }
  
  public ChannelService getChannelService() {
    return mChannelService;
  }

  public void setChannelService(ChannelService pChannelService) {
    this.mChannelService = pChannelService;
  }
  
  public String getTicketId() {
    return mTicketId;
  }

  public void setTicketId(String pTicketId) {
    mTicketId = pTicketId;
  }
  
  /**
   * default constructor
   */
  public OutboundMessageFormHandler() {
  }
  
  // -------------------------------------
  // form handler handlers
  // -------------------------------------

  
  /**
   * This handler sends the message to the customer and adds it to the ticket.
   * 
   * @param pRequest
   *          the servlet's request
   * @param pResponse
   *          the servlet's response
   * @return false in order to redirect to the successURL specified if the form
   *         was successfully processed or the errorURL if not.
   * @throws ServletException
   * @throws IOException
   */
  public boolean handleSend(DynamoHttpServletRequest pRequest,
      DynamoHttpServletResponse pResponse) throws ServletException, IOException {
    int status = checkFormError(getErrorURL(), pRequest, pResponse);
    if (status != 0) {
      return (status == 1);
    }

    List errors = null;

    RepositoryItem currentTicket = getEnvironmentTools().getActiveTicket();

    // first validate the addresses
    errors = getMessageService()
      .validateAddressLists(currentTicket, this);

    if (errors.size() > 0) {

      // Add all the errors to the form handler, and log a message
      // so that we can handle the display of the errors in the form
      addValidationErrors(errors);
      if (isLoggingDebug()) {
        logDebug("Message failed to send.");
      }

    } else {
      // Addresses validated first try. Move on to rest of message.

      try {

        OutboundMessage outboundMsg = getMessageService().createMessage(
          currentTicket, this);

        // and validate them
        errors = getMessageService().validateMessage(outboundMsg);

        // Ok let's send the message
        if (errors.size() > 0) {
          addValidationErrors(errors);

          // Add all the errors to the form handler, and log a message
          if (isLoggingDebug()) {
            logDebug("Message failed to send.");
          }
        } else {

          boolean sentOk = getMessageService().sendMessage(currentTicket,
            outboundMsg);

          if (!sentOk) {
            if (isLoggingDebug()) {
              logDebug("Message failed to send.");
            }
            processExceptionAndLog(null, "response.error.unable.to.send", pRequest,
              pResponse);
          }
          else {
            // Message was sent OK.
            OutboundMessage blankMsg = getMessageService()
              .getUnfinishedMessage(currentTicket);

            List addrList = blankMsg.getToAddressList();
            if (addrList == null || 0 == addrList.size()) {
              addrList = getAddressLister().parseList(getTo());
              blankMsg.setToAddressList(addrList);
            }
            if (isLoggingDebug()) {
              logDebug("Adding a blank unfinished message to "
                + "the ticket [" + blankMsg + "]");
            }
          }
        }
      } catch (MessageServiceException e) {
        if (isLoggingError()) {
          logError("Exception in handleSend ", e);
        }
        processExceptionAndLog(e, "response.error.unable.to.store", pRequest,
          pResponse);
      } catch (Exception ex) {
        if (isLoggingError()) {
          logError("Error occurred sending message", ex);
        }
        processExceptionAndLog(ex, ex.getMessage(), pRequest, pResponse);
      }
    }

    if (errors != null && errors.size() > 0) {
      // Add all the errors to the form handler, and log a message
      // so that we can handle the display of the errors in the form
      for (int i = 0; i < errors.size(); i++) {
        if (errors.get(i) instanceof ValidationError) {
          ValidationError vError = (ValidationError) errors.get(i);
          processException(vError.getException(), vError.getMessageKey(),
            pRequest, pResponse, vError.getParams());
        }
      } // end for each error

    } // end if some errors

    return checkFormRedirect(getSuccessURL(), getErrorURL(), pRequest,
      pResponse);
  }

  /**
   * Handles a discard of an unfinished message.
   * 
   * 
   * @param pRequest
   *          the servlet's request
   * @param pResponse
   *          the servlet's response
   * @return false in order to redirect to the _successURL specified
   * @exception ServletException
   *              if there was an error while executing the code
   * @exception IOException
   *              if there was an error with servlet io
   */
  public boolean handleDiscard(DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse) throws ServletException, IOException {

    // check to see if there are any form errors specified on the original form
    // processor. return true if this handler should not be executed again for
    // this form
    int status = checkFormError(getErrorURL(), pRequest, pResponse);
    if (status != 0)
      return (status == 1);
    
    try {

      RepositoryItem currentTicket = getEnvironmentTools().getActiveTicket();

      if(null == currentTicket){
        if (isLoggingError()) {
          logError("Unable to get details of the current ticket.  " +
              "Cannot discard message.");      
        }
        processExceptionAndLog(null, "response.error.unable.to.get.ticket",
            pRequest, pResponse);
        return false;
      }
      
      // delete the unfinished message too.
      MessageService msgSvc = getMessageService();
      msgSvc.deleteUnfinishedMessage(currentTicket);

    } catch (MessageServiceException e) {
      if (isLoggingError()) {
        logError("Exception in handleDiscard ", e);
      }
      processExceptionAndLog(e, "response.error.unable.to.discard", pRequest,
        pResponse);
    }

    return checkFormRedirect(getSuccessURL(), getErrorURL(), pRequest,
      pResponse);
  }
  
  /**
   * Saves the contents of the form as an unfinished message.  This would
   * include the address field values, subject, etc. as well as the body
   * parts of the message if you are using a channel that supports those.
   * 
   * @param pRequest
   *          the servlet's request
   * @param pResponse
   *          the servlet's response
   * @return false in order to redirect to the _successURL specified
   * @exception ServletException
   *              if there was an error while executing the code
   * @exception IOException
   *              if there was an error with servlet io
   */
  public boolean handleSave(DynamoHttpServletRequest pRequest,
      DynamoHttpServletResponse pResponse) throws ServletException, IOException {   
    if (isLoggingDebug()) {
        logDebug("handleSave - Saving message state");
    }
    
    int status = checkFormError(getErrorURL(), pRequest, pResponse);
    
    if (status != 0) {
      return (status == 1);
    }
    // compare the documented ticket id with the actual active ticket
    if(!getTicketId().equals(getEnvironmentTools().getActiveTicketId())){
      if (isLoggingDebug()){
        logDebug("Expected ticket " + getTicketId() + 
          " does not match actual active ticket " + 
            getEnvironmentTools().getActiveTicket());
      }
      return false;
    }
    
    try{
      getMessageService().createMessage(
          getEnvironmentTools().getActiveTicket(), this, true);
    }
    catch(Exception ex){
      if (isLoggingError()){
        logError("Exception caught when trying to store message", ex);
      }
    }
    return false;
  }

  /**
   * This method inserts the specified template into the message being created.
   * 
   * It redirects the user to the success url with a page parameter called
   * templateName which has as a value the name of the template to load.
   * 
   * @param pRequest
   *          the servlet's request
   * @param pResponse
   *          the servlet's response
   * @return false in order to redirect to the successURL specified if the form
   *         was successfully processed or the errorURL if not.
   * @throws ServletException
   * @throws IOException
   */
  public boolean handleInsertTemplate(DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse) throws ServletException, IOException {
    int status = checkFormError(getErrorURL(), pRequest, pResponse);
    if (status != 0) {
      return (status == 1);
    }

    // return with no action since we have no ID
    if (StringUtils.isEmpty(getTemplateName())) {
      return false;
    }
    String successUrl = null; 
    
    // Add the template name to the success url
    successUrl = ApplicationFormHandler.addParameterToURLString(
        TEMPLATE_PARAM_NAME, getTemplateName(), getSuccessURL());
    
    redirect(pRequest, pResponse, successUrl);
    return false;
  }
  
  /**
   * Changes the channel of the current message, regenerates its from and to
   * addresses for the new channel and validates the message against it.
   * 
   * @param pRequest
   *          the servlet's request
   * @param pResponse
   *          the servlet's response
   * @return false in order to redirect to the successURL specified if the form
   *         was successfully processed or the errorURL if not.
   * @throws ServletException
   * @throws IOException
   */
  public boolean handleChangeChannel(DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse) throws ServletException, IOException {
    int status = checkFormError(getErrorURL(), pRequest, pResponse);
    if (status != 0) {
      return (status == 1);
    }

    try {
      Channel newChannel = getChannelService().getChannelById(getChannelId());

      OutboundMessage outMsg = getMessageService().createMessage(
          getEnvironmentTools().getActiveTicket(), this, true);

      // set the channel
      outMsg.setChannel(newChannel);

      // re-merge the addresses now that we have the proper channel
      getMessageService().getMessageGenerator()
        .generateOutboundMessageFromAddress(
          getEnvironmentTools().getActiveTicket(), outMsg);
      getMessageService().getMessageGenerator()
        .generateOutboundMessageToAddress(
          getEnvironmentTools().getActiveTicket(), outMsg, true);

      
      // if the channel doesn't support a subject, remove it before
      // we run validation
      if (!newChannel.isSubjectAllowed()) {
        outMsg.setSubject("");
      }
      List errors = getMessageService().validateMessage(outMsg, true);
      addValidationErrors(errors);

      if (errors != null && errors.size() > 0) {
        // Add all the errors to the form handler, and log a message
        // so that we can handle the display of the errors in the form
        for (int i = 0; i < errors.size(); i++) {
          if (errors.get(i) instanceof ValidationError) {
            ValidationError vError = (ValidationError) errors.get(i);
            processException(vError.getException(), vError.getMessageKey(),
              pRequest, pResponse, vError.getParams());
          }
        }
      }

    } catch (Exception ex) {
      if (isLoggingError()) {
        logError("Error occurred changing channel for message", ex);
      }
      processExceptionAndLog(ex, ex.getMessage(), pRequest, pResponse);
    }

    // general case.
    return checkFormRedirect(getSuccessURL(), getErrorURL(), pRequest,
      pResponse);
  }
  
  /**
   * Quick validation of the message fields against a channel.
   * 
   * Returns a list of validation errors.
   * 
   * @param pNewChannel
   *          the channel being used to view the message
   * @param pTo
   *          The to address list
   * @param pCC
   *          the CC Address list
   * @param pBCC
   *          the BCC Address list
   * @param pSubject
   *          the message subject
   * @param pBody
   *          a single part of the message body
   * @return a list of ValidationErrors that were found in the body
   * @throws AddressFormatException
   *           if any of the address lists had a badly formatted address
   * @throws RepositoryBeanException
   *           if there was an exception while setting the attributes on the
   *           message
   */
  public List validateMessage(String pNewChannel, String pTo, String pCC,
      String pBCC, String pSubject, String pBody) throws
      AddressFormatException, RepositoryBeanException {

    OutboundMessage outMsg = null;
    List errors = null;
    try {
      // get an outbound message
      outMsg = (OutboundMessage) getMessageService().getMessageBeanFactory()
          .toMessage(null, MessageType.OUTBOUND_MESSAGE);

      // get all the address lists and assign type information to them
      List addrList = null;
      addrList = getAddressLister().parseList(pTo);
      Iterator it = addrList.iterator();
      while (it.hasNext()) {
        Address address = (Address) it.next();
        address.setType(RecipientType.TO);
      }
      outMsg.setAddresses(addrList);

      addrList = getAddressLister().parseList(pCC);
      it = addrList.iterator();
      while (it.hasNext()) {
        Address address = (Address) it.next();
        address.setType(RecipientType.CC);
      }
      outMsg.setAddresses(addrList);
      addrList = getAddressLister().parseList(pBCC);
      it = addrList.iterator();
      while (it.hasNext()) {
        Address address = (Address) it.next();
        address.setType(RecipientType.BCC);
      }
      outMsg.setAddresses(addrList);

      // assign the channel. this is the one we're going to validate again
      outMsg.setChannel(getChannelService().getChannelById(pNewChannel));

      // set the subject and the body
      outMsg.setSubject(pSubject);
      if ("email".equals(pNewChannel)) {
        outMsg.setHtmlBody(pBody);
      } else if ("SMS".equals(pNewChannel)) {
        outMsg.setTextBody(pBody);
      } 
      
      // if the channel doesn't support a subject, remove it before
      // we run validation
      if (!outMsg.getChannel().isSubjectAllowed()) {
        outMsg.setSubject("");
      }

      // ok all set. Get the validation errors and return them
      errors = getMessageService().validateMessage(outMsg, true);

    } catch (RepositoryBeanException rbe) {
      if (isLoggingError()) {
        logError("Error setting properties on message bean", rbe);
      }
      throw rbe;
    } catch (AddressFormatException afe) {
      throw afe;
    } catch (Exception ex) {
      if (isLoggingError()) {
        logError("Error occurred changing channel for message", ex);
      }
      processExceptionAndLog(ex, ex.getMessage(), null, null);
    }
    return errors;
  }

  /**
   * This handler refreshes the attachments in the list of attached files.
   * 
   * 
   * @param pRequest
   *          the servlet's request
   * @param pResponse
   *          the servlet's response
   * @return false in order to redirect to the _successURL specified
   * @exception ServletException
   *              if there was an error while executing the code
   * @exception IOException
   *              if there was an error with servlet io
   * 
   */
  public boolean handleAttachmentRefresh(DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse) throws ServletException, IOException {
    
    String successUrl = addWindowIdToSuccessUrl(pRequest);

    redirect(pRequest, pResponse, successUrl);
    return false;
  }
  
  /**
   * This handles an attempt to add an agent attachment in the current outbound
   * message.
   * 
   * 
   * @param pRequest
   *          the servlet's request
   * @param pResponse
   *          the servlet's response
   * @return false in order to redirect to the _successURL specified
   * @exception ServletException
   *              if there was an error while executing the code
   * @exception IOException
   *              if there was an error with servlet io
   * 
   */
  public boolean handleAddAgentAttachment(DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse) throws ServletException, IOException {
    UploadedFile uploadedFile = getUploadedFile();
    
    if (mWindowId == null) {
      if (isLoggingError()) {
        logError("Couldn't perform save, mWindowId is null");
      }
      return false;
    } 
    if ((null == uploadedFile.getInputStream()) 
        || (uploadedFile.getFilename() == null)
        || (uploadedFile.getFilename().trim().length() == 0) 
        || (uploadedFile.getFileSize() == 0)) {       
      
      if (isLoggingDebug()) {
        logDebug("UploadedFile is NULL");
      }
      
      // add an error to the form and redirect
      addValidationError(new ValidationError(
          "response.error.attachment.invalid",    // error code, 
          new Object[] {getAttachmentDisplayName()}));        // parameters for error code

      return checkFormRedirect(getSuccessURL(), getErrorURL(), pRequest,
      pResponse);
    }

    byte[] content = uploadedFile.toByteArray();

    try {
      if (null == getAttachmentDisplayName()
          || getAttachmentDisplayName().trim().equals("")) {
        int idx = getUploadedFile().getFilename().lastIndexOf(
          java.io.File.separator);
        String fileName = getUploadedFile().getFilename().substring(idx + 1,
          getUploadedFile().getFilename().length());

        setAttachmentDisplayName(fileName);
      }
      OutboundMessage outMsg = getMessageService().getUnfinishedMessage(
          getEnvironmentTools().getActiveTicket());

      getMessageService().addAgentAttachment(
          getEnvironmentTools().getActiveTicket(),
          outMsg, content, getAttachmentDisplayName());    
    } catch (MessageServiceValidationException msve) {
      if (msve.getValidationErrors() != null) {
        addValidationErrors(msve.getValidationErrors());
      }
    } catch (Exception ex) {
      if (isLoggingError()) {
        logError("Error occurred adding agent attachment", ex);
      }
      processExceptionAndLog(ex, ex.getMessage(), pRequest, pResponse);
    }

    return checkFormRedirect(getSuccessURL(), getErrorURL(), pRequest,
    pResponse);
  }

  /**
   * This handles a request to add an existing system attachment in the current
   * outbound message.
   * 
   * 
   * @param pRequest
   *          the servlet's request
   * @param pResponse
   *          the servlet's response
   * @return false in order to redirect to the _successURL specified
   * @exception ServletException
   *              if there was an error while executing the code
   * @exception IOException
   *              if there was an error with servlet io
   * 
   */
  public boolean handleAddSystemAttachment(DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse) throws ServletException, IOException {
    int status = checkFormError(getErrorURL(), pRequest, pResponse);
    if (status != 0) {
      return (status == 1);
    }

    try {

      if (isLoggingDebug()) {
        logDebug("Adding attachments list [" + getAttachmentId() + "]");
      }

      OutboundMessage outMsg = getMessageService().createMessage(
          getEnvironmentTools().getActiveTicket(), this, true);
      StringTokenizer st = new StringTokenizer(getAttachmentId(), ",");

      while (st.hasMoreTokens()) {
        String attachmentId = st.nextToken();
        if (isLoggingDebug()) {
          logDebug("Adding attachment ID " + attachmentId + " to message");
        }
        getMessageService().addSystemAttachment(
            getEnvironmentTools().getActiveTicket(), outMsg, attachmentId);
      }
    } catch (MessageServiceValidationException msve) {
      if (msve.getValidationErrors() != null) {
        addValidationErrors(msve.getValidationErrors());
      }
    } catch (Exception ex) {
      if (isLoggingError()) {
        logError("Error occurred changing channel for message", ex);
      }
      processExceptionAndLog(ex, ex.getMessage(), pRequest, pResponse);
    }

    String successUrl = addWindowIdToSuccessUrl(pRequest);
    
    redirect(pRequest, pResponse, successUrl);
    return false;
  }

  /**
   * This adds the _windowid request parameter, if present, to the success url.
   */
  protected String addWindowIdToSuccessUrl(DynamoHttpServletRequest pRequest) {
    String successUrl = getSuccessURL();
    
    String windowId = pRequest.getParameter("_windowid");
    
    if (windowId != null) {
      successUrl = ApplicationFormHandler.addParameterToURLString(
        "_windowid", windowId, successUrl);
    }
    
    return successUrl;
  }
  
  /**
   * This handles a request from the UI to remove an attachment from the current
   * outbound message.
   * 
   * 
   * @param pRequest
   *          the servlet's request
   * @param pResponse
   *          the servlet's response
   * @return false in order to redirect to the _successURL specified
   * @exception MessageServiceException
   *              if we had unrecoverable problems removing the attachment
   * @exception ServletException
   *              if there was an error while executing the code
   * @exception IOException
   *              if there was an error with servlet io
   */
  public boolean handleRemoveAttachment(DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse) throws MessageServiceException,
    ServletException, IOException {

    int status = checkFormError(getErrorURL(), pRequest, pResponse);
    if (status != 0) {
      return (status == 1);
    }

    if (mAttachmentId != null && mAttachmentId.length() > 0) {

      OutboundMessage outMsg = getMessageService().getUnfinishedMessage(
          getEnvironmentTools().getActiveTicket());
      Attachment theAttachment = null;

      // find the attachment of the message with the requested id
      List attachmentList = outMsg.getAttachments();
      Iterator itr = attachmentList.iterator();
      while (itr.hasNext()) {
        Attachment attachment = (Attachment) itr.next();

        if (mAttachmentId.equals(attachment.getId())) {
          theAttachment = attachment;
          break;
        }
      }

      getMessageService().removeAttachment(outMsg, theAttachment);
    }

    String successUrl = addWindowIdToSuccessUrl(pRequest);
    
    redirect(pRequest, pResponse, successUrl);
    return false;
  }
}
