package atg.svc.agent.ui.formhandlers;

import atg.droplet.DropletException;
import atg.droplet.GenericFormHandler;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;

import javax.servlet.ServletException;

/**
 * This form handler handles the debugger panel actions
 * 
 * 
 */
public class PanelDebuggerFormHandler extends GenericFormHandler {

  public static String CLASS_VERSION = "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/ui/formhandlers/PanelDebuggerFormHandler.java#3 $$Change: 1174351 $";

  // -------------------------------------
  // member variables
  // -------------------------------------
  private boolean mSrcEditAllowed;
  private String mSrcPath;

  // -------------------------------------
  // getters/setters
  // -------------------------------------

  /**
   * True if src edit is allowed
   */
  public boolean isSrcEditAllowed() {
    return mSrcEditAllowed && Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN) && !isHeadless();
  }

  public void setSrcEditAllowed(boolean pSrcEditAllowed) {
    mSrcEditAllowed = pSrcEditAllowed;
  }

  /**
   * The file path
   */
  public String getSrcPath() {
    return mSrcPath;
  }

  public void setSrcPath(String pSrcPath) {
    mSrcPath = pSrcPath;
  }

  public boolean isHeadless() {
    return GraphicsEnvironment.isHeadless();
  }

  // -------------------------------------
  // form handler handlers
  // -------------------------------------
  /**
   * Opens the source file at the src path with the desktop application.
   * 
   * 
   * @param pRequest
   *          the servlet's request
   * @param pResponse
   *          the servlet's response
   * @exception ServletException
   *              if there was an error while executing the code
   */
  public void handleEditSrc(DynamoHttpServletRequest pRequest,
      DynamoHttpServletResponse pResponse) throws ServletException {
    if (isSrcEditAllowed() && getSrcPath() != null && getSrcPath().trim().length() > 0) {
      try {
        File file = new File(getSrcPath());

        if (file != null && file.canRead())
          Desktop.getDesktop().open(file);
        else
          System.out.println("Can not open file " + getSrcPath());
      } catch (IOException e) {
        addFormException(new DropletException("PanelDebuggerFormHandler error", e));
      }
    }

  }

}
