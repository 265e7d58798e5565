/*
 * Builds a fixed child list for a progress bar item. Names given through setChildItems are
 * resolved when the service starts, and each child found gets this item as its parent and is added
 * to a list and to an id-keyed map.
 */
package atg.progressbar;

import atg.nucleus.ServiceException;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** An item on a progress bar whose children are given explicitly by the childItems property.
 */
public class StaticProgressBarItem extends ProgressBarItemImpl {

	public static final String CLASS_VERSION = "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/progressbar/StaticProgressBarItem.java#3 $$Change: 1174351 $";

	private List<ProgressBarItem> m_children = new ArrayList<ProgressBarItem>();
	private Map<String, ProgressBarItem> m_childrenByName = new HashMap<String, ProgressBarItem>();

	private String[] m_childNames;


	public StaticProgressBarItem() {
		super();
	}

	public void doStartService() throws ServiceException {
		super.doStartService();

		if (isLoggingDebug()) logDebug("setting children");
		DynamoHttpServletRequest req = ServletUtil.getCurrentRequest();
		// With no child names the item simply has no children. Unresolved names are logged and
		// skipped, and names set after start are not resolved.
		if (m_childNames != null) {
			for (int i=0; i<m_childNames.length; i++) {
				if (isLoggingDebug()) logDebug("Resolving child " + m_childNames[i]);
				ProgressBarItem item = (ProgressBarItem) req.resolveName(m_childNames[i]);
				if (item != null) {
					item.setParent(this);
					m_children.add(item);
					m_childrenByName.put(item.getId(), item);
				} else {
					if (isLoggingDebug()) logDebug("Could not resolve " + m_childNames[i]);
				}
			}	
		}
	}


	public void setChildItems(String[] children) {
		m_childNames = children;		
	}
	
	public List<ProgressBarItem> getChildren() {
		return m_children;
	}

}
