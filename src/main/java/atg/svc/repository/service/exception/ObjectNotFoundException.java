package atg.svc.repository.service.exception;

import atg.svc.exception.SvcException;

/**
 * Thrown when a named object, such as an option, a tab or a panel, does not exist.
 */
public class ObjectNotFoundException extends SvcException
{
  /** Creates an exception with an error message. */
  public ObjectNotFoundException(String pStr)
  {
    super(pStr);
  }
}
