package atg.svc.agent.environment;

import atg.agent.events.AgentMessagingTools;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.service.idgen.IdGenerator;
import atg.service.idgen.IdGeneratorException;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * This class holds information about the current support call
 * including time information. There two methods to start and end a call.
 * </p>
 */

public class CallState extends GenericService {
  //-----------------------------------------------------------------------------------
  // Constants.
  //-----------------------------------------------------------------------------------

  /** Class version string. */
  public static final String CLASS_VERSION = "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/environment/CallState.java#3 $$Change: 1174351 $";

  
  //-----------------------------------------------------------------------------------
  // Variables.
  //-----------------------------------------------------------------------------------
  
  protected boolean mCallActive = false;
  
  //-----------------------------------
  // property: AgentMessagingTools
  //-------------------------------------  
  AgentMessagingTools mAgentMessagingTools;
  public void setAgentMessagingTools(AgentMessagingTools pAgentMessagingTools){mAgentMessagingTools = pAgentMessagingTools;}
  public AgentMessagingTools getAgentMessagingTools(){return mAgentMessagingTools;}

  //-----------------------------------
  // property: Environment Tools.
  // Holds reference to the active customer.
  //-------------------------------------  
  EnvironmentTools mEnvironmentTools;
  public void setEnvironmentTools(EnvironmentTools pEnvironmentTools){mEnvironmentTools = pEnvironmentTools;}
  public EnvironmentTools getEnvironmentTools(){return mEnvironmentTools;}

  //-----------------------------------
  // property: Call Id
  // Gnerated Call Id.
  //-------------------------------------  
  String mGeneratedCallId;
  public void setGeneratedCallId(String pGeneratedCallId){mGeneratedCallId = pGeneratedCallId;}
  public String getGeneratedCallId(){return mGeneratedCallId;}
  
  //-----------------------------------
  // property: Id Generator
  //-------------------------------------  
  IdGenerator mIdGenerator;
  public IdGenerator getIdGenerator () {return mIdGenerator;}
  public void setIdGenerator (IdGenerator pIdGenerator) {mIdGenerator = pIdGenerator;}
    
  //-----------------------------------
  // property: IdSpaceName
  //-------------------------------------  
  String mIdSpaceName;
  public String getIdSpaceName () {return mIdSpaceName;}
  public void setIdSpaceName (String pIdSpaceName) {mIdSpaceName = pIdSpaceName;}

  //-----------------------------------
  // property: startTime
  //-------------------------------------  
  Date startTime;
  public Date getStartTime() {return startTime;}
  public void setStartTime(Date startTime) {this.startTime = startTime;}
  
  //-----------------------------------
  // property: StateDataMap
  //-------------------------------------  
  protected Map mStateData;
  /**
   * The map is created lazily, so this never returns null; after initializeNewCall drops it, the
   * next access creates a fresh empty map.
   */
  public Map getStateDataMap() {
    if(mStateData == null) {
      mStateData = new HashMap();
    }
    
    return mStateData;
  }
  public void setStateDataMap(Map pStateData) {
    mStateData = pStateData;
  }
  
  /**
   * Get the state data object associated with the key passed.
   * @param  pStateDataKey - key at which the object is stored.
   */
  public Object getStateData (Object pStateDataKey) {
    return getStateDataMap().get(pStateDataKey);
  }
  
  /**
   * Adds the state data object to the map keyed on pStateDataKey.
   * @param  pStateDataKey - key at which the object is to be stored.
   */  
  public void addStateData (Object pStateDataKey, Object pStateDataObject) {
    getStateDataMap().put(pStateDataKey, pStateDataObject);
  }
    
  /**
   * Removes the state data object keyed on pStateDataKey.
   * @param  pStateDataKey - key to remove object.
   */  
  public void removeStateData (Object pStateDataKey) {
    getStateDataMap().remove(pStateDataKey);
  }
  
  /** 
   * This initializes the state for a new call. 
   *
   */
  public void initializeNewCall(){
    // Starting a call while one is active just overwrites the previous call's state; this class
    // sends no end event for it.
    setCallActive(true);
    // The map is replaced, not cleared, so a map supplied through setStateDataMap, or one held by
    // earlier callers, keeps its old entries.
    mStateData = null;
    generateCallId();    
    setStartTime(new Date());
  }
  
  /** 
   * end a call
   */
  public void endCall(){
    // Only the flag changes; the call id, start time and state data stay readable after the call
    // ends.
    setCallActive(false);
  }
   
  /** Generates a Call ID  */
  public String generateCallId(){
    String callId = null;
    try{
      // On IdGeneratorException the id becomes null and is still stored and returned, so callers
      // must allow a null call id.
      callId = getIdGenerator().generateStringId(getIdSpaceName());
    }
    catch(IdGeneratorException e) {
      //ignore
    }
    setGeneratedCallId(callId);
    return callId;
  }

  public void setCallActive(boolean pCallActive){mCallActive = pCallActive;}
  public boolean isCallActive(){return mCallActive;}

  /**
   * Overriding this function to detect when the
   * call has been terminated - So that we can fire the
   * CallEnded Event.
   * @see atg.nucleus.GenericService#doStopService()
   */
  public void doStopService() throws ServiceException {
    // The end event is sent only for a call still active when the service stops. endCall runs
    // first, so the flag is already false while the event is sent.
    if(isCallActive()) {
      endCall();
      // The profile id is read from the active customer at stop time, and the end time is now.
      getAgentMessagingTools().sendEndCallEvent(
          getEnvironmentTools().getActiveCustomerProfile().getRepositoryId(),
          null,
          getGeneratedCallId(),
          getStartTime(),
          new Date());
    }    
    // The parent stop runs whether or not a call was active.
    super.doStopService(); 
  }

}
