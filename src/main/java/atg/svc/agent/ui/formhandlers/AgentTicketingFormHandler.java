package atg.svc.agent.ui.formhandlers;

import atg.beans.DynamicBeanMap;
import atg.beans.PropertyNotFoundException;
import atg.core.util.StringUtils;
import atg.droplet.DropletException;
import atg.droplet.TagConverterManager;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.SortDirective;
import atg.repository.SortDirectives;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.svc.agent.environment.EnvironmentTools;
import atg.svc.agent.events.FrameworkEventTools;
import atg.svc.agent.ticketing.Messages;
import atg.svc.repository.beans.RecentTicketsType;
import atg.svc.ui.formhandlers.MapTagConverter;
import atg.svc.ui.formhandlers.TicketingFormHandler;
import atg.ticketing.TicketingException;
import atg.ticketing.TicketingManager;
import atg.userprofiling.Profile;
import atg.userprofiling.ProfileTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.transaction.TransactionManager;

public class AgentTicketingFormHandler extends TicketingFormHandler {
//-------------------------------------
    //
    // Class variables
    //
    //-------------------------------------
    public static String CLASS_VERSION =
        "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/ui/formhandlers/AgentTicketingFormHandler.java#3 $$Change: 1174351 $";
    
    //-------------------------------------
    //
    // Member variables
    //
    //-------------------------------------
    
    // Profile for the agent.
    private Profile m_profile;
    
    // The customer profile.
    private Profile m_customerProfile;
    
    // Tools for profiles.
    private ProfileTools m_profileTools;
    
    private String m_applicationName;
    
    private String m_creationChannel;
    
    private String m_description;
    
    private String m_defaultOutboundChannel;
    
    private String m_noteText;
    
    // The minimum allowed priority.
    private int m_priorityMin;
    
    // The maximum allowed priority.
    private int m_priorityMax;
    
    // The shared flag indicating whether an activity should be public.
    private boolean m_share;
    
    // Indicates the note is from the ViewTicket panel
    protected boolean mViewTicketNote = false;
    
    private TransactionManager m_transactionManager;
    private TicketingManager m_manager;
    
    // The user type to gather ticketing data for.
    private String m_userType = "user";
    
    private static SortDirectives SORT_AGENTS_BY_LOGIN = new SortDirectives();
    
    private FrameworkEventTools mEventTools;
    
    //-------------------------------------
    //
    // Static initialization
    //
    //-------------------------------------
    static {
        // Sort agents by login, ascending.
        SortDirective sortByLogin = new SortDirective("login",
            SortDirective.DIR_ASCENDING, false);
        SORT_AGENTS_BY_LOGIN.addDirective(sortByLogin);
        
        // Because this form handler supports dynamic properties, it is
        // possible to store a collection in these properties. After these
        // collections have been placed in the properties, they get converted
        // to Strings by the "map" tag converter. If this tag converter is
        // not registered, the collections can not be deserialized lower
        // down in the code (since the "set" method is given the tagged
        // version of the collection as a String). So, register the tag
        // converter in this class.
        TagConverterManager.registerTagConverter(new MapTagConverter());
    }
    
    //-------------------------------------
    //
    // Properties
    //
    //-------------------------------------
    
    //-------------------------------------
    /**
     * @return the event tools.
     * @beaninfo description: the event tools.
     */
    public FrameworkEventTools getEventTools() {
        return mEventTools;
    }
    
    //-------------------------------------
    /**
     * Set the event tools.
     */
    public void setEventTools(FrameworkEventTools pEventTools) {
        mEventTools = pEventTools;
    }
    
    /**
     * @return the ticketing manager.
     */
    public TicketingManager getManager() {
        return m_manager;
    }
    
    /**
     * Sets the ticketing manager.
     * @param manager
     */
    public void setManager(TicketingManager manager) {
        m_manager = manager;
    }
    
    /**
     * @return the transaction manager.
     */
    public TransactionManager getTransactionManager() {
        return m_transactionManager;
    }
    
    /**
     * Sets the transaction manager.
     * @param transactionManager
     */
    public void setTransactionManager(TransactionManager transactionManager) {
        m_transactionManager = transactionManager;
    }
    
    /**
     * @return the user type that data is gathered for.
     */
    public String getUserType() {
        return m_userType;
    }
    
    /**
     * Sets the user type to gather data for.
     * @param userType
     */
    public void setUserType(String userType) {
        m_userType = userType;
    }
    
    /**
     * Gets the share flag.
     * @return The flag, true if information should be shared.
     */
    public boolean isShare() {
        return m_share;
    }
    
    /**
     * Sets the share flag.
     * @param shouldShare The flag.
     */
    public void setShare(boolean shouldShare) {
        m_share = shouldShare;
    }
    
    /**
     * Indicates the Note has been added on the ViewTicket Panel
     * @return ViewTicket Panel flag.
     * @beaninfo description: Whether or not the Note has been added on the ViewTicket Panel.
     */
    public boolean isViewTicketNote() {
        return mViewTicketNote;
    }
    
    /**
     * Sets the ViewTicket Panel flag.
     * @param pViewTicketNote - The ViewTicket Panel flag 
     */
    public void setViewTicketNote(boolean pViewTicketNote) {
        mViewTicketNote = pViewTicketNote;
    }
    
    /**
     * Gets the maximum range of priority.
     * @return The priority max.
     */
    public int getPriorityMax() {
        return m_priorityMax;
    }
    
    /**
     * Sets the priority max.
     * @param priorityMax The priority max.
     */
    public void setPriorityMax(int priorityMax) {
        m_priorityMax = priorityMax;
    }
    
    /**
     * Gets the minimum range of priority.
     * @return The priority min.
     */
    public int getPriorityMin() {
        return m_priorityMin;
    }
    
    /**
     * Sets the priority min.
     * @param priorityMin The priority min.
     */
    public void setPriorityMin(int priorityMin) {
        m_priorityMin = priorityMin;
    }
    
    /**
     * Gets the note text.
     * @return The text.
     */
    public String getNoteText() {
        return m_noteText;
    }
    
    /**
     * Sets the note text.
     * @param noteText The note text.
     */
    public void setNoteText(String noteText) {
        m_noteText = noteText;
    }
    
    /**
     * @return the profile.
     */
    public Profile getProfile() {
        return m_profile;
    }
    
