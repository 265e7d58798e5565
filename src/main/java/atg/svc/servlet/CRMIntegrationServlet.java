/*
 * A servlet component whose generic entry point casts the request and response to their HTTP types
 * and hands them to the HTTP overload, which only prints a separator line to standard output and
 * writes nothing to the response.
 */
package atg.svc.servlet;

import atg.servlet.GenericServletService;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CRMIntegrationServlet extends GenericServletService {
	
	public static String CLASS_VERSION =
		"$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/servlet/CRMIntegrationServlet.java#3 $$Change: 1174351 $";

    public CRMIntegrationServlet(){
    }
    
	/**
	 * <p>Initializes the component.</p>
	 */
    public void startService(ServletConfig pServletConfig) throws ServletException {
    	
		// Start-up adds nothing beyond the base class, so any extra initialisation belongs after
		// this call.
		super.startService(pServletConfig);
    	
    }

    public void handleService(ServletRequest pRequest, ServletResponse pResponse)
    throws IOException, ServletException
    {
		// The casts assume HTTP objects, and any other request or response type throws
		// ClassCastException here.
		handleService((HttpServletRequest) pRequest, (HttpServletResponse) pResponse);
    }

    /**
     * <p>Handles a request by printing a separator line to standard output.</p>
     *
     * @param pRequest The client's HTTP Request.
     * @param pResponse The server's HTTP response.
     *
     */
    public void handleService(HttpServletRequest pRequest, HttpServletResponse pResponse)
    throws IOException, ServletException
    {
		// The response body stays empty, so the client receives no content.
		System.out.println("_____________________________________");
		
    }
}
