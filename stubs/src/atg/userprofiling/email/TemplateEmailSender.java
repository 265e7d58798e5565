// Stand-in for the platform class atg.userprofiling.email.TemplateEmailSender: makes a MIME
// message from a template and its parameters, and hands it to the e-mail sender (emailSender).
package atg.userprofiling.email;

import atg.nucleus.GenericService;
import atg.service.email.SMTPEmailSender;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Fills a text template read from the class path by plain ${name} substitution and sends it to one
 * address, unlike the platform's TemplateEmailSender, which renders its template URL as a page
 * through the request pipeline.
 */
public class TemplateEmailSender extends GenericService {
  private static final Pattern PARAMETER = Pattern.compile("\\$\\{(\\w+)\\}");

  private SMTPEmailSender mEmailSender;

  public SMTPEmailSender getEmailSender() {
    return mEmailSender;
  }

  public void setEmailSender(SMTPEmailSender pEmailSender) {
    mEmailSender = pEmailSender;
  }

  /**
   * Sends the template's message, each ${name} replaced by that parameter (empty if it has
   * none), to a recipient; with pSeparateThread, the made message is sent by a thread of its
   * own, which logs a failure.
   */
  public void sendEmailMessage(TemplateEmailInfoImpl pInfo, Map<?, ?> pParameters, String pRecipient,
      boolean pSeparateThread) throws TemplateEmailException {
    MimeMessage message;
    try {
      message = new MimeMessage(Session.getInstance(new Properties()));
      message.setFrom(new InternetAddress(pInfo.getMessageFrom()));
      message.setRecipient(Message.RecipientType.TO, new InternetAddress(pRecipient));
      message.setSubject(pInfo.getMessageSubject(), "UTF-8");
      message.setText(render(pInfo.getTemplateURL(), pParameters), "UTF-8");
      if (pInfo.getMessageResourceLocale() != null)
        message.setContentLanguage(new String[] { pInfo.getMessageResourceLocale().toLanguageTag() });
    } catch (MessagingException | IOException e) {
      throw new TemplateEmailException("Unable to make the e-mail to " + pRecipient, e);
    }
    if (!pSeparateThread) {
      send(message);
      return;
    }
    new Thread(() -> {
      try {
        send(message);
      } catch (TemplateEmailException e) {
        if (isLoggingError())
          logError(e);
      }
    }, "TemplateEmailSender").start();
  }

  private void send(MimeMessage pMessage) throws TemplateEmailException {
    try {
      mEmailSender.sendEmailMessage(pMessage);
    } catch (MessagingException | IOException e) {
      throw new TemplateEmailException("Unable to send the e-mail", e);
    }
  }

  private String render(String pTemplate, Map<?, ?> pParameters) throws IOException {
    InputStream in = pTemplate == null ? null : getClass().getClassLoader().getResourceAsStream(pTemplate);
    if (in == null)
      throw new IOException("No e-mail template " + pTemplate);
    String text;
    try (in) {
      text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
    Matcher marks = PARAMETER.matcher(text);
    StringBuilder body = new StringBuilder();
    while (marks.find()) {
      Object value = pParameters == null ? null : pParameters.get(marks.group(1));
      marks.appendReplacement(body, Matcher.quoteReplacement(value == null ? "" : value.toString()));
    }
    return marks.appendTail(body).toString();
  }
}
