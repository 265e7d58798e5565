/*
 * Checks that the find-by-id side panel lists its three fragments in priority order, that each
 * fragment and the panel page open for a logged-in agent, and that the customer grid has two
 * columns with email second.
 */
package atg.svc.agent.ui.sidepanels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.svc.AgentClient;

import org.junit.jupiter.api.Test;

class SideFindByIdPanelContentTest {
  @Test
  void pageBeansReadInPriorityOrderAndColumns() {
    AgentClient agent = new AgentClient();
    String items = "/atg/svc/agent/ui/sidepanels/SideFindByIdPanelContent.contentFragmentsByPriority.";
    assertEquals("/panels/findCustomerById.jsp", agent.bean(items + "0.fragment"));
    assertEquals("/panels/findTicketById.jsp", agent.bean(items + "1.fragment"));
    assertEquals("/panels/findMessageById.jsp", agent.bean(items + "2.fragment"));

    // the side panel and each configured fragment open
    agent.login("agent1", "agent1pass");
    // Each fragment path is read back from the component, so the loop follows the configuration
    // rather than fixed strings.
    for (int i = 0; i < 3; i++)
      assertEquals(200, agent.get(agent.bean(items + i + ".fragment")).statusCode());
    String panel = agent.get("/panels/findById.jsp").body();
    assertTrue(panel.contains("<p>Find customer by id</p>") && panel.contains("<p>Find ticket by id</p>"), panel);

    String grid = "/atg/svc/agent/ui/tables/customer/CustomerGrid.columns";
    assertEquals("2", agent.bean(grid + ".length"));
    assertEquals("email", agent.bean(grid + ".1.field"));
  }
}
