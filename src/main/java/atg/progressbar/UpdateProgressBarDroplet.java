/*
 * Updates the progress bar named by the progressBar parameter from the process and state
 * parameters, and renders nothing. Roots whose madeCurrentBy list holds the process become current
 * first. Then, within every current root, each child is made current and visited if its list holds
 * the state, and made not current otherwise.
 */
package atg.progressbar;

import atg.core.util.StringUtils;
import atg.nucleus.naming.ParameterName;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;

public class UpdateProgressBarDroplet extends DynamoServlet {
	public static final String CLASS_VERSION = "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/progressbar/UpdateProgressBarDroplet.java#3 $$Change: 1174351 $";
	
	public static final ParameterName STATE = ParameterName.getParameterName("state");
	public static final ParameterName PROCESS = ParameterName.getParameterName("process");
	public static final ParameterName PROGRESS_BAR = ParameterName.getParameterName("progressBar");
	
	public static final ParameterName OUTPUT = ParameterName.getParameterName("output");

	
	public void service(DynamoHttpServletRequest pRequest,
			DynamoHttpServletResponse pResponse) throws ServletException,
			IOException {
		String state = (String) pRequest.getObjectParameter(STATE);
		if (isLoggingDebug()) logDebug("state="+state);
		String process = (String) pRequest.getObjectParameter(PROCESS);
		if (isLoggingDebug()) logDebug("process="+process);

		Object progressBar = pRequest.getObjectParameter(PROGRESS_BAR);
		if (isLoggingDebug()) logDebug("progressBar="+progressBar);
		
		// The progressBar parameter must be a component path string that resolves to a
		// ProgressBarService.
		ProgressBarService pb = (ProgressBarService)pRequest.resolveName((String) progressBar);

		// make current the roots that the process makes current
		if (!StringUtils.isEmpty(process)) {
			// Roots that do not match the process are left as they were.
			for (ProgressBarItem root : pb.getRootItems()) {
				List madeCurrentBy = root.getMadeCurrentBy();
				if (madeCurrentBy.contains(process)) {
					if (isLoggingDebug()) logDebug("Setting root " + root.getName() + " as current");
					root.setCurrent(true);
				}
			}
		}

		// within current roots, make current the children that the state makes current
		if (!StringUtils.isEmpty(state)) {
			// Runs after the process pass, so a root made current in this request already gets its
			// children updated. For example, process checkout with state shipping marks the
			// shipping child current and the other children not current.
			for (ProgressBarItem root : pb.getRootItems()) {
				if (root.isCurrent()) {
					for (ProgressBarItem child : root.getChildren()) {
						List madeCurrentBy = child.getMadeCurrentBy();
						boolean match = false;
						if (!match && madeCurrentBy.contains(state)) {		
							if (isLoggingDebug()) logDebug("Setting child " + child.getName() + " as current");
							// Making a child current also runs its disables and enables cascade,
							// which may touch siblings that this loop reaches afterwards.
							child.setCurrent(true);
							child.setVisited(true);
							match = true;
						} else {
							child.setCurrent(false);
						}
					}	
				}
			}
			
		}
	}

}
