<%-- The content of the help panel. --%>
<p>Help: <%= request.getParameter("panelId") %></p>
