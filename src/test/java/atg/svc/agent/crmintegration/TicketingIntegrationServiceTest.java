/*
 * Uses the running program's integration service to create a ticket keyed by an external system
 * and id, find it, and move it to new external ids. One move passes an agent item, and the others
 * pass a login and password. The finally block deletes the ticket so that later runs find no
 * leftover.
 */
package atg.svc.agent.crmintegration;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.repository.RepositoryItem;
import atg.svc.AgentClient;
import atg.userprofiling.ProfileTools;

import org.junit.jupiter.api.Test;

class TicketingIntegrationServiceTest {
  @Test
  void createFindAndRelinkATicketOfAnExternalSystem() throws Exception {
    TicketingIntegrationService service = AgentClient.component("/atg/svc/agent/crmintegration/TicketingIntegrationService");
    RepositoryItem agent = ((ProfileTools) AgentClient.component("/atg/userprofiling/ProfileTools")).getItem("agent1", null);
    RepositoryItem ticket = service.createTicket("crm", "EXT-1", agent);
    try {
      assertFalse(ticket.isTransient());
      assertSame(ticket, service.findTicket("crm", "EXT-1"));
      // An external id with no ticket gives null, not an exception.
      assertNull(service.findTicket("crm", "EXT-404"));

      assertTrue(service.changeExternalTicketId("crm", "EXT-1", "EXT-2", agent));
      assertNull(service.findTicket("crm", "EXT-1"));
      // A wrong password makes the change return false and leaves the ticket under EXT-2, as the
      // next assertion checks.
      assertFalse(service.changeExternalTicketId("crm", "EXT-2", "EXT-3", "agent1", "wrong"));
      assertSame(ticket, service.findTicket("crm", "EXT-2"));
      assertTrue(service.changeExternalTicketId("crm", "EXT-2", "EXT-3", "agent1", "agent1pass"));
      assertSame(ticket, service.findTicket("crm", "EXT-3"));
    } finally {
      service.getTicketingManager().deleteTicket(ticket, agent);
    }
  }
}
