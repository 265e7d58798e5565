package atg.svc.agent.ticketing;

import atg.beans.DynamicBeanMap;
import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.nucleus.GenericService;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryUtils;
import atg.repository.RepositoryView;
import atg.repository.SortDirective;
import atg.repository.SortDirectives;
import atg.repository.servlet.PossibleValues;
import atg.service.util.CurrentDate;
import atg.svc.agent.environment.EnvironmentTools;
import atg.svc.agent.events.FrameworkEventTools;
import atg.svc.repository.beans.RecentTickets;
import atg.svc.repository.beans.RecentTicketsType;
import atg.svc.repository.service.FrameworkProfileService;
import atg.svc.repository.service.RecentTicketsService;
import atg.ticketing.ActivityPropertyManager;
import atg.ticketing.TicketingException;
import atg.ticketing.TicketingManager;
import atg.userprofiling.Profile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

/**
 * This class provides ticket related utility functions to applications that
 * are implemented as DynamoServlet components. Each Dynamo servlet component
 * should import, or <dsp:droplet> the TicketingTools component and call the
 * relevant method.
 */
public class TicketingTools extends GenericService {
	public static final String CLASS_VERSION = "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/ticketing/TicketingTools.java#3 $$Change: 1174351 $";

	/** The name of the ticketing resource bundle */
	protected static final String TICKETINGRESOURCES = "atg.svc.agent.ticketing.Messages";

	protected final ResourceBundle sTicketingResourceBundle = ResourceUtils.getBundle(TICKETINGRESOURCES);

	protected EnvironmentTools mEnvironmentTools;
	protected TicketingManager mTicketingManager;
	protected FrameworkProfileService mProfileService;

	// source of the timestamps written to recent tickets
	private CurrentDate mCurrentDate;

	/**
	 * Sets the environment tools.
	 */
	public void setEnvironmentTools(EnvironmentTools pEnvironmentTools) {
		mEnvironmentTools = pEnvironmentTools;
	}

	/**
	 * Returns the environment tools.
	 */
	public EnvironmentTools getEnvironmentTools() {
		return mEnvironmentTools;
	}

	/**
	 * Sets the ticketing manager.
	 */
	public void setTicketingManager(TicketingManager pTicketingManager) {
		mTicketingManager = pTicketingManager;
	}

	/**
	 * Returns the ticketing manager.
	 */
	public TicketingManager getTicketingManager() {
		return mTicketingManager;
	}

	/**
	 * Sets the service for managing the user profile which contains the service
	 * repository (used for recent lists, etc.)
	 * 
	 * @param pProfileService
	 */
	public void setProfileService(FrameworkProfileService pProfileService) {
		mProfileService = pProfileService;
	}

	/**
	 * Get the service for managing the user profile which contains the service
	 * repository (used for recent lists, etc.)
	 * 
	 * @return ProfileService
	 */
	public FrameworkProfileService getProfileService() {
		return mProfileService;
	}

	public CurrentDate getCurrentDate() {
		return mCurrentDate;
	}

	public void setCurrentDate(CurrentDate pCurrentDate) {
		mCurrentDate = pCurrentDate;
	}

	/**
	 * Adds a new ticket activity of type callNoteActivity, or updates the
	 * existing activity with the specified note text. This method is used by
	 * the CallNoteForm component.
	 * 
	 * @return A boolean value indicating whether the operation was successful.
	 */
	public boolean addActivityNote(RepositoryItem pTicket, RepositoryItem pActivity, // call
																						// note
																						// activity
			String pTicketNote,
			String pApplicationName, RepositoryItem pAgentProfile, boolean pShare, boolean pInbound) throws TicketingException, RepositoryException {
		if (isLoggingDebug()) {
			logDebug("begin addTicketNote");
		}
		ActivityPropertyManager activityPropManager = getTicketingManager().getActivityPropertyManager();

		// pTicketNote must not be null. Both the stored text and the heading are built from the
		// trimmed note.
		String noteText = pTicketNote.trim();
		RepositoryItem ticket = pTicket;

		MutableRepositoryItem noteActivity = null;

		// With no existing activity, a new callNoteActivity is created and attached to the ticket.
		// Only a new activity gets the inbound flag, so an edited note keeps its original
		// direction.
		if (pActivity == null) {
			noteActivity = getTicketingManager().createActivity("callNoteActivity", pApplicationName, pAgentProfile, null);
			getTicketingManager().addTicketActivity(ticket, pAgentProfile, noteActivity);
			noteActivity.setPropertyValue("inbound", pInbound);
		}
		else {
			noteActivity = RepositoryUtils.getMutableRepositoryItem(pActivity);
		}

		noteActivity.setPropertyValue(activityPropManager.getWorkNoteActivityTextContentPropertyName(), noteText);

		// The heading is the first 40 characters, plus the localized ellipsis when the note is
		// longer. A 55-character note gives 40 characters and the ellipsis; a 40-character note is
		// used whole.
		String headingText = noteText.substring(0, Math.min(40, noteText.length()));
		if (!headingText.equals(noteText)) {
			headingText += Messages.getString("ellipsis");//$NON-NLS-1$
		}
		noteActivity.setPropertyValue(activityPropManager.getHeadingPropertyName(), headingText);
		// If share note is selected then public is checked
		noteActivity.setPropertyValue(activityPropManager.getWorkNoteActivityPublicPropertyName(), pShare?Boolean.TRUE:Boolean.FALSE);
		((MutableRepository) noteActivity.getRepository()).updateItem(noteActivity);
		// Failures surface as exceptions, so the result is always true.
		return true;
	}

