package atg.svc.repository.service;

import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.nucleus.WindowScopeManager;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;
import atg.svc.agent.ui.WindowIdManager;
import atg.svc.state.StateHolderAttributeMap;

/**
 * Holds the state of the current request's window: new window ids, and the attributes of
 * each window in the session's StateHolderAttributeMap.
 */
public class StateHolderService extends GenericService {
  /** The name of this service's component. */
  public static final String COMPONENT_NAME = "/atg/svc/repository/service/StateHolderService";

  //---------------------------------------------------------------------------
  // property: AttributeMapPath
  protected String mAttributeMapPath = "/atg/svc/state/StateHolderAttributeMap";

  /** @return The name of the session's StateHolderAttributeMap component. */
  public String getAttributeMapPath() {
    return mAttributeMapPath;
  }

  /** @param pAttributeMapPath The name of the session's StateHolderAttributeMap component. */
  public void setAttributeMapPath(String pAttributeMapPath) {
    mAttributeMapPath = pAttributeMapPath;
  }

  //---------------------------------------------------------------------------
  // property: WindowIdManager
  protected WindowIdManager mWindowIdManager;

  /** @return The manager that new window ids are registered with, with their session. */
  public WindowIdManager getWindowIdManager() {
    return mWindowIdManager;
  }

  /** @param pWindowIdManager The manager that new window ids are registered with. */
  public void setWindowIdManager(WindowIdManager pWindowIdManager) {
    mWindowIdManager = pWindowIdManager;
  }

  //---------------------------------------------------------------------------
  /**
   * @return The state holder service component.
   */
  public static StateHolderService getInstance() {
    return (StateHolderService) Nucleus.getGlobalNucleus().resolveName(COMPONENT_NAME);
  }

  //---------------------------------------------------------------------------
  /**
   * Sets an attribute of the current request's window. Without a window id, nothing is set.
   *
   * @param pName The attribute name.
   * @param pValue The attribute value.
   */
  public void setAttribute(String pName, Object pValue) {
    String windowId = WindowScopeManager.getCurrentWindowId();
    DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
    if (windowId == null || request == null)
      return;
    StateHolderAttributeMap attributeMap =
      (StateHolderAttributeMap) request.resolveName(getAttributeMapPath(), true);
    attributeMap.getAttributes(windowId).put(pName, pValue);
  }

  //---------------------------------------------------------------------------
  /**
   * Creates a window id, registered with the current request's session.
   *
   * @return The new window id.
   */
  public String getNewWindowId() {
    String windowId = WindowScopeManager.generateId();
    DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
    if (request != null && getWindowIdManager() != null)
      getWindowIdManager().addWindowId(windowId, request.getSession().getId());
    return windowId;
  }
}
