/*
 * Holds the state of one progress bar step as a Nucleus service: its name, link and onClick, the
 * complete, visited and current flags, its parent, and the process and state ids that make it
 * current. Marking it current also resolves the component names in its disables and enables lists
 * through the current request, then clears or sets those items' visited flags. Children are left
 * to subclasses, and the id comes from the component's absolute Nucleus name.
 */
package atg.progressbar;

import atg.nucleus.GenericService;
import atg.servlet.ServletUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class ProgressBarItemImpl extends GenericService implements
		ProgressBarItem {

	public static final String CLASS_VERSION = "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/progressbar/ProgressBarItemImpl.java#3 $$Change: 1174351 $";
	
	/**
	 * Shared empty array used whenever a name list is set to null, so the loops in setCurrent
	 * never meet null.
	 */
	private static final String[] EMPTY_STRING_ARRAY = new String[0];
    
	private String m_name = "";
	private boolean m_complete = false;
	private boolean m_visited = false;
	private boolean m_current = false;
	private String m_url = "";
	private String m_onClick = "";
	/**
	 * Ids are compared by exact string match against the droplet's process or state parameter.
	 */
	private List<String> m_madeCurrentBy = new ArrayList<String>();
	private String[] m_disablesOtherStates = EMPTY_STRING_ARRAY;
	private String[] m_enablesOtherStates = EMPTY_STRING_ARRAY;
	private ProgressBarItem m_parent = null;

	public ProgressBarItemImpl() {
		super();
	}

	public String getUrl() {
		return m_url;
	}

	public void setUrl(String url) {
		this.m_url = url;
	}

	public String getOnClick() {
		return m_onClick;
	}

	public void setOnClick(String onClickString) {
		this.m_onClick = onClickString;
	}

	public String getName() {
		return m_name;
	}

	public void setName(String name) {
		this.m_name = name;
	}

	public boolean isComplete() {
		return m_complete;
	}

	public void setComplete(boolean complete) {
		this.m_complete = complete;
	}

	public boolean isVisited() {
		return m_visited;
	}

	public void setVisited(boolean visited) {
		this.m_visited = visited;
	}

	public boolean isCurrent() {
		return m_current;
	}

	public void setCurrent(boolean current) {
		this.m_current = current;
		// Only the true case cascades. Items switched off below get setCurrent(false), which stops
		// there, so the resolution does not recurse. It needs a current request to resolve names,
		// and names that do not resolve are skipped.
		if (m_current) {
			// becoming current resets the disabled states and marks the enabled ones as visited
			String[] otherStates = getDisablesOtherStates();
			for (int i=0; i<otherStates.length; i++) {
				ProgressBarItem item = (ProgressBarItem) ServletUtil.getCurrentRequest().resolveName(otherStates[i]);
				if (item != null) {
					item.setVisited(false);
					item.setCurrent(false);
				}				
			}
			otherStates = getEnablesOtherStates();
			for (int i=0; i<otherStates.length; i++) {
				ProgressBarItem item = (ProgressBarItem) ServletUtil.getCurrentRequest().resolveName(otherStates[i]);
				if (item != null) {
					item.setVisited(true);
					item.setCurrent(false);
				}				
			}
		}
	}

	public String getId() {
		// Turns the absolute name into an id without slashes, so /atg/progress/Step1 becomes
		// _atg_progress_Step1. The services key their maps by this value.
		return getAbsoluteName().replace("/", "_");
	}

	public ProgressBarItem getParent() {
		return m_parent;
	}

	public void setParent(ProgressBarItem parent) {
		this.m_parent = parent;
	}


	public abstract List<ProgressBarItem> getChildren();

	public String[] getDisablesOtherStates() {
		return m_disablesOtherStates;
	}

	public void setDisablesOtherStates(String[] otherStates) { 
		if (otherStates != null) {
			m_disablesOtherStates = otherStates;
		} else {
			m_disablesOtherStates = EMPTY_STRING_ARRAY;
		}
	}

	public String[] getEnablesOtherStates() {
		return m_enablesOtherStates;
	}

	/**
	 * Each name is trimmed in the caller's own array before it is kept, while disables names are
	 * kept as given.
	 */
	public void setEnablesOtherStates(String[] otherStates) {
		if (otherStates != null) {
			for (int i=0; i<otherStates.length; i++) {
				otherStates[i] = otherStates[i].trim();
			}
			m_enablesOtherStates = otherStates;
		} else {
			m_enablesOtherStates = EMPTY_STRING_ARRAY;
		}
	}

	public List<String> getMadeCurrentBy() {
		return m_madeCurrentBy;
	}


	/**
	 * Trims every id, so a configured value of " checkout " matches the process checkout, then
	 * copies the ids into a new list. Null gives an empty list.
	 */
	public void setMadeCurrentByIds(String[] madeCurrentBy) {
		if (madeCurrentBy != null) {
			for (int i=0; i<madeCurrentBy.length; i++) {
				madeCurrentBy[i] = madeCurrentBy[i].trim();
			}
		} else {
			madeCurrentBy = EMPTY_STRING_ARRAY;
		}			
		this.m_madeCurrentBy = new ArrayList<String>(Arrays.asList(madeCurrentBy));
	}


}
