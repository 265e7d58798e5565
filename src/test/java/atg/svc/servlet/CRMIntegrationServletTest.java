/*
 * Swaps standard output for a buffer during one request to the root path and checks that a line of
 * underscores was printed; the finally block restores the original stream even if the request
 * throws.
 */
package atg.svc.servlet;

import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.svc.AgentClient;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class CRMIntegrationServletTest {
  @Test
  void everyRequestPrintsTheSeparatorLine() {
    AgentClient agent = new AgentClient();
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    try {
      agent.get("/");
    } finally {
      System.setOut(out);
    }
    assertTrue(printed.toString().contains("_____________________________________"));
  }
}
