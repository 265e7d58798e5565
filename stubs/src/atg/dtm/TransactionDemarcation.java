// Stand-in for the platform class atg.dtm.TransactionDemarcation: joins the transaction in
// progress or begins one, and ends what it began.
package atg.dtm;

import javax.transaction.Status;
import javax.transaction.TransactionManager;

public class TransactionDemarcation {
  /** Joins the transaction in progress, or begins one. */
  public static final int REQUIRED = 3;

  private TransactionManager mTransactionManager;
  private boolean mBegan;

  public void begin(TransactionManager pTransactionManager, int pMode) throws TransactionDemarcationException {
    if (pMode != REQUIRED)
      throw new TransactionDemarcationException("Unsupported transaction mode " + pMode, null);
    mTransactionManager = pTransactionManager;
    try {
      mBegan = pTransactionManager.getTransaction() == null;
      if (mBegan)
        pTransactionManager.begin();
    } catch (Exception e) {
      throw new TransactionDemarcationException("Unable to begin a transaction", e);
    }
  }

  /** Ends the transaction this demarcation began: commits it, or rolls it back if marked so. */
  public int end() throws TransactionDemarcationException {
    return end(false);
  }

  /** Ends the transaction; with pRollback, it is rolled back (or marked so, if it was joined). */
  public int end(boolean pRollback) throws TransactionDemarcationException {
    if (mTransactionManager == null)
      return Status.STATUS_NO_TRANSACTION;
    try {
      if (mBegan) {
        if (pRollback || mTransactionManager.getStatus() == Status.STATUS_MARKED_ROLLBACK) {
          mTransactionManager.rollback();
          return Status.STATUS_ROLLEDBACK;
        }
        mTransactionManager.commit();
        return Status.STATUS_COMMITTED;
      }
      if (pRollback && mTransactionManager.getTransaction() != null)
        mTransactionManager.setRollbackOnly();
      return mTransactionManager.getStatus();
    } catch (Exception e) {
      throw new TransactionDemarcationException("Unable to end the transaction", e);
    } finally {
      mBegan = false;
      mTransactionManager = null;
    }
  }
}
