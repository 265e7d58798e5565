package atg.svc.agent.ui;

import atg.core.i18n.LocaleTools;
import atg.nucleus.Nucleus;
import atg.svc.ui.CommonUIConfiguration;
import atg.web.PageFragment;

/**
 * This class contains configuration settings that are used by various
 * agent classes.
 * 
 */
public class AgentUIConfiguration extends CommonUIConfiguration {
  public static String CLASS_VERSION = "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/ui/AgentUIConfiguration.java#3 $$Change: 1174351 $";
  /**
   * Returned by the array getters below when nothing is configured, so callers can loop over the
   * result without a null check.
   */
  private static final String[] EMPTY_STRING_ARRAY = new String[] {};

  /**
   * Static, so the ARM check is shared by every instance and made at most once per loaded class.
   * Null means the check has not been made yet.
   */
  private static Boolean sArmInstalled = null;

  /**
   * Defaults are 10 tasks per page on the task tab and 50 users per page on the research tab.
   */
  private int mTaskTabTasksPageSize = 10;
  private int mResearchTabUsersPageSize = 50;

  protected boolean mDojoDebug;
  protected boolean mShowHTMLDesign;
  protected boolean mUseDebugApplicationScriptFiles;
  protected boolean mUseDebugPanelStackMode;
  /**
   * Defaults to 0 seconds unless configured.
   */
  protected int mDojoTimeoutSeconds = 0;
  private String[] m_styleSheets;
  private String[] m_scripts;
  private String[] m_resourceScripts;
  private String[] m_ie6StyleSheets;
  private String[] mDebugScripts;
  private String[] mCustomIncludes;
  /**
   * Defaults are 180 seconds here and 10 seconds for the waffle factor below.
   */
  private int m_preSessionExpiryWarningSeconds = 180;
  private int m_sessionExpiryWaffleFactorSeconds = 10;
  protected String mArmConfigPath;
  /**
   * Task tab sorting is off unless configured.
   */
  private boolean mTaskTabTasksSortable = false;
  private String mFrameworkStylesheet;

  /**
   * Responses are not pretty-printed unless configured.
   */
  private boolean m_prettyPrintResponses = false;
  private String mTitleBannerURL;
  protected String mSearchDetailPageFragment;
  protected String mCustomerAddressPropertyName;
  protected String mCustomerSearchAddressPropertyName;
  protected PageFragment [] mGlobalPageIncludes;

  /**
   * @return the mTaskTabTasksPageSize
   */
  public int getTaskTabTasksPageSize() {
    return mTaskTabTasksPageSize;
  }

  /**
   * @param pTaskTabTasksPageSize the new value of task tab tasks page size.
   */
  public void setTaskTabTasksPageSize(int pTaskTabTasksPageSize) {
    mTaskTabTasksPageSize = pTaskTabTasksPageSize;
  }


  /**
   * @return the mResearchTabUsersPageSize
   */
  public int getResearchTabUsersPageSize() {
    return mResearchTabUsersPageSize;
  }

  /**
   * @param pResearchTabUsersPageSize the new value of research tab users page size.
   */
  public void setResearchTabUsersPageSize(int pResearchTabUsersPageSize) {
    mResearchTabUsersPageSize = pResearchTabUsersPageSize;
  }

  public boolean isTaskTabTasksSortable() {
    return mTaskTabTasksSortable;
  }

  public void setTaskTabTasksSortable(boolean pTaskTabTasksSortable) {
    mTaskTabTasksSortable = pTaskTabTasksSortable;
  }
  
  public String getFrameworkStylesheet() {
    return mFrameworkStylesheet;
  }

  public void setFrameworkStylesheet(String pFrameworkStylesheet) {
    mFrameworkStylesheet = pFrameworkStylesheet;
  }
  
  /**
   * @return the mArmConfigPath
   */
  public String getArmConfigPath() {
    return mArmConfigPath;
  }

  /**
   * @param pArmConfigPath the mArmConfigPath to set
   */
  public void setArmConfigPath(String pArmConfigPath) {
    mArmConfigPath = pArmConfigPath;
  }

