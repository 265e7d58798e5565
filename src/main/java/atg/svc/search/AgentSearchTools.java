package atg.svc.search;

import atg.nucleus.GenericService;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;
import atg.textsearch.client.SearchClient;
import atg.textsearch.client.SearchClientException;

/**
 * Helper service for Agent search functionality.  This service provides
 * the checking whether the live profile search is available or not.
 *
 */
public class AgentSearchTools extends GenericService {
    public static String CLASS_VERSION =
            "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/search/AgentSearchTools.java#3 $$Change: 1174351 $";

    private String mSearchClientPath = "";

    /**
     * Sets the search client path to refer to dynamo system.
     *
     * @param pSearchClientPath : String search client path
     */
    public void setSearchClientPath(String pSearchClientPath) {
        mSearchClientPath = pSearchClientPath;
    }

    /**
     * Returns the search client component path
     *
     * @return String the search client path.
     */
    public String getSearchClientPath() {
        return mSearchClientPath;
    }

    /**
     * Checks whether the live profile search is available or not.
     *
     * @param pEnvironment : String Repository name.
     * @return boolean : true if the live profile search is available, false otherwise
     */
    public boolean isLiveProfileSearchAvailable(String pEnvironment)
            throws SearchClientException {
        // By default return true.
        boolean isSearchAvailable = true;

        DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
        // The client is resolved by path through the current request on every call; nothing is
        // cached between calls.
        SearchClient searchClient = (SearchClient) request.resolveName(getSearchClientPath());

        try {
            isSearchAvailable = searchClient.isLiveSearchingSupported(pEnvironment);
        }
        catch (SearchClientException e) {
            if (isLoggingError()) {
                logError(e);
            }
        }
        return isSearchAvailable;
    }
}
