package atg.svc.agent.ui.servlets;

import atg.nucleus.Nucleus;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.ServletUtil;
import atg.svc.agent.ui.AgentUIConfiguration;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves the agent ui javascript and stylesheet files aggregated together as if it was one file. Browsers
 * will be encouraged to cache the responses depending on the settings to this servlet, ie the last modified date
 * and cache timespan will make the servlet send back a 304 (not modified) response to the browser and it will then
 * use it's cached version of the file(s).
 * 
 * The files are retrieved from the Nucleus component /atg/svc/agent/ui/AgentUIConfiguration which has properties
 * such as: applicationScriptFiles and applicationStyleSheets which are string arrays. These will be iterated over and 
 * then included in the reponse to the browser as if they were one file (in the order in which they are in the string arrays).
 *
 * The file names/paths need to be full paths from the server ie root context plus real request path of the file(s). For
 * example: "/mainstore/javascript/lib/prototype/prototype-1.6.0.3.js" would be the resource path and filename for the
 * prototype library. So each item in the arrays of the AgentUIConfiguration class must be the full request and filename
 * of the each resource to include and aggregate together.
 *
 * The newest last modified date of the included resources is used for the caching headers, so if a developer makes
 * changes to the actual resources the browser will fetch those changes again.
 */
public class AgentCachedResourcesServlet extends HttpServlet {

	public static String CLASS_VERSION = "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/ui/servlets/AgentCachedResourcesServlet.java#3 $$Change: 1174351 $"; //$NON-NLS-1$

	private static final long serialVersionUID = -7905077754646151176L;
	
	/**
	 * timeSpan and timeSpanMillis are used when setting the expiry header in the
	 * response whereby timeSpan indicates the time in future that the resource will expire
	 * and timeSpanMillis is used to convert this time span into the very next time and date
	 * in the future from now as a date. timeSpanMillis is just for convenience and determined
	 * from the time span set.
	 */
	private long timeSpan = 2592000L; // equal to 30 days
	private long timeSpanMillis = timeSpan * 1000L;
	
	/**
	 * Returns number of seconds in the future that resources from this servlet should
	 * expire after. Used to increment the current date from now by the number of times
	 * set here in seconds, and set that future date in an expiry header.
	 */
	public long getTimeSpan() {
		return timeSpan;
	}

	public long getTimeSpanMillis() {
		return timeSpanMillis;
	}

