package atg.svc.framework;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;
import atg.svc.repository.service.exception.ObjectNotFoundException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Starts a workspace update: creates the {@link Framework} for the tab the request asks for
 * (parameter tabId), with the request's parameters, from the agent's UI service, and hands it on
 * in the request attribute "framework".
 */
public class FrameworkFilter implements Filter {
  /** The agent's UI service, a session component. */
  public static final String UI_SERVICE_NAME = "/atg/svc/framework/UIService";

  public void init(FilterConfig pConfig) {
  }

  public void doFilter(ServletRequest pRequest, ServletResponse pResponse, FilterChain pChain)
      throws IOException, ServletException {
    DynamoHttpServletRequest request = ServletUtil.getDynamoRequest(pRequest);
    Map<String, Object> params = new HashMap<String, Object>();
    for (Map.Entry<String, String[]> param : request.getParameterMap().entrySet())
      params.put(param.getKey(), param.getValue()[0]);
    try {
      request.setAttribute("framework",
          new Framework((UIService) request.resolveName(UI_SERVICE_NAME), request.getParameter("tabId"), params));
    }
    catch (ObjectNotFoundException e) {
      throw new ServletException(e);
    }
    pChain.doFilter(pRequest, pResponse);
  }

  public void destroy() {
  }
}
