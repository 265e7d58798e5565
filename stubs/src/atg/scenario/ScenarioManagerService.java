// Stand-in for the platform class atg.scenario.ScenarioManagerService: the scenario manager,
// a host that is not rebuilt here. It records each time all processes are asked to update.
package atg.scenario;

import atg.nucleus.GenericService;
import atg.process.ProcessException;

public class ScenarioManagerService extends GenericService {
  private int mAllProcessesUpdateCount;

  /** Updates all scenario processes: here, counts that it was asked to. */
  public synchronized void updateAllProcesses() throws ProcessException {
    mAllProcessesUpdateCount++;
  }

  /** How many times all processes were updated. */
  public synchronized int getAllProcessesUpdateCount() {
    return mAllProcessesUpdateCount;
  }
}
