package atg.svc.agent.environment;

/**
 * This class is used to record a specific change (associated with an object) to
 * the agent scenario environment. It is used by the {@link atg.svc.agent.environment.EnvironmentSaveStateHelper}
 * to track environment state changes. An environment object change detail
 * records enough state to be able to reset the environment to when it
 * was when last commited. 
 */

public class EnvironmentChangeDetail  {
  //--------------------------------------------------------------------------
  // Constants.
  //--------------------------------------------------------------------------

  /** Class version string. */
  public static String CLASS_VERSION = "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/environment/EnvironmentChangeDetail.java#3 $$Change: 1174351 $";


  //--------------------------------------------------------------------------
  // Variables.
  //--------------------------------------------------------------------------

  /**
   * Object name of change detailed in this object. 
   */
  protected String mObjectName;

  /**
   * Old object (representing current value of object.
   */
  protected Object mOldObject;

  /**
   * The old Object Id (represented by mOldObject).
   */
  protected String mOldObjectId;
  
  /**
   * The new object ID (represented by mNewObject).
   */
  protected String mNewObjectId;
  
  /**
   * New object that agent is referencing.
   */
  protected Object mNewObject;
  
  /**
   * When reverting, should this object be removed from the environment? This 
   * flag specifies whether the object existed at last commit point or not. If 
   * false, this is change detail only exists to represent a change to an 
   * already existing object. If set to true then this object is new - when 
   * rolling back this object should be removed from the envionment.
   */
  protected boolean mCreateNewObject = false;

  //--------------------------------------------------------------------------
  // Constructor.  
  //--------------------------------------------------------------------------

  /**
   * Constructor 
   */
  public EnvironmentChangeDetail() {
  }
  
  /**
   * Constructor 
   */
  public EnvironmentChangeDetail(String pObjectName, 
      Object pOldObject, 
      String pOldObjectId,
      String pNewObjectId,
      Object pNewObject, 
      boolean pCreateNewObject) 
  {
    // References are stored as given, with no copy and no null check, so any field may be null.
    mObjectName = pObjectName;
    mOldObject = pOldObject;
    mOldObjectId = pOldObjectId;
    mNewObjectId = pNewObjectId;
    mNewObject = pNewObject;
    mCreateNewObject = pCreateNewObject;
  }
  
  //--------------------------------------------------------------------------
  // Logic Methods.  
  //--------------------------------------------------------------------------

  /**
   * Set the name of the environment object.
   * @param pObjectName
   */
  public void setObjectName(String pObjectName){
    mObjectName = pObjectName;
  }
  
  /**
   * Returns the name of the environment object.
   */
  public String getObjectName(){
    return mObjectName;
  }
  
  /**
   * Set new object ID
   * @param pNewObjectId
   */
  public void setNewObjectId(String pNewObjectId) {
    mNewObjectId = pNewObjectId;
  }
  
  /**
   * Returns the new object ID.
   * @return New object ID or null if not available.
   */
  public String getNewObjectId() {
    return mNewObjectId;
  }
  
  /**
   * When this change detail is reverted, should the object being referenced
   * be deleted from the environment? Only true if this object did not exist
   * prior to the last commit.
   */
  public boolean isCreateNewObject(){
    return mCreateNewObject;
  }
  
  /**
   * Set whether or not to create new object on revert.
   * @param pCreateNewObject
   */
  public void setCreateNewObject(boolean pCreateNewObject){
    mCreateNewObject = pCreateNewObject;
  }

  /**
   * Get the old object.
   * @return The old object.
   */
  public Object getOldObject () {
    return mOldObject;
  }
  
  /**
   * Set old object.
   * @param pOldObject
   */
  public void setOldObject (Object pOldObject) {
    mOldObject = pOldObject;
  }
  
  /**
   * Get the old object ID.
   * @return The old object ID.
   */
  public String getOldObjectId () {
    return mOldObjectId;
  }
  
  /**
   * Set old object ID.
   * @param pOldObjectId
   */
  public void setOldObjectId (String pOldObjectId) {
    mOldObjectId = pOldObjectId;
  }
  
  /**
   * Get the object referenced by this change detail.
   * @return New object or null if not available.
   */
  public Object getNewObject() {
    return mNewObject;
  }
  
