/*
 * Reads the "retain" and "date" request inputs from the environment change state, converts them to
 * a Boolean and a Date, and stores them in the state's ticket disposition options.
 * changeEnvironment runs this conversion first. If a form error exists afterwards, it returns true
 * without calling the parent's changeEnvironment. Dates are tried against the user's short
 * date-time pattern, then the short date pattern.
 */
package atg.svc.agent.ui.formhandlers;

import atg.core.i18n.LocaleTools;
import atg.core.util.StringUtils;
import atg.droplet.DropletException;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.svc.agent.environment.TicketDispositionOptions;
import atg.svc.agent.ticketing.Messages;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import javax.servlet.ServletException;

/**
 * <p/>
 * Extension of ChangeActiveTicketFormHandler that can set ticket suspension properties of those tickets.
 * 
 */
public class DeferActiveTicketFormHandler
  extends ChangeActiveTicketFormHandler
{
  
  public static String CLASS_VERSION = "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/ui/formhandlers/DeferActiveTicketFormHandler.java#3 $$Change: 1174351 $";
  
  /**
   * Keys looked up in the environment change state's input parameters.
   */
  protected static String PARAMETER_RETAIN = "retain";
  protected static String PARAMETER_DATE = "date";

 /**
  * Overridden changeEnvironment and use the setTicketDispositionInputValues() 
  * method to set extra properties on the TicketDispositionOptions.
  */
  protected boolean changeEnvironment(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {
    
    // set ticket disposition input indicators
    setTicketDispositionInputValues();
    
    // Error, return
    if (getFormError())
      return true;
    else
      return super.changeEnvironment(pRequest, pResponse);
    
    
  }
  
 /**
   *  Set disposition input indicators for the retain flag and the suspend date
   */
  protected void setTicketDispositionInputValues()
  {
    if (isLoggingDebug())
      logDebug("begin setTicketDispositionInputValues");
    
    Map inputParameters = getEnvironmentChangeState().getInputParameters();
    TicketDispositionOptions tdo = getEnvironmentChangeState().getTicketDispositionOptions();
        
    Date suspendDate = null;
    
    String theInputDateTime = (String)inputParameters.get(PARAMETER_DATE);    
    String retainString = (String)inputParameters.get(PARAMETER_RETAIN);
    
    // Defaults to false when the input is missing or blank; Boolean.valueOf gives true only for
    // "true" in any case, so "yes" yields false.
    boolean retain = false;
    
    if (!StringUtils.isBlank(retainString))
      retain = Boolean.valueOf(retainString);
    
    // Written on every call, so the key holds false rather than being absent when no retain input
    // was sent.
    tdo.getInputParameters().put(TicketDispositionOptions.DEFER_RETAIN_PARAMETER, 
                                 retain);    
    
    // Only an empty or missing value skips parsing; a whitespace-only value fails both patterns
    // and adds a form exception.
    if (!StringUtils.isEmpty(theInputDateTime))
    {
      DateFormat format = new SimpleDateFormat(LocaleTools.getInstance().getUserFormattingLocaleHelper().getShortDateTimePattern());      
      try
      {
        // A ParseException leaves suspendDate null, which triggers the date-only attempt below.
        suspendDate = format.parse(theInputDateTime);
      }
      catch (ParseException e)
      {
      }
      
      // fall back to the date-only pattern
      if (suspendDate == null) {
        format = new SimpleDateFormat(LocaleTools.getInstance().getUserFormattingLocaleHelper().getShortDatePattern());
        try
        {
          suspendDate = format.parse(theInputDateTime);
        }
        catch (ParseException e)
        {
          // Only reached when both patterns fail; suspendDate stays null.
          addFormException(new DropletException(Messages.getString("unableToParseDate"), e));
        }
        
      }
      
    }
    
    // Stored as null when the date was absent or unparseable.
    tdo.getInputParameters().put(TicketDispositionOptions.DEFER_DATE_PARAMETER, 
                                 suspendDate);
  }
}
