<%-- The find-by-id side panel. --%>
<dsp:include page="findCustomerById.jsp"/>
<dsp:include page="findTicketById.jsp"/>
