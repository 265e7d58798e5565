// Stand-in for the platform class atg.servlet.pipeline.InsertableServletImpl: a pipeline
// servlet that hands the request on with passRequest.
package atg.servlet.pipeline;

import atg.nucleus.GenericService;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.Pipeline;

import java.io.IOException;

import javax.servlet.ServletException;

public class InsertableServletImpl extends GenericService {
  public void service(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
      throws IOException, ServletException {
    passRequest(pRequest, pResponse);
  }

  /** Hands the request to the next servlet of the pipeline. */
  public void passRequest(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
      throws IOException, ServletException {
    Pipeline.passRequest(pRequest, pResponse);
  }
}
