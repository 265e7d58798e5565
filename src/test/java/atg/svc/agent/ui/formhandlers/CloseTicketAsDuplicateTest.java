/*
 * Closes ticket-5 as a duplicate through the ticket disposition form and checks three outcomes: an
 * unknown duplicate id, no id at all, and a valid id padded with spaces.
 */
package atg.svc.agent.ui.formhandlers;

import static atg.svc.agent.environment.EnvironmentForms.LEFT;
import static atg.svc.agent.environment.EnvironmentForms.OPTIONS;
import static atg.svc.agent.environment.EnvironmentForms.agent;
import static atg.svc.agent.environment.EnvironmentForms.change;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.svc.AgentClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class CloseTicketAsDuplicateTest {
  static final String FORM = "/atg/svc/agent/ui/formhandlers/CloseTicketAsDuplicate";
  static final String TICKET = "/atg/svc/ticketing/TicketHolder.currentTicket";

  /**
   * Builds the name/value pairs for the form; each given id adds one duplicateTicketId pair, so a
   * call with no ids sends none. The response body is returned so callers can look for the error
   * text.
   */
  static String closeAsDuplicate(AgentClient pAgent, String... pDuplicateId) {
    List<String> values = new ArrayList<>(List.of("ticketId", "ticket-5", OPTIONS + "dispositionOption", "closeAsDuplicate",
        OPTIONS + "ticketNote", "Same as the other one"));
    for (String id : pDuplicateId)
      values.addAll(List.of(OPTIONS + "inputParameters.duplicateTicketId", id));
    return change(pAgent, FORM, "changeActiveTicket", values.toArray(new String[0])).body();
  }

  @Test
  void theTicketIsClosedAsADuplicateOfAnExistingTicket() {
    AgentClient agent = agent("agent1");
    String body = closeAsDuplicate(agent, "no-such-ticket");
    assertTrue(body.contains("formException: Unable to find a ticket with the id no-such-ticket."), body);
    // A rejected close leaves the holder's current ticket transient.
    assertEquals("true", agent.bean(TICKET + ".transient"));

    body = closeAsDuplicate(agent);
    assertTrue(body.contains("cause: No ticket id was given for the ticket this one duplicates."), body);
    // With no id the form also fails, and the current ticket's sub-status still belongs to the
    // Open parent status.
    assertEquals("Open", agent.bean(TICKET + ".subStatus.parentStatus"));

    // The id is sent with spaces around it and is still accepted; ticket-5 stays current, and its
    // closed state and duplicate link are read through the LEFT path.
    closeAsDuplicate(agent, " ticket-3 ");
    assertEquals("ticket:ticket-5", agent.bean(TICKET));
    assertEquals("ticketSubStatus:CLOSED", agent.bean(LEFT + ".subStatus"));
    assertEquals("ticket:ticket-3", agent.bean(LEFT + ".duplicateOfTicket"));
    assertEquals("Closed as a duplicate of ticket ticket-3.", agent.bean(LEFT + ".activities.0.textContent"));
  }
}
