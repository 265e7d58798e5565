// Stand-in for the platform class atg.service.perfmonitor.PerfStackMismatchException: an
// operation ended that is not the last one the thread started.
package atg.service.perfmonitor;

public class PerfStackMismatchException extends Exception {
  public PerfStackMismatchException(String pMessage) {
    super(pMessage);
  }
}
