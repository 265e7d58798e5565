/*
 * Builds this action's JavaScript call by filling a configured MessageFormat template with the
 * window id parameter name and the current window id, so each call reflects the window active at
 * that moment.
 */
package atg.svc.agent.ui;

import atg.nucleus.WindowScopeManager;

import java.text.MessageFormat;

public class OptionsAboutNavAction extends NavAction
{
  /**
   * Class version string
   *
   */
  public static String CLASS_VERSION =
    "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/ui/OptionsAboutNavAction.java#3 $$Change: 1174351 $";
  
  
  protected String mJavaScriptFunctionCallTemplate;
  public String getJavaScriptFunctionCallTemplate() {
    return this.mJavaScriptFunctionCallTemplate;
  }
  public void setJavaScriptFunctionCallTemplate(String pJavaScriptFunctionCallTemplate) {
    mJavaScriptFunctionCallTemplate = pJavaScriptFunctionCallTemplate;
  }
  @Override
  public String getJavaScriptFunctionCall() {
    String windowIdParam = "_windowid";
    String windowId = WindowScopeManager.getCurrentWindowId();
    // Placeholder {0} receives "_windowid" and {1} the window id, so the template "show({0},{1})"
    // with window id w1 gives "show(_windowid,w1)".
    return MessageFormat.format(getJavaScriptFunctionCallTemplate(), windowIdParam, windowId);
  }

}
