<%@ page import="atg.droplet.DropletException, atg.droplet.GenericFormHandler, atg.servlet.ServletUtil" %>
<%-- The login page: logs the agent in through the profile form handler, then goes on to the main
     page in the same window. A failed login comes back here, with the form's errors. --%>
<% GenericFormHandler profileForm = (GenericFormHandler) ServletUtil.getDynamoRequest(request)
       .resolveName("/atg/userprofiling/ProfileFormHandler");
   String windowId = request.getParameter("_windowid");
   String query = windowId == null ? "" : "?_windowid=" + windowId; %>
<!DOCTYPE html>
<html><head><title>Agent login</title></head><body>
<ul class="errors">
<% for (DropletException error : profileForm.getFormExceptions()) { %>
<li><%= ServletUtil.escapeHtmlString(error.getMessage()) %></li>
<% } %>
</ul>
<form method="post" action="<%= request.getContextPath() %>/login.jsp">
<% if (windowId != null) { %><input type="hidden" name="_windowid" value="<%= ServletUtil.escapeHtmlString(windowId) %>"><% } %>
<input type="hidden" name="/atg/userprofiling/ProfileFormHandler.loginSuccessURL" value="<%= ServletUtil.escapeHtmlString(request.getContextPath() + "/main.jsp" + query) %>">
<label>Login <input type="text" name="/atg/userprofiling/ProfileFormHandler.value.login"></label>
<label>Password <input type="password" name="/atg/userprofiling/ProfileFormHandler.value.password"></label>
<input type="submit" name="/atg/userprofiling/ProfileFormHandler.login" value="Log in">
</form>
</body></html>
