package atg.svc.ui.formhandlers;

import atg.core.util.StringUtils;
import atg.droplet.DropletException;
import atg.droplet.GenericFormHandler;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The base of the framework's form handlers: the success and error URLs, the form error
 * check at the top of a handler, and the turning of exceptions into form errors whose
 * messages come from the user messages bundle.
 */
public class FrameworkBaseFormHandler extends GenericFormHandler {

  protected String mSuccessURL;
  protected String mErrorURL;
  protected String mUserMessagesResourceBundleName;

  /** The URL to redirect to when a handler succeeds. */
  public String getSuccessURL() {
    return mSuccessURL;
  }

  public void setSuccessURL(String pSuccessURL) {
    mSuccessURL = pSuccessURL;
  }

  /** The URL to redirect to when a handler meets form errors. */
  public String getErrorURL() {
    return mErrorURL;
  }

  public void setErrorURL(String pErrorURL) {
    mErrorURL = pErrorURL;
  }

  /** The bundle whose keys give the messages of form errors; a key it lacks is the message. */
  public String getUserMessagesResourceBundleName() {
    return mUserMessagesResourceBundleName;
  }

  public void setUserMessagesResourceBundleName(String pUserMessagesResourceBundleName) {
    mUserMessagesResourceBundleName = pUserMessagesResourceBundleName;
  }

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
   * Logs the exception, if any, with the message of the key, and adds the message as a form
   * error. The request and response may be null.
   */
  public void processExceptionAndLog(Throwable pException, String pMessageKey,
      DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) {
    if (isLoggingError()) {
      logError(getUserMessage(pMessageKey, null, pRequest), pException);
    }
    processException(pException, pMessageKey, pRequest, pResponse, null);
  }

  /**
   * Adds a form error whose code is the key and whose message is the key's message, formatted
   * with the parameters.
   */
  public void processException(Throwable pException, String pMessageKey,
      DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse, Object[] pParams) {
    addFormException(new DropletException(getUserMessage(pMessageKey, pParams, pRequest), pException,
        pMessageKey));
  }

  /** Redirects the response to the URL, when there is one. */
  public void redirect(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse,
      String pURL) throws IOException {
    if (pURL != null) {
      pResponse.sendRedirect(pURL);
    }
  }

  /** The message of a key in the request's locale, or the key itself when the bundle lacks it. */
  protected String getUserMessage(String pMessageKey, Object[] pParams, DynamoHttpServletRequest pRequest) {
    String message = pMessageKey;
    if (pMessageKey != null && getUserMessagesResourceBundleName() != null) {
      Locale locale = pRequest == null ? Locale.getDefault() : pRequest.getLocale();
      try {
        message = ResourceBundle.getBundle(getUserMessagesResourceBundleName(), locale).getString(pMessageKey);
      } catch (MissingResourceException e) {
        // the key is the message
      }
    }
    return pParams == null || message == null ? message : MessageFormat.format(message, pParams);
  }
}
