package atg.svc.agent.environment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;
import atg.svc.AgentClient;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.Test;

class ServiceEnvironmentMonitorTest {
  /** A request of a new session, for a script that changes an agent's environment. */
  static DynamoHttpServletRequest newSessionRequest() {
    Map<String, Object> attributes = new HashMap<>();
    ClassLoader loader = ServiceEnvironmentMonitorTest.class.getClassLoader();
    HttpSession session = (HttpSession) Proxy.newProxyInstance(loader, new Class<?>[] { HttpSession.class },
        (proxy, method, args) -> method.getName().equals("getAttribute") ? attributes.get(args[0])
            : method.getName().equals("setAttribute") ? attributes.put((String) args[0], args[1]) : null);
    return new DynamoHttpServletRequest((HttpServletRequest) Proxy.newProxyInstance(loader,
        new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> method.getName().equals("getSession") ? session : null));
  }

  @Test
  void aTicketOfAnotherCustomerThanThePlannedOneIsAConflict() throws Exception {
    EnvironmentTools tools = AgentClient.component("/atg/svc/agent/environment/EnvironmentTools");
    ServletUtil.setCurrentRequest(newSessionRequest());
    try {
      EnvironmentChangeState state = new EnvironmentChangeState();
      state.initialize("Agent", "syncToCustomer", new HashMap<>(), null);
      tools.addChangeActiveProfileDetail("customer-1", state);
      tools.addChangeActiveTicketDetail("ticket-5", state);
      EnvironmentException conflict = assertThrows(EnvironmentException.class, () -> tools.generateChangeDetails(state));
      assertEquals("Ticket ticket-5 belongs to customer customer-3, not to customer customer-1 being changed to.",
          conflict.getMessage());
    } finally {
      ServletUtil.setCurrentRequest(null);
    }
  }
}
