// Stand-in for the platform class atg.ticketing.TicketingManager: tickets and their
// activities, stored in the ticketing repository. A ticket has a sub-status (under the parent
// status Open, Pending or Closed), the agent it is assigned to, a queue, an escalation level,
// the customer who owns it and its customer details, and a list of activities: each operation
// below changes the stored ticket and records an activity (activityType, newValue, reasonCode)
// that a note can then be attached to. The configured TicketDispositionMonitor decides whether
// a ticket may be discarded or change owner.
package atg.ticketing;

import atg.beans.DynamicBeans;
import atg.nucleus.GenericService;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryView;
import atg.repository.rql.RqlStatement;
import atg.repository.SortDirective;
import atg.repository.SortDirectives;
import atg.repository.servlet.PossibleValues;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.transaction.TransactionManager;

public class TicketingManager extends GenericService {
  private MutableRepository mTicketRepository;
  private TransactionManager mTransactionManager;
  private TicketDispositionMonitor mTicketDispositionMonitor;
  private TicketPropertyManager mTicketPropertyManager = new TicketPropertyManager();
  private ActivityPropertyManager mActivityPropertyManager = new ActivityPropertyManager();
  private final TicketStatusManager mTicketStatusManager = new TicketStatusManager(this);
  private final TicketQueueManager mTicketQueueManager = new TicketQueueManager(this);
  private final ActivityReasonManager mActivityReasonManager = new ActivityReasonManager(this);
  private String mDefaultEscalationTicketQueueName;
  private String mNewSubStatus = "NEW";
  private String mOpenSubStatus = "OPEN";
  private String mReopenedSubStatus = "REOPENED";
  private String mDeferredSubStatus = "DEFERRED";
  private String mClosedSubStatus = "CLOSED";
  private String mOutboundMessageActivityItemDescriptorName = "outboundMessageActivity";

  public MutableRepository getTicketRepository() {
    return mTicketRepository;
  }

  public void setTicketRepository(MutableRepository pTicketRepository) {
    mTicketRepository = pTicketRepository;
  }

  public TransactionManager getTransactionManager() {
    return mTransactionManager;
  }

  public void setTransactionManager(TransactionManager pTransactionManager) {
    mTransactionManager = pTransactionManager;
  }

  public TicketDispositionMonitor getTicketDispositionMonitor() {
    return mTicketDispositionMonitor;
  }

  public void setTicketDispositionMonitor(TicketDispositionMonitor pTicketDispositionMonitor) {
    mTicketDispositionMonitor = pTicketDispositionMonitor;
  }

  public TicketPropertyManager getTicketPropertyManager() {
    return mTicketPropertyManager;
  }

  public void setTicketPropertyManager(TicketPropertyManager pTicketPropertyManager) {
    mTicketPropertyManager = pTicketPropertyManager;
  }

  public ActivityPropertyManager getActivityPropertyManager() {
    return mActivityPropertyManager;
  }

  public void setActivityPropertyManager(ActivityPropertyManager pActivityPropertyManager) {
    mActivityPropertyManager = pActivityPropertyManager;
  }

  public TicketStatusManager getTicketStatusManager() {
    return mTicketStatusManager;
  }

  public TicketQueueManager getTicketQueueManager() {
    return mTicketQueueManager;
  }

  public ActivityReasonManager getActivityReasonManager() {
    return mActivityReasonManager;
  }

  /** The name of the queue a ticket is escalated to when none is chosen. */
  public String getDefaultEscalationTicketQueueName() {
    return mDefaultEscalationTicketQueueName;
  }

  public void setDefaultEscalationTicketQueueName(String pName) {
    mDefaultEscalationTicketQueueName = pName;
  }

  /** The sub-status of new tickets. */
  public void setNewSubStatus(String pSubStatus) {
    mNewSubStatus = pSubStatus;
  }

  /** The sub-status of a ticket taken up again after a suspension. */
  public void setOpenSubStatus(String pSubStatus) {
    mOpenSubStatus = pSubStatus;
  }

  public void setReopenedSubStatus(String pSubStatus) {
    mReopenedSubStatus = pSubStatus;
  }

  public void setDeferredSubStatus(String pSubStatus) {
    mDeferredSubStatus = pSubStatus;
  }

