package atg.svc.agent.ui.formhandlers;

import atg.arm.respond.bean.OutboundMessage;
import atg.arm.respond.service.MessageInput;
import atg.arm.respond.service.MessageService;
import atg.arm.respond.util.validator.ValidationError;
import atg.core.util.ResourceUtils;
import atg.droplet.DropletException;
import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.svc.agent.environment.EnvironmentChangeState;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.ServletException;

/**
 * This form handler works with the send and close ticket.
 * 
 * It sends an outbound message for the active ticket, recording on the
 * environmentChangeState whether the message was sent so that it is only
 * sent once, and then continues with the environment change.
 */
public class SendAndCloseTicketFormHandler extends ChangeActiveTicketFormHandler implements MessageInput {
	public static String CLASS_VERSION = "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/ui/formhandlers/SendAndCloseTicketFormHandler.java#3 $$Change: 1174351 $";

	protected static final String TICKETINGRESOURCES = "atg.svc.agent.ticketing.Messages";

	protected final ResourceBundle sTicketingResourceBundle = ResourceUtils.getBundle(TICKETINGRESOURCES);
	protected final String SENT_MESSAGE = "SENT_MESSAGE";

	protected String mChannelId;
	protected String mTextBody;

	protected String mHtmlBody;

	protected String mTo;
	protected String mSubject;
	protected String mCc;
	protected String mBcc;

	protected boolean mTextOnly;

	protected MessageService mMessageService;

	public String getChannelId() {
		return mChannelId;
	}

	public void setChannelId(String pChannelId) {
		this.mChannelId = pChannelId;
	}

	public boolean getTextOnly() {
		return mTextOnly;
	}

	public void setTextOnly(boolean pTextOnly) {
		this.mTextOnly = pTextOnly;
	}

	public String getBcc() {
		return mBcc;
	}

	public void setBcc(String pBcc) {
		this.mBcc = pBcc;
	}

	public String getCc() {
		return mCc;
	}

	public void setCc(String pCc) {
		this.mCc = pCc;
	}

	public String getSubject() {
		return mSubject;
	}

	public void setSubject(String pSubject) {
		this.mSubject = pSubject;
	}

	public String getTo() {
		return mTo;
	}

	public void setTo(String pTo) {
		this.mTo = pTo;
	}

	public String getTextBody() {
		return mTextBody;
	}

	public void setTextBody(String pTextBody) {
		this.mTextBody = pTextBody;
	}

	public String getHtmlBody() {
		return mHtmlBody;
	}

	public void setHtmlBody(String pHtmlBody) {
		this.mHtmlBody = pHtmlBody;
	}

	public MessageService getMessageService() {
		return mMessageService;
	}

	public void setMessageService(MessageService pMessageService) {
		this.mMessageService = pMessageService;
	}
	
	/*
	 * Sends the message for the active ticket (once), then performs the
	 * environment change. Returns false if the message is invalid or could not be sent.
	 */
	@Override
	protected boolean changeEnvironment(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
			throws ServletException, IOException {
		// Returned both when the form already has errors and after a completed change; only an
		// invalid message or a failed send returns false.
		boolean skipCloseTicket = true;
		if( getFormError() ) {
			//Form was marked as errored in a prior step, therefore quit
			return skipCloseTicket;
		}		
		try {
			EnvironmentChangeState envChangeState = getEnvironmentChangeState();

			// The sent flag lives on the environment change state, not on this handler, so a
			// repeated pass for the same change can see it. A null value means no attempt has been
			// recorded yet.
			Boolean isMessageSent = (Boolean) envChangeState.getStateData(SENT_MESSAGE);

			// Don't bother sending the message if already sent once
			if (isMessageSent == null || !isMessageSent) {
				RepositoryItem activeTicket = getEnvironmentTools().getActiveTicket();
				OutboundMessage outboundMsg = getMessageService().createMessage(activeTicket, this);
				List errors = getMessageService().validateMessage(outboundMsg);
				Iterator it = errors.iterator();
				while (it.hasNext()) {
					ValidationError error = (ValidationError) it.next();
					// Each validation error becomes a form exception whose text is looked up in
					// the environment UserResources bundle, using the error's message key and
					// parameters.
					addFormException(new DropletException(getUserMessage("atg.svc.agent.environment.UserResources",
							error.getMessageKey(), error.getParams())));
				}
				// An invalid message is not sent; its errors stop the change.
				if (!errors.isEmpty()) {
					return false;
				}
				boolean sentOk = getMessageService().sendMessage(activeTicket, outboundMsg );
				if( !sentOk ) {
					addFormException(new DropletException(getUserMessage("atg.svc.agent.environment.UserResources",
							"response.error.unable.to.send", (Object[]) null)));
					// A failed send is recorded as false, so a later pass tries to send again.
					// Returning here skips the inherited environment change.
					envChangeState.addStateData(SENT_MESSAGE, Boolean.valueOf(false));
					return false;
				}
				// Recorded only after a successful send, so later passes go straight to the
				// environment change.
				envChangeState.addStateData(SENT_MESSAGE, Boolean.valueOf(true));
			}

		} catch (Exception e) {
			// Any failure in reading state, creating, validating or sending is wrapped, and the
			// environment change is not reached.
			throw new ServletException(e);
		}
		super.changeEnvironment(pRequest, pResponse);
		return skipCloseTicket;
	}
}
