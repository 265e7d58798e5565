/*
 * Builds the label of a menu item that names the logged-in agent, and falls back to the inherited
 * label when it can't. getLabel calls getLoggedInAgentName, which reads the agent profile from the
 * environment tools once and joins its first and last names through getProfileName. That name
 * becomes argument {0} of a localized pattern looked up by the configured resource key. Both the
 * pattern and the name are cached in fields on first use, and setting a new key does not clear the
 * cached pattern.
 */
package atg.svc.agent.ui;

import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.userprofiling.Profile;

import java.text.MessageFormat;

/**This is the standard navigation item that produces the agent logout option menu item.
 */

public class OptionsLogOutNavAction extends NavAction {
    
    public static String CLASS_VERSION =
        "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/ui/OptionsLogOutNavAction.java#3 $$Change: 1174351 $";

    //-------------------------------------
    // Property that are persisted.
    //-------------------------------------
    private static final String FIRST_NAME_PROPERTY = "firstName";
    private static final String LAST_NAME_PROPERTY = "lastName";


	//-------------------------------------
	// Members.
	//-------------------------------------
	protected String mAgentLogOutLabelResourceKey;
	protected String mAgentLogOutLabel;
	protected String mProfileName;
													 

    //-------------------------------------
    /** Construct an OptionsLogOutNavAction object.
     */
	public OptionsLogOutNavAction () {}

	//-------------------------------------
	//	property: AgentLogOutLabelResourceKey
	//-------------------------------------
	public String getAgentLogOutLabelResourceKey () { return mAgentLogOutLabelResourceKey; }
	public void setAgentLogOutLabelResourceKey (String pAgentLogOutLabelResourceKey) {
		mAgentLogOutLabelResourceKey = pAgentLogOutLabelResourceKey;
	}

	//-------------------------------------
	//  property: AgentLogOutLabel
	//-------------------------------------
	protected String getAgentLogOutLabel() {
		// The pattern is cached only once a lookup returns non-null, so a missing resource is
		// looked up again on the next call.
		if (mAgentLogOutLabel == null)
			mAgentLogOutLabel = ResourceUtils.getUserMsgResource(getAgentLogOutLabelResourceKey(), null, getResourceBundle());
		return mAgentLogOutLabel;
	}

	//-------------------------------------
	/** Return profile name, build up from persisted profile object.
	 * @param pProfile Persisted profile object.
	 * @return Profile name.
	 */
	protected String getProfileName(Profile pProfile) {
		// A null profile gives "". First "Ann" and no last name gives "Ann", no first name and
		// last "Lee" gives "Lee", and both give "Ann Lee".
		StringBuilder name = new StringBuilder();
	
		if (pProfile != null) {
			String firstName = (String) pProfile.getPropertyValue(FIRST_NAME_PROPERTY);
			String lastName  = (String) pProfile.getPropertyValue(LAST_NAME_PROPERTY);
	
			if (!StringUtils.isEmpty(firstName))
				name.append(firstName);
				
			if (!StringUtils.isEmpty(lastName)) {
				// The separating space is added only when a first name was appended, so a lone
				// last name gets no leading space.
				if (!StringUtils.isEmpty(firstName))
					name.append(" ");
                        	
				name.append(lastName);
			}
		}
	
		return name.toString();
	}

	//-------------------------------------
	/**
	 * Return logged in agent's name.
	 */
	protected String getLoggedInAgentName() {
		// getProfileName never returns null, so even an empty name is cached and the profile is
		// not read again.
		if (mProfileName == null) {
			Profile agentProfile = getEnvironmentTools().getAgentProfile();
			mProfileName = getProfileName(agentProfile);
		}
	
		return mProfileName;
	}

	//-------------------------------------
	/**
	 *  @return The text label that would be displayed
	 */
	@Override
	public String getLabel() {
		String label	= null;
		String agentName	= getLoggedInAgentName();

		// With pattern "Log out {0}" and name "Ann Lee", the label is "Log out Ann Lee".
		if (!StringUtils.isEmpty(agentName))
			label = MessageFormat.format(getAgentLogOutLabel(), agentName);
	
		// The inherited label is used when there is no agent name or when formatting yields an
		// empty string.
		if (StringUtils.isEmpty(label))
			label = super.getLabel();
                  
		return label;
	}

}
