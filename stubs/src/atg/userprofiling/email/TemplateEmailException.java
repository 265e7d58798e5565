// Stand-in for the platform class atg.userprofiling.email.TemplateEmailException: an e-mail
// could not be made or sent.
package atg.userprofiling.email;

public class TemplateEmailException extends Exception {
  public TemplateEmailException(String pMessage) {
    super(pMessage);
  }

  public TemplateEmailException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }
}
