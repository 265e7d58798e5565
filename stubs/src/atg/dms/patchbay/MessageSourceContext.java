// Stand-in for the platform's atg.dms.patchbay.MessageSourceContext: a component given to a
// message source, whose "ports" config wires each output port to its sinks
// (port=/path/Sink /path/OtherSink). A message sent on a port is handed at once to each sink.
// When it starts, it gives itself to the message sources of its "messageSources" config and
// starts them; until a source is started, it sends nothing.
package atg.dms.patchbay;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;

public class MessageSourceContext extends GenericService {
  private Map<String, String> mPorts = new HashMap<>();
  private List<MessageSource> mMessageSources = new ArrayList<>();

  public Map<String, String> getPorts() {
    return mPorts;
  }

  public void setPorts(Map<String, String> pPorts) {
    mPorts = pPorts;
  }

  public void setMessageSources(List<MessageSource> pMessageSources) {
    mMessageSources = pMessageSources;
  }

  public void doStartService() throws ServiceException {
    for (MessageSource source : mMessageSources) {
      source.setMessageSourceContext(this);
      source.startMessageSource();
    }
  }

  /** A new message that carries an object, with its JMS type and properties. */
  public ObjectMessage createObjectMessage(String pPortName) throws JMSException {
    return new PatchBayObjectMessage();
  }

  /** Hands a message to each sink wired to the port. */
  public void sendMessage(String pPortName, Message pMessage) throws JMSException {
    String sinks = mPorts.get(pPortName);
    if (sinks == null)
      return;
    for (String name : sinks.trim().split("\\s+")) {
      Object sink = resolveName(name);
      if (sink instanceof MessageSink)
        ((MessageSink) sink).receiveMessage(pPortName, pMessage);
      else if (isLoggingError())
        logError("No message sink " + name + " for port " + pPortName);
    }
  }
}
