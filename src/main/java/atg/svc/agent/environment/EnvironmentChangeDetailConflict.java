package atg.svc.agent.environment;

/**
 * This exception signals that a revert to a saved state conflicts with an
 * environment change that has happened since the save. It holds the
 * conflicting change detail, which can be used by the calling code to try
 * to resolve the conflict.
 */

public class EnvironmentChangeDetailConflict extends EnvironmentException {
  //-----------------------------------------------------------------------------------
  // Constants.
  //-----------------------------------------------------------------------------------
  private static final long serialVersionUID = 3934999736886754947L;

  /** Class version string. */
  public static String CLASS_VERSION = "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/environment/EnvironmentChangeDetailConflict.java#3 $$Change: 1174351 $";


  //-----------------------------------------------------------------------------------
  // Variables.
  //-----------------------------------------------------------------------------------

  /**
   * The EnvironmentChangeDetail that conflicts with the state being
   * reverted to.
   */
  protected EnvironmentChangeDetail mEnvironmentChangeDetail;
  
  //-----------------------------------------------------------------------------------
  // Constructor.
  //-----------------------------------------------------------------------------------

  /**
   * Constructor 
   */
  public EnvironmentChangeDetailConflict() {
    // No constructor sets the conflicting change detail; it stays null until
    // setConflictingEnvironmentChangeDetail is called.
    super();
  }
  
  /**
   * Constructor 
   */
  public EnvironmentChangeDetailConflict(String pStr) {
    super(pStr);
  }
  
  /**
   * Constructor 
   */
  public EnvironmentChangeDetailConflict(Throwable pSourceException) {
    super(pSourceException);
  }
  
  /**
   * Constructor 
   */
  public EnvironmentChangeDetailConflict(String pStr, Throwable pSourceException) {
    super(pStr, pSourceException);
  }
  
  //-----------------------------------------------------------------------------------
  // Logic Methods.
  //-----------------------------------------------------------------------------------

  /**
   * Set the conflicting environment change detail.
   * @param pEnvironmentChangeDetail
   */
  public void setConflictingEnvironmentChangeDetail(EnvironmentChangeDetail pEnvironmentChangeDetail) {
    // The detail is stored by reference, so later changes made through it show through the getter.
    mEnvironmentChangeDetail = pEnvironmentChangeDetail;
  }
  
  /**
   * Get the conflicting environment change detail.
   */
  public EnvironmentChangeDetail getConflictingEnvironmentChangeDetail() {
    // This returns null if the thrower never set a detail, so code that catches the exception and
    // tries to resolve the conflict must allow for that.
    return mEnvironmentChangeDetail;
  }
  
}
