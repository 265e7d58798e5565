package atg.svc.agent.ui.formhandlers.textsearch;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.svc.agent.ui.AgentSearchRequestTracker;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * This class is IGNORED AND VERY MUCH DEPRECATED.
 */
@Deprecated
public class CustomerSearchFormHandler 
  extends SearchFormHandler {
  
  public static String CLASS_VERSION = 
    "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/ui/formhandlers/textsearch/CustomerSearchFormHandler.java#3 $$Change: 1174351 $"; //$NON-NLS-1$

    /** The maximum number of results to return for this search */
    private String mMaxSearchResults = "";

    /**
     * @return the maximum number of results to return for this search
     */
    public String getMaxSearchResults() {
      return mMaxSearchResults;
    }

    /**
     * Set the maximum number of results returned by this search
     * @param pMaxSearchResults specifies the maximum number of results
     * returned by this search
     */
    public void setMaxSearchResults(String pMaxSearchResults) {
      this.mMaxSearchResults = pMaxSearchResults;
    }
    
    /** The maximum number of results to be displayed per page */
    private String mMaxSearchResultsPerPage = "";

    /**
     * @return the maximum number of results to be displayed per page
     */
    public String getMaxSearchResultsPerPage() {
      return mMaxSearchResultsPerPage;
    }

    /**
     * Set the maximum number of results to be displayed per page
     * @param pMaxSearchResultsPerPage specifies the maximum number of results
     * to be displayed per page
     */
    public void setMaxSearchResultsPerPage(String pMaxSearchResultsPerPage) {
      this.mMaxSearchResultsPerPage = pMaxSearchResultsPerPage;
    }
    
    /** The profile property on which to search */
    private String mFirstNameProperty = "";

    /**
     * @return the profile property on which to search
     */
    public String getFirstNameProperty() {
      return mFirstNameProperty;
    }

    /**
     * @param pFirstNameProperty specifies the profile property on which to search
     */
    public void setFirstNameProperty(String pFirstNameProperty) {
      this.mFirstNameProperty = pFirstNameProperty;
    }

    /** The profile property on which to search */
    private String mLastNameProperty = "";

    /**
     * @return the profile property on which to search
     */
    public String getLastNameProperty() {
      return mLastNameProperty;
    }

    /**
     * @param pLastNameProperty specifies the profile property on which to search
     */
    public void setLastNameProperty(String pLastNameProperty) {
      this.mLastNameProperty = pLastNameProperty;
    }

    /** The profile property on which to search */
    private String mLoginProperty = "";

    /**
     * @return the profile property on which to search
     */
    public String getLoginProperty() {
      return mLoginProperty;
    }

    /**
     * @param pLoginProperty specifies the profile property on which to search
     */
    public void setLoginProperty(String pLoginProperty) {
      this.mLoginProperty = pLoginProperty;
    }

    /** The profile property on which to search */
    private String mEmailProperty = "";

    /**
     * @return the profile property on which to search
     */
    public String getEmailProperty() {
      return mEmailProperty;
    }

    /**
     * @param pEmailProperty specifies the profile property on which to search
     */
    public void setEmailProperty(String pEmailProperty) {
      this.mEmailProperty = pEmailProperty;
    }

    /** The profile property on which to search */
    private String mPostalCodeProperty = "";

    /**
     * @return the profile property on which to search
     */
    public String getPostalCodeProperty() {
      return mPostalCodeProperty;
    }

    /**
     * @param pPostalCodeProperty specifies the profile property on which to search
     */
    public void setPostalCodeProperty(String pPostalCodeProperty) {
      this.mPostalCodeProperty = pPostalCodeProperty;
    }
        
    /** The profile property on which to search */
    private String mPhoneNumberProperty = "";

    /**
     * @return the profile property on which to search
     */
    public String getPhoneNumberProperty() {
      return mPhoneNumberProperty;
    }

    /**
     * @param pPhoneNumberProperty specifies the profile property on which to search
     */
    public void setPhoneNumberProperty(String pPhoneNumberProperty) {
      this.mPhoneNumberProperty = pPhoneNumberProperty;
    }
    
    /** The repository item descriptor realm which contains the profile property on which to search */
    private String mRealmProperty = "";

    /**
     * @return the item descriptor
     */
    public String getRealmProperty() {
      return mRealmProperty;
    }

    /**
     * @param pRealmProperty specifies the item descriptor
     */
    public void setRealmProperty(String pRealmProperty) {
      this.mRealmProperty = pRealmProperty;
    }
        
    /**
     * Clears the search state held by the search request tracker before clearing the form.
     */
    @Override
    public boolean handleClearForm(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws ServletException, IOException {
      AgentSearchRequestTracker searchRequestTracker = (AgentSearchRequestTracker) pRequest.resolveName(getAgentSearchRequestTrackerPath(), false);
      if (searchRequestTracker == null) {
        return super.handleClearForm(pRequest, pResponse);
      }

      searchRequestTracker.setSearchResponse(null);
      searchRequestTracker.setRequestChainToken(null);
      
      return super.handleClearForm(pRequest, pResponse);
    }
}
