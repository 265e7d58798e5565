package atg.svc.framework;

import atg.svc.framework.repository.beans.CellInstance;
import atg.svc.framework.repository.beans.FrameworkInstance;
import atg.svc.framework.repository.beans.PanelInstance;
import atg.svc.framework.repository.beans.PanelStackInstance;
import atg.svc.framework.repository.beans.PanelTargetElement;
import atg.svc.framework.repository.beans.TabDefinition;
import atg.svc.framework.repository.beans.TabInstance;
import atg.svc.repository.service.exception.ObjectNotFoundException;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * One update of an agent's workspace: the tab, panel stacks and panels it renders, over the
 * instances kept in the agent's {@link UIService}.
 */
public class Framework {
  /** The panel stack shown in the global tab container. */
  public static final String GLOBAL_PANEL_STACK_ID = "globalPanels";
  /** The element the global panel stack is rendered into, its cell among the current panel stacks. */
  public static final String GLOBAL_TAB_CONTAINER_ID = "globalTabContainer";

  protected UIService mUiService;
  protected FrameworkInstance mFrameworkInstance;
  protected Map<String, Object> mParams;
  protected String mFinalTabId;
  protected Set<String> mFinalPanelStackIds = new LinkedHashSet<String>();
  protected Set<String> mFinalPanelIds = new LinkedHashSet<String>();
  protected Set<String> mFinalSelectTabbedPanelIds;
  /** No part of the workspace has tree tables or adds a page to an update yet. */
  protected String[] mTreeTableIds = new String[0];
  protected Set<String> mFinalDynamicIncludes = new LinkedHashSet<String>();

  /**
   * Creates the update that shows a tab: the tab's panel stacks and their panels, and the global
   * panel stack and its panels. An unknown tab is rendered as the user's tab, which becomes the current tab.
   * @param pUiService the agent's workspace service
   * @param pTabId the tab asked for, kept as the final tab id
   * @param pParams the update's parameters: selectTabbedPanelIds lists the panels to select,
   *        separated by commas, and contentHeader asks for the content header
   * @throws ObjectNotFoundException when the user's tab or one of its panel stacks is not defined
   */
  public Framework(UIService pUiService, String pTabId, Map<String, Object> pParams) throws ObjectNotFoundException {
    mUiService = pUiService;
    mFrameworkInstance = pUiService.getFrameworkInstance();
    mParams = pParams;
    mFinalTabId = pTabId;
    mFinalSelectTabbedPanelIds = ids("selectTabbedPanelIds");

    TabDefinition tab;
    try {
      tab = pUiService.getTabConfig(pTabId);
    }
    catch (ObjectNotFoundException e) {
      tab = pUiService.getTabConfig(pUiService.getUserTabId());
    }
    synchronized (mFrameworkInstance) {
      mFrameworkInstance.setCurrentTabId(tab.getTabId());
      if (!getTabInstances().containsKey(tab.getTabId()))
        getTabInstances().put(tab.getTabId(), new TabInstance(tab));
      for (Map.Entry<String, String> assignment : tab.getPanelStackAssignments().entrySet()) {
        if (!getCellInstances().containsKey(assignment.getValue()))
          getCellInstances().put(assignment.getValue(), new CellInstance());
        addPanels(addPanelStack(assignment.getKey()));
      }
      PanelStackInstance global = addPanelStack(GLOBAL_PANEL_STACK_ID);
      addPanels(global);
      getCurrentPanelStacks().putCurrentPanelStack(GLOBAL_TAB_CONTAINER_ID, global);
    }
  }

  /** Adds a panel stack's panels to the update, with their instances. */
  private void addPanels(PanelStackInstance pStack) {
    for (PanelTargetElement target : pStack.getPanelTargetElements()) {
      if (!getPanelInstances().containsKey(target.getPanelId()))
        getPanelInstances().put(target.getPanelId(), new PanelInstance());
      mFinalPanelIds.add(target.getPanelId());
    }
  }

