// Stand-in for the platform class atg.arm.respond.service.MessageServiceValidationException:
// a change to a message was refused, for the validation errors it holds.
package atg.arm.respond.service;

import java.util.List;

public class MessageServiceValidationException extends MessageServiceException {
  private final List mValidationErrors;

  public MessageServiceValidationException(List pValidationErrors) {
    super("The message is not valid: " + pValidationErrors, null);
    mValidationErrors = pValidationErrors;
  }

  public List getValidationErrors() {
    return mValidationErrors;
  }
}
