package atg.svc.search;

import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.repository.SortDirectives;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * An abstract class used to perform a repository query to populate the mSearchResults
 * List and the mTotalItemCount value that can be used in a table to do paging.  This
 * class extends PagingTableFormHandler.
 *
 */


public abstract class RepositoryQueryTableFormHandler
        extends PagingTableFormHandler {
    public static final String CLASS_VERSION =
            "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/search/RepositoryQueryTableFormHandler.java#3 $$Change: 1174351 $";

    //-------------------------------------
    // member variables
    //-------------------------------------

    /**
     * The repository being searched.
     */
    protected Repository mRepository;

    /**
     * The name of the item descriptor for the repository query.
     */
    protected String mItemDescriptorName;
    /**
     * The RepositoryView to query.
     */
    protected RepositoryView mRepositoryView;

    //-------------------------------------
    // property getters and setters
    //-------------------------------------

    /**
     * Returs the repository to the calling search method.
     *
     * @return Repository The repository to be queried.
     */
    public Repository getRepository() {
        return mRepository;

    }

    /**
     * Sets the repository to be queried.
     *
     * @param pRepository The repository to be queried.
     */
    public void setRepository(Repository pRepository) {
        mRepository = pRepository;

    }

    /**
     * Returns the name of the RespositoryItemDescriptor used for the query.
     *
     * @return String The name of the RespositoryItemDescriptor used for the query.
     */
    public String getItemDescriptorName() {
        return mItemDescriptorName;
    }

    /**
     * Sets the name of the RespositoryItemDescriptor used for the query.
     *
     * @param pItemDescriptorName The name of the RepositoryItemDescriptor used for the query.
     */
    public void setItemDescriptorName(String pItemDescriptorName) {
        mItemDescriptorName = pItemDescriptorName;
    }

    /**
     * Returns the RepositoryView to query.
     *
     * @return RepositoryView The repository view to query.
     */
    protected RepositoryView getRepositoryView() {
        // The view is built lazily on first use and kept for later calls. If getView throws, the
        // field stays null and the lookup is tried again next time.
        if (mRepositoryView == null) {
            try {
                mRepositoryView = getRepository().getView(getItemDescriptorName());
            }
            catch (RepositoryException e) {
                if (isLoggingError()) {
                    logError(e);
                }

            }
        }
        return mRepositoryView;
    }

    /**
     * Execute the query. Get results, set them up for quick access later.
     */
    @Override
    protected List search(DynamoHttpServletRequest pRequest,
                            DynamoHttpServletResponse pResponse) {
        if (isLoggingDebug()) {
            logDebug("In search...");
        }

        // Default result. It stays empty when the view is missing, the query is null, nothing
        // matches, or an exception is caught below (a form error).
        List items = Collections.EMPTY_LIST;

        try {
            Query repositoryQuery = null;

            RepositoryView view = getRepositoryView();

            if (view != null) {
                repositoryQuery = createSearchQuery(view.getQueryBuilder());
            }

            // Returning here skips setSearchResults and the count query, so the previous results
            // and total item count remain in place.
            if (null == repositoryQuery) {
                return items;
            }
            if (isLoggingDebug()) {
                logDebug(repositoryQuery.toString());
            }
            // The count runs on the full query before paging, so the total item count covers all
            // matches and not just the current page.
            executeCountQuery(view, repositoryQuery);
            SortDirectives sortDirectives = buildSortDirectives(pRequest, pResponse);
            Integer startIndex = calculateStartIndex(pRequest, pResponse);
            Integer endIndex = calculateEndIndex(pRequest, pResponse);

            if (isLoggingDebug()) {
                logDebug("search: startIndex: " + startIndex + ", " +
                        "endIndex: " + endIndex);
            }
            // The bounds come from the paging calculation, for example 20 and 30 for page 2 at 10
            // per page. They are applied together with the sort directives.
            RepositoryItem[] results = view.executeQuery(repositoryQuery, startIndex.intValue(), endIndex.intValue(), sortDirectives);
            // A null result array and an empty one are treated alike.
            if ((results == null) || (results.length == 0)) {
                if (isLoggingDebug()) {
                    logDebug("searched results length: 0");
                }
                items = Collections.EMPTY_LIST;
            }
            else {
                if (isLoggingDebug()) {
                    logDebug("results length:" + results.length);
                }
                items = assembleSearchResults(results);

            }
        }
        catch (RepositoryException e) {
            if (isLoggingError()) {
                logError("search: " + e);
            }
            processException(e, null, pRequest, pResponse, null);
        }
        catch (Throwable t) {
            if (isLoggingError()) {
                logError("search: " + t);
            }
            processException(t, null, pRequest, pResponse, null);
        }

        // Stored on every path except the early return, so a failed search, which is a form
        // error, replaces old results with an empty list.
        setSearchResults(items);
        return items;
    }


    /**
     * Creates the query to be run.
     */
    protected abstract Query createSearchQuery(QueryBuilder pQueryBuilder)
            throws RepositoryException;

    /**
     * This is the basic implementation. It returns the results as a list,
     * logging each one when debug logging is on.
     */
    protected List assembleSearchResults(RepositoryItem[]
            pResults) {
        if (isLoggingDebug()) {
            logDebug("In assembleSearchResults...");
        }

        int totalSets = pResults.length;
        if (isLoggingDebug()) {
            logDebug("Results are....");
        }
        // The loop only logs each result; it does not filter or change anything.
        for (int i = 0; i < totalSets; i++) {
            if (isLoggingDebug()) {
                logDebug("result : " + pResults[i]);
            }
        }
        // Arrays.asList gives a fixed-size list backed by the result array, so adding or removing
        // elements throws UnsupportedOperationException.
        return Arrays.asList(pResults);
    }

    /**
     * Performs a count based on the query created from the use of the
     * repository and repositoryView.
     */
    protected void executeCountQuery(RepositoryView pView, Query pQuery) throws RepositoryException {
        // Replaces the total on every search that reaches this point, even when the paged query
        // that follows returns nothing.
        setTotalItemCount(pView.executeCountQuery(pQuery));
    }
}
