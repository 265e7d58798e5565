/*
 * Drives the address book form through adding, updating and removing one home address of the
 * active customer. It then checks that each of the three posts was recorded twice with the same
 * text: once as a ProfileUpdate event of the agent's session, and once as a profileUpdate activity
 * on the current ticket.
 */
package atg.svc.agent.profile;

import static org.junit.jupiter.api.Assertions.assertEquals;

import atg.repository.RepositoryItem;
import atg.svc.AgentClient;
import atg.svc.agent.environment.EnvironmentForms;

import org.junit.jupiter.api.Test;

class AddressAuditEventListenerTest {
  private static final String FORM = "/atg/userprofiling/address/AddressBookFormHandler";
  private static final String ACTIVITIES = "/atg/svc/ticketing/TicketHolder.currentTicket.activities";

  @Test
  void eachAddressChangeOfTheActiveCustomerIsAnEventAndATicketActivity() throws Exception {
    AgentClient agent = EnvironmentForms.agent("agent1");
    agent.post(FORM + ".addressName", "home", FORM + ".address.city", "Springfield", FORM + ".addAddress", "Add");
    agent.post(FORM + ".addressName", "home", FORM + ".address.city", "Shelbyville", FORM + ".updateAddress", "Update");
    agent.post(FORM + ".addressName", "home", FORM + ".removeAddress", "Remove");

    // Each entry reads old -> new for the home address city, so the add starts from null and the
    // remove ends at null.
    String[] changes = { "[secondaryAddresses.home.city: null -> Springfield]",
        "[secondaryAddresses.home.city: Springfield -> Shelbyville]", "[secondaryAddresses.home.city: Shelbyville -> null]" };
    RepositoryItem[] events = EnvironmentForms.events("ProfileUpdate", agent.sessionId());
    assertEquals(3, events.length);
    // Event i and activity i are both compared to change i, so events and activities must keep the
    // order of the posts.
    for (int i = 0; i < 3; i++) {
      assertEquals(changes[i], String.valueOf(events[i].getPropertyValue("propertyUpdates")));
      assertEquals("profileUpdate", agent.bean(ACTIVITIES + "." + i + ".activityType"));
      assertEquals(changes[i], agent.bean(ACTIVITIES + "." + i + ".propertyUpdates"));
    }
  }
}
