package atg.svc.agent.ui.formhandlers;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * Runs workTicket before the inherited environment change, and skips that change when the form has
 * errors either before or after workTicket.
 */
public class WorkTicketFormHandler extends ChangeActiveTicketFormHandler{

	/** class version string */
	public static String CLASS_VERSION = "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/ui/formhandlers/WorkTicketFormHandler.java#3 $$Change: 1174351 $";

	protected boolean changeEnvironment(DynamoHttpServletRequest pRequest,
			DynamoHttpServletResponse pResponse) throws ServletException,
			IOException {
		if( getFormError() ) {
			//Form was marked as errored in a prior step, therefore quit
			return true;
		}
		//Work the ticket
		workTicket();
		// workTicket reports problems by adding form exceptions. This check keeps the environment
		// change from running when it has done so.
		if( getFormError() ) {
			//Form was marked as errored while working the ticket, therefore quit
			return true;
		}
		return super.changeEnvironment(pRequest, pResponse);
	}

	/**
	 * Override this method to perform any operations on the ticket.
	 * 
	 */
	protected void workTicket() {
	
	}



}
