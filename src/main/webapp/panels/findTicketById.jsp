<%-- The find-ticket-by-id fragment of the find-by-id side panel. --%>
<p>Find ticket by id</p>
