package atg.svc.agent.ui;

import atg.core.i18n.LayeredResourceBundle;
import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.nucleus.logging.ApplicationLogging;
import atg.service.dynamo.LangLicense;
import atg.servlet.ServletUtil;
import atg.svc.agent.environment.EnvironmentTools;

import java.util.ResourceBundle;

/**
 * Represents an action which is accessible from the AgentUI.
 * 
 * <p>Logging is delegated to the configured application logger, or to the
 * current request when none is configured.
 * 
 */
public class NavAction implements ApplicationLogging {
  public static String CLASS_VERSION = "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/ui/NavAction.java#3 $$Change: 1174351 $";
  
  /**
   * Loaded once for the class in the licensed default locale, not the user's. It is used only for
   * the identifier entry written before each log message.
   */
  static ResourceBundle sResources = LayeredResourceBundle.getBundle("atg.svc.agent.ui.Resources",LangLicense.getLicensedDefault());
  
  protected ApplicationLogging mApplicationLogger;
  protected EnvironmentTools mEnvironmentTools;  
  /**
   * Defaults to 0 unless configured.
   */
  protected int mSortPriority;
  protected String mJavaScriptFunctionCall;
  protected String mResourceBundleName;
  protected String mLabelResourceKey;  
  
  public ApplicationLogging getApplicationLogger() {
    // Looked up on every call, so without a configured logger each log call goes to whichever
    // request is current at that moment.
    if (mApplicationLogger == null) {
      return ServletUtil.getCurrentRequest();
    }
    return mApplicationLogger;
  }
  
  public void setApplicationLogger(ApplicationLogging pApplicationLogger) {
    mApplicationLogger = pApplicationLogger;
  }
  
  public EnvironmentTools getEnvironmentTools() {
    return mEnvironmentTools;
  }
  
  public void setEnvironmentTools(EnvironmentTools pEnvironmentTools) {
    mEnvironmentTools = pEnvironmentTools;
  }
    
  public int getSortPriority() {
    return mSortPriority;
  }
  
  public void setSortPriority(int pPriority) {
    mSortPriority = pPriority;
  }
  
  /**
   * Complete Java Script representation of this action.
   * 
   * <p><b>WARNING</b>: There is no validation or sanitation on this string. 
   * Make sure you protect your users from cross site scripting or other
   * JavaScript vulnerabilities.
   *   
   * @return String
   */
  public String getJavaScriptFunctionCall() {
    return mJavaScriptFunctionCall;
  }
  
  /**
   * @param pJavaScriptFunctionCall JavaScript for this action.
   * 
   * <p><b>WARNING</b>: There is no validation or sanitation on this string. 
   * Make sure you protect your users from cross site scripting or other
   * JavaScript vulnerabilities.
   *   
   */
  public void setJavaScriptFunctionCall(String pJavaScriptFunctionCall) {
    mJavaScriptFunctionCall = pJavaScriptFunctionCall;
  }

  /**
   * Get the resource bundle name. Action relies on this property for setting the 
   * label of the action to look up a key within this bundle.
   * 
   * @return String - the name of the Resource Bundle
   */
  public String getResourceBundleName() {
    return mResourceBundleName;
  }
  
  /**
   * Set the resource bundle name. Actions relies on this property for setting the
   * label of the action to look up a key within this bundle.
   * 
   * @param pResourceBundleName - the name of the Resource Bundle
   */
  public void setResourceBundleName(String pResourceBundleName) {
    mResourceBundleName = pResourceBundleName;
  }
    
  /**
   * Get the key to use to look up the label for this Action
   * 
   * @return String - A key
   */
  public String getLabelResourceKey() {
    return mLabelResourceKey;
  }
  
  /**
   * Set the key with this call.
   * 
   * @param pLabelResourceKey - A key which will be used with the configured resource bundle
   */
  public void setLabelResourceKey(String pLabelResourceKey) {
    mLabelResourceKey = pLabelResourceKey;
  }   
  
  private ResourceBundle mResourceBundle = null;
  /**
   * Gets the ResourceBundle based on configured values
   *
   * @return mResourceBundle  - The resource bundle associated with this action
   */  
  protected ResourceBundle getResourceBundle() {
    // The bundle is cached on this instance in the locale of the user at the first call, and later
    // users share it. The environment tools are read every time but used only on the first call.
    EnvironmentTools envTools = getEnvironmentTools();
    if(mResourceBundle == null) {
      mResourceBundle = LayeredResourceBundle.getBundle(getResourceBundleName(), envTools.getUserLocale());
    }
    return mResourceBundle;
  }
  
