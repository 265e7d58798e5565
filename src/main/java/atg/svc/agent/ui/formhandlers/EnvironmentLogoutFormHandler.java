package atg.svc.agent.ui.formhandlers;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.svc.agent.environment.EnvironmentChangeFormHandler;
import atg.userprofiling.ProfileForm;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * This form handler should be used on a logout form.  It will not allow logout if
 * the form has errors.  It will initiate a change to a logged-out state and then
 * trigger ProfileForm.handleLogout() to perform the actual logout.
 *
 */
public class EnvironmentLogoutFormHandler extends EnvironmentChangeFormHandler {
	public static String CLASS_VERSION = "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/ui/formhandlers/EnvironmentLogoutFormHandler.java#3 $$Change: 1174351 $";



	//-------------------------------------
	// property: ProfileForm
	protected ProfileForm mProfileForm;
	/**
	 * Returns the ProfileForm associated with this formhandler.
	 *
	 */
	public ProfileForm getProfileForm () {
		return mProfileForm;
	}

	/**
	 * Sets the ProfileForm for this formhandler.
	 *
	 */
	public void setProfileForm (ProfileForm pProfileForm) {
		mProfileForm = pProfileForm;
	}



	/**
	 * Initiates a change of the customer service environment and, if no form errors
	 * occurred, logs the user out through the ProfileForm.
	 *
	 */
	protected boolean changeEnvironment(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws ServletException, IOException {

		// An earlier form error stops both the environment change and the logout.
		if (getFormError())
			return true;


		// The superclass result is not used. Only the form error flag decides whether logout goes
		// ahead.
		super.changeEnvironment(pRequest, pResponse);

		if (getFormError()) {
			return true;
		}

		// Logout runs only after the change finished without form errors. The profile form must be
		// set, or this throws a NullPointerException.
		return getProfileForm().handleLogout(pRequest, pResponse);
	}

}
