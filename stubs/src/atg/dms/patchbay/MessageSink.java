// Stand-in for the platform interface atg.dms.patchbay.MessageSink: receives the messages
// wired to it.
package atg.dms.patchbay;

import javax.jms.JMSException;
import javax.jms.Message;

public interface MessageSink {
  void receiveMessage(String pPortName, Message pMessage) throws JMSException;
}
