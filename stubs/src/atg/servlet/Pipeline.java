// Part of the stand-in host: the request pipeline component. It runs the configured pipeline
// servlets in order, then hands the request to the page handling of PageFilter. A servlet that
// servletPaths gives a request path (within the web app) runs only for requests of that path,
// and answers them: the pipeline ends with it.
package atg.servlet;

import atg.nucleus.GenericService;
import atg.servlet.pipeline.InsertableServletImpl;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ServletException;

public class Pipeline extends GenericService {
  private Object[] mServlets = new Object[0];
  private Map<String, String> mServletPaths = new LinkedHashMap<>();

  public Object[] getServlets() {
    return mServlets;
  }

  public void setServlets(Object[] pServlets) {
    mServlets = pServlets == null ? new Object[0] : pServlets;
  }

  /** The request path that a servlet serves, by the servlet's component name. */
  public void setServletPaths(Map<String, String> pServletPaths) {
    mServletPaths = pServletPaths;
  }

  /** What runs after the last pipeline servlet. */
  interface Terminal {
    void run(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
        throws IOException, ServletException;
  }

  void service(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse, Terminal pTerminal)
      throws IOException, ServletException {
    pRequest.mChain = new Chain(mServlets, mServletPaths, pTerminal);
    pRequest.mChain.next(pRequest, pResponse);
  }

  public static void passRequest(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
      throws IOException, ServletException {
    pRequest.mChain.next(pRequest, pResponse);
  }

  static class Chain {
    private final Object[] mServlets;
    private final Map<String, String> mPaths;
    private final Terminal mTerminal;
    private int mIndex = -1;

    Chain(Object[] pServlets, Map<String, String> pPaths, Terminal pTerminal) {
      mServlets = pServlets;
      mPaths = pPaths;
      mTerminal = pTerminal;
    }

    void next(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
        throws IOException, ServletException {
      mIndex++;
      if (mIndex >= mServlets.length) {
        mTerminal.run(pRequest, pResponse);
        return;
      }
      Object servlet = mServlets[mIndex];
      String path = servlet instanceof GenericService ? mPaths.get(((GenericService) servlet).getAbsoluteName()) : null;
      if (path != null) {
        if (!path.equals(pRequest.getRequestURI().substring(pRequest.getContextPath().length())))
          next(pRequest, pResponse);
        else if (servlet instanceof GenericServletService)
          ((GenericServletService) servlet).service(pRequest, pResponse);
      } else if (servlet instanceof InsertableServletImpl) {
        ((InsertableServletImpl) servlet).service(pRequest, pResponse);
      } else {
        if (servlet instanceof GenericServletService)
          ((GenericServletService) servlet).service(pRequest, pResponse);
        if (!pResponse.isCommitted() && !pResponse.isRedirected())
          next(pRequest, pResponse);
      }
    }
  }
}
