package atg.svc.ui.formhandlers;

import atg.core.util.ResourceUtils;
import atg.droplet.DropletException;
import atg.droplet.GenericFormHandler;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import java.util.MissingResourceException;

/**
 * The base of the service applications' form handlers: the URLs a handler redirects to, and
 * the bundle of user messages that errors are reported with.
 */
public class ServiceFormHandler extends GenericFormHandler {
  //---------------------------------------------------------------------------
  // property: SuccessURL
  protected String mSuccessURL;

  /** @return The URL to redirect to when a handler succeeds. */
  public String getSuccessURL() {
    return mSuccessURL;
  }

  /** @param pSuccessURL The URL to redirect to when a handler succeeds. */
  public void setSuccessURL(String pSuccessURL) {
    mSuccessURL = pSuccessURL;
  }

  //---------------------------------------------------------------------------
  // property: ErrorURL
  protected String mErrorURL;

  /** @return The URL to redirect to when a handler fails. */
  public String getErrorURL() {
    return mErrorURL;
  }

  /** @param pErrorURL The URL to redirect to when a handler fails. */
  public void setErrorURL(String pErrorURL) {
    mErrorURL = pErrorURL;
  }

  //---------------------------------------------------------------------------
  // property: UserMessagesResourceBundle
  protected String mUserMessagesResourceBundle = "atg.svc.ui.formhandlers.UserMessages";

  /** @return The name of the resource bundle of the messages shown to the user. */
  public String getUserMessagesResourceBundle() {
    return mUserMessagesResourceBundle;
  }

  /** @param pUserMessagesResourceBundle The name of the bundle of user messages. */
  public void setUserMessagesResourceBundle(String pUserMessagesResourceBundle) {
    mUserMessagesResourceBundle = pUserMessagesResourceBundle;
  }

  //---------------------------------------------------------------------------
  /**
   * Reports an error to the user and logs it: adds a form exception whose message is the user
   * message of the key (the key itself when the bundle has no such message).
   *
   * @param pException The exception that occurred, or null.
   * @param pMessageKey The key of the user message.
   * @param pRequest The current request, or null.
   * @param pResponse The current response, or null.
   */
  public void processExceptionAndLog(Throwable pException, String pMessageKey,
                                     DynamoHttpServletRequest pRequest,
                                     DynamoHttpServletResponse pResponse) {
    String message = getUserMessage(pException, pMessageKey, null);
    if (isLoggingError())
      logError(message, pException);
    addFormException(new DropletException(message, pException, pMessageKey));
  }

  /**
   * The user message of a key (the key itself when the bundle has no such message, the
   * exception when there is no key), filled in with the parameters.
   */
  protected String getUserMessage(Throwable pException, String pMessageKey, Object[] pParams) {
    String message = pMessageKey != null ? pMessageKey : String.valueOf(pException);
    try {
      return ResourceUtils.getMsgResource(message, getUserMessagesResourceBundle(),
          ResourceUtils.getBundle(getUserMessagesResourceBundle()), pParams);
    } catch (MissingResourceException e) {
      return message;
    }
  }
}
