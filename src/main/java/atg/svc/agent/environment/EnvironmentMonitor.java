package atg.svc.agent.environment;

import atg.agent.events.AgentMessagingTools;
import atg.nucleus.GenericService;
import atg.repository.MutableRepositoryItem;

/**
 * This class is extended by different service classes (e.g. tickets) 
 * which need to be notified of certain changes in 
 * the agent environment (e.g. when the active external customer is 
 * changed).<p>
 *
 * The order of operations for applying changes to an environment 
 * is as follows:<ul>
 * <li>generateChangeDetails(EnvironmentChangeState pEnvironmentChangeStuff)
 * <br>This methods call should translate the methods on the EnvironmentTools
 *     interface into recorded details, and should make sure to
 *     check for conflicts that occur.</li>
 * <li>createWarningsForEnvironmentChange(EnvironmentChangeState pEnvironmentChangeStuff)
 * <br>This method call should do checks and create warnings for custom logic.</li>
 * <li>preApplyChanges(EnvironmentChangeState pEnvironmentChangeStuff)
 * <br>This call is before the changes are applied in a transaction.
 *      This would be used for any service calls to get data (such as appeasements 
 *      return).</li>
 * <li>applyChanges(EnvironmentChangeState pEnvironmentChangeStuff)
 * <br>This call applies the changes to data stores.
 *     This would be done in a transaction and should <b>only</b> do data store access 
 *     (no service calls).
 * <li>postApplyChanges(EnvironmentChangeState pEnvironmentChangeStuff)
 * <br>This would be used for any required post-data store logic.
 * </ul>
 */