  /**
   * Set new object referenced by this change detail.
   * @param newObject
   */
  public void setNewObject(Object newObject) {
    mNewObject = newObject;
  }
  
  //--------------------------------------------------------------------------
  // Override.
  //--------------------------------------------------------------------------

  /**
   * It will be considered equal if the object names and object IDs are equal,
   * both reference the same old object and the create flags match.
   */
  public boolean equals(Object obj){
    // Object.equals is identity, so the same instance returns true at once.
    if(super.equals(obj))
      return true;
    
    EnvironmentChangeDetail eco = null;
    // instanceof is false for null, so a null argument is unequal.
    if(!(obj instanceof EnvironmentChangeDetail))
      return false;
    
    eco = (EnvironmentChangeDetail)obj;
    
    // This accepts both null, rejects exactly one null, and calls equals only when both are
    // non-null. The two id checks below follow the same pattern.
    if(!((eco.getObjectName() == null && getObjectName() == null) ||
       ((eco.getObjectName() != null || getObjectName() == null) &&
        (eco.getObjectName() == null || getObjectName() != null)  &&
        eco.getObjectName().equals(getObjectName()))) )
      return false;

    // The old object is compared by reference, not equals, so distinct but equal old objects make
    // the details unequal. The new object is not compared at all.
    if(!((eco.getOldObject() == null && getOldObject() == null) ||
        ((eco.getOldObject() != null || getOldObject() == null) &&
         (eco.getOldObject() == null || getOldObject() != null)  &&
         eco.getOldObject() == getOldObject())) )
       return false;

    if(!((eco.getOldObjectId() == null && getOldObjectId() == null) ||
        ((eco.getOldObjectId() != null || getOldObjectId() == null) &&
         (eco.getOldObjectId() == null || getOldObjectId() != null)  &&
         eco.getOldObjectId().equals(getOldObjectId()))) )
       return false;

    if(!((eco.getNewObjectId() == null && getNewObjectId() == null) ||
        ((eco.getNewObjectId() != null || getNewObjectId() == null) &&
         (eco.getNewObjectId() == null || getNewObjectId() != null)  &&
         eco.getNewObjectId().equals(getNewObjectId()))) )
       return false;

    // The create flag must match too, so a new-object detail never equals a change to an existing
    // one.
    if(eco.isCreateNewObject() != isCreateNewObject())
      return false;
    
    return true;
  }
  
  /**
   * Returns a hashcode based on the object name and the old and new object IDs.
   */
  public int hashCode() {
    // Only the name and the two ids feed the hash, and equals also compares all three, so equal
    // details hash alike. XOR cancels equal ids: a null name with old and new id both "a" hashes
    // to 0. Swapping the old and new ids gives the same hash.
    int hashCode = 0;
    
    if(getObjectName() != null)
      hashCode ^= getObjectName().hashCode();

    if(getOldObjectId() != null)
      hashCode ^= getOldObjectId().hashCode();
    
    if(getNewObjectId() != null)
      hashCode ^= getNewObjectId().hashCode();
    
    return hashCode;
  }
  
  /**
   * Overrides Object.toString for debugging purposes.
   * @return String representation of the Object
   */
  public String toString() {
    // The platform line separator is used, null fields print as "null", and the text ends with a
    // trailing separator.
    StringBuilder sb = new StringBuilder("EnvironmentChangeDetail:");
    sb.append(System.getProperty("line.separator")); 
    sb.append(" Object Name: ").append(mObjectName);
    sb.append(System.getProperty("line.separator"));
    sb.append(" Old object: ").append(mOldObject == null ? "null" : mOldObject.toString());
    sb.append(System.getProperty("line.separator"));
    sb.append(" Old object id: ").append(mOldObjectId == null ? "null" : mOldObjectId);
    sb.append(System.getProperty("line.separator"));
    sb.append(" New object: ").append(mNewObject == null ? "null" : mNewObject);
    sb.append(System.getProperty("line.separator"));
    sb.append(" New object id: ").append(mNewObjectId == null ? "null" : mNewObjectId);
    sb.append(System.getProperty("line.separator"));
    sb.append(" Is Create New: ").append(mCreateNewObject);
    sb.append(System.getProperty("line.separator"));
    
    return sb.toString();
  }
}
