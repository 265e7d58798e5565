/*
 * Each test logs an agent in with a fresh environment, then leaves the active ticket for ticket-5
 * through the change active ticket form with disposition options. It reads the result on the left
 * ticket through LEFT, which is the ticket the change state records as left. A newTicket change
 * between cases gives each disposition its own ticket. Some checks also read the ticketing
 * repository, the ticketing manager or the audit events for the session.
 */
package atg.svc.agent.environment;

import static atg.svc.agent.environment.EnvironmentForms.LEFT;
import static atg.svc.agent.environment.EnvironmentForms.OPTIONS;
import static atg.svc.agent.environment.EnvironmentForms.agent;
import static atg.svc.agent.environment.EnvironmentForms.change;
import static atg.svc.agent.environment.EnvironmentForms.events;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryItem;
import atg.svc.AgentClient;
import atg.ticketing.TicketingManager;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The dispositions of the ticket an agent leaves for ticket-5 (processTicketDisposition). */
class EnvironmentToolsTest {
  static final String FORM = "/atg/svc/agent/ui/formhandlers/ChangeActiveTicketFormHandler";
  static final String TICKET = "/atg/svc/ticketing/TicketHolder.currentTicket";

  /** Leaves the active ticket for ticket-5 with disposition options (name, value pairs). */
  static void leave(AgentClient pAgent, String... pOptions) {
    // Builds the pairs for change() with ticketId first. Option names get the OPTIONS prefix,
    // which starts with a dot, so that change() posts them as properties of the handler. For
    // example, leave(a, "dispositionOption", "save") gives ticketId, ticket-5,
    // .ticketDispositionOptions.dispositionOption, save, and change() posts the third as FORM plus
    // that name.
    String[] values = new String[pOptions.length + 2];
    values[0] = "ticketId";
    values[1] = "ticket-5";
    for (int i = 0; i < pOptions.length; i++)
      values[i + 2] = i % 2 == 0 ? OPTIONS + pOptions[i] : pOptions[i];
    change(pAgent, FORM, "changeActiveTicket", values);
  }

  @Test
  void aSavedTicketStaysOpenAndADiscardedNewOneIsNotKept() throws Exception {
    AgentClient agent = agent("agent1");
    // Saving stores the left ticket, so it is no longer transient, and its sub-status stays under
    // Open.
    leave(agent, "dispositionOption", "save");
    assertEquals("false", agent.bean(LEFT + ".transient"));
    assertEquals("Open", agent.bean(LEFT + ".subStatus.parentStatus"));
    // Going back with a blank option leaves ticket-5 as it was: it becomes the left ticket and
    // stays Open.
    change(agent, FORM, "changeActiveTicket", "ticketId", agent.bean(LEFT + ".repositoryId"), OPTIONS + "dispositionOption", "");
    assertEquals("ticket:ticket-5", agent.bean(LEFT));
    assertEquals("Open", agent.bean(LEFT + ".subStatus.parentStatus"));

    change(agent, FORM, "newTicket");
    String discarded = agent.bean(TICKET + ".repositoryId");
    // Discarding a new ticket leaves no item under its id in the repository.
    leave(agent, "dispositionOption", "discard");
    Repository tickets = AgentClient.component("/atg/ticketing/TicketingRepository");
    assertNull(tickets.getItem(discarded, "ticket"));

    // A new ticket is discarded at once (a blank option) unless it holds a note.
    TicketingManager tm = AgentClient.component("/atg/ticketing/TicketingManager");
    // A new ticket with no activities is to be discarded at once, and adding a work note activity
    // keeps it.
    MutableRepositoryItem fresh = (MutableRepositoryItem) tm.createTicket("Agent", null, "A call", "telephony", null);
    assertTrue(tm.shouldImmediatelyDiscardTransientTicket(fresh));
    fresh.setPropertyValue("activities", List.of(tm.createActivity("workNoteActivity", "Agent", null, null)));
    assertFalse(tm.shouldImmediatelyDiscardTransientTicket(fresh));
  }

