package atg.svc.agent.environment;

import atg.core.util.ResourceUtils;
import atg.service.dynamo.LangLicense;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Bean that maintains the state of environment changes. The state
 * information includes the change details objects, user input, and intermediate state objects.
 */
public class EnvironmentChangeState
{
  public static String CLASS_VERSION="$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/environment/EnvironmentChangeState.java#3 $$Change: 1174351 $";
  
  static final String MY_RESOURCE_NAME = "atg.svc.agent.environment.Resources";
  /**
   * Resource bundle for this class's messages.
   */
  private static ResourceBundle sResourceBundle = ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());
  
  /**
   * The application name corresponding to the environment change session 
   */
  protected String mApplicationName;
  
  /**
   * Map of intermediary state data that could be used by event listeners and/or method
   * handlers.
   */
  protected Map mStateData;
  
  /**
   * Map of parameters used in the processing of the environment change session 
   */
  protected Map mInputParameters;
  
  /**
   * The environment change key for the environment change session
   */
  protected String mEnvironmentChangeKey;
  
  /**
   * A Map containing EnvironmentChangeDetail objects, mapped by their environment
   * item name.
   */
  protected Map mEnvironmentChangeDetails;
  
  /**
   * The path for the EnvironmentChangeFormHandler component used to set the
   * environment change state, in case of any handler lookups needed in the
   * redirect flows. 
   */
  protected String mChangeFormHandlerPath;
  
  /**
   * The EnvironmentChangeFormHandler component from which this state was set.
   */
  EnvironmentChangeFormHandler mEnvironmentChangeFormHandler;
  
  /**
   * A list of all warnings for the environment change session
   */
  protected List mAllWarnings;
  
  /**
   * The ticket disposition options for handling the active ticket if 
   * saved to the db.
   */
  protected TicketDispositionOptions mTicketDispositionOptions;
  
  public EnvironmentChangeState()
  { }
  
  public EnvironmentChangeState(String pEnvironmentChangeKey)
  {
    mEnvironmentChangeKey = pEnvironmentChangeKey;
  }
  
  /**
   * Simple convenience method to initialize the state.
   *
   */
  public void initialize(String pApplicationName,
                         String pEnvironmentChangeKey,
                         Map pInputParameters)
  {
    // Clears the disposition options, so the next getter returns a "save" default. The form
    // handler reference, its path and the apply exception are left as they were.
    mApplicationName = pApplicationName;
    // Nulled collections are recreated empty by their lazy getters, so after a reset callers still
    // never see null from them.
    mStateData = null;
    mEnvironmentChangeKey = pEnvironmentChangeKey;
    mInputParameters = pInputParameters;
    mProcessActiveTicketDisposition = false;
    mTicketDispositionOptions = null; 
    mEnvironmentChangeDetails = null;
    mAllWarnings = null;
  }  
  
  /**
   * Simple convenience method to initialize the state.
   *
   */
  public void initialize(String pApplicationName,
                         String pEnvironmentChangeKey,
                         Map pInputParameters,
                         TicketDispositionOptions pTicketDispositionOptions)
  {
    // Resets everything except the apply exception, including the handler reference and path. A
    // null pTicketDispositionOptions becomes "save" on the next getTicketDispositionOptions call.
    mApplicationName = pApplicationName;
    mStateData = null;
    mEnvironmentChangeKey = pEnvironmentChangeKey;
    mInputParameters = pInputParameters;
    mProcessActiveTicketDisposition = false;
    mTicketDispositionOptions = pTicketDispositionOptions; 
    mEnvironmentChangeDetails = null;
    mAllWarnings = null;
    mEnvironmentChangeFormHandler = null;
    mChangeFormHandlerPath = null;
  }  
  
  public String getApplicationName()
  { return mApplicationName; }
  
  
  public void setApplicationName(String pApplicationName)
  { mApplicationName = pApplicationName; }
  
  
  protected Map getStateDataMap()
  {
    if(mStateData == null)
    {
      mStateData = new HashMap();
    }
    return mStateData;
  }
  
  public Object getStateData(Object pStateDataKey)
  { return getStateDataMap().get(pStateDataKey);}
  
  public void addStateData(Object pStateDataKey, Object pStateDataObject)
  { getStateDataMap().put(pStateDataKey, pStateDataObject); }
  
  public void removeStateData(Object pStateDataKey)
  { getStateDataMap().remove(pStateDataKey); }
  
  public Map getInputParameters()
  { 
    // Never returns null. An empty map is created and stored when none was set.
    if(mInputParameters == null)
    {
      mInputParameters = new HashMap();
    }
    return mInputParameters;
  }
  
  public void setInputParameters(Map pInputParameters)
  { mInputParameters = pInputParameters;}
  
  public Object getInputParameter(String pParameterName)
  { return getInputParameters().get(pParameterName); }
  
  public String getEnvironmentChangeKey()
  { return mEnvironmentChangeKey; }
  
  public void setEnvironmentChangeKey(String pEnvironmentChangeKey)
  { mEnvironmentChangeKey = pEnvironmentChangeKey; }
  
  protected Map getEnvironmentChangeDetails()
  {
    if(mEnvironmentChangeDetails == null)
    {
      // A LinkedHashMap keeps the details in insertion order, so getEnvironmentChanges returns
      // them in the order they were added.
      mEnvironmentChangeDetails = new LinkedHashMap();
    }
    return mEnvironmentChangeDetails;
  }
  
    /**
     * Adds the provided EnvironmentChangeDetail object for your processing using
     * the EnvironmentTools.applyChanges method.
     * 
     * @param pEnvironmentChangeDetail the environment change detail to add
     * @exception EnvironmentChangeDetailConflict if the provided detail is different than one
     * previously added for the same object type via this method. This method is expected to be
     * called with a consistent detail object being provided.
     * @exception EnvironmentException 
     */
    public void addChangeDetail(EnvironmentChangeDetail pEnvironmentChangeDetail)
        throws EnvironmentChangeDetailConflict, EnvironmentException {
        // Details are keyed by object name, and equals decides between a duplicate and a conflict.
        // Re-adding an equal detail is a no-op that keeps the first instance stored.
        EnvironmentChangeDetail existingDetail = getEnvironmentChangeDetail(pEnvironmentChangeDetail.getObjectName());
        //if the change details exist, then ensure that the new change detail 
        //for the same object name matches with the existing detail.
        //a change to any part of the new environment change state might result 
        //in new change details for objects, even though nothing is changing 
        //on them, so it is possible that change details are added back to the 
        //environment change state.
        if (existingDetail != null) {
            if (!pEnvironmentChangeDetail.equals(existingDetail)) {
                Object[] args = new Object[] { pEnvironmentChangeDetail.getObjectName() };
                EnvironmentChangeDetailConflict e = new EnvironmentChangeDetailConflict(ResourceUtils.getMsgResource("changeDetailConflict", 
                                                                                                                     MY_RESOURCE_NAME, 
                                                                                                                     sResourceBundle, 
                                                                                                                     args));
                // The conflict carries the stored detail so the caller can see what the new one
                // clashed with.
                e.setConflictingEnvironmentChangeDetail(existingDetail);
                throw e;
            }
        } else {
            getEnvironmentChangeDetails().put(pEnvironmentChangeDetail.getObjectName(),
                                              pEnvironmentChangeDetail);
        }
    }

  public EnvironmentChangeDetail getEnvironmentChangeDetail(String pEnvironmentObjectName)
  {
    return (EnvironmentChangeDetail)getEnvironmentChangeDetails().get(pEnvironmentObjectName);
  }

  
  public List getEnvironmentChanges() {
    Map map = getEnvironmentChangeDetails();
    // Returns a read-only snapshot. Later additions are not reflected, and callers cannot modify
    // the stored details. An empty map yields an empty unmodifiable list.
    List changes = new ArrayList();
    if (map.size() > 0) {
      changes.addAll(map.values());
    }
    return Collections.unmodifiableList(changes);
  }

  
  public boolean isNewObjectEnvironmentChangeDetail(String pEnvironmentObjectName)
  {
    // Returns false when no detail is registered under the name.
    EnvironmentChangeDetail ecd = getEnvironmentChangeDetail(pEnvironmentObjectName);
    if (ecd == null)
    {
      return false;
    }
    return ecd.isCreateNewObject();
  }
  
  public String getEnvironmentChangeDetailNewId(String pEnvironmentObjectName)
  {
    EnvironmentChangeDetail ecd = getEnvironmentChangeDetail(pEnvironmentObjectName);
    // Returns null when no detail is registered under the name.
    if (ecd == null)
    {
      return null;
    }
    return ecd.getNewObjectId();
  }
  
  
  /**
   * @return the changeFormHandlerPath
   */
  public String getChangeFormHandlerPath()
  {
    return mChangeFormHandlerPath;
  }


  /**
   * @param pChangeFormHandlerPath the changeFormHandlerPath to set
   */
  public void setChangeFormHandlerPath(String pChangeFormHandlerPath)
  {
    mChangeFormHandlerPath = pChangeFormHandlerPath;
  }


  /**
   * @return the environmentChangeFormHandler
   */
  public EnvironmentChangeFormHandler getEnvironmentChangeFormHandler()
  {
    return mEnvironmentChangeFormHandler;
  }


  /**
   * @param pEnvironmentChangeFormHandler the environmentChangeFormHandler to set
   */
  public void setEnvironmentChangeFormHandler(EnvironmentChangeFormHandler pEnvironmentChangeFormHandler)
  {
    mEnvironmentChangeFormHandler = pEnvironmentChangeFormHandler;
  }


  public boolean isNewActiveCustomerDetail()
  {
    // "envActiveCustomer", "envActiveTicket" and "currentSite" must match the object names used
    // when the details are added.
    return isNewObjectEnvironmentChangeDetail("envActiveCustomer");
  }
  
  public String getNewActiveCustomerId()
  {
    return getEnvironmentChangeDetailNewId("envActiveCustomer");
  }
  
  public boolean isNewActiveTicketDetail()
  {
    return isNewObjectEnvironmentChangeDetail("envActiveTicket");
  }
  
  public String getNewActiveTicketId()
  {
    return getEnvironmentChangeDetailNewId("envActiveTicket");
  }
  
  public boolean isActiveTicketChanging()
  {
    // True whenever any detail is registered under "envActiveTicket", whatever its old and new
    // values are.
    if(isChangeDetail("envActiveTicket"))
    {
      return true;
    }
    return false;
  }
  
  public EnvironmentChangeDetail getActiveTicketDetail()
  {
    return getEnvironmentChangeDetail("envActiveTicket");
  }
  
  public EnvironmentChangeDetail getActiveCustomerDetail()
  {
    return getEnvironmentChangeDetail("envActiveCustomer");
  }
  
  public EnvironmentChangeDetail getActiveSiteDetail()
  {
    return getEnvironmentChangeDetail("currentSite");
  }
  
  public boolean isChangeDetail(String pObjectName)
  {
    if(getEnvironmentChangeDetails().get(pObjectName) != null)
    {
      return true;
    }
    return false;
  }
  
  public boolean isActiveCustomerChanging()
  {
    if(isChangeDetail("envActiveCustomer"))
    {
      return true;
    }
    return false;
  }
  
  /**
   * Returns all the warnings for the environment change session
   */
  public List getAllWarnings()
  {
    if(mAllWarnings == null)
    {
      mAllWarnings = new ArrayList();
    }
    return mAllWarnings;
  }
  
  /**
   * Adds the  warning to the list of warnings for the environment change session
   */
  public void addWarning(String pWarning)
  {
    getAllWarnings().add(pWarning);
  }
  
  /**
   * Adds the  list of warnings to the list of warnings for the environment change session
   */
  public void addWarnings(List pWarnings)
  { getAllWarnings().addAll(pWarnings); }
  
  /**
   * Returns true if the warnings for the environment change session are not
   * empty. Otherwise this returns false
   */
  public boolean isWarnings()
  {
    List warnings = getAllWarnings();
    // getAllWarnings never returns null, so this reduces to a non-empty check.
    if(warnings != null && warnings.size() > 0)
    {
      return true;
    }
    return false;
  }
  

  /**
   * The ticket disposition options for handling the active ticket if 
   * saved to the db.
   */
  public TicketDispositionOptions getTicketDispositionOptions()
  { 
    if (mTicketDispositionOptions == null)
    {
      // Defaults to "save" when no options were supplied. The form handler's prompt check exempts
      // only "autodiscard", so this default still prompts.
      mTicketDispositionOptions = new TicketDispositionOptions("save");
    }
    return mTicketDispositionOptions;
  }
  public void setTicketDispositionOptions(TicketDispositionOptions pTicketDispositionOptions)
  { mTicketDispositionOptions = pTicketDispositionOptions; }

  /**
   * Returns true if the active ticket disposition handling needs to be 
   * processed upon the environment change session
   */
  protected boolean mProcessActiveTicketDisposition=false;
  
  public boolean isProcessActiveTicketDisposition()
  {  return mProcessActiveTicketDisposition; }

  public void setProcessActiveTicketDisposition(boolean pProcessActiveTicketDisposition)
  { mProcessActiveTicketDisposition = pProcessActiveTicketDisposition; }

  /**
   * The throwable if any occurring on processing the environment 
   * changes during the environment change apply
   */
  protected Throwable mApplyException;
    
  public Throwable getApplyException()
  { return mApplyException; }

  public void setApplyException(Throwable pApplyException)
  { mApplyException = pApplyException; }
  
  public String toString()
  {
    // The lazy getters called below create an empty input map, detail map and warnings list when
    // they are absent, so printing the state can change its fields from null to empty.
    StringBuffer sb = new StringBuffer("EnvironmentChangeState:");
    sb.append(System.getProperty("line.separator"));
    sb.append(" Change Key: ").append(mEnvironmentChangeKey);
    sb.append(System.getProperty("line.separator"));
    sb.append(" Applicaton Name: ").append(mApplicationName);
    sb.append(System.getProperty("line.separator"));
    sb.append(" Input parameters: ").append(getInputParameters().toString());
    sb.append(System.getProperty("line.separator"));
    sb.append(" Change Details: ").append(getEnvironmentChangeDetails());
    sb.append(System.getProperty("line.separator"));
    sb.append(" Process Disposition: ").append(mProcessActiveTicketDisposition);
    sb.append(System.getProperty("line.separator"));
    sb.append(" Warnings: ").append(getAllWarnings());
    sb.append(System.getProperty("line.separator"));
    return sb.toString();
  }
}
