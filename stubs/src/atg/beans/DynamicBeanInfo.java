// Stand-in for the platform class atg.beans.DynamicBeanInfo: the properties of a dynamic bean.
package atg.beans;

public interface DynamicBeanInfo {
  DynamicPropertyDescriptor getPropertyDescriptor(String pName);

  DynamicPropertyDescriptor[] getPropertyDescriptors();

  boolean hasProperty(String pName);

  boolean isInstance(Object pBean);
}
