package atg.svc.agent.ui;

import atg.core.i18n.LayeredResourceBundle;
import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.nucleus.GenericService;
import atg.service.util.SortArray;
import atg.svc.agent.environment.EnvironmentTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

/**
 * A container for groups of actions that can be performed on a selected resource. Each NavActionContainer
 * contains an array of NavActionFactory objects. 
 *  
 *
 */
public class NavActionContainer extends GenericService {

  /**
   * Constructor
   */
  public NavActionContainer() {
  }

  /**
   * Class version string
   *
   */
  public static String CLASS_VERSION =
    "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/ui/NavActionContainer.java#3 $$Change: 1174351 $";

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

  ////////////////////////////////////////////////////////////////////////////
  // Localized label and toolTip fields
  private ResourceBundle mResourceBundle = null;

  /**
   * The bundle is fetched once, for the locale that EnvironmentTools.getInstance() reports on the
   * first call, and reused after that. This uses the static instance, not the environmentTools
   * property, so later calls return the same bundle whatever the current locale is.
   */
  protected ResourceBundle getResourceBundle() {
    EnvironmentTools envTools = EnvironmentTools.getInstance();
    if (mResourceBundle == null) {
      mResourceBundle =
          LayeredResourceBundle.getBundle(getResourceBundleName(),
              envTools.getUserLocale());
    }
    return mResourceBundle;
  }

  /**
   * Localized labels for this component
   */
  private String mLabel = null;

  /**
   * @return label for this object
   */
  public String getLabel() {
    // The lookup runs only when both the key and the bundle name are non-blank. A resolved label
    // is kept for the life of the component. While it stays null, the lookup is tried again on
    // every call.
    if (mLabel == null && !StringUtils.isBlank(getLabelResourceKey())
        && !StringUtils.isBlank(getResourceBundleName())) {
      ResourceBundle bundle = getResourceBundle();
      mLabel =
          ResourceUtils.getUserMsgResource(getLabelResourceKey(), null, bundle);
    }
    
    return mLabel;
  }
  

  /**
   * ToolTip is the key in the resource bundle for the tool tip text
   */
  protected String mToolTipResourceKey;

  /**
   * 
   * @return key to tool tip in resource bundle for the this object 
   */
  public String getToolTipResourceKey() {
    return mToolTipResourceKey;
  }

  /**
   * 
   * @param pToolTipResourceKey key to tool tip in resource bundle for the this object
   */
  public void setToolTipResourceKey(String pToolTipResourceKey) {
    mToolTipResourceKey = pToolTipResourceKey;
  }

  /**
   * localized tool tip for this object
   */
  private String mToolTip = null;

  /**
   * @return the toolTip
   */
  public String getToolTip() {
    // Same caching as getLabel, using the tool tip resource key.
    if (mToolTip == null && !StringUtils.isBlank(getToolTipResourceKey())
        && !StringUtils.isBlank(getResourceBundleName())) {
      ResourceBundle bundle = getResourceBundle();
      mToolTip =
          ResourceUtils.getUserMsgResource(getToolTipResourceKey(), null,
              bundle);
    }
    return mToolTip;
  }

  /**
   * An array of NavActionFactory objects. A NavActionFactory take a list of workflow,
   * variable or business data CMAF actions and converts them into a more useful form for JSP's.
   * Multiple NavActionFactories are provided in order to offer a means of grouping
   * similar types of actions on the action container.
   */
  protected NavActionFactory[] mNavActionFactories;

  /**
   * 
   * @return an array of all the  NavActionFactory objects for this container. A NavActionFactory take a list of workflow,
   * variable or business data CMAF actions and converts them into a more useful form for JSP's.
   * Multiple NavActionFactories are provided in order to offer a means of grouping
   * similar types of actions on the action container.
   */
  public NavActionFactory[] getNavActionFactories() {
    return mNavActionFactories;
  }

  /**
   * 
   * @param pNavActionFactories an array of NavActionFactory objects. A NavActionFactory take a list 
   * of workflow, variable or business data CMAF actions and converts them into a more useful form for JSP's.
   * Multiple NavActionFactories are provided in order to offer a means of grouping
   * similar types of actions on the action container.
   */
  public void setNavActionFactories(NavActionFactory[] pNavActionFactories) {
    mNavActionFactories = pNavActionFactories;
  }
  
  /**
   * Returns a sorted and filtered list of NavAction objects.
   * This method is useful when the caller needs a list of all the
   * NavAction objects from various factories, i.e., the caller doesn't
   * need to differentiate by Factory.
   * 
   * @return all action objects for this container.
   */
  public List<NavAction> getAllActions() {
    // Flattens the cached factories into one new list, factory by factory. Actions are grouped in
    // factory sortPriority order, and within each group they keep the factory's own order. A
    // factory that returns null or an empty list adds nothing. With no factories the result is an
    // immutable empty list.
    List<NavActionFactory> actionFactories = getAllActionFactories();
    if (actionFactories == null || actionFactories.size() == 0) {
      return Collections.<NavAction>emptyList();
    }
    List<NavAction> actions = new ArrayList<NavAction>();
    Iterator<NavActionFactory> factoryIterator = actionFactories.iterator();
    NavActionFactory actionFactory;
    List<NavAction> factoryActions;
    while (factoryIterator.hasNext()) {
      actionFactory = factoryIterator.next();
      factoryActions = actionFactory.getAllNavActions(); 
      if (factoryActions != null && factoryActions.size() > 0) {
        actions.addAll(factoryActions);
      }
    }
    return actions;
  }
  
