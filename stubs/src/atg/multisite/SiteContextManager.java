// Stand-in for the platform class atg.multisite.SiteContextManager: sites by id, and the
// current site of a thread. Pushed site contexts stack per thread; with none pushed, the
// current site is the one the configured rule filters name for the current request.
package atg.multisite;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

import java.util.ArrayDeque;
import java.util.Deque;

public class SiteContextManager extends GenericService {
  private static SiteContextManager sInstance;
  private static final ThreadLocal<Deque<SiteContext>> sContexts = ThreadLocal.withInitial(ArrayDeque::new);

  private SiteManager mSiteManager;
  private ProfileRealmManager mProfileRealmManager;
  private SiteContextRuleFilter[] mRuleFilters = new SiteContextRuleFilter[0];
  private final SiteSessionManager mSiteSessionManager = new SiteSessionManager();

  public void doStartService() throws ServiceException {
    sInstance = this;
  }

  public SiteManager getSiteManager() {
    return mSiteManager;
  }

  public void setSiteManager(SiteManager pSiteManager) {
    mSiteManager = pSiteManager;
  }

  public ProfileRealmManager getProfileRealmManager() {
    return mProfileRealmManager;
  }

  public void setProfileRealmManager(ProfileRealmManager pProfileRealmManager) {
    mProfileRealmManager = pProfileRealmManager;
  }

  /** The rules asked, in order, for the site of a request. */
  public void setRuleFilters(SiteContextRuleFilter[] pRuleFilters) {
    mRuleFilters = pRuleFilters;
  }

  /** The enabled site of an id, or null if no enabled site has it. */
  public Site getSite(String pSiteId) throws SiteContextException {
    try {
      RepositoryItem item = mSiteManager.getSite(pSiteId);
      return item == null || Boolean.FALSE.equals(item.getPropertyValue(mSiteManager.getEnabledPropertyName())) ? null : new Site(item);
    } catch (RepositoryException e) {
      throw new SiteContextException("Unable to read site " + pSiteId, e);
    }
  }

  public SiteContext getSiteContext(String pSiteId) throws SiteContextException {
    Site site = getSite(pSiteId);
    if (site == null)
      throw new SiteContextException("No site " + pSiteId, null);
    return new SiteContext(site);
  }

  public SiteContext getEmptySiteContext() {
    return new SiteContext(null);
  }

  /** Makes a context the current one of this thread. */
  public void pushSiteContext(SiteContext pContext) {
    sContexts.get().push(pContext);
  }

  /** Takes a context pushed on this thread off its stack. */
  public void popSiteContext(SiteContext pContext, boolean pCheckTop) {
    Deque<SiteContext> contexts = sContexts.get();
    if (!pCheckTop || contexts.peek() == pContext)
      contexts.remove(pContext);
  }

  /** The current site of this thread, or null. */
  public static Site getCurrentSite() {
    Deque<SiteContext> contexts = sContexts.get();
    if (!contexts.isEmpty())
      return contexts.peek().getSite();
    DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
    SiteContextManager manager = sInstance;
    if (request == null || manager == null)
      return null;
    for (SiteContextRuleFilter filter : manager.mRuleFilters) {
      String siteId = filter.filter(request, manager.mSiteSessionManager);
      if (siteId != null) {
        try {
          return manager.getSite(siteId);
        } catch (SiteContextException e) {
          manager.logError(e);
          return null;
        }
      }
    }
    return null;
  }
}
