package atg.svc.agent.ui;

import static atg.svc.agent.environment.EnvironmentForms.CHANGE;
import static atg.svc.agent.environment.EnvironmentForms.LEFT;
import static atg.svc.agent.environment.EnvironmentForms.change;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.svc.AgentClient;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

class PagesTest {
  static final String PROFILE = "/atg/userprofiling/ProfileFormHandler";
  static final String FORM = "/atg/svc/agent/ui/formhandlers/ChangeActiveTicketFormHandler";
  static final String NOTES = "/atg/svc/agent/ui/formhandlers/AgentTicketingFormHandler";

  @Test
  void theLoginPageGoesOnToTheMainPageAndTheConfirmPagePostsTheDispositionBack() {
    AgentClient agent = new AgentClient();
    String windowId = agent.get("/templates/defaultTabTemplate.jsp").headers().firstValue("Location").get()
        .replaceFirst(".*_windowid=", "");
    String main = "/agent/main.jsp?_windowid=" + windowId;
    String login = agent.get("/login.jsp", "_windowid", windowId).body();
    assertTrue(login.contains("name=\"" + PROFILE + ".loginSuccessURL\" value=\"" + main + "\""), login);
    HttpResponse<String> refused = agent.send(HttpRequest.newBuilder(URI.create(AgentClient.url("/login.jsp")))
        .header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(
            PROFILE + ".value.login=agent1&" + PROFILE + ".value.password=wrong&" + PROFILE + ".login=Log+in")));
    assertTrue(refused.body().contains("<li>The login or the password is not correct.</li>"), refused.body());
    String location = agent.post("_windowid", windowId, PROFILE + ".loginSuccessURL", main, PROFILE + ".value.login", "agent1",
        PROFILE + ".value.password", "agent1pass", PROFILE + ".login", "Log in").headers().firstValue("Location").get();
    assertTrue(location.endsWith(main), location);
    assertTrue(agent.get("/main.jsp", "_windowid", windowId).body().contains("<div class=\"tab\" data-tab-id=\"ticketsTab\">"));

    change(agent, CHANGE, "initialize");
    agent.post(NOTES + ".noteText", "Called back", NOTES + ".addNote", "Add");
    change(agent, FORM, "changeActiveTicket", "ticketId", "ticket-5", ".doTicketDispositionPrompt", "true", "_windowid", windowId);
    String options = FORM + ".environmentChangeState.ticketDispositionOptions.";
    String confirm = agent.get("/confirm.jsp", "_windowid", windowId).body();
    assertTrue(confirm.contains("name=\"" + options + "ticketNote\"") && confirm.contains("<option>close</option>"), confirm);
    agent.post(FORM + ".initChangeState", "false", FORM + ".doWarnings", "false", FORM + ".doTicketDispositionPrompt", "false",
        options + "dispositionOption", "close", options + "ticketNote", "Solved", FORM + ".changeEnvironment", "Continue");
    assertEquals("ticketSubStatus:CLOSED", agent.bean(LEFT + ".subStatus"));
    assertEquals("Solved", agent.bean(LEFT + ".activities.1.textContent"));
  }
}
