<%-- The find-customer-by-id fragment of the find-by-id side panel. --%>
<p>Find customer by id</p>
