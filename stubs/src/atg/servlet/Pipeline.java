// Part of the stand-in host: the request pipeline component. It runs the configured pipeline
// servlets in order, then hands the request to the page handling of PageFilter.
package atg.servlet;

import atg.nucleus.GenericService;
import atg.servlet.pipeline.InsertableServletImpl;

import java.io.IOException;

import javax.servlet.ServletException;

public class Pipeline extends GenericService {
  private Object[] mServlets = new Object[0];

  public Object[] getServlets() {
    return mServlets;
  }

  public void setServlets(Object[] pServlets) {
    mServlets = pServlets == null ? new Object[0] : pServlets;
  }

  /** What runs after the last pipeline servlet. */
  interface Terminal {
    void run(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
        throws IOException, ServletException;
  }

  void service(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse, Terminal pTerminal)
      throws IOException, ServletException {
    pRequest.mChain = new Chain(mServlets, pTerminal);
    pRequest.mChain.next(pRequest, pResponse);
  }

  public static void passRequest(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
      throws IOException, ServletException {
    pRequest.mChain.next(pRequest, pResponse);
  }

  static class Chain {
    private final Object[] mServlets;
    private final Terminal mTerminal;
    private int mIndex = -1;

    Chain(Object[] pServlets, Terminal pTerminal) {
      mServlets = pServlets;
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
      if (servlet instanceof InsertableServletImpl) {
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