  /** The sub-status of a ticket closed with none given. */
  public void setClosedSubStatus(String pSubStatus) {
    mClosedSubStatus = pSubStatus;
  }

  public String getOutboundMessageActivityItemDescriptorName() {
    return mOutboundMessageActivityItemDescriptorName;
  }

  public void setOutboundMessageActivityItemDescriptorName(String pName) {
    mOutboundMessageActivityItemDescriptorName = pName;
  }

  // ------------------------------------------------------------ disposition rules

  public boolean shouldImmediatelyDiscardTransientTicket(RepositoryItem pTicket) throws TicketingException {
    return mTicketDispositionMonitor == null || mTicketDispositionMonitor.shouldDiscardImmediately(pTicket);
  }

  public boolean isOwnerChangeable(RepositoryItem pTicket, String pNewOwnerId) throws TicketingException {
    return mTicketDispositionMonitor == null || mTicketDispositionMonitor.isOwnerChangeable(pTicket, pNewOwnerId);
  }

  // ------------------------------------------------------------ tickets

  /** A new ticket, assigned to the agent; it is stored when it is saved. */
  public RepositoryItem createTicket(String pApplicationName, RepositoryItem pAgentProfile, String pDescription,
      String pCreationChannel, RepositoryItem pCustomerProfile) throws TicketingException {
    MutableRepositoryItem ticket = create("ticket");
    ticket.setPropertyValue("creationTime", now());
    ticket.setPropertyValue("description", pDescription);
    ticket.setPropertyValue("creationChannel", pCreationChannel);
    setSubStatus(ticket, mNewSubStatus);
    ticket.setPropertyValue("assignedAgent", stored(ticket, "assignedAgent", pAgentProfile));
    ticket.setPropertyValue("user", stored(ticket, "user", pCustomerProfile));
    return ticket;
  }

  /** Stores a new ticket, with its customer details and activities, or updates a stored one. */
  public void saveTicket(RepositoryItem pTicket, RepositoryItem pAgentProfile) throws TicketingException {
    MutableRepositoryItem ticket = mutable(pTicket);
    try {
      if (!ticket.isTransient()) {
        mTicketRepository.updateItem(ticket);
        return;
      }
      RepositoryItem details = (RepositoryItem) ticket.getPropertyValue("customerDetails");
      if (details != null && details.isTransient())
        mTicketRepository.addItem((MutableRepositoryItem) details);
      for (Object activity : activities(ticket))
        if (((RepositoryItem) activity).isTransient())
          mTicketRepository.addItem((MutableRepositoryItem) activity);
      mTicketRepository.addItem(ticket);
    } catch (RepositoryException e) {
      throw new TicketingException(e);
    }
  }

  /** Removes a ticket with its activities and customer details; a new ticket is only dropped. */
  public void deleteTicket(RepositoryItem pTicket, RepositoryItem pAgentProfile) throws TicketingException {
    if (pTicket == null)
      throw new TicketingException("No ticket to delete");
    try {
      for (Object activity : activities(pTicket))
        remove((RepositoryItem) activity);
      remove((RepositoryItem) pTicket.getPropertyValue("customerDetails"));
      remove(pTicket);
    } catch (RepositoryException e) {
      throw new TicketingException(e);
    }
  }

  /** The stored ticket of an id; an id that matches no ticket is an error. */
  public RepositoryItem getTicketByID(String pTicketId) throws TicketingException {
    RepositoryItem ticket;
    try {
      ticket = pTicketId == null || pTicketId.isBlank() ? null : mTicketRepository.getItem(pTicketId.trim(), "ticket");
    } catch (RepositoryException e) {
      throw new TicketingException(e);
    }
    if (ticket == null)
      throw new TicketingException("No ticket has the id " + pTicketId);
    return ticket;
  }

  /** Links a ticket to a ticket of an external ticket system, by its id there. */
  public void setExternalTicket(RepositoryItem pTicket, String pExternalTicketSystem, String pExternalTicketId)
      throws TicketingException {
    MutableRepositoryItem ticket = mutable(pTicket);
    ticket.setPropertyValue("externalTicketSystem", pExternalTicketSystem);
    ticket.setPropertyValue("externalTicketId", pExternalTicketId);
  }

