package atg.svc.agent.ui.formhandlers;

import static atg.svc.agent.environment.EnvironmentForms.change;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.repository.RepositoryItem;
import atg.svc.AgentClient;
import atg.ticketing.TicketingManager;

import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Sends a reply and closes the ticket in one post. A blank text or a failed send leaves the same
 * ticket current and sends no mail. A good post sends once, moves the agent to a new ticket, and
 * leaves the old ticket closed with a single outbound message.
 */
class SendAndCloseTicketFormHandlerTest {
  static final String FORM = "/atg/svc/agent/ui/formhandlers/SendAndCloseTicketFormHandler";

  /**
   * Field names are passed with a leading dot and no handler name, and close is the chosen
   * disposition.
   */
  static HttpResponse<String> sendAndClose(AgentClient pAgent, String pSubject, String pText) {
    return change(pAgent, FORM, null, ".ticketDispositionOptions.dispositionOption", "close",
        ".to", Mail.CUSTOMER_EMAIL, ".subject", pSubject, ".textBody", pText);
  }

  @Test
  void theMessageIsSentOnceThenTheTicketIsClosedForANewOne() throws Exception {
    AgentClient agent = Mail.agentWithCustomer();
    String ticketId = agent.bean(Mail.TICKET + ".repositoryId");
    String subject = "Closing ticket " + ticketId + " at " + System.nanoTime();

    // Empty text is refused before any mail is written, and the same ticket stays current.
    String body = sendAndClose(agent, subject, "").body();
    assertTrue(body.contains("formException: The message has no text."), body);
    assertEquals(ticketId, agent.bean(Mail.TICKET + ".repositoryId"));
    assertEquals(0, Mail.sent(subject).size());

    // a message that can't be sent is an error, and the ticket stays
    body = Mail.withNoMailFolder(() -> sendAndClose(agent, subject, "Your refund is on its way."));
    // With the mail folder pointed at a file the send fails, and the same ticket stays current.
    assertTrue(body.contains("formException: The message could not be sent."), body);
    assertEquals(ticketId, agent.bean(Mail.TICKET + ".repositoryId"));

    assertEquals(302, sendAndClose(agent, subject, "Your refund is on its way.").statusCode());
    // On success the holder moves to a different ticket, and the message is written exactly once.
    assertNotEquals(ticketId, agent.bean(Mail.TICKET + ".repositoryId"));
    assertEquals(1, Mail.sent(subject).size());
    assertTrue(Mail.sent(subject).get(0).contains("Your refund is on its way."));

    // The old ticket is loaded again from the ticketing manager to check that it is closed.
    TicketingManager tickets = AgentClient.component("/atg/ticketing/TicketingManager");
    RepositoryItem ticket = tickets.getTicketByID(ticketId);
    assertTrue(tickets.isTicketClosed(ticket));
    // Only outbound message activities are collected; finding exactly one, with this subject,
    // shows that the failed attempts left no message activity.
    List<Object> subjects = new ArrayList<>();
    for (RepositoryItem activity : tickets.retrieveTicketActivities(ticket, null))
      if (activity.getItemDescriptor().getItemDescriptorName().equals("outboundMessageActivity"))
        subjects.add(activity.getPropertyValue("subject"));
    assertEquals(List.of(subject), subjects);
  }
}
