/*
 * Checks that agentAdminURL yields /admin/agent when nothing is configured and the set value
 * otherwise. The component is shared, so the value is cleared before the checks and again in a
 * finally block.
 */
package atg.svc.agent.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import atg.svc.AgentClient;

import org.junit.jupiter.api.Test;

class ManagementToolboxConfigurationTest {
  private static final String TOOLBOX = "/atg/svc/agent/ui/ManagementToolboxConfiguration";

  @Test
  void adminUrlComesFromConfigWhenSetElseFromTheOption() {
    AgentClient agent = new AgentClient();
    ManagementToolboxConfiguration toolbox = AgentClient.component(TOOLBOX);
    toolbox.setAgentAdminURL(null);
    try {
      assertEquals("/admin/agent", agent.bean(TOOLBOX + ".agentAdminURL"));
      toolbox.setAgentAdminURL("/configured/admin");
      assertEquals("/configured/admin", agent.bean(TOOLBOX + ".agentAdminURL"));
    } finally {
      toolbox.setAgentAdminURL(null);
    }
  }
}
