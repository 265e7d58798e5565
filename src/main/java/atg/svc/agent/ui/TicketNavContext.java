package atg.svc.agent.ui;

import atg.core.util.StringUtils;
import atg.repository.RepositoryItem;

import java.text.MessageFormat;

/**This is the navigation item that produces the first content navigation item, current the ticket id of the 
 * active ticket or Ticket if there isn't an active ticket. 
 */

public class TicketNavContext extends NavContext {

    public static String CLASS_VERSION =
        "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/ui/TicketNavContext.java#3 $$Change: 1174351 $";
    
    //-------------------------------------
    // Members
    //-------------------------------------
    /** The javascript to call to show the a dialog describing the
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
    public String getLabel() {
        String label = null;
        
        RepositoryItem activeTicket = getEnvironmentTools().getActiveTicket();
        if (activeTicket != null && !activeTicket.isTransient()) {
            label = activeTicket.getRepositoryId();
        }

        if (StringUtils.isBlank(label)) {
            
            label = super.getLabel();
        }
        
        return label;

    }
    
    //-------------------------------------
    @Override
    public  String getJavaScriptFunctionCall() {
        
        String javascript = null;

        RepositoryItem activeTicket = getEnvironmentTools().getActiveTicket();
	
        if (activeTicket == null) {
            javascript = super.getJavaScriptFunctionCall();
        } else {
            String activeTicketId = activeTicket.getRepositoryId();
            String activeTicketTransient = String.valueOf(activeTicket.isTransient());
            javascript = MessageFormat.format(getJavaScriptActiveTicketTemplate(), activeTicketId, activeTicketTransient);  
        }
        
        return javascript;
        
    }
}
