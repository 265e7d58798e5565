package atg.svc.agent.ui;

import atg.svc.exception.SvcException;
import atg.svc.repository.service.OptionService;
import atg.svc.repository.service.exception.ObjectNotFoundException;

import java.text.MessageFormat;

/** This is the standard navigation item that produces the Options > Preferences
 * item in the nav bar.
 *<p>
 * It's enabled property is tied to whether the user preferences option is not disabled.   
 */
public class OptionsPreferencesNavAction extends NavAction {
    
    public static String CLASS_VERSION =
        "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/ui/OptionsPreferencesNavAction.java#3 $$Change: 1174351 $";

	//-------------------------------------
	// Option to disable user preferences.
	//-------------------------------------
	private final String DISABLE_USER_PREFS_OPTION = "DisableUserPreferences";


	//-------------------------------------
	// Members
	//-------------------------------------
    /**
     * The option service component to use to get to the option
     * that states whether user preferences should be disabled.
     */
    protected OptionService mOptionService;
			   
    /**
     * The javascript to call to show user preferences.
     */
    protected String mJavaScriptFunctionCallTemplate;
	
    //-------------------------------------
	/** Creates an instance of OptionsPreferencesNavAction. */
	public OptionsPreferencesNavAction () {}
    
    //-------------------------------------
    // property: OptionService
    //-------------------------------------
    public OptionService getOptionService() {
        return mOptionService;
    }
    public void setOptionService(OptionService pOptionService) {
        mOptionService = pOptionService;
    }
    
    //-------------------------------------
    // property: JavaScriptFunctionCallTemplate
    //-------------------------------------
    public String getJavaScriptFunctionCallTemplate() {
        return mJavaScriptFunctionCallTemplate;
    }
    public void setJavaScriptFunctionCallTemplate(String pJavaScriptFunctionCallTemplate) {
        mJavaScriptFunctionCallTemplate = pJavaScriptFunctionCallTemplate;
    }

	//-------------------------------------
	/**
    * @param pOptionName The name of the option to get.
    * @param pDefault The value to return if the option could not be found.
    * @return The boolean value for the option specified by pOptionName.
	 */
    protected boolean getBooleanOption (String pOptionName, boolean pDefault) {
        boolean value = pDefault;
	
        try {
            value = getOptionService().getBooleanValue(pOptionName);
        } catch (ObjectNotFoundException ex) {
            value = pDefault;
        } catch (SvcException ex) {
            value = pDefault;
        }
	
        return value;
    }
        
	 //----------------------------------------------------
	/**
    * @return True if the menu item is currently enabled or false if it is disabled.
	 */
    @Override
    public boolean isEnabled() {
        boolean enabled = false;
			
        if (super.isEnabled()) {
            enabled = !getBooleanOption(DISABLE_USER_PREFS_OPTION, false);
        }
			
        return enabled;
    }

	 /**
	 *  @return The JavaScript function call that allows the ui menu option to work, built from
	 *          the template with the enabled and disabled flags as arguments. 
	 */
    @Override
    public String getJavaScriptFunctionCall() {
	boolean isEnabled = isEnabled();
	String isEnabledString = String.valueOf(isEnabled);
	String isDisabledString = String.valueOf(!isEnabled);
	
	return MessageFormat.format(getJavaScriptFunctionCallTemplate(), isEnabledString, isDisabledString);
    }

}
