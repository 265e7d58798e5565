/*
 * Checks only that the component at the ServiceProfileFailService path is an instance of that
 * class.
 */
package atg.svc.userprofiling;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import atg.svc.AgentClient;

import org.junit.jupiter.api.Test;

class ServiceProfileFailServiceTest {
  @Test
  void profileFailServiceIsConfigured() {
    assertInstanceOf(ServiceProfileFailService.class,
        AgentClient.component("/atg/svc/userprofiling/ServiceProfileFailService"));
  }
}