	/**
	 * Adds a new ticket activity of type workNoteActivity with the specified
	 * note text. This method is used by the WorkNoteForm component.
	 * 
	 * @return Newly created ticket activity.
	 */
	public RepositoryItem addWorkNote(RepositoryItem pTicket, String pTicketNote, String pApplicationName, RepositoryItem pAgentProfile, boolean pShare) throws TicketingException {
		if (isLoggingDebug()) {
			logDebug("begin addWorkNote");
		}
		RepositoryItem note = getTicketingManager().addWorkNote(pApplicationName, pTicket, pAgentProfile, null, pShare, pTicketNote);
		// Unlike addActivityNote, the note is not trimmed before the heading is cut, so leading
		// spaces count toward the 40 characters.
		String headingText = pTicketNote.substring(0, Math.min(40, pTicketNote.length()));
		if (!headingText.equals(pTicketNote)) {
			headingText += Messages.getString("ellipsis");//$NON-NLS-1$
		}
		// The heading is written in a separate update after the note is created. A repository
		// failure there is rethrown as TicketingException.
		try {
			MutableRepository repository = (MutableRepository) note.getRepository();
			MutableRepositoryItem mutNote = RepositoryUtils.getMutableRepositoryItem(note);
			mutNote.setPropertyValue("heading", headingText);//$NON-NLS-1$
			repository.updateItem(mutNote);
			return note;
		} catch (RepositoryException e) {
			throw new TicketingException(e);
		}
	}

	/** SortDirective to sort tickets by creation date, ascending */
	private static final SortDirective DATE_ASCENDING = new SortDirective("creationTime", SortDirective.DIR_ASCENDING);

	/**
	 * This method finds the next ticket in the queue for the current Agent if
	 * they are a push-type agent
	 * 
	 * @param pApplicationName
	 *            Name of the application (for logging)
	 * @param pAgentProfile
	 *            Current agent profile
	 * @return The next assigned ticket in the queue
	 */
	public RepositoryItem getNextPushedTicket(String pApplicationName, RepositoryItem pAgentProfile) {
		// Returns null when the profile lacks pushAgent or it is unset or false. It also returns
		// null when the queue holds nothing but the active ticket, or when retrieving the queue
		// fails; that failure is logged.
		if (isLoggingDebug()) {
			logDebug("begin getNextTicket");
		}

		EnvironmentTools envtools = getEnvironmentTools();
		RepositoryItem nextTicket = null;
		RepositoryItem currentTicket = envtools.getActiveTicket();

		Boolean isPushAgent = null;
		try {
			// Profiles without a pushAgent property throw IllegalArgumentException, which is
			// treated the same as not being a push agent.
			isPushAgent = (Boolean) pAgentProfile.getPropertyValue("pushAgent");
		}
		catch (IllegalArgumentException e) {
			// This will be thrown if the pushAgent property does not exist.
		}

		if (isPushAgent != null && isPushAgent.equals(Boolean.TRUE)) {
			SortDirectives sortDirectives = new SortDirectives();
			// Oldest ticket first, by creation time.
			sortDirectives.addDirective(DATE_ASCENDING);

			try {
				// ticketQueue assumes that the active ticket is included.
				RepositoryItem[] ticketQueue = envtools.getTicketingManager().retrieveMyTickets(pApplicationName, pAgentProfile, sortDirectives, true);

				// Return the first ticket that is NOT the active ticket
				for (int i = 0; (i < ticketQueue.length) && (nextTicket == null); i++) {
					// The active ticket is matched by repository id, so it is skipped even if the
					// queue returns a different item instance for it. With no active ticket, the
					// first queued ticket is taken.
					if (currentTicket == null || !ticketQueue[i].getRepositoryId().equals(currentTicket.getRepositoryId())) {
						nextTicket = ticketQueue[i];
					}
				}
			}
			catch (TicketingException e) {
				if (isLoggingError()) {
					logError(e.toString());
				}
			}
		}

		return nextTicket;
	}

