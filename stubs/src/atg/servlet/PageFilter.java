// Part of the stand-in host: the request filter of web.xml. It wraps each request for the
// components, runs the pipeline, then handles a form post, a bean= read or a droplet=
// request, and hands anything else to the web app's servlets and files. In a multipart form
// post, a file sets its property to an UploadedFile. A form posted to a .jsp page that no
// handler redirected renders that page, which shows the handlers' state and errors.
package atg.servlet;

import atg.droplet.DropletException;
import atg.droplet.GenericFormHandler;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.MultipartConfigElement;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.Part;

public class PageFilter implements Filter {
  private String mPipelineName = "/atg/dynamo/servlet/Pipeline";

  public void init(FilterConfig pConfig) {
    ServletUtil.setServletContext(pConfig.getServletContext());
    if (pConfig.getInitParameter("pipeline") != null)
      mPipelineName = pConfig.getInitParameter("pipeline");
  }

  public void destroy() {
  }

  public void doFilter(ServletRequest pRequest, ServletResponse pResponse, FilterChain pChain)
      throws IOException, ServletException {
    // A request that is already wrapped, as when this filter sees a forward or include of one,
    // goes straight on, with no second pipeline run and no rebinding of the thread's request and
    // response.
    if (pRequest instanceof DynamoHttpServletRequest) {
      pChain.doFilter(pRequest, pResponse);
      return;
    }
    String contentType = pRequest.getContentType();
    if (contentType != null && contentType.startsWith("multipart/form-data"))
      pRequest.setAttribute("org.eclipse.jetty.multipartConfig",
          new MultipartConfigElement(System.getProperty("java.io.tmpdir")));
    DynamoHttpServletRequest request = new DynamoHttpServletRequest((HttpServletRequest) pRequest);
    DynamoHttpServletResponse response = new DynamoHttpServletResponse((HttpServletResponse) pResponse);
    request.setResponse(response);
    DynamoHttpServletRequest oldRequest = ServletUtil.getCurrentRequest();
    DynamoHttpServletResponse oldResponse = ServletUtil.getCurrentResponse();
    ServletUtil.setCurrentRequest(request);
    ServletUtil.setCurrentResponse(response);
    try {
      if ("true".equals(request.getParameter("DPSLogout"))) {
        HttpSession session = request.getSession(false);
        if (session != null)
          session.invalidate();
      }
      Pipeline pipeline = (Pipeline) request.resolveName(mPipelineName);
      Pipeline.Terminal terminal = (req, res) -> handle(req, res, pChain);
      if (pipeline == null)
        terminal.run(request, response);
      else
        pipeline.service(request, response, terminal);
      response.flushWriter();
    } finally {
      request.endRequest();
      ServletUtil.setCurrentRequest(oldRequest);
      ServletUtil.setCurrentResponse(oldResponse);
    }
  }

  private void handle(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse, FilterChain pChain)
      throws IOException, ServletException {
    if (pRequest.getParameter("bean") != null)
      handleBean(pRequest, pResponse);
    else if (pRequest.getParameter("droplet") != null)
      handleDroplet(pRequest, pResponse);
    else if (isFormPost(pRequest))
      handleForm(pRequest, pResponse, pChain);
    else
      pChain.doFilter(pRequest, pResponse);
  }

  private static boolean isFormPost(HttpServletRequest pRequest) throws IOException, ServletException {
    for (String name : pRequest.getParameterMap().keySet())
      if (name.startsWith("/"))
        return true;
    return !files(pRequest).isEmpty();
  }

  /** The files of a multipart form post, by their input's name. */
  private static Map<String, Part> files(HttpServletRequest pRequest) throws IOException, ServletException {
    Map<String, Part> files = new LinkedHashMap<>();
    String contentType = pRequest.getContentType();
    if (contentType != null && contentType.startsWith("multipart/form-data"))
      for (Part part : pRequest.getParts())
        if (part.getSubmittedFileName() != null)
          files.put(part.getName(), part);
    return files;
  }

  private static PrintWriter text(HttpServletResponse pResponse) throws IOException {
    pResponse.setContentType("text/plain;charset=UTF-8");
    return pResponse.getWriter();
  }

