package atg.svc.agent.ui;

import atg.nucleus.GenericService;
import atg.service.util.SortArray;
import atg.svc.agent.environment.EnvironmentTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 
 * NavActionFactory
 *
 */
public class NavActionFactory extends GenericService {

  /**
   * Class version string
   *
   */
  public static String CLASS_VERSION =
    "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/ui/NavActionFactory.java#3 $$Change: 1174351 $";

  /**
   * Constructor
   */
  public NavActionFactory() {
  }
  
  /**
   * Environment tools
   */
  protected EnvironmentTools mEnvironmentTools;
  
  /**
   * 
   * @return environment tools 
   */
  public EnvironmentTools getEnvironmentTools() {
    return mEnvironmentTools;
  }

  /**
   * 
   * @param pEnvironmentTools environment tools
   */
  public void setEnvironmentTools(EnvironmentTools pEnvironmentTools) {
    mEnvironmentTools = pEnvironmentTools;
  }

  /**
   * This NavActionFactory's sort priority. 
   * A NavActionFactories with lower priority should be sorted before 
   * NavActionFactories with higher priority. For example, actions in a
   * NavActionFactory with a priority of 1 should always appear before 
   * actions from a NavActionFactory with a priority of 10.  
   */
  protected int mSortPriority;

  /**
   * 
   * @return priority
   */
  public int getSortPriority() {
    return mSortPriority;
  }

  /**
   * 
   * @param pPriority priority
   */
  public void setSortPriority(int pPriority) {
    this.mSortPriority = pPriority;
  }
  
  /**
   * this factories action should be shown if true
   */
  protected boolean mAvailable = true;
  
  /**
   * availability of object
   * @return
   */
  public boolean isAvailable() {
    return mAvailable;
  }
  
  public void setAvailable(boolean pAvailable) {
    this.mAvailable = pAvailable;
  }

  /**
   * The access right requires to show the action 
   * Assert only if null or empty String
   */
  protected String mAccessRight;

  /**
   * The access right requires to show the action 
   * @return
   */
  public String getAccessRight() {
    return mAccessRight;
  }

  /**
   * The access right requires to show the action 
   * @param pAccessRight
   */
  public void setAccessRight(String pAccessRight) {
    this.mAccessRight = pAccessRight;
  }
  
  /**
   * Requires environmentTools to be set. The configured accessRight is passed unchanged, null
   * included, and is checked against the current user.
   */
  public boolean isAccessible() {
    return getEnvironmentTools().currentUserHasAccessRight(getAccessRight());
  }
  
  /**
   * navActions for this factory
   */
  protected NavAction[] mNavActions;
  
  /**
   * @return navactions for this factory
   */
  public NavAction[] getActions() {
    return mNavActions;
  }
  
  /**
   * @param pNavActions navactions for this factory
   */
  public void setActions(NavAction[] pNavActions) {
    this.mNavActions = pNavActions;
  }
  
  /**
   * Sorts a list of NavActions
   * This method should only be called once for each factory.
   * @param pUnSortedNavActions NavActions
   * @return SortedNavActions 
   */
  protected List<NavAction> doSortNavActions(
                                             List<NavAction> pUnSortedNavActions) {
 
    // get the navActions and sort them
    SortArray sortArray = new SortArray();
    // Sorts ascending on sortPriority, as the container does: priorities 10, 1, 5 become 1, 5, 10.
    // The returned list is fixed-size.
    sortArray.setInputArray(pUnSortedNavActions.toArray());
    sortArray.setSortDirections("+");
    sortArray.setSortProperties(new String[] {"sortPriority"});
    // sortedNavActions is not cached here, instead
    // it's cached in method that calls this
    return Arrays.asList(((NavAction[]) sortArray.getOutputArray()));
  }
  
  /**
   * Clears any cached data for this container
   */
  public synchronized void clearFactoryResults() {
    // Makes the next getAllNavActions sort and filter again, which re-runs the availability and
    // access checks.
    this.mSortedNavActions = null;
  }
  private List<NavAction> mSortedNavActions = null;

  /**
   * 
   * Returns a filtered and sorted list of NavAction objects.
   * This method is useful when the caller needs a list of all the
   * NavAction objects for this container.
   * 
   */
  public synchronized List<NavAction> getAllNavActions () {
    // The cached list is shared with all callers, including NavActionContainer.getAllActions, and
    // must not be modified. Null or empty actions cache an immutable empty list. Filtering keeps
    // the sorted order.
    if (mSortedNavActions != null) {
      return mSortedNavActions;
    }
    List<NavAction> actions;
    if (getActions() == null || getActions().length == 0) {
      actions = Collections.<NavAction>emptyList();
    } else {
      actions = doSortNavActions(Arrays.asList(getActions()));
      actions = doFilterNavActions(actions);
    }
    this.mSortedNavActions = actions;
    return mSortedNavActions;
  }
  
  /**
   * Filter the list of NavActions. 
   * This can be overridden to filter a list of available actions
   * based on a specific user interface context. 
   * This method uses shouldIncludeNavAction to determine if an action should 
   * be included.
   * @param 
   * @return
   */
  protected List<NavAction> doFilterNavActions(List<NavAction> pNavActions) {
    ArrayList<NavAction> filteredActions = new ArrayList<NavAction>();
    if (pNavActions == null) {
      return filteredActions;
    }
    
    for (NavAction action : pNavActions) {
      if (shouldIncludeNavAction(action)) {
        filteredActions.add(action);
      }       
    }
    return filteredActions;
  }

  /**
   * Decides if a {@link NavAction} is to be included in the filtered NavActions.
   * @param pAction an action
   * @return 
   */
  protected boolean shouldIncludeNavAction(
      NavAction pAction) {
    boolean include = false;
    if (pAction != null) {
      // Null actions are dropped. isAccessible runs only for actions that are available.
      include = pAction.isAvailable() && pAction.isAccessible();
    }
    return include;
  }  
}
