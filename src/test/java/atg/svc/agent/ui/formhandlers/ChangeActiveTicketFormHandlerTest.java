/*
 * Checks how the change form handler picks the active ticket. With no handler named, a push agent
 * gets its next ticket, while another agent gets a new transient one. A ticket asked for by id is
 * assigned to the agent, announced and recorded as worked. An unknown id leaves the active ticket
 * as it was.
 */
package atg.svc.agent.ui.formhandlers;

import static atg.svc.agent.environment.EnvironmentForms.agent;
import static atg.svc.agent.environment.EnvironmentForms.change;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.svc.AgentClient;
import atg.svc.repository.beans.RecentTickets;
import atg.svc.repository.beans.RecentTicketsType;
import atg.svc.repository.service.RecentTicketsService;

import org.junit.jupiter.api.Test;

class ChangeActiveTicketFormHandlerTest {
  static final String FORM = "/atg/svc/agent/ui/formhandlers/ChangeActiveTicketFormHandler";
  static final String TICKET = "/atg/svc/ticketing/TicketHolder.currentTicket";

  @Test
  void withNoKeyAPushAgentTakesItsNextTicketAndAnotherAgentANewOne() {
    AgentClient pushAgent = agent("agent2");
    // A null handler posts the change with no key naming a ticket.
    change(pushAgent, FORM, null);
    assertEquals("ticket:ticket-1", pushAgent.bean(TICKET));

    AgentClient agent = agent("agent1");
    String ticket = agent.bean(TICKET);
    change(agent, FORM, null);
    assertEquals("true", agent.bean(TICKET + ".transient"));
    // The new ticket differs from the one the agent held before.
    assertTrue(!agent.bean(TICKET).equals(ticket));
  }

  @Test
  void aTicketByIdIsClaimedAndRecordedAsWorked() throws Exception {
    AgentClient agent = agent("agent1");
    // A successful change answers with a 302 redirect.
    assertEquals(302, change(agent, FORM, "changeActiveTicket", "ticketId", "ticket-5").statusCode());
    assertEquals("ticket:ticket-5", agent.bean(TICKET));
    assertEquals("agent:agent-1", agent.bean(TICKET + ".assignedAgent"));
    assertTrue(agent.bean("/atg/web/messaging/UserMessages").contains("Ticket ticket-5 is now the active ticket."));
    RecentTicketsService recent = AgentClient.component("/atg/svc/repository/service/RecentTicketsService");
    // Only the first recent worked ticket the service returns is checked.
    RecentTickets worked = (RecentTickets) recent.getRecentTicketsByIdAndType("agent-1", RecentTicketsType.getWorked()).iterator().next();
    assertEquals("ticket-5", worked.getTicketId());

    // The error page shows the cause, and the earlier active ticket stays active.
    String body = change(agent, FORM, "changeActiveTicket", "ticketId", "no-such-ticket").body();
    assertTrue(body.contains("cause: No ticket has the id no-such-ticket"), body);
    assertEquals("ticket:ticket-5", agent.bean(TICKET));
  }
}
