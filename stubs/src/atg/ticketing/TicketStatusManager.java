// Stand-in for the platform class atg.ticketing.TicketStatusManager: the sub-statuses of
// tickets, items of the ticketing repository, each under a parent status (Open, Pending or Closed).
package atg.ticketing;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

import java.util.List;

public class TicketStatusManager {
  public static final String OPEN = "Open", PENDING = "Pending", CLOSED = "Closed";

  private final TicketingManager mTicketingManager;

  public TicketStatusManager(TicketingManager pTicketingManager) {
    mTicketingManager = pTicketingManager;
  }

  /** The sub-status item of an id, or null. */
  public RepositoryItem getSubStatus(String pSubStatusId) {
    if (pSubStatusId == null)
      return null;
    try {
      return mTicketingManager.getTicketRepository().getItem(pSubStatusId, "ticketSubStatus");
    } catch (RepositoryException e) {
      return null;
    }
  }

  /** The parent status of a sub-status, or null for an unknown one. */
  public String getParentStatus(String pSubStatusId) {
    RepositoryItem subStatus = getSubStatus(pSubStatusId);
    return subStatus == null ? null : (String) subStatus.getPropertyValue("parentStatus");
  }

  public boolean isOpenSubStatus(String pSubStatusId) {
    return OPEN.equals(getParentStatus(pSubStatusId));
  }

  public boolean isClosedSubStatus(String pSubStatusId) {
    return CLOSED.equals(getParentStatus(pSubStatusId));
  }

  /** The ids of all the sub-statuses, as stored. */
  public List<String> getAllEnumNames() {
    return mTicketingManager.getItemIds("ticketSubStatus");
  }
}
