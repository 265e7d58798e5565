<%-- The content of the search panel. --%>
<p>Search: <%= request.getParameter("panelId") %></p>
