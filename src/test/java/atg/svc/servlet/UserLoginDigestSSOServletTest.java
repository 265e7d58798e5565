/*
 * Tests the single sign-on servlet: a login with a digest made from the server's secret phrase
 * logs the agent in and redirects to the main page. A bad digest redirects to the error URL and
 * leaves the profile transient, and the logout operation ends the login. The digest helper
 * rebuilds the expected digest from the secret phrase read from the running component. The last
 * test checks the digest from four threads at once, each expecting a match every time.
 */
package atg.svc.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.svc.AgentClient;
import atg.svc.userprofiling.UserLoginDigestProfileServices;

import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HexFormat;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;

class UserLoginDigestSSOServletTest {
  private static final String SSO = "/singleSignOnDigestService";

  /** MD5 of the secret phrase followed by the MD5 of the login, both in upper-case hex. */
  private static String digest(String pLogin) throws Exception {
    UserLoginDigestProfileServices services = AgentClient.component("/atg/svc/userprofiling/UserLoginDigestProfileServices");
    // One MessageDigest serves both hashes; digest() resets it, so the second hash covers only the
    // phrase and the first hex.
    MessageDigest md5 = MessageDigest.getInstance("MD5");
    // Upper-case hex turns MD5's 16 bytes into 32 characters from 0-9 and A-F.
    String loginDigest = HexFormat.of().withUpperCase().formatHex(md5.digest(pLogin.getBytes(StandardCharsets.UTF_8)));
    return HexFormat.of().withUpperCase().formatHex(
        md5.digest((services.getSecretPhrase() + loginDigest).getBytes(StandardCharsets.UTF_8)));
  }

  private static String location(HttpResponse<String> pResponse) {
    return pResponse.headers().firstValue("Location").orElse("");
  }

  @Test
  void singleSignOnLogsTheAgentInAndOut() throws Exception {
    AgentClient agent = new AgentClient();
    String digest = digest("agent2");
    assertTrue(location(agent.get(SSO, "login", "agent2", "digest", digest, "errorURL", "/agent/error.jsp"))
        .matches("http://127\\.0\\.0\\.1:\\d+/agent/main\\.jsp\\?_windowid=\\w+"));
    assertEquals("agent2", agent.bean("/atg/userprofiling/Profile.login"));

    // again from the session where the agent is logged in: the digest is not taken for a password
    assertTrue(location(agent.get(SSO, "login", "agent2", "digest", digest, "errorURL", "/agent/error.jsp"))
        .contains("/agent/main.jsp?_windowid="));
    assertEquals("agent2", agent.bean("/atg/userprofiling/Profile.login"));

    agent.get(SSO, "operation", "logout");
    assertEquals("true", agent.bean("/atg/userprofiling/Profile.transient"));
  }

  @Test
  void badDigestRedirectsToTheErrorURL() {
    AgentClient agent = new AgentClient();
    assertTrue(location(agent.get(SSO, "login", "agent2", "digest", "0BAD", "errorURL", "/agent/error.jsp"))
        .endsWith("/agent/error.jsp"));
    assertEquals("true", agent.bean("/atg/userprofiling/Profile.transient"));
    // an error URL of another site is not followed
    assertEquals("", location(agent.get(SSO, "login", "agent2", "digest", "0BAD", "errorURL", "http://elsewhere.example/")));
  }

  @Test
  void loginsAtTheSameTimeEachGetTheirOwnDigest() throws Exception {
    UserLoginDigestProfileServices services = AgentClient.component("/atg/svc/userprofiling/UserLoginDigestProfileServices");
    String digest = digest("agent2");
    Callable<Boolean> logins = () -> {
      // Four threads each make 2000 checks so that calls overlap; a single false answer ends that
      // task with false and fails the test.
      for (int i = 0; i < 2000; i++)
        if (!services.isEqualDigests("agent2", digest))
          return false;
      return true;
    };
    ExecutorService threads = Executors.newFixedThreadPool(4);
    try {
      // invokeAll waits for all four tasks; get rethrows a task's exception wrapped in
      // ExecutionException.
      for (Future<Boolean> result : threads.invokeAll(Collections.nCopies(4, logins)))
        assertTrue(result.get());
    } finally {
      threads.shutdown();
    }
  }
}
