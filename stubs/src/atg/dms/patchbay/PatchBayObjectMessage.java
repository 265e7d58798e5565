// Stand-in for the patch bay's object message: a javax.jms.ObjectMessage that a message source
// context creates and hands, in-process, to the sinks of a port. It holds its object as it is
// (nothing is serialized), its JMS header fields and its properties.
package atg.dms.patchbay;

import java.io.Serializable;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageFormatException;
import javax.jms.ObjectMessage;

public class PatchBayObjectMessage implements ObjectMessage {
  private Serializable mObject;
  private String mJMSMessageID;
  private long mJMSTimestamp = System.currentTimeMillis();
  private String mJMSCorrelationID;
  private Destination mJMSReplyTo;
  private Destination mJMSDestination;
  private int mJMSDeliveryMode = DeliveryMode.NON_PERSISTENT;
  private boolean mJMSRedelivered;
  private String mJMSType;
  private long mJMSExpiration;
  private long mJMSDeliveryTime;
  private int mJMSPriority = DEFAULT_PRIORITY;
  private final Map<String, Object> mProperties = new LinkedHashMap<>();

  /**
   * The object is kept by reference, so later changes to it show in the message, unlike a JMS
   * object message, whose body is a snapshot taken when setObject is called.
   */
  public void setObject(Serializable pObject) { mObject = pObject; }
  public Serializable getObject() { return mObject; }
  public void clearBody() { mObject = null; }

  @SuppressWarnings("unchecked")
  public <T> T getBody(Class<T> pClass) throws JMSException {
    if (!isBodyAssignableTo(pClass))
      throw new MessageFormatException("The body is not a " + pClass.getName());
    return (T) mObject;
  }

  public boolean isBodyAssignableTo(Class pClass) { return mObject == null || pClass.isInstance(mObject); }

  public String getJMSMessageID() { return mJMSMessageID; }
  public void setJMSMessageID(String pId) { mJMSMessageID = pId; }
  public long getJMSTimestamp() { return mJMSTimestamp; }
  public void setJMSTimestamp(long pTimestamp) { mJMSTimestamp = pTimestamp; }
  public byte[] getJMSCorrelationIDAsBytes() { return mJMSCorrelationID == null ? null : mJMSCorrelationID.getBytes(); }
  public void setJMSCorrelationIDAsBytes(byte[] pId) { mJMSCorrelationID = pId == null ? null : new String(pId); }
  public void setJMSCorrelationID(String pId) { mJMSCorrelationID = pId; }
  public String getJMSCorrelationID() { return mJMSCorrelationID; }
  public Destination getJMSReplyTo() { return mJMSReplyTo; }
  public void setJMSReplyTo(Destination pReplyTo) { mJMSReplyTo = pReplyTo; }
  public Destination getJMSDestination() { return mJMSDestination; }
  public void setJMSDestination(Destination pDestination) { mJMSDestination = pDestination; }
  public int getJMSDeliveryMode() { return mJMSDeliveryMode; }
  public void setJMSDeliveryMode(int pMode) { mJMSDeliveryMode = pMode; }
  public boolean getJMSRedelivered() { return mJMSRedelivered; }
  public void setJMSRedelivered(boolean pRedelivered) { mJMSRedelivered = pRedelivered; }
  public String getJMSType() { return mJMSType; }
  public void setJMSType(String pType) { mJMSType = pType; }
  public long getJMSExpiration() { return mJMSExpiration; }
  public void setJMSExpiration(long pExpiration) { mJMSExpiration = pExpiration; }
  public long getJMSDeliveryTime() { return mJMSDeliveryTime; }
  public void setJMSDeliveryTime(long pTime) { mJMSDeliveryTime = pTime; }
  public int getJMSPriority() { return mJMSPriority; }
  public void setJMSPriority(int pPriority) { mJMSPriority = pPriority; }

  /** Properties are kept as set; a typed read converts from the text of the value. */
  public void clearProperties() { mProperties.clear(); }
  public boolean propertyExists(String pName) { return mProperties.containsKey(pName); }
  public Object getObjectProperty(String pName) { return mProperties.get(pName); }
  public String getStringProperty(String pName) { Object v = mProperties.get(pName); return v == null ? null : v.toString(); }
  /**
   * Every typed read goes through the value's text, so an int property read as a boolean gives
   * false and an int read as a double gives its value, where JMS throws MessageFormatException for
   * both.
   */
  public boolean getBooleanProperty(String pName) { return Boolean.parseBoolean(getStringProperty(pName)); }
  public byte getByteProperty(String pName) { return Byte.parseByte(getStringProperty(pName)); }
  public short getShortProperty(String pName) { return Short.parseShort(getStringProperty(pName)); }
  public int getIntProperty(String pName) { return Integer.parseInt(getStringProperty(pName)); }
  public long getLongProperty(String pName) { return Long.parseLong(getStringProperty(pName)); }
  public float getFloatProperty(String pName) { return Float.parseFloat(getStringProperty(pName)); }
  public double getDoubleProperty(String pName) { return Double.parseDouble(getStringProperty(pName)); }
  public Enumeration getPropertyNames() { return Collections.enumeration(mProperties.keySet()); }
  /**
   * Any name and any object are stored as given, while JMS accepts only the boxed primitive types
   * and String as property values and throws MessageFormatException for others.
   */
  public void setObjectProperty(String pName, Object pValue) { mProperties.put(pName, pValue); }
  public void setStringProperty(String pName, String pValue) { mProperties.put(pName, pValue); }
  public void setBooleanProperty(String pName, boolean pValue) { mProperties.put(pName, pValue); }
  public void setByteProperty(String pName, byte pValue) { mProperties.put(pName, pValue); }
  public void setShortProperty(String pName, short pValue) { mProperties.put(pName, pValue); }
  public void setIntProperty(String pName, int pValue) { mProperties.put(pName, pValue); }
  public void setLongProperty(String pName, long pValue) { mProperties.put(pName, pValue); }
  public void setFloatProperty(String pName, float pValue) { mProperties.put(pName, pValue); }
  public void setDoubleProperty(String pName, double pValue) { mProperties.put(pName, pValue); }

  /** Nothing to acknowledge: the message is handed to its sinks as it is sent. */
  public void acknowledge() { }

  public String toString() {
    return "ObjectMessage[type=" + mJMSType + ", object=" + mObject + "]";
  }
}
