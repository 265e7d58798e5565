package atg.svc.agent.ui.formhandlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.repository.RepositoryItem;
import atg.service.email.SMTPEmailSender;
import atg.svc.AgentClient;
import atg.svc.agent.environment.EnvironmentForms;
import atg.userprofiling.ProfileTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;

/**
 * Exercises the agent-side customer profile forms: creating a customer through the new-profile
 * form, editing a customer and resetting the password through the edit form, and managing profile
 * comments. Each test logs in an agent and creates a customer with its own login, so the tests
 * don't collide. It then checks the active customer profile, the current ticket's activities, and
 * mail written to the SMTP sender's mail folder. Passwords are never known to the test: they are
 * read out of the mailed text and checked with the profile tools.
 */
class CustomerProfileFormHandlerTest {
  private static final String NEW = "/atg/svc/agent/ui/formhandlers/NewCustomerProfileFormHandler";
  private static final String EDIT = "/atg/svc/agent/ui/formhandlers/CustomerProfileFormHandler";
  private static final String CUSTOMER = "/atg/userprofiling/ActiveCustomerProfile";
  private static final String ACTIVITIES = "/atg/svc/ticketing/TicketHolder.currentTicket.activities";

  /**
   * Posts the new-profile form with login and e-mail both set to pLogin. The extra pairs in pMore
   * go first and the update button last, so the submit pair always ends the post; for example, two
   * extra strings give a 12-string array: the two extras, then the ten form strings.
   */
  private static String create(AgentClient pAgent, String pLogin, String... pMore) {
    String[] form = { NEW + ".value.login", pLogin, NEW + ".value.email", pLogin, NEW + ".value.firstName", "Ann",
        NEW + ".value.lastName", "Lee", NEW + ".update", "Save" };
    String[] all = Arrays.copyOf(pMore, pMore.length + form.length);
    System.arraycopy(form, 0, all, pMore.length, form.length);
    return pAgent.post(all).body();
  }

  /** The newest e-mail to an address in the mail folder: its subject and text. */
  private static String[] mail(String pTo) throws Exception {
    SMTPEmailSender sender = AgentClient.component("/atg/dynamo/service/SMTPEmail");
    // Only .eml files are read; they are sorted by name in reverse, so the loop meets the
    // name-greatest file first and returns the first message for pTo.
    File[] files = sender.getMailFolder().listFiles((dir, name) -> name.endsWith(".eml"));
    Arrays.sort(files, Comparator.comparing(File::getName).reversed());
    for (File file : files) {
      try (InputStream in = new FileInputStream(file)) {
        // Each file is parsed as a MIME message with a session built from the system properties,
        // and only its first recipient is compared with pTo.
        MimeMessage message = new MimeMessage(Session.getInstance(System.getProperties()), in);
        if (message.getAllRecipients()[0].toString().equals(pTo))
          return new String[] { message.getSubject(), message.getContent().toString() };
      }
    }
    // Null when no .eml file is addressed to pTo.
    return null;
  }

  /**
   * Takes the first non-blank token after "assword: ", which matches the label with a capital or a
   * lowercase p, and fails the test if there is none.
   */
  private static String password(String pText) {
    Matcher password = Pattern.compile("assword: (\\S+)").matcher(pText);
    assertTrue(password.find(), pText);
    return password.group(1);
  }

  @Test
  void agentCreatesACustomerWhoIsMailedAPasswordAndALoginIsNotUsedTwice() throws Exception {
    AgentClient agent = EnvironmentForms.agent("agent1");
    // A successful post shows .formError=false in the body; the new customer then becomes the
    // active, persistent profile and the current ticket's user.
    assertTrue(create(agent, "ann.create@example.com").contains(".formError=false"));
    assertEquals("false", agent.bean(CUSTOMER + ".transient"));
    String id = agent.bean(CUSTOMER + ".repositoryId");
    assertEquals(id, agent.bean("/atg/svc/ticketing/TicketHolder.currentTicket.user.repositoryId"));
    // The first activity on the ticket records the creation with the new profile's id.
    assertEquals("profileCreated", agent.bean(ACTIVITIES + ".0.activityType"));
    assertEquals(id, agent.bean(ACTIVITIES + ".0.profileId"));
    String[] mail = mail("ann.create@example.com");
    assertEquals("Your new account", mail[0]);
    ProfileTools tools = AgentClient.component("/atg/svc/agent/customer/CustomerProfileTools");
    // Looking the customer up with the mailed password through the customer profile tools must
    // find the same repository item.
    assertEquals(id, tools.getItem("ann.create@example.com", password(mail[1]), null).getRepositoryId());

    // Asks for a new customer through the EnvironmentForms change form, then posts the same login
    // again, which must be refused.
    EnvironmentForms.change(agent, EnvironmentForms.CHANGE, "newCustomer");
    String body = create(agent, "ann.create@example.com");
    assertTrue(body.contains("formException: userAlreadyExists: A user with the login ann.create@example.com already exists."), body);
    assertEquals("true", agent.bean(CUSTOMER + ".transient"));
    // The refused create leaves the active profile transient with an empty login.
    assertEquals("", agent.bean(CUSTOMER + ".login"));
  }

