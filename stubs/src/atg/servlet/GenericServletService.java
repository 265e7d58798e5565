// Stand-in for the platform class atg.servlet.GenericServletService: a servlet component. In
// the request pipeline it handles each request, and the pipeline goes on unless it answered.
package atg.servlet;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Every init parameter reads as null and the name list is empty, so this config carries only the
 * component's absolute name and the shared servlet context.
 */
public abstract class GenericServletService extends GenericService {
  private ServletConfig mServletConfig;

  public void doStartService() throws ServiceException {
    try {
      startService(new ServletConfig() {
        public String getServletName() { return getAbsoluteName(); }
        public ServletContext getServletContext() { return ServletUtil.getServletContext(); }
        public String getInitParameter(String pName) { return null; }
        public Enumeration<String> getInitParameterNames() { return Collections.emptyEnumeration(); }
      });
    } catch (ServletException e) {
      throw new ServiceException(e);
    }
  }

  public void startService(ServletConfig pServletConfig) throws ServletException {
    mServletConfig = pServletConfig;
  }

  public ServletConfig getServletConfig() {
    return mServletConfig;
  }

  public void service(ServletRequest pRequest, ServletResponse pResponse) throws IOException, ServletException {
    handleService(pRequest, pResponse);
  }

  public abstract void handleService(ServletRequest pRequest, ServletResponse pResponse)
      throws IOException, ServletException;
}
