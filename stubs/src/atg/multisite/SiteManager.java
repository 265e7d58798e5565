// Stand-in for the platform class atg.multisite.SiteManager: the site configuration items of
// the site repository.
package atg.multisite;

import atg.nucleus.GenericService;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;

public class SiteManager extends GenericService {
  private Repository mSiteRepository;
  private String mSiteItemDescriptorName = "siteConfiguration";
  private String mEnabledPropertyName = "enabled";
  private boolean mMultisiteEnabled = true;

  public Repository getSiteRepository() {
    return mSiteRepository;
  }

  public void setSiteRepository(Repository pSiteRepository) {
    mSiteRepository = pSiteRepository;
  }

  public String getSiteItemDescriptorName() {
    return mSiteItemDescriptorName;
  }

  public void setSiteItemDescriptorName(String pSiteItemDescriptorName) {
    mSiteItemDescriptorName = pSiteItemDescriptorName;
  }

  public String getEnabledPropertyName() {
    return mEnabledPropertyName;
  }

  public void setEnabledPropertyName(String pEnabledPropertyName) {
    mEnabledPropertyName = pEnabledPropertyName;
  }

  public boolean isMultisiteEnabled() {
    return mMultisiteEnabled;
  }

  public void setMultisiteEnabled(boolean pMultisiteEnabled) {
    mMultisiteEnabled = pMultisiteEnabled;
  }

  /** The site configuration item of an id, or null. */
  public RepositoryItem getSite(String pSiteId) throws RepositoryException {
    return pSiteId == null ? null : mSiteRepository.getItem(pSiteId, mSiteItemDescriptorName);
  }

  /** The enabled sites; null if there are none. */
  public RepositoryItem[] getActiveSites() throws RepositoryException {
    RepositoryView view = mSiteRepository.getView(mSiteItemDescriptorName);
    QueryBuilder qb = view.getQueryBuilder();
    Query enabled = qb.createComparisonQuery(qb.createPropertyQueryExpression(mEnabledPropertyName),
        qb.createConstantQueryExpression(Boolean.TRUE), QueryBuilder.EQUALS);
    return view.executeQuery(enabled);
  }
}
