// Stand-in for the platform class atg.nucleus.WindowScopeManager: the id of the browser window
// (the _windowid request parameter) that a request belongs to.
package atg.nucleus;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

import java.util.UUID;

public class WindowScopeManager {
  public static final String WINDOW_ID_PARAM = "_windowid";

  /** The window id of the current request, or null. */
  public static String getCurrentWindowId() {
    DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
    return request == null ? null : request.getParameter(WINDOW_ID_PARAM);
  }

  /** A new window id. */
  public static String generateId() {
    return UUID.randomUUID().toString().replace("-", "");
  }
}
