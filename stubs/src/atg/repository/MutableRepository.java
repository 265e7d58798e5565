// Stand-in for the platform interface atg.repository.MutableRepository: creates, stores,
// updates and removes items.
package atg.repository;

public interface MutableRepository extends Repository {
  MutableRepositoryItem createItem(String pDescriptorName) throws RepositoryException;

  MutableRepositoryItem createItem(String pId, String pDescriptorName) throws RepositoryException;

  RepositoryItem addItem(MutableRepositoryItem pItem) throws RepositoryException;

  void updateItem(MutableRepositoryItem pItem) throws RepositoryException;

  void removeItem(String pId, String pDescriptorName) throws RepositoryException;

  MutableRepositoryItem getItemForUpdate(String pId, String pDescriptorName) throws RepositoryException;
}
