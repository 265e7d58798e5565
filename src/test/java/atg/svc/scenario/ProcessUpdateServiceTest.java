/*
 * Checks that ProcessUpdateService passes updateAllProcesses to its scenario manager once per
 * call, inside a transaction, and only while its message source is started. A replacement manager
 * records the transaction active on the calling thread when it is reached. The finally block
 * restarts the source and puts the real manager back, since both belong to a shared server
 * component.
 */
package atg.svc.scenario;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import atg.scenario.ScenarioManagerService;
import atg.svc.AgentClient;

import java.util.ArrayList;
import java.util.List;

import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

import org.junit.jupiter.api.Test;

class ProcessUpdateServiceTest {
  /** The service sends the message in a transaction; as its port's sink it updates all processes. */
  @Test
  void updateAllProcessesSendsOneMessageOnlyOnceTheSourceIsStarted() throws Exception {
    ProcessUpdateService service = AgentClient.component("/atg/svc/scenario/ProcessUpdateService");
    TransactionManager tm = AgentClient.component("/atg/dynamo/transaction/TransactionManager");
    ScenarioManagerService manager = service.getScenarioManagerService();
    // The count is compared with its value before the call, not a fixed number, so earlier updates
    // do not matter.
    int before = manager.getAllProcessesUpdateCount();
    service.updateAllProcesses();
    assertEquals(before + 1, manager.getAllProcessesUpdateCount());

    List<Transaction> updates = new ArrayList<>();
    service.setScenarioManagerService(new ScenarioManagerService() {
      public void updateAllProcesses() {
        try {
          updates.add(tm.getTransaction());
        } catch (SystemException e) {
          throw new IllegalStateException(e);
        }
      }
    });
    try {
      service.updateAllProcesses();
      assertEquals(1, updates.size());
      assertNotNull(updates.get(0));
      assertNull(tm.getTransaction());
      service.stopMessageSource();
      // With the source stopped, the call does not reach the manager, so the list still holds one
      // entry.
      service.updateAllProcesses();
      assertEquals(1, updates.size());
    } finally {
      service.startMessageSource();
      service.setScenarioManagerService(manager);
    }
  }
}
