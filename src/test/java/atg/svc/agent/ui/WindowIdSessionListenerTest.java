/*
 * Registers one window id for the agent's session and one for another session, then logs out with
 * DPSLogout. Only the ended session's window id must be gone.
 */
package atg.svc.agent.ui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.svc.AgentClient;

import org.junit.jupiter.api.Test;

class WindowIdSessionListenerTest {
  @Test
  void endedSessionLosesItsWindowIds() {
    AgentClient agent = new AgentClient();
    // This first request creates the session whose id is registered below.
    agent.get("/");
    WindowIdManager manager = AgentClient.component("/atg/svc/agent/ui/WindowIdManager");
    manager.addWindowId("w-ended", agent.sessionId());
    manager.addWindowId("w-kept", "another-session");

    agent.get("/", "DPSLogout", "true");

    assertFalse(manager.isHasWindowId("w-ended"));
    assertTrue(manager.isHasWindowId("w-kept"));
  }
}
