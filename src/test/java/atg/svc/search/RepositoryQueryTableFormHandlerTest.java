/*
 * Drives the customer grid's form handler over HTTP: each post sets search fields and submits
 * search, and the handler's properties are then read back through the client. The first test
 * checks paging, sorting and the total count. The second checks that a page number that is not a
 * number, or a query that fails, stops the search and redirects to the error URL once one is set.
 */
package atg.svc.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.svc.AgentClient;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

class RepositoryQueryTableFormHandlerTest {
  /** The customer grid's form handler, as the grid's page names it. */
  private static final String TABLE = new AgentClient().bean("/atg/svc/agent/ui/tables/customer/CustomerGrid.formHandlerPath");

  @Test
  void aSearchReturnsTheSortedPageAndTheTotal() {
    AgentClient agent = new AgentClient();
    agent.post(TABLE + ".prefix", "d", TABLE + ".currentPage", "0", TABLE + ".resultsPerPage", "2",
        TABLE + ".sortField", "firstName", TABLE + ".sortDirection", "asc", TABLE + ".search", "");
    // Prefix d matches three customers; with two per page, page 0 holds the first two by first
    // name ascending.
    assertEquals("3", agent.bean(TABLE + ".totalItemCount"));
    assertEquals("[user:customer-4, user:customer-1]", agent.bean(TABLE + ".searchResults"));
    // Only the page is posted here; prefix, page size and sort carry over from the previous post,
    // so page 1 holds the third match alone.
    agent.post(TABLE + ".currentPage", "1", TABLE + ".search", "");
    assertEquals("Mark", agent.bean(TABLE + ".searchResults.0.firstName"));

    // a blank direction sorts descending
    agent.post(TABLE + ".prefix", "mil", TABLE + ".currentPage", "0", TABLE + ".sortDirection", "", TABLE + ".search", "");
    assertEquals("2", agent.bean(TABLE + ".totalItemCount"));
    assertEquals("[user:customer-9, user:customer-5]", agent.bean(TABLE + ".searchResults"));
  }

  @Test
  void aFormErrorStopsTheSearchAndGoesToTheErrorUrl() {
    AgentClient agent = new AgentClient();
    // With no error URL set, the reply is the page itself, marked with a form error.
    HttpResponse<String> stays = agent.post(TABLE + ".currentPage", "two", TABLE + ".search", "");
    assertTrue(stays.body().contains("formError=true"), stays.body());
    assertEquals("", agent.bean(TABLE + ".searchResults"));

    HttpResponse<String> redirected = agent.post(TABLE + ".currentPage", "two", TABLE + ".errorURL", "/agent/searchError.jsp",
        TABLE + ".search", "");
    assertEquals(302, redirected.statusCode());
    assertTrue(redirected.headers().firstValue("Location").orElse("").endsWith("/agent/searchError.jsp"));

    // a query that fails (a sort on addresses, which have no order) is a form error, not zero matches
    HttpResponse<String> failed = agent.post(TABLE + ".currentPage", "0", TABLE + ".sortField", "homeAddress", TABLE + ".search", "");
    assertTrue(failed.headers().firstValue("Location").orElse("").endsWith("/agent/searchError.jsp"));
  }
}
