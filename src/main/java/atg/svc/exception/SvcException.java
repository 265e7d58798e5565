package atg.svc.exception;

/**
 * The base exception of the service application's own code.
 */
public class SvcException extends Exception
{
  /** Creates an exception without an error message. */
  public SvcException()
  {
    super();
  }

  /** Creates an exception with an error message. */
  public SvcException(String pStr)
  {
    super(pStr);
  }

  /** Creates an exception that wraps an existing Throwable object. */
  public SvcException(Throwable pSourceException)
  {
    super(pSourceException);
  }

  /** Creates an exception that wraps an existing Throwable object and includes an error message. */
  public SvcException(String pStr, Throwable pSourceException)
  {
    super(pStr, pSourceException);
  }
}
