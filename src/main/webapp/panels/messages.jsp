<%-- The content of the messages panel. --%>
<p>Messages: <%= request.getParameter("panelId") %></p>
