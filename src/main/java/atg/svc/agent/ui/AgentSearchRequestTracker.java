package atg.svc.agent.ui;

import atg.nucleus.GenericService;
import atg.textsearch.client.SearchResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the active "chain of calls" token for registered searches.
 * This class stores the last processed token.
 */
public class AgentSearchRequestTracker extends GenericService {
  public static String CLASS_VERSION = "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/ui/AgentSearchRequestTracker.java#3 $$Change: 1174351 $";
  /**
   * Starts as the empty string rather than null, so a caller that reads the token before any
   * search has set it gets "".
   */
  private String mRequestChainToken = "";
  // The last search response
  private SearchResponse mSearchResponse;

  /**
   * @return the requestChainToken
   */
  public String getRequestChainToken() {
    return mRequestChainToken;
  }

  /**
   * @param pRequestChainToken the requestChainToken to set
   */
  public void setRequestChainToken(String pRequestChainToken) {
    mRequestChainToken = pRequestChainToken;
  }

  /**
   * @return the SearchResponse
   */
  public SearchResponse getSearchResponse () {
    return mSearchResponse;
  }

  /**
   * @param pSearchResponse the searchResponse to set
   */
  public void setSearchResponse (SearchResponse pSearchResponse) {
    mSearchResponse = pSearchResponse;
  }
  
  /**
   * Named property values kept by this tracker.
   */
  
  private Map<String, String> mProperties = new HashMap<>();
  
  public String getProperty(String pName) {
    return getProperties().get(pName);
  }

  public void setProperty(String pName, String pValue) {
    // A second call with the same name replaces the earlier value.
    getProperties().put(pName, pValue);
  }
  
  /**
   * Keeps the given map itself, so later setProperty calls write into the caller's map. A null map
   * makes getProperty and setProperty throw NullPointerException.
   */
  public void setProperties(Map<String, String> pProperties) {
    this.mProperties = pProperties;
  }
  
  public Map<String,String> getProperties() {
    return this.mProperties;
  }
}
