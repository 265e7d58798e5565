package atg.svc.agent.ui.formhandlers;

import static atg.svc.agent.environment.EnvironmentForms.agent;
import static atg.svc.agent.environment.EnvironmentForms.change;
import static org.junit.jupiter.api.Assertions.assertEquals;

import atg.svc.AgentClient;

import org.junit.jupiter.api.Test;

/**
 * Works tickets through the work-ticket form and checks the holder's current ticket after each
 * post: closed ticket-3 comes back reopened and assigned to agent-1, and ticket-4 comes back open.
 */
class WorkTicketFormHandlerTest {
  static final String FORM = "/atg/svc/agent/ui/formhandlers/WorkTicketFormHandler";
  static final String TICKET = "/atg/svc/ticketing/TicketHolder.currentTicket";

  @Test
  void aClosedTicketIsReopenedAndASuspendedOneTakenUpAgain() {
    AgentClient agent = agent("agent1");
    // Working a closed ticket reopens it and assigns it to the logged-in agent.
    change(agent, FORM, null, "ticketId", "ticket-3");
    assertEquals("ticket:ticket-3", agent.bean(TICKET));
    assertEquals("ticketSubStatus:REOPENED", agent.bean(TICKET + ".subStatus"));
    assertEquals("agent:agent-1", agent.bean(TICKET + ".assignedAgent"));

    // ticket-4 becomes current with its sub-status set to OPEN.
    change(agent, FORM, null, "ticketId", "ticket-4");
    assertEquals("ticket:ticket-4", agent.bean(TICKET));
    assertEquals("ticketSubStatus:OPEN", agent.bean(TICKET + ".subStatus"));
  }
}
