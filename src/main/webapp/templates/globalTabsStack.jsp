<%-- The global tab container: the global panel stack. --%>
<div class="globalTabs">
<jsp:include page="/templates/panelStackContent.jsp"/>
</div>
