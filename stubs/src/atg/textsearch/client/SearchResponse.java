// Stand-in for the platform class atg.textsearch.client.SearchResponse: one page of hits, the
// number of hits in all, and the token of the chain of requests it belongs to.
package atg.textsearch.client;

import atg.repository.RepositoryItem;

import java.util.List;

public class SearchResponse {
  private final List<RepositoryItem> mResults;
  private final int mTotalResults;
  private final String mRequestChainToken;

  public SearchResponse(List<RepositoryItem> pResults, int pTotalResults, String pRequestChainToken) {
    mResults = pResults;
    mTotalResults = pTotalResults;
    mRequestChainToken = pRequestChainToken;
  }

  public List<RepositoryItem> getResults() {
    return mResults;
  }

  public int getTotalResults() {
    return mTotalResults;
  }

  public String getRequestChainToken() {
    return mRequestChainToken;
  }
}
