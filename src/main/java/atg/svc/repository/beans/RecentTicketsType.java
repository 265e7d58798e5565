package atg.svc.repository.beans;

/**
 * The kind of a recent tickets entry: a ticket the agent worked or one the agent viewed.
 */
public class RecentTicketsType
{
  private static final RecentTicketsType WORKED = new RecentTicketsType("worked");

  private static final RecentTicketsType VIEWED = new RecentTicketsType("viewed");

  private final String mName;

  private RecentTicketsType(String pName)
  { mName = pName; }

  public static RecentTicketsType getWorked()
  { return WORKED; }

  public static RecentTicketsType getViewed()
  { return VIEWED; }

  /**
   * The type of a stored name, or null for an unknown one.
   */
  public static RecentTicketsType getType(String pName)
  {
    if (WORKED.mName.equals(pName))
      return WORKED;
    return VIEWED.mName.equals(pName) ? VIEWED : null;
  }

  public String getName()
  { return mName; }

  public String toString()
  { return mName; }
}
