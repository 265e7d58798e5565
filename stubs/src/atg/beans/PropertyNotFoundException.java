// Stand-in for the platform class atg.beans.PropertyNotFoundException: a bean has no such property.
package atg.beans;

public class PropertyNotFoundException extends Exception {
  public PropertyNotFoundException(String pMessage) {
    super(pMessage);
  }
}