  /**
   * The stored tickets that match an RQL query, or null if none do; ?n stands for the n-th
   * parameter.
   */
  public RepositoryItem[] searchTickets(String pQuery, Object[] pParameters) throws TicketingException {
    try {
      RepositoryView view = mTicketRepository.getView("ticket");
      return view.executeQuery(RqlStatement.parseRqlStatement(pQuery).getQuery()
          .createQuery(view.getQueryBuilder(), view, pParameters));
    } catch (RepositoryException e) {
      throw new TicketingException(e);
    }
  }

  /**
   * The stored tickets assigned to an agent, in the given order: the open ones, or, when
   * pOpenOnly is false, all that are not closed.
   */
  public RepositoryItem[] retrieveMyTickets(String pApplicationName, RepositoryItem pAgentProfile,
      SortDirectives pSortDirectives, boolean pOpenOnly) throws TicketingException {
    try {
      RepositoryView view = mTicketRepository.getView("ticket");
      QueryBuilder qb = view.getQueryBuilder();
      Query mine = qb.createComparisonQuery(qb.createPropertyQueryExpression("assignedAgent"),
          qb.createConstantQueryExpression(pAgentProfile.getRepositoryId()), QueryBuilder.EQUALS);
      Query status = qb.createComparisonQuery(qb.createPropertyQueryExpression("subStatus.parentStatus"),
          qb.createConstantQueryExpression(pOpenOnly ? TicketStatusManager.OPEN : TicketStatusManager.CLOSED),
          pOpenOnly ? QueryBuilder.EQUALS : QueryBuilder.NOT_EQUALS);
      RepositoryItem[] tickets = view.executeQuery(qb.createAndQuery(new Query[] { mine, status }), pSortDirectives);
      return tickets == null ? new RepositoryItem[0] : tickets;
    } catch (RepositoryException e) {
      throw new TicketingException(e);
    }
  }

  public boolean isTicketClosed(RepositoryItem pTicket) {
    return TicketStatusManager.CLOSED.equals(getParentStatus(pTicket));
  }

  public boolean isTicketOpenNonPending(RepositoryItem pTicket) {
    return TicketStatusManager.OPEN.equals(getParentStatus(pTicket));
  }

  /** The parent status (Open, Pending or Closed) of a ticket's sub-status. */
  public String getParentStatus(RepositoryItem pTicket) {
    RepositoryItem subStatus = (RepositoryItem) pTicket.getPropertyValue("subStatus");
    return subStatus == null ? null : (String) subStatus.getPropertyValue("parentStatus");
  }

  /**
   * Merges a ticket into another: its activities move to the destination, which records the
   * merge, and it is closed as a duplicate of the destination.
   */
  public void mergeTicket(RepositoryItem pSourceTicket, RepositoryItem pDestinationTicket, RepositoryItem pAgentProfile)
      throws TicketingException {
    MutableRepositoryItem source = mutable(pSourceTicket), destination = mutable(pDestinationTicket);
    if (source.getRepositoryId().equals(destination.getRepositoryId()))
      throw new TicketingException("A ticket can't be merged into itself");
    List<Object> activities = new ArrayList<>(activities(destination));
    for (Object activity : activities(source)) {
      ((MutableRepositoryItem) activity).setPropertyValue("ticket", destination);
      activities.add(activity);
    }
    destination.setPropertyValue(mTicketPropertyManager.getActivitiesPropertyName(), activities);
    source.setPropertyValue(mTicketPropertyManager.getActivitiesPropertyName(), new ArrayList<>());
    source.setPropertyValue("duplicateOfTicket", destination);
    closeTicket(null, source, pAgentProfile, null, null);
    record(destination, null, pAgentProfile, null, "merge", source.getRepositoryId());
  }

  /** The channels a ticket can come in by, as stored. */
  public List<String> getPossibleTicketCreationChannelValues() {
    return getItemIds("ticketCreationChannel");
  }

  // ------------------------------------------------------------ status and assignment

