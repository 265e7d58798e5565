// Stand-in for the platform class atg.servlet.DynamoServlet: a droplet, serviced with the
// request's parameters.
package atg.servlet;

import atg.nucleus.GenericService;

import java.io.IOException;

import javax.servlet.ServletException;

public class DynamoServlet extends GenericService {
  public void service(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
  }
}
