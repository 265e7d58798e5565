<%@ page import="atg.svc.framework.Framework, atg.svc.framework.repository.beans.PanelTargetElement" %>
<%-- A panel stack: the element of each of its panels, that the panel is rendered into. --%>
<% String panelStackId = request.getParameter("panelStackId");
   Framework framework = (Framework) request.getAttribute("framework"); %>
<div class="panelStack" data-panel-stack-id="<%= panelStackId %>">
<% for (PanelTargetElement target : framework.getPanelStackInstances().get(panelStackId).getPanelTargetElements()) { %>
<div id="<%= target.getTargetElementId() %>"></div>
<% } %>
</div>
