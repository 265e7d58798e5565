/*
 * Keeps the top-level items of one or more progress bars. Root component names are set through
 * setRoots and resolved once when the service starts, into an ordered list and a map keyed by item
 * id. Roots set after start are not resolved.
 */
package atg.progressbar;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProgressBarService extends GenericService {
	public static String CLASS_VERSION = "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/progressbar/ProgressBarService.java#3 $$Change: 1174351 $";

	private static final String[] EMPTY_STRING_ARRAY = new String[0];


	private String[] m_rootNames = EMPTY_STRING_ARRAY;
	private List<ProgressBarItem> m_roots = new ArrayList<ProgressBarItem>();
	private Map<String, ProgressBarItem> m_rootsByName = new HashMap<String, ProgressBarItem>();
	
	private String m_activeRoot;

	public ProgressBarService() {
		super();
	}

	public void doStartService() throws ServiceException {
		super.doStartService();

		if (isLoggingDebug()) logDebug("setting roots");
		DynamoHttpServletRequest req = ServletUtil.getCurrentRequest();
		// Names that do not resolve are logged and skipped. Two roots with the same id both stay
		// in the list, but the map keeps the later one.
		for (int i=0; i<m_rootNames.length; i++) {
			if (isLoggingDebug()) logDebug("Resolving root " + m_rootNames[i]);
			ProgressBarItem item = (ProgressBarItem) req.resolveName(m_rootNames[i]);
			if (item != null) {
				m_roots.add(item);
				m_rootsByName.put(item.getId(), item);
			} else {
				if (isLoggingDebug()) logDebug("Unable to resolve root " + m_rootNames[i]);
			}
		}
	}

	// Get the top-level items of the process tree.
	public List<? extends ProgressBarItem> getRootItems() {
		return m_roots;
	}


	public String getActiveRoot() {
		return m_activeRoot;
	}


	public void setActiveRoot(String activeRoot) {
		m_activeRoot = activeRoot;
	}

	public void setRoots(String[] roots) {
		if (roots != null) {
			m_rootNames = roots;
		} else {
			m_rootNames = EMPTY_STRING_ARRAY;
		}
	}
	
	/**
	 * Looks up by getId, the underscored absolute name, not by getName.
	 */
	protected ProgressBarItem getRootByName(String name) {
		return m_rootsByName.get(name);		
	}
}