    /**
     * Sets the profile.
     * @param profile
     */
    public void setProfile(Profile profile) {
        m_profile = profile;
    }
    
    //------------------------------
    /**
     * Gets a map of the current ticket's current queue attributes
     * @beaninfo attribute: The current ticket's current queue attributes
     */
    public Map getTicketQueue() {
        if (isLoggingDebug()) {
            logDebug("begin getTicketQueue");
        }
        RepositoryItem ticket = getTicketHolder().getCurrentTicket();
        if (ticket != null) {
            RepositoryItem ticketQueueItem =
                getManager().getCurrentQueueAssignmentForTicket(ticket);
            if (ticketQueueItem != null) {
                return new DynamicBeanMap(ticketQueueItem);
            }
        }
        
        return null;
    }
    
    // Get the Ticket Queue for the View Ticket panel
    public Map getViewTicketQueue() {
        if (isLoggingDebug()) {
            logDebug("begin getViewTicketQueue");
        }
        RepositoryItem ticket = getViewTicketHolder().getCurrentTicket();
        if (ticket != null) {
            RepositoryItem ticketQueueItem =
                getManager().getCurrentQueueAssignmentForTicket(ticket);
            if (ticketQueueItem != null) {
                return new DynamicBeanMap(ticketQueueItem);
            }
        }
        
        return null;
    } //-- End of getViewTicketQueue
    //------------------------------
    /**
     * Gets a map of the customer details for the ticket.
     * @return A map for the customer details.
     */
    public Map getCustomerInfoMap() {
        if (isLoggingDebug()) {
            logDebug("begin getCustomerInfoMap");
        }
        RepositoryItem ticket = getTicketHolder().getCurrentTicket();
        if (ticket != null) {
            RepositoryItem customerItem = (RepositoryItem) ticket
                .getPropertyValue(getManager().getTicketPropertyManager()
                .getCustomerDetailsPropertyName());
            if (customerItem != null) {
                return new DynamicBeanMap(customerItem, true);
            }
        }
        
        return Collections.EMPTY_MAP;
    }
    //------------------------------
    /**
     * Gets a map of the customer details currently viewed in the View Ticket panel for the ticket.
     * @return A map for the customer details.
     */
    public Map getViewCustomerInfoMap() {
        if (isLoggingDebug()) {
            logDebug("begin getCustomerInfoMap");
        }
        RepositoryItem ticket = getViewTicketHolder().getCurrentTicket();
        if (ticket != null) {
            RepositoryItem customerItem = (RepositoryItem) ticket
                .getPropertyValue(getManager().getTicketPropertyManager()
                .getCustomerDetailsPropertyName());
            if (customerItem != null) {
                return new DynamicBeanMap(customerItem, true);
            }
        }
        
        return Collections.EMPTY_MAP;
    } //-- End of getViewCustomerInfoMap
    
    //------------------------------
    /**
     * Gets the list of notes.
     * @return The notes.
     */
    public List getNotes() {
        if (isLoggingDebug()) {
            logDebug("begin getNotes");
        }
        
        RepositoryItem ticket = getTicketHolder().getCurrentTicket();
        if (ticket != null) {
            RepositoryItem[] activities = null;
            try {
                activities = getManager().retrieveTicketActivitiesOfType(
                    ticket, "workNoteActivity");
            } catch (TicketingException e) {
                if (isLoggingDebug()) {
                    logDebug("Unable to retrieve ticket notes");
                }
                addFormException(new DropletException(Messages
                    .getString("unableToRetrieveTicketNotes"), e));
            }
            if (activities != null) {
                List notes = new ArrayList(activities.length);
                for (int i = 0; i < activities.length; i++) {
                    DynamicBeanMap info =
                        new DynamicBeanMap(activities[i], true);
                    
                    notes.add(info);
                }
                
                return notes;
            }
        }
        
        return Collections.EMPTY_LIST;
    }
    
    //------------------------------
    /**
     * Gets the list of notes for the View Activities.
     * @return The notes.
     */
    public List getViewNotes() {
        if (isLoggingDebug()) {
            logDebug("begin getViewNotes");
        }
        
        RepositoryItem ticket = getViewTicketHolder().getCurrentTicket();
        if (ticket != null) {
            RepositoryItem[] activities = null;
            try {
                activities = getManager().retrieveTicketActivitiesOfType(
                    ticket, "workNoteActivity");
            } catch (TicketingException e) {
                if (isLoggingDebug()) {
                    logDebug("Unable to retrieve ticket notes");
                }
                addFormException(new DropletException(Messages.getString("unableToRetrieveTicketNotes"), e));
            }
            if (activities != null) {
                List notes = new ArrayList(activities.length);
                for (int i = 0; i < activities.length; i++) {
                    DynamicBeanMap info = new DynamicBeanMap(activities[i], true);
                    
                    notes.add(info);
                }
                
                return notes;
            }
        }
        
        return Collections.EMPTY_LIST;
    } //-- End of getViewNotes
    
    //------------------------------
    /**
     * Gets the list of activity types for a ticket.
     * @return The activity types.
     */
    public List getActivityTypes() {
        if (isLoggingDebug()) {
            logDebug("begin getActivityTypes");
        }
        return getManager().getPossibleTicketActivityTypeValues();
    }
    
    //------------------------------
    /**
     * Gets the list of possible status values for a ticket.
     * @return The status values.
     */
    public List getStatusValues() {
        if (isLoggingDebug()) {
            logDebug("begin getStatusValues");
        }
        return getManager().getTicketStatusManager().getAllEnumNames();
    }
    
    //------------------------------
    /**
     * Gets the login for the desktop user assigned to a ticket.
     * @return The assigned user's login.
     */
    public String getViewAssignedAgent() {
        if (isLoggingDebug()) {
            logDebug("begin getViewAssignedAgent");
        }
        RepositoryItem ticket = getViewTicketHolder().getCurrentTicket();
        if (ticket != null) {
            RepositoryItem agentProfileItem =
                getManager().getCurrentAgentAssignmentForTicket(ticket);
            if (agentProfileItem != null) {
                try {
                    return getProfileTools().getLogin(agentProfileItem);
                } catch (PropertyNotFoundException e) {
                    // Just return an empty string.
                    if (isLoggingDebug()) {
                        logDebug(Messages.getString("unableToGetAssignedAgentLoginName"));
                    }
                }
            }
        }
        
        return "";
    } //-- End of getViewAssignedAgent
    
