package atg.svc.agent.ui;

import atg.repository.RepositoryItem;

import java.text.MessageFormat;

/**This is the navigation item that produces the Ticket->View Current Ticket menu item.
 */

public class TicketViewCurrentNavItem extends NavAction {

    public static String CLASS_VERSION =
      "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/ui/TicketViewCurrentNavItem.java#3 $$Change: 1174351 $";
    
    //-------------------------------------
    // Members
    //-------------------------------------
    /** The javascript to call to show a dialog describing the
     * active ticket.
     */
    protected String mJavaScriptActiveTicketTemplate;
    
  //-------------------------------------
  // property:  JavaScriptActiveTicketTemplate
  //-------------------------------------
  public String getJavaScriptActiveTicketTemplate() {
    return mJavaScriptActiveTicketTemplate;
  }
  public void setJavaScriptActiveTicketTemplate(String pJavaScriptActiveTicketTemplate) {
    mJavaScriptActiveTicketTemplate = pJavaScriptActiveTicketTemplate;
  }
   
  
  //-------------------------------------
  @Override
  public boolean isEnabled() {
	// Get current enabled status.
	boolean enabled = super.isEnabled();

	// If we are enabled.
	if (enabled) {
	  // Get active ticket.
	  RepositoryItem activeTicket = getEnvironmentTools().getActiveTicket();
	
	  // If we don't have an active ticket.
	  if (activeTicket == null)
		// Disable.
		enabled = false;
	}

	return enabled;
  }
    
    @Override
    public  String getJavaScriptFunctionCall() {
        
        String javascript = null;

        // Get active ticket.
        RepositoryItem activeTicket = getEnvironmentTools().getActiveTicket();
	
        // If we don't have an active ticket.
        if (activeTicket == null) {
            // Use super's implementation.
            javascript = super.getJavaScriptFunctionCall();
        }
        else {
            // Build args, create javascript call.
            String activeTicketId = activeTicket.getRepositoryId();
            String activeTicketTransient = String.valueOf(activeTicket.isTransient());
            javascript = MessageFormat.format(getJavaScriptActiveTicketTemplate(), activeTicketId, activeTicketTransient);  
        }
        
        return javascript;
        
    }
}
