/*
 * Decides whether a ticket may be discarded by matching its activities against a configured list
 * of activity type names. shouldDiscard reads the ticket's activities property, whose name comes
 * from the ticketing manager's property manager, and compares each activity's item descriptor name
 * with the list. The owner-change and immediate-discard checks return the same verdict.
 */
package atg.svc.agent.ticketing;

import atg.nucleus.logging.ApplicationLoggingImpl;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.ticketing.TicketDispositionMonitor;
import atg.ticketing.TicketingManager;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ServiceTicketDispositionMonitor extends ApplicationLoggingImpl implements TicketDispositionMonitor {

	public static String CLASS_VERSION = "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/ticketing/ServiceTicketDispositionMonitor.java#3 $$Change: 1174351 $";

	TicketingManager mTicketingManager;

	/**
	 * Item descriptor names of activities that block discard; this must be set before
	 * shouldDiscard runs, because Arrays.asList is given the array directly.
	 */
	String[] mNonDiscardableActivityTypes;

	public void setTicketingManager(TicketingManager pTicketingManager) {
		mTicketingManager = pTicketingManager;
	}

	public TicketingManager getTicketingManager() {
		return mTicketingManager;
	}

	public void setNonDiscardableActivityTypes(String[] pNonDiscardableActivityTypes) {
		mNonDiscardableActivityTypes = pNonDiscardableActivityTypes;
	}

	public String[] getNonDiscardableActivityTypes() {
		return mNonDiscardableActivityTypes;
	}

	public boolean isOwnerChangeable(RepositoryItem pTicket, String pNewOwnerId) {
		// Owner changes follow the same activity rule as discard; pNewOwnerId is not consulted.
		return shouldDiscard(pTicket);
	}

	public boolean shouldDiscard(RepositoryItem pTicket) {
		Collection activities = (Collection) pTicket.getPropertyValue(getTicketingManager().getTicketPropertyManager().getActivitiesPropertyName());
		List nonDiscardableActivityTypes = Arrays.asList(getNonDiscardableActivityTypes());
		if (activities != null && activities.size() != 0) {
			for (Iterator activitiesIter = activities.iterator(); activitiesIter.hasNext();) {
				RepositoryItem activity = (RepositoryItem) activitiesIter.next();
				try {
					// If an activity's descriptor cannot be read, it is logged and skipped, so it
					// cannot block the discard.
					String activityType = activity.getItemDescriptor().getItemDescriptorName();
					if (nonDiscardableActivityTypes.contains(activityType)) {
						// For example, with types {"callNoteActivity"}, the first activity of that
						// type stops the scan and returns false.
						return false;
					}
				} catch (RepositoryException re) {
					logError(re);
				}
			}
			return true;
		}

		// A ticket whose activities property is null or empty counts as discardable.
		return true;
	}

	public boolean shouldDiscardImmediately(RepositoryItem pTicket) {
		return shouldDiscard(pTicket);
	}

}
