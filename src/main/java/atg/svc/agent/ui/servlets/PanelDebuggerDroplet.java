package atg.svc.agent.ui.servlets;

import atg.nucleus.naming.ParameterName;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;

/**
  * This servlet droplet allows the display of a file. It allows for looking in
  * the webapp for a resolvable path or for looking on the classpath.
  * 
  */
public class PanelDebuggerDroplet extends DynamoServlet {

	public static String CLASS_VERSION = 
	  "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/ui/servlets/PanelDebuggerDroplet.java#3 $$Change: 1174351 $"; //$NON-NLS-1$

	/** parameter name for the path of file to display **/
	public static final ParameterName SRC =	ParameterName.getParameterName("src");

	/** parameter name for the other context to display a file from **/
	public static final ParameterName OTHER_CONTEXT = ParameterName.getParameterName("otherContext");

	/** output oparam */
	public static final ParameterName OUTPUT =	ParameterName.getParameterName("output");

	/** parameter for the content of the requested file **/
	public static final String CONTENT = "content";

	/** parameter for the JSPs included by the requested file */
	public static final String JSP_INCLUDES = "jspIncludes";

	/** the path to the file being processed **/
	public static final String SRC_PATH = "srcPath";

	public static final String LOCAL_REQUEST = "localRequest";

	public static final Pattern JSP_INCLUDE_PATTERN = Pattern.compile("[\"']([^\"']+\\.jsp[f]?)[\"']");

	private static final String LOCALHOST = "localhost";
	private static List<String> localAddresses;

	/**
	 * Constructor
	 * @throws ServletException 
	 */
	public PanelDebuggerDroplet() throws ServletException {
		super();

		if (localAddresses == null) {
			findOutLocalAddresses();
		}
	}
	
	/**
	 * private method to work out the local addresses which will  be used later to 
	 * work out if the call to the servlet is originating from a local computer or from
	 * an external computer. This local address will change depending on how the server
	 * is started ie some start the server from localhost, or 127.0.0.1 or actual IP address
	 * or its host name and so it is safer to find out what server IP is being used for localhost
	 * and so on
	 * 
	 * @throws ServletException
	 */
	private void findOutLocalAddresses() throws ServletException {
		try {
			localAddresses = new ArrayList<String>();
			//Add the hosts external IP address
			localAddresses.add(InetAddress.getLocalHost().getHostAddress());
			//Now add any IP address that refers to the localhost
			for (InetAddress inetAddress : InetAddress.getAllByName(LOCALHOST)) {
				localAddresses.add(inetAddress.getHostAddress());
			}
		}
		catch (IOException ioe) {
			throw new ServletException("Unable to lookup local addresses");
		}
	}


	public void service(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws ServletException, IOException {
		pResponse.getOutputStream();

		String src = (String) pRequest.getObjectParameter(SRC);
		
		if (src != null && src.trim().length() > 0) {
			try {
				ServletContext servletContext = pRequest.getSession().getServletContext();

				String otherContext = (String) pRequest.getObjectParameter(OTHER_CONTEXT);
				if (otherContext == null || otherContext.trim().length() < 1) {
					otherContext = pRequest.getContextPath();
				}
				if (otherContext != null && !otherContext.startsWith ("/")) {
					otherContext = "/" + otherContext;
				}

				String path = null;
				ServletContext context = servletContext.getContext(otherContext);
				if (context != null) {
					path = context.getRealPath(src);
					String contextRoot = context.getRealPath("/");
					if (path != null && contextRoot != null && !isWithin(new File(contextRoot), new File(path))) {
						path = null;
					}
				}

				File file = null;
				if (path != null) {
					file = new File (path);
				}

				if (file == null  || !file.canRead()) {
					URL url = Thread.currentThread().getContextClassLoader().getResource(src);
					// a resource inside an archive is not a file
					if (url != null && "file".equals(url.getProtocol())) {
						file = new File(url.toURI());
					}
				}

				if (file != null && file.canRead()) {
					path = file.getCanonicalPath();
				}
				else {
					path = null;
				}

				String content = getContent(file);
				List<String> jspIncludes = getJSPIncludes(content);
				
				pRequest.setParameter(CONTENT, content);
				pRequest.setParameter(JSP_INCLUDES, jspIncludes);
				pRequest.setParameter(SRC_PATH, path);


				String remoteAddr = pRequest.getRemoteAddr();
				boolean isLocalRequest = localAddresses.contains(remoteAddr);
				pRequest.setParameter(LOCAL_REQUEST, isLocalRequest);
				
				pRequest.serviceLocalParameter(OUTPUT, pRequest, pResponse);
			} catch (URISyntaxException e) {
				throw new ServletException(e);
			}
		}
	}

	/**
	 * Checks whether a file lies within the given base directory.
	 */
	private static boolean isWithin(File pBase, File pFile) throws IOException {
		String base = pBase.getCanonicalPath();
		String target = pFile.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}

	/**
	 * Simple method to read in a file and return as a string.
	 *
	 * @param file the file to load
	 * @return the content as a string
	 * @throws IOException if there is any problem loading the file
	 */
	public static String getContent(File file) throws IOException {

		if (file != null  && file.canRead()) {

			StringBuilder fileData = new StringBuilder(1000);
			BufferedReader reader = null;

			try {
				reader = new BufferedReader(new FileReader(file));
				char[] buf = new char[1024];
				int numRead=0;
				while((numRead=reader.read(buf)) != -1){
					fileData.append(buf, 0, numRead);
				}
			}
			finally {
				if (reader != null) {
					reader.close();
				}
			}

			return fileData.toString();

		}
		else {
			return null;
		}

	}

	/**
	 * Parses a piece of content and extracts any JSPs included in it and returns them in a list.
	 * 
	 * @param content a string to parse 
	 * @return list of included JSPs
	 */
	private List<String> getJSPIncludes(String content) {
		List<String> jsps = new ArrayList<String>();

		if (content != null) {
			Matcher m = JSP_INCLUDE_PATTERN.matcher(content);
			while(m.find()) {
				jsps.add(m.group(1));
			}
		}

		return jsps;
	}

}