  /** The id of the ticket's sub-status; a ticket with none is an error. */
  public String getTicketStatusString(RepositoryItem pTicket) throws TicketingException {
    RepositoryItem subStatus = (RepositoryItem) pTicket.getPropertyValue("subStatus");
    if (subStatus == null)
      throw new TicketingException("Ticket " + pTicket.getRepositoryId() + " has no status");
    return subStatus.getRepositoryId();
  }

  public RepositoryItem changeTicketPriority(RepositoryItem pAgentProfile, RepositoryItem pTicket, int pPriority)
      throws TicketingException {
    MutableRepositoryItem ticket = mutable(pTicket);
    ticket.setPropertyValue(mTicketPropertyManager.getPriorityPropertyName(), pPriority);
    return record(ticket, null, pAgentProfile, null, "changePriority", String.valueOf(pPriority));
  }

  /** The queue the ticket is in, or null. */
  public RepositoryItem getCurrentQueueAssignmentForTicket(RepositoryItem pTicket) {
    return (RepositoryItem) pTicket.getPropertyValue("ticketQueue");
  }

  public RepositoryItem setTicketQueueAssignment(String pApplicationName, RepositoryItem pTicket,
      RepositoryItem pAgentProfile, String pReasonCode, RepositoryItem pTicketQueue) throws TicketingException {
    MutableRepositoryItem ticket = mutable(pTicket);
    ticket.setPropertyValue("ticketQueue", pTicketQueue);
    return record(ticket, pApplicationName, pAgentProfile, pReasonCode, "changeQueue", pTicketQueue.getRepositoryId());
  }

  public RepositoryItem changeTicketStatus(String pApplicationName, RepositoryItem pTicket, RepositoryItem pAgentProfile,
      String pReasonCode, String pSubStatus) throws TicketingException {
    MutableRepositoryItem ticket = mutable(pTicket);
    setSubStatus(ticket, pSubStatus);
    return record(ticket, pApplicationName, pAgentProfile, pReasonCode, "changeStatus", pSubStatus);
  }

  public RepositoryItem closeTicket(String pApplicationName, RepositoryItem pTicket, RepositoryItem pAgentProfile,
      String pReasonCode, String pSubStatus) throws TicketingException {
    String subStatus = pSubStatus == null || pSubStatus.isBlank() ? mClosedSubStatus : pSubStatus;
    if (!mTicketStatusManager.isClosedSubStatus(subStatus))
      throw new TicketingException(subStatus + " is not a closed status");
    MutableRepositoryItem ticket = mutable(pTicket);
    setSubStatus(ticket, subStatus);
    return record(ticket, pApplicationName, pAgentProfile, pReasonCode, "close", subStatus);
  }

  /** A closed ticket is opened again, assigned to the agent. */
  public RepositoryItem reopenTicket(String pApplicationName, RepositoryItem pTicket, RepositoryItem pAgentProfile,
      String pReasonCode) throws TicketingException {
    MutableRepositoryItem ticket = mutable(pTicket);
    setSubStatus(ticket, mReopenedSubStatus);
    ticket.setPropertyValue("assignedAgent", stored(ticket, "assignedAgent", pAgentProfile));
    return record(ticket, pApplicationName, pAgentProfile, pReasonCode, "reopen", mReopenedSubStatus);
  }

  /** The ticket waits until the date; without pRetainOwnership it leaves the agent. */
  public RepositoryItem suspendTicket(String pApplicationName, RepositoryItem pTicket, RepositoryItem pAgentProfile,
      String pReasonCode, boolean pRetainOwnership, Date pDate) throws TicketingException {
    MutableRepositoryItem ticket = mutable(pTicket);
    setSubStatus(ticket, mDeferredSubStatus);
    ticket.setPropertyValue("resumeTime", pDate == null ? null : new Timestamp(pDate.getTime()));
    if (!pRetainOwnership)
      ticket.setPropertyValue("assignedAgent", null);
    return record(ticket, pApplicationName, pAgentProfile, pReasonCode, "suspend", pDate == null ? null : pDate.toString());
  }

  /** A suspended (pending) ticket is open again, assigned to the agent. */
  public RepositoryItem unsuspendTicket(String pApplicationName, RepositoryItem pTicket, RepositoryItem pAgentProfile,
      String pReasonCode) throws TicketingException {
    MutableRepositoryItem ticket = mutable(pTicket);
    setSubStatus(ticket, mOpenSubStatus);
    ticket.setPropertyValue("resumeTime", null);
    ticket.setPropertyValue("assignedAgent", stored(ticket, "assignedAgent", pAgentProfile));
    return record(ticket, pApplicationName, pAgentProfile, pReasonCode, "unsuspend", mOpenSubStatus);
  }

