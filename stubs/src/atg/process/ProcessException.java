// Stand-in for the platform class atg.process.ProcessException: a scenario process failed.
package atg.process;

public class ProcessException extends Exception {
  public ProcessException(String pMessage) {
    super(pMessage);
  }
}
