/*
 * Checks that a page request without a login is redirected to the login page with a window id that
 * WindowIdManager knows. It also checks that the login page, a logout request and any page after
 * login are let through. The location helper gives the redirect target, or an empty string when
 * there is none.
 */
package atg.svc.servlet;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.svc.AgentClient;
import atg.svc.agent.ui.WindowIdManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class RequireLoginServletTest {
  private static String location(AgentClient pAgent, String pPath, String... pNameValues) {
    return pAgent.get(pPath, pNameValues).headers().firstValue("Location").orElse("");
  }

  @Test
  void anonymousPageRequestGoesToTheLoginPageInANewWindow() {
    AgentClient agent = new AgentClient();
    agent.get("/");
    Matcher redirect = Pattern.compile("/agent/login\\.jsp\\?sessioninvalid=false&_windowid=(\\w+)$")
        .matcher(location(agent, "/main.jsp"));
    assertTrue(redirect.find());
    WindowIdManager windows = AgentClient.component("/atg/svc/agent/ui/WindowIdManager");
    assertTrue(windows.isHasWindowId(redirect.group(1)));
    // a window the session knows gives no way past the login page: it opens in that window
    String again = location(agent, "/main.jsp", "_windowid", redirect.group(1));
    assertTrue(again.contains("/agent/login.jsp") && again.endsWith("&_windowid=" + redirect.group(1)), again);

    // An id the session does not know is reported with sessioninvalid=true, followed by a window
    // id.
    assertTrue(location(agent, "/main.jsp", "_windowid", "unknown").contains("?sessioninvalid=true&_windowid="));
    assertNotEquals(302, agent.get("/login.jsp").statusCode());
    // DPSLogout=true lets the request through without a redirect.
    assertNotEquals(302, agent.get("/main.jsp", "DPSLogout", "true").statusCode());
    agent.login("agent1", "agent1pass");
    assertNotEquals(302, agent.get("/main.jsp").statusCode());
  }
}
