<%@ page import="atg.droplet.DropletException, atg.droplet.GenericFormHandler, atg.servlet.ServletUtil, atg.svc.agent.environment.EnvironmentChangeState, atg.svc.agent.environment.TicketDispositionOptions, atg.svc.agent.ui.formhandlers.DeferActiveTicketFormHandler" %>
<%-- The confirm page: the pending environment change's warnings and the disposition of the ticket
     the agent leaves, posted back to the form handler that asked for the confirmation, with the
     errors of that form handler and their causes. Only a form handler that defers offers defer. --%>
<% EnvironmentChangeState state = (EnvironmentChangeState) ServletUtil.getDynamoRequest(request)
       .resolveName("/atg/svc/agent/environment/EnvironmentChangeState");
   String form = state.getChangeFormHandlerPath();
   Object handler = form == null ? null : ServletUtil.getDynamoRequest(request).resolveName(form);
   boolean defers = handler instanceof DeferActiveTicketFormHandler;
   String windowId = request.getParameter("_windowid"); %>
<!DOCTYPE html>
<html><head><title>Confirm</title></head><body>
<ul class="warnings">
<% for (Object warning : state.getAllWarnings()) { %>
<li><%= ServletUtil.escapeHtmlString(String.valueOf(warning)) %></li>
<% } %>
</ul>
<ul class="errors">
<% if (handler instanceof GenericFormHandler)
     for (DropletException error : ((GenericFormHandler) handler).getFormExceptions()) {
       Throwable cause = error.getCause(); %>
<li><%= ServletUtil.escapeHtmlString(error.getMessage()) %><%= cause == null || cause.getMessage() == null ? ""
    : " " + ServletUtil.escapeHtmlString(cause.getMessage()) %></li>
<% } %>
</ul>
<% if (form != null) {
     String options = form + ".environmentChangeState.ticketDispositionOptions."; %>
<form method="post" action="<%= request.getContextPath() %>/confirm.jsp">
<% if (windowId != null) { %><input type="hidden" name="_windowid" value="<%= ServletUtil.escapeHtmlString(windowId) %>"><% } %>
<input type="hidden" name="<%= form %>.initChangeState" value="false">
<input type="hidden" name="<%= form %>.doWarnings" value="false">
<input type="hidden" name="<%= form %>.doTicketDispositionPrompt" value="false">
<% if (state.isProcessActiveTicketDisposition()) {
     String current = state.getTicketDispositionOptions().getDispositionOption(); %>
<p>The active ticket:
<select name="<%= options %>dispositionOption">
<% for (String option : new String[] { TicketDispositionOptions.DISP_OPTION_SAVE, TicketDispositionOptions.DISP_OPTION_DISCARD,
       TicketDispositionOptions.DISP_OPTION_CHANGE_STATUS, TicketDispositionOptions.DISP_OPTION_CLOSE,
       TicketDispositionOptions.DISP_OPTION_CLOSE_AS_DUP, TicketDispositionOptions.DISP_OPTION_DEFER,
       TicketDispositionOptions.DISP_OPTION_ESCALATE, TicketDispositionOptions.DISP_OPTION_REASSIGN,
       TicketDispositionOptions.DISP_OPTION_RELEASE, TicketDispositionOptions.DISP_OPTION_SENDTOGROUP }) {
     if (defers || !option.equals(TicketDispositionOptions.DISP_OPTION_DEFER)) { %>
<option<%= option.equals(current) ? " selected" : "" %>><%= option %></option>
<% } } %>
</select></p>
<label>Status (changestatus) <input type="text" name="<%= options %>subStatus"></label>
<label>Duplicate of ticket (closeAsDuplicate) <input type="text" name="<%= options %>inputParameters.duplicateTicketId"></label>
<% if (defers) { %>
<label>Resume on (defer) <input type="text" name="<%= form %>.environmentChangeState.inputParameters.date"></label>
<label>Keep it (defer) <input type="checkbox" name="<%= form %>.environmentChangeState.inputParameters.retain" value="true"></label>
<% } %>
<label>Escalation level (escalate) <input type="text" name="<%= options %>inputParameters.escalationLevel"></label>
<label>Group (escalate, sendToGroup) <input type="text" name="<%= options %>inputParameters.group"></label>
<label>Agent (reassign) <input type="text" name="<%= options %>inputParameters.reassignAgent"></label>
<label>Reason code <input type="text" name="<%= options %>reasonCode"></label>
<label>Note <textarea name="<%= options %>ticketNote"></textarea></label>
<label>Public note <input type="checkbox" name="<%= options %>publicNote" value="true"></label>
<% } %>
<input type="submit" name="<%= form %>.<%= state.getEnvironmentChangeFormHandler().getTicketDispositionChangeHandler() %>" value="Continue">
</form>
<% } %>
</body></html>
