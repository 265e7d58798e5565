package atg.svc.framework.repository.beans;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One agent's workspace: the tab it is on, and the instances of the tabs, panel stacks, panels
 * and cells it has shown, each by its id.
 */
public class FrameworkInstance {
  protected String mCurrentTabId;
  protected Map<String, TabInstance> mTabInstances = new ConcurrentHashMap<String, TabInstance>();
  protected Map<String, PanelStackInstance> mPanelStackInstances = new ConcurrentHashMap<String, PanelStackInstance>();
  protected Map<String, PanelInstance> mPanelInstances = new ConcurrentHashMap<String, PanelInstance>();
  protected Map<String, CellInstance> mCellInstances = new ConcurrentHashMap<String, CellInstance>();

  /** @return the id of the tab the agent is on, or null before the first tab is shown */
  public String getCurrentTabId() {
    return mCurrentTabId;
  }

  public void setCurrentTabId(String pCurrentTabId) {
    mCurrentTabId = pCurrentTabId;
  }

  public Map<String, TabInstance> getTabInstances() {
    return mTabInstances;
  }

  public Map<String, PanelStackInstance> getPanelStackInstances() {
    return mPanelStackInstances;
  }

  public Map<String, PanelInstance> getPanelInstances() {
    return mPanelInstances;
  }

  public Map<String, CellInstance> getCellInstances() {
    return mCellInstances;
  }
}