  /** Adds a panel stack to the update, with its instance. */
  private PanelStackInstance addPanelStack(String pPanelStackId) throws ObjectNotFoundException {
    PanelStackInstance stack = getPanelStackInstances().get(pPanelStackId);
    if (stack == null) {
      stack = new PanelStackInstance(mUiService.getPanelStackConfig(pPanelStackId));
      getPanelStackInstances().put(pPanelStackId, stack);
    }
    mFinalPanelStackIds.add(pPanelStackId);
    return stack;
  }

  /** @return the ids in a comma-separated parameter */
  private Set<String> ids(String pParam) {
    Set<String> ids = new LinkedHashSet<String>();
    Object value = mParams.get(pParam);
    if (value != null) {
      for (String id : value.toString().split(",")) {
        if (!id.trim().isEmpty())
          ids.add(id.trim());
      }
    }
    return ids;
  }

  public UIService getUiService() {
    return mUiService;
  }

  public FrameworkInstance getFrameworkInstance() {
    return mFrameworkInstance;
  }

  public CurrentPanelStacks getCurrentPanelStacks() {
    return mUiService.getCurrentPanelStacks();
  }

  public Map<String, TabInstance> getTabInstances() {
    return mFrameworkInstance.getTabInstances();
  }

  public Map<String, PanelStackInstance> getPanelStackInstances() {
    return mFrameworkInstance.getPanelStackInstances();
  }

  public Map<String, PanelInstance> getPanelInstances() {
    return mFrameworkInstance.getPanelInstances();
  }

  public Map<String, CellInstance> getCellInstances() {
    return mFrameworkInstance.getCellInstances();
  }

  public Map<String, Object> getParams() {
    return mParams;
  }

  /** @return the tab this update shows, as it was asked for */
  public String getFinalTabId() {
    return mFinalTabId;
  }

  public Set<String> getFinalPanelStackIds() {
    return mFinalPanelStackIds;
  }

  public Set<String> getFinalPanelIds() {
    return mFinalPanelIds;
  }

  /** @return the panels this update selects, each shown alone in its stack */
  public Set<String> getFinalSelectTabbedPanelIds() {
    return mFinalSelectTabbedPanelIds;
  }

  public boolean getHasSelectTabbedPanelIds() {
    return !mFinalSelectTabbedPanelIds.isEmpty();
  }

  public String[] getSelectTabbedPanelIds() {
    return mFinalSelectTabbedPanelIds.toArray(new String[0]);
  }

  public String[] getTreeTableIds() {
    return mTreeTableIds;
  }

  public Set<String> getFinalDynamicIncludes() {
    return mFinalDynamicIncludes;
  }

  /** @return the context of the dynamic includes, or null for this web application */
  public String getFinalOtherContext() {
    return null;
  }

  public String getOtherContext() {
    return getFinalOtherContext();
  }

  /**
   * Shows each given panel, with its content open, and hides the other panels of its current
   * panel stack. A panel in no current stack is left as it is.
   */
  public void selectAndShowTabbedPanelContent(String[] pPanelIds) {
    for (String panelId : pPanelIds) {
      String stackId = getCurrentPanelStacks().findCurrentPanelStackIdForPanel(panelId);
      if (stackId == null)
        continue;
      for (PanelTargetElement target : getPanelStackInstances().get(stackId).getPanelTargetElements()) {
        PanelInstance panel = getPanelInstances().get(target.getPanelId());
        if (panel != null)
          panel.setPanelOpenYn(panelId.equals(target.getPanelId()));
      }
      getPanelInstances().get(panelId).setContentOpenYn(true);
    }
  }

  /** Records in the current tab's instance the panel stack now current in each of its cells. */
  public void updateTabHolders() {
    TabInstance tab = getTabInstances().get(mFrameworkInstance.getCurrentTabId());
    for (Map.Entry<String, PanelStackInstance> current : getCurrentPanelStacks().getCurrentPanelStacks().entrySet()) {
      if (tab.getCellAssignments().containsKey(current.getKey()))
        tab.getCellAssignments().put(current.getKey(), current.getValue().getPanelStackId());
    }
  }
}
