package atg.svc.framework.repository.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * A panel stack as an agent has it: the elements its panels are rendered into.
 */
public class PanelStackInstance {
  protected String mPanelStackId;
  protected List<PanelTargetElement> mPanelTargetElements = new ArrayList<PanelTargetElement>();

  /**
   * Starts with one target element for each panel of the definition.
   * @param pDefinition the panel stack's definition
   */
  public PanelStackInstance(PanelStackDefinition pDefinition) {
    mPanelStackId = pDefinition.getPanelStackId();
    for (String panelId : pDefinition.getPanelIds())
      mPanelTargetElements.add(new PanelTargetElement(panelId));
  }

  public String getPanelStackId() {
    return mPanelStackId;
  }

  /** @return the target elements of the stack's panels, in order */
  public List<PanelTargetElement> getPanelTargetElements() {
    return mPanelTargetElements;
  }
}
