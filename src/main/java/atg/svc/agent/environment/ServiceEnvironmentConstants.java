package atg.svc.agent.environment;

/**
 * Some commong constants used for all service environment processing.
 */

public interface ServiceEnvironmentConstants
{
  /**
   * Version id of the class.
   */
  static String CLASS_VERSION = 
    "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/environment/ServiceEnvironmentConstants.java#3 $$Change: 1174351 $";
  
  /**
   * Environemnt key for the active customer profile.
   */
  static String ENV_ACTIVE_CUSTOMER_PROFILE = "envActiveCustomer";

  /**
   * Environemnt key for the active ticket.
   */
  static String ENV_ACTIVE_TICKET = "envActiveTicket";

  /**
   * Environemnt initialization key
   */
  static String ENV_INITIALIZE = "initialize";

  //-------------------------------------
  // Change codes
  //-------------------------------------
  /**
   * Start a new call - to start a call automatically with a profile or ticket.
   * The 'profileId' parameter can be passed to begin call with the customer profile.
   */
  static String ENV_CHG_START_NEW_CALL = "startNewCall";

  /**
   * Ends any extant call then starts a new call to the specified profile or
   * ticket.  This is the same as ENV_CHG_END_CALL followed by
   * ENV_CHG_START_NEW_CALL.  It is a separate code as it more directly reflects
   * a user's intent of ending the previous call and immediately starting a new
   * call.  It also prevents someone from doing an ENV_CHG_END_CALL and then
   * some other change.
   */
  static String ENV_CHG_ENDANDSTART_CALL = "endAndStartCall";

  /**
   * Logs the user off an agent session.  Only applicable if the user is actually
   * logged on (can be based via ticket or keypad authentication).
   */
  static String ENV_CHG_LOGOFF = "logoff";

  /**
   * Ends current call.  Terminates call without explicitly starting a new call.
   */
  static String ENV_CHG_END_CALL = "endCall";

  /**
   * Change the active customer - explicitly to the passed-in profile.
   * The changeProfileId parameter is required for this change code.
   */
  static String ENV_CHG_CHANGE_ACTIVE_CUSTOMER = "changeActiveCustomer";

  /**
   * Change the active ticket - explicitly to the passed-in ticket.
   * The ticketId parameter is required for this change code.
   */
  static String ENV_CHG_CHANGE_ACTIVE_TICKET = "changeActiveTicket";

  /**
   * New active customer - creates new profile and makes it the active customer.
   * New profile will be blank.
   */
  static String ENV_CHG_NEW_ACTIVE_CUSTOMER = "newCustomer";

  /**
   * New active ticket - creates a new ticket and makes it the active ticket.
   * New ticket will be based on the active customer if the customer is defined.
   * If there is no active customer, the profileId parameter for a corresponding
   * profile can be passed.  The inbound channel (inboundChannel) parameter
   * is required for this change code.
   */
  static String ENV_CHG_NEW_ACTIVE_TICKET = "newTicket";

  /**
   * Change the active ticket to reflect what the active customer profile is.
   * The environment must have an active ticket and active customer.  This
   * will change the customer associated with the ticket to match the active
   * customer profile.
   */
  static String ENV_CHG_SYNC_TO_CUSTOMER = "syncToCustomer";

  /**
   * Profile id for the change active customer change parameter.
   */
  static String ENV_CHG_CHANGE_ACTIVE_PROFILEID_PARAM = "changeProfileId";

  /**
   * Ticket id for the change active ticket change parameter.
   */
  static String ENV_CHG_CHANGE_ACTIVE_TICKETID_PARAM = "ticketId";

  /**
   * Inbound channel for the inbound ticket parameter.
   */
  static String ENV_CHG_NEW_TICKET_INBOUNDCHANNEL_PARAM = "inboundChannel";

  /**
   * Profile id for the start call change parameter.
   */
  static String ENV_CHG_START_NEW_CALL_PROFILEID_PARAM = "profileId";

  //-----------------------------------------------
  // Multi-site Environment Codes/Params/Records
  //-----------------------------------------------

  static String ENV_CURRENT_SITE = "currentSite";
  /**
   * Interface fields are implicitly public static final, so these literals are compile-time
   * constants inlined into callers. Changing a value means recompiling every class that uses it.
   * The site id for this change code travels under ENV_CHG_SITE_SITEID_PARAM.
   */
  static String ENV_CHG_SITE = "changeSite";
  static String ENV_CHG_SITE_SITEID_PARAM = "siteId";
  /**
   * The change parameter and the initialization parameter are both named "siteId". A parameter map
   * built for one is read the same way by the other; changing only one of them would split them.
   */
  static String ENV_INIT_ENV_SITEID_PARAM = "siteId";
  
  /**
   * State-data key for the list of site contexts pushed while changes are applied.
   * SiteSynchronization reads it after the transaction completes and pops the entries last-first.
   * The stored value must be a List of SiteContext, or the casts there fail.
   */
  static String ENV_PUSHED_SITES = "pushedSites";
}
