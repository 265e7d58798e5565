// Stand-in for the platform class atg.arm.respond.util.validator.ValidationError: one reason a
// message can't be sent, as a message key with its parameters and the exception behind it.
package atg.arm.respond.util.validator;

public class ValidationError {
  private final String mMessageKey;
  private final Object[] mParams;
  private final Throwable mException;

  public ValidationError(String pMessageKey, Object[] pParams) {
    this(pMessageKey, pParams, null);
  }

  public ValidationError(String pMessageKey, Object[] pParams, Throwable pException) {
    mMessageKey = pMessageKey;
    mParams = pParams;
    mException = pException;
  }

  public String getMessageKey() {
    return mMessageKey;
  }

  public Object[] getParams() {
    return mParams;
  }

  public Throwable getException() {
    return mException;
  }

  public String toString() {
    return mMessageKey;
  }
}
