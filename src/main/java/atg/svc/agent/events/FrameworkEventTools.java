package atg.svc.agent.events;

/**
 * Sends the agent framework's ticket events (create, save, escalate, close), with the
 * request, session and site information gathered by populateAdditionalInfo.
 */
public interface FrameworkEventTools
{
  /**
   * Information about where an event happened, taken from the current request, session and
   * site. Any field may be null.
   */
  public static class AdditionalInfo
  {
    public String mIPAddress;
    public String mHttpSessionId;
    public String mParentHttpSessionId;
    public String mSiteId;
    public String mSiteName;
  }

  public AdditionalInfo populateAdditionalInfo();

  public void sendCloseTicketEvent(String pTicketId, AdditionalInfo pAdditionalInfo);

  public void sendCreateTicketEvent(String pTicketId, AdditionalInfo pAdditionalInfo);

  public void sendEscalateTicketEvent(String pTicketId, AdditionalInfo pAdditionalInfo);

  public void sendSaveTicketEvent(String pTicketId, AdditionalInfo pAdditionalInfo);
}
