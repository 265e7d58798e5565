<%@ page import="atg.servlet.DynamoHttpServletRequest, atg.servlet.ServletUtil, atg.svc.framework.UIService, java.util.List" %>
<%-- The main page: the agent's messages, and the workspace as the workspace servlet renders the
     agent's current tab. --%>
<% DynamoHttpServletRequest dynamoRequest = ServletUtil.getDynamoRequest(request);
   UIService uiService = (UIService) dynamoRequest.resolveName("/atg/svc/framework/UIService");
   List messages = (List) dynamoRequest.resolveName("/atg/web/messaging/UserMessages"); %>
<!DOCTYPE html>
<html><head><title>Agent</title></head><body>
<ul class="messages">
<% for (Object message : messages.toArray()) { %>
<li><%= ServletUtil.escapeHtmlString(String.valueOf(message)) %></li>
<% } %>
</ul>
<div id="workspace">
<% out.flush();
   request.getRequestDispatcher("/framework?tabId=" + uiService.getUserTabId()).include(request, response); %>
</div>
</body></html>
