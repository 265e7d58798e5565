// Stand-in for the platform class atg.ticketing.TicketPropertyManager: the property names of
// tickets.
package atg.ticketing;

/**
 * Holds ticket property names: three have defaults their setters can replace, and five are fixed,
 * with no setter.
 */
public class TicketPropertyManager {
  private String mActivitiesPropertyName = "activities";
  private String mEscalationLevelPropertyName = "escalationLevel";
  private String mUserPropertyName = "user";

  /** The ticket's customer. */
  public String getUserPropertyName() {
    return mUserPropertyName;
  }

  public void setUserPropertyName(String pName) {
    mUserPropertyName = pName;
  }

  public String getActivitiesPropertyName() {
    return mActivitiesPropertyName;
  }

  public void setActivitiesPropertyName(String pName) {
    mActivitiesPropertyName = pName;
  }

  public String getEscalationLevelPropertyName() {
    return mEscalationLevelPropertyName;
  }

  public void setEscalationLevelPropertyName(String pName) {
    mEscalationLevelPropertyName = pName;
  }

  public String getCustomerDetailsPropertyName() {
    return "customerDetails";
  }

  public String getPriorityPropertyName() {
    return "priority";
  }

  public String getDescriptionPropertyName() {
    return "description";
  }

  public String getRelatedTicketsPropertyName() {
    return "relatedTickets";
  }

  public String getMergeablePropertyName() {
    return "mergeable";
  }
}
