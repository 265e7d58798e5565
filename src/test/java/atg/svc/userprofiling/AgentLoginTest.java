package atg.svc.userprofiling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.svc.AgentClient;

import org.junit.jupiter.api.Test;

class AgentLoginTest {
  @Test
  void agentLogsInAndOutThroughTheProfileForm() {
    AgentClient agent = new AgentClient();
    assertTrue(agent.login("agent1", "wrong").body().contains("formException: invalidLogin"));
    assertEquals("true", agent.bean("/atg/userprofiling/Profile.transient"));

    agent.login("agent1", "agent1pass");
    assertEquals("agent1", agent.bean("/atg/userprofiling/Profile.login"));

    agent.post("/atg/userprofiling/ProfileFormHandler.logout", "Log out");
    assertEquals("", agent.bean("/atg/userprofiling/Profile.login"));
    assertEquals("true", agent.bean("/atg/userprofiling/Profile.transient"));
  }
}
