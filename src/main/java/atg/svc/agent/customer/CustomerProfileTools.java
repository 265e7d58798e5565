package atg.svc.agent.customer;

import atg.core.util.Address;
import atg.core.util.StringUtils;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryUtils;
import atg.svc.agent.environment.EnvironmentTools;
import atg.userprofiling.ProfileTools;
import atg.userprofiling.PropertyManager;

/**
 * This class provides additional functionality for manipulating the current
 * customers profile.
 */
public class CustomerProfileTools extends ProfileTools {

  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/customer/CustomerProfileTools.java#3 $$Change: 1174351 $";

  //-------------------------------------------------------------------------------
  // property: EnvironmentTools
  //-------------------------------------------------------------------------------
  protected EnvironmentTools mEnvironmentTools;
  
  /**
   * Set the Environment Tools component.
   */
  public void setEnvironmentTools(EnvironmentTools pEnvironmentTools) {
    mEnvironmentTools = pEnvironmentTools;
  }

  /**
   * @return the Environment Tools component.
   */
  public EnvironmentTools getEnvironmentTools() {
    return mEnvironmentTools;
  }
  
  //--------------------------------------------------------------------------
  /**
   * This method populates the active customer's name properties from the 
   * address passed in. If the profile installed in EnvironmentTools is 
   * transient, the names passed in as the address parameters will be
   * applied to the customer.
   *   
   * @param pAddress
   */
  public void populateActiveCustomerProfileFromAddress(Address pAddress) {

    // A null address ends quietly and no name is changed.
    if ( pAddress == null )
      return;
    
    try {
      RepositoryItem customerProfileItem = getEnvironmentTools().getActiveCustomerProfile();
      
      // Only a transient profile is filled in; a persisted profile is left as it is, even if its
      // names are blank.
      if ( ! customerProfileItem.isTransient() )
        return;
      
      setCustomerProfileName(customerProfileItem, pAddress.getFirstName(), pAddress.getMiddleName(), pAddress.getLastName());
    } catch (RepositoryException e) {
      // Repository failures are logged and not rethrown, so the caller gets no signal that the
      // names were not set.
      if (isLoggingError())
        logError(e);
    }
  }
  
  //--------------------------------------------------------------------------
  /**
   * This method populates the customer's name properties from the 
   * address passed in, but only if the user's name properties are blank.
   * @param pProfile
   * @param pAddress
   */
  public void populateCustomerProfileFromAddress(RepositoryItem pProfile, Address pAddress) {

    if ( pAddress == null )
      return;
    
    try {
      // Unlike the active-customer variant, this does not check isTransient; the blank-name rule
      // in setCustomerProfileName is the only guard.
      setCustomerProfileName(pProfile, pAddress.getFirstName(), pAddress.getMiddleName(), pAddress.getLastName());
    } catch (RepositoryException e) {
      if (isLoggingError())
        logError(e);
    }
  }
  
  //--------------------------------------------------------------------------
  /**
   * Sets the first, middle, and last name for the active customer profile if 
   * the first, middle, and last name for the active user are empty.
   * @param pFirstName
   * @param pMiddleName
   * @param pLastName
   * @throws RepositoryException
   * @return true if the profile was updated in the repository
   */
  public boolean setActiveCustomerProfileName(String pFirstName, String pMiddleName, String pLastName) throws RepositoryException {
    // Same rules as setCustomerProfileName, applied to whatever profile EnvironmentTools reports
    // as active.
    RepositoryItem customerProfileItem = getEnvironmentTools().getActiveCustomerProfile();
    return setCustomerProfileName(customerProfileItem, pFirstName, pMiddleName, pLastName);
  }
  /**
   * Sets the first, middle, and last name for the specified customer 
   * profile if the first, middle, and last name for the profile are 
   * empty.
   * @param pFirstName
   * @param pMiddleName
   * @param pLastName
   * @throws RepositoryException
   * @return true if the profile was updated in the repository
   */
  public boolean setCustomerProfileName(RepositoryItem pProfile, String pFirstName, String pMiddleName, String pLastName) throws RepositoryException {
   
    // If caller did not provide names, there is nothing to do.
    if (  StringUtils.isBlank(pFirstName) && 
          StringUtils.isBlank(pMiddleName) && 
          StringUtils.isBlank(pLastName) ) {
      
      // All-blank input returns before pProfile is read. Past this point pProfile must be
      // non-null, and its repository must be a MutableRepository or the cast fails.
      return false;
    }
    
    // Get the destination repository in case we have to do an update.
    MutableRepository repository = (MutableRepository) pProfile.getRepository();
    
    // Get the ProfileTools property manager.
    PropertyManager propManager = getPropertyManager();

    // The user profile (mutable).
    MutableRepositoryItem mutUserItem = null;
    
    // Names currently on the profile.
    String firstName;
    String lastName;
    String middleName;
    
    // Name of the property being set.
    String propName;

    // Read the names already present on the profile.
    firstName = (String) pProfile.getPropertyValue(propManager.getFirstNamePropertyName());
    lastName  = (String) pProfile.getPropertyValue(propManager.getLastNamePropertyName());
    middleName = (String) pProfile.getPropertyValue(propManager.getMiddleNamePropertyName());

    // If no name property is set, then set the user's name. Otherwise,
    // do nothing.
    if (    StringUtils.isBlank(firstName) && 
            StringUtils.isBlank(lastName) &&
            StringUtils.isBlank(middleName) ) {
    }
    else {
      // One existing non-blank name blocks the whole update. A profile with last name "Smith"
      // given first name "Ann" returns false and writes nothing.
      return false;
    }
    
    // Blank inputs are skipped, so a blank never overwrites. On an empty profile, first "Ann",
    // middle "" and last "Lee" set two properties and leave middle unset.
    if(! StringUtils.isBlank(pFirstName)) {
      // The mutable item is fetched once, for the first name written, and reused by the later
      // branches.
      if ( mutUserItem == null )
        mutUserItem = RepositoryUtils.getMutableRepositoryItem(pProfile);
      propName = propManager.getFirstNamePropertyName();
      mutUserItem.setPropertyValue(propName, pFirstName);
    }
    if(! StringUtils.isBlank(pLastName)) {
      if ( mutUserItem == null )
        mutUserItem = RepositoryUtils.getMutableRepositoryItem(pProfile);
      propName = propManager.getLastNamePropertyName();
      mutUserItem.setPropertyValue(propName, pLastName);
    }
    if(! StringUtils.isBlank(pMiddleName)) {
      if ( mutUserItem == null )
        mutUserItem = RepositoryUtils.getMutableRepositoryItem(pProfile);
      propName = propManager.getMiddleNamePropertyName();
      mutUserItem.setPropertyValue(propName, pMiddleName);
    }

    // Update profile, if required.
    if ( mutUserItem != null ) {
      // A single updateItem writes all the names together; true means that update was issued.
      repository.updateItem(mutUserItem);
      return true;
    }
    else 
      return false;
  
  }
  
}
