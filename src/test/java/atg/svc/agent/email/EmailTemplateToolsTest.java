/*
 * Logs an agent in, reads the template listing as a page shows it, reads the contents of one
 * template, and checks that a template name with no template gives an empty string.
 */
package atg.svc.agent.email;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.svc.AgentClient;

import org.junit.jupiter.api.Test;

class EmailTemplateToolsTest {
  private static final String TOOLS = "/atg/svc/agent/email/EmailTemplateTools";

  @Test
  void listsAndReadsTheShippedTemplates() throws Exception {
    AgentClient agent = new AgentClient();
    agent.login("agent1", "agent1pass");
    assertEquals("[Apology, Order status]", agent.bean(TOOLS + ".templateListing"));

    EmailTemplateTools tools = AgentClient.component(TOOLS);
    assertTrue(tools.getTemplateContents("/Apology").startsWith("Hello,\n\nWe are sorry"));
    assertEquals("", tools.getTemplateContents("/No such template"));
  }
}
