// Stand-in for the platform's agent message source: sends agent events, as object messages,
// through its message source context to the sinks wired to its port. An event is completed,
// where it lacks them, with the agent (the profile at agentProfilePath), the request's session
// and address, and the configured environment name.
package atg.agent.events;

import atg.dms.patchbay.MessageSource;
import atg.dms.patchbay.MessageSourceContext;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.servlet.http.HttpSession;

public class AgentMessageSource extends GenericService implements MessageSource {
  private MessageSourceContext mMessageSourceContext;
  private boolean mSending;
  private String mDefaultPortName = "AgentEvents";
  private String mEnvironmentName;
  private String mAgentProfilePath = "/atg/userprofiling/Profile";

  public void doStartService() throws ServiceException {
    startMessageSource();
  }

  public void setMessageSourceContext(MessageSourceContext pContext) {
    mMessageSourceContext = pContext;
  }

  public void startMessageSource() {
    mSending = true;
  }

  public void stopMessageSource() {
    mSending = false;
  }

  public void setDefaultPortName(String pDefaultPortName) {
    mDefaultPortName = pDefaultPortName;
  }

  public String getEnvironmentName() {
    return mEnvironmentName;
  }

  public void setEnvironmentName(String pEnvironmentName) {
    mEnvironmentName = pEnvironmentName;
  }

  public void setAgentProfilePath(String pAgentProfilePath) {
    mAgentProfilePath = pAgentProfilePath;
  }

  /** Sends an event on a port (null: the default port) with a JMS type. */
  public void sendAgentEventMessage(AgentEvent pEvent, String pPortName, String pJMSType) throws JMSException {
    if (!mSending || mMessageSourceContext == null)
      return;
    complete(pEvent);
    String port = pPortName == null ? mDefaultPortName : pPortName;
    ObjectMessage message = mMessageSourceContext.createObjectMessage(port);
    message.setJMSType(pJMSType);
    message.setObject(pEvent);
    mMessageSourceContext.sendMessage(port, message);
  }

  private void complete(AgentEvent pEvent) {
    if (pEvent.getEnvironmentName() == null)
      pEvent.setEnvironmentName(mEnvironmentName);
    DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
    if (request == null)
      return;
    Object agent = request.resolveName(mAgentProfilePath);
    if (pEvent.getAgentId() == null && agent instanceof RepositoryItem)
      pEvent.setAgentId(((RepositoryItem) agent).getRepositoryId());
    HttpSession session = request.getSession(false);
    if (pEvent.getSessionId() == null && session != null)
      pEvent.setSessionId(session.getId());
    if (pEvent.getIPAddress() == null)
      pEvent.setIPAddress(request.getRemoteAddr());
  }
}