	/**
	 * Take ownership of the ticket as needed (open, reopen or claim) based on
	 * the ticket state and current assignment.
	 * 
	 * @param pTicket
	 * @throws TicketingException
	 */
	public void workTicket(RepositoryItem pTicket, String pApplicationName, RepositoryItem pAgentProfile) throws TicketingException {

		// Order matters. A closed ticket is reopened; any other state that is not
		// open-and-non-pending is unsuspended. Only an open, non-pending ticket goes through the
		// assignment check below.
		TicketingManager ticketingManager = getTicketingManager();

		if (ticketingManager.isTicketClosed(pTicket)) {
			ticketingManager.reopenTicket(pApplicationName, pTicket, pAgentProfile, null);
		}
		else if (!ticketingManager.isTicketOpenNonPending(pTicket)) {
			ticketingManager.unsuspendTicket(pApplicationName, pTicket, pAgentProfile, null);
		}
		else {

			RepositoryItem currentlyAssigned = ticketingManager.getCurrentAgentAssignmentForTicket(pTicket);

			if (currentlyAssigned != null) {
				// Assignment is compared by repository id. A ticket already assigned to this agent
				// is left as is. One held by another agent is force-released first, so the claim
				// applies to a ticket no longer held.
				if (!currentlyAssigned.getRepositoryId().equals(pAgentProfile.getRepositoryId())) {
					// force release if currently assigned to another agent
					ticketingManager.releaseTicket(pApplicationName, pTicket, pAgentProfile, null, true);
					ticketingManager.claimTickets(pApplicationName, new RepositoryItem[] { pTicket }, pAgentProfile, null);
				}
			}
			else {
				ticketingManager.claimTickets(pApplicationName, new RepositoryItem[] { pTicket }, pAgentProfile, null);
			}
		}
	}

	/**
	 * Put the specified ticket to be ready, but not available for "Get Next"
	 * to pick up.
	 * 
	 * @param pTicket
	 *            The ticket to be deferred.
	 * @param pAgentProfile
	 *            The agent profile that will own the ticket.
	 * @param pApplicationName
	 *            usually TicketingConstants.FRAMEWORKAPPLICATIONNAME.
	 * @param pDate
	 *            The date at which the ticket should be made ready for
	 *            processing.
	 * @param pRetainOwnership
	 *            Whether the agent (current owner) should retain ownership while
	 *            the ticket is suspended.
	 * @param pReasonCode
	 *            The reason for which the ticket was deferred.
	 * @return A newly created ticket activity that describes the suspension.
	 */

	public RepositoryItem defer(RepositoryItem pTicket, RepositoryItem pAgentProfile, String pApplicationName, Date pDate, boolean pRetainOwnership, String pReasonCode)
			throws TicketingException {
		if (isLoggingDebug()) {
			logDebug("begin defer");
		}
		return getTicketingManager().suspendTicket(pApplicationName, pTicket, pAgentProfile, pReasonCode, pRetainOwnership, pDate);
	}

	/**
	 * Change the escalation level of a Ticket to pEscalationLevel and send an
	 * escalate ticket event.
	 * 
	 * @param pAgentProfile
	 *            The owner of the ticket.
	 * @param pApplicationName
	 *            usually TicketingConstants.FRAMEWORKAPPLICATIONNAME.
	 * @param pTicket
	 *            The ticket to be escalated.
	 * @param pEscalationLevel
	 *            The value of the ticket to be raised, up.
	 * @param pReasonCode
	 *            For the escalation.
	 * @return A newly created ticket activity that describes the escalation.
	 */
	public RepositoryItem escalate(RepositoryItem pTicket, RepositoryItem pAgentProfile, String pApplicationName, String pEscalationLevel, String pReasonCode) throws TicketingException {

		// The escalate event is sent only after the level change returns; if it throws, no event
		// goes out.
		RepositoryItem newActivity = getTicketingManager().changeTicketEscalationLevel(pApplicationName, pTicket, pAgentProfile, pReasonCode, pEscalationLevel);

		FrameworkEventTools eventTools = getEnvironmentTools().getEventTools();
		eventTools.sendEscalateTicketEvent(pTicket.getRepositoryId(), eventTools.populateAdditionalInfo());
		return newActivity;
	}

