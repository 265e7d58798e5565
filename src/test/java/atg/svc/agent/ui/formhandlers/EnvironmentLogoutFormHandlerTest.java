package atg.svc.agent.ui.formhandlers;

import static atg.svc.agent.environment.EnvironmentForms.agent;
import static atg.svc.agent.environment.EnvironmentForms.change;
import static org.junit.jupiter.api.Assertions.assertEquals;

import atg.svc.AgentClient;

import org.junit.jupiter.api.Test;

/**
 * Checks that the environment logout form redirects and leaves the agent's profile transient, that
 * is, logged out.
 */
class EnvironmentLogoutFormHandlerTest {
  @Test
  void logoutEndsTheEnvironmentAndLogsTheAgentOut() {
    AgentClient agent = agent("agent1");
    // No handler name is passed to change; the 302 is the redirect that follows the logout.
    assertEquals(302, change(agent, "/atg/svc/agent/ui/formhandlers/EnvironmentLogoutFormHandler", null).statusCode());
    assertEquals("true", agent.bean("/atg/userprofiling/Profile.transient"));
  }
}
