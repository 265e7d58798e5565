/*
 * Tests, through a client of the running server, a droplet that shows the source of a web-app page
 * along with the pages it includes, and the form handler that edits that source. The first test
 * reads one page and then a blank path, a path that climbs out of the web app and a class path
 * resource. The second runs only without a display and checks that editing is turned off and that
 * a posted edit is refused.
 */
package atg.svc.agent.ui.servlets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import atg.svc.AgentClient;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

class PanelDebuggerDropletTest {
  private static final String DROPLET = "/atg/svc/agent/ui/servlets/PanelDebuggerDroplet";
  private static final String FORM = "/atg/svc/agent/ui/formhandlers/PanelDebuggerFormHandler";

  @Test
  void showsAPageOfTheWebAppWithItsIncludesAndNothingOutside() {
    AgentClient agent = new AgentClient();
    String shown = agent.droplet(DROPLET, "src", "/panels/findById.jsp");
    assertTrue(shown.startsWith("[output]\ncontent=<%-- The find-by-id side panel. --%>"));
    assertTrue(shown.contains("jspIncludes=[findCustomerById.jsp, findTicketById.jsp]"));

    // A blank path renders nothing, not even the output block.
    assertEquals("", agent.droplet(DROPLET, "src", " "));
    assertFalse(agent.droplet(DROPLET, "src", "/../pom.xml").contains("<project"));
    // a class path resource inside an archive has no source file to show
    assertTrue(agent.droplet(DROPLET, "src", "javax/servlet/Servlet.class").startsWith("[output]\ncontent=\njspIncludes=[]\nsrcPath=\n"));
  }

  @Test
  void editingTheSourceIsRefusedOnAHeadlessServer() {
    assumeTrue(GraphicsEnvironment.isHeadless());
    AgentClient agent = new AgentClient();
    assertEquals("false", agent.bean(FORM + ".srcEditAllowed"));
    HttpResponse<String> edit = agent.post(FORM + ".srcPath", new File("pom.xml").getAbsolutePath(), FORM + ".editSrc", "");
    assertEquals(200, edit.statusCode());
    // The refusal is silent: the reply has status 200 and reports no form error.
    assertEquals(FORM + ".formError=false\n", edit.body());
  }
}
