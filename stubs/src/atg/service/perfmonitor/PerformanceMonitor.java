// Stand-in for the platform class atg.service.perfmonitor.PerformanceMonitor: when the system
// property atg.perfmonitor is true, it keeps each thread's stack of started operations and
// their total times.
package atg.service.perfmonitor;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PerformanceMonitor {
  private static final boolean sEnabled = Boolean.getBoolean("atg.perfmonitor");
  private static final ThreadLocal<Deque<Object[]>> sStack = ThreadLocal.withInitial(ArrayDeque::new);
  private static final Map<String, Long> sTotalNanos = new ConcurrentHashMap<>();

  public static boolean isEnabled() {
    return sEnabled;
  }

  public static void startOperation(String pName, String pParameter) {
    sStack.get().push(new Object[] { pName + ": " + pParameter, System.nanoTime() });
  }

  /** Ends the thread's last started operation, which must be the one named. */
  public static void endOperation(String pName, String pParameter) throws PerfStackMismatchException {
    String operation = pName + ": " + pParameter;
    Object[] started = sStack.get().peek();
    if (started == null || !started[0].equals(operation))
      throw new PerfStackMismatchException("Ending " + operation + " while "
          + (started == null ? "no operation" : started[0]) + " is running");
    sStack.get().pop();
    sTotalNanos.merge(operation, System.nanoTime() - (Long) started[1], Long::sum);
  }

  /** The total time the operations of that name and parameter took, in nanoseconds. */
  public static long getTotalTime(String pName, String pParameter) {
    return sTotalNanos.getOrDefault(pName + ": " + pParameter, 0L);
  }
}
