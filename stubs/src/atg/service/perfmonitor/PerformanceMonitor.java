// Stand-in for the platform class atg.service.perfmonitor.PerformanceMonitor: when the system
// property atg.perfmonitor is true, it keeps each thread's stack of started operations.
package atg.service.perfmonitor;

import java.util.ArrayDeque;
import java.util.Deque;

public class PerformanceMonitor {
  private static final boolean sEnabled = Boolean.getBoolean("atg.perfmonitor");
  private static final ThreadLocal<Deque<String>> sStack = ThreadLocal.withInitial(ArrayDeque::new);

  public static boolean isEnabled() {
    return sEnabled;
  }

  public static void startOperation(String pName, String pParameter) {
    sStack.get().push(pName + ": " + pParameter);
  }

  /** Ends the thread's last started operation, which must be the one named. */
  public static void endOperation(String pName, String pParameter) throws PerfStackMismatchException {
    String operation = pName + ": " + pParameter;
    String started = sStack.get().peek();
    if (!operation.equals(started))
      throw new PerfStackMismatchException("Ending " + operation + " while " + started + " is running");
    sStack.get().pop();
  }
}
