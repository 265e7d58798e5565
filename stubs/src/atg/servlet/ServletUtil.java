// Stand-in for the platform class atg.servlet.ServletUtil: the request and response bound to
// the current thread.
package atg.servlet;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class ServletUtil {
  private static final ThreadLocal<DynamoHttpServletRequest> sRequest = new ThreadLocal<>();
  private static final ThreadLocal<DynamoHttpServletResponse> sResponse = new ThreadLocal<>();
  private static ServletContext sServletContext;

  /**
   * The context init parameter, and the context attribute it is kept in, that lists the context
   * paths of other web applications, separated by ':'.
   */
  public static final String CONTEXT_PATHS = "atg.servlet.contextPaths";

  public static DynamoHttpServletRequest getCurrentRequest() {
    return sRequest.get();
  }

  public static DynamoHttpServletResponse getCurrentResponse() {
    return sResponse.get();
  }

  public static void setCurrentRequest(DynamoHttpServletRequest pRequest) {
    sRequest.set(pRequest);
  }

  public static void setCurrentResponse(DynamoHttpServletResponse pResponse) {
    sResponse.set(pResponse);
  }

  public static DynamoHttpServletRequest getDynamoRequest(ServletRequest pRequest) {
    return pRequest instanceof DynamoHttpServletRequest ? (DynamoHttpServletRequest) pRequest : getCurrentRequest();
  }

  public static DynamoHttpServletResponse getDynamoResponse(ServletRequest pRequest, ServletResponse pResponse) {
    return pResponse instanceof DynamoHttpServletResponse ? (DynamoHttpServletResponse) pResponse : getCurrentResponse();
  }

  /** The session a request's session was opened from; this host opens sessions from none. */
  public static String getParentSessionId(HttpServletRequest pRequest) {
    return null;
  }

  /** Text with the characters that are markup in HTML escaped. */
  public static String escapeHtmlString(String pText) {
    if (pText == null)
      return null;
    return pText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
        .replace("'", "&#39;");
  }

  /** Whether the request is being included in another page. */
  public static boolean inInclude(ServletRequest pRequest) {
    return pRequest.getAttribute("javax.servlet.include.request_uri") != null;
  }

  /** The stand-in host is its own server, not WebSphere. */
  public static boolean isWebSphere() {
    return false;
  }

  /** The stand-in host is its own server, not another vendor's J2EE server. */
  public static boolean isGenericJ2EEServer() {
    return false;
  }

  public static ServletContext getServletContext() {
    return sServletContext;
  }

  static void setServletContext(ServletContext pServletContext) {
    sServletContext = pServletContext;
  }

  /** The context path of the page being run: the included page's, inside an include. */
  public static String getCurrentContextPath(HttpServletRequest pRequest) {
    Object included = pRequest.getAttribute("javax.servlet.include.context_path");
    return included != null ? (String) included : pRequest.getContextPath();
  }

  /** The servlet path of the page being run: the included page's, inside an include. */
  public static String getCurrentServletPath(HttpServletRequest pRequest) {
    Object included = pRequest.getAttribute("javax.servlet.include.servlet_path");
    return included != null ? (String) included : pRequest.getServletPath();
  }

  /** The path info of the page being run: the included page's, inside an include. */
  public static String getCurrentPathInfo(HttpServletRequest pRequest) {
    if (pRequest.getAttribute("javax.servlet.include.servlet_path") != null)
      return (String) pRequest.getAttribute("javax.servlet.include.path_info");
    return pRequest.getPathInfo();
  }
}
