// Stand-in for the platform class atg.textsearch.client.SearchSession: a user's session with
// the search server; it keeps the token of the current chain of requests (null: a new chain).
package atg.textsearch.client;

public class SearchSession {
  private String mRequestChainToken;

  public String getRequestChainToken() {
    return mRequestChainToken;
  }

  public void setRequestChainToken(String pRequestChainToken) {
    mRequestChainToken = pRequestChainToken;
  }
}
