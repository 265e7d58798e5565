// Stand-in for the platform class atg.ticketing.TicketQueueManager: the ticket queues (groups),
// items of the ticketing repository.
package atg.ticketing;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;

public class TicketQueueManager {
  private final TicketingManager mTicketingManager;

  public TicketQueueManager(TicketingManager pTicketingManager) {
    mTicketingManager = pTicketingManager;
  }

  public RepositoryView getTicketQueueRepositoryView() throws RepositoryException {
    return mTicketingManager.getTicketRepository().getView("ticketQueue");
  }

  /** All the queues; null if there are none. */
  public RepositoryItem[] getTicketQueues() throws TicketingException {
    try {
      RepositoryView view = getTicketQueueRepositoryView();
      return view.executeQuery(view.getQueryBuilder().createUnconstrainedQuery());
    } catch (RepositoryException e) {
      throw new TicketingException(e);
    }
  }

  /** The queue of an id, or null. */
  public RepositoryItem getTicketQueueById(String pQueueId) throws TicketingException {
    try {
      return mTicketingManager.getTicketRepository().getItem(pQueueId, "ticketQueue");
    } catch (RepositoryException e) {
      throw new TicketingException(e);
    }
  }
}
