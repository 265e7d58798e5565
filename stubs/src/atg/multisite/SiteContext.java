// Stand-in for the platform class atg.multisite.SiteContext: the site a piece of work runs in
// (none for the empty context).
package atg.multisite;

public class SiteContext {
  private final Site mSite;

  public SiteContext(Site pSite) {
    mSite = pSite;
  }

  public Site getSite() {
    return mSite;
  }
}
