// Stand-in for the platform class atg.nucleus.ServiceException: a component failed to start.
package atg.nucleus;

public class ServiceException extends Exception {
  public ServiceException(String pMessage) {
    super(pMessage);
  }

  public ServiceException(Throwable pCause) {
    super(pCause);
  }

  public ServiceException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }
}
