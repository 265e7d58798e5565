/*
 * Checks that the reassign-task message typer's bean info turns a message's customer, agent and
 * assignee ids into profile items, while the reason code keeps its plain value. The nested
 * ReassignTask is a message whose getters return fixed ids. login reads each profile's login, so
 * the test can tell which profile was returned.
 */
package atg.svc.scenario.messagetyper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import atg.repository.RepositoryItem;
import atg.svc.AgentClient;

import org.junit.jupiter.api.Test;

class ReassignTaskProfileMsgTyperTest {
  /** A reassign-task message, with profile ids. */
  public static class ReassignTask {
    public String getCustomer() { return "customer-1"; }
    public String getAgent() { return "agent-1"; }
    public String getAssignee() { return "agent-2"; }
    public String getReasonCode() { return "overloaded"; }
  }

  @Test
  void customerAgentAndAssigneeReadAsTheirProfiles() throws Exception {
    ReassignTaskProfileMsgTyper typer = AgentClient.component("/atg/svc/scenario/messagetyper/ReassignTaskProfileMsgTyper");
    RepositoryModifiedDynamicBeanInfo info =
        (RepositoryModifiedDynamicBeanInfo) typer.getBeanInfo("ReassignTask", ReassignTask.class);
    ReassignTask task = new ReassignTask();
    assertEquals("john.doe@example.com", login(info.getPropertyValue(task, "customer")));
    assertEquals("agent1", login(info.getPropertyValue(task, "agent")));
    assertEquals("agent2", login(info.getPropertyValue(task, "assignee")));
    // The descriptor reports the profile type, RepositoryItem, not the getter's String.
    assertEquals(RepositoryItem.class, info.getPropertyDescriptor("assignee").getPropertyType());
    assertEquals("overloaded", info.getPropertyValue(task, "reasonCode"));
  }

  private static Object login(Object pProfile) {
    return ((RepositoryItem) pProfile).getPropertyValue("login");
  }
}
