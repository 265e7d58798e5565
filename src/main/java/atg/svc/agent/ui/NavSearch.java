package atg.svc.agent.ui;

import atg.core.i18n.LayeredResourceBundle;
import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.nucleus.GenericService;
import atg.svc.agent.environment.EnvironmentTools;

import java.util.ResourceBundle;

/**
 * Used to create JavaScript to display in browser for search result. Should be
 * used to display asset search display result for that environment.
 * 
 * 
 */
public class NavSearch extends GenericService {

  /**
   * Class version string
   * 
   */
  public static String CLASS_VERSION =
    "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/ui/NavSearch.java#3 $$Change: 1174351 $";

  /**
   * JavaScript function call to display search result.
   */
  protected String mJavaScriptFunctionCall;

  /**
   * Returned exactly as configured; nothing is substituted into it.
   */
  public String getJavaScriptFunctionCall() {
    return this.mJavaScriptFunctionCall;
  }

  /**
   * @param pJavaScriptFunctionCall the Java script function call
   */
  public void setJavaScriptFunctionCall(String pJavaScriptFunctionCall) {
    mJavaScriptFunctionCall = pJavaScriptFunctionCall;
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
   * ToolTip is the key in the resource bundle for the tool tip text
   *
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

  
  private ResourceBundle mResourceBundle = null;

  /**
   * Uses the static EnvironmentTools.getInstance() rather than a configured property. The bundle
   * is fetched once, for the locale at the first call, and reused after that.
   */
  protected ResourceBundle getResourceBundle() {
    EnvironmentTools envTools = EnvironmentTools.getInstance();
    if (mResourceBundle == null) {
      mResourceBundle =
          LayeredResourceBundle.getBundle(getResourceBundleName(), envTools
              .getUserLocale());
    }
    return mResourceBundle;
  }

  /**
   * localized tool tip for this object
   */
  private String mToolTip = null;
  /**
   * @return the toolTip
   */
  public String getToolTip() {
    // The lookup runs only when the key and the bundle name are non-blank. A non-null tool tip is
    // kept; a null one is looked up again on the next call.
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
   * HTML id to use for the NavSearch div
   */
  protected String mId;
  /**
   * @return Html id to use for the NavSearch div
   */
  public String getId() {
    return mId;
  }
  /**
   * @param pId HTML id to use for the NavSearch div
   */
  public void setId(String pId) {
    this.mId = pId;
  }

}
