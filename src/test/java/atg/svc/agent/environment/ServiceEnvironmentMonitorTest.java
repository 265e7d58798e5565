/*
 * Checks that an environment change is refused when the planned active ticket belongs to a
 * customer other than the profile being switched to. The profile and ticket details are added to
 * one change state, and generateChangeDetails must throw an EnvironmentException whose message
 * names the ticket and both customers.
 */
package atg.svc.agent.environment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import atg.servlet.ServletUtil;
import atg.svc.AgentClient;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

class ServiceEnvironmentMonitorTest {
  @Test
  void aTicketOfAnotherCustomerThanThePlannedOneIsAConflict() throws Exception {
    EnvironmentTools tools = AgentClient.component("/atg/svc/agent/environment/EnvironmentTools");
    // A session request is made current before the tools run, and the finally block clears it so
    // it does not outlive this test on the thread.
    ServletUtil.setCurrentRequest(EnvironmentForms.newSessionRequest());
    try {
      EnvironmentChangeState state = new EnvironmentChangeState();
      state.initialize("Agent", "syncToCustomer", new HashMap<>(), null);
      tools.addChangeActiveProfileDetail("customer-1", state);
      tools.addChangeActiveTicketDetail("ticket-5", state);
      // Only the details are generated here, so the conflict is expected while planning, before
      // any change is applied.
      EnvironmentException conflict = assertThrows(EnvironmentException.class, () -> tools.generateChangeDetails(state));
      assertEquals("Ticket ticket-5 belongs to customer customer-3, not to customer customer-1 being changed to.",
          conflict.getMessage());
    } finally {
      ServletUtil.setCurrentRequest(null);
    }
  }
}
