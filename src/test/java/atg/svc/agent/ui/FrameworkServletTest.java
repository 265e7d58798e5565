/*
 * Renders workspace updates through the framework servlet for a tab id and splits the response
 * into named frames. One agent with ticket-5 active asks for the tickets tab, then the customers
 * tab, then an unknown one. Each check covers the order of the targets, the scripts that unload
 * panels and switch tabs, and the stack and panel markup placed in each target.
 */
package atg.svc.agent.ui;

import static atg.svc.agent.environment.EnvironmentForms.agent;
import static atg.svc.agent.environment.EnvironmentForms.change;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.svc.AgentClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class FrameworkServletTest {
  /** The framed elements of a workspace update: each target's body, with the scripts under "javascript". */
  private static Map<String, String> update(AgentClient pAgent, String pTabId) {
    // The limit of -1 keeps trailing empty strings, so an empty final body still makes a record
    // instead of shortening the array.
    String[] parts = pAgent.get("/framework", "tabId", pTabId).body().split(FrameworkServlet.ELEMENT_SEPARATOR, -1);
    Map<String, String> frames = new LinkedHashMap<>();
    List<String> scripts = new ArrayList<>();
    // Records take four parts each, starting at index 1, with the target name at i and its body at
    // i + 2. The bound i + 2 < length stops before a record whose body is missing.
    for (int i = 1; i + 2 < parts.length; i += 4) {
      // Several javascript records can arrive, so their bodies are gathered in order rather than
      // letting the map keep only the last one.
      if (parts[i].equals("javascript"))
        scripts.add(parts[i + 2]);
      else
        frames.put(parts[i], parts[i + 2]);
    }
    // Put last, so the key list always ends with "javascript", with an empty string when no script
    // came.
    frames.put("javascript", String.join("", scripts));
    return frames;
  }

  @Test
  void rendersTheAskedTabWithItsStacksAndPanelsElseTheUsersTab() {
    AgentClient agent = agent("agent1");
    // Making ticket-5 active is what puts currentTicket and its customer-3 into the scripts
    // checked below.
    change(agent, "/atg/svc/agent/ui/formhandlers/ChangeActiveTicketFormHandler", "changeActiveTicket", "ticketId", "ticket-5");

    Map<String, String> tickets = update(agent, "ticketsTab");
    // The LinkedHashMap keeps the servlet's order: the tab first, then its stack columns, then
    // each panel target.
    assertEquals(List.of("tabContent", "contentColumn", "sidebarColumn", "researchColumn", "globalTabContainer",
        "ticketSummaryPanelTarget", "helpPanelTarget", "searchPanelTarget", "messagesPanelTarget", "javascript"), List.copyOf(tickets.keySet()));
    String scripts = tickets.get("javascript");
    // Every panel is unloaded before changeTab runs, and this order is checked.
    assertTrue(scripts.startsWith("\nunloadPanel('ticketSummaryPanel');\nunloadPanel('helpPanel');\nunloadPanel('searchPanel');\nunloadPanel('messagesPanel');\n"
        + "\natg.service.framework.changeTab('ticketsTab');"), scripts);
    assertTrue(scripts.contains("currentTicket = \"ticket-5\";") && scripts.contains("activeCustomerId = \"customer-3\";"));
    assertTrue(tickets.get("tabContent").contains("<div class=\"tab\" data-tab-id=\"ticketsTab\">\n"
        + "<div id=\"contentColumn\" data-panel-stack-id=\"ticketPanels\"></div>\n"
        + "<div id=\"sidebarColumn\" data-panel-stack-id=\"sidePanels\"></div>"));
    assertTrue(tickets.get("contentColumn").contains("data-panel-stack-id=\"ticketPanels\">\n\n<div id=\"ticketSummaryPanelTarget\"></div>"));
    assertTrue(tickets.get("globalTabContainer").contains("data-panel-stack-id=\"globalPanels\">\n\n<div id=\"messagesPanelTarget\"></div>"));
    assertTrue(tickets.get("messagesPanelTarget").contains("<p>Messages: messagesPanel</p>"));
    assertTrue(tickets.get("ticketSummaryPanelTarget").contains("<div class=\"panel\" id=\"ticketSummaryPanel\" data-panel-stack-id=\"ticketPanels\">\n"
        + "<div class=\"panelTitle\">ticketSummaryTitle</div>\n<div id=\"ticketSummaryPanelContent\">\n<p>Ticket summary: ticketSummaryPanel</p>"));

    Map<String, String> customers = update(agent, "customersTab");
    assertTrue(customers.get("javascript").contains("changeTab('customersTab');"));
    assertTrue(customers.get("contentColumn").contains("<div id=\"customerInformationPanelTarget\"></div>"));
    assertTrue(customers.get("customerInformationPanelTarget").contains("<p>Customer information: customerInformationPanel</p>"));

    // An unknown tab id still yields a full update, here for customersTab with its customerPanels
    // stack.
    Map<String, String> unknown = update(agent, "noSuchTab");
    assertTrue(unknown.get("javascript").contains("changeTab('customersTab');"));
    assertTrue(unknown.get("tabContent").contains("data-tab-id=\"customersTab\""));
    assertTrue(unknown.get("contentColumn").contains("data-panel-stack-id=\"customerPanels\""));
  }
}
