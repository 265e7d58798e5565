package atg.svc.framework.repository.beans;

/**
 * A panel as an agent has it: whether it is shown, and whether its content is open or
 * minimized.
 */
public class PanelInstance {
  protected boolean mPanelOpenYn = true;
  protected boolean mContentOpenYn = true;

  public boolean isPanelOpenYn() {
    return mPanelOpenYn;
  }

  public void setPanelOpenYn(boolean pPanelOpenYn) {
    mPanelOpenYn = pPanelOpenYn;
  }

  public boolean isContentOpenYn() {
    return mContentOpenYn;
  }

  public void setContentOpenYn(boolean pContentOpenYn) {
    mContentOpenYn = pContentOpenYn;
  }
}