  /** The agent profile item the ticket is assigned to, or null. */
  public RepositoryItem getCurrentAgentAssignmentForTicket(RepositoryItem pTicket) {
    return (RepositoryItem) pTicket.getPropertyValue("assignedAgent");
  }

  public void claimTickets(String pApplicationName, RepositoryItem[] pTickets, RepositoryItem pAgentProfile,
      String pReasonCode) throws TicketingException {
    for (RepositoryItem pTicket : pTickets) {
      MutableRepositoryItem ticket = mutable(pTicket);
      ticket.setPropertyValue("assignedAgent", stored(ticket, "assignedAgent", pAgentProfile));
      record(ticket, pApplicationName, pAgentProfile, pReasonCode, "claim", pAgentProfile.getRepositoryId());
    }
  }

  /** The ticket leaves its agent; a ticket of another agent only when the release is forced. */
  public RepositoryItem releaseTicket(String pApplicationName, RepositoryItem pTicket, RepositoryItem pAgentProfile,
      String pReasonCode, boolean pForced) throws TicketingException {
    MutableRepositoryItem ticket = mutable(pTicket);
    RepositoryItem assigned = getCurrentAgentAssignmentForTicket(ticket);
    if (!pForced && assigned != null && !assigned.getRepositoryId().equals(pAgentProfile.getRepositoryId()))
      throw new TicketingException("Ticket " + ticket.getRepositoryId() + " is assigned to another agent");
    ticket.setPropertyValue("assignedAgent", null);
    return record(ticket, pApplicationName, pAgentProfile, pReasonCode, "release", null);
  }

  /** The ticket goes to a queue (unassigned) or to another agent, or both. */
  public RepositoryItem reassignTicket(String pApplicationName, RepositoryItem pTicket, RepositoryItem pAgentProfile,
      String pReasonCode, RepositoryItem pTicketQueue, RepositoryItem pAssigneeProfile) throws TicketingException {
    MutableRepositoryItem ticket = mutable(pTicket);
    if (pTicketQueue != null)
      ticket.setPropertyValue("ticketQueue", pTicketQueue);
    ticket.setPropertyValue("assignedAgent", stored(ticket, "assignedAgent", pAssigneeProfile));
    return record(ticket, pApplicationName, pAgentProfile, pReasonCode, "reassign",
        (pAssigneeProfile != null ? pAssigneeProfile : pTicketQueue).getRepositoryId());
  }

  /** Sets the escalation level, given by its label or its code. */
  public RepositoryItem changeTicketEscalationLevel(String pApplicationName, RepositoryItem pTicket,
      RepositoryItem pAgentProfile, String pReasonCode, String pEscalationLevel) throws TicketingException {
    String level = null;
    for (PossibleValues.EnumeratedOptionPossibleValue value : getPossibleTicketEscalationLevelValues())
      if (value.getLabel().equals(pEscalationLevel) || String.valueOf(value.getCode()).equals(pEscalationLevel))
        level = value.getLabel();
    if (level == null)
      throw new TicketingException("No escalation level " + pEscalationLevel);
    MutableRepositoryItem ticket = mutable(pTicket);
    ticket.setPropertyValue(mTicketPropertyManager.getEscalationLevelPropertyName(), level);
    return record(ticket, pApplicationName, pAgentProfile, pReasonCode, "escalate", level);
  }

  /** The escalation levels, by code, as options whose labels are the levels' names. */
  public List<PossibleValues.EnumeratedOptionPossibleValue> getPossibleTicketEscalationLevelValues() {
    List<PossibleValues.EnumeratedOptionPossibleValue> values = new ArrayList<>();
    try {
      RepositoryView view = mTicketRepository.getView("escalationLevel");
      SortDirectives byCode = new SortDirectives();
      byCode.addDirective(new SortDirective("code", SortDirective.DIR_ASCENDING));
      RepositoryItem[] levels = view.executeQuery(view.getQueryBuilder().createUnconstrainedQuery(), byCode);
      for (RepositoryItem level : levels == null ? new RepositoryItem[0] : levels)
        values.add(new PossibleValues.EnumeratedOptionPossibleValue(level.getPropertyValue("code"),
            (String) level.getPropertyValue("label")));
    } catch (RepositoryException e) {
      if (isLoggingError())
        logError(e);
    }
    return values;
  }

