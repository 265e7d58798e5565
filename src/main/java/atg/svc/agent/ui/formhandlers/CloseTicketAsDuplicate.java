package atg.svc.agent.ui.formhandlers;

import atg.droplet.DropletException;
import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.svc.agent.environment.TicketDispositionOptions;
import atg.svc.agent.ticketing.Messages;
import atg.ticketing.TicketingException;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * <p/>
 * Extension of ChangeActiveTicketFormHandler
 * This formhandler uses the <code>TicketDispositionOptions</code> to store the expected, optional
 * parameters
 *
 * @see atg.svc.agent.environment.TicketDispositionOptions for more information regarding this
 *      action.
 *
 */
public class CloseTicketAsDuplicate extends ChangeActiveTicketFormHandler {

	public static String CLASS_VERSION = "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/ui/formhandlers/CloseTicketAsDuplicate.java#3 $$Change: 1174351 $";



	/**
	 * When CloseTicketAsDuplicate is the selected operation, this method is called.
	 * It first checks the <code>TicketDispositionOptions</code> for the 
	 * CloseAsDup duplicate ticketId and then validates that the given ticket id
	 * is valid.
	 * <br/><br/>This method then calls
	 * {@link ChangeActiveTicketFormHandler#preChangeEnvironment preChangeEnvironment} to 
	 * pick up the rest of the TicketDispositionOptions values.  If 
	 * <code>preChangeEnvironment</code> returns true, this 
	 * method will return true.
	 *
	 */
	protected boolean preChangeEnvironment (DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws ServletException, IOException {
		// The duplicate id is optional. When it is absent, this check is skipped and only the
		// superclass checks run.
		String duplicateTicketId = 
			(String) getTicketDispositionOptions().getInputParameters().get(TicketDispositionOptions.CLOSEASDUP_TICKETID);

		if (duplicateTicketId!=null) {
			RepositoryItem ticket = null;
			// A TicketingException is logged and leaves ticket null, so a failed lookup is
			// reported the same way as an unknown id.
			try {
				ticket = getEnvironmentTools().getTicketingManager().getTicketByID(duplicateTicketId);
			} catch (TicketingException tx) {
				if (isLoggingError()) {
					logError (tx);
				}
			}

			// On a missing ticket the error is recorded and true is returned without calling the
			// superclass, so the remaining disposition options are never read.
			if (ticket==null) {
				addFormException(new DropletException (Messages.getString("unableToFindTicketWithId", getUserLocale(), new String[] {duplicateTicketId})));
				return true;
			}
		}
		
		// Otherwise the result is exactly the superclass result.
		if (super.preChangeEnvironment(pRequest, pResponse)) {
			return true;
		}

		return false;
	}


}