public abstract class EnvironmentMonitor
  extends GenericService
{
  //-------------------------------------
  static public String CLASS_VERSION =
    "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/environment/EnvironmentMonitor.java#3 $$Change: 1174351 $";

  //-------------------------------------
  // property: AgentMessagingTools 
  //-------------------------------------
  AgentMessagingTools mAgentMessagingTools;

  /**
   * Sets a reference to the AgentMessagingTools component.  
   * This will normally be a property referring to a component
   * in the same script file.
   */
  public void setAgentMessagingTools (AgentMessagingTools pAgentMessagingTools)
  {
    // The field has no default value; it is null until the property is set.
    mAgentMessagingTools = pAgentMessagingTools;
  }

  /**
   * Gets the reference to the AgentMessagingTools component.
   */
  public AgentMessagingTools getAgentMessagingTools ()
  {
    return mAgentMessagingTools;
  }

  //-------------------------------------
  // property: EnvironmentTools
  //-------------------------------------
  protected EnvironmentTools mEnvironmentTools;

  /**
   * Returns the value of the EnvironmentTools property.
   */
  public EnvironmentTools getEnvironmentTools ()
  {
    return mEnvironmentTools;
  }

  /**
   * Sets the value of the EnvironmentTools property.
   */
  public void setEnvironmentTools (EnvironmentTools pEnvironmentTools)
  {
    // The field is protected, so subclasses may read it directly rather than through the getter.
    // It stays null until configured.
    mEnvironmentTools = pEnvironmentTools;
  }

  //-------------------------------------
  // Methods
  //-------------------------------------

  /**
   * Generates any change details as needed and connects them onto the change state.
   * @param pEnvironmentChangeState The change state for the extant change.
   * @param pDependentDetail The detail that this change is dependent upon.  This 
   *                         will be null for originating changes.  For dependent 
   *                         (cascading) changes this will be non-null.
   * @throws EnvironmentException if an unexpected condition prevents generating 
   *                              the change details.
   * @throws EnvironmentChangeDetailConflict If there's a conflict with this change.
   *                              Conflicts can be any logical ordering problem (such 
   *                              as closing a ticket when it's being edited) or 
   *                              order of operations issue (such as having a 
   *                              have a change profile after a start call).
   */
  public void generateChangeDetails (EnvironmentChangeState pEnvironmentChangeState,
                                     EnvironmentChangeDetail pDependentDetail)
    throws EnvironmentException
  {
    // The key is read before branching, so a null change state fails here on both paths. Only the
    // originating path uses the key. A cascaded change is generated from the detail it depends on,
    // and it can still reach the key through the change state.
    String chgKey = pEnvironmentChangeState.getEnvironmentChangeKey();
    // Dispatch rule: a null dependent detail means an originating change, driven by the change
    // key. A non-null detail means a cascade triggered by another detail. Subclasses must not pass
    // a detail for a fresh request, or it is handled as a cascade. Conflicts thrown by either path
    // are not caught here and reach the caller.
    if (pDependentDetail == null) {
      // If there's no dependent detail this is a normal change request (not a dependent one).
      generateChangeDetailsForChangeKey(chgKey, pEnvironmentChangeState);
    } else {
      // This is handling of cascade changes based on what the dependent detail is.
      generateDependentChangeDetails(pDependentDetail, pEnvironmentChangeState);
    }
  }

  /**
   * This method is called to generate a change detail based on the
   * EnvironmentTools method calls that are being made.  This method
   * will check for any detail conflicts that occur.  If there are
   * conflicts the EnvironmentChangeDetailConflict exception
   * will be thrown.
   */
  protected abstract void generateChangeDetailsForChangeKey (String pChangeKey,
                                                             EnvironmentChangeState pEnvironmentChangeState)
    throws EnvironmentChangeDetailConflict,
           EnvironmentException;

  /**
   * This method is called to generate a cascaded change detail based on
   * the detail that this detail depends upon.  This method
   * will check for any detail conflicts that occur.  If there are
   * conflicts the EnvironmentChangeDetailConflict exception
   * will be thrown.
   */
  protected abstract void generateDependentChangeDetails (EnvironmentChangeDetail pDependentDetail,
                                                          EnvironmentChangeState pEnvironmentChangeState)
    throws EnvironmentChangeDetailConflict,
           EnvironmentException;

  /**
   * This method is called prior to the changes being applied for
   * any other processing required (such as service calls to appease).
   * This is before the applyChanges call begins its transaction.
   */
  public void preApplyChanges (EnvironmentChangeState pEnvironmentChangeState)
    throws EnvironmentException
  {
    /* a default implementation */
  }

  /**
   * This method is called to apply the change detail to the data
   * store.  This method is called in a transaction for the 
   * environment change.
   */
  public abstract void applyChanges (EnvironmentChangeState pEnvironmentChangeState)
    throws EnvironmentException;

  /**
   * A callback for monitors to do any necessary cleanup if the change could not be
   * completed because some other monitor's component changes could not be applied.
   * @param pEnvironmentChangeState The change state for the extant change.
   */
  public void revertChanges (EnvironmentChangeState pEnvironmentChangeState)
  {
  }

  /**
   * This method is called after the change has been applied.  If there
   * are any external changes by an monitor that would need to be
   * reverted should the operation not be committed/used (as in
   * a preview), the monitor could perform those reversions/changes
   * at this point.
   */
  public void postApplyChanges (EnvironmentChangeState pEnvironmentChangeState)
    throws EnvironmentException
  {
    /* a default implementation */
  }

  /**
   * Creates any warnings that need to be added to the change state.
   */
  public void createWarningsForEnvironmentChange (EnvironmentChangeState pEnvironmentChangeState)
    throws EnvironmentException
  {
    /* a default implementation */
  }

  /**
   * Retrieves a value from the current environment.  The object
   * must have a key specified and it returns the value only if
   * it is known about from the monitor.
   */
  public abstract Object getEnvironmentObject (String pKey)
    throws EnvironmentException;

  /**
   * If this is used to intialize the profile, then it will set the
   * defaults as specified by this service.  The ProfileTools service
   * will call this method once the profile is created.
   */
  public void initializeDefaultsForProfile (MutableRepositoryItem pProfile)
    throws EnvironmentException
  {
    /* a default implementation */
  }
}
