package atg.svc.agent.environment;

import atg.multisite.Site;

/**
 * <p>
 * This class simply holds the current site for the agent.
 * </p>
 */

public class CurrentSiteHolder {
  //-----------------------------------------------------------------------------------
  // Constants.
  //-----------------------------------------------------------------------------------

  /** Class version string. */
  public static String CLASS_VERSION = "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/environment/CurrentSiteHolder.java#3 $$Change: 1174351 $";


  //--------------------------------------------------------
  // property: currentSite 
  //--------------------------------------------------------
  protected Site mCurrentSite;
  /**
   * The field is null until set, and nothing stops it from being set back to null; no other check
   * is made.
   */
  public Site getCurrentSite() {return mCurrentSite;}
  public void setCurrentSite(Site pCurrentSite) {mCurrentSite = pCurrentSite;}
  
  
}
