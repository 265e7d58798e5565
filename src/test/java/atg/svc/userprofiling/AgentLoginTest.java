/*
 * Logs an agent in with a wrong and then the right password, out through the profile form handler,
 * and in as a second agent. Along the way it checks the profile's login and transient flag and the
 * log-out action's label, which names the logged-in agent.
 */
package atg.svc.userprofiling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.svc.AgentClient;

import org.junit.jupiter.api.Test;

class AgentLoginTest {
  static final String LABEL = "/atg/svc/agent/ui/navigation/OptionsLogOutAction.label";

  @Test
  void agentLogsInAndOutThroughTheProfileForm() {
    AgentClient agent = new AgentClient();
    assertTrue(agent.login("agent1", "wrong").body().contains("formException: invalidLogin"));
    assertEquals("true", agent.bean("/atg/userprofiling/Profile.transient"));

    agent.login("agent1", "agent1pass");
    assertEquals("agent1", agent.bean("/atg/userprofiling/Profile.login"));
    assertEquals("Log out Alex Morgan", agent.bean(LABEL));

    agent.post("/atg/userprofiling/ProfileFormHandler.logout", "Log out");
    // After logout the login reads as an empty string.
    assertEquals("", agent.bean("/atg/userprofiling/Profile.login"));
    assertEquals("true", agent.bean("/atg/userprofiling/Profile.transient"));

    agent.login("agent2", "agent2pass");
    assertEquals("Log out Sam Lee", agent.bean(LABEL));
  }
}