  private String mLabel = null;
  /**
   * An accessor for the label. The label is looked up once and then cached.
   * Based upon resource bundle name and label key and agent environment tools
   * @return String - the label
   */  
  public String getLabel() {
    // The label is cached only once a lookup gives non-null. While the key or bundle name is
    // blank, the result is null and the check repeats on each call. The language of the first
    // caller is kept.
    if((mLabel == null) && !StringUtils.isBlank(getLabelResourceKey()) && !StringUtils.isBlank(getResourceBundleName())) {
      ResourceBundle bundle = getResourceBundle(); 
      mLabel = ResourceUtils.getUserMsgResource(getLabelResourceKey(), null, bundle);
    }
    return mLabel;
  }
  
  /**
   * Actions start enabled and available. Both flags are plain stored values that nothing in this
   * class checks.
   */
  protected boolean mEnabled = true;
  /**
   * Gets the enabled property.
   * 
   * @return boolean  - True if the NavAction is enabled. False if disabled.
   */
  public boolean isEnabled() {
    return mEnabled;
  }
  
  /**
   * Sets the enabled property.
   * 
   * @param pEnabled  - Enabled state.
   */
  public void setEnabled(boolean pEnabled) {
    mEnabled = pEnabled;
  }
  
  protected String mId;
  /**
   * Standard getter.
   * @return String
   */  
  public String getId() {
    return mId;
  }
  
  /**
   * Standard setter
   * @param pId - string representing the id
   */
  
  public void setId(String pId) {
    mId = pId;
  }  
  
  protected String mAccessRight;
  
  /**
   * Standard getter.
   * @return String
   */  
  public String getAccessRight() {
    return mAccessRight;
  }
  
  /**
   * Standard setter
   * @param pAccessRight - access right token
   */  
  public void setAccessRight(String pAccessRight) {
    mAccessRight = pAccessRight;
  }
  
  protected boolean mAvailable = true;
  /**
   * Standard getter.
   * @return boolean
   */ 
  public boolean isAvailable() {
    return mAvailable;
  }
  
  /**
   * Standard setter
   * @param pAvailable - availability flag
   */
  public void setAvailable(boolean pAvailable) {
    mAvailable = pAvailable;
  }
  
  /**
   * @return boolean - true if the current user has the configured access right
   */
  public boolean isAccessible() {
    // Requires environment tools to be set. The access right is passed on unchanged, including
    // null.
    return getEnvironmentTools().currentUserHasAccessRight(getAccessRight());
  }
  
  protected String getIdentifierMessage() {
    String msg;
    // With no id, the class name takes its place in the identifier message, under a different
    // resource key.
    if (StringUtils.isBlank(getId())) {
      String[] msgArgs = new String [] { getClass().getName()};
      msg = ResourceUtils.getMsgResource( "unknownNavActionErrorIdentifier", 
                                          null,
                                          sResources,
                                          msgArgs);
    } else {
      String[] msgArgs = new String [] { getId() };
      msg = ResourceUtils.getMsgResource( "navActionErrorIdentifier", 
                                          null,
                                          sResources,
                                          msgArgs);
    }
    return msg;
  }
  
  /* (non-Javadoc)
   * @see atg.nucleus.logging.ApplicationLogging#isLoggingInfo()
   */
  @Override
  public boolean isLoggingInfo() {
    // Levels are read from the logger at call time, which is why the level setters here do
    // nothing.
    ApplicationLogging appLogger = getApplicationLogger();
    return appLogger.isLoggingInfo();
  }

  /*
   * Logging levels come from the application logger; this setter has no effect.
   */
  public void setLoggingInfo(boolean pLoggingInfo) {

  }

  /* (non-Javadoc)
   * @see atg.nucleus.logging.ApplicationLogging#isLoggingWarning()
   */
  @Override
  public boolean isLoggingWarning() {
    ApplicationLogging appLogger = getApplicationLogger();
    return appLogger.isLoggingWarning();
  }

  /*
   * Logging levels come from the application logger; this setter has no effect.
   */
  public void setLoggingWarning(boolean pLoggingWarning) {

  }

  /* (non-Javadoc)
   * @see atg.nucleus.logging.ApplicationLogging#isLoggingError()
   */
  @Override
  public boolean isLoggingError() {
    ApplicationLogging appLogger = getApplicationLogger();
    return appLogger.isLoggingError();
  }

  /*
   * Logging levels come from the application logger; this setter has no effect.
   */
  public void setLoggingError(boolean pLoggingError) {

  }

  /* (non-Javadoc)
   * @see atg.nucleus.logging.ApplicationLogging#isLoggingDebug()
   */
  @Override
  public boolean isLoggingDebug() {
    ApplicationLogging appLogger = getApplicationLogger();
    return appLogger.isLoggingDebug();
  }

  /*
   * Logging levels come from the application logger; this setter has no effect.
   */
  public void setLoggingDebug(boolean pLoggingDebug) {

  }

