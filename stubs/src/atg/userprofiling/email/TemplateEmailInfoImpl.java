// Stand-in for the platform class atg.userprofiling.email.TemplateEmailInfoImpl: what an e-mail
// made from a template is: the template (a class-path resource), the sender, the subject and
// the locale of its reader.
package atg.userprofiling.email;

import java.util.Locale;

public class TemplateEmailInfoImpl {
  private String mTemplateURL;
  private String mMessageFrom;
  private String mMessageSubject;
  private Locale mMessageResourceLocale;

  /** The template: a class-path resource whose ${name} marks are replaced by parameters. */
  public String getTemplateURL() {
    return mTemplateURL;
  }

  public void setTemplateURL(String pTemplateURL) {
    mTemplateURL = pTemplateURL;
  }

  public String getMessageFrom() {
    return mMessageFrom;
  }

  public void setMessageFrom(String pMessageFrom) {
    mMessageFrom = pMessageFrom;
  }

  public String getMessageSubject() {
    return mMessageSubject;
  }

  public void setMessageSubject(String pMessageSubject) {
    mMessageSubject = pMessageSubject;
  }

  /** The locale of the message's reader, given as its Content-Language. */
  public Locale getMessageResourceLocale() {
    return mMessageResourceLocale;
  }

  public void setMessageResourceLocale(Locale pMessageResourceLocale) {
    mMessageResourceLocale = pMessageResourceLocale;
  }
}
