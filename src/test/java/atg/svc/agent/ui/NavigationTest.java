/*
 * Checks what the navigation components show an agent: the bar items and option actions that stay
 * once one item is made unavailable and one action gets an access right, and labels that follow
 * the active ticket, customer and agent. It also checks a script call that carries the window id,
 * and the preferences action following a shared option flag.
 */
package atg.svc.agent.ui;

import static atg.svc.agent.environment.EnvironmentForms.agent;
import static atg.svc.agent.environment.EnvironmentForms.change;
import static org.junit.jupiter.api.Assertions.assertEquals;

import atg.svc.AgentClient;
import atg.svc.repository.service.OptionService;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class NavigationTest {
  private static final String NAV = "/atg/svc/agent/ui/navigation/";

  /** The ids of a list property of a navigation component, in order. */
  private static List<String> ids(AgentClient pAgent, String pList) {
    List<String> ids = new ArrayList<>();
    // The list length comes from its size property, then each element's id is read by index, one
    // request per element.
    int size = Integer.parseInt(pAgent.bean(NAV + pList + ".size"));
    for (int i = 0; i < size; i++)
      ids.add(pAgent.bean(NAV + pList + "." + i + ".id"));
    return ids;
  }

  @Test
  void theBarShowsTheAvailableAccessibleItemsInOrderWithTheAgentsContext() {
    AgentClient agent = agent("agent1");
    // After this post the bar lacks the customer item and the options lack the preferences action,
    // which now requires agentAdmin.
    agent.post(NAV + "CustomerNavItem.available", "false", NAV + "OptionsPreferencesAction.accessRight", "agentAdmin");
    assertEquals(List.of("ticketNavItem", "optionsNavItem"), ids(agent, "NavigationBar.allNavItems"));
    assertEquals(List.of("optionsAbout", "optionsLogOut"), ids(agent, "OptionsActions.allActions"));
    // With no ticket made active yet the label is the plain "Ticket", and after the change it
    // becomes the ticket id.
    assertEquals("Ticket", agent.bean(NAV + "TicketNavContext.label"));

    change(agent, "/atg/svc/agent/ui/formhandlers/ChangeActiveTicketFormHandler", "changeActiveTicket", "ticketId", "ticket-5");
    assertEquals("ticket-5", agent.bean(NAV + "TicketNavContext.label"));
    assertEquals("Wei Chen", agent.bean(NAV + "CustomerNavContext.label"));
    assertEquals("Log out Alex Morgan", agent.bean(NAV + "OptionsLogOutAction.label"));
    // The _windowid request parameter ends up inside the generated script call.
    assertEquals("atg.service.options.showAbout('_windowid=w3')",
        agent.get("/", "bean", NAV + "OptionsAboutAction.javaScriptFunctionCall", "_windowid", "w3").body());

    OptionService options = AgentClient.component("/atg/svc/repository/service/OptionService");
    assertEquals("true", agent.bean(NAV + "OptionsPreferencesAction.enabled"));
    // The options map belongs to a shared component, so the flag is set back to "false" in the
    // finally block for later tests.
    options.getOptions().put("DisableUserPreferences", "true");
    try {
      assertEquals("false", agent.bean(NAV + "OptionsPreferencesAction.enabled"));
    }
    finally {
      options.getOptions().put("DisableUserPreferences", "false");
    }
  }
}
