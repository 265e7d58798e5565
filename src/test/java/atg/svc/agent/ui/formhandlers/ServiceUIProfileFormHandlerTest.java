package atg.svc.agent.ui.formhandlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import atg.svc.AgentClient;
import atg.svc.agent.environment.EnvironmentForms;

import org.junit.jupiter.api.Test;

/**
 * Checks that the service profile form switches the viewed customer by id, and that an unknown id
 * gives a new transient profile rather than one carrying that id.
 */
class ServiceUIProfileFormHandlerTest {
  private static final String FORM = "/atg/svc/agent/ui/formhandlers/ServiceUIProfileFormHandler";
  private static final String VIEWED = "/atg/userprofiling/ServiceCustomerProfile";

  @Test
  void agentViewsACustomerAndAnUnknownIdGivesANewAnonymousProfile() {
    AgentClient agent = EnvironmentForms.agent("agent1");
    // The known id customer-2 loads a stored profile, recognised by its first name.
    agent.post(FORM + ".customerId", "customer-2", FORM + ".changeUser", "View");
    assertEquals("Maria", agent.bean(VIEWED + ".firstName"));

    agent.post(FORM + ".customerId", "no-such-customer", FORM + ".changeUser", "View");
    assertEquals("true", agent.bean(VIEWED + ".transient"));
    assertNotEquals("no-such-customer", agent.bean(VIEWED + ".repositoryId"));
  }
}
