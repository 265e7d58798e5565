// Stand-in for the platform class atg.multisite.Site: a site, read from its site
// configuration item, whose properties it shows.
package atg.multisite;

import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;

public class Site implements RepositoryItem {
  private final RepositoryItem mItem;

  public Site(RepositoryItem pItem) {
    mItem = pItem;
  }

  public String getId() {
    return mItem.getRepositoryId();
  }

  public String getRepositoryId() {
    return mItem.getRepositoryId();
  }

  public Object getPropertyValue(String pName) {
    return mItem.getPropertyValue(pName);
  }

  public RepositoryItemDescriptor getItemDescriptor() throws RepositoryException {
    return mItem.getItemDescriptor();
  }

  public Repository getRepository() {
    return mItem.getRepository();
  }

  public String getItemDisplayName() {
    return mItem.getItemDisplayName();
  }

  public boolean isTransient() {
    return mItem.isTransient();
  }

  public boolean equals(Object pOther) {
    return pOther instanceof Site && ((Site) pOther).mItem == mItem;
  }

  public int hashCode() {
    return mItem.hashCode();
  }

  public String toString() {
    return "Site:" + getId();
  }
}