  /**
   * Indicates whether the dojo-debug.js script should be used instead of
   * dojo.js.
   * 
   * @return true if AgentUI is to use dojo-debug.js, false if AgentUI
   *          should use dojo.js
   */
  public boolean isDojoDebug() {
    return mDojoDebug;
  }

  public void setDojoDebug(boolean pDebug) {
    mDojoDebug = pDebug;
  }

  /**
   * @return Returns true if we want to show the HTML design page for agentUI
   */
  public boolean isShowHTMLDesign() {
    return mShowHTMLDesign;
  }

  public void setShowHTMLDesign(boolean pShowHTMLDesign) {
    mShowHTMLDesign = pShowHTMLDesign;
  }

  /**
   * The time in seconds that dojo should wait for a library to load.
   * 
   * @return time in seconds.
   */
  public int getDojoTimeoutSeconds() {
    return mDojoTimeoutSeconds;
  }

  public void setDojoTimeoutSeconds(int pSeconds) {
    mDojoTimeoutSeconds = pSeconds;
  }

  /**
   * Configuration parameter to tell AgentUI to use "debugging application javascript
   * files" rather than the compressed files.
   * 
   * @return true if AgentUI is to use debugging application javascript files
   */
  public boolean isUseDebugApplicationScriptFiles() {
    return mUseDebugApplicationScriptFiles;
  }

  /**
   * Configuration parameter to tell AgentUI to use "debugging application
   * javascript" files rather than the compressed files.
   * 
   * @param pUseDebugApplicationScriptFiles true if AgentUI is to use debugging
   *          application javascript files
   */
  public void setUseDebugApplicationScriptFiles(boolean pUseDebugApplicationScriptFiles) {
    mUseDebugApplicationScriptFiles = pUseDebugApplicationScriptFiles;
  }

  /**
   * Configuration parameter to tell AgentUI to use "debugging panel stack"
   * javascript file.
   * 
   * @return true if AgentUI is to use debugging ui javascript file
   */
  public boolean isUseDebugPanelStackMode() {
    return mUseDebugPanelStackMode;
  }

  /**
   * Configuration parameter to tell AgentUI to use "debugging panel stack"
   * javascript files.
   * 
   * @param useDebugPanelStackMode true if AgentUI is to use debug ui javascript file
   */
  public void setUseDebugPanelStackMode(boolean useDebugPanelStackMode) {
    mUseDebugPanelStackMode = useDebugPanelStackMode;
  }

  /**
   * Return true if ARM has been installed.
   *
   */
  public boolean isArmInstalled() {
    // if arm has been determined output it.
    if (sArmInstalled != null) {
      // Once cached, this answer is returned even if armConfigPath is changed later.
      return sArmInstalled;
    }

    // determine if the arm config component exists: if it does exist assume that
    // arm is installed
    Nucleus nucleus = Nucleus.getGlobalNucleus();
    // Only the presence of a component at this path is tested. Its type and contents are not
    // examined.
    Object armConfig = nucleus.resolveName(getArmConfigPath());

    if (armConfig != null) {
      sArmInstalled = Boolean.TRUE;
      if (isLoggingInfo()) {
        logInfo("Determined that ARM is installed for AgentUI");
      }
    }
    else {
      // Autoboxed to Boolean.FALSE, so after the first call the cache is non-null either way and
      // resolveName is not called again.
      sArmInstalled = false;
      if (isLoggingInfo()) {
        logInfo("Determined that ARM is not installed for AgentUI");
      }
    }

    return sArmInstalled.booleanValue();
  }

  public void setApplicationStyleSheets(String[] pStyleSheets) {
    m_styleSheets = pStyleSheets;
  }
  
  public String[] getApplicationStyleSheets() {
    if (m_styleSheets != null) {
      // The configured array is returned as is, not a copy, so changes to its elements are seen by
      // this component.
      return m_styleSheets;
    }
    
    return EMPTY_STRING_ARRAY;
  }

  public void setApplicationIE6StyleSheets(String[] pIE6StyleSheets) {
    m_ie6StyleSheets = pIE6StyleSheets;
  }
  
  public String[] getApplicationIE6StyleSheets() {
    if (m_ie6StyleSheets != null) {
      return m_ie6StyleSheets;
    }
    
    return EMPTY_STRING_ARRAY;
  }

