package atg.svc.framework.repository.beans;

/**
 * The element of a panel stack that one panel is rendered into. Its id is the panel id followed
 * by "Target".
 */
public class PanelTargetElement {
  protected String mPanelId;

  public PanelTargetElement(String pPanelId) {
    mPanelId = pPanelId;
  }

  public String getPanelId() {
    return mPanelId;
  }

  /** @return the id of the element the panel is rendered into */
  public String getTargetElementId() {
    return mPanelId + "Target";
  }
}
