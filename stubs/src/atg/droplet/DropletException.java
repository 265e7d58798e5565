// Stand-in for the platform class atg.droplet.DropletException: a form or droplet error, with
// an optional error code.
package atg.droplet;

import javax.servlet.ServletException;

public class DropletException extends ServletException {
  private String mErrorCode;

  public DropletException(String pMessage) {
    super(pMessage);
  }

  public DropletException(String pMessage, String pErrorCode) {
    super(pMessage);
    mErrorCode = pErrorCode;
  }

  public DropletException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }

  public DropletException(String pMessage, Throwable pCause, String pErrorCode) {
    super(pMessage, pCause);
    mErrorCode = pErrorCode;
  }

  public String getErrorCode() {
    return mErrorCode;
  }
}
