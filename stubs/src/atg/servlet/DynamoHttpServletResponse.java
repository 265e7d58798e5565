// Stand-in for the platform class atg.servlet.DynamoHttpServletResponse: the response as the
// components see it.
package atg.servlet;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class DynamoHttpServletResponse extends HttpServletResponseWrapper {
  private boolean mRedirected;
  private PrintWriter mWriter;

  public DynamoHttpServletResponse(HttpServletResponse pResponse) {
    super(pResponse);
  }

  public void sendRedirect(String pLocation) throws IOException {
    mRedirected = true;
    DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
    super.sendRedirect(request == null ? pLocation : request.addQueryParameters(pLocation));
  }

  /**
   * A component may use both the writer and the output stream of one response, so the writer
   * writes through the output stream, in the response's character encoding.
   */
  public PrintWriter getWriter() throws IOException {
    if (mWriter == null)
      mWriter = new PrintWriter(new OutputStreamWriter(super.getOutputStream(), getCharacterEncoding()));
    return mWriter;
  }

  public ServletOutputStream getOutputStream() throws IOException {
    flushWriter();
    return super.getOutputStream();
  }

  /** Sends on what the writer holds; the host calls this when the request is done. */
  public void flushWriter() {
    if (mWriter != null)
      mWriter.flush();
  }

  /** Whether a redirect was sent in this request. */
  public boolean isRedirected() {
    return mRedirected;
  }
}
