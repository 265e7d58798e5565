package atg.svc.search;

import atg.core.util.StringUtils;
import atg.repository.SortDirective;
import atg.repository.SortDirectives;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.svc.ui.formhandlers.FrameworkBaseFormHandler;

import java.util.List;

/**
 * Abstract form handler for searches whose results are shown in a paged, sortable table.
 * <p/>
 * Subclasses implement <code>search</code>; the paging range and sort directives are
 * computed from the current page, results per page, sort field and sort direction.
 *
 */

public abstract class PagingTableFormHandler
        extends FrameworkBaseFormHandler {
    public static final String CLASS_VERSION =
            "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/search/PagingTableFormHandler.java#3 $$Change: 1174351 $";

    public static final String SORT_DIRECTION_DESCENDING = "desc";
    public static final String SORT_DIRECTION_ASCENDING = "asc";

    //-------------------------------------
    // member variables
    //-------------------------------------

    /**
     * The total number of items matching the query.
     */
    protected int mTotalItemCount = 0;

    /**
     * The direction of the sort.
     */
    protected String mSortDirection;

    /**
     * The field that is to be used for sorting.
     */
    protected String mSortField;

    /**
     * The List of search results.
     */
    protected List mSearchResults;

    /**
     * The current page of the result to be returned.
     */
    protected int mCurrentPage;

    /**
     * The number of results to return per page.
     */
    protected int mResultsPerPage;


    //-------------------------------------
    // properties
    //-------------------------------------

    /**
     * Method returns the total count of items.
     *
     * @return int the total count of items.
     */
    public int getTotalItemCount() {
        return mTotalItemCount;
    }

    /**
     * Sets the total count of items.
     *
     * @param pTotalItemCount The total item count.
     */
    public void setTotalItemCount(int pTotalItemCount) {
        mTotalItemCount = pTotalItemCount;
    }

    /**
     * Sets the sort direction.
     *
     * @param pSortDirection The sort direction.
     */
    public void setSortDirection(String pSortDirection) {
        mSortDirection = pSortDirection;
    }

    /**
     * Returns the sort direction.
     *
     * @return String the sort direction.
     */
    public String getSortDirection() {
        return mSortDirection;
    }

    /**
     * Sets the field that is used to for sorting.
     *
     * @param pField The field that is to be used for sorting.
     */
    public void setSortField(String pField) {
        mSortField = pField;
    }

    /**
     * Returns the field that is used to for sorting.
     *
     * @return String The field that is to be used for sorting.
     */
    public String getSortField() {
        return mSortField;
    }

    /**
     * Method returns the List of results returned by the most
     * recent search.
     *
     * @return List The List of search results.
     */
    public List getSearchResults() {
        return mSearchResults;
    }

    /**
     * Sets the List to be Used to set search results.
     *
     * @param pSearchResults The List of search results.
     */
    public void setSearchResults(List pSearchResults) {
        mSearchResults = pSearchResults;
    }

    /**
     * Returns the current page of the results to be returned.
     *
     * @return int The current page of results to be returned.
     */

    public int getCurrentPage() {
        return mCurrentPage;
    }

    /**
     * Sets the current page of results to be returned.
     *
     * @param pCurrentPage The current page of results to be returned.
     */
    public void setCurrentPage(int pCurrentPage) {
        mCurrentPage = pCurrentPage;
    }

    /**
     * Returns the number of results per page for the table.
     *
     * @return int The number of results per page for the table.
     */
    public int getResultsPerPage() {
        return mResultsPerPage;
    }

    /**
     * Sets the number of results per page for the table.
     *
     * @param resultsPerPage The number of results per page for the table.
     */
    public void setResultsPerPage(int resultsPerPage) {
        mResultsPerPage = resultsPerPage;
    }

    //*****************************************************************************************************************
    //
    // Method
    //
    //*****************************************************************************************************************

    /**
     * Execute the query. Get results, set them up for quick access later.
     */
    protected abstract List search(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse);

    /**
     * Calculates the start of the query range for the table.
     *
     * @param pRequest  The request object.
     * @param pResponse The response object.
     * @return Integer The start of the query range.
     */
    protected Integer calculateStartIndex(DynamoHttpServletRequest pRequest,
                                         DynamoHttpServletResponse pResponse) {
        // Pages count from 0: page 2 with 10 per page starts at 20. The product uses int
        // arithmetic, so values above Integer.MAX_VALUE wrap around.
        return getCurrentPage() * getResultsPerPage();
    }

    /**
     * Calculates the end of the query range for the table.
     *
     * @param pRequest  The request object.
     * @param pResponse The response object.
     * @return Integer The end of the query range.
     */
    protected Integer calculateEndIndex(DynamoHttpServletRequest pRequest,
                                       DynamoHttpServletResponse pResponse) {
        // Start plus one page length: page 2 with 10 per page gives 30, so the range is 20..30.
        // Page 0 gives 0..10.
        return getCurrentPage() * getResultsPerPage() +
                getResultsPerPage();
    }

    /**
     * Builds the SortDirectives object. A blank or "desc" sort direction sorts descending.
     *
     * @param pRequest  The request object.
     * @param pResponse The response object.
     * @return SortDirectives The directives for sorting.
     */
    protected SortDirectives buildSortDirectives(DynamoHttpServletRequest pRequest,
                                                 DynamoHttpServletResponse pResponse) {
        SortDirectives sortDirectives = new SortDirectives();

        String sortDirection = getSortDirection();

        // The descending branch is taken for a null, empty or whitespace value, or "desc" in any
        // letter case. Every other value, including unknown words, takes the other branch.
        if (StringUtils.isBlank(sortDirection) || sortDirection.equalsIgnoreCase(SORT_DIRECTION_DESCENDING)) {
            // The sort field is passed through unchecked; a null field still produces a directive.
            sortDirectives.addDirective(new SortDirective(getSortField(),
                    SortDirective.DIR_DESCENDING));
        }
        else {
            sortDirectives.addDirective(new SortDirective(getSortField(),
                    SortDirective.DIR_ASCENDING));
        }
        return sortDirectives;
    }

    //-------------------------------------
    // Form handling methods
    //-------------------------------------

    /**
     * Does nothing unless a subclass overrides this method.
     */
    public void preSearch(DynamoHttpServletRequest pRequest,
                          DynamoHttpServletResponse pResponse)
            throws Exception {
        
    }

    /**
     * Handles the search.  This calls preSearch, search and postSearch.  No need to override this method.
     */
    public boolean handleSearch(DynamoHttpServletRequest pRequest,
                                DynamoHttpServletResponse pResponse)
            throws Exception {

        // preSearch and postSearch are hooks. Errors they add to the form are picked up by the
        // validate calls around search.
        try {
            if(isLoggingDebug()) {
                logDebug("handleSearch called");
            }

            preSearch(pRequest, pResponse);

            // The first check stops before searching when preSearch or earlier form processing
            // reported errors.
            if (!validate(pRequest, pResponse)) {
                // Returning false here skips checkFormRedirect, so no success or error redirect is
                // issued from this method.
                return false;
            }			
			
            search(pRequest, pResponse);

            // The second check catches form errors raised by the search itself, and then skips
            // postSearch.
            if (!validate(pRequest, pResponse)) {
                return false;
            }


            postSearch(pRequest, pResponse);
        }
        catch (Throwable tt) {
            tt.printStackTrace();
            processException(tt, null, pRequest, pResponse, null);
        }			

        // Reached after postSearch or after a caught throwable, which is a form error, so the
        // redirect goes to the error URL.
        return checkFormRedirect(getSuccessURL(), getErrorURL(), pRequest, pResponse);

    }

    /**
     * Does nothing unless a subclass overrides this method.
     */
    public void postSearch(DynamoHttpServletRequest pRequest,
                           DynamoHttpServletResponse pResponse)
            throws Exception {
        
    }

    /**
     * Validates the form, returning true when there are no form errors.
     */
    private boolean validate(DynamoHttpServletRequest request,
                             DynamoHttpServletResponse response)
            throws Exception {
        if(isLoggingDebug()) {
            logDebug("in validate..");
        }
        // True only when checkFormError reports zero errors. A non-zero result may already have
        // redirected to the error URL.
        return checkFormError(getErrorURL(), request, response) == 0;
    }
}
