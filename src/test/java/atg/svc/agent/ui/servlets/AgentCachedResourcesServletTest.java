package atg.svc.agent.ui.servlets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.svc.AgentClient;
import atg.svc.agent.ui.AgentUIConfiguration;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

/**
 * Fetches the combined agent script and style resources and checks their content order, their
 * caching headers, the not-modified answer, and the debug script switch.
 */
class AgentCachedResourcesServletTest {
  @Test
  void servesConfiguredFilesInOrderAndAnswersNotModified() {
    AgentClient agent = new AgentClient();
    HttpResponse<String> scripts = agent.get("/resources/agent.js");
    // The framework script must come before the application script in the combined body; (?s) lets
    // .* match across line breaks.
    assertTrue(scripts.body().matches("(?s)// The agent framework script\\..*// The agent application script\\..*"));
    for (String header : new String[] { "Last-Modified", "ETag", "Expires", "Cache-Control" })
      assertTrue(scripts.headers().firstValue(header).isPresent(), header);

    // Sending the Last-Modified value back as If-Modified-Since gets a 304.
    String lastModified = scripts.headers().firstValue("Last-Modified").get();
    assertEquals(304, agent.send(HttpRequest.newBuilder(URI.create(AgentClient.url("/resources/agent.js")))
        .header("If-Modified-Since", lastModified)).statusCode());

    assertTrue(agent.get("/resources/agent.css").body().startsWith("/* The agent framework styles. */"));

    AgentUIConfiguration config = AgentClient.component("/atg/svc/agent/ui/AgentUIConfiguration");
    // The debug setting is turned off again in finally, because the configuration component is
    // shared by later requests.
    config.setUseDebugApplicationScriptFiles(true);
    try {
      assertTrue(agent.get("/resources/agent.js").body().startsWith("// The agent framework script, for debugging."));
    } finally {
      config.setUseDebugApplicationScriptFiles(false);
    }
  }
}