	/**
	 * Close the given ticket.
	 * 
	 * @param pTicket
	 *            The ticket to be closed.
	 * @param pAgentProfile
	 *            The closing agent.
	 * @param pApplicationName
	 *            usually TicketingConstants.FRAMEWORKAPPLICATIONNAME.
	 * @param pReasonCode
	 *            For the closing.
	 * @param pSubStatus
	 *            The substatus to close the ticket with.
	 * @return A newly created ticket activity that describes the closure.
	 */
	public RepositoryItem close(RepositoryItem pTicket, RepositoryItem pAgentProfile, String pApplicationName,
			String pReasonCode, String pSubStatus) throws TicketingException {

		TicketingManager tm = getTicketingManager();

		// Any work in progress is removed before closing. If the activity can no longer be found,
		// only the reference is cleared. If removing it fails, the error is logged, the reference
		// stays, and the ticket is still closed.
		String workInProgressID = tm.getWorkInProgress(pTicket);
		if (!StringUtils.isEmpty(workInProgressID)) {
			RepositoryItem workInProgress = tm.retrieveTicketActivity(pTicket, pAgentProfile, workInProgressID);

			if (workInProgress != null) {
				MutableRepository mutableRepository = (MutableRepository) workInProgress.getRepository();
				try {
					// The item is removed under the outbound message activity descriptor, so the
					// work-in-progress id is expected to name an item of that type.
					mutableRepository.removeItem(workInProgressID, tm.getOutboundMessageActivityItemDescriptorName());
					tm.setWorkInProgress(pTicket, null);
				}
				catch (RepositoryException e) {
					if (isLoggingError()) {
						logError(Messages.getString("unableToDeleteWorkInProgress"), e);//$NON-NLS-1$
					}
				}
			}
			else {
				tm.setWorkInProgress(pTicket, null);
			}
		}

		// The close event is sent only after closeTicket returns.
		RepositoryItem newActivity = getTicketingManager().closeTicket(pApplicationName, pTicket, pAgentProfile, pReasonCode, pSubStatus);

		FrameworkEventTools eventTools = getEnvironmentTools().getEventTools();
		eventTools.sendCloseTicketEvent(pTicket.getRepositoryId(), eventTools.populateAdditionalInfo());
		return newActivity;
	}

