<%-- The find-message-by-id fragment of the find-by-id side panel. --%>
<p>Find message by id</p>
