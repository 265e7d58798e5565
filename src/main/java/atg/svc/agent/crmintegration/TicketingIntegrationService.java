/*
 * Links local tickets to tickets of an external system through the TicketingManager. findTicket
 * runs the configured query with the external system and id. createTicket makes a ticket with the
 * configured source application and channel and records its external link. changeExternalTicketId
 * finds a ticket by its old external id, records the new id and saves the ticket on behalf of an
 * agent profile. Its other overload takes a login and password, looks the profile up through
 * ProfileTools, and turns failures into a false result.
 */
package atg.svc.agent.crmintegration;

import atg.nucleus.GenericService;
import atg.repository.RepositoryItem;
import atg.ticketing.TicketingException;
import atg.ticketing.TicketingManager;
import atg.userprofiling.ProfileTools;

/**
 * Creates, finds and updates tickets that are linked to tickets of an
 * external ticket system.
 */
public class TicketingIntegrationService extends GenericService {

	public static String CLASS_VERSION = "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/crmintegration/TicketingIntegrationService.java#3 $$Change: 1174351 $";

	private TicketingManager mTicketingManager;
	private String mSourceApplication;
	private String mCreationChannel;
	/**
	 * Query text passed to searchTickets with two parameters, the external system first and the
	 * external id second.
	 */
	private String mFindTicketQuery;
	private boolean mSaveTicketOnCreate;
	private ProfileTools mProfileTools;

	public TicketingIntegrationService() {
		super();
	}
	
	public void setTicketingManager(TicketingManager pTicketingManager) {
		mTicketingManager = pTicketingManager;
	}
	
	public TicketingManager getTicketingManager() {
		return mTicketingManager;
	}

	public void setSourceApplication(String pSourceApplication) {
		mSourceApplication = pSourceApplication;
	}
	
	public String getSourceApplication() {
		return mSourceApplication;
	}

  /**
   * @param pCreationChannel the "creationChannel" to set
   */
  public void setCreationChannel(String pCreationChannel) {
    mCreationChannel = pCreationChannel;
  }

  /**
   * @return the "creationChannel"
   */
  public String getCreationChannel() {
    return mCreationChannel;
  }

  public void setFindTicketQuery(String pFindTicketQuery) {
	  mFindTicketQuery = pFindTicketQuery;
  }
  
  public String getFindTicketQuery() {
	  return mFindTicketQuery;
  }
  
  public void setSaveTicketOnCreate(boolean pSaveTicketOnCreate) {
	  mSaveTicketOnCreate = pSaveTicketOnCreate;
  }
  
  public boolean isSaveTicketOnCreate() {
	  return mSaveTicketOnCreate;
  }
  
  public void setProfileTools(ProfileTools pProfileTools) {
	  mProfileTools = pProfileTools;
  }
  
  public ProfileTools getProfileTools() {
	  return mProfileTools;
  }

  public boolean changeExternalTicketId(String pExternalTicketSystem, String pOldExternalTicketId, String pNewExternalTicketId, String pLogin, String pPassword) {

	  boolean success = false;
	  RepositoryItem agentProfile = null;
    
	  // Without a login no profile is looked up and the method returns false. A null password is
	  // passed on as null.
	  if (pLogin != null) {
		  if (pPassword != null) {
			  agentProfile = getProfileTools().getItem(pLogin, pPassword);
		  } else {
			  agentProfile = getProfileTools().getItem(pLogin, null);
		  }
	  }

	  // A TicketingException is logged and reported as false rather than thrown.
	  try {
		  if (agentProfile != null) {
			  success = changeExternalTicketId(pExternalTicketSystem, pOldExternalTicketId, pNewExternalTicketId, agentProfile);
		  }
	  } catch (TicketingException e) {
		  if (isLoggingError()) {
			  logError(e);
		  }
	  }

	  return success;

  }
  
  /**
   * Returns true only when a ticket with the old id is found. Exceptions from setting or saving
   * the id propagate, and in that case the failure debug message is not written.
   */
  public boolean changeExternalTicketId(String pExternalTicketSystem, String pOldExternalTicketId, String pNewExternalTicketId, RepositoryItem pAgentProfile) throws TicketingException {
	  
	  boolean success = false;

	  RepositoryItem ticket = findTicket(pExternalTicketSystem, pOldExternalTicketId);

	  if (ticket != null) {

		  getTicketingManager().setExternalTicket(ticket, pExternalTicketSystem, pNewExternalTicketId);
		  getTicketingManager().saveTicket(ticket, pAgentProfile);
		  
		  success = true;

		  if (this.isLoggingDebug() && success) {
			  logDebug("success: changed external ticket id from: " + pOldExternalTicketId + " to: " + pNewExternalTicketId + " on ticket: " + ticket.getRepositoryId() + " for system: " + pExternalTicketSystem );
		  }
	  }
	  
	  if (!success && this.isLoggingDebug()) {
		  logDebug("failed: could not change external ticket id from: " + pOldExternalTicketId + " to: " + pNewExternalTicketId + " for system: " + pExternalTicketSystem );		  
	  }
	  
	  return success;
	  
  }
  
  public RepositoryItem createTicket(String pExternalTicketSystem, String pExternalTicketId, RepositoryItem pAgentProfile) throws TicketingException {
	  
	  RepositoryItem ticket = getTicketingManager().createTicket(getSourceApplication(), pAgentProfile, null, getCreationChannel(), null);
	  
	  // When enabled, the ticket is saved before the external link is set on it.
	  if (isSaveTicketOnCreate()) {
		  getTicketingManager().saveTicket(ticket, pAgentProfile);
	  }
	  getTicketingManager().setExternalTicket(ticket, pExternalTicketSystem, pExternalTicketId);
	  
	  return ticket;
	  
  }
  
  public RepositoryItem findTicket(String pExternalTicketSystem, String pExternalTicketId) throws TicketingException {
	  
	  String[] params = {pExternalTicketSystem, pExternalTicketId};
	  RepositoryItem[] results = getTicketingManager().searchTickets(getFindTicketQuery(), params);
	  // When several tickets match, the first one the search returns is used. No match gives null.
	  if (results != null && results.length >= 1) {
		  return results[0];
	  } else {
		  return null;
	  }
	  
  }
  
}
