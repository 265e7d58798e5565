package atg.svc.repository.beans;

import java.sql.Timestamp;

/**
 * One entry of an agent's recent tickets: the agent (user), the ticket, the kind of entry and
 * when it was last updated. The id is that of the stored entry, null until it is saved.
 */
public class RecentTickets
{
  protected String mId;

  protected String mUserId;

  protected String mTicketId;

  protected RecentTicketsType mType;

  protected Timestamp mLastUpdatedTimestamp;

  public String getId()
  { return mId; }

  public void setId(String pId)
  { mId = pId; }

  public String getUserId()
  { return mUserId; }

  public void setUserId(String pUserId)
  { mUserId = pUserId; }

  public String getTicketId()
  { return mTicketId; }

  public void setTicketId(String pTicketId)
  { mTicketId = pTicketId; }

  public RecentTicketsType getType()
  { return mType; }

  public void setType(RecentTicketsType pType)
  { mType = pType; }

  public Timestamp getLastUpdatedTimestamp()
  { return mLastUpdatedTimestamp; }

  public void setLastUpdatedTimestamp(Timestamp pLastUpdatedTimestamp)
  { mLastUpdatedTimestamp = pLastUpdatedTimestamp; }

  public String toString()
  { return mType + " " + mTicketId + " " + mLastUpdatedTimestamp; }
}
