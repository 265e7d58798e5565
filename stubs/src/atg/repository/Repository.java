// Stand-in for the platform interface atg.repository.Repository: items by id and type, and views.
package atg.repository;

public interface Repository {
  String getRepositoryName();

  RepositoryItem getItem(String pId) throws RepositoryException;

  RepositoryItem getItem(String pId, String pDescriptorName) throws RepositoryException;

  RepositoryItemDescriptor getItemDescriptor(String pName) throws RepositoryException;

  String[] getItemDescriptorNames();

  RepositoryView getView(String pName) throws RepositoryException;

  String getDefaultViewName();
}
