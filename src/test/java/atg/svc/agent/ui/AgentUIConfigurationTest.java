/*
 * Reads two page settings through the bean parameter. The script formatting locale follows the
 * request's Accept-Language header in lower case, and armInstalled is expected to be false.
 */
package atg.svc.agent.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import atg.svc.AgentClient;

import java.net.URI;
import java.net.http.HttpRequest;

import org.junit.jupiter.api.Test;

class AgentUIConfigurationTest {
  private static final String CONFIG = "/atg/svc/agent/ui/AgentUIConfiguration";

  @Test
  void pageSettingsGiveTheScriptLocaleAndNoArm() {
    AgentClient agent = new AgentClient();
    // The request is built by hand so that it can carry the Accept-Language header.
    String locale = agent.send(HttpRequest.newBuilder(URI.create(AgentClient.url("/?bean=" + CONFIG
        + ".javaScriptFormattingLocale"))).header("Accept-Language", "en-US")).body();
    assertEquals("en-us", locale);
    assertEquals("false", agent.bean(CONFIG + ".armInstalled"));
  }
}
