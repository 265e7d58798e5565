package atg.svc.agent.ui;

import atg.core.i18n.LayeredResourceBundle;
import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.nucleus.GenericService;
import atg.svc.agent.environment.EnvironmentTools;

import java.util.ResourceBundle;

/**
 * A navigation item with an optional search, context and action container.
 *  
 *
 */
public class NavItem extends GenericService {

  /**
   * Class version string
   *
   */
  public static String CLASS_VERSION =
    "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/ui/NavItem.java#3 $$Change: 1174351 $";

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
   * This NavItem's sort priority. 
   * A NavItem list with lower priority should be sorted before 
   * NavItem with higher priority. For example, NavItem with a priority of 1 should always appear before 
   * NavItem with a priority of 10.  
   */
  protected int mSortPriority;

  /**
   * @return priority
   */
  public int getSortPriority() {
    return mSortPriority;
  }

  /**
   * @param pPriority priority for this object
   */
  public void setSortPriority(int pPriority) {
    this.mSortPriority = pPriority;
  }

  /**
   * Name of resource bundle for this class
   */
  protected String mResourceBundleName;

  /**
   * @return the name of the resource bundle for this object
   */
  public String getResourceBundleName() {
    return mResourceBundleName;
  }

  /**
   * @param pResourceBundleName name of the resource bundle for this object
   */
  public void setResourceBundleName(String pResourceBundleName) {
    mResourceBundleName = pResourceBundleName;
  }

  /**
   * Label is the key in the resource bundle for the command label
   */
  protected String mLabelResourceKey;

  /**
   * 
   * @return key to label in resource bundle for the this object 
   */
  public String getLabelResourceKey() {
    return mLabelResourceKey;
  }

  /**
   * 
   * @param pLabelResourceKey  key to label in resource bundle for the this object
   */
  public void setLabelResourceKey(String pLabelResourceKey) {
    mLabelResourceKey = pLabelResourceKey;
  }

  
  // Localized label field
  private ResourceBundle mResourceBundle = null;

  /**
   * Uses the environmentTools property, which must be set. The bundle is fetched once, for the
   * locale at the first call, and reused after that.
   */
  protected ResourceBundle getResourceBundle() {
    if (mResourceBundle == null) {
      mResourceBundle =
          LayeredResourceBundle.getBundle(getResourceBundleName(), getEnvironmentTools().getUserLocale());
    }
    return mResourceBundle;
  }

  /**
   * Localized labels for this component
   */
  private String mLabel = null;

  /**
   * @return the label
   */
  public String getLabel() {
    // The lookup runs only when the key and the bundle name are non-blank. A non-null result is
    // kept; a null one is looked up again on each call.
    if (mLabel == null && !StringUtils.isBlank(getLabelResourceKey())
        && !StringUtils.isBlank(getResourceBundleName())) {
      ResourceBundle bundle = getResourceBundle();
      mLabel =
          ResourceUtils.getUserMsgResource(getLabelResourceKey(), null, bundle);
    }
    return mLabel;
  }

  protected String mId;
  
  public String getId() {
    return mId;
  }

  public void setId(String pId) {
    this.mId = pId;
  }

  /**
   * this item should be shown if true
   */
  protected boolean mAvailable = true;

  /**
   * availability of object
   * @return
   */
  public boolean isAvailable() {
    // Defaults to true, so an item is hidden by availability only when configured false.
    // NavContainer.shouldIncludeNavItem checks this before isAccessible.
    return mAvailable;
  }

  public void setAvailable(boolean pAvailable) {
    this.mAvailable = pAvailable;
  }

  /**
   * The access right requires to show the action Assert only if null or empty
   * String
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
   * Search results to view
   */
  protected NavSearch mNavSearch;
  
  /**
   * May be null when the item has no search configured.
   */
  public NavSearch getNavSearch() {
    return mNavSearch;
  }
  public void setNavSearch(NavSearch pNavSearch) {
    this.mNavSearch = pNavSearch;
  }
  
  /**
   * Context for the selected item
   */
  protected NavContext mNavContext;
  
  public NavContext getNavContext() {
    return mNavContext;
  }
  public void setNavContext(NavContext pNavContext) {
    this.mNavContext = pNavContext;
  }
  
  
  /**
   * Actions for selected items
   * 
   */
  protected NavActionContainer mNavActionContainer;
  
  public NavActionContainer getNavActionContainer() {
    return mNavActionContainer;
  }
  public void setNavActionContainer(NavActionContainer pNavActionContainer) {
    this.mNavActionContainer = pNavActionContainer;
  }
  
  /**
   * @return true if user has access rights to this item
   */
  public boolean isAccessible() {
    // Requires environmentTools to be set. The configured accessRight is passed unchanged, null
    // included. The result depends on the current user, so NavContainer's cached list keeps it
    // until that cache is cleared.
    return getEnvironmentTools().currentUserHasAccessRight(getAccessRight());
  }
}
