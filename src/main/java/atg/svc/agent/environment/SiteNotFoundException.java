package atg.svc.agent.environment;

/**
 * This exception is thrown during an agent site push with
 * an unknown site id, and it includes the invalid site id.
 */

public class SiteNotFoundException
extends EnvironmentException
  {
  /**
   * Version id of the class.
   */
  public static String CLASS_VERSION = 
      "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/environment/SiteNotFoundException.java#3 $$Change: 1174351 $";

  /**
   * No constructor sets the site id. Throwers must call setSiteId separately; otherwise getSiteId
   * returns null.
   */
  protected String mSiteId;

  /**
   * Returns the site id.
   * @return String site id
   */
  public String getSiteId()
  {
    return mSiteId;
  }

  /**
   * Sets the site id string
   * @param pSiteId site id to set
   */
  public void setSiteId(String pSiteId)
  {
    mSiteId=pSiteId;
  }

  /**
   * Creates an exception without an error message.
   */
  public SiteNotFoundException()
  {
    super();
  }

  /**
   * Creates an exception with an error message.
   */
  public SiteNotFoundException( String pStr )
  {
    super( pStr );
  }

  /**
   * Creates an exception with an error message and a nested exception.
   */
  public SiteNotFoundException( String pStr, Throwable pNested )
  {
    super( pStr, pNested );
  }

  /**
   * Creates an exception with a nested exception.
   */
  public SiteNotFoundException( Throwable pNested )
  {
    super( pNested );
  }
  }