  @Test
  void agentUpdatesACustomerAndABlankRequiredValueIsKept() throws Exception {
    AgentClient agent = EnvironmentForms.agent("agent1");
    create(agent, "ann.update@example.com");
    // The edit blanks the e-mail while changing the first name. The form succeeds, the blank
    // e-mail is ignored, and only the first-name change is recorded, as activity 1 after the
    // creation at 0.
    String body = agent.post(EDIT + ".value.firstName", "Anna", EDIT + ".value.email", "", EDIT + ".update", "Save").body();
    assertTrue(body.contains(".formError=false"), body);
    assertEquals("Anna", agent.bean(CUSTOMER + ".firstName"));
    assertEquals("ann.update@example.com", agent.bean(CUSTOMER + ".email"));
    assertEquals("profileUpdate", agent.bean(ACTIVITIES + ".1.activityType"));
    assertEquals("[firstName: Ann -> Anna]", agent.bean(ACTIVITIES + ".1.propertyUpdates"));
    // The same change is also stored as exactly one ProfileUpdate event for this session.
    RepositoryItem[] events = EnvironmentForms.events("ProfileUpdate", agent.sessionId());
    assertEquals(1, events.length);
    assertEquals("[firstName: Ann -> Anna]", String.valueOf(events[0].getPropertyValue("propertyUpdates")));
  }

  @Test
  void agentResetsACustomersPassword() throws Exception {
    AgentClient agent = EnvironmentForms.agent("agent1");
    create(agent, "ann.reset@example.com");
    // The password from the creation mail is captured before the reset, so the test can show it no
    // longer works.
    String oldPassword = password(mail("ann.reset@example.com")[1]);
    assertTrue(agent.post(EDIT + ".resetPassword", "Reset").body().contains(".formError=false"));
    String[] mail = mail("ann.reset@example.com");
    assertEquals("Your password has been reset", mail[0]);
    ProfileTools tools = AgentClient.component("/atg/svc/agent/customer/CustomerProfileTools");
    // After the reset the old password finds no profile and the newly mailed one does.
    assertNull(tools.getItem("ann.reset@example.com", oldPassword, null));
    assertNotNull(tools.getItem("ann.reset@example.com", password(mail[1]), null));
    assertEquals("changePassword", agent.bean(ACTIVITIES + ".1.activityType"));
  }

  @Test
  void agentEditsAndDeletesAProfileComment() {
    AgentClient agent = EnvironmentForms.agent("agent1");
    // The comment is sent with the create post through pMore, so the new profile starts with one
    // comment.
    create(agent, "ann.comment@example.com", NEW + ".editValue.comments", "Call after six");
    String comment = agent.bean(CUSTOMER + ".comments.0.repositoryId");
    assertEquals("Call after six", agent.bean(CUSTOMER + ".comments.0.comment"));

    agent.post(EDIT + ".agentCommentId", comment, EDIT + ".editValue.comments", "Call before nine",
        EDIT + ".editProfileComment", "Edit");
    assertEquals("Call before nine", agent.bean(CUSTOMER + ".comments.0.comment"));
    // An unknown comment id is refused with an error that names it.
    String body = agent.post(EDIT + ".agentCommentId", "c-0", EDIT + ".deleteProfileComment", "Delete").body();
    assertTrue(body.contains("has no comment c-0"), body);

    agent.post(EDIT + ".agentCommentId", comment, EDIT + ".deleteProfileComment", "Delete");
    // Deleting the real comment leaves an empty list.
    assertEquals("[]", agent.bean(CUSTOMER + ".comments"));
  }
}
