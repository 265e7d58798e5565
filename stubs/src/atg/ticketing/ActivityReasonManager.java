// Stand-in for the platform class atg.ticketing.ActivityReasonManager: the reason codes an agent
// can give, items of the ticketing repository, each for the operation (context) it explains.
package atg.ticketing;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ActivityReasonManager {
  private final TicketingManager mTicketingManager;

  public ActivityReasonManager(TicketingManager pTicketingManager) {
    mTicketingManager = pTicketingManager;
  }

  /** The reason codes of each context, by context, as stored. */
  public Map<String, List<String>> getContextNameToReasonNamesMap() {
    Map<String, List<String>> reasons = new LinkedHashMap<>();
    try {
      RepositoryView view = mTicketingManager.getTicketRepository().getView("activityReason");
      RepositoryItem[] items = view.executeQuery(view.getQueryBuilder().createUnconstrainedQuery());
      for (RepositoryItem item : items == null ? new RepositoryItem[0] : items)
        reasons.computeIfAbsent((String) item.getPropertyValue("context"), c -> new ArrayList<>()).add(item.getRepositoryId());
    } catch (RepositoryException e) {
      if (mTicketingManager.isLoggingError())
        mTicketingManager.logError(e);
    }
    return reasons;
  }
}
