// Stand-in for the platform interface atg.dms.registry.MessageTyper: describes the beans of the
// messages of a JMS type, so that their properties can be read by type.
package atg.dms.registry;

import atg.beans.DynamicBeanInfo;

public interface MessageTyper {
  /** The bean info of messages of a JMS type and message class. */
  DynamicBeanInfo getBeanInfo(String pJMSType, Class pMessageClass);
}
