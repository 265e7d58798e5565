package atg.svc.framework;

import atg.svc.framework.repository.beans.PanelStackInstance;
import atg.svc.framework.repository.beans.PanelTargetElement;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The panel stack last rendered in each cell of an agent's workspace.
 */
public class CurrentPanelStacks {
  protected Map<String, PanelStackInstance> mCurrentPanelStacks = new ConcurrentHashMap<String, PanelStackInstance>();

  /** @return the current panel stack of each cell, by cell id */
  public Map<String, PanelStackInstance> getCurrentPanelStacks() {
    return mCurrentPanelStacks;
  }

  /**
   * Makes a panel stack the current one of a cell; a null stack leaves the cell without one.
   */
  public void putCurrentPanelStack(String pCellId, PanelStackInstance pPanelStackInstance) {
    if (pPanelStackInstance == null)
      mCurrentPanelStacks.remove(pCellId);
    else
      mCurrentPanelStacks.put(pCellId, pPanelStackInstance);
  }

  /**
   * @param pPanelId a panel id
   * @return the id of a current panel stack that holds the panel, or null when none does
   */
  public String findCurrentPanelStackIdForPanel(String pPanelId) {
    for (PanelStackInstance stack : mCurrentPanelStacks.values()) {
      for (PanelTargetElement target : stack.getPanelTargetElements()) {
        if (target.getPanelId().equals(pPanelId))
          return stack.getPanelStackId();
      }
    }
    return null;
  }
}
