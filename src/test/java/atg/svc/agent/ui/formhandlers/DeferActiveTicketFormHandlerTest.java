package atg.svc.agent.ui.formhandlers;

import static atg.svc.agent.environment.EnvironmentForms.LEFT;
import static atg.svc.agent.environment.EnvironmentForms.OPTIONS;
import static atg.svc.agent.environment.EnvironmentForms.agent;
import static atg.svc.agent.environment.EnvironmentForms.change;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.svc.AgentClient;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

/**
 * Defers ticket-5 through the ticket disposition form and checks how the typed date is read. Free
 * text is refused, a short date suspends the ticket until midnight of that day and unassigns it,
 * and a short date-time with retain set keeps the agent assigned.
 */
class DeferActiveTicketFormHandlerTest {
  static final String FORM = "/atg/svc/agent/ui/formhandlers/DeferActiveTicketFormHandler";

  /**
   * pRetain is sent as given: an empty string leaves the ticket unassigned, while "true" keeps the
   * current agent.
   */
  static String defer(AgentClient pAgent, String pDate, String pRetain) {
    return change(pAgent, FORM, "changeActiveTicket", "ticketId", "ticket-5",
        OPTIONS + "dispositionOption", "defer", "date", pDate, "retain", pRetain).body();
  }

  @Test
  void theTicketIsSuspendedUntilTheAgentsDate() {
    AgentClient agent = agent("agent1");
    String body = defer(agent, "next week", "");
    assertTrue(body.contains("formException: Unable to read the date."), body);

    // The agent's short date form (the request's locale, here the default one).
    Date day = new GregorianCalendar(2030, 2, 15).getTime();
    // Month 2 is March, because GregorianCalendar counts months from zero; with no time of day,
    // the expected resume time is local midnight of 15 March 2030.
    defer(agent, DateFormat.getDateInstance(DateFormat.SHORT).format(day), "");
    assertEquals("ticketSubStatus:DEFERRED", agent.bean(LEFT + ".subStatus"));
    // The resume time is compared in Timestamp's string form, which is how the bean prints it.
    assertEquals(new Timestamp(day.getTime()).toString(), agent.bean(LEFT + ".resumeTime"));
    assertEquals("", agent.bean(LEFT + ".assignedAgent"));

    // A new ticket is started before the second deferral, and the deferral post still names
    // ticket-5.
    change(agent, "/atg/svc/agent/ui/formhandlers/ChangeActiveTicketFormHandler", "newTicket");
    Date time = new GregorianCalendar(2030, 2, 15, 14, 30).getTime();
    // The short date and time style is accepted and keeps the minutes, so the resume time is 14:30
    // on 15 March 2030.
    defer(agent, DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(time), "true");
    assertEquals(new Timestamp(time.getTime()).toString(), agent.bean(LEFT + ".resumeTime"));
    assertEquals("agent:agent-1", agent.bean(LEFT + ".assignedAgent"));
  }
}
