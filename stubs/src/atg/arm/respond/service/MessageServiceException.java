// Stand-in for the platform class atg.arm.respond.service.MessageServiceException: the message
// service could not make, store or send a message.
package atg.arm.respond.service;

public class MessageServiceException extends Exception {
  public MessageServiceException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }
}
