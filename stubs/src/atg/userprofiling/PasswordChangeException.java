// Stand-in for the platform class atg.userprofiling.PasswordChangeException: a password change
// was refused; the message says why.
package atg.userprofiling;

public class PasswordChangeException extends Exception {
  public PasswordChangeException(String pMessage) {
    super(pMessage);
  }
}
