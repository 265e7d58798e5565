/*
 * Exercises the ticketing form handler through posts by agents whose environment starts
 * uninitialized. The tests add notes to the active or the viewed ticket, edit ticket values, save
 * and delete, associate and merge tickets, and view tickets. Shared helpers log in, post form
 * properties, save a new ticket and read the recent tickets of agent-1. Results are read back
 * through the ticket holders, the ticketing repository, the recent tickets service and session
 * events.
 */
package atg.svc.agent.ui.formhandlers;

import static atg.svc.agent.environment.EnvironmentForms.CHANGE;
import static atg.svc.agent.environment.EnvironmentForms.change;
import static atg.svc.agent.environment.EnvironmentForms.events;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.svc.AgentClient;
import atg.svc.repository.beans.RecentTickets;
import atg.svc.repository.beans.RecentTicketsType;
import atg.svc.repository.service.RecentTicketsService;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class AgentTicketingFormHandlerTest {
  static final String FORM = "/atg/svc/agent/ui/formhandlers/AgentTicketingFormHandler";
  static final String TICKET = "/atg/svc/ticketing/TicketHolder.currentTicket";
  static final String VIEW = "/atg/svc/ticketing/ViewTicketHolder.currentTicket";

  /** A logged-in agent whose environment is not yet initialized. */
  static AgentClient agent() {
    // A plain login, not EnvironmentForms.agent, so the first post itself has to bring a ticket
    // into being.
    AgentClient agent = new AgentClient();
    agent.login("agent1", "agent1pass");
    return agent;
  }

  /** Posts the form: name, value pairs of its properties, then the handler. */
  static String post(AgentClient pAgent, String pHandler, String... pNameValues) {
    // Arguments alternate: those at even positions get the form prefix, and those at odd positions
    // are values. For example, ("noteText", "x") and handler addNote become FORM.noteText, x,
    // FORM.addNote, Go.
    List<String> form = new ArrayList<>();
    for (String value : pNameValues)
      form.add(form.size() % 2 == 0 ? FORM + "." + value : value);
    form.addAll(List.of(FORM + "." + pHandler, "Go"));
    return pAgent.post(form.toArray(new String[0])).body();
  }

  /** A new ticket, saved: the first post's, or one made active for it. */
  static String newSavedTicket(AgentClient pAgent) {
    // With a ticket already current, a new one is made active first, so two calls save two
    // distinct tickets. With none, the save post itself yields the ticket.
    if (!pAgent.bean(TICKET).isEmpty())
      change(pAgent, CHANGE, "newTicket");
    post(pAgent, "save");
    return pAgent.bean(TICKET + ".id");
  }

  static List<String> recent(RecentTicketsType pType) throws Exception {
    RecentTicketsService service = AgentClient.component("/atg/svc/repository/service/RecentTicketsService");
    List<String> ids = new ArrayList<>();
    // The ids come in the order the service returns them for agent-1, the account that agent1 logs
    // in to.
    for (Object recent : service.getRecentTicketsByIdAndType("agent-1", pType))
      ids.add(((RecentTickets) recent).getTicketId());
    return ids;
  }

  @Test
  void aNoteIsAddedToTheActiveTicketOrTheViewedOne() {
    AgentClient agent = agent();
    assertEquals("", agent.bean(TICKET));
    // The first note also creates and saves a ticket. The text is trimmed, and the heading is cut
    // short with an ellipsis.
    post(agent, "addNote", "noteText", " The parcel was left with a neighbour who moved away ");
    String first = agent.bean(TICKET + ".id");
    assertEquals("false", agent.bean(TICKET + ".transient"));
    assertEquals("The parcel was left with a neighbour who...", agent.bean(FORM + ".notes.0.heading"));

    post(agent, "addNote", "noteText", "Called back", "parameterMap.noteType", "call", "parameterMap.inbound", "true");
    assertEquals(first, agent.bean(TICKET + ".id"));
    // Digits are stripped so only the activity type before the colon is compared, whatever the
    // activity id is.
    assertEquals("callNoteActivity:", agent.bean(TICKET + ".activities.1").replaceAll("\\d", ""));
    assertEquals("Called back true", agent.bean(TICKET + ".activities.1.heading") + " " + agent.bean(TICKET + ".activities.1.inbound"));

    // With a fresh active ticket, viewTicketNote sends the note to the viewed first ticket, and
    // the active ticket's notes stay empty.
    change(agent, CHANGE, "newTicket");
    post(agent, "viewTicket", "ticketId", first);
    post(agent, "addNote", "noteText", "Seen again", "viewTicketNote", "true");
    assertEquals("Seen again", agent.bean(FORM + ".viewNotes.1.textContent"));
    assertEquals("[]", agent.bean(FORM + ".notes"));
  }

  @Test
  void anEditChangesTheTicketsValues() {
    AgentClient agent = agent();
    post(agent, "beginEditTicket");
    assertEquals("true", agent.bean("/atg/svc/ticketing/TicketHolder.editing"));
    // Each parameterMap entry sets one ticket value, and the underscore in
    // customerDetails_firstName reaches customerDetails.firstName.
    post(agent, "endEditTicket", "parameterMap.status", "PENDING_CUSTOMER", "parameterMap.priority", "5",
        "parameterMap.ticketQueue", "billing", "parameterMap.description", "Parcel lost",
        "parameterMap.pushable", "false", "parameterMap.customerDetails_firstName", "Ann");
    assertEquals("false", agent.bean("/atg/svc/ticketing/TicketHolder.editing"));
    assertEquals("PENDING_CUSTOMER 5 ticketQueue:billing Parcel lost false Ann", String.join(" ",
        agent.bean(FORM + ".status"), agent.bean(TICKET + ".priority"), agent.bean(TICKET + ".ticketQueue"),
        agent.bean(TICKET + ".description"), agent.bean(TICKET + ".pushable"), agent.bean(TICKET + ".customerDetails.firstName")));

    // An invalid priority is reported on the page, and the earlier value 5 is kept.
    assertTrue(post(agent, "endEditTicket", "parameterMap.priority", "high").contains("The new priority of the ticket is not valid."));
    assertEquals("5", agent.bean(TICKET + ".priority"));
  }

  @Test
  void aSavedTicketIsRecentAndADeletedOneIsGone() throws Exception {
    AgentClient agent = agent();
    String ticket = newSavedTicket(agent);
    assertEquals("false", agent.bean(TICKET + ".transient"));
    assertTrue(recent(RecentTicketsType.getWorked()).contains(ticket));
    // The save is also recorded as a SaveTicketEvent of this session, carrying the ticket id.
    assertEquals(ticket, events("SaveTicketEvent", agent.sessionId())[0].getPropertyValue("ticketId"));

    post(agent, "delete", "ticketId", ticket);
    MutableRepository tickets = AgentClient.component("/atg/ticketing/TicketingRepository");
    // After delete the repository no longer returns the ticket.
    assertNull(tickets.getItem(ticket, "ticket"));
  }

  @Test
  void ticketsAreAssociatedAndMergedIntoAMergeableOne() throws Exception {
    AgentClient agent = agent();
    String first = newSavedTicket(agent);
    String second = newSavedTicket(agent);
    // An association shows on both tickets: on the current one right away, and on the first one
    // once it is viewed.
    post(agent, "associateTicket", "ticketId", first);
    assertEquals("[ticket:" + first + "]", agent.bean(TICKET + ".relatedTickets"));
    post(agent, "viewTicket", "ticketId", first);
    assertEquals("[ticket:" + second + "]", agent.bean(VIEW + ".relatedTickets"));
    // Associating a ticket with itself or with an unknown id is refused with a message on the
    // page.
    assertTrue(post(agent, "associateTicket", "ticketId", second).contains("A ticket cannot be associated with itself."));
    assertTrue(post(agent, "associateTicket", "ticketId", "no-such-ticket").contains("Unable to associate the tickets."));

    // Merging the viewed first ticket closes it and marks it a duplicate of the current second
    // ticket.
    post(agent, "mergeTicket", "ticketId", first);
    assertEquals("ticketSubStatus:CLOSED ticket:" + second, agent.bean(VIEW + ".subStatus") + " " + agent.bean(VIEW + ".duplicateOfTicket"));

    MutableRepository tickets = AgentClient.component("/atg/ticketing/TicketingRepository");
    ((MutableRepositoryItem) tickets.getItem(second, "ticket")).setPropertyValue("mergeable", false);
    assertTrue(post(agent, "mergeTicket", "ticketId", first).contains("This ticket cannot be merged."));
  }

  @Test
  void aViewedTicketAndItsOwnerAreShownAndRecordedAsViewed() throws Exception {
    AgentClient agent = agent();
    post(agent, "beginEditTicket");
    // Before any ticket is viewed, both statuses read NEW and the ticket is assigned to agent1.
    assertEquals("NEW NEW agent1", agent.bean(FORM + ".status") + " " + agent.bean(FORM + ".viewStatus") + " " + agent.bean(FORM + ".assignedAgent"));
    post(agent, "viewTicket", "ticketId", "ticket-1");
    assertEquals("ticket:ticket-1", agent.bean(VIEW));
    // Viewing a ticket also makes its owner the service customer and records the ticket as viewed.
    assertEquals("customer-1", agent.bean("/atg/userprofiling/ServiceCustomerProfile.repositoryId"));
    assertTrue(recent(RecentTicketsType.getViewed()).contains("ticket-1"));
    // changeTab with a ticket id also changes the viewed ticket.
    post(agent, "changeTab", "ticketId", "ticket-5");
    assertEquals("ticket:ticket-5", agent.bean(VIEW));
    // A blank id and an unknown id give different messages.
    assertTrue(post(agent, "viewTicket", "ticketId", "").contains("Please enter a ticket id."));
    assertTrue(post(agent, "viewTicket", "ticketId", "no-such-ticket").contains("Unable to find the ticket."));

    // These lists come back in their configured order, and the reason codes are grouped by
    // context.
    assertEquals("[NEW, OPEN, REOPENED, DEFERRED, PENDING_CUSTOMER, CLOSED, DUPLICATE]", agent.bean(FORM + ".statusValues"));
    assertEquals("[ticketActivity, workNoteActivity, callNoteActivity, outboundMessageActivity, profileActivity]", agent.bean(FORM + ".activityTypes"));
    assertEquals("[email, telephony, web]", agent.bean(FORM + ".creationChannels"));
    assertEquals("[low, normal, high, critical]", agent.bean(FORM + ".escalationLevels"));
    assertEquals("{close=[customerRequest, resolved], suspend=[waitingForCustomer], escalate=[needsSpecialist], reassign=[wrongQueue]}",
        agent.bean(FORM + ".reasonCodesByContext"));
  }
}
