// Stand-in for the platform interface atg.repository.RepositoryItemDescriptor: an item type.
package atg.repository;

import atg.beans.DynamicBeanInfo;

public interface RepositoryItemDescriptor extends DynamicBeanInfo {
  String getItemDescriptorName();

  Repository getRepository();

  RepositoryView getRepositoryView();

  String[] getPropertyNames();

  RepositoryPropertyDescriptor getPropertyDescriptor(String pName);

  /** Whether an item of this type is of the named type or one of its subtypes. */
  boolean areInstances(RepositoryItemDescriptor pDescriptor);
}
