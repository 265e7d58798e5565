/*
 * Holds the page name, order id and customer id of the page the user was on before the current
 * one. It is a Nucleus service made only of plain settable properties and has no logic of its own.
 */
package atg.svc.agent.ui;

import atg.nucleus.GenericService;

/**
 * This is the page where the user was before the current one.
 * 
 */
public class OriginatingPage extends GenericService {

  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION =
    "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/ui/OriginatingPage.java#3 $$Change: 1174351 $";

  //-------------------------------------
  // property: PageName
  //-------------------------------------
  protected String mPageName;
  /**
   * Each setter stores its value unchanged, null included, and no property depends on another.
   */
  public String getPageName() { return mPageName; }
  public void setPageName(String pPageName) { mPageName = pPageName; }

  //-------------------------------------
  // property: OrderId
  //-------------------------------------
  protected String mOrderId;
  public String getOrderId() { return mOrderId; }
  public void setOrderId(String pOrderId) { mOrderId = pOrderId; }

  //-------------------------------------
  // property: CustomerId
  //-------------------------------------
  protected String mCustomerId;
  public String getCustomerId() { return mCustomerId; }
  public void setCustomerId(String pCustomerId) { mCustomerId = pCustomerId; }

}
