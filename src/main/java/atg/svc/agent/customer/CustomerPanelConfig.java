package atg.svc.agent.customer;

/**
 * This component centralizes data needed to configure the customer panel, and the
 * convenience JSP tags that support it.
 */
public class CustomerPanelConfig {

  //-------------------------------------
  /** Class version string. */
  public static String CLASS_VERSION = "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/customer/CustomerPanelConfig.java#3 $$Change: 1174351 $";


  //-------------------------------------
  /** Subsections of the customer panel. */
  String[] mSubSections;
  /**
   * The setters keep the given array itself, not a copy, so later changes the caller makes to it
   * show through the getters.
   */
  public String[] getSubSections() { return mSubSections; }
  public void setSubSections(String[] pSubSections) { mSubSections = pSubSections; }

  //-------------------------------------
  /** URLs from which state and country data are loaded. */
  String mStateDataUrl;
  public String getStateDataUrl() { return mStateDataUrl; }
  public void setStateDataUrl(String pStateDataUrl) { mStateDataUrl = pStateDataUrl; }
 
  String mCountryDataUrl;
  public String getCountryDataUrl() { return mCountryDataUrl; }
  public void setCountryDataUrl(String pCountryDataUrl) { mCountryDataUrl = pCountryDataUrl; }
 

  //-------------------------------------
  /** The list of registered context roots. */
  String[] mContextRoots;
  public String[] getContextRoots() { return mContextRoots; }
  public void setContextRoots(String[] pContextRoots) { mContextRoots = pContextRoots; }

  //-------------------------------------
  /** The selected context root. */
  String mSelectedContextRoot;
  /**
   * Nothing checks that the selected root is one of contextRoots; any string, or null, is kept.
   */
  public String getSelectedContextRoot() { return mSelectedContextRoot; }
  public void setSelectedContextRoot(String pSelectedContextRoot) { mSelectedContextRoot = pSelectedContextRoot; }

}
