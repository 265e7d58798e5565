package atg.svc.ticketing;

import atg.repository.RepositoryItem;

/**
 * Holds a ticket for the agent's session: the active ticket (TicketHolder) or the ticket
 * being viewed (ViewTicketHolder), and whether it is being edited.
 */
public class TicketHolder
{
  protected RepositoryItem mCurrentTicket;

  protected boolean mEditing;

  public RepositoryItem getCurrentTicket()
  { return mCurrentTicket; }

  public void setCurrentTicket(RepositoryItem pCurrentTicket)
  { mCurrentTicket = pCurrentTicket; }

  public boolean isEditing()
  { return mEditing; }

  public void setEditing(boolean pEditing)
  { mEditing = pEditing; }
}
