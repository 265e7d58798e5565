package atg.svc.agent.ui.formhandlers;

import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.svc.agent.environment.EnvironmentChangeFormHandler;
import atg.svc.agent.environment.EnvironmentException;
import atg.svc.agent.environment.EnvironmentTools;
import atg.svc.agent.environment.TicketDispositionOptions;
import atg.svc.agent.ticketing.Messages;
import atg.svc.repository.beans.RecentTicketsType;
import atg.web.messaging.RequestMessage;

import java.io.IOException;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.ServletException;

/**
 * This form handler changes the active ticket for an agent.
 * 
 */
public class ChangeActiveTicketFormHandler
     extends EnvironmentChangeFormHandler {

    //-------------------------------------
    /** Class version string */
    public static String CLASS_VERSION =
        "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/ui/formhandlers/ChangeActiveTicketFormHandler.java#3 $$Change: 1174351 $";


    //-------------------------------------
    // Constants.
    //-------------------------------------
  protected static final String TICKETINGRESOURCES =
  "atg.svc.agent.ticketing.Messages";
  protected final ResourceBundle sTicketingResourceBundle =
  ResourceUtils.getBundle(TICKETINGRESOURCES);

    //-------------------------------------
    @Override
    protected void initChangeState(
        String pEnvironmentChangeKey,
        Map pInputParameters,
        TicketDispositionOptions pTicketDispositionOptions,
        boolean pDoWarnings,
        DynamoHttpServletRequest pRequest,
        DynamoHttpServletResponse pResponse)
        throws EnvironmentException {

      // Set change key, assuming that user didn't select from the menu.
      String changeKey = pEnvironmentChangeKey;

      // If user hasn't selected from the menu.
      if (StringUtils.isBlank(changeKey)) {
        // Get next pushed ticket.
        RepositoryItem nextTicket =
          getTicketingTools().getNextPushedTicket(getApplicationName(), getEnvironmentTools().getAgentProfile());

        // If we have a next pushed ticket
        if (nextTicket != null) {
          // Use that one.
          pInputParameters.put("ticketId", nextTicket.getRepositoryId());
          changeKey = "changeActiveTicket";
        }
        else {
          // Although not visible, the new ticket context is the selected ticket.
          changeKey = "newTicket";
        }

      }
      super.initChangeState(
          changeKey,
          pInputParameters,
          pTicketDispositionOptions,
          pDoWarnings,
          pRequest,
          pResponse);

    }

    //-------------------------------------
    // Command handlers
    //-------------------------------------

    //-------------------------------------
    @Override
    protected boolean postChangeEnvironment(
        DynamoHttpServletRequest pRequest,
        DynamoHttpServletResponse pResponse)
        throws ServletException, IOException {

        //
        // Call super.
        //
	if (!super.postChangeEnvironment(pRequest, pResponse))
  	  return false;

        if (getFormError())
          return true;

        //
        // Now update the recent tickets for the current ticket.
        //
        EnvironmentTools envtools = getEnvironmentTools();
        RepositoryItem currentTicket = envtools.getActiveTicket();

        //
        // If the ticket is not transient.
        //
        if (!currentTicket.isTransient()) {

          //
          // Set the current ticket as the last worked on.
          //
          getTicketingTools().updateRecentTickets(
                                              currentTicket.getRepositoryId(),
                                              RecentTicketsType.getWorked());

        }

        //set a confirmation message about the new active ticket
    String msgArgs[] = {currentTicket.getRepositoryId()};
    RequestMessage message = new RequestMessage();
    message.setSummary(Messages.getString("activeTicketMessage", msgArgs));
    message.setType("confirmation");
    getMessageTools().addMessage(message);

	return true;

    } // postChangeEnvironment

}
