package atg.svc.agent.ui.formhandlers.textsearch;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;
import atg.svc.agent.ui.AgentSearchRequestTracker;
import atg.textsearch.client.Field;
import atg.textsearch.client.SearchRequest;
import atg.textsearch.client.SearchResponse;
import atg.textsearch.client.SearchSession;
import atg.textsearch.formhandlers.PagedRequestFormHandler;

import java.util.HashMap;
import java.util.Map;

public class SearchFormHandler 
  extends PagedRequestFormHandler {
  public static String CLASS_VERSION = 
    "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/ui/formhandlers/textsearch/SearchFormHandler.java#3 $$Change: 1174351 $"; //$NON-NLS-1$

    /** 
     * Path to the AgentSearchRequestTracker component used to track 
     * request information 
     */
    private String mAgentSearchRequestTrackerPath = "";

    /**
     * @return the path to the AgentSearchRequestTracker component
     */
    public String getAgentSearchRequestTrackerPath() {
      return mAgentSearchRequestTrackerPath;
    }

    /**
     * @param pAgentSearchRequestTrackerPath the path to the AgentSearchRequestTracker component
     */
    public void setAgentSearchRequestTrackerPath(String pAgentSearchRequestTrackerPath) {
      this.mAgentSearchRequestTrackerPath = pAgentSearchRequestTrackerPath;
    }

    /**
     * A map of search UI field names with their corresponding full index prefix values. 
     */
    Map<String, String> mUIFieldNameToIndexPrefixMap = new HashMap<String, String>();
    
    /**
     * @return mUIFieldNameToIndexPrefixMap A map of search UI field names with 
     * their corresponding full index prefix values.
     */
    public Map<String, String> getUiFieldNameToIndexPrefixMap() {
      return mUIFieldNameToIndexPrefixMap;
    }

    /**
     * @param pUIFieldNameToIndexPrefixMap A map of search UI field names with 
     * their corresponding full index prefix values.
     */
    public void setUiFieldNameToIndexPrefixMap(Map<String, String> pUIFieldNameToIndexPrefixMap) {
      this.mUIFieldNameToIndexPrefixMap = pUIFieldNameToIndexPrefixMap;
    }

    /**
     * Replaces the UI field names in the request's fields with their index prefixes.
     */
    @Override
    protected SearchRequest beforeSearch(SearchRequest pRequest, SearchSession pSession) {
      super.beforeSearch(pRequest, pSession);

      if (null != pRequest.getFields()) {
        for (Field field : pRequest.getFields()) {
          if (null != field.getName()) {
            String [] fieldNames = field.getName().split(",");
            
            for (int i = 0; i < fieldNames.length; i++) {
              String fieldName = fieldNames[i];
              String indexPrefix = getUiFieldNameToIndexPrefixMap().get(fieldName);
              if (null != indexPrefix) {
                fieldNames[i] = indexPrefix;
                
                if (isLoggingDebug()) {
                  logDebug("Mapping " + fieldName + " to " + indexPrefix);
                }
              }
              else {
                if (isLoggingDebug()) {
                  logDebug("No index prefix found for " + fieldName);
                }
              }
            }
            field.setName(String.join(",", fieldNames));
          }
        }
      }

      return pRequest;
    }
    
    /**
     * Stores the search results and request chain token in the search request tracker.
     */
    @Override
    protected SearchResponse afterSearch(SearchRequest pRequest, SearchResponse pResults, SearchSession pSession) {
      super.afterSearch(pRequest, pResults, pSession);

      DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
      AgentSearchRequestTracker tracker = (AgentSearchRequestTracker) request.resolveName(getAgentSearchRequestTrackerPath());
      
      if (null != tracker) {
        tracker.setRequestChainToken(pResults.getRequestChainToken());
        tracker.setSearchResponse(pResults);
      }
      
      return pResults;
    }
}
