package atg.svc.agent.ui.formhandlers;

import atg.core.util.StringUtils;
import atg.droplet.DropletException;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.svc.agent.environment.EnvironmentException;
import atg.svc.agent.environment.EnvironmentTools;
import atg.userprofiling.Profile;
import atg.userprofiling.ProfileForm;
import atg.userprofiling.ProfileTools;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.transaction.TransactionManager;

/**
 * Form handler that switches the agent environment to the customer named by customerId, then
 * redirects to successUrl or errorUrl.
 */
public class ServiceUIProfileFormHandler extends ProfileForm {
	/** class version string */
	public static String CLASS_VERSION = "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/ui/formhandlers/ServiceUIProfileFormHandler.java#3 $$Change: 1174351 $";

	// -------------------------------------
    // property: CustomerId
    private String m_customerId;

    // -------------------------------------
    // property: ErrorUrl
    private String m_errorUrl;

    // -------------------------------------
    // property: SuccessUrl
    private String m_successUrl;

    private ProfileTools m_profileTools;
    private Map m_parameterMap;

	/** The user's profile. */
	private Profile mProfile;

    //This property indicates if current page in view mode or not
    private boolean mViewMode;

	/**
	 * The tools for working with Environment.
	 */
	protected EnvironmentTools mEnvironmentTools;

	/**
	 * The tools for working with Environment.
	 */
	public EnvironmentTools getEnvironmentTools() {
		return mEnvironmentTools;
	}

	/**
	 * The tools for working with Environment.
	 */
	public void setEnvironmentTools(EnvironmentTools pEnvironmentTools) {
		this.mEnvironmentTools = pEnvironmentTools;
	}



    // ===================================
    /**
     * Set target variables on the agent environment.
     *
     * @param pRequest - The http request to send to the form handler
     * @param pResponse - The http response to use to send redirects
     * @exception ServletException - if an error occurs
     * @exception IOException - if an error occurs
     */
    public boolean handleChangeUser(DynamoHttpServletRequest pRequest,
                                DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
	TransactionManager tm = getTransactionManager();
	TransactionDemarcation td = new TransactionDemarcation();
	try {
	  // A transaction is begun only when a transaction manager is configured. The matching end in
	  // the finally block has the same guard, so the two always go together.
	  if (tm != null)
	  	td.begin(tm, TransactionDemarcation.REQUIRED);

	  // redirect to the Error URL if any form exceptions have
	  // occurred
      if (!checkFormRedirect(null, getErrorUrl(), pRequest, pResponse))
	    return false;

	  // Check to see if the current customer is the same as the
	  // customer to load.
	  //
      // If they are not the same, then change the customer and agent.
	  String newCustomerId = getCustomerId();

	  Profile currentUser = getProfile();
	  boolean sameUser = false;
	  if (currentUser != null) {
		  String currentRepositoryId = currentUser.getRepositoryId();
		  // A null customer id, or a profile with no repository id, never counts as the same user,
		  // so changeUser is still called in those cases.
		  if (currentRepositoryId != null && newCustomerId != null &&
		      currentRepositoryId.equals(newCustomerId)) {
			sameUser = true;
		  }
	  }

	  // Change the customer and agent if customers do not match
	  if (!sameUser) {
		try {
			getEnvironmentTools().changeUser(newCustomerId, getProfile());
		} catch (EnvironmentException e) {
			// The environment failure is turned into a form exception instead of propagating, so
			// the check below sends the request to errorUrl.
			addFormException(new DropletException(e.toString(), e));
		}
	  }


      // This second check catches errors added by changeUser. The first check runs before any
      // change, so errors already on the form prevent the switch entirely.
      if (!checkFormRedirect(null, getErrorUrl(), pRequest, pResponse))
	    return false;

	  return checkFormRedirect(getSuccessUrl(), getErrorUrl(),
								  pRequest, pResponse);
	} catch (TransactionDemarcationException e) {
		throw new ServletException(e);
	} finally {
	    // The transaction is ended on every path, including early returns and exceptions. A
	    // failure to end it is only logged, so it does not replace the method's result.
	    try {
	      if (tm != null)
	        td.end();
	    } catch (TransactionDemarcationException e) {
	      if (isLoggingError())
	        logError(e);
	    }
	}
    }

    public String getCustomerId() {
        return m_customerId;
    }

    public void setCustomerId(String customerId) {
        m_customerId = customerId;
    }

    public String getErrorUrl() {
        return m_errorUrl;
    }

    public void setErrorUrl(String errorUrl) {
        m_errorUrl = errorUrl;
    }

    public String getSuccessUrl() {
        return m_successUrl;
    }

    public void setSuccessUrl(String successUrl) {
        m_successUrl = successUrl;
    }


	/* (non-Javadoc)
	 * @see atg.userprofiling.ProfileForm#getProfileTools()
	 */
	public ProfileTools getProfileTools() {
		return m_profileTools;
	}

	public void setProfileTools(ProfileTools profileTools) {
		m_profileTools = profileTools;
	}

	/**
	 * Parameters submitted on behalf of a request.
	 */
	public Map getParameterMap() {
		return m_parameterMap;
	}

	public void setParameterMap(Map parameterMap) {
		m_parameterMap = parameterMap;
	}

	/**
	 * Try to get the repository id from the super class and fails to get
	 * the repositoryId then sets the repositoryId to the currentprofile
	 * repository id.
	 */
	public String getRepositoryId() {
		String repositoryId = super.getRepositoryId();
	    if (StringUtils.isEmpty(repositoryId)) {
	        Profile profile = getProfile();
	        if (profile == null) {
	          	// With no profile the empty string is returned and nothing is stored, so a later
	          	// call can still pick up the profile id once a profile is set.
	          	return "";
	        }
	        repositoryId = profile.getRepositoryId();
		    // The profile id is stored, so later calls get it from the superclass.
		    setRepositoryId(repositoryId);
	    }
	    return repositoryId;
	}


	/**
	 * Set the user's profile.
	 */
	public void setProfile(Profile pProfile) {
		this.mProfile = pProfile;
	}




	/**
	 * Get the profile.
	 */
	public Profile getProfile() {
		return this.mProfile;
	}


	/**
	  * <p>Indicates the form handler is in view mode or not.</p>
	  *
	  * @param pViewMode true if the form handler is in view mode otherwise false.
	  */
	public void setViewMode(boolean pViewMode) {
		this.mViewMode = pViewMode;
	}


	/**
	  * <p>Get the information about the form handler view mode.</p>
	  */
	public boolean isViewMode() {
		return mViewMode;
	}



}
