package atg.svc.agent.ui.formhandlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.repository.Repository;
import atg.repository.RepositoryItem;
import atg.svc.AgentClient;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Tests the outbound message form: sending e-mail to the ticket's customer, saving and discarding
 * a draft, inserting a template, switching channel, and handling attachments. Results are read
 * from the mail files through Mail.sent, from the ticket holder's bean paths, and from the stored
 * draft, which is found by the id in the ticket's workInProgress property. Subjects carry
 * System.nanoTime, so messages that earlier runs left in the shared mail folder are not counted.
 */
class OutboundMessageFormHandlerTest {
  static final String FORM = "/atg/svc/agent/ui/formhandlers/OutboundMessageFormHandler";

  /** The active ticket's unfinished message, as stored, or null. */
  static RepositoryItem draft(AgentClient pAgent) throws Exception {
    String id = pAgent.bean(Mail.TICKET + ".workInProgress");
    Repository tickets = AgentClient.component("/atg/ticketing/TicketingRepository");
    // An empty workInProgress id means there is no draft, so no repository lookup is made.
    return id.isEmpty() ? null : tickets.getItem(id, "outboundMessageActivity");
  }

  /**
   * Builds the post from the fixed to, subject, text and successURL pairs, then pMore, then the
   * handler named by pHandler with the value Go last. The array holds the form length plus the
   * pMore length plus two; with one extra pair that is 8 + 2 + 2 = 12 strings.
   */
  static HttpResponse<String> compose(AgentClient pAgent, String pTo, String pSubject, String pHandler, String... pMore) {
    String[] form = { FORM + ".to", pTo, FORM + ".subject", pSubject, FORM + ".textBody", "Your parcel left today.",
        FORM + ".successURL", "/agent/main.jsp" };
    String[] all = new String[form.length + pMore.length + 2];
    System.arraycopy(form, 0, all, 0, form.length);
    System.arraycopy(pMore, 0, all, form.length, pMore.length);
    all[all.length - 2] = FORM + "." + pHandler;
    all[all.length - 1] = "Go";
    return pAgent.post(all);
  }

  @Test
  void composeSendSaveDiscardTemplateAndChannel() throws Exception {
    AgentClient agent = Mail.agentWithCustomer();
    String subject = "Your order " + System.nanoTime();

    // A malformed address is refused, and nothing with this subject is written to the mail folder.
    String body = compose(agent, "wei.chen at example", subject, "send").body();
    assertTrue(body.contains("formException: response.error.address.invalid: The address wei.chen at example"
        + " is not a valid e-mail address."), body);
    assertEquals(0, Mail.sent(subject).size());

    // A valid send redirects and writes exactly one message, whose body is the text after the
    // blank line that ends the headers. The subject is recorded as the ticket's first activity.
    assertEquals(302, compose(agent, Mail.CUSTOMER_EMAIL, subject, "send").statusCode());
    List<String> sent = Mail.sent(subject);
    assertEquals(1, sent.size());
    assertTrue(sent.get(0).contains("\r\nTo: " + Mail.CUSTOMER_EMAIL + "\r\n"));
    assertTrue(sent.get(0).endsWith("\r\n\r\nYour parcel left today."));
    assertEquals(subject, agent.bean(Mail.TICKET + ".activities.0.subject"));

    String ticketId = agent.bean(Mail.TICKET + ".repositoryId");
    // Save needs the ticket id and stores the draft; discard then removes it, leaving no draft.
    compose(agent, Mail.CUSTOMER_EMAIL, "Draft " + subject, "save", FORM + ".ticketId", ticketId);
    assertEquals("Draft " + subject, draft(agent).getPropertyValue("subject"));
    compose(agent, Mail.CUSTOMER_EMAIL, subject, "discard");
    assertEquals(null, draft(agent));

    // Inserting a template posts only the name and success URL; the redirect carries the template
    // name as an encoded query parameter.
    HttpResponse<String> template = agent.post(FORM + ".templateName", "/Apology",
        FORM + ".successURL", "/agent/main.jsp", FORM + ".insertTemplate", "Insert");
    assertTrue(template.headers().firstValue("Location").get().endsWith("/agent/main.jsp?templateName=%2FApology"));

    // Changing the channel to SMS keeps a draft on that channel with an empty subject.
    compose(agent, Mail.CUSTOMER_EMAIL, subject, "changeChannel", FORM + ".channelId", "SMS");
    assertEquals("SMS", draft(agent).getPropertyValue("channel"));
    assertEquals("", draft(agent).getPropertyValue("subject"));

    // a message that can't be sent is an error, not a success
    body = Mail.withNoMailFolder(() -> compose(agent, Mail.CUSTOMER_EMAIL, subject, "send", FORM + ".channelId", "email"));
    // Sending is tried while the mail folder points at a file, so writing the message fails and
    // the form reports an error instead of success.
    assertTrue(body.contains("formException: response.error.unable.to.send: The message could not be sent."), body);
  }

