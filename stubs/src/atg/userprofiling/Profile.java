// Stand-in for the platform class atg.userprofiling.Profile: the user's profile, a session
// component. It is a mutable repository item that delegates to its data source: an anonymous
// (transient) item until a login puts the user's stored item in its place.
package atg.userprofiling;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;

public class Profile extends GenericService implements MutableRepositoryItem {
  private RepositoryItem mDataSource;
  private ProfileTools mProfileTools;

  public ProfileTools getProfileTools() {
    return mProfileTools;
  }

  public void setProfileTools(ProfileTools pProfileTools) {
    mProfileTools = pProfileTools;
  }

  /** The item the profile's properties are read from and written to. */
  public RepositoryItem getDataSource() {
    return mDataSource;
  }

  public void setDataSource(RepositoryItem pDataSource) {
    mDataSource = pDataSource;
  }

  /** A new session's profile is anonymous. */
  public void doStartService() throws ServiceException {
    try {
      if (mDataSource == null)
        setAnonymous();
    } catch (RepositoryException e) {
      throw new ServiceException(e);
    }
  }

  /** Puts a new anonymous item of the default profile type in place of the data source. */
  void setAnonymous() throws RepositoryException {
    mDataSource = mProfileTools == null ? null
        : mProfileTools.getProfileRepository().createItem(mProfileTools.getDefaultProfileType());
  }

  public String getRepositoryId() {
    return mDataSource == null ? null : mDataSource.getRepositoryId();
  }

  public Object getPropertyValue(String pName) {
    return mDataSource == null ? null : mDataSource.getPropertyValue(pName);
  }

  public void setPropertyValue(String pName, Object pValue) {
    if (!(mDataSource instanceof MutableRepositoryItem))
      throw new IllegalStateException("The profile has no mutable data source");
    ((MutableRepositoryItem) mDataSource).setPropertyValue(pName, pValue);
  }

  public RepositoryItemDescriptor getItemDescriptor() throws RepositoryException {
    return mDataSource == null ? null : mDataSource.getItemDescriptor();
  }

  public Repository getRepository() {
    return mDataSource == null ? null : mDataSource.getRepository();
  }

  public String getItemDisplayName() {
    return mDataSource == null ? null : mDataSource.getItemDisplayName();
  }

  /** Anonymous: the data source has not been stored (or there is none). */
  public boolean isTransient() {
    return mDataSource == null || mDataSource.isTransient();
  }

  public String toString() {
    return "Profile:" + mDataSource;
  }
}
