package atg.svc.agent.ui.formhandlers;

import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.ServletUtil;
import atg.svc.agent.environment.EnvironmentChangeFormHandler;
import atg.svc.agent.environment.EnvironmentException;
import atg.svc.agent.environment.EnvironmentTools;
import atg.svc.agent.ticketing.Messages;
import atg.userprofiling.Profile;
import atg.web.messaging.RequestMessage;

import java.io.IOException;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.ServletException;

/**
 * This form handler is for changing the active customer for an agent. It
 * accepts the active customer id property but also accepts the login name of
 * the active customer. The login name must be converted to the active customer
 * id before being handed off to Svc code for active customer activation.
 *
 */

public class ChangeCurrentCustomerFormHandler
extends EnvironmentChangeFormHandler {

  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/ui/formhandlers/ChangeCurrentCustomerFormHandler.java#3 $$Change: 1174351 $";


  public static String ENV_CHG_CHANGE_CUSTOMER_PROFILENAME_PARAM =
    "changeProfileName";

  //-------------------------------------
  // Constants.
  //-------------------------------------
  protected static final String TICKETINGRESOURCES =
    "atg.svc.agent.ticketing.Messages";
  
  protected final ResourceBundle sTicketingResourceBundle =
    ResourceUtils.getBundle(TICKETINGRESOURCES);

  //-------------------------------------
  @Override
  protected void setupInputParameters(
                                      Map pInputParameters,
                                      DynamoHttpServletRequest pRequest,
                                      DynamoHttpServletResponse pResponse)
  throws EnvironmentException {

    //
    // For the active customer profile get the profile id parameter.
    //
    String profileId =
      (String) pInputParameters.get("changeProfileId");

    //
    // If the profile id hasn't been passed use the profile name.
    //
    if (StringUtils.isBlank(profileId)) {

      //
      // Get the profile name.
      //
      String loginName = (String) pInputParameters.get(ENV_CHG_CHANGE_CUSTOMER_PROFILENAME_PARAM);
      if (!StringUtils.isBlank(loginName)) {

        //
        // Trim the login name.
        //
        loginName = loginName.trim();

        //
        // Set up a temporary profile to receive the located user.
        //
        Profile tempProfile = new Profile();

        //
        // Find the profile based on the passed login name.
        //
        if (! getEnvironmentTools().getProfileTools().locateUserFromLogin(loginName, tempProfile)) {

          //
          // No profile found. Create and throw an exception.
          //
          String msgArgs[] = { ServletUtil.escapeHtmlString(loginName) };
          String msg = ResourceUtils.getMsgResource("unableToFindProfile", null, sTicketingResourceBundle, msgArgs);
          throw new EnvironmentException(msg);
        }

        //
        // Get the repository Id.
        //
        profileId = tempProfile.getRepositoryId();

        //
        // Put the repository id in the parameters that are to be passed to
        // the environment change.
        //
        pInputParameters.put("changeProfileId", profileId);
      }
    }

    super.setupInputParameters( pInputParameters,
                                pRequest,
                                pResponse
                               );
   }

  
  
    //-------------------------------------
    // Command handlers
    //-------------------------------------

    //-------------------------------------
    @Override
    protected boolean postChangeEnvironment(
        DynamoHttpServletRequest pRequest,
        DynamoHttpServletResponse pResponse)
        throws ServletException, IOException {

        //
        // Call super.
        //
    if (!super.postChangeEnvironment(pRequest, pResponse))
      return false;

        if (getFormError())
          return true;

    //
    // Now show a confirmation message naming the active customer.
    //
    EnvironmentTools envtools = getEnvironmentTools();
    Profile currentProfile = envtools.getActiveCustomerProfileComponent();

    String firstName = (String) currentProfile.getPropertyValue("firstName");
    String lastName = (String) currentProfile.getPropertyValue("lastName");

    if (firstName != null && lastName != null) {

    String msgArgs[] = { firstName, lastName };
    RequestMessage message = new RequestMessage();
    message.setSummary(Messages.getString("activeCustomerMessage", msgArgs));
    message.setType("confirmation");
    getMessageTools().addMessage(message);

    }

  return true;
    }

}
