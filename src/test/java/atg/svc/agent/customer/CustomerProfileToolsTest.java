/*
 * Checks that filling the active customer from an address takes the address's first and last names
 * only when the customer has neither name. A customer with just a last name keeps it and gets no
 * first name.
 */
package atg.svc.agent.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import atg.core.util.Address;
import atg.repository.RepositoryItem;
import atg.servlet.ServletUtil;
import atg.svc.AgentClient;
import atg.svc.agent.environment.EnvironmentForms;
import atg.svc.agent.environment.EnvironmentTools;
import atg.userprofiling.Profile;

import org.junit.jupiter.api.Test;

class CustomerProfileToolsTest {
  @Test
  void aNewActiveCustomerWithoutNamesTakesTheNamesOfAnAddress() throws Exception {
    CustomerProfileTools tools = AgentClient.component("/atg/svc/agent/customer/CustomerProfileTools");
    EnvironmentTools environment = tools.getEnvironmentTools();
    Address address = new Address();
    address.setFirstName("Dana");
    address.setLastName("Ross");
    // The environment tools work through the current request, so a request of a fresh session is
    // bound here and unbound in the finally block so that no other test sees it.
    ServletUtil.setCurrentRequest(EnvironmentForms.newSessionRequest());
    try {
      RepositoryItem customer = environment.getActiveCustomerProfile();
      tools.populateActiveCustomerProfileFromAddress(address);
      assertEquals("Dana Ross", customer.getPropertyValue("firstName") + " " + customer.getPropertyValue("lastName"));

      Profile active = environment.getActiveCustomerProfileComponent();
      // Changing to no item and then setting only a last name gives the active profile one name of
      // its own before the second fill.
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
