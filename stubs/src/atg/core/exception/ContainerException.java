// Stand-in for the platform class atg.core.exception.ContainerException: an exception that
// can carry the exception it wraps.
package atg.core.exception;

public class ContainerException extends Exception {
  public ContainerException() {
  }

  public ContainerException(String pMessage) {
    super(pMessage);
  }

  public ContainerException(Throwable pCause) {
    super(pCause);
  }

  public ContainerException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }
}
