// Stand-in for the platform class atg.servlet.DynamoHttpServletRequest: the request as the
// components see it, with the droplet parameter frames and the session and request scopes.
package atg.servlet;

import atg.nucleus.Nucleus;
import atg.nucleus.logging.ApplicationLogging;
import atg.nucleus.logging.ApplicationLoggingImpl;
import atg.nucleus.naming.ComponentName;
import atg.nucleus.naming.ParameterName;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

public class DynamoHttpServletRequest extends HttpServletRequestWrapper implements ApplicationLogging {
  private static final String SESSION_COMPONENTS = "atg.servlet.sessionComponents";
  /** The components of the session that is ending on this thread, while they stop. */
  private static final ThreadLocal<SessionComponents> sEnding = new ThreadLocal<>();

  private final Deque<Map<String, Object>> mFrames = new ArrayDeque<>();
  private final Map<String, Object> mRequestComponents = new ConcurrentHashMap<>();
  private DynamoHttpServletResponse mResponse;
  private String mBaseDirectory;
  private final Map<String, String> mQueryParameters = new LinkedHashMap<>();
  Pipeline.Chain mChain;

  public DynamoHttpServletRequest(HttpServletRequest pRequest) {
    super(pRequest);
    mFrames.push(new LinkedHashMap<>());
  }

  public DynamoHttpServletResponse getResponse() {
    return mResponse;
  }

  public void setResponse(DynamoHttpServletResponse pResponse) {
    mResponse = pResponse;
  }

  // ------------------------------------------------------------ parameters

  /** A parameter set by a droplet or page, else the request parameter. */
  public Object getObjectParameter(String pName) {
    for (Map<String, Object> frame : mFrames)
      if (frame.containsKey(pName))
        return frame.get(pName);
    return super.getParameter(pName);
  }

  public Object getObjectParameter(ParameterName pName) {
    return getObjectParameter(pName.getName());
  }

  public Object getLocalParameter(String pName) {
    return mFrames.peek().get(pName);
  }

  public Object getLocalParameter(ParameterName pName) {
    return getLocalParameter(pName.getName());
  }

  public String getParameter(String pName) {
    Object value = getObjectParameter(pName);
    return value == null ? null : value.toString();
  }

  public String getParameter(ParameterName pName) {
    return getParameter(pName.getName());
  }

  public void setParameter(String pName, Object pValue) {
    mFrames.peek().put(pName, pValue);
  }

  public void pushFrame() {
    mFrames.push(new LinkedHashMap<>());
  }

  public void popFrame() {
    if (mFrames.size() > 1)
      mFrames.pop();
  }

  /**
   * Renders an open parameter. The page the droplet runs in is not part of this host, so the
   * rendering writes the parameter's name and the parameters set in the current frame.
   */
  public boolean serviceParameter(String pName, ServletRequest pRequest, ServletResponse pResponse)
      throws ServletException, IOException {
    PrintWriter out = pResponse.getWriter();
    out.println("[" + pName + "]");
    for (Map.Entry<String, Object> entry : mFrames.peek().entrySet())
      out.println(entry.getKey() + "=" + BeanPaths.display(entry.getValue()));
    out.flush();
    return true;
  }

  public boolean serviceParameter(ParameterName pName, ServletRequest pRequest, ServletResponse pResponse)
      throws ServletException, IOException {
    return serviceParameter(pName.getName(), pRequest, pResponse);
  }

  public boolean serviceLocalParameter(String pName, ServletRequest pRequest, ServletResponse pResponse)
      throws ServletException, IOException {
    return serviceParameter(pName, pRequest, pResponse);
  }

  public boolean serviceLocalParameter(ParameterName pName, ServletRequest pRequest, ServletResponse pResponse)
      throws ServletException, IOException {
    return serviceParameter(pName.getName(), pRequest, pResponse);
  }

  /** The locale of this request. */
  public RequestLocale getRequestLocale() {
    return new RequestLocale(getLocale());
  }

  public String getRequestURIWithQueryString() {
    return getRequestURI() + (getQueryString() == null ? "" : "?" + getQueryString());
  }

  /** A parameter that redirects of this request carry (a null value adds none). */
  public void addQueryParameter(String pName, String pValue) {
    if (pValue != null)
      mQueryParameters.put(pName, pValue);
  }

  /** A URL with the query parameters added to this request. */
  String addQueryParameters(String pURL) {
    StringBuilder url = new StringBuilder(pURL);
    for (Map.Entry<String, String> parameter : mQueryParameters.entrySet())
      url.append(url.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(parameter.getKey(), StandardCharsets.UTF_8))
          .append('=').append(URLEncoder.encode(parameter.getValue(), StandardCharsets.UTF_8));
    return url.toString();
  }

  /** A dispatcher for a path in another web application's context. */
  public RequestDispatcher getRequestDispatcher(ServletContext pContext, String pPath) {
    return pContext.getRequestDispatcher(pPath);
  }

  // ------------------------------------------------------------ components

  /** Resolves a component in the global, session and request scopes of this request. */
  public Object resolveName(String pName) {
    return resolveName(pName, true);
  }

