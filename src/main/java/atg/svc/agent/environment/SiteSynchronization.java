package atg.svc.agent.environment;

import atg.multisite.SiteContext;
import atg.multisite.SiteContextManager;

import java.util.List;

import javax.transaction.Synchronization;

/**
 * Registers a transaction synchronization to be run after any environment changes are performed, and used to
 * pop the proper pushed site contexts.
 */

public class SiteSynchronization
  implements Synchronization
{
  //------------------------
  // Class variables
  //------------------------
  /**
   * Version id of the class.
   */
  public static String CLASS_VERSION = 
    "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/environment/SiteSynchronization.java#3 $$Change: 1174351 $";

  //------------------------
  // Properties
  //------------------------

  private SiteContextManager mSiteContextManager;
  private EnvironmentChangeState mEnvState;

  /**
   * Constructor
   * @param pEnvState the current environment
   * @param pSiteContextManager the site manager
   */
  public SiteSynchronization(EnvironmentChangeState pEnvState,
                             SiteContextManager pSiteContextManager)
  {
    mEnvState = pEnvState;
    mSiteContextManager = pSiteContextManager;
  }

  /**
   * Before the transaction completes.  Called before this objects afterCompletion(...),
   * just for the sake of being thorough with the TransactionSynchronization interface.
   */
  public void beforeCompletion ()
  {
    // Nothing to do before completion.
  }

  /**
   * After the transaction completes - this is run when the environment changes are
   * committed to the database.
   * This method pops off the sites pushed up the when the changes were done.
   * @param pStatus - the status code of the completion.  See javax.transaction.Status static elements for statuses.
   */
  public void afterCompletion (int pStatus)
  {
    // pStatus is not checked, so the pops run whether the transaction committed or rolled back. A
    // null entry means no sites were pushed and nothing is popped.
    List pushedSites = (List)(mEnvState.getStateData(ServiceEnvironmentConstants.ENV_PUSHED_SITES));
    if (pushedSites != null) {
      for (int i = 0; i < pushedSites.size(); i++) {
        // Walks from the last element to the first so contexts come off in reverse push order,
        // like a stack. For example, [A, B, C] pops C, then B, then A.
        SiteContext sc = (SiteContext)pushedSites.get(pushedSites.size() - 1 - i);
        mSiteContextManager.popSiteContext(sc, true);
      }
    }
  }
}
