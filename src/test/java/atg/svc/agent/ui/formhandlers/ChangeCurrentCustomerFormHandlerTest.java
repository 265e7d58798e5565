/*
 * Checks the customer change form handler, which switches the active customer by login. A found
 * login becomes the active customer and is announced, while an unknown login shows a cause and
 * leaves the customer unchanged. A customer created after switching to a customer is expected in
 * realm-1, and can later be found again by its login.
 */
package atg.svc.agent.ui.formhandlers;

import static atg.svc.agent.environment.EnvironmentForms.agent;
import static atg.svc.agent.environment.EnvironmentForms.change;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.svc.AgentClient;
import atg.svc.agent.environment.EnvironmentForms;

import org.junit.jupiter.api.Test;

class ChangeCurrentCustomerFormHandlerTest {
  static final String FORM = "/atg/svc/agent/ui/formhandlers/ChangeCurrentCustomerFormHandler";
  static final String CUSTOMER = "/atg/userprofiling/ActiveCustomerProfile";

  @Test
  void theCustomerIsChangedByLogin() {
    AgentClient agent = agent("agent1");
    // The spaces around the login do not stop the lookup.
    change(agent, FORM, null, "changeProfileName", " wei.chen@example.com ");
    assertEquals("customer-3", agent.bean(CUSTOMER + ".repositoryId"));
    assertTrue(agent.bean("/atg/web/messaging/UserMessages").contains("The active customer is now Wei Chen."));

    // The unknown login shows its cause in the page, and customer-3 stays active.
    String body = change(agent, FORM, null, "changeProfileName", "nobody@example.com").body();
    assertTrue(body.contains("cause: Unable to find a profile with the login nobody@example.com."), body);
    assertEquals("customer-3", agent.bean(CUSTOMER + ".repositoryId"));
  }

  @Test
  void aCustomerCreatedWhileASiteIsCurrentIsInItsRealm() {
    AgentClient agent = agent("agent1");
    // A customer is made active first, and the profile created next is expected to get realm-1.
    change(agent, FORM, null, "changeProfileName", "john.doe@example.com");
    change(agent, EnvironmentForms.CHANGE, "newCustomer");
    String form = "/atg/svc/agent/ui/formhandlers/NewCustomerProfileFormHandler";
    agent.post(form + ".value.login", "ann.realm@example.com", form + ".value.email", "ann.realm@example.com",
        form + ".value.firstName", "Ann", form + ".value.lastName", "Lee", form + ".update", "Save");
    String created = agent.bean(CUSTOMER + ".repositoryId");
    assertEquals("realm-1", agent.bean(CUSTOMER + ".realmId"));

    // Switching to another customer and back by the new login must reach the profile that was just
    // created.
    change(agent, FORM, null, "changeProfileName", "wei.chen@example.com");
    change(agent, FORM, null, "changeProfileName", "ann.realm@example.com");
    assertEquals(created, agent.bean(CUSTOMER + ".repositoryId"));
  }
}
