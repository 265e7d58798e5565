/*
 * Drives the environment change form handler over HTTP as a logged-in agent's browser does, and
 * checks the effects through property reads and through the agent audit events recorded for the
 * client's session id. Each test starts from agent(), which logs in and runs the initialize
 * change. The tests cover site changes within and across realms, the start and end of calls, calls
 * ended by logout or session timeout, and the ticket disposition prompt.
 */
package atg.svc.agent.environment;

import static atg.svc.agent.environment.EnvironmentForms.CHANGE;
import static atg.svc.agent.environment.EnvironmentForms.agent;
import static atg.svc.agent.environment.EnvironmentForms.change;
import static atg.svc.agent.environment.EnvironmentForms.events;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.repository.RepositoryItem;
import atg.servlet.ServletUtil;
import atg.svc.AgentClient;

import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.server.session.SessionHandler;
import org.junit.jupiter.api.Test;

class EnvironmentChangeFormHandlerTest {
  static final String TICKET = "/atg/svc/ticketing/TicketHolder.currentTicket";
  static final String CUSTOMER = "/atg/userprofiling/ActiveCustomerProfile";
  static final String SITE = "/atg/svc/agent/environment/CurrentSiteHolder.currentSite";
  static final String CALL = "/atg/svc/agent/environment/CallState";

  @Test
  void initializeGivesANewCustomerAndANewTicketAndRecordsItsCreation() throws Exception {
    AgentClient agent = agent("agent1");
    assertEquals("true", agent.bean(TICKET + ".transient"));
    assertEquals("true", agent.bean(CUSTOMER + ".transient"));
    // The session id comes from the client's JSESSIONID cookie, and the last matching event is
    // taken as the newest one.
    RepositoryItem[] created = events("CreateTicketEvent", agent.sessionId());
    assertEquals(agent.bean(TICKET + ".repositoryId"), created[created.length - 1].getPropertyValue("ticketId"));
  }

  @Test
  void siteChangesFollowTheRealms() throws Exception {
    AgentClient agent = agent("agent1");
    // A successful change answers with a redirect; the client never follows redirects, so the 302
    // is seen here.
    assertEquals(302, change(agent, CHANGE, "changeSite", "siteId", "site-us").statusCode());
    assertEquals("Site:site-us", agent.bean(SITE));
    String ticket = agent.bean(TICKET);
    // Moving from site-us to site-ca keeps the same ticket, unlike the move to site-uk below.
    change(agent, CHANGE, "changeSite", "siteId", "site-ca");
    assertEquals("Site:site-ca", agent.bean(SITE));
    assertEquals(ticket, agent.bean(TICKET));

    // Another realm: a new ticket, and a customer of the old realm gives way to a new one.
    change(agent, "/atg/svc/agent/ui/formhandlers/ChangeCurrentCustomerFormHandler", null, "changeProfileId", "customer-1");
    change(agent, CHANGE, "changeSite", "siteId", "site-uk");
    assertEquals("Site:site-uk", agent.bean(SITE));
    assertNotEquals(ticket, agent.bean(TICKET));
    assertEquals("true", agent.bean(CUSTOMER + ".transient"));

    // site-xx fails: the page shows the generic form exception, the user messages give the reason,
    // and the current site stays site-uk.
    String body = change(agent, CHANGE, "changeSite", "siteId", "site-xx").body();
    assertTrue(body.contains("formException: The change could not be made."), body);
    assertTrue(agent.bean("/atg/web/messaging/UserMessages").contains("Site site-xx is disabled or deleted"));
    assertEquals("Site:site-uk", agent.bean(SITE));

    // The current site is the site of the agent's requests, and so of its events.
    change(agent, CHANGE, "startNewCall");
    // The call started after the move to site-uk records that site's name in its event.
    RepositoryItem[] calls = events("NewCall", agent.sessionId());
    assertEquals("UK Store", calls[calls.length - 1].getPropertyValue("siteName"));
  }

