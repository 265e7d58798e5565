// Stand-in for the platform's atg.dms.patchbay.MessageSourceContext: a component given to a
// message source, whose "ports" config wires each output port to its sinks
// (port=/path/Sink /path/OtherSink). A message sent on a port is handed at once to each sink.
package atg.dms.patchbay;

import atg.nucleus.GenericService;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;

public class MessageSourceContext extends GenericService {
  private Map<String, String> mPorts = new HashMap<>();

  public Map<String, String> getPorts() {
    return mPorts;
  }

  public void setPorts(Map<String, String> pPorts) {
    mPorts = pPorts;
  }

  /** A new message that carries an object, with its JMS type and properties. */
  public ObjectMessage createObjectMessage(String pPortName) throws JMSException {
    Map<String, Object> fields = new HashMap<>();
    return (ObjectMessage) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ObjectMessage.class },
        (proxy, method, args) -> {
          String name = method.getName();
          if (name.equals("toString"))
            return "ObjectMessage" + fields;
          if (name.equals("hashCode"))
            return System.identityHashCode(proxy);
          if (name.equals("equals"))
            return proxy == args[0];
          if (name.startsWith("set") && args != null)
            fields.put(args.length == 1 ? name.substring(3) : String.valueOf(args[0]), args[args.length - 1]);
          else if (name.startsWith("get") && (args == null || args.length == 1))
            return fields.get(args == null ? name.substring(3) : String.valueOf(args[0]));
          return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
        });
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
