package atg.svc.agent.environment;

import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.Repository;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.servlet.DynamoHttpServletRequest;
import atg.svc.AgentClient;

import java.lang.reflect.Proxy;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Posts the agent environment's forms, and reads the agent events recorded for a session; makes a
 * request of a new session for a script.
 */
public class EnvironmentForms {
  public static final String CHANGE = "/atg/svc/agent/environment/EnvironmentChangeFormHandler";
  /** The ticket that the last change left, as the window's change state holds it. */
  public static final String LEFT = "/atg/svc/agent/environment/EnvironmentChangeState.activeTicketDetail.oldObject";
  /** The name prefix of a change form's ticket disposition options, for change(). */
  public static final String OPTIONS = ".ticketDispositionOptions.";

  /** A logged-in agent whose environment is initialized. */
  public static AgentClient agent(String pLogin) {
    AgentClient agent = new AgentClient();
    agent.login(pLogin, pLogin + "pass");
    change(agent, CHANGE, "initialize");
    return agent;
  }

  /**
   * Posts a change form: its key (if any), then name, value pairs: an input parameter
   * ("ticketId"), a property of the handler (".doWarnings") or a request parameter ("_windowid").
   * The disposition prompt is off unless the pairs turn it on.
   */
  public static HttpResponse<String> change(AgentClient pAgent, String pHandler, String pKey, String... pValues) {
    List<String> form = new ArrayList<>();
    if (!List.of(pValues).contains(".doTicketDispositionPrompt"))
      form.addAll(List.of(pHandler + ".doTicketDispositionPrompt", "false"));
    if (pKey != null)
      form.addAll(List.of(pHandler + ".environmentChangeKey", pKey));
    for (int i = 0; i + 1 < pValues.length; i += 2) {
      String name = pValues[i];
      form.add(name.startsWith("_") ? name : name.startsWith(".") ? pHandler + name : pHandler + ".inputParameters." + name);
      form.add(pValues[i + 1]);
    }
    form.addAll(List.of(pHandler + ".changeEnvironment", "Change"));
    return pAgent.post(form.toArray(new String[0]));
  }

  /** The audit items of the agent events of a type recorded in a session. */
  public static RepositoryItem[] events(String pType, String pSessionId) throws Exception {
    Repository audit = AgentClient.component("/atg/agent/logging/AgentAuditRepository");
    RepositoryView view = audit.getView("agentAudit");
    QueryBuilder qb = view.getQueryBuilder();
    RepositoryItem[] items = view.executeQuery(qb.createAndQuery(new Query[] {
        qb.createComparisonQuery(qb.createPropertyQueryExpression("type"), qb.createConstantQueryExpression(pType), QueryBuilder.EQUALS),
        qb.createComparisonQuery(qb.createPropertyQueryExpression("sessionId"), qb.createConstantQueryExpression(pSessionId), QueryBuilder.EQUALS) }));
    return items == null ? new RepositoryItem[0] : items;
  }

  /** A request of a new session, for a script that changes an agent's environment. */
  public static DynamoHttpServletRequest newSessionRequest() {
    Map<String, Object> attributes = new HashMap<>();
    ClassLoader loader = EnvironmentForms.class.getClassLoader();
    HttpSession session = (HttpSession) Proxy.newProxyInstance(loader, new Class<?>[] { HttpSession.class },
        (proxy, method, args) -> method.getName().equals("getAttribute") ? attributes.get(args[0])
            : method.getName().equals("setAttribute") ? attributes.put((String) args[0], args[1]) : null);
    return new DynamoHttpServletRequest((HttpServletRequest) Proxy.newProxyInstance(loader,
        new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> method.getName().equals("getSession") ? session : null));
  }
}
