package atg.svc.framework.repository.beans;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A tab as an agent has it: the panel stack in each of its cells.
 */
public class TabInstance {
  protected Map<String, String> mCellAssignments = new ConcurrentHashMap<String, String>();

  /**
   * Starts with the cells the definition assigns.
   * @param pDefinition the tab's definition
   */
  public TabInstance(TabDefinition pDefinition) {
    for (Map.Entry<String, String> assignment : pDefinition.getPanelStackAssignments().entrySet())
      mCellAssignments.put(assignment.getValue(), assignment.getKey());
  }

  /** @return the panel stack id in each cell, by cell id */
  public Map<String, String> getCellAssignments() {
    return mCellAssignments;
  }
}
