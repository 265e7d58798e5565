package atg.svc.agent.ui;

import atg.nucleus.GenericService;
import atg.service.util.SortArray;
import atg.svc.agent.environment.EnvironmentTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Container of {@link NavItem}s
 *  
 *
 */
public class NavContainer extends GenericService {

  /**
   * Class version string
   *
   */
  public static String CLASS_VERSION =
    "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/ui/NavContainer.java#3 $$Change: 1174351 $";

  /**
   * 
   * Identifier of this object
   */
  protected String mId;

  /**
   * @return the identifier of this object
   */
  public String getId() {
    return mId;
  }

  /**
   * @param pId the identifier of this object
   */
  public void setId(String pId) {
    this.mId = pId;
  }

  /**
   * 
   * Environment tools
   */
  protected EnvironmentTools mEnvironmentTools;

  /**
   * @return environment tools
   */
  public EnvironmentTools getEnvironmentTools() {
    return mEnvironmentTools;
  }

  /**
   * @param pEnvironmentTools  environment tools
   */
  public void setEnvironmentTools(EnvironmentTools pEnvironmentTools) {
    mEnvironmentTools = pEnvironmentTools;
  }

  /**
   * navItems for this container
   */
  protected NavItem[] mNavItems;

  /**
   * @return navItems for this container
   */
  public NavItem[] getNavItems() {
    return mNavItems;
  }

  /**
   * @param pNavItems navItems for this container
   */
  public void setNavItems(NavItem[] pNavItems) {
    this.mNavItems = pNavItems;
  }

  /**
   * Sorts a list of NavItems
   * This method should only be called once for each container.
   * @param pUnSortedNavItems navItems
   */
  protected List<NavItem> doSortNavItems(List<NavItem> pUnSortedNavItems) {

    // get the navItems and sort them
    SortArray sortArray = new SortArray();
    // Sorts ascending by sortPriority, e.g. 10, 1, 5 become 1, 5, 10. Returns a fixed-size list
    // backed by the sorted array.
    sortArray.setInputArray(pUnSortedNavItems.toArray());
    sortArray.setSortDirections("+");
    sortArray.setSortProperties(new String[] { "sortPriority" });
    // sortedNavItems is not cached here, instead
    // it's cached in method that calls this
    return Arrays.asList(((NavItem[]) sortArray.getOutputArray()));
  }

  /**
   * Clears any cached data for this container
   */
  public synchronized void clearContainerResults() {
    this.mSortedNavItems = null;
  }

  /**
   * Null means the list has not been built yet. The synchronized methods in this class read and
   * write it under the instance lock.
   */
  List<NavItem> mSortedNavItems = null;

  /**
   * Returns a filtered and sorted list of NavItem objects. This method is
   * useful when the caller needs a list of all the NavItem objects for this
   * container.
   */
  public synchronized List<NavItem> getAllNavItems() {
    // Built once and shared by callers until clearContainerResults runs, so it must not be
    // modified. The access checks inside the filter reflect the user current when the cache was
    // built.
    if (mSortedNavItems != null) {
      return mSortedNavItems;
    }
    List<NavItem> navItems;
    if (getNavItems() == null || getNavItems().length == 0) {
      navItems = Collections.<NavItem> emptyList();
    } else {
      navItems = doSortNavItems(Arrays.asList(getNavItems()));
      navItems = doFilterNavItems(navItems);
    }
    this.mSortedNavItems = navItems;
    return mSortedNavItems;
  }

  /**
   * Filter the list of NavItems. This can be overridden to filter a list of
   * available items based on a specific user interface context. This method
   * uses shouldIncludeNavItem to determine if an navItem should be included.
   * 
   * @param
   * @return
   */
  protected List<NavItem> doFilterNavItems(List<NavItem> pNavItems) {
    ArrayList<NavItem> filteredItems = new ArrayList<NavItem>();
    // A null input gives an empty, modifiable list.
    if (pNavItems == null) {
      return filteredItems;
    }

    Iterator<NavItem> itemIterator = pNavItems.iterator();
    NavItem item;
    while (itemIterator.hasNext()) {
      item = itemIterator.next();
      if (shouldIncludeNavItem(item)) {
        filteredItems.add(item);
      }
    }
    return filteredItems;
  }

  /**
   * Decides if a {@link NavItem} is to be included in the filtered NavItems.
   * 
   * @param pNavItem a navItem
   * @return
   */
  protected boolean shouldIncludeNavItem(NavItem pNavItem) {
    // Null items are dropped. isAccessible is consulted only for available items.
    boolean include = false;
    if (pNavItem != null) {
      include = pNavItem.isAvailable() && pNavItem.isAccessible();
    }
    return include;
  }

}
