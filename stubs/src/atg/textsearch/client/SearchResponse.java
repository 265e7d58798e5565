// Stand-in for the platform class atg.textsearch.client.SearchResponse: the response of a text
// search, only held by reference here.
package atg.textsearch.client;

public class SearchResponse {
}
