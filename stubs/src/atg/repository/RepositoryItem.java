// Stand-in for the platform interface atg.repository.RepositoryItem: an item with an id, a
// type and property values.
package atg.repository;

public interface RepositoryItem {
  String getRepositoryId();

  Object getPropertyValue(String pName);

  RepositoryItemDescriptor getItemDescriptor() throws RepositoryException;

  Repository getRepository();

  String getItemDisplayName();

  boolean isTransient();
}
