// Stand-in for the platform interface atg.ticketing.TicketDispositionMonitor: the rules the
// ticketing manager asks whether a ticket may be discarded or change owner.
package atg.ticketing;

import atg.repository.RepositoryItem;

public interface TicketDispositionMonitor {
  boolean isOwnerChangeable(RepositoryItem pTicket, String pNewOwnerId);

  boolean shouldDiscard(RepositoryItem pTicket);

  boolean shouldDiscardImmediately(RepositoryItem pTicket);
}