  @Test
  void callsStartAndEndWithTheirEvents() throws Exception {
    AgentClient agent = agent("agent1");
    // The profileId input makes customer-1 the active customer and sets the call active, with a
    // generated id and a start time.
    change(agent, CHANGE, "startNewCall", "profileId", "customer-1");
    assertEquals("true", agent.bean(CALL + ".callActive"));
    assertEquals("customer-1", agent.bean(CUSTOMER + ".repositoryId"));
    String callId = agent.bean(CALL + ".generatedCallId");
    assertTrue(!callId.isEmpty() && !agent.bean(CALL + ".startTime").isEmpty());

    change(agent, CHANGE, "endCall");
    assertEquals("false", agent.bean(CALL + ".callActive"));
    // The NewCall and EndCall events share the call id, the customer and the environment name.
    for (String type : new String[] { "NewCall", "EndCall" }) {
      RepositoryItem event = events(type, agent.sessionId())[0];
      assertEquals(callId, event.getPropertyValue("callId"));
      assertEquals("customer-1", event.getPropertyValue("profileId"));
      assertEquals("Agent", event.getPropertyValue("environmentName"));
    }
  }

  @Test
  void aCallIsEndedInTheSessionThatEnds() throws Exception {
    AgentClient agent = agent("agent1");
    change(agent, CHANGE, "startNewCall", "profileId", "customer-1");
    String session = agent.sessionId();
    // Logging out ends the session, and exactly one EndCall is recorded under the old session id
    // with the agent and customer of the call.
    agent.post("/atg/userprofiling/ProfileFormHandler.logout", "Log out");
    RepositoryItem[] ended = events("EndCall", session);
    assertEquals(1, ended.length);
    assertEquals("agent-1", ended[0].getPropertyValue("agentId"));
    assertEquals("customer-1", ended[0].getPropertyValue("profileId"));

    // a session that times out ends on a thread of the server with no request bound
    agent = agent("agent1");
    change(agent, CHANGE, "startNewCall", "profileId", "customer-2");
    session = agent.sessionId();
    // The Jetty session handler is reached through the servlet context. The session's limit is cut
    // to one second, and the sleep of 2.1 seconds gives the server time to expire it. The next
    // read then finds a transient profile.
    ContextHandler context = ((ContextHandler.Context) ServletUtil.getServletContext()).getContextHandler();
    context.getChildHandlerByClass(SessionHandler.class).getSession(session).setMaxInactiveInterval(1);
    Thread.sleep(2100);
    assertEquals("true", agent.bean("/atg/userprofiling/Profile.transient"));
    ended = events("EndCall", session);
    assertEquals(1, ended.length);
    assertEquals("agent-1", ended[0].getPropertyValue("agentId"));
    assertEquals("customer-2", ended[0].getPropertyValue("profileId"));
  }

  @Test
  void aTicketDispositionIsConfirmedBeforeTheChangeIsMade() {
    AgentClient agent = agent("agent1");
    String form = "/atg/svc/agent/ui/formhandlers/ChangeActiveTicketFormHandler";
    // change() turns the disposition prompt off here, so the ticket changes at once.
    change(agent, form, "changeActiveTicket", "ticketId", "ticket-5");
    assertEquals("ticket:ticket-5", agent.bean(TICKET));

    // With the prompt on, the handler redirects to the confirm page with the window id and leaves
    // the ticket as it was.
    var prompt = change(agent, form, "changeActiveTicket", "ticketId", "ticket-2", ".doTicketDispositionPrompt", "true",
        "_windowid", "w7");
    assertEquals("/agent/confirm.jsp?_windowid=w7", prompt.headers().firstValue("Location").get().replaceFirst("^http://[^/]*", ""));
    assertEquals("ticket:ticket-5", agent.bean(TICKET));

    // A post with no key and with the init and warning steps turned off completes the pending
    // change with the save option, which moves the agent to ticket-2.
    change(agent, form, null, ".initChangeState", "false", ".doWarnings", "false",
        ".environmentChangeState.ticketDispositionOptions.dispositionOption", "save");
    assertEquals("ticket:ticket-2", agent.bean(TICKET));
  }
}