  public void setApplicationScriptFiles(String[] pScripts) {
    m_scripts = pScripts;
  }
  
  public String[] getApplicationScriptFiles() {
    if (m_scripts != null) {
      return m_scripts;
    }
    
    return EMPTY_STRING_ARRAY;
  }

  public void setResourceScriptFiles(String[] pScripts) {
    m_resourceScripts = pScripts;
  }

  public String[] getResourceScriptFiles() {
    if (m_resourceScripts != null) {
      return m_resourceScripts;
    }
    
    return EMPTY_STRING_ARRAY;
  }

  public boolean isPrettyPrintResponses()
  {
    return m_prettyPrintResponses;
  }

  public void setPrettyPrintResponses( boolean pPrettyPrintResponses )
  {
    m_prettyPrintResponses = pPrettyPrintResponses;
  }  

  public int getPreSessionExpiryWarningSeconds() {
    return m_preSessionExpiryWarningSeconds;
  }

  /**
   * The parameter has the same name as the field, so this. is needed to assign the field instead
   * of the parameter.
   */
  public void setPreSessionExpiryWarningSeconds(int m_preSessionExpiryWarningSeconds) {
    this.m_preSessionExpiryWarningSeconds = m_preSessionExpiryWarningSeconds;
  }

  public int getSessionExpiryWaffleFactorSeconds() {
    return m_sessionExpiryWaffleFactorSeconds;
  }

  public void setSessionExpiryWaffleFactorSeconds(int m_sessionExpiryWaffleFactorSeconds) {
    this.m_sessionExpiryWaffleFactorSeconds = m_sessionExpiryWaffleFactorSeconds;
  }
  
  public String getSearchDetailPageFragment() {
    return mSearchDetailPageFragment;
  }

  public void setSearchDetailPageFragment(String pSearchDetailPageFragment) {
    mSearchDetailPageFragment = pSearchDetailPageFragment;
  }

  public String getCustomerAddressPropertyName() {
    return mCustomerAddressPropertyName;
  }
  
  public void setCustomerAddressPropertyName(
      String customerAddressPropertyName) {
    mCustomerAddressPropertyName = customerAddressPropertyName;
  }
  
  public String getCustomerSearchAddressPropertyName() {
    return mCustomerSearchAddressPropertyName;
  }
  
  public void setCustomerSearchAddressPropertyName(
      String customerSearchAddressPropertyName) {
    mCustomerSearchAddressPropertyName = customerSearchAddressPropertyName;
  }
  
  /**
   * Returns null when no includes are configured.
   */
  public PageFragment [] getGlobalPageIncludes() {
    return mGlobalPageIncludes;
  }
  
  public void setGlobalPageIncludes( PageFragment [] pGlobalPageIncludes ) {
    mGlobalPageIncludes = pGlobalPageIncludes;
  }
  
  /**
   * Unlike the application script and style sheet getters, this getter and getCustomIncludes
   * return null when nothing is configured.
   */
  public String [] getDebugScriptFiles() {
    return mDebugScripts;
  }

  public void setDebugScriptFiles(String[] pDebugScripts) {
    mDebugScripts = pDebugScripts;
  }
  
  public String [] getCustomIncludes() {
    return mCustomIncludes;
  }

  public void setCustomIncludes(String[] pCustomIncludes) {
    mCustomIncludes = pCustomIncludes;
  }
  
  public String getTitleBannerURL() {
    return mTitleBannerURL;
  }

  /**
   * The parameter shadows the field, so the assignment must go through this.
   */
  public void setTitleBannerURL(String mTitleBannerURL) {
    this.mTitleBannerURL = mTitleBannerURL;
  }
  
  /**
  * Returns the user's formatting locale in the form used by JavaScript
  * resource names, e.g. "en-us" or "fr-ca".
  * @return locale name in lower case with '-' as separator
  */
  public String getJavaScriptFormattingLocale(){
    //Java locales use _ as separator; replace it with -.
    return LocaleTools.getInstance().getUserFormattingLocaleHelper().getLocale().toString().toLowerCase().replace('_', '-');
  }
}
