// Stand-in for the platform class atg.dtm.TransactionDemarcationException: a transaction could
// not be begun or ended.
package atg.dtm;

public class TransactionDemarcationException extends Exception {
  public TransactionDemarcationException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }
}
