/*
 * Drives the password change form over HTTP as a logged-in agent: a wrong old password is refused
 * with a message, the right one succeeds, and a fresh session then logs in with the new password.
 */
package atg.svc.agent.ui.formhandlers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import atg.svc.AgentClient;

import org.junit.jupiter.api.Test;

class ChangePasswordFormHandlerTest {
  private static final String FORM = "/atg/svc/agent/ui/formhandlers/ChangePasswordFormHandler";

  /**
   * Sends the same value as both new and confirmation password, so only the old password can make
   * the form fail.
   */
  private static void change(AgentClient pAgent, String pOld, String pNew) {
    pAgent.post(FORM + ".oldPassword", pOld, FORM + ".newPassword", pNew, FORM + ".confirmPassword", pNew,
        FORM + ".changePassword", "Change");
  }

  @Test
  void agentChangesItsPassword() {
    AgentClient agent = new AgentClient();
    agent.login("agent2", "agent2pass");
    change(agent, "wrong", "changed2");
    assertEquals("false", agent.bean(FORM + ".success"));
    assertEquals("The old password is not correct.", agent.bean(FORM + ".error"));

    change(agent, "agent2pass", "changed2");
    assertEquals("true", agent.bean(FORM + ".success"));

    AgentClient next = new AgentClient();
    next.login("agent2", "changed2");
    assertEquals("agent2", next.bean("/atg/userprofiling/Profile.login"));
    // Puts the original password back so later logins as this agent keep working.
    change(next, "changed2", "agent2pass");
    assertEquals("true", next.bean(FORM + ".success"));
  }
}