  /** Attaches a file with a multipart post, under a display name if one is given. */
  static void upload(AgentClient pAgent, String pFileName, String pDisplayName) {
    // Writes the multipart body by hand with boundary b: the windowId part, an optional
    // display-name part, the file part with fixed text, and the addAgentAttachment submit part,
    // then the closing --b--.
    String part = "--b\r\nContent-Disposition: form-data; name=\"" + FORM + ".";
    String upload = part + "windowId\"\r\n\r\nw1\r\n"
        + (pDisplayName == null ? "" : part + "attachmentDisplayName\"\r\n\r\n" + pDisplayName + "\r\n")
        + part + "uploadedFile\"; filename=\"" + pFileName + "\"\r\nContent-Type: text/plain\r\n\r\nSee you on Monday.\r\n"
        + part + "addAgentAttachment\"\r\n\r\nAttach\r\n--b--\r\n";
    // Posted to the site root with a multipart content type that names the same boundary; the
    // response is not checked.
    pAgent.send(HttpRequest.newBuilder(URI.create(AgentClient.url("/")))
        .header("Content-Type", "multipart/form-data; boundary=b").POST(HttpRequest.BodyPublishers.ofString(upload)));
  }

  @Test
  void attachmentsAreAddedRemovedAndDownloaded() throws Exception {
    AgentClient agent = Mail.agentWithCustomer();
    upload(agent, "note.txt", null);
    upload(agent, "scan.bin", null);
    upload(agent, "scan.bin", "Bill");
    // Three uploads, the last renamed Bill, plus two system attachments from one comma-separated
    // id list, make five attachments in order.
    compose(agent, Mail.CUSTOMER_EMAIL, "Files", "addSystemAttachment", FORM + ".attachmentId", "returnPolicy,warranty");
    List<?> attachments = (List<?>) draft(agent).getPropertyValue("attachments");
    assertEquals(5, attachments.size());
    // Agent attachments are stored as agent:id:name, using the display name when one was given,
    // and system attachments as system:id:file.
    assertTrue(((String) attachments.get(1)).endsWith(":scan.bin") && ((String) attachments.get(2)).endsWith(":Bill"));
    assertEquals("system:warranty:warranty.txt", attachments.get(4));
    // the error of an unknown attachment is read on the page after the redirect
    assertEquals(302, compose(agent, Mail.CUSTOMER_EMAIL, "Files", "addSystemAttachment", FORM + ".attachmentId", "nosuch").statusCode());
    assertEquals("[response.error.attachment.not.found]", agent.bean(FORM + ".validationErrors"));
    // The id is the middle field of the first attachment, agent:id:note.txt.
    String id = ((String) attachments.get(0)).split(":")[1];
    assertEquals("agent:" + id + ":note.txt", attachments.get(0));

    // Downloading by id and type returns the uploaded text as a plain-text UTF-8 attachment under
    // its original file name.
    HttpResponse<String> file = agent.get("/messageAttachment", "attachmentId", id, "attachmentType", "agent");
    assertEquals("See you on Monday.", file.body());
    assertEquals("text/plain;charset=utf-8", file.headers().firstValue("Content-Type").get());
    assertEquals("attachment; filename=\"note.txt\"", file.headers().firstValue("Content-Disposition").get());
    // Without an id the request answers 500, and the body holds no file content.
    HttpResponse<String> missing = agent.get("/messageAttachment", "attachmentType", "agent");
    assertEquals(500, missing.statusCode());
    assertFalse(missing.body().contains("See you on Monday."));

    // Removing the first attachment leaves the other four in their order.
    agent.post(FORM + ".attachmentId", id, FORM + ".removeAttachment", "Remove");
    assertEquals(attachments.subList(1, 5), draft(agent).getPropertyValue("attachments"));
  }
}
