// Stand-in for the platform class atg.agent.logging.AgentAuditLoggingException: an agent event
// could not be recorded.
package atg.agent.logging;

public class AgentAuditLoggingException extends Exception {
  public AgentAuditLoggingException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }
}
