<%-- The content of the customer information panel. --%>
<p>Customer information: <%= request.getParameter("panelId") %></p>
