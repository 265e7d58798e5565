// Stand-in for the platform class atg.textsearch.formhandlers.PagedRequestFormHandler: a form
// handler that sends its search request to the search client, one page at a time. A search
// starts a new chain of requests at page 0; going to another page (the request's pageNum)
// continues the chain.
package atg.textsearch.formhandlers;

import atg.droplet.DropletException;
import atg.droplet.GenericFormHandler;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.textsearch.client.SearchClient;
import atg.textsearch.client.SearchClientException;
import atg.textsearch.client.SearchRequest;
import atg.textsearch.client.SearchResponse;
import atg.textsearch.client.SearchSession;

import java.io.IOException;

import javax.servlet.ServletException;

public class PagedRequestFormHandler extends GenericFormHandler {
  private SearchClient mSearchClient;
  private SearchRequest mSearchRequest = new SearchRequest();
  private SearchResponse mSearchResponse;
  private SearchSession mSearchSession = new SearchSession();

  public SearchClient getSearchClient() {
    return mSearchClient;
  }

  public void setSearchClient(SearchClient pSearchClient) {
    mSearchClient = pSearchClient;
  }

  public SearchRequest getSearchRequest() {
    return mSearchRequest;
  }

  public SearchResponse getSearchResponse() {
    return mSearchResponse;
  }

  public SearchSession getSearchSession() {
    return mSearchSession;
  }

  public boolean handleSearch(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
    mSearchSession.setRequestChainToken(null);
    mSearchRequest.setPageNum(0);
    return doSearch();
  }

  public boolean handleGoToPage(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
    return doSearch();
  }

  public boolean handleClearForm(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
    mSearchRequest = new SearchRequest();
    mSearchResponse = null;
    mSearchSession = new SearchSession();
    return true;
  }

  private boolean doSearch() {
    SearchRequest request = beforeSearch(mSearchRequest, mSearchSession);
    try {
      mSearchResponse = afterSearch(request, mSearchClient.search(request, mSearchSession), mSearchSession);
    } catch (SearchClientException e) {
      addFormException(new DropletException(e.getMessage(), e));
    }
    return true;
  }

  /** Called before a request is sent; returns the request to send. */
  protected SearchRequest beforeSearch(SearchRequest pRequest, SearchSession pSession) {
    return pRequest;
  }

  /** Called with the response to a request; returns the response to keep. */
  protected SearchResponse afterSearch(SearchRequest pRequest, SearchResponse pResponse, SearchSession pSession) {
    return pResponse;
  }
}