  /* (non-Javadoc)
   * @see atg.nucleus.logging.ApplicationLogging#logInfo(java.lang.String)
   */
  @Override
  public void logInfo(String pMessage) {
    ApplicationLogging appLogger = getApplicationLogger();
    // Each log call writes two entries at the same level: the identifier first, then the message,
    // so the identifier sits just before the entry it names. No level check is made here.
    appLogger.logInfo(getIdentifierMessage());
    appLogger.logInfo(pMessage);
  }

  /* (non-Javadoc)
   * @see atg.nucleus.logging.ApplicationLogging#logInfo(java.lang.Throwable)
   */
  @Override
  public void logInfo(Throwable pThrowable) {
    ApplicationLogging appLogger = getApplicationLogger();
    // The throwable gets its own entry after the identifier, keeping the same two-entry order as
    // the message variants.
    appLogger.logInfo(getIdentifierMessage());
    appLogger.logInfo(pThrowable);
  }

  /* (non-Javadoc)
   * @see atg.nucleus.logging.ApplicationLogging#logInfo(java.lang.String, java.lang.Throwable)
   */
  @Override
  public void logInfo(String pMessage, Throwable pThrowable) {
    ApplicationLogging appLogger = getApplicationLogger();
    appLogger.logInfo(getIdentifierMessage());
    appLogger.logInfo(pMessage, pThrowable);
  }

  /* (non-Javadoc)
   * @see atg.nucleus.logging.ApplicationLogging#logWarning(java.lang.String)
   */
  @Override
  public void logWarning(String pMessage) {
    ApplicationLogging appLogger = getApplicationLogger();
    // As with logInfo, the identifier entry comes first and both entries are written at warning
    // level.
    appLogger.logWarning(getIdentifierMessage());
    appLogger.logWarning(pMessage);
  }

  /* (non-Javadoc)
   * @see atg.nucleus.logging.ApplicationLogging#logWarning(java.lang.Throwable)
   */
  @Override
  public void logWarning(Throwable pThrowable) {
    ApplicationLogging appLogger = getApplicationLogger();
    appLogger.logWarning(getIdentifierMessage());
    appLogger.logWarning(pThrowable);
  }

  /* (non-Javadoc)
   * @see atg.nucleus.logging.ApplicationLogging#logWarning(java.lang.String, java.lang.Throwable)
   */
  @Override
  public void logWarning(String pMessage, Throwable pThrowable) {
    ApplicationLogging appLogger = getApplicationLogger();
    appLogger.logWarning(getIdentifierMessage());
    appLogger.logWarning(pMessage, pThrowable);
  }

  /* (non-Javadoc)
   * @see atg.nucleus.logging.ApplicationLogging#logError(java.lang.String)
   */
  @Override
  public void logError(String pMessage) {
    ApplicationLogging appLogger = getApplicationLogger();
    // Errors also get the identifier entry first, and both entries are at error level.
    appLogger.logError(getIdentifierMessage());
    appLogger.logError(pMessage);
  }

  /* (non-Javadoc)
   * @see atg.nucleus.logging.ApplicationLogging#logError(java.lang.Throwable)
   */
  @Override
  public void logError(Throwable pThrowable) {
    ApplicationLogging appLogger = getApplicationLogger();
    appLogger.logError(getIdentifierMessage());
    appLogger.logError(pThrowable);
  }

  /* (non-Javadoc)
   * @see atg.nucleus.logging.ApplicationLogging#logError(java.lang.String, java.lang.Throwable)
   */
  @Override
  public void logError(String pMessage, Throwable pThrowable) {
    ApplicationLogging appLogger = getApplicationLogger();
    appLogger.logError(getIdentifierMessage());
    appLogger.logError(pMessage, pThrowable);
  }

  /* (non-Javadoc)
   * @see atg.nucleus.logging.ApplicationLogging#logDebug(java.lang.String)
   */
  @Override
  public void logDebug(String pMessage) {
    ApplicationLogging appLogger = getApplicationLogger();
    // Debug output follows the same order, and getIdentifierMessage formats a fresh message for
    // each entry.
    appLogger.logDebug(getIdentifierMessage());
    appLogger.logDebug(pMessage);
  }

  /* (non-Javadoc)
   * @see atg.nucleus.logging.ApplicationLogging#logDebug(java.lang.Throwable)
   */
  @Override
  public void logDebug(Throwable pThrowable) {
    ApplicationLogging appLogger = getApplicationLogger();
    appLogger.logDebug(getIdentifierMessage());
    appLogger.logDebug(pThrowable);
  }

  /* (non-Javadoc)
   * @see atg.nucleus.logging.ApplicationLogging#logDebug(java.lang.String, java.lang.Throwable)
   */
  @Override
  public void logDebug(String pMessage, Throwable pThrowable) {
    ApplicationLogging appLogger = getApplicationLogger();
    appLogger.logDebug(getIdentifierMessage());
    appLogger.logDebug(pMessage, pThrowable);
  }
}
