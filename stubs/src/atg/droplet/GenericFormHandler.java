// Stand-in for the platform class atg.droplet.GenericFormHandler: a form handler component,
// with its form exceptions and the redirect after a handler.
package atg.droplet;

import atg.nucleus.GenericService;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import java.io.IOException;
import java.util.Vector;

import javax.servlet.ServletException;

public class GenericFormHandler extends GenericService {
  private final Vector<DropletException> mFormExceptions = new Vector<>();

  /** Called before the form's values are set; the exceptions of an earlier form are cleared. */
  public boolean beforeSet(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
      throws DropletException {
    resetFormExceptions();
    return true;
  }

  /** Called after the form's values are set and its handlers have run. */
  public boolean afterSet(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
      throws DropletException {
    return true;
  }

  public void addFormException(DropletException pException) {
    mFormExceptions.add(pException);
  }

  public Vector<DropletException> getFormExceptions() {
    return mFormExceptions;
  }

  public boolean getFormError() {
    return !mFormExceptions.isEmpty();
  }

  public void resetFormExceptions() {
    mFormExceptions.clear();
  }

  /**
   * With errors, redirects to the error URL (if any) and returns false. Without errors,
   * redirects to the success URL if there is one and returns false. Otherwise returns true,
   * and the page goes on.
   */
  public boolean checkFormRedirect(String pSuccessURL, String pFailureURL,
      DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
    if (getFormError()) {
      if (pFailureURL != null) {
        pResponse.sendRedirect(pFailureURL);
        return false;
      }
      return true;
    }
    if (pSuccessURL != null) {
      pResponse.sendRedirect(pSuccessURL);
      return false;
    }
    return true;
  }
}