  /** bean=/path/Component.prop.sub prints that value. */
  private void handleBean(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
      throws IOException {
    String path = pRequest.getParameter("bean");
    int dot = path.indexOf('.');
    Object component = pRequest.resolveName(dot < 0 ? path : path.substring(0, dot));
    if (component == null) {
      pResponse.sendError(HttpServletResponse.SC_NOT_FOUND, "No component " + path);
      return;
    }
    try {
      Object value = BeanPaths.getPath(component, dot < 0 ? null : path.substring(dot + 1));
      text(pResponse).print(BeanPaths.display(value));
    } catch (Exception e) {
      Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
      pResponse.sendError(HttpServletResponse.SC_BAD_REQUEST, String.valueOf(cause));
    }
  }

  /** droplet=/path/Component services the droplet with the request's parameters. */
  private void handleDroplet(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
      throws IOException, ServletException {
    Object droplet = pRequest.resolveName(pRequest.getParameter("droplet"));
    if (!(droplet instanceof DynamoServlet)) {
      pResponse.sendError(HttpServletResponse.SC_NOT_FOUND, "No droplet " + pRequest.getParameter("droplet"));
      return;
    }
    text(pResponse);
    ((DynamoServlet) droplet).service(pRequest, pResponse);
  }

  /**
   * A form post: every /path/Component.prop value is set, then every /path/Component.x whose
   * component has handleX is called.
   */
  private void handleForm(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse,
      FilterChain pChain) throws IOException, ServletException {
    Map<String, Object> components = new LinkedHashMap<>();
    List<Object[]> handlers = new ArrayList<>();
    List<String[]> properties = new ArrayList<>();
    Map<String, Part> files = files(pRequest);
    List<String> names = new ArrayList<>(pRequest.getParameterMap().keySet());
    names.addAll(files.keySet());
    for (String name : names) {
      int dot = name.indexOf('.');
      if (!name.startsWith("/") || dot < 0)
        continue;
      String componentName = name.substring(0, dot);
      String path = name.substring(dot + 1);
      Object component = components.get(componentName);
      // A name that resolves to null is cached as well, checked through containsKey, so it is
      // resolved only once and all its parameters are skipped.
      if (component == null && !components.containsKey(componentName)) {
        component = pRequest.resolveName(componentName);
        components.put(componentName, component);
        if (component instanceof GenericFormHandler)
          ((GenericFormHandler) component).beforeSet(pRequest, pResponse);
      }
      if (component == null)
        continue;
      // A handler is looked up only for a single-segment path such as /a/Form.login; a dotted path
      // such as /a/Form.address.city is always treated as a property to set.
      Method handler = path.contains(".") ? null : handler(component, path);
      if (handler != null)
        handlers.add(new Object[] { component, handler });
      else
        properties.add(new String[] { componentName, path, name });
    }
    for (String[] property : properties) {
      Object component = components.get(property[0]);
      try {
        if (files.containsKey(property[2]))
          BeanPaths.setPath(component, property[1], new UploadedFile(files.get(property[2])));
        else
          BeanPaths.setPath(component, property[1], pRequest.getParameterValues(property[2]));
      } catch (Exception e) {
        Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
        if (component instanceof GenericFormHandler)
          ((GenericFormHandler) component).addFormException(
              new DropletException("Unable to set " + property[2] + ": " + cause, cause));
      }
    }
    for (Object[] handler : handlers) {
      try {
        Object result = ((Method) handler[1]).invoke(handler[0], pRequest, pResponse);
        // A handler that returns false, or that redirected or committed the response, stops the
        // handlers after it, but afterSet below still runs for every resolved form handler.
        if (Boolean.FALSE.equals(result) || pResponse.isRedirected() || pResponse.isCommitted())
          break;
      } catch (InvocationTargetException e) {
        Throwable cause = e.getCause();
        if (cause instanceof IOException)
          throw (IOException) cause;
        if (cause instanceof ServletException)
          throw (ServletException) cause;
        if (cause instanceof RuntimeException)
          throw (RuntimeException) cause;
        throw new ServletException(cause);
      } catch (IllegalAccessException e) {
        throw new ServletException(e);
      }
    }
    for (Object component : components.values())
      if (component instanceof GenericFormHandler)
        ((GenericFormHandler) component).afterSet(pRequest, pResponse);
    if (pResponse.isRedirected() || pResponse.isCommitted())
      return;
    if (pRequest.getServletPath().endsWith(".jsp")) {
      pChain.doFilter(pRequest, pResponse);
      return;
    }
    PrintWriter out = text(pResponse);
    for (Map.Entry<String, Object> entry : components.entrySet()) {
      if (!(entry.getValue() instanceof GenericFormHandler))
        continue;
      GenericFormHandler form = (GenericFormHandler) entry.getValue();
      out.println(entry.getKey() + ".formError=" + form.getFormError());
      for (DropletException e : form.getFormExceptions()) {
        out.println("formException: " + (e.getErrorCode() != null ? e.getErrorCode() + ": " : "") + e.getMessage());
        Throwable cause = e.getCause();
        while (cause != null && cause.getCause() != null)
          cause = cause.getCause();
        if (cause != null && cause.getMessage() != null)
          out.println("  cause: " + cause.getMessage());
      }
    }
  }

  private static Method handler(Object pComponent, String pName) {
    if (pName.isEmpty())
      return null;
    String method = "handle" + Character.toUpperCase(pName.charAt(0)) + pName.substring(1);
    try {
      return pComponent.getClass().getMethod(method, DynamoHttpServletRequest.class, DynamoHttpServletResponse.class);
    } catch (NoSuchMethodException e) {
      return null;
    }
  }
}