	/**
	 * Sets the time span in seconds.
	 */
	public void setTimeSpan(long pTimeSpan) {
		this.timeSpan = pTimeSpan;
		this.timeSpanMillis = pTimeSpan * 1000L;
	}

	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		handleRequest(req, resp);
	}
	
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		handleRequest(req, resp);
	}

	protected void handleRequest(HttpServletRequest originalRequest, HttpServletResponse originalResponse) throws IOException {
		DynamoHttpServletRequest request = ServletUtil.getDynamoRequest(originalRequest);
		DynamoHttpServletResponse response = ServletUtil.getDynamoResponse(originalRequest, originalResponse);
		try {
			AgentUIConfiguration uiConfig = (AgentUIConfiguration)Nucleus.getGlobalNucleus().resolveName("/atg/svc/agent/ui/AgentUIConfiguration");
			String [] files = null;
			String contentType = "";
			String requestURI = request.getRequestURI();
			if (requestURI.contains(".css")) {
				files = uiConfig.getApplicationStyleSheets();
				contentType = "text/css";
			}
			else {
                if (uiConfig.isUseDebugApplicationScriptFiles()) {
                    files = uiConfig.getDebugScriptFiles();                
                } else { 
                    files = uiConfig.getApplicationScriptFiles();
                }
				contentType = "application/x-javascript";
			}
			
			AggregatedFileDetails[] aggregatedFiles = getAggregatedFileDetails(request, files);
			if (setCachingHeaders(request, response, getLastModifiedDate(aggregatedFiles), contentType)) {
				response.sendError(HttpServletResponse.SC_NOT_MODIFIED);
				return;
			}
			
                for (AggregatedFileDetails file : aggregatedFiles) {
                    try {
                        if (file.rd != null) {
                            file.rd.include(originalRequest, originalResponse);
                        }
                    } catch (IOException exc) {
                        // wrap IOException in a ServletException
                        throw new ServletException(exc);
                    } catch (ServletException e) {
                        // rethrow ServletException
                        throw e;
                    } catch (Throwable e) {
                        log("An error occured during inclusion of aggregated file(s). It may be possible that the list of resource files can contain missed or incorrect named file(s) or wrong file(s) context.");
                        e.printStackTrace();
                    }
                }
        } catch (Exception e) {
			log("Caught exception trying to aggregate sources" + e.getLocalizedMessage());
			// the client must not take a part of the sources for all of them
			throw new IOException(e);
		}
	}

	private long getLastModifiedDate(AggregatedFileDetails[] files) {
		long result = 0L;
		for(AggregatedFileDetails file : files)
		{
			if (file.contentLastModified > result)
				result = file.contentLastModified;
		}
		return result;
	}

	/**
	 * Builds the details (last modified date and request dispatcher) of each of the given
	 * full resource paths.
	 * */
	private AggregatedFileDetails[] getAggregatedFileDetails(DynamoHttpServletRequest request, String[] files) {
		AggregatedFileDetails result[] = new AggregatedFileDetails[files.length];
		for (int f = 0; f < files.length; f++) {
			result[f] = new AggregatedFileDetails(getServletContext(), request, files[f]);
		}
		return result;
	}

	// ----------------------------------------------------------------------------------
	// Caching 
	// ----------------------------------------------------------------------------------

	/** 
	 * Checks request headers and sets the http servlet response object as appropriate. If
	 * the sources have not been modified since the content change date provided then true
	 * is returned so that the caller can respond with a 304 and just return.
	 * 
	 * For requests that do need to be fulfilled rather than send the 304 response to the browser
	 * the response is still prepared with other appropriate headers for caching so that the 
	 * thread/request can continue and read the content from this servlet and write it to the servlet
	 * response.
	 */  
	protected boolean setCachingHeaders(HttpServletRequest pHttpServletRequest, HttpServletResponse pHttpServletResponse, long lastModifiedDate, String pContentType) {
		long now = System.currentTimeMillis();
		if (lastModifiedDate > now) {
			lastModifiedDate = now;
		}

		//Check with the request to see if we know last modified date to compare with ours
		long ifModifiedSince = pHttpServletRequest.getDateHeader("If-Modified-Since");
		if (ifModifiedSince > -1) {
			if (ifModifiedSince + 1000 >= lastModifiedDate) {
				return true;
			}
		}
		
		//Set the last modified date
		pHttpServletResponse.setDateHeader("Last-Modified", lastModifiedDate);
		
        String userAgentHeader = pHttpServletRequest.getHeader("User-Agent");
        boolean isIE = (userAgentHeader != null && userAgentHeader.indexOf("MSIE") != -1);

        //Set an EntityTag so browsers know if they have a new version of everything 
		//Requests to see if content has been modified since this will then have an 
		//appropriate newer date in the header and then causes a new fetch of the
		//content and the entity tag will be updated again too.
		String eTagValue = Long.toString(lastModifiedDate);
		pHttpServletResponse.setHeader("ETag", eTagValue);
        
        //Set the content type of the aggregated resources.
        pHttpServletResponse.setHeader("Content-Type", pContentType);

        //Sets an expires date in the future to help ensure that clients do not attempt to refresh too often.
		pHttpServletResponse.setDateHeader("Expires", System.currentTimeMillis() + getTimeSpanMillis());

		//Sets the max age, plus pre and post checking for IE browsers.
		StringBuilder cacheControlString = new StringBuilder("max-age=" + getTimeSpan());
        if (isIE) {
        	cacheControlString.append(",post-check=" + getTimeSpan());
        	cacheControlString.append(",pre-check=" + getTimeSpan());
        }
        pHttpServletResponse.setHeader("Cache-Control", cacheControlString.toString());
        
        return false;
	}
	
	private static class AggregatedFileDetails {
		long contentLastModified = -1L;
		RequestDispatcher rd = null;
		
		AggregatedFileDetails(ServletContext servletContext, DynamoHttpServletRequest request, String uri) {
        	//Calculate the context root and the bit of the resource request string that is the path
            //within the context root
            int contextEndIndex = uri.indexOf("/", 1);
            String contextRoot  = uri.substring(0, contextEndIndex);
            String path = uri.substring(contextEndIndex);

            // determine the last modified date of the resource
            String fileName = servletContext.getRealPath(path);
            if (fileName != null) {
                try{
                    File file = new File(fileName);
                    this.contentLastModified = file.lastModified();   
        		} catch (Exception ex) {}
            }
            else {
                try {
                    URL resourceURL = servletContext.getResource(path);
                    if (resourceURL != null) {
                        URLConnection resourceConnection = resourceURL.openConnection();
                        this.contentLastModified = resourceConnection.getLastModified();
                    }
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }
            
            // We should use request dispatcher of request if the framework is
            // WAS/WAS-ND else we can use the request dispatcher from servlet context.
            if (ServletUtil.isWebSphere() || ServletUtil.isGenericJ2EEServer()) {
                if (servletContext.getContext(contextRoot) != null)
                    this.rd = request.getRequestDispatcher(servletContext.getContext(contextRoot), path);
            } else {
                if (servletContext.getContext(contextRoot) != null)
                    this.rd = servletContext.getContext(contextRoot).getRequestDispatcher(path);
            }
        
        }
	}
}
