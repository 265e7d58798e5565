package atg.svc.agent.environment;

import java.util.HashMap;
import java.util.Map;

/**
 * This is the base class for disposition options for tickets.
 */

public class TicketDispositionOptions
{
  //-----------------------------------------------------------------------
  /**
   * Class version
   */

  public static String CLASS_VERSION =
    "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/environment/TicketDispositionOptions.java#3 $$Change: 1174351 $";

  //-----------------------------------------------------------------------
  /**
   * Disposition option values.
   */

  public static final String DISP_OPTION_SAVE = "save";
  /**
   * Values differ in casing, e.g. "changestatus" and "autodiscard" versus "closeAsDuplicate" and
   * "sendToGroup". Copy them from these constants rather than retyping them.
   */
  public static final String DISP_OPTION_CHANGE_STATUS = "changestatus";
  public static final String DISP_OPTION_CLOSE = "close";
  public static final String DISP_OPTION_CLOSE_AS_DUP = "closeAsDuplicate";
  public static final String DISP_OPTION_DEFER = "defer";
  public static final String DISP_OPTION_ESCALATE = "escalate";
  public static final String DISP_OPTION_REASSIGN = "reassign";
  public static final String DISP_OPTION_SENDTOGROUP = "sendToGroup";
  public static final String DISP_OPTION_RELEASE = "release";
  public static final String DISP_OPTION_DISCARD = "discard";
  public static final String DISP_OPTION_AUTO_DISCARD = "autodiscard";

  //-------------------------------------
  /**
   * Defer request option parameter name for whether to retain the
   * ownership of the ticket after the defer.
   */
  public static String DEFER_RETAIN_PARAMETER = "retain";

  //---------------------------------
  /**
   * Defer request option parameter name for the date to resume the
   * ticket.
   */
  public static String DEFER_DATE_PARAMETER = "date";

  //---------------------------------
  /**
   * Escalate option for the level of escalation.
   */
  public static String ESCALATE_LEVEL_PARAMETER = "escalationLevel";

  //---------------------------------
  /**
   * Escalate (send to group) option for the group to send the ticket to.
   */
  public static String ESCALATE_GROUP_PARAMETER = "group";

  //-----------------------------------------------------------------------
  /**
   * disposition option for agent to agent handoff
   */
  public static String REASSIGN_AGENT = "reassignAgent";
  
  /**
   * Parameter name for the id of the ticket this one duplicates, used with
   * DISP_OPTION_CLOSE_AS_DUP. Unlike the option values above, these parameter names are not final
   * and can be reassigned at runtime.
   */
  public static String CLOSEASDUP_TICKETID = "duplicateTicketId";
  //---------------------------------
  // begin class
  //---------------------------------

  /**
   * Constructor for the TicketDispositionOptions object
   */
  public TicketDispositionOptions ()
  {
  }

  //---------------------------------
  public TicketDispositionOptions (String pDispositionOption)
  {
    // The option is stored as given. Null or a value outside the DISP_OPTION_ constants is
    // accepted without checking.
    mDispositionOption = pDispositionOption;
  }


  //-------------------------------------
  // property: DispositionOption
  //-------------------------------------
  protected String mDispositionOption;

  /**
   * Get the disposition option to be applied to the open ticket.
   */

  public String getDispositionOption ()
  {
    return mDispositionOption;
  }

  /**
   * Set the disposition option to be applied to the open ticket.
   */

  public void setDispositionOption (String pDispositionOption)
  {
    mDispositionOption = pDispositionOption;
  }

  //-------------------------------------
  // property: ReasonCode
  //-------------------------------------
  String mReasonCode;

  /**
   * Returns the reason code to be saved with the ticket in the case
   * of Close disposition.
   */
  public String getReasonCode ()
  {
    return mReasonCode;
  }

  /**
   * Sets the reason code to be saved with the ticket in the case of
   * Close disposition.
   */
  public void setReasonCode (String pReasonCode)
  {
    mReasonCode = pReasonCode;
  }

  //-------------------------------------
  // property: SubStatus
  //-------------------------------------
  String mSubStatus;

  /**
   * <b>method</b> Returns the status code to be saved with the ticket in the case of Close disposition.
   * @return String
   */
  public String getSubStatus ()
  {
    return mSubStatus;
  }

  /**
   * <b>method</b> Sets the status code to be saved with the ticket in the case of Close disposition.
   * @param pSubStatus
   */
  public void setSubStatus (String pSubStatus)
  {
    mSubStatus = pSubStatus;
  }

  //-------------------------------------
  // property: TicketNote
  //-------------------------------------
  String mTicketNote;

  /**
   * <b>method</b> Returns the closing note to be saved with the ticket in the case of Close disposition.
   * @return String
   */
  public String getTicketNote ()
  {
    return mTicketNote;
  }

  /**
   * <b>method</b> Sets the closing note to be saved with the ticket in the case of Close disposition.
   * @param pTicketNote
   */
  public void setTicketNote (String pTicketNote)
  {
    mTicketNote = pTicketNote;
  }

  //-------------------------------------
  // property : PublicNote Flag
  //-------------------------------------
  protected boolean mPublicNote;

  /**
   * Whether the ticket note is public. It defaults to false when never set.
   */
  public boolean isPublicNote ()
  {
    return mPublicNote;
  }

  public void setPublicNote (boolean pPublicNote)
  {
    mPublicNote = pPublicNote;
  }

  //-----------------------------------------
  // property: input parameters, a map from string to ParameterDef
  //-----------------------------------------
  protected Map mInputParameters = new HashMap();
  /**
   * Returns the live map, not a copy, so entries a caller adds or removes change this object's
   * parameters. Each instance starts with its own empty HashMap.
   */
  public Map getInputParameters()
  {
    return mInputParameters;
  }

  /**
   * This is a map from string to ParameterDef.  Each ParameterDef
   * represents an input parameter which the ticket controller will ask for.
   */
  public void setInputParameters(Map pInputParameters)
  {
    // Replaces the reference as given. Passing null makes getInputParameters return null, and
    // later callers must handle that.
    mInputParameters = pInputParameters;
  }

}
