package atg.svc.agent.environment;

import atg.core.exception.ContainerException;

/**
 * This is the exception thrown by the EnvironmentMonitor and EnvironmentTools interfaces
 * and classes.
 */

public class EnvironmentException extends ContainerException
{
  /**
   * Version id of the class.
   */
  public static String CLASS_VERSION = "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/environment/EnvironmentException.java#3 $$Change: 1174351 $";

  /**
   * Fixed serialization id. Changing it makes instances serialized by earlier builds fail to
   * deserialize with InvalidClassException.
   */
  private static final long serialVersionUID = 3934999736886754947L;

  /**
   * Creates an exception without an error message.
   */
  public EnvironmentException ()
  {
    super();
  }

  /**
   * Creates an exception with an error message.
   */
  public EnvironmentException (String pStr)
  {
    super(pStr);
  }

  /**
   * Creates an exception that wraps an existing Throwable object.
   */
  public EnvironmentException (Throwable pSourceException)
  {
    super(pSourceException);
  }

  /**
   * Creates an exception that wraps an existing Throwable object and
   * includes an error message.
   */
  public EnvironmentException (String pStr, Throwable pSourceException)
  {
    super(pStr, pSourceException);
  }
}
