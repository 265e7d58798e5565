// Stand-in for the platform interface atg.repository.MutableRepositoryItem: an item whose
// properties can be set.
package atg.repository;

public interface MutableRepositoryItem extends RepositoryItem {
  void setPropertyValue(String pName, Object pValue);
}