    //------------------------------
    /**
     * Gets the main status of the ticket.
     * @return The main status of the ticket, or "Unknown" if the status
     * cannot be retrieved.
     */
    public String getStatus() {
        if (isLoggingDebug()) {
            logDebug("begin getStatus");
        }
        RepositoryItem ticket = getTicketHolder().getCurrentTicket();
        if (ticket != null) {
            String statusString = "Unknown";
            try {
                statusString = getManager().getTicketStatusString(ticket);
            } catch (TicketingException e) {
                if (isLoggingDebug()) {
                    logDebug("Unable to get ticket status");
                }
            }
            return statusString;
        }
        
        return "Unknown";
    }
    
    //------------------------------
    /**
     * Gets the main status of the View Ticket
     * @return The main status of the ticket, or "Unknown" if the status
     * cannot be retrieved.
     */
    public String getViewStatus() {
        if (isLoggingDebug()) {
            logDebug("begin getViewStatus");
        }
        RepositoryItem ticket = getViewTicketHolder().getCurrentTicket();
        if (ticket != null) {
            String statusString = "Unknown";
            try {
                statusString = getManager().getTicketStatusString(ticket);
            } catch (TicketingException e) {
                if (isLoggingDebug()) {
                    logDebug("Unable to get ticket status");
                }
            }
            return statusString;
            
        }
        
        return "Unknown";
    }
    
    //------------------------------
    /**
     * @return the creationChannel, or "unknown" if none is set.
     * @beaninfo attribute: The creation channel of a ticket.
     */
    public String getCreationChannel() {
        if (isLoggingDebug()) {
            logDebug("begin getCreationChannel");
        }
        if (m_creationChannel != null && m_creationChannel.length() > 0) {
            return m_creationChannel;
        }
        return "unknown";
    }
    
    //------------------------------
    
    public String getApplicationName() {
        return m_applicationName;
    }
    public void setApplicationName(String applicationName) {
        m_applicationName = applicationName;
    }
    
    /**
     * Gets the customer profile.
     * @return The customer profile.
     */
    public Profile getCustomerProfile() {
        return m_customerProfile;
    }
    
    /**
     * Sets the customer profile.
     * @param profile The profile.
     */
    public void setCustomerProfile(Profile profile) {
        m_customerProfile = profile;
    }
    
    /**
     * Gets the description to add to a ticket.
     * @return The description.
     */
    public String getDescription() {
        return m_description;
    }
    
    /**
     * Sets the description to add to a ticket.
     * @param pDescription The new description.
     */
    public void setDescription(String pDescription) {
        m_description = pDescription;
    }
    
    /**
     * Gets the default outbound channel.
     * @return The default channel.
     */
    public String getDefaultOutboundChannel() {
        return m_defaultOutboundChannel;
    }
    
    public void setDefaultOutboundChannel(String pDefaultOutboundChannel) {
        m_defaultOutboundChannel = pDefaultOutboundChannel;
    }
    
    //------------------------------
    /**
     * Gets the default escalation ticket queue name.
     * @return The escalation ticket queue name.
     */
    public String getDefaultEscalationGroup() {
        return getManager().getDefaultEscalationTicketQueueName();
    }
    
    //------------------------------
    /**
     * @return the reasons for in the following format:
     * Context1 = Reason1
     * Context1 = Reason2
     * Context2 = Reason3
     * ...
     * @beaninfo attribute: a map of reason Context's to reasons for that context.
     */
    public Map getReasonCodesByContext() {
        return getManager().getActivityReasonManager().getContextNameToReasonNamesMap();
    }
    
    //------------------------------
    /**
     * @return the list of escalation levels.
     */
    public List getEscalationLevels() {
        return getManager().getPossibleTicketEscalationLevelValues();
    }
    
    //------------------------------
    /**
     * @param creationChannel The creationChannel to set.
     */
    public void setCreationChannel(String creationChannel) {
        m_creationChannel = creationChannel;
    }
    /**
     * @return the different possible creation channels.
     */
    public List getCreationChannels() {
        return getManager().getPossibleTicketCreationChannelValues();
    }
    
    //------------------------------
    
    /**
     * @return the ProfileTools component.
     */
    public ProfileTools getProfileTools() {
        return m_profileTools;
    }
    
    /**
     * Sets the ProfileTools component.
     * @param profileTools
     */
    public void setProfileTools(ProfileTools profileTools) {
        m_profileTools = profileTools;
    }
    
    //-------------------------------------
    
    /**
     * The Environment Tools component
     */
    protected EnvironmentTools mEnvironmentTools;
    
    /**
     * The Environment Tools component.
     * @beaninfo descripton: The Environment Tools component.
     * @return Returns the mEnvironmentTools.
     */
    public EnvironmentTools getEnvironmentTools() {
        return mEnvironmentTools;
    }
    /**
     * Set the Environment Tools component.
     * @beaninfo descripton: The Environment Tools component.
     * @param pEnvironmentTools The mEnvironmentTools to set.
     */
    public void setEnvironmentTools(EnvironmentTools pEnvironmentTools) {
        mEnvironmentTools = pEnvironmentTools;
    } //-- End of setEnvironmentTools
    
    //------------------------------
    
    //-------------------------------------
    //
    // Methods
    //
    //-------------------------------------
    
    /**
     * Overrides <code>formHandlerInit()</code> to initialize the environment
     * and begin editing the active ticket when there is none yet.
     * @param pRequest Servlet's request.
     * @param pResponse Servlet's response.
     */
    @Override
    protected void formHandlerInit(DynamoHttpServletRequest pRequest,
        DynamoHttpServletResponse pResponse) {
        super.formHandlerInit(pRequest, pResponse);
        
        if (isLoggingDebug()) {
            logDebug("begin formHandlerInit");
        }
        
        // Get the EnvironmentTools component
        EnvironmentTools tools = getEnvironmentTools();
        if (tools.getActiveTicket() == null) {
            try {
                tools.initializeEnvironment();
                
                RepositoryItem currentTicket = tools.getActiveTicket();
                
                // Set the ticketId of the current ticket being edited.
                setTicketId(currentTicket.getRepositoryId());
                beginEditTicket();
                
                // Now set the View Ticket Panel Items so they match what was done above for the Edit Ticket Panel
                tools.setViewTicket(currentTicket);
                tools.setViewCustomerProfile(tools.getActiveCustomerProfile());
            } //-- End of try
            catch (Exception e) {
                if (isLoggingError()) {
                    logError("Unable to create new ticket", e);
                }
                addFormException(new DropletException(Messages
                    .getString("unableToCreateNewTicket"), e));
            }
            
        }
        
    } //-- End of formHandlerInit
    
