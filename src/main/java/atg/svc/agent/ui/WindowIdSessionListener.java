package atg.svc.agent.ui;

import atg.nucleus.Nucleus;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * Remove the ids of agent windows (or tabs) from the WindowIdManager when the
 * session they were created in is destroyed. This HTTP session listener
 * handles windows that haven't been closed by the agent.
 */
public class WindowIdSessionListener implements HttpSessionListener {

    public static String CLASS_VERSION =
        "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/ui/WindowIdSessionListener.java#3 $$Change: 1174351 $";

	/**
	 * Web.xml parameter for the WindowIdManager component.
	 */
	public static String WINDOW_ID_MANAGER_SERVICE_PARAMETER = "window-id-manager-service";

	// --------------------------------------------
	/**
	 * This method is called when the session is created and does nothing.
	 * 
	 * @param pHttpSessionEvent The event which caused the method to be invoked.
	 */
	public void sessionCreated(HttpSessionEvent pHttpSessionEvent) {
	}

	// --------------------------------------------
	/**
	 * This method is called when the session is destroyed.
	 * If we've been notified this event, we need to remove the window ids of
	 * the session from the window id manager.
	 * 
	 * @param pHttpSessionEvent The event which caused the method to be invoked.
	 */
	public void sessionDestroyed(final HttpSessionEvent pHttpSessionEvent) {
		final ServletContext servletContext = pHttpSessionEvent.getSession()
				.getServletContext();

		final String windowIdManagerServicePath = servletContext
				.getInitParameter(WINDOW_ID_MANAGER_SERVICE_PARAMETER);

		// If we have the window id manager parameter.
		if (windowIdManagerServicePath != null) {
			final WindowIdManager mgr = (WindowIdManager) Nucleus
					.getGlobalNucleus().resolveName(windowIdManagerServicePath,
							true);

			// If we have the window id manager service.
			if (mgr != null) {
				// Remove the window ids of this session.
				mgr.removeWindowIds(pHttpSessionEvent.getSession().getId());
			}
		}
	}
}
