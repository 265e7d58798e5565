package atg.svc.agent.ui.formhandlers;

import static atg.svc.agent.environment.EnvironmentForms.agent;
import static atg.svc.agent.environment.EnvironmentForms.change;

import atg.service.email.SMTPEmailSender;
import atg.svc.AgentClient;

import java.io.File;
import java.io.IOException;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/** An agent working a new ticket of a customer with an e-mail address, and the mail sent. */
class Mail {
  static final String CUSTOMER_EMAIL = "wei.chen@example.com";
  static final String TICKET = "/atg/svc/ticketing/TicketHolder.currentTicket";

  static AgentClient agentWithCustomer() {
    AgentClient agent = agent("agent1");
    change(agent, "/atg/svc/agent/ui/formhandlers/ChangeCurrentCustomerFormHandler", null,
        "changeProfileName", CUSTOMER_EMAIL);
    return agent;
  }

  /** The body of a post made while no message can be written to the mail folder. */
  static String withNoMailFolder(Supplier<HttpResponse<String>> pPost) {
    SMTPEmailSender sender = AgentClient.component("/atg/dynamo/service/SMTPEmail");
    File folder = sender.getMailFolder();
    sender.setMailFolder(new File("pom.xml"));
    try {
      return pPost.get().body();
    } finally {
      sender.setMailFolder(folder);
    }
  }

  /** The MIME text of each message in the mail folder with this subject. */
  static List<String> sent(String pSubject) throws IOException {
    SMTPEmailSender sender = AgentClient.component("/atg/dynamo/service/SMTPEmail");
    List<String> messages = new ArrayList<>();
    File[] files = sender.getMailFolder().listFiles();
    for (File file : files == null ? new File[0] : files) {
      String message = Files.readString(file.toPath());
      if (message.contains("\r\nSubject: " + pSubject + "\r\n"))
        messages.add(message);
    }
    return messages;
  }
}
