package atg.svc.agent.ui;

import atg.core.util.StringUtils;
import atg.userprofiling.Profile;

/**
 * Represents a customer navigation context.
 * 
 *
 */
public class CustomerNavContext extends NavContext {
  public static String CLASS_VERSION = "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/ui/CustomerNavContext.java#3 $$Change: 1174351 $";
  
  
  private static final String FIRST_NAME_ATTRIBUTE = "firstName";
  private static final String LAST_NAME_ATTRIBUTE = "lastName";
  
  /**
   * Accesses the current profile to obtain the label for this customer. It takes the firstName 
   * and lastName attributes from the profile object to construct the tab label.
   */
  @Override
  public String getLabel() {
    StringBuilder name = new StringBuilder();
    // With no active customer profile the name stays empty, and the default label below is used.
    Profile currentProfile = getEnvironmentTools().getActiveCustomerProfileComponent();
    if(currentProfile != null) {
      // Both values are cast to String, so a profile value of another type throws
      // ClassCastException.
      String firstName = (String)currentProfile.getPropertyValue(FIRST_NAME_ATTRIBUTE);
      String lastName = (String)currentProfile.getPropertyValue(LAST_NAME_ATTRIBUTE);

      if(!StringUtils.isEmpty(firstName)) {
        name.append(firstName);
      }
      if(!StringUtils.isEmpty(lastName)) {
        // The space is added only when both parts are present. A profile with only a last name
        // therefore gives that name with no leading space.
        if(!StringUtils.isEmpty(firstName)) {                    
          name.append(" ");
        }
        name.append(lastName);
      }
    }
    if(name.length() == 0) {
      name.append(super.getLabel());  // No name available from the profile, so fall back to the default label.
    }
    return name.toString();
  }
}
