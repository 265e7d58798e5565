// Stand-in for the platform class atg.agent.events.AgentEvent: something an agent did, sent
// to the audit recorder. Its base properties say who did it, when, where (session, address,
// site) and in which environment.
package atg.agent.events;

import atg.multisite.Site;
import atg.multisite.SiteContextManager;

import java.io.Serializable;
import java.util.Date;

public class AgentEvent implements Serializable {
  private String mType;
  private Date mTimestamp;
  private String mAgentId;
  private String mSessionId;
  private String mParentSessionId;
  private String mIPAddress;
  private String mEnvironmentName;
  private String mSiteId;
  private String mSiteName;
  private String mProfileId;
  private String mTicketId;

  public AgentEvent() {
  }

  public AgentEvent(String pType) {
    mType = pType;
  }

  /** Sets the type, the time (now) and the current site. */
  public void initializeBaseProperties(String pType) {
    mType = pType;
    mTimestamp = new Date();
    Site site = SiteContextManager.getCurrentSite();
    if (site != null) {
      mSiteId = site.getId();
      mSiteName = site.getItemDisplayName();
    }
  }

  public String getType() {
    return mType;
  }

  public void setType(String pType) {
    mType = pType;
  }

  public Date getTimestamp() {
    return mTimestamp;
  }

  public void setTimestamp(Date pTimestamp) {
    mTimestamp = pTimestamp;
  }

  /** The id of the agent's profile. */
  public String getAgentId() {
    return mAgentId;
  }

  public void setAgentId(String pAgentId) {
    mAgentId = pAgentId;
  }

  public String getSessionId() {
    return mSessionId;
  }

  public void setSessionId(String pSessionId) {
    mSessionId = pSessionId;
  }

  public String getParentSessionId() {
    return mParentSessionId;
  }

  public void setParentSessionId(String pParentSessionId) {
    mParentSessionId = pParentSessionId;
  }

  public String getIPAddress() {
    return mIPAddress;
  }

  public void setIPAddress(String pIPAddress) {
    mIPAddress = pIPAddress;
  }

  /** The name of the environment (the agent application) the event happened in. */
  public String getEnvironmentName() {
    return mEnvironmentName;
  }

  public void setEnvironmentName(String pEnvironmentName) {
    mEnvironmentName = pEnvironmentName;
  }

  public String getSiteId() {
    return mSiteId;
  }

  public void setSiteId(String pSiteId) {
    mSiteId = pSiteId;
  }

  public String getSiteName() {
    return mSiteName;
  }

  public void setSiteName(String pSiteName) {
    mSiteName = pSiteName;
  }

  /** The id of the customer profile the event is about. */
  public String getProfileId() {
    return mProfileId;
  }

  public void setProfileId(String pProfileId) {
    mProfileId = pProfileId;
  }

  public String getTicketId() {
    return mTicketId;
  }

  public void setTicketId(String pTicketId) {
    mTicketId = pTicketId;
  }

  public String toString() {
    return getClass().getSimpleName() + ":" + mType;
  }
}
