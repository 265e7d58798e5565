/*
 * Builds ticket-activity events and publishes them as agent JMS messages. populateAdditionalInfo
 * gathers the caller's remote address, session ids and current site. Each public send method pairs
 * its configurable JMS type with a fixed activity name and hands both to sendTicketEvent.
 * sendTicketEvent checks the enabled flag, builds the event with createTicketEvent and sends it
 * through the AgentMessagingTools message source. Failures are logged rather than thrown,
 * including the one raised when the messaging tools property was never set.
 */
package atg.svc.agent.events;

import atg.agent.events.AgentMessagingTools;
import atg.multisite.Site;
import atg.multisite.SiteContextManager;
import atg.nucleus.GenericService;
import atg.servlet.ServletUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class FrameworkEventToolsImpl
  extends GenericService
  implements FrameworkEventTools
{
  public static String CLASS_VERSION = 
    "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/events/FrameworkEventToolsImpl.java#3 $$Change: 1174351 $";

  /**
   * Global events enabled/disable flag for this service.
   */
  boolean mEventsEnabled = true;

  /* Global events enabled/disabled flag for this service.
   * This flag determines if any events will be created.
   * The default is true (enabled).
   */
  public boolean isEventsEnabled ()
  {
    // When false, sendTicketEvent returns before building anything, so none of the four send
    // methods emits a message; populateAdditionalInfo and createTicketEvent ignore this flag.
    return mEventsEnabled;
  }

  public void setEventsEnabled (boolean pEnabled)
  {
    mEventsEnabled = pEnabled;
  }

  //---------------------------------------------------------

  public void setAgentMessagingTools (AgentMessagingTools pAgentMessagingTools)
  {
    mAgentMessagingTools = pAgentMessagingTools;
  }
  public AgentMessagingTools getAgentMessagingTools ()
  {
    return mAgentMessagingTools;
  }
  /**
   * sendTicketEvent reads this field directly rather than through the getter.
   */
  AgentMessagingTools mAgentMessagingTools;

  //-------------------------------------
  public void setCloseTicketEventJMSType (String pCloseTicketEventJMSType)
  {
    mCloseTicketEventJMSType = pCloseTicketEventJMSType;
  }
  public String getCloseTicketEventJMSType ()
  {
    return mCloseTicketEventJMSType;
  }
  /**
   * Setting a different value changes only the JMS type that close events are sent under; the
   * activity name stays "CloseTicketEvent". The other three types below work the same way.
   */
  String mCloseTicketEventJMSType =
    "atg.svc.agent.events.CloseTicketEvent";

  //---------------------------------
  public void setCreateTicketEventJMSType (String pCreateTicketEventJMSType)
  {
    mCreateTicketEventJMSType = pCreateTicketEventJMSType;
  }
  public String getCreateTicketEventJMSType ()
  {
    return mCreateTicketEventJMSType;
  }
  String mCreateTicketEventJMSType =
    "atg.svc.agent.events.CreateTicketEvent";

  //---------------------------------
  public void setEscalateTicketEventJMSType (String pEscalateTicketEventJMSType)
  {
    mEscalateTicketEventJMSType = pEscalateTicketEventJMSType;
  }
  public String getEscalateTicketEventJMSType ()
  {
    return mEscalateTicketEventJMSType;
  }
  String mEscalateTicketEventJMSType =
    "atg.svc.agent.events.EscalateTicketEvent";

  //---------------------------------
  public void setSaveTicketEventJMSType (String pSaveTicketEventJMSType)
  {
    mSaveTicketEventJMSType = pSaveTicketEventJMSType;
  }
  public String getSaveTicketEventJMSType ()
  {
    return mSaveTicketEventJMSType;
  }
  String mSaveTicketEventJMSType =
    "atg.svc.agent.events.SaveTicketEvent";

  //-------------------------------------
  //   Methods
  //-------------------------------------

  //-------------------------------------
  /**
   * Returns information determined from request/session/site contexts
   * to be used in creating events
   */
  public AdditionalInfo populateAdditionalInfo ()
  {
    // Capture relevant data from the current request and current/parent sessions
    AdditionalInfo additionalInfo = new AdditionalInfo();

    // The current request object is used to get session info
    HttpServletRequest request = ServletUtil.getCurrentRequest();
    // With no current request, the IP address and both session ids stay null in the returned
    // object.
    if (request != null) {
      additionalInfo.mIPAddress = request.getRemoteAddr();
      // Passing false means collecting event data never creates a session for a request that lacks
      // one.
      HttpSession session = request.getSession(/*create session*/false);
      if (session != null) {
        additionalInfo.mHttpSessionId = session.getId();
        // Check to see if the workflow associated with this request belongs to any parent session.
        additionalInfo.mParentHttpSessionId = ServletUtil.getParentSessionId(request);
      }
    }

    // The site comes from the current site context, not from the request, so it is filled in even
    // when there is no request; with no current site, the id and name stay null.
    Site site = SiteContextManager.getCurrentSite();
    if (site != null) {
      additionalInfo.mSiteId = site.getId();
      additionalInfo.mSiteName = site.getItemDisplayName();
    }
    return additionalInfo;
  }

  //-------------------------------------
  public void sendCloseTicketEvent (String pTicketId,
                              AdditionalInfo pAdditionalInfo)
  {
    // The activity name is used twice: as the event's type, and in the error message if sending
    // fails.
    sendTicketEvent (getCloseTicketEventJMSType(), 
      "CloseTicketEvent", pTicketId, pAdditionalInfo);
  }

  //-------------------------------------
  public void sendCreateTicketEvent (String pTicketId,
                              AdditionalInfo pAdditionalInfo)
  {
    sendTicketEvent (getCreateTicketEventJMSType(), 
      "CreateTicketEvent", pTicketId, pAdditionalInfo);
  }

  //-------------------------------------
  public void sendEscalateTicketEvent (String pTicketId,
                              AdditionalInfo pAdditionalInfo)
  {
    sendTicketEvent (getEscalateTicketEventJMSType(), 
      "EscalateTicketEvent", pTicketId, pAdditionalInfo);
  }

  //-------------------------------------
  public void sendSaveTicketEvent (String pTicketId,
                              AdditionalInfo pAdditionalInfo)
  {
    sendTicketEvent (getSaveTicketEventJMSType(), 
      "SaveTicketEvent", pTicketId, pAdditionalInfo);
  }

  //-------------------------------------
  private void sendTicketEvent (String pTicketEventJMSType,
                              String pTicketEventActivityType,
                              String pTicketId,
                              AdditionalInfo pAdditionalInfo)
  {
    // Checked before any work, so a disabled service builds no event and touches no messaging
    // component.
    if (!isEventsEnabled()) return;
    
    try {
      FrameworkTicketEvent event = createTicketEvent (
        pTicketEventActivityType,
        pTicketId,
        pAdditionalInfo);

      // The event is built first so that any failure in building it and any failure in sending it
      // reach the same catch block.
      mAgentMessagingTools.getAgentMessageSource()
        .sendAgentEventMessage (event, null, pTicketEventJMSType);

    }
    catch (Exception ex) {
      // Every exception ends here, so callers of the send methods never see a failure; it is
      // silently dropped when error logging is off.
      if (isLoggingError()) {
        logError ("Unable to record '"+pTicketEventActivityType+"' " +
          "due to unexpected exception: "+ex.toString(), ex);
      }
    }
  }

  //-------------------------------------
  public FrameworkTicketEvent createTicketEvent (String pActivityType,
                              String pTicketId,
                              AdditionalInfo pAdditionalInfo)
  {
    // This method is public, so callers can build an event without sending it. pAdditionalInfo may
    // be null, which leaves the session, parent session and IP unset; the site id and name in
    // AdditionalInfo are not copied onto the event.
    FrameworkTicketEvent event = new FrameworkTicketEvent();
    event.setType(pActivityType);
    event.initializeBaseProperties(pActivityType, pAdditionalInfo);
    event.setTicketId(pTicketId);
    return event;
  }
  //-------------------------------------
}
