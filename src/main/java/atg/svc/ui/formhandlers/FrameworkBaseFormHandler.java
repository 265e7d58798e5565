package atg.svc.ui.formhandlers;

import atg.core.util.StringUtils;
import atg.droplet.DropletException;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import java.io.IOException;

/**
 * The base of the framework's form handlers: the form error check at the top of a handler,
 * form errors whose user messages take parameters, and redirects.
 */
public class FrameworkBaseFormHandler extends ServiceFormHandler {

  /**
   * Checks the form for errors. Returns 0 when there are none. Otherwise it redirects to the
   * error URL and returns 2, or, with no error URL, returns 1: the handler stops and the page
   * is shown again.
   */
  public int checkFormError(String pErrorURL, DynamoHttpServletRequest pRequest,
      DynamoHttpServletResponse pResponse) throws IOException {
    if (!getFormError()) {
      return 0;
    }
    if (StringUtils.isBlank(pErrorURL)) {
      return 1;
    }
    redirect(pRequest, pResponse, pErrorURL);
    return 2;
  }

  /**
   * Adds a form error whose code is the key and whose message is the user message of the key
   * (the key itself when the bundle has no such message), filled in with the parameters.
   * The exception, request and response may be null.
   */
  public void processException(Throwable pException, String pMessageKey,
      DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse, Object[] pParams) {
    addFormException(new DropletException(getUserMessage(pException, pMessageKey, pParams), pException, pMessageKey));
  }

  /** Redirects the response to the URL, when there is one. */
  public void redirect(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse,
      String pURL) throws IOException {
    if (pURL != null) {
      pResponse.sendRedirect(pURL);
    }
  }
}
