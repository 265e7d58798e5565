// Stand-in for the platform class atg.textsearch.client.SearchClientException: a search failed.
package atg.textsearch.client;

public class SearchClientException extends Exception {
  public SearchClientException(String pMessage) {
    super(pMessage);
  }

  public SearchClientException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }
}
