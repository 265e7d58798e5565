// Stand-in for the platform class atg.web.messaging.MessageTools: adds messages for the user
// to the session's message list (a list component at messageListPath), which pages show.
package atg.web.messaging;

import atg.nucleus.GenericService;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

import java.util.List;

public class MessageTools extends GenericService {
  private String mMessageListPath = "/atg/web/messaging/UserMessages";

  public void setMessageListPath(String pMessageListPath) {
    mMessageListPath = pMessageListPath;
  }

  @SuppressWarnings("unchecked")
  public void addMessage(RequestMessage pMessage) {
    DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
    Object messages = request == null ? null : request.resolveName(mMessageListPath);
    if (messages instanceof List)
      ((List<Object>) messages).add(pMessage);
    else if (isLoggingWarning())
      logWarning("No message list for " + pMessage);
  }

  public void addMessage(String pSummary, String pType) {
    RequestMessage message = new RequestMessage();
    message.setSummary(pSummary);
    message.setType(pType);
    addMessage(message);
  }
}
