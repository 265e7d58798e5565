/*
 * Walks the login and confirm pages as a browser does. It takes the window id from a redirect, is
 * refused with a wrong password, and logs in to the main page. It then changes the active ticket
 * with a disposition prompt, so the confirm page offers close options for the ticket left behind.
 * The confirm helper posts that page's whole form, and each test then reads the left ticket's
 * sub-status and activities to see what the chosen disposition did.
 */
package atg.svc.agent.ui;

import static atg.svc.agent.environment.EnvironmentForms.CHANGE;
import static atg.svc.agent.environment.EnvironmentForms.LEFT;
import static atg.svc.agent.environment.EnvironmentForms.agent;
import static atg.svc.agent.environment.EnvironmentForms.change;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.svc.AgentClient;

import java.net.http.HttpResponse;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.jupiter.api.Test;

class PagesTest {
  static final String PROFILE = "/atg/userprofiling/ProfileFormHandler";
  static final String FORM = "/atg/svc/agent/ui/formhandlers/ChangeActiveTicketFormHandler";
  static final String NOTES = "/atg/svc/agent/ui/formhandlers/AgentTicketingFormHandler";

  @Test
  void theLoginPageGoesOnToTheMainPageAndTheConfirmPagePostsTheDispositionBack() {
    AgentClient agent = new AgentClient();
    // The template answers with a redirect, and everything in its Location up to and including
    // "_windowid=" is dropped, leaving only the window id.
    String windowId = agent.get("/templates/defaultTabTemplate.jsp").headers().firstValue("Location").get()
        .replaceFirst(".*_windowid=", "");
    String main = "/agent/main.jsp?_windowid=" + windowId;
    String login = agent.get("/login.jsp", "_windowid", windowId).body();
    // The login page carries the main page of this window as its hidden success URL.
    assertTrue(login.contains("name=\"" + PROFILE + ".loginSuccessURL\" value=\"" + main + "\""), login);
    // A wrong password keeps the agent on the login page with an error item in the body.
    HttpResponse<String> refused = agent.postTo("/login.jsp", PROFILE + ".value.login", "agent1",
        PROFILE + ".value.password", "wrong", PROFILE + ".login", "Log in");
    assertTrue(refused.body().contains("<li>The login or the password is not correct.</li>"), refused.body());
    // Posting the success URL with the right password redirects to it.
    String location = agent.post("_windowid", windowId, PROFILE + ".loginSuccessURL", main, PROFILE + ".value.login", "agent1",
        PROFILE + ".value.password", "agent1pass", PROFILE + ".login", "Log in").headers().firstValue("Location").get();
    assertTrue(location.endsWith(main), location);
    assertTrue(agent.get("/main.jsp", "_windowid", windowId).body().contains("<div class=\"tab\" data-tab-id=\"ticketsTab\">"));

    change(agent, CHANGE, "initialize");
    agent.post(NOTES + ".noteText", "Called back", NOTES + ".addNote", "Add");
    // The disposition prompt is turned on, so the change stops at the confirm page instead of
    // switching tickets at once.
    change(agent, FORM, "changeActiveTicket", "ticketId", "ticket-5", ".doTicketDispositionPrompt", "true", "_windowid", windowId);
    String options = FORM + ".environmentChangeState.ticketDispositionOptions.";
    String confirm = agent.get("/confirm.jsp", "_windowid", windowId).body();
    assertTrue(confirm.contains("name=\"" + options + "ticketNote\"") && confirm.contains("<option>close</option>"), confirm);
    // this form handler can't defer
    assertFalse(confirm.contains("<option>defer</option>") || confirm.contains("inputParameters.date"), confirm);
    // Closing as a duplicate with an empty duplicate id is refused with a message on the page.
    String refusal = confirm(agent, FORM, "closeAsDuplicate", "").body();
    assertTrue(refusal.contains("<li>The change could not be made. No ticket id was given for the ticket this one duplicates.</li>"), refusal);
    confirm(agent, FORM, "close", "Solved");
    assertEquals("ticketSubStatus:CLOSED", agent.bean(LEFT + ".subStatus"));
    // The note given on the confirm page is the ticket's activity 1.
    assertEquals("Solved", agent.bean(LEFT + ".activities.1.textContent"));
  }

  /** Posts the confirm page's form as a browser does, every field with it. */
  static HttpResponse<String> confirm(AgentClient pAgent, String pForm, String pOption, String pNote, String... pMore) {
    // Every disposition field is sent, empty where unused, and the three flags are sent as false.
    // Extra name, value pairs in pMore are appended after the Continue button.
    String options = pForm + ".environmentChangeState.ticketDispositionOptions.";
    List<String> form = new ArrayList<>(List.of(pForm + ".initChangeState", "false", pForm + ".doWarnings", "false",
        pForm + ".doTicketDispositionPrompt", "false", options + "dispositionOption", pOption, options + "subStatus", "",
        options + "inputParameters.duplicateTicketId", "", options + "inputParameters.escalationLevel", "",
        options + "inputParameters.group", "", options + "inputParameters.reassignAgent", "", options + "reasonCode", "",
        options + "ticketNote", pNote, pForm + ".changeEnvironment", "Continue"));
    form.addAll(List.of(pMore));
    return pAgent.postTo("/confirm.jsp", form.toArray(new String[0]));
  }

  @Test
  void theConfirmPageOfAFormHandlerThatDefersDefersTheTicket() {
    AgentClient agent = agent("agent1");
    agent.post(NOTES + ".noteText", "Called back", NOTES + ".addNote", "Add");
    String defer = "/atg/svc/agent/ui/formhandlers/DeferActiveTicketFormHandler";
    // The defer form handler is used here because, unlike the change form handler, its confirm
    // page offers defer and a retain input.
    change(agent, defer, "changeActiveTicket", "ticketId", "ticket-5", ".doTicketDispositionPrompt", "true");
    String confirm = agent.get("/confirm.jsp").body();
    assertTrue(confirm.contains("<option>defer</option>") && confirm.contains("inputParameters.retain"), confirm);
    // GregorianCalendar months count from zero.
    Date day = new GregorianCalendar(2030, 11, 24).getTime();
    // The date is formatted with the default locale's short style, and the ticket's resume time
    // must then equal that day's start as a Timestamp string.
    confirm(agent, defer, "defer", "", defer + ".environmentChangeState.inputParameters.date",
        DateFormat.getDateInstance(DateFormat.SHORT).format(day));
    assertEquals("ticketSubStatus:DEFERRED", agent.bean(LEFT + ".subStatus"));
    assertEquals(new Timestamp(day.getTime()).toString(), agent.bean(LEFT + ".resumeTime"));
  }
}
