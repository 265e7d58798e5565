package atg.svc.agent.ui;

import atg.core.i18n.LayeredResourceBundle;
import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.nucleus.GenericService;
import atg.svc.agent.environment.EnvironmentTools;

import java.util.ResourceBundle;

/**
 * Used to create JavaScript to display in browser for context of item.
 * 
 * 
 */
public class NavContext extends GenericService {

  /**
   * Class version string
   * 
   */
  public static String CLASS_VERSION =
    "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/ui/NavContext.java#3 $$Change: 1174351 $";

  /**
   * JavaScript function call to display stuff for the context of something.
   */
  protected String mJavaScriptFunctionCall;

  /**
   * The tools for the Agent UI
   */
  protected EnvironmentTools mEnvironmentTools;

  /**
   * @return the tools for the Agent UI
   */
  public EnvironmentTools getEnvironmentTools() {
    return mEnvironmentTools;
  }

  /**
   * @param pEnvironmentTools the tools for the Agent UI
   */
  public void setEnvironmentTools(EnvironmentTools pEnvironmentTools) {
    mEnvironmentTools = pEnvironmentTools;
  }

  /**
   * Returned exactly as configured; nothing is substituted into it.
   */
  public String getJavaScriptFunctionCall() {
    return this.mJavaScriptFunctionCall;
  }

  /**
   * @param pJavaScriptFunctionCall the JavaScript function call
   */
  public void setJavaScriptFunctionCall(String pJavaScriptFunctionCall) {
    mJavaScriptFunctionCall = pJavaScriptFunctionCall;
  }
  
  /**
   * Name of resource bundle for this class
   *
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
   *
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
   * Uses the environmentTools property, which must be set before the first lookup. The bundle is
   * fetched once, for the locale current at that moment, and reused after that.
   */
  protected ResourceBundle getResourceBundle() {
    EnvironmentTools envTools = getEnvironmentTools();
    if (mResourceBundle == null) {
      mResourceBundle = LayeredResourceBundle.getBundle(getResourceBundleName(),
          envTools.getUserLocale());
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
    // The lookup runs only when the key and the bundle name are both non-blank. A resolved label
    // is kept; a null one is looked up again on every call.
    if (mLabel == null  && !StringUtils.isBlank(getLabelResourceKey()) &&
        !StringUtils.isBlank(getResourceBundleName())) {
      ResourceBundle bundle = getResourceBundle();
      mLabel =
          ResourceUtils.getUserMsgResource(getLabelResourceKey(), null, bundle);
    }
    return mLabel;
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

  
  /**
   * localized tool tip for this object
   */
  private String mToolTip = null;
  /**
   * @return the toolTip
   */
  public String getToolTip() {
    // The nested check behaves the same as getLabel, using the tool tip key.
    if (mToolTip == null) {
      if(!StringUtils.isBlank(getToolTipResourceKey()) &&
          !StringUtils.isBlank(getResourceBundleName())) {
        ResourceBundle bundle = getResourceBundle();
        mToolTip =
            ResourceUtils.getUserMsgResource(getToolTipResourceKey(), null,
                bundle);
      }
    }
    return mToolTip;
  }
  
  /**
   * HTML id to use for the NavContext div
   */
  protected String mId;
  /**
   * @return Html id to use for the NavContext div
   */
  public String getId() {
    return mId;
  }
  /**
   * @param pId HTML id to use for the NavContext div
   */
  public void setId(String pId) {
    this.mId = pId;
  }
  
  /**
   * minimum width for the navcontext
   */
  protected int mMinWidth;
  
  /**
   * @return min width div for this context
   */
  public int getMinWidth() {
    // Defaults to 0 when not configured. This class does not compare it with maxWidth.
    return mMinWidth;
  }
  /**
   * @param pMinWidth  min width for this context
   */
  public void setMinWidth(int pMinWidth) {
    this.mMinWidth = pMinWidth;
  }
  
  /**
   * max width for the navcontext, the div onscreen
   */
  protected int mMaxWidth;
  
  /**
   * @return max width div for this context
   */
  public int getMaxWidth() {
    return mMaxWidth;
  }
  
  /**
   * @param pMaxWidth max width div for this context
   */
  public void setMaxWidth(int pMaxWidth) {
    this.mMaxWidth = pMaxWidth;
  }
}
