// Stand-in for the platform class atg.arm.respond.bean.attachment.handler.AttachmentException:
// an attachment could not be found, stored or read.
package atg.arm.respond.bean.attachment.handler;

public class AttachmentException extends Exception {
  public AttachmentException(String pMessage) {
    super(pMessage);
  }

  public AttachmentException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }
}