  @Test
  void aStatusChangeOrACloseChangesTheStatus() throws Exception {
    AgentClient agent = agent("agent1");
    // changestatus sets the sub-status named in the options, and both REOPENED and DUPLICATE are
    // accepted.
    leave(agent, "dispositionOption", "changestatus", "subStatus", "REOPENED");
    assertEquals("ticketSubStatus:REOPENED", agent.bean(LEFT + ".subStatus"));
    change(agent, FORM, "newTicket");
    leave(agent, "dispositionOption", "changestatus", "subStatus", "DUPLICATE");
    assertEquals("ticketSubStatus:DUPLICATE", agent.bean(LEFT + ".subStatus"));

    change(agent, FORM, "newTicket");
    // Closing sets the CLOSED sub-status, puts the reason code on the first activity and records a
    // CloseTicketEvent with the ticket's id.
    leave(agent, "dispositionOption", "close", "reasonCode", "solved");
    assertEquals("ticketSubStatus:CLOSED", agent.bean(LEFT + ".subStatus"));
    assertEquals("solved", agent.bean(LEFT + ".activities.0.reasonCode"));
    RepositoryItem[] closed = events("CloseTicketEvent", agent.sessionId());
    assertEquals(agent.bean(LEFT + ".repositoryId"), closed[closed.length - 1].getPropertyValue("ticketId"));
  }

  @Test
  void escalateReassignReleaseAndSendToGroupMoveTheTicket() throws Exception {
    AgentClient agent = agent("agent1");
    // The next level, as the page's list of levels offers it.
    String next = agent.bean("/atg/svc/agent/ticketing/TicketingTools.nextHigherEscalationLevelForCurrentTicket");
    String level = agent.bean("/atg/ticketing/TicketingManager.possibleTicketEscalationLevelValues." + next + ".label");
    leave(agent, "dispositionOption", "escalate", "inputParameters.escalationLevel", level, "inputParameters.group", "billing");
    assertEquals("high", agent.bean(LEFT + ".escalationLevel"));
    assertEquals("ticketQueue:billing", agent.bean(LEFT + ".ticketQueue"));
    RepositoryItem[] escalated = events("EscalateTicketEvent", agent.sessionId());
    assertEquals(agent.bean(LEFT + ".repositoryId"), escalated[escalated.length - 1].getPropertyValue("ticketId"));

    change(agent, FORM, "newTicket");
    // Reassigning sets agent-2, releasing leaves no assigned agent (the read gives an empty
    // string), and sending to a group moves the ticket to that group's queue.
    leave(agent, "dispositionOption", "reassign", "inputParameters.reassignAgent", "agent-2");
    assertEquals("agent:agent-2", agent.bean(LEFT + ".assignedAgent"));
    change(agent, FORM, "newTicket");
    leave(agent, "dispositionOption", "release");
    assertEquals("", agent.bean(LEFT + ".assignedAgent"));
    change(agent, FORM, "newTicket");
    leave(agent, "dispositionOption", "sendToGroup", "inputParameters.group", "general");
    assertEquals("ticketQueue:general", agent.bean(LEFT + ".ticketQueue"));
  }

  @Test
  void aNoteGoesOnTheDispositionsActivityOrIsAWorkNote() {
    AgentClient agent = agent("agent1");
    // With save, the note becomes a work note activity, and the publicNote option makes it public.
    leave(agent, "dispositionOption", "save", "ticketNote", "Called the customer back", "publicNote", "true");
    assertEquals("workNoteActivity", agent.bean(LEFT + ".activities.0.itemDescriptor.itemDescriptorName"));
    assertEquals("Called the customer back", agent.bean(LEFT + ".activities.0.textContent"));
    assertEquals("true", agent.bean(LEFT + ".activities.0.public"));

    change(agent, FORM, "newTicket");
    // With close, the note goes on the close activity and is not public when no publicNote is
    // given.
    leave(agent, "dispositionOption", "close", "ticketNote", "Solved on the phone");
    assertEquals("close", agent.bean(LEFT + ".activities.0.activityType"));
    assertEquals("Solved on the phone", agent.bean(LEFT + ".activities.0.textContent"));
    assertEquals("false", agent.bean(LEFT + ".activities.0.public"));

    change(agent, FORM, "newTicket");
    // The note text "undefined" adds no activity.
    leave(agent, "dispositionOption", "save", "ticketNote", "undefined");
    assertEquals("0", agent.bean(LEFT + ".activities.size"));
  }
}
