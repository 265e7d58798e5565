// Stand-in for the platform class atg.servlet.DynamoHttpServletResponse: the response as the
// components see it.
package atg.servlet;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class DynamoHttpServletResponse extends HttpServletResponseWrapper {
  private boolean mRedirected;

  public DynamoHttpServletResponse(HttpServletResponse pResponse) {
    super(pResponse);
  }

  public void sendRedirect(String pLocation) throws IOException {
    mRedirected = true;
    DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
    super.sendRedirect(request == null ? pLocation : request.addQueryParameters(pLocation));
  }

  /** Whether a redirect was sent in this request. */
  public boolean isRedirected() {
    return mRedirected;
  }
}
