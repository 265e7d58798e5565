// Stand-in for the platform class atg.ticketing.TicketingException: a ticketing operation failed.
package atg.ticketing;

public class TicketingException extends Exception {
  public TicketingException(String pMessage) {
    super(pMessage);
  }

  public TicketingException(Throwable pCause) {
    super(pCause);
  }

  public TicketingException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }
}
