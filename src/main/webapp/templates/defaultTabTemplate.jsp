<%-- The default tab template: the tab's cells, each named with the panel stack it shows. --%>
<div class="tab" data-tab-id="<%= request.getParameter("tabId") %>">
<div id="contentColumn" data-panel-stack-id="<%= request.getParameter("contentPanelStackId") %>"></div>
<div id="sidebarColumn" data-panel-stack-id="<%= request.getParameter("sidePanelStackId") %>"></div>
<div id="researchColumn" data-panel-stack-id="<%= request.getParameter("researchPanelStackId") %>"></div>
</div>