  // ------------------------------------------------------------ customer

  /** The customer profile item that owns the ticket, or null. */
  public RepositoryItem getTicketOwner(RepositoryItem pTicket) {
    return pTicket == null ? null : (RepositoryItem) pTicket.getPropertyValue("user");
  }

  /** Sets the ticket's customer; a profile that is not stored (or null) leaves it without one. */
  public void setCustomerProfile(RepositoryItem pTicket, RepositoryItem pAgentProfile, RepositoryItem pCustomerProfile)
      throws TicketingException {
    MutableRepositoryItem ticket = mutable(pTicket);
    ticket.setPropertyValue("user", stored(ticket, "user", pCustomerProfile));
  }

  /** Makes the customer the ticket's owner and copies the customer's details into the ticket. */
  public void addCustomerDetails(RepositoryItem pTicket, RepositoryItem pAgentProfile, RepositoryItem pCustomerProfile,
      String pReasonCode) throws TicketingException {
    setCustomerProfile(pTicket, pAgentProfile, pCustomerProfile);
    String[] values = new String[5];
    String[] names = { "firstName", "middleName", "lastName", "email", "phoneNumber" };
    for (int i = 0; i < names.length; i++) {
      Object value = DynamicBeans.getSubPropertyValue(pCustomerProfile, names[i]);
      values[i] = value == null ? null : value.toString();
    }
    createCustomerDetails(null, pAgentProfile, values[0], values[1], values[2], values[3], values[4], pTicket);
  }

  /** New customer details, not yet stored nor on a ticket. */
  public MutableRepositoryItem createCustomerDetails(String pApplicationName, RepositoryItem pAgentProfile)
      throws TicketingException {
    return create("customerDetails");
  }

  /** New customer details of the ticket. */
  public MutableRepositoryItem createCustomerDetails(String pApplicationName, RepositoryItem pAgentProfile,
      String pFirstName, String pMiddleName, String pLastName, String pEmail, String pPhoneNumber, RepositoryItem pTicket)
      throws TicketingException {
    MutableRepositoryItem details = create("customerDetails");
    details.setPropertyValue("firstName", pFirstName);
    details.setPropertyValue("middleName", pMiddleName);
    details.setPropertyValue("lastName", pLastName);
    details.setPropertyValue("email", pEmail);
    details.setPropertyValue("phoneNumber", pPhoneNumber);
    MutableRepositoryItem ticket = mutable(pTicket);
    try {
      if (!ticket.isTransient())
        mTicketRepository.addItem(details);
    } catch (RepositoryException e) {
      throw new TicketingException(e);
    }
    ticket.setPropertyValue("customerDetails", details);
    return details;
  }

  // ------------------------------------------------------------ activities

  /** A new activity of a type (an activity item type), not yet on a ticket. */
  public MutableRepositoryItem createActivity(String pActivityType, String pApplicationName, RepositoryItem pAgentProfile,
      String pReasonCode) throws TicketingException {
    MutableRepositoryItem activity = create(pActivityType);
    activity.setPropertyValue("creationTime", now());
    activity.setPropertyValue("application", pApplicationName);
    activity.setPropertyValue("agent", stored(activity, "agent", pAgentProfile));
    activity.setPropertyValue("reasonCode", pReasonCode);
    return activity;
  }

  /** Adds an activity to a ticket; the activity is stored at once. */
  public void addTicketActivity(RepositoryItem pTicket, RepositoryItem pAgentProfile, RepositoryItem pActivity)
      throws TicketingException {
    MutableRepositoryItem ticket = mutable(pTicket);
    MutableRepositoryItem activity = mutable(pActivity);
    activity.setPropertyValue("ticket", ticket);
    List<Object> activities = new ArrayList<>(activities(ticket));
    activities.add(activity);
    ticket.setPropertyValue(mTicketPropertyManager.getActivitiesPropertyName(), activities);
    try {
      if (activity.isTransient())
        mTicketRepository.addItem(activity);
    } catch (RepositoryException e) {
      throw new TicketingException(e);
    }
  }

