// Stand-in for the platform class atg.repository.RepositoryUtils: the mutable form of an item.
package atg.repository;

public class RepositoryUtils {
  public static MutableRepositoryItem getMutableRepositoryItem(RepositoryItem pItem) throws RepositoryException {
    if (pItem instanceof MutableRepositoryItem)
      return (MutableRepositoryItem) pItem;
    MutableRepository repository = (MutableRepository) pItem.getRepository();
    return repository.getItemForUpdate(pItem.getRepositoryId(), pItem.getItemDescriptor().getItemDescriptorName());
  }
}
