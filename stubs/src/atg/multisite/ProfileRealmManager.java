// Stand-in for the platform class atg.multisite.ProfileRealmManager: profile realms, each a
// group of sites whose site items name it in their realmId property.
package atg.multisite;

import atg.nucleus.GenericService;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;

public class ProfileRealmManager extends GenericService {
  private SiteManager mSiteManager;
  private String mRealmItemDescriptorName = "profileRealm";
  private String mRealmIdPropertyName = "realmId";
  private boolean mProfileRealmsEnabled = true;

  public void setSiteManager(SiteManager pSiteManager) {
    mSiteManager = pSiteManager;
  }

  public void setRealmItemDescriptorName(String pRealmItemDescriptorName) {
    mRealmItemDescriptorName = pRealmItemDescriptorName;
  }

  public void setRealmIdPropertyName(String pRealmIdPropertyName) {
    mRealmIdPropertyName = pRealmIdPropertyName;
  }

  public boolean isProfileRealmsEnabled() {
    return mProfileRealmsEnabled;
  }

  public void setProfileRealmsEnabled(boolean pProfileRealmsEnabled) {
    mProfileRealmsEnabled = pProfileRealmsEnabled;
  }

  /** The realm item of a site, or null when the site is unknown or in no realm. */
  public RepositoryItem getRealmForSite(String pSiteId) {
    try {
      RepositoryItem site = mSiteManager.getSite(pSiteId);
      Object realmId = site == null ? null : site.getPropertyValue(mRealmIdPropertyName);
      return realmId == null ? null : mSiteManager.getSiteRepository().getItem(realmId.toString(), mRealmItemDescriptorName);
    } catch (RepositoryException e) {
      if (isLoggingError())
        logError(e);
      return null;
    }
  }

  /** The site items of a realm; null if there are none. */
  public RepositoryItem[] getSitesInRealm(String pRealmId) throws RepositoryException {
    Repository repository = mSiteManager.getSiteRepository();
    RepositoryView view = repository.getView(mSiteManager.getSiteItemDescriptorName());
    QueryBuilder qb = view.getQueryBuilder();
    Query inRealm = qb.createComparisonQuery(qb.createPropertyQueryExpression(mRealmIdPropertyName),
        qb.createConstantQueryExpression(pRealmId), QueryBuilder.EQUALS);
    return view.executeQuery(inRealm);
  }
}