  public RepositoryItem addWorkNote(String pApplicationName, RepositoryItem pTicket, RepositoryItem pAgentProfile,
      String pReasonCode, boolean pPublic, String pText) throws TicketingException {
    MutableRepositoryItem note = createActivity("workNoteActivity", pApplicationName, pAgentProfile, pReasonCode);
    note.setPropertyValue(mActivityPropertyManager.getWorkNoteActivityTextContentPropertyName(), pText);
    note.setPropertyValue(mActivityPropertyManager.getWorkNoteActivityPublicPropertyName(), pPublic);
    addTicketActivity(pTicket, pAgentProfile, note);
    return note;
  }

  /** A new activity (not yet on a ticket) that an agent created a customer's profile. */
  public RepositoryItem createProfileCreatedActivity(String pApplicationName, RepositoryItem pAgentProfile,
      String pReasonCode, String pProfileId) throws TicketingException {
    return profileActivity("profileCreated", pApplicationName, pAgentProfile, pReasonCode, pProfileId, List.of());
  }

  /** A new activity (not yet on a ticket) that an agent gave a customer a new password. */
  public RepositoryItem createChangePasswordActivity(String pApplicationName, RepositoryItem pAgentProfile,
      String pReasonCode, String pProfileId) throws TicketingException {
    return profileActivity("changePassword", pApplicationName, pAgentProfile, pReasonCode, pProfileId, List.of());
  }

  /** A new activity (not yet on a ticket) that an agent changed a customer's profile: its property updates. */
  public RepositoryItem createProfileUpdateActivity(String pApplicationName, RepositoryItem pAgentProfile,
      String pReasonCode, String pProfileId, java.util.Collection<?> pPropertyUpdates) throws TicketingException {
    return profileActivity("profileUpdate", pApplicationName, pAgentProfile, pReasonCode, pProfileId, pPropertyUpdates);
  }

  private RepositoryItem profileActivity(String pActivityType, String pApplicationName, RepositoryItem pAgentProfile,
      String pReasonCode, String pProfileId, java.util.Collection<?> pPropertyUpdates) throws TicketingException {
    MutableRepositoryItem activity = createActivity("profileActivity", pApplicationName, pAgentProfile, pReasonCode);
    activity.setPropertyValue("activityType", pActivityType);
    activity.setPropertyValue("profileId", pProfileId);
    List<String> updates = new ArrayList<>();
    for (Object update : pPropertyUpdates)
      updates.add(String.valueOf(update));
    activity.setPropertyValue("propertyUpdates", updates);
    return activity;
  }

  /** The ticket's activities of an activity item type (or its subtypes), in order. */
  public RepositoryItem[] retrieveTicketActivitiesOfType(RepositoryItem pTicket, String pActivityType)
      throws TicketingException {
    List<RepositoryItem> found = new ArrayList<>();
    try {
      RepositoryItemDescriptor type = mTicketRepository.getItemDescriptor(pActivityType);
      for (Object activity : activities(pTicket))
        if (type.areInstances(((RepositoryItem) activity).getItemDescriptor()))
          found.add((RepositoryItem) activity);
    } catch (RepositoryException e) {
      throw new TicketingException(e);
    }
    return found.toArray(new RepositoryItem[0]);
  }

  /** The activity item types: ticketActivity and its subtypes. */
  public List<String> getPossibleTicketActivityTypeValues() {
    List<String> types = new ArrayList<>();
    try {
      RepositoryItemDescriptor activity = mTicketRepository.getItemDescriptor("ticketActivity");
      for (String name : mTicketRepository.getItemDescriptorNames())
        if (activity.areInstances(mTicketRepository.getItemDescriptor(name)))
          types.add(name);
    } catch (RepositoryException e) {
      if (isLoggingError())
        logError(e);
    }
    return types;
  }

