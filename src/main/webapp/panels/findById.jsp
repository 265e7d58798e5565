<%-- The find-by-id side panel. --%>
<jsp:include page="findCustomerById.jsp"/>
<jsp:include page="findTicketById.jsp"/>