  /**
   * Clears any cached data that has been filtered in some
   * way, i.e., doFilterNavActionFactories.
   */
  public synchronized void clearContainerResults() {
    // The next getAllActionFactories call sorts and filters again, so availability and access
    // rights are evaluated afresh.
    this.mSortedNavActionFactories = null;
  }
  
  /**
   * This list represents a cache of NavActionFactories that the current user
   * has access to and are currently available (available), in sorted order.
   * It represents a convenience cache and can be cleared when
   * OU groups or environment variables change.
   */
  protected List<NavActionFactory> mSortedNavActionFactories = null;

  /**
   * Returns a filtered and sorted list of supported NavActionFactories. 
   * @return
   */
  protected synchronized List<NavActionFactory> getAllActionFactories () {
    // The cached list is shared by all callers and must not be modified. Sorting runs before
    // filtering, and the filter keeps input order, so the result stays sorted. Because the filter
    // calls isAccessible, the cache reflects the user it was built for until clearContainerResults
    // runs.
    if (mSortedNavActionFactories != null) {
      return mSortedNavActionFactories;
    }

    // get navactionfactories from config
    // if there are none, just return an empty list
    NavActionFactory[] actionFactories = getNavActionFactories();
    // A null or empty configuration is cached as an immutable empty list, so this branch runs only
    // once until the cache is cleared.
    if (actionFactories == null || actionFactories.length <= 0) {
      this.mSortedNavActionFactories = Collections.<NavActionFactory>emptyList();
      return mSortedNavActionFactories;
    }
    // factories found, convert to list
    // and sort them
    List<NavActionFactory> actionFactoriesList = doSortNavActionFactories(Arrays.asList(actionFactories));

    // filter list
    this.mSortedNavActionFactories = doFilterNavActionFactories(actionFactoriesList);
    
    return mSortedNavActionFactories;
  }
  
  /**
   * Filter the list of NavActionFactories. Generally, this method should only be called one time for
   * each container.
   * This method can be overridden to filter the input list in various ways.
   * This method uses shouldIncludeNavActionFactory to determine if an action factory should be included.
   * @param pNavActionFactories
   * @return
   */
  protected List<NavActionFactory> doFilterNavActionFactories(List<NavActionFactory> pNavActionFactories) {
    ArrayList<NavActionFactory> filteredActionFactories = new ArrayList<NavActionFactory>();
    // A null input yields a new empty, modifiable list, never null.
    if (pNavActionFactories == null) {
      return filteredActionFactories;
    }
    
    Iterator<NavActionFactory> factoryIterator = pNavActionFactories.iterator();
    NavActionFactory actionFactory;
    while (factoryIterator.hasNext()) {
      actionFactory = factoryIterator.next();
      // Subclasses change inclusion through shouldIncludeNavActionFactory. Entries that pass keep
      // their input order.
      if (shouldIncludeNavActionFactory(actionFactory)) {
        filteredActionFactories.add(actionFactory);
      }       
    }
    return filteredActionFactories;
  }

  /**
   * Decides if a navActionFactory is to be included in the filtered nav action factory list.
   * @param pActionFactory a nav action factory
   * @return 
   */
  protected boolean shouldIncludeNavActionFactory(
      NavActionFactory pActionFactory) {
    // Null entries are dropped. isAvailable is checked first, so isAccessible and its environment
    // tools lookup run only for available factories.
    boolean include = false;
    if (pActionFactory != null) {
      include = pActionFactory.isAvailable() && pActionFactory.isAccessible();
    }
    return include;
  }
  /**
   * Sorts a list of unsorted NavActionFactory objects.
   * This method should only be called once for each container.
   * @param pUnSortedNavActionFactories unsorted list of NavActionFactories
   * @return SortedNavActionFactories 
   */
  protected List<NavActionFactory> doSortNavActionFactories(
                                             List<NavActionFactory> pUnSortedNavActionFactories) {
 
    // get the navActions and sort them
    SortArray sortArray = new SortArray();
    // Sorts ascending on sortPriority, so priorities 10, 1, 5 come out as 1, 5, 10. The returned
    // list is fixed-size and backed by the output array.
    sortArray.setInputArray(pUnSortedNavActionFactories.toArray());
    sortArray.setSortDirections("+");
    sortArray.setSortProperties(new String[] {"sortPriority"});
    // sortedNavActionFactories is not cached here, instead
    // it's cached in method that calls this
    return Arrays.asList(((NavActionFactory[]) sortArray.getOutputArray()));
  }

}
