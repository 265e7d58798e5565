package atg.svc.framework.repository.beans;

/**
 * A cell of the workspace, such as the sidebar or research column, as an agent has it: open or
 * closed.
 */
public class CellInstance {
  protected boolean mCellOpenYn = true;

  public boolean isCellOpenYn() {
    return mCellOpenYn;
  }
}
