package atg.svc.agent.ui.formhandlers.textsearch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;
import atg.svc.AgentClient;
import atg.svc.search.AgentSearchTools;

import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.Test;

/**
 * Tests the customer text search form and the agent search tools. The first test posts searches
 * without logging in and checks three things: field names from the form are mapped to user
 * properties, the results and a request chain token are kept by the tracker component, and
 * clearing the form empties both. The second test calls the search tools directly, which needs a
 * current request, so it installs one built from proxies.
 */
class CustomerSearchFormHandlerTest {
  private static final String FORM = "/atg/svc/agent/ui/formhandlers/CustomerSearchFormHandler";
  private static final String TRACKER = "/atg/svc/agent/ui/AgentProfileSearchRequestTracker";

  @Test
  void aSearchByUiFieldsFindsCustomersAndIsTrackedUntilCleared() {
    AgentClient agent = new AgentClient();
    // fields is posted twice, once as a comma list. Each posted value gets the user. prefix and
    // postalCode becomes user.homeAddress.postalCode, while the comma value stays a single entry.
    String body = agent.post(FORM + ".searchRequest.question", "mil", FORM + ".searchRequest.fields", "lastName",
        FORM + ".searchRequest.fields", "firstName,postalCode", FORM + ".search", "").body();
    assertTrue(body.contains("formError=false"), body);
    assertEquals("[user.lastName, user.firstName,user.homeAddress.postalCode]", agent.bean(FORM + ".searchRequest.fields"));
    assertEquals("[user:customer-5, user:customer-9]", agent.bean(TRACKER + ".searchResponse.results"));
    String token = agent.bean(TRACKER + ".requestChainToken");
    // The tracker's token matches the one in the form's own response and is not empty.
    assertEquals(agent.bean(FORM + ".searchResponse.requestChainToken"), token);
    assertFalse(token.isEmpty());

    // A second search replaces the tracked results.
    agent.post(FORM + ".searchRequest.question", "021", FORM + ".searchRequest.fields", "postalCode", FORM + ".search", "");
    assertEquals("[user:customer-1, user:customer-4]", agent.bean(TRACKER + ".searchResponse.results"));

    agent.post(FORM + ".clearForm", "");
    assertEquals("", agent.bean(TRACKER + ".searchResponse"));
    assertEquals("", agent.bean(TRACKER + ".requestChainToken"));
  }

  @Test
  void liveProfileSearchIsAvailableForTheSearchedRepository() throws Exception {
    AgentSearchTools tools = AgentClient.component("/atg/svc/search/AgentSearchTools");
    ClassLoader loader = getClass().getClassLoader();
    // The session proxy returns null for every call, and the request proxy returns that session
    // from getSession and null otherwise, so the tools can be called with a current request in
    // place.
    HttpSession session = (HttpSession) Proxy.newProxyInstance(loader, new Class<?>[] { HttpSession.class }, (p, m, a) -> null);
    ServletUtil.setCurrentRequest(new DynamoHttpServletRequest((HttpServletRequest) Proxy.newProxyInstance(loader,
        new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> m.getName().equals("getSession") ? session : null)));
    try {
      assertTrue(tools.isLiveProfileSearchAvailable("ProfileAdapterRepository"));
      assertFalse(tools.isLiveProfileSearchAvailable("InternalProfileRepository"));
    } finally {
      // The current request is reset in finally, so the proxy request does not stay set for later
      // tests.
      ServletUtil.setCurrentRequest(null);
    }
  }
}