	/**
	 * Update/Accress recent tickets entry in the repository.
	 * 
	 * @param ticketId
	 * @param type
	 */
	public void updateRecentTickets(String ticketId, RecentTicketsType type) {
		// Keeps one entry per agent, ticket and type. An existing match only gets a fresh
		// timestamp; otherwise a new entry is saved. Every exception is swallowed and logged only
		// at debug level, so a failed update leaves no trace at default logging.
		try {
			Profile agentProfile = getEnvironmentTools().getAgentProfile();
			RecentTicketsService recentTicketsService = getProfileService().getRecentTicketsService();
			Collection recentTickets = recentTicketsService.getRecentTicketsByIdAndType(agentProfile.getRepositoryId(), type);

			RecentTickets recentTicket = recentTicketsService.createRecentTickets();
			recentTicket.setUserId(agentProfile.getRepositoryId());
			recentTicket.setTicketId(ticketId);
			recentTicket.setType(type);

			boolean foundTicket = false;
			for (Iterator iter = recentTickets.iterator(); iter.hasNext();) {
				// See if this ticket is already in the list
				RecentTickets item = (RecentTickets) iter.next();
				String itemUser = item.getUserId();

				// All three fields must match. An entry with a null user, ticket or type is never
				// treated as a match.
				if ((itemUser != null) && itemUser.equals(agentProfile.getRepositoryId())) {
					String itemTicket = item.getTicketId();

					if ((itemTicket != null) && itemTicket.equals(ticketId)) {
						RecentTicketsType itemType = item.getType();

						if ((itemType != null) && itemType.equals(type)) {
							// Just update timestamp.

							foundTicket = true;

							// If CurrentDate is not configured, this throws and the update fails
							// silently in the catch below.
							item.setLastUpdatedTimestamp(getCurrentDate().getTimeAsTimestamp());
							recentTicketsService.saveRecentTickets(item);
							break;
						}
					}
				}
			}

			if (!foundTicket) {
				RecentTickets recentTicketNew = recentTicketsService.createRecentTickets();
				recentTicketNew.setUserId(agentProfile.getRepositoryId());
				recentTicketNew.setTicketId(ticketId);
				recentTicketNew.setType(type);
				recentTicketNew.setLastUpdatedTimestamp(getCurrentDate().getTimeAsTimestamp());
				recentTicketsService.saveRecentTickets(recentTicketNew);
			}
		}
		catch (Exception e) {
			if (isLoggingDebug()) {
				logDebug("Unable to update recent tickets, might be a duplicate.", e); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Reassign the specified ticket to the specified assignee.
	 * 
	 * @return The newly created ticket activity, or null if the assignee was
	 *         not found.
	 */
	public RepositoryItem reassign(RepositoryItem pTicket, RepositoryItem pAgentProfile, String pAssigneeProfileId, String pApplicationName, String pReasonCode)
			throws TicketingException, RepositoryException {
		if (isLoggingDebug()) {
			logDebug("begin reassign");
		}

		// Returns null without reassigning when there is no ticket, no assignee id, or no profile
		// with that id.
		if ((pTicket == null) || StringUtils.isEmpty(pAssigneeProfileId)) {
			return null;
		}
		Repository agentProfRep = pAgentProfile.getRepository();
		// The assignee is looked up in the acting agent's repository under the same item
		// descriptor, so it must be the same kind of profile.
		RepositoryItem assignedAgentProfile = agentProfRep.getItem(pAssigneeProfileId, pAgentProfile.getItemDescriptor().getItemDescriptorName());
		if (assignedAgentProfile == null) {
			return null;
		}
		return getTicketingManager().reassignTicket(pApplicationName, pTicket, pAgentProfile, pReasonCode, null, assignedAgentProfile);
	}

	/**
	 * Reassign the specified ticket to the specified queue.
	 * 
	 * @return The newly created ticket activity
	 */
	public RepositoryItem sendToGroup(RepositoryItem pTicket, String pGroup, RepositoryItem pAgentProfile, String pApplicationName, String pReasonCode) throws TicketingException,
			RepositoryException {
		if (isLoggingDebug()) {
			logDebug("begin sendToGroup");
		}

		RepositoryView rv = getTicketingManager().getTicketQueueManager().getTicketQueueRepositoryView();
		QueryBuilder qb = rv.getQueryBuilder();
		// pGroup is a ticket queue id. Reassignment happens only when exactly one queue matches;
		// otherwise null is returned and nothing is reassigned.
		Query query = qb.createIdMatchingQuery(new String[] { pGroup });
		RepositoryItem[] ticketQueueItems = rv.executeQuery(query);
		RepositoryItem newActivity = null;
		if ((ticketQueueItems != null) && (ticketQueueItems.length == 1)) {
			newActivity = getTicketingManager().reassignTicket(pApplicationName, pTicket, pAgentProfile, pReasonCode, ticketQueueItems[0], null);
		}
		return newActivity;
	}

	/**
	 * Returns a list of {@link DynamicBeanMap} to get the TicketQueue id and
	 * display name
	 * 
	 * @return The list of DynamicBeanMap
	 * @see DynamicBeanMap
	 */
	public List getTicketQueues() {
		if (isLoggingDebug()) {
			logDebug("begin getTicketQueues");
		}

		// Collections.EMPTY_LIST is immutable. Callers get it when there are no queues or the
		// lookup fails, so they must not add to the result.
		List ticketQueuesList = Collections.EMPTY_LIST;

		try {
			RepositoryItem[] tqs = getTicketingManager().getTicketQueueManager().getTicketQueues();
			if ((tqs != null) && (tqs.length > 0)) {
				ticketQueuesList = new ArrayList(tqs.length);
				for (int i = 0; i < tqs.length; i++) {
					DynamicBeanMap group = new DynamicBeanMap(tqs[i], true);
					ticketQueuesList.add(group);
				}
			}
		}
		catch (TicketingException e) {
			if (isLoggingError()) {
				logError(e);
			}
		}

		return ticketQueuesList;

	}

	/**
	 * Returns the index ofor the next higher escalation level for the current
	 * ticket.
	 * 
	 * @return index of PossibleValue that is the next higher escalation level
	 *         after ticket's current level. if none found, return "1"
	 */
	public int getNextHigherEscalationLevelForCurrentTicket() {
		// Needs an active ticket; with none, the lookup below dereferences null.
		RepositoryItem item = getEnvironmentTools().getActiveTicket();
		return getNextHigherEscalationLevel(item);
	}

	/**
	 * Given a specified ticket, return the index ofor the next higher
	 * escalation level.
	 * 
	 * @param pTicket
	 *            The ticket to find the next-higher escalation level.
	 * @return index of PossibleValue that is the next higher escalation level
	 *         after ticket's current level. if none found, return "1"
	 */
	public int getNextHigherEscalationLevel(RepositoryItem pTicket) {
		// Returns the position after the label equal to the ticket's current level. For labels
		// [low, medium, high] and current level medium (index 1), the result is 2. A null or
		// unmatched level gives 1.
		List escLevels = getTicketingManager().getPossibleTicketEscalationLevelValues();

		String currentLevel = (String) pTicket.getPropertyValue(getTicketingManager().getTicketPropertyManager().getEscalationLevelPropertyName());
		int i = 0, nextLevel = 1;
		for (Iterator iter = escLevels.listIterator(); iter.hasNext();) {
			PossibleValues.EnumeratedOptionPossibleValue escLevel = (PossibleValues.EnumeratedOptionPossibleValue) iter.next();
			if ((escLevel.getLabel()).equals(currentLevel)) {
				nextLevel = (i + 1);
				break;
			}
			i++;
		}
		return nextLevel;
	}

	/**
	 * Release the specified ticket from the current ticket.
	 * 
	 * @param pTicket
	 *            the ticket to be released.
	 * @param pAgentProfile
	 *            the owner of the ticket.
	 * @param pApplicationName
	 *            usually TicketingConstants.FRAMEWORKAPPLICATIONNAME.
	 * @param pReasonCode
	 *            for releasing.
	 * @param pForced
	 *            whether or not the release can be forced.
	 * @return A newly created ticket activity that describes the release.
	 */
	public RepositoryItem release(RepositoryItem pTicket, RepositoryItem pAgentProfile, String pApplicationName, String pReasonCode, boolean pForced) throws TicketingException,
			RepositoryException {
		if (isLoggingDebug()) {
			logDebug("begin release");
		}

		return getTicketingManager().releaseTicket(pApplicationName, pTicket, pAgentProfile, pReasonCode, pForced);
	}

	/**
	 * Get all agents that exist in the system.
	 * 
	 * @return The list of all agent profiles.
	 */
	public List getAllAgents() {
		if (isLoggingDebug()) {
			logDebug("begin getAllAgents");
		}
		// Stays Collections.EMPTY_LIST, which is immutable, when no agents are found or the query
		// fails. Otherwise it is a fixed-size list backed by the query result array.
		List agentsList = Collections.EMPTY_LIST;
		EnvironmentTools envtools = getEnvironmentTools();
		try {
			Repository agentRepository = envtools.getInternalProfileRepository();

			// Falls back to the repository's default view when there is no view for the agent user
			// type.
			RepositoryView agentView = agentRepository.getView(envtools.getAgentUserType());
			if (agentView == null) {
				agentView = agentRepository.getView(agentRepository.getDefaultViewName());
			}
			QueryBuilder qb = agentView.getQueryBuilder();
			Query allAgentsQuery = qb.createUnconstrainedQuery();
			SortDirectives sortdirective = new SortDirectives();
			// Agents are returned sorted by login.
			SortDirective sortByLogin = new SortDirective(envtools.getProfileTools().getPropertyManager().getLoginPropertyName(), SortDirective.DIR_ASCENDING, false);
			sortdirective.addDirective(sortByLogin);

			RepositoryItem[] agents = agentView.executeQuery(allAgentsQuery, sortdirective);
			if ((agents != null) && (agents.length > 0)) {
				agentsList = Arrays.asList(agents);
			}
		}
		catch (RepositoryException e) {
			if (isLoggingError()) {
				logError(e);
			}
		}

		return agentsList;
	}

}
