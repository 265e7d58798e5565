package atg.svc.agent.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import atg.core.util.Address;
import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;
import atg.svc.AgentClient;
import atg.svc.agent.environment.EnvironmentTools;
import atg.userprofiling.Profile;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.Test;

class CustomerProfileToolsTest {
  /** A request of a new session, for a script on an agent's environment. */
  private static DynamoHttpServletRequest newSessionRequest() {
    Map<String, Object> attributes = new HashMap<>();
    ClassLoader loader = CustomerProfileToolsTest.class.getClassLoader();
    HttpSession session = (HttpSession) Proxy.newProxyInstance(loader, new Class<?>[] { HttpSession.class },
        (proxy, method, args) -> method.getName().equals("getAttribute") ? attributes.get(args[0])
            : method.getName().equals("setAttribute") ? attributes.put((String) args[0], args[1]) : null);
    return new DynamoHttpServletRequest((HttpServletRequest) Proxy.newProxyInstance(loader,
        new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> method.getName().equals("getSession") ? session : null));
  }

  @Test
  void aNewActiveCustomerWithoutNamesTakesTheNamesOfAnAddress() throws Exception {
    CustomerProfileTools tools = AgentClient.component("/atg/svc/agent/customer/CustomerProfileTools");
    EnvironmentTools environment = tools.getEnvironmentTools();
    Address address = new Address();
    address.setFirstName("Dana");
    address.setLastName("Ross");
    ServletUtil.setCurrentRequest(newSessionRequest());
    try {
      RepositoryItem customer = environment.getActiveCustomerProfile();
      tools.populateActiveCustomerProfileFromAddress(address);
      assertEquals("Dana Ross", customer.getPropertyValue("firstName") + " " + customer.getPropertyValue("lastName"));

      Profile active = environment.getActiveCustomerProfileComponent();
      environment.changeUser((RepositoryItem) null, active);
      active.setPropertyValue("lastName", "Kim");
      tools.populateActiveCustomerProfileFromAddress(address);
      assertNull(active.getPropertyValue("firstName"));
      assertEquals("Kim", active.getPropertyValue("lastName"));
    } finally {
      ServletUtil.setCurrentRequest(null);
    }
  }
}