  /** An activity of the ticket by its id, or null. */
  public RepositoryItem retrieveTicketActivity(RepositoryItem pTicket, RepositoryItem pAgentProfile, String pActivityId) {
    for (Object activity : activities(pTicket))
      if (((RepositoryItem) activity).getRepositoryId().equals(pActivityId))
        return (RepositoryItem) activity;
    return null;
  }

  /** The activities of the ticket, oldest first. */
  public RepositoryItem[] retrieveTicketActivities(RepositoryItem pTicket, RepositoryItem pAgentProfile) {
    return activities(pTicket).toArray(new RepositoryItem[0]);
  }

  /** The id of the outbound message activity being written on the ticket, or null. */
  public String getWorkInProgress(RepositoryItem pTicket) {
    return (String) pTicket.getPropertyValue("workInProgress");
  }

  public void setWorkInProgress(RepositoryItem pTicket, String pActivityId) throws TicketingException {
    mutable(pTicket).setPropertyValue("workInProgress", pActivityId);
  }

  // ------------------------------------------------------------ helpers

  /** The ids of the stored items of a type, in the order they were stored. */
  List<String> getItemIds(String pItemType) {
    List<String> ids = new ArrayList<>();
    try {
      RepositoryView view = mTicketRepository.getView(pItemType);
      RepositoryItem[] items = view.executeQuery(view.getQueryBuilder().createUnconstrainedQuery());
      for (RepositoryItem item : items == null ? new RepositoryItem[0] : items)
        ids.add(item.getRepositoryId());
    } catch (RepositoryException e) {
      if (isLoggingError())
        logError(e);
    }
    return ids;
  }

  private static Timestamp now() {
    return new Timestamp(System.currentTimeMillis());
  }

  private MutableRepositoryItem create(String pItemType) throws TicketingException {
    try {
      return mTicketRepository.createItem(pItemType);
    } catch (RepositoryException e) {
      throw new TicketingException(e);
    }
  }

  private static MutableRepositoryItem mutable(RepositoryItem pItem) throws TicketingException {
    if (!(pItem instanceof MutableRepositoryItem))
      throw new TicketingException(pItem == null ? "No ticket" : "Item " + pItem + " can't be changed");
    return (MutableRepositoryItem) pItem;
  }

  private java.util.Collection<?> activities(RepositoryItem pTicket) {
    return (java.util.Collection<?>) pTicket.getPropertyValue(mTicketPropertyManager.getActivitiesPropertyName());
  }

  private void remove(RepositoryItem pItem) throws RepositoryException {
    if (pItem != null && !pItem.isTransient())
      mTicketRepository.removeItem(pItem.getRepositoryId(), pItem.getItemDescriptor().getItemDescriptorName());
  }

  private void setSubStatus(MutableRepositoryItem pTicket, String pSubStatus) throws TicketingException {
    RepositoryItem subStatus = mTicketStatusManager.getSubStatus(pSubStatus);
    if (subStatus == null)
      throw new TicketingException("No ticket status " + pSubStatus);
    pTicket.setPropertyValue("subStatus", subStatus);
  }

  /**
   * The stored item that a profile (or item) stands for, as the value of an item property of
   * another repository; null for no profile or one that is not stored.
   */
  private RepositoryItem stored(RepositoryItem pItem, String pProperty, RepositoryItem pProfile) throws TicketingException {
    if (pProfile == null || pProfile.isTransient())
      return null;
    try {
      RepositoryItemDescriptor type = pItem.getItemDescriptor().getPropertyDescriptor(pProperty).getPropertyItemDescriptor();
      return type.getRepository().getItem(pProfile.getRepositoryId(), type.getItemDescriptorName());
    } catch (RepositoryException e) {
      throw new TicketingException(e);
    }
  }

  /** Records an operation on the ticket as a new activity, and returns it. */
  private RepositoryItem record(MutableRepositoryItem pTicket, String pApplicationName, RepositoryItem pAgentProfile,
      String pReasonCode, String pActivityType, String pNewValue) throws TicketingException {
    MutableRepositoryItem activity = createActivity("ticketActivity", pApplicationName, pAgentProfile, pReasonCode);
    activity.setPropertyValue("activityType", pActivityType);
    activity.setPropertyValue("newValue", pNewValue);
    addTicketActivity(pTicket, pAgentProfile, activity);
    return activity;
  }
}
