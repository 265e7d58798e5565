package atg.progressbar;

import java.util.List;

/** Represents a step or section of a guided process.  The structure of the items on the progress bar is a tree, and must have a top-level root.  Using the ProgressBarService, users may have many top-level items, each with their own sub-tree of items.
 */
public interface ProgressBarItem {
	/**
	 * Each item is a Nucleus component. Its id comes from its component path, and the service and
	 * parent maps are keyed by that id.
	 */
	static final String CLASS_VERSION =
		"$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/progressbar/ProgressBarItem.java#3 $$Change: 1174351 $";

	/**
	 * Returns URL used for this item.  This URL is the location of the item itself (not one of its children).
	 */
	String getUrl();
	/**
	 * Set the URL for a page related to this step.
	 */
	void setUrl(String url);
	
	String getOnClick();
	void setOnClick(String onClick);

	/**
	 * Get the name for this step.
	 */
	String getName();
	/**
	 * Set the name for this step.  The name should be unique for items in the same "tree."
	 */
	void setName(String name);
	
	/**
	 * Whether this item is complete.
	 */
	boolean isComplete();
	void setComplete(boolean complete);

	boolean isVisited();
	void setVisited(boolean visited);

	/**
	 * In ProgressBarItemImpl, setting an item current also resets or marks the items it lists.
	 * Clearing the flag affects only this item.
	 */
	boolean isCurrent();
	void setCurrent(boolean current);
	
	/**
	 * Return an ID for this step.  This is based on the Nucleus path for the component.
	 */
	String getId();
	
	/**
	 * StaticProgressBarItem sets the parent on each child it resolves, so the parent is not
	 * configured directly.
	 */
	ProgressBarItem getParent();
	void setParent(ProgressBarItem parent);

	List<ProgressBarItem> getChildren();
	/**
	 * This takes component names, while getChildren returns the resolved items.
	 */
	void setChildItems(String[] steps);

	List<String> getMadeCurrentBy();
	/**
	 * The ids are matched against the droplet's process and state values.
	 */
	void setMadeCurrentByIds(String[] madeCurrentBy);


}
