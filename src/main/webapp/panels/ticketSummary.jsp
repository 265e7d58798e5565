<%-- The content of the ticket summary panel. --%>
<p>Ticket summary: <%= request.getParameter("panelId") %></p>