    /**
     * Adds a note to the ticket.
     * @return True if the property is handled normally; false otherwise.
     */
    public boolean handleAddNote(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws Exception {
        if (isLoggingDebug()) {
            logDebug("begin handleAddNote");
        }
        int status = checkFormError(getErrorURL(), pRequest, pResponse);
        if (status != 0) {
            return status == 1;
        }
        if (isLoggingDebug()) {
            logDebug("TicketingFormHandler - [handleAddTicketNote] = before addTicketNote()");
        }
        addTicketNote();
        if (isLoggingDebug()) {
            logDebug("TicketingFormHandler - [handleAddTicketNote] = after addTicketNote()");
        }
        return checkFormRedirect(getSuccessURL(), getErrorURL(), pRequest, pResponse);
    }
    
    //------------------------------
    /**
     * Begins editing a ticket. Either the <code>beginEditTicket</code>
     * method or this method can be used directly.
     * @return True if the property is handled normally; false otherwise.
     */
    public boolean handleBeginEditTicket(DynamoHttpServletRequest pRequest,
        DynamoHttpServletResponse pResponse) throws Exception {
        if (isLoggingDebug()) {
            logDebug("begin handleBeginEditTicket");
        }
        int status = checkFormError(getErrorURL(), pRequest, pResponse);
        if (status != 0) {
            return status == 1;
        }
        beginEditTicket();
        return checkFormRedirect(getSuccessURL(), getErrorURL(), pRequest, pResponse);
    }
    
    /**
     * Begins editing a ticket by marking the ticket holder as editing.
     */
    private void beginEditTicket() {
        if (isLoggingDebug()) {
            logDebug("begin beginEditTicket");
        }
        getTicketHolder().setEditing(true);
    }
    
    //------------------------------
    /**
     * Ends editing a ticket. Either the <code>endEditTicket</code> method or
     * this method can be used directly.
     * @return True if the property is handled normally; false otherwise.
     */
    public boolean handleEndEditTicket(DynamoHttpServletRequest pRequest,
        DynamoHttpServletResponse pResponse) throws Exception {
        if (isLoggingDebug()) {
            logDebug("begin handleEndEditTicket");
        }
        int status = checkFormError(getErrorURL(), pRequest, pResponse);
        if (status != 0) {
            return status == 1;
        }
        endEditTicket();
        return checkFormRedirect(getSuccessURL(), getErrorURL(), pRequest, pResponse);
    }
    
    /**
     * Ends editing a ticket. This method, or the "handleEndEditTicket"
     * method, can be used directly.
     * <p>
     * The ticket is saved, the submitted form values are applied to the
     * current ticket, and the ticket is updated in its repository.
     * </p>
     */
    public void endEditTicket() {
        if (isLoggingDebug()) {
            logDebug("begin endEditTicket");
        }
        boolean success = false;
        TransactionDemarcation td = new TransactionDemarcation();
        try {
            // Start a transaction.
            td.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);
            // Make sure that everything is saved.
            saveTicket();
            
            RepositoryItem ticket = getTicketHolder().getCurrentTicket();
            if (ticket != null) {
                MutableRepository mutRep = (MutableRepository) ticket.getRepository();
                MutableRepositoryItem mutItem = mutRep.getItemForUpdate(ticket.getRepositoryId(),
                    ticket.getItemDescriptor().getItemDescriptorName());
                
                Map<String, String> currentChanges = getParameterMap();
                
                Set<Map.Entry<String, String>> entries = currentChanges.entrySet();
                Iterator<Map.Entry<String, String>> iter = entries.iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, String> entry = iter.next();
                    String entryName = entry.getKey();
                    String entryValue = entry.getValue();
                    
                    // Handle customer information.
                    // Note that all customer information is placed in the
                    // dynamic bean map returned from getCustomerInfoMap.
                    if (entryName.startsWith("customerDetails_")) {
                        String propertyName = entryName
                            .substring("customerDetails_".length());
                        
                        MutableRepositoryItem details =
                            (MutableRepositoryItem) ticket
                            .getPropertyValue(getManager()
                            .getTicketPropertyManager()
                            .getCustomerDetailsPropertyName());
                        if (details == null) {
                            try {
                                // Create the customer details item.
                                details =
                                    getManager().createCustomerDetails(
                                    getApplicationName(),
                                    getProfile().getDataSource());
                                if (!ticket.isTransient()) {
                                    MutableRepository rep =
                                        (MutableRepository) details
                                        .getRepository();
                                    details =
                                        (MutableRepositoryItem) rep
                                        .addItem(details);
                                }
                                
                                ((MutableRepositoryItem) ticket)
                                    .setPropertyValue(getManager()
                                    .getTicketPropertyManager()
                                    .getCustomerDetailsPropertyName(), details);
                            } catch (TicketingException e) {
                                if (isLoggingError()) {
                                    logError("Unable to create customer details",
                                        e);
                                }
                                addFormException(new DropletException(Messages
                                    .getString("unableToCreateCustomerDetails"), e));
                            } catch (RepositoryException e) {
                                if (isLoggingError()) {
                                    logError("Unable to create customer details",
                                        e);
                                }
                                addFormException(new DropletException(Messages
                                    .getString("unableToCreateCustomerDetails"), e));
                            }
                        }
                        if (details != null) {
                            details.setPropertyValue(propertyName, entryValue);
                        }
                    } else if (entryName.equals("status")) {
                        String newSubStatus = entryValue;
                        if (!StringUtils.isEmpty(newSubStatus)) {
                            // First get the current sub-status.
                            try {
                                String currentStatus =
                                    getManager().getTicketStatusString(ticket);
                                if (!newSubStatus.equals(currentStatus)) {
                                    getManager().changeTicketStatus(
                                        getApplicationName(),
                                        ticket,
                                        getProfile().getDataSource(),
                                        null,
                                        newSubStatus);
                                }
                            } catch (TicketingException e) {
                                addFormException(new DropletException(Messages
                                    .getString("unableToChangeTicketStatus"), e));
                            }
                        }
                    } else if (entryName.equals("priority")) {
                        String newPriority = entryValue;
                        if (!StringUtils.isEmpty(newPriority)) {
                            try {
                                int newPriorityInt =
                                    Integer.parseInt(newPriority);
                                Integer currentPriority =
                                    (Integer) ticket.getPropertyValue(
                                    getManager().getTicketPropertyManager()
                                    .getPriorityPropertyName());
                                if (!currentPriority.toString()
                                    .equals(newPriority)) {
                                    getManager().changeTicketPriority(
                                        getProfile().getDataSource(),
                                        ticket,
                                        newPriorityInt);
                                }
                            } catch (NumberFormatException nfe) {
                                addFormException(new DropletException(Messages
                                    .getString("newTicketPriorityIsNotValid"), nfe));
                            } catch (TicketingException e) {
                                addFormException(new DropletException(Messages
                                    .getString("unableToChangeTicketPriority"), e));
                            }
                        }
                    }
                    // Handle group assignment.
                    else if (entryName.equals("ticketQueue")) {
                        if (!StringUtils.isEmpty(entryValue)) {
                            RepositoryItem oldGroup =
                                getManager().getCurrentQueueAssignmentForTicket(
                                ticket);
                            if (oldGroup != null
                                && (oldGroup == null || entryValue
                                .equals(oldGroup.getPropertyValue("id")))) {
                                // No need to change group assignment.
                                continue;
                            }
                            try {
                                RepositoryItem newGroup = getManager()
                                    .getTicketQueueManager()
                                    .getTicketQueueById(entryValue);
                                if (newGroup != null) {
                                    getManager().setTicketQueueAssignment(
                                        getApplicationName(), ticket,
                                        getProfile().getDataSource(), null, newGroup);
                                }
                            } catch (TicketingException e) {
                                if (isLoggingError()) {
                                    logError("Unable to change owning group "
                                        + e.getLocalizedMessage());
                                }
                                addFormException(new DropletException(Messages
                                    .getString("unableToChangeOwningGroup"), e));
                            }
                        }
                    }
                    // Handle description.
                    else if (entryName.equals("description")) {
                        // These changes can be saved directly to the ticket.
                        mutItem.setPropertyValue(getManager()
                            .getTicketPropertyManager()
                            .getDescriptionPropertyName(), entryValue);
                    }
                    
                    else if (entryName.equals("pushable")) {
                        Boolean newPushable = Boolean.valueOf(entryValue);
                        // These changes can be saved directly to the ticket.
                        mutItem.setPropertyValue("pushable", newPushable);
                    }
                    
                    else if (!entryName.equals("a")) {
                        if (isLoggingError()) {
                            logError("Saw unexpected form value, " + entryName);
                        }
                    }
                }
                
                if (getDescription() != null) {
                    mutItem.setPropertyValue(getManager()
                        .getTicketPropertyManager()
                        .getDescriptionPropertyName(), getDescription());
                }
                
                // The ticket is no longer being edited.
                getTicketHolder().setEditing(false);
                
                if (!ticket.isTransient()) {
                    mutRep.updateItem(mutItem);
                }
                success = true;
            }
        } catch (TransactionDemarcationException e) {
            addFormException(new DropletException(Messages
                .getString("unableToSaveTicketChanges"), e));
        } catch (RepositoryException e) {
            addFormException(new DropletException(Messages
                .getString("unableToSaveTicketChanges"), e));
        } finally {
            try {
                td.end(!success);
            } catch (TransactionDemarcationException e) {
                if (isLoggingError()) {
                    logError("Unable to end transaction");
                }
            }
        }
        
    }
    
    //------------------------------
    /**
     * Associates a ticket with another ticket.  Either the
     * <code>associateTicket</code> method or this method can be used
     * directly.
     * @return True if the property is handled normally; false otherwise.
     */
    public boolean handleAssociateTicket(DynamoHttpServletRequest pRequest,
        DynamoHttpServletResponse pResponse) throws Exception {
        if (isLoggingDebug()) {
            logDebug("begin handleAssociateTicket");
        }
        int status = checkFormError(getErrorURL(), pRequest, pResponse);
        if (status != 0) {
            return status == 1;
        }
        associateTicket();
        return checkFormRedirect(getSuccessURL(), getErrorURL(), pRequest, pResponse);
    }
    
    /**
     * Merges a ticket with another ticket.  Either the
     * <code>mergeTicket</code> method or this method can be used
     * directly.
     * @return True if the property is handled normally; false otherwise.
     */
    public boolean handleMergeTicket(DynamoHttpServletRequest pRequest,
        DynamoHttpServletResponse pResponse) throws Exception
    {
        if (isLoggingDebug()) {
            logDebug("begin handleMergeTicket");
        }
        int status = checkFormError(getErrorURL(), pRequest, pResponse);
        if (status != 0) {
            return status == 1;
        }
        mergeTicket();
        return checkFormRedirect(getSuccessURL(), getErrorURL(), pRequest, pResponse);
    }
    
    //------------------------------
    /**
     * Saves a ticket.
     * @return True if the ticket is saved; false otherwise.
     */
    protected boolean saveTicket() {
        if (isLoggingDebug()) {
            logDebug("begin saveTicket");
        }
        boolean savedTicket = false;
        
        TransactionDemarcation td = new TransactionDemarcation();
        try {
            // Start a transaction.
            td.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);
            // Save the changes.
            RepositoryItem ticket = getTicketHolder().getCurrentTicket();
            boolean ticketWasTransient = ticket.isTransient();
            try {
                getManager().saveTicket(ticket, getProfile().getDataSource());
                savedTicket = true;
                
                getEventTools().sendSaveTicketEvent(ticket.getRepositoryId(),
                                                    getEventTools().populateAdditionalInfo());
            } catch (TicketingException e) {
                addFormException(new DropletException(Messages
                    .getString("unableToSaveTicket"), e));
            }
            
            // Remove the saved ticket from the null recent tickets
            // list and add it to the worked recent tickets list.
            if(ticketWasTransient && savedTicket){
                getEnvironmentTools().getTicketingTools().updateRecentTickets(ticket.getRepositoryId(),RecentTicketsType.getWorked());
            }
            
        } catch (TransactionDemarcationException e) {
            addFormException(new DropletException(Messages
                .getString("unableToSaveTicketChanges"), e));
            
        } finally {
            try {
                td.end(!savedTicket);
            } catch (TransactionDemarcationException e) {
                if (isLoggingError()) {
                    logError(Messages.getString("unableToEndTransaction"));
                }
            } //end catch
        }
        return savedTicket;
    }
    
    //------------------------------
    /**
     * Deletes a ticket.
     * @return True if the ticket is deleted; false otherwise.
     */
    private boolean deleteTicket() {
        if (isLoggingDebug()) {
            logDebug("begin deleteTicket");
        }
        boolean deletedTicket = false;
        
        TransactionDemarcation td = new TransactionDemarcation();
        try {
            // Start a transaction.
            td.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);
            String ticketId = getTicketId();
            try {
                RepositoryItem ticket = getManager().getTicketByID(ticketId);
                getManager().deleteTicket(ticket, getProfile().getDataSource());
                deletedTicket = true;
            } catch (TicketingException e) {
                addFormException(new DropletException("Unable to delete ticket", e));
            }
        } catch (TransactionDemarcationException e) {
            addFormException(new DropletException(Messages
                .getString("unableToSaveTicketChanges"), e));
            
        } finally {
            try {
                td.end(!deletedTicket);
            } catch (TransactionDemarcationException e) {
                if (isLoggingError()) {
                    logError(Messages.getString("unableToEndTransaction"));
                }
            }
        }
        return deletedTicket;
    }
    
    //------------------------------
    
    //------------------------------
    /**
     * Associates the ticket being edited, with another ticket.
     * <p>
     * <ul>
     * <li>The repository ID should be specified in the ticketId property.
     * <li>The ticket already being edited should be set in the TicketHolder.
     * </ul>
     * Success is indicated by the return value. <code>true</code> is also
     * returned when the ticket is the current ticket itself or is already
     * associated.
     * @return True if the ticket association is successful; false otherwise.
     */
    protected boolean associateTicket() {
        if (isLoggingDebug()) {
            logDebug("begin associateTicket");
        }
        boolean associatedTicket = false;
        
        TransactionDemarcation td = new TransactionDemarcation();
        try {
            // Start a transaction.
            td.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);
            // Get the repository ID to associate (aka. the ticket to associate with).
            String ticketId = getTicketId();
            if (StringUtils.isEmpty(ticketId)) {
                addFormException(new DropletException(Messages.getString("noTicketId")));
            } else {
                try {
                    RepositoryItem ticket = getManager().getTicketByID(ticketId);
                    if (ticket == null) {
                        addFormException(new DropletException(Messages.getString("noTicketMatchesID") + ticketId));
                    } else {
                        RepositoryItem myTicket = getTicketHolder().getCurrentTicket();
                        if (myTicket == null) {
                            if (isLoggingError()) {
                                logError("Unable to find current ticket during ticket association");
                            }
                            addFormException(new DropletException(Messages.getString("unableToFindCurrentTicket")));
                        } else {
                            if (myTicket.getRepositoryId().equalsIgnoreCase(ticketId.trim())) {
                                addFormException(new DropletException(Messages.getString("unableToAssociateTicketToSelf")));
                                try {
                                    td.end(false);
                                } catch (TransactionDemarcationException e) {
                                    if (isLoggingError()) {
                                        logError(Messages.getString("unableToEndTransaction"));
                                    }
                                }
                                return true;
                            } else {
                                // Make sure we don't have this ticket.
                                List relatedTickets = (List) myTicket.getPropertyValue(getManager().getTicketPropertyManager().getRelatedTicketsPropertyName());
                                Iterator iter = relatedTickets.listIterator();
                                RepositoryItem existingTicket;
                                while (iter.hasNext()) {
                                    existingTicket = (RepositoryItem) iter.next();
                                    if (existingTicket.getRepositoryId().equalsIgnoreCase(ticketId)) {
                                        // Nothing to do: the ticket is already in the list of
                                        // related tickets.
                                        try {
                                            td.end(false);
                                        } catch (TransactionDemarcationException e) {
                                            if (isLoggingError()) {
                                                logError(Messages.getString("unableToEndTransaction"));
                                            }
                                        }
                                        return true;
                                    }
                                }
                                // Add this ticket to our related tickets list.
                                relatedTickets.add(ticket);
                                ((MutableRepositoryItem) myTicket).setPropertyValue(getManager().getTicketPropertyManager().getRelatedTicketsPropertyName(), relatedTickets);
                                
                                // Now we add ourselves as a related ticket to that ticket.
                                List otherTicketsRelatedTickets = (List) ticket.getPropertyValue(getManager().getTicketPropertyManager().getRelatedTicketsPropertyName());
                                otherTicketsRelatedTickets.add(myTicket);
                                // Update the related tickets property.
                                ((MutableRepositoryItem) ticket).setPropertyValue(getManager().getTicketPropertyManager().getRelatedTicketsPropertyName(), otherTicketsRelatedTickets);
                                
                                // Make sure the transaction is marked successful.
                                associatedTicket = true;
                            }
                        }
                    }
                } catch (TicketingException e) {
                    addFormException(new DropletException(Messages.getString("unableToAssociateTicket"), e));
                }
            }
        } catch (TransactionDemarcationException e) {
            addFormException(new DropletException(Messages.getString("unableToSaveTicketChanges"), e));
            
        } finally {
            try {
                td.end(!associatedTicket);
            } catch (TransactionDemarcationException e) {
                if (isLoggingError()) {
                    logError(Messages.getString("unableToEndTransaction"));
                }
            }
        }
        return associatedTicket;
    }
 
    private boolean mergeTicket()
    {
        if (isLoggingDebug()) {
            logDebug("begin mergeTicket");
        }
        String ticketId = getTicketId();
        boolean mergedTicket = false;
        TransactionDemarcation td = new TransactionDemarcation();
        try {
            // Start a transaction.
            td.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);
            try
            {
                RepositoryItem ticket = getManager().getTicketByID(ticketId);
                if (ticket != null)
                {
                    RepositoryItem myTicket = getTicketHolder().getCurrentTicket();
                    //destinationTicket should be mergeable
                    if (Boolean.TRUE.equals(myTicket.getPropertyValue(getManager().getTicketPropertyManager().getMergeablePropertyName()))){
                        getManager().mergeTicket(ticket,myTicket,getProfile());
                        mergedTicket= true;
                    }else{//destination ticket is not mergeable, so do not merge.
                        addFormException(new DropletException(Messages.getString("mergingTicketNotAllowed")));
                    }
                }else{
                    addFormException(new DropletException(Messages.getString("noTicketMatchesId") + ticketId));
                }
            }
            catch (TicketingException e)
            {
                addFormException(new DropletException(Messages.getString("unableToAssociateTicket"), e));
            }
        } catch (TransactionDemarcationException e) {
            addFormException(new DropletException(Messages.getString("unableToSaveTicketChanges"), e));
        } finally {
            try {
                td.end(!mergedTicket);
            } catch (TransactionDemarcationException e) {
                if (isLoggingError()) {
                    logError(Messages.getString("unableToEndTransaction"));
                }
            }
        }
        return mergedTicket;
        
    }
    
    //------------------------------
    /**
     * Adds a note to a ticket.
     * @return True if the note was successfully added.
     */
    private boolean addTicketNote() {
        return addTicketNote(null);
    }
    
    /**
     * Saves either a new ticket activity or modifies the text of an existing one.
     * @param theActivity The form handler's ticket activity repository item or null if none.
     * @return true if the operation was successful
     */
    private boolean addTicketNote(RepositoryItem theActivity) {
        if (isLoggingDebug()) {
            logDebug("begin addTicketNote");
        }
        String noteText = getNoteText();
        boolean addedNote = false;
        if (!StringUtils.isBlank(noteText)) {
            noteText = noteText.trim();
            boolean success = false;
            
            TransactionDemarcation td = new TransactionDemarcation();
            try {
                // Start a transaction.
                td.begin(getTransactionManager(),
                    TransactionDemarcation.REQUIRED);
                RepositoryItem ticket = null;
                if (isViewTicketNote()) {
                    ticket = getViewTicketHolder().getCurrentTicket();
                    
                } else {
                    ticket = getTicketHolder().getCurrentTicket();
                }
                
                try {
                    RepositoryItem note = null;
                    if (theActivity != null) {
                        note = theActivity;
                        ((MutableRepositoryItem) note).setPropertyValue("textContent", noteText);
                        
                        // Create an appropriate heading for the activity.
                        String headingText = noteText.substring(0, Math.min(40, noteText.length()));
                        if (!headingText.equals(noteText)) {
                            headingText = headingText + Messages
                                .getString("ellipsis");
                        }
                        ((MutableRepositoryItem) note).setPropertyValue("heading", headingText);
                        ((MutableRepositoryItem) note).setPropertyValue("public", isShare() ? Boolean.TRUE
                                    : Boolean.FALSE);
                    }
                    else if ("call".equals(getParameterMap().get("noteType"))) {
                        //using String literal for note type
                        note = getManager().createActivity("callNoteActivity",
                            getApplicationName(), getProfile().getDataSource(), null);
                        ((MutableRepositoryItem) note).setPropertyValue("textContent", noteText);
                        
                        // Create an appropriate heading for the activity.
                        String headingText = noteText.substring(0, Math.min(40, noteText.length()));
                        if (!headingText.equals(noteText)) {
                            headingText = headingText + Messages.getString("ellipsis");
                        }
                        ((MutableRepositoryItem) note).setPropertyValue(
                            "heading", headingText);
                        String inboundValue = getParameterMap().get(
                            "inbound");
                        Boolean inbound = Boolean.FALSE;
                        if (inboundValue != null) {
                            inbound = Boolean.valueOf(inboundValue);
                        }
                        ((MutableRepositoryItem) note).setPropertyValue(
                            "inbound", inbound);
                        ((MutableRepositoryItem) note)
                            .setPropertyValue("public",
                            isShare() ? Boolean.TRUE : Boolean.FALSE);
                        getManager().addTicketActivity(ticket,
                            getProfile(), note);
                    } else {
                        note = getManager().addWorkNote(getApplicationName(),
                            ticket, getProfile().getDataSource(), null,
                            isShare(), noteText);
                        
                        // Create an appropriate heading for the activity.
                        String headingText =
                            noteText.substring(0, Math.min(40, noteText
                            .length()));
                        if (!headingText.equals(noteText)) {
                            headingText = headingText + Messages
                                .getString("ellipsis");
                        }
                        ((MutableRepositoryItem) note).setPropertyValue(
                            "heading", headingText);
                    }
                    
                    if (ticket.isTransient()) {
                        getManager().saveTicket(ticket,
                            getProfile().getDataSource());
                    }
                    
                    // The note was successfully added.
                    addedNote = true;
                    success = true;
                    
                } catch (TicketingException e) {
                    addFormException(new DropletException(Messages
                        .getString("unableToAddNote"), e));
                }
            } catch (TransactionDemarcationException e) {
                addFormException(new DropletException(Messages
                    .getString("unableToSaveTicketChanges"), e));
                
            } finally {
                try {
                    td.end(!success);
                } catch (TransactionDemarcationException e) {
                    if (isLoggingError()) {
                        logError(Messages.getString("unableToEndTransaction"));
                    }
                }
            }
        }
        return addedNote;
    }
    
    //------------------------------
    /**
     * Handles the saving of a ticket.
     * @return True if the property is handled normally; false otherwise.
     */
    public boolean handleSave(DynamoHttpServletRequest pRequest,
        DynamoHttpServletResponse pResponse) throws Exception
    {
        if (isLoggingDebug()) {
            logDebug("begin handleSave");
        }
        int status = checkFormError(getErrorURL(), pRequest, pResponse);
        if (status != 0) {
            return status == 1;
        }
        if (isLoggingDebug()) {
            logDebug("TicketingFormHandler - [handleSave] = before saveTicket()");
        }
        saveTicket();
        if (isLoggingDebug()) {
            logDebug("TicketingFormHandler - [handleSave] = after saveTicket()");
        }
        return checkFormRedirect(getSuccessURL(), getErrorURL(), pRequest, pResponse);
    }

    //------------------------------
    /**
     * Handles the deletion of a ticket.
     * @return True if the property is handled normally; false otherwise.
     */
    public boolean handleDelete(DynamoHttpServletRequest pRequest,
        DynamoHttpServletResponse pResponse) throws Exception {
        if (isLoggingDebug()) {
            logDebug("begin handleDelete");
        }
        int status = checkFormError(getErrorURL(), pRequest, pResponse);
        if (status != 0) {
            return status == 1;
        }
        if (isLoggingDebug()) {
            logDebug("TicketingFormHandler - [handleDelete] = before deleteTicket()");
        }
        deleteTicket();
        if (isLoggingDebug()) {
            logDebug("TicketingFormHandler - [handleDelete] = after deleteTicket()");
        }
        return checkFormRedirect(getSuccessURL(), getErrorURL(), pRequest, pResponse);
    }
    
    //------------------------------
    /**
     * Handles Form Handler behavior of a requests from a Ticket Edit Panel.
     * This method is called when an agent changes what tab on the Ticket
     * Edit Panel they are viewing. The ticket identified by the ticketId
     * property is loaded into the View Ticket panel before the tab is changed.
     * @see atg.svc.ui.formhandlers.TicketingFormHandler#handleChangeTab(atg.servlet.DynamoHttpServletRequest, atg.servlet.DynamoHttpServletResponse)
     * @param pRequest A Dynamo HTTP Servlet Request.
     * @param pResponse A Dynamo HTTP Servlet Response.
     * @return True if execution completed without errors, false otherwise.
     * @throws Exception If an unexpected error occurs.
     */
    @Override
    public boolean handleChangeTab (DynamoHttpServletRequest pRequest,
        DynamoHttpServletResponse pResponse)
        throws Exception {
        if (isLoggingDebug()) {
            logDebug("begin handleChangeTab");
        }
        
        viewTicket();
        return super.handleChangeTab(pRequest, pResponse);
    } //-- End of handleChangeTab
    
    //------------------------------
    /**
     * Handles viewing a ticket.
     * @return True if the property is handled normally; false otherwise.
     */
    public boolean handleViewTicket(DynamoHttpServletRequest pRequest,
        DynamoHttpServletResponse pResponse) throws Exception {
        if (isLoggingDebug()) {
            logDebug("begin handleViewTicket");
        }
        int status = checkFormError(getErrorURL(), pRequest, pResponse);
        if (status != 0) {
            return status == 1;
        }
        if (isLoggingDebug()) {
            logDebug("TicketingFormHandler - [handleViewTicket] = before viewTicket()");
        }
        // Loads the ticket into the View Ticket Panel
        viewTicket();
        if (isLoggingDebug()) {
            logDebug("TicketingFormHandler - [handleViewTicket] = after viewTicket()");
        }
        return checkFormRedirect(getSuccessURL(), getErrorURL(), pRequest, pResponse);
    }
    
    //------------------------------
    
    /**
     * Searches for the ticket and opens it in the view ticket panel.
     */
    protected boolean viewTicket() {
        if (isLoggingDebug()) {
            logDebug("begin viewTicket");
        }
        String ticketId = getTicketId();
        boolean changedTicket = false;
        
        EnvironmentTools environmentTools = getEnvironmentTools();
        TransactionDemarcation td = new TransactionDemarcation();
        try {
            // Start a transaction.
            td.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);
            try {
                if (StringUtils.isEmpty(ticketId)) {
                    // Let the user know to enter a ticket ID.
                    addFormException(new DropletException(Messages
                        .getString("pleaseEnterTicketId")));
                } else {
                    RepositoryItem ticket = getManager().getTicketByID(
                        ticketId);
                    if (ticket != null) {
                        environmentTools.setViewTicket(ticket);
                        RepositoryItem ticketProfile = (RepositoryItem) ticket.getPropertyValue(getManager().getTicketPropertyManager().getUserPropertyName());
                        environmentTools.changeUser(ticketProfile, environmentTools.getViewCustomerProfileComponent());
                        
                        // Update the recent ticket (viewed) cache when the ticket is loaded for viewing.
                        if (! ticket.isTransient()){
                            environmentTools.getTicketingTools().updateRecentTickets(ticketId, RecentTicketsType.getViewed());
                        } //-- End of if (! ticket.isTransient())
                        
                        changedTicket = true;
                    } else {
                        // Let the user know that we couldn't find the ticket.
                        addFormException(new DropletException(Messages
                            .getString("unableToFindTicketId") + ticketId));
                    }
                }
            } catch (Exception e) {
                if (isLoggingDebug()) {
                    logDebug("Unable to find ticket", e);
                }
                addFormException(new DropletException(Messages
                    .getString("unableToFindTicket"), e));
                
            }
        } catch (TransactionDemarcationException e) {
            addFormException(new DropletException(Messages
                .getString("unableToSaveTicketChanges"), e));
        } finally {
            try {
                td.end(!changedTicket);
            } catch (TransactionDemarcationException e) {
                if (isLoggingError()) {
                    logError(Messages.getString("unableToEndTransaction"));
                }
            }
        }
        return changedTicket;
    }
    
    //------------------------------
    /**
     * Gets the login for the desktop user assigned to a ticket.
     * @return The assigned user's login.
     */
    public String getAssignedAgent() {
        if (isLoggingDebug()) {
            logDebug("begin getAssignedAgent");
        }
        RepositoryItem ticket = getTicketHolder().getCurrentTicket();
        if (ticket != null) {
            RepositoryItem agentProfileItem =
                getManager().getCurrentAgentAssignmentForTicket(ticket);
            if (agentProfileItem != null) {
                try {
                    return getProfileTools().getLogin(agentProfileItem);
                } catch (PropertyNotFoundException e) {
                    // Just return an empty string.
                    if (isLoggingDebug()) {
                        logDebug(Messages
                            .getString("unableToGetAssignedAgentLoginName"));
                    }
                }
            }
        }
        
        return "";
    }
    
    private Map testMap;
    /**
     * Sets the test Map
     * @param theMap
     */
    public void setTestMap ( Map theMap ) {
        this.testMap = theMap;
    }
    /**
     * Gets the test Map
     * @return the test Map
     */
    public Map getTestMap () {
        return this.testMap;
    }
    
    private List testList;
    /**
     * Sets the test List
     * @param theList
     */
    public void setTestList ( List theList ) {
        this.testList = theList;
    }
    /**
     * Gets the test List
     * @return the test List
     */
    public List getTestList () {
        return this.testList;
    }
}
