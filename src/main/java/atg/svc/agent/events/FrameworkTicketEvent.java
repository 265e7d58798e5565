package atg.svc.agent.events;

import atg.agent.events.AgentEvent;

/**
 * Describes a Ticket Activity
 *
 */

public class FrameworkTicketEvent extends AgentEvent
{
  /**
   * Version id of the class.
   */
  public static String CLASS_VERSION = 
    "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/events/FrameworkTicketEvent.java#3 $$Change: 1174351 $";

  /**
   * Creates a new activity for the ticket 
   */
  public FrameworkTicketEvent()
  {
    super();
  }

  //----------------------------------------------
  /**
   * Creates a new activity for the ticket and sets
   * type value.
   */
  public FrameworkTicketEvent(String pActivityType)
  {
    super(pActivityType);
  }

  //-------------------------------------
  // Create generic ticket activity
  //-------------------------------------
  public void initializeBaseProperties (String pActivityType, 
    FrameworkEventTools.AdditionalInfo pAdditionalInfo)
  {
    super.initializeBaseProperties(pActivityType);
    
    // Null additional info is accepted. Then only the base properties are set, and the session and
    // IP fields are left unset.
    if ( pAdditionalInfo != null ) {
      setSessionId (pAdditionalInfo.mHttpSessionId);
      setParentSessionId (pAdditionalInfo.mParentHttpSessionId);
      setIPAddress (pAdditionalInfo.mIPAddress);
    }
  }
  //-------------------------------------
}