  public Object resolveName(ComponentName pName) {
    return resolveName(pName.getName(), true);
  }

  public Object resolveName(String pName, boolean pCreate) {
    return Nucleus.getGlobalNucleus().resolveName(pName, pCreate, getSessionComponents(), mRequestComponents);
  }

  /** The session-scoped components of this request's session; they stop when it ends. */
  public Map<String, Object> getSessionComponents() {
    SessionComponents ending = sEnding.get();
    if (ending != null)
      return ending.mComponents;
    HttpSession session = getSession(true);
    synchronized (session) {
      SessionComponents components = (SessionComponents) session.getAttribute(SESSION_COMPONENTS);
      if (components == null) {
        components = new SessionComponents();
        session.setAttribute(SESSION_COMPONENTS, components);
      }
      return components.mComponents;
    }
  }

  /** The session of this request: while a session's components stop, the ending session. */
  public HttpSession getSession(boolean pCreate) {
    SessionComponents ending = sEnding.get();
    return ending != null ? ending.mSession : super.getSession(pCreate);
  }

  public HttpSession getSession() {
    return getSession(true);
  }

  public Map<String, Object> getRequestComponents() {
    return mRequestComponents;
  }

  /** Stops the request-scoped components. */
  void endRequest() {
    Nucleus.getGlobalNucleus().stopComponents(mRequestComponents);
  }

  /** The URL with the session id added if the session needs it, as the response encodes it. */
  public String encodeURL(String pURL) {
    return mResponse != null ? mResponse.encodeURL(pURL) : pURL;
  }

  public String getBaseDirectory() {
    return mBaseDirectory;
  }

  public void setBaseDirectory(String pBaseDirectory) {
    mBaseDirectory = pBaseDirectory;
  }

  // ------------------------------------------------------------ logging, under the request URI

  private final ApplicationLoggingImpl mLogging = new ApplicationLoggingImpl() {
    public String getLoggingIdentifier() {
      return getRequestURI();
    }
  };

  public boolean isLoggingInfo() { return mLogging.isLoggingInfo(); }
  public void setLoggingInfo(boolean pLogging) { mLogging.setLoggingInfo(pLogging); }
  public boolean isLoggingWarning() { return mLogging.isLoggingWarning(); }
  public void setLoggingWarning(boolean pLogging) { mLogging.setLoggingWarning(pLogging); }
  public boolean isLoggingError() { return mLogging.isLoggingError(); }
  public void setLoggingError(boolean pLogging) { mLogging.setLoggingError(pLogging); }
  public boolean isLoggingDebug() { return mLogging.isLoggingDebug(); }
  public void setLoggingDebug(boolean pLogging) { mLogging.setLoggingDebug(pLogging); }
  public void logInfo(String pMessage) { mLogging.logInfo(pMessage); }
  public void logInfo(Throwable pThrowable) { mLogging.logInfo(pThrowable); }
  public void logInfo(String pMessage, Throwable pThrowable) { mLogging.logInfo(pMessage, pThrowable); }
  public void logWarning(String pMessage) { mLogging.logWarning(pMessage); }
  public void logWarning(Throwable pThrowable) { mLogging.logWarning(pThrowable); }
  public void logWarning(String pMessage, Throwable pThrowable) { mLogging.logWarning(pMessage, pThrowable); }
  public void logError(String pMessage) { mLogging.logError(pMessage); }
  public void logError(Throwable pThrowable) { mLogging.logError(pThrowable); }
  public void logError(String pMessage, Throwable pThrowable) { mLogging.logError(pMessage, pThrowable); }
  public void logDebug(String pMessage) { mLogging.logDebug(pMessage); }
  public void logDebug(Throwable pThrowable) { mLogging.logDebug(pThrowable); }
  public void logDebug(String pMessage, Throwable pThrowable) { mLogging.logDebug(pMessage, pThrowable); }

  /**
   * A session's components. While they stop, as the session ends, the names that requests of
   * the thread resolve are those of the ending session. A session that times out ends on a
   * thread with no request bound: there, a request with no client is bound while they stop.
   */
  private static class SessionComponents implements HttpSessionBindingListener {
    final Map<String, Object> mComponents = new ConcurrentHashMap<>();
    HttpSession mSession;

    public void valueBound(HttpSessionBindingEvent pEvent) {
    }

    public void valueUnbound(HttpSessionBindingEvent pEvent) {
      mSession = pEvent.getSession();
      sEnding.set(this);
      DynamoHttpServletRequest noClient = ServletUtil.getCurrentRequest() != null ? null
          : new DynamoHttpServletRequest((HttpServletRequest) Proxy.newProxyInstance(
              HttpServletRequest.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class },
              (proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.FALSE
                  : method.getReturnType() == int.class ? Integer.valueOf(0) : null));
      if (noClient != null)
        ServletUtil.setCurrentRequest(noClient);
      try {
        Nucleus.getGlobalNucleus().stopComponents(mComponents);
      } finally {
        sEnding.remove();
        if (noClient != null) {
          noClient.endRequest();
          ServletUtil.setCurrentRequest(null);
        }
      }
    }
  }
}
