<%-- A panel: its title key and its content page. --%>
<% String panelId = request.getParameter("panelId"); %>
<div class="panel" id="<%= panelId %>" data-panel-stack-id="<%= request.getParameter("panelStackId") %>">
<div class="panelTitle"><%= request.getParameter("titleKey") %></div>
<div id="<%= panelId %>Content"><jsp:include page='<%= request.getParameter("contentUrl") %>'/></div>
</div>
