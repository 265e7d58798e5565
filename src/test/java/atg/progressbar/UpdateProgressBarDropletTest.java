/*
 * Checks over HTTP that the progress bar droplet marks a process and one of its states as current,
 * remembers visited states, and keeps this progress per browser session. Each AgentClient has its
 * own cookies and so its own session, which lets the second test compare two sessions.
 */
package atg.progressbar;

import static org.junit.jupiter.api.Assertions.assertEquals;

import atg.svc.AgentClient;

import org.junit.jupiter.api.Test;

class UpdateProgressBarDropletTest {
  private static final String DROPLET = "/atg/progressbar/UpdateProgressBarDroplet";
  private static final String BAR = "/atg/progressbar/ProgressBar";

  @Test
  void processAndStateMakeRootAndChildCurrent() {
    AgentClient agent = new AgentClient();
    // Naming both process and state makes CustomerProcess current and TicketProcess not, and makes
    // EditCustomer both current and visited.
    agent.droplet(DROPLET, "progressBar", BAR, "process", "customer", "state", "edit");
    assertEquals("true", agent.bean("/atg/progressbar/CustomerProcess.current"));
    assertEquals("false", agent.bean("/atg/progressbar/TicketProcess.current"));
    assertEquals("true", agent.bean("/atg/progressbar/EditCustomer.current"));
    assertEquals("true", agent.bean("/atg/progressbar/EditCustomer.visited"));
    assertEquals("false", agent.bean("/atg/progressbar/FindCustomer.current"));

    // With only a state given, the session's customer process still applies, and EditCustomer
    // stays visited after it stops being current.
    agent.droplet(DROPLET, "progressBar", BAR, "state", "confirm");
    assertEquals("true", agent.bean("/atg/progressbar/ConfirmCustomer.current"));
    assertEquals("false", agent.bean("/atg/progressbar/EditCustomer.current"));
    assertEquals("true", agent.bean("/atg/progressbar/EditCustomer.visited"));

    // A state that no child matches leaves every child of the process not current.
    agent.droplet(DROPLET, "progressBar", BAR, "state", "nowhere");
    for (String child : new String[] { "FindCustomer", "EditCustomer", "ConfirmCustomer" })
      assertEquals("false", agent.bean("/atg/progressbar/" + child + ".current"));
  }

  @Test
  void eachSessionHasItsOwnProgress() {
    new AgentClient().droplet(DROPLET, "progressBar", BAR, "process", "ticket", "state", "create");
    // A fresh client is a new session, so the ticket process made current in the first session is
    // not current here.
    AgentClient other = new AgentClient();
    assertEquals("false", other.bean("/atg/progressbar/TicketProcess.current"));
  }
}
