<%-- The lightweight event list: the events of one entity (entityname, datasource), a page at a time
     (start, pagesize), sorted by a column (sortcolumnfield, sortcolumndir) and cut by the quick
     filter (quickfilterfield, quickfilterop, quickfiltervalue), each row coloured by severity. --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.velvedex.ncw.beans.lwsel.*,org.apache.struts.util.ResponseUtils" %>
<%@ taglib uri="/tags/ncw" prefix="ncw" %>
<ncw:login/>
<jsp:useBean id="table" class="com.velvedex.ncw.beans.lwsel.LwselTableView" scope="request"/>
<jsp:setProperty name="table" property="*"/>
<jsp:useBean id="style" class="com.velvedex.ncw.beans.lwsel.LwselStyle" scope="request"/>
<jsp:setProperty name="style" property="datasource"/>
<%
    table.setSession(session);
    // the page steps count rows from 1
    if (table.getStart() < 1)
        table.setStart(1);
    String base = "lwsel.jsp?entityname=" + java.net.URLEncoder.encode(String.valueOf(table.getEntityname()), "UTF-8")
        + "&datasource=" + java.net.URLEncoder.encode(String.valueOf(table.getDataSourceName()), "UTF-8")
        + "&pagesize=" + table.getPageSize();
    String sortField = request.getParameter("sortcolumnfield");
    String sortDir = request.getParameter("sortcolumndir");
    String sort = sortField == null ? "" : "&sortcolumnfield=" + java.net.URLEncoder.encode(sortField, "UTF-8")
        + "&sortcolumndir=" + java.net.URLEncoder.encode(String.valueOf(sortDir), "UTF-8");
    String[] quick = {"quickfilterfield", "quickfilterop", "quickfiltervalue"};
    for (int i = 0; i < quick.length; i++)
        if (request.getParameter(quick[i]) != null)
            base += "&" + quick[i] + "=" + java.net.URLEncoder.encode(request.getParameter(quick[i]), "UTF-8");
    LwselViewHeading[] headings = table.getViewHeadings();
    LwselTableRow[] rows = table.getTableRows();
    LwselPageBean paging = table.getPaging();
    LwselSeverityStyle[] styles = style.getSeverityStyles();
%>
<html>
<head>
<meta http-equiv="refresh" content="<%= table.getRefreshTime() %>">
<title><%= ResponseUtils.filter(table.getEntityname()) %></title>
<link rel="stylesheet" type="text/css" href="master.css">
<style type="text/css">
<% for (int i = 0; styles != null && i < styles.length; i++) { pageContext.setAttribute("s", styles[i]); %>
tr.sev${s.severity}ack0 { background-color: ${s.unackedStyleSheetElement.baseColorHex} }
tr.sev${s.severity}ack1 { background-color: ${s.ackedStyleSheetElement.baseColorHex} }
<% } %>
</style>
</head>
<body>
<% if (headings == null || rows == null) { %>
<p>No events can be shown for <%= ResponseUtils.filter(table.getEntityname()) %>.</p>
<% } else { %>
<form action="lwsel.jsp" method="GET">
<input type="hidden" name="entityname" value="<%= ResponseUtils.filter(table.getEntityname()) %>">
<input type="hidden" name="datasource" value="<%= ResponseUtils.filter(table.getDataSourceName()) %>">
<select name="quickfilterfield"><option value="">-</option>
<% for (int i = 0; i < headings.length; i++) { %><option value="<%= ResponseUtils.filter(headings[i].getColumnField()) %>"<%= headings[i].getColumnField().equals(request.getParameter("quickfilterfield")) ? " selected" : "" %>><%= ResponseUtils.filter(headings[i].getColumnHeading()) %></option><% } %>
</select>
<select name="quickfilterop">
<% String[] ops = {"equals", "not equals", "greater than", "greater than or equals", "less than", "less than or equals", "like", "not like"};
   for (int i = 0; i < ops.length; i++) { %><option<%= ops[i].equals(request.getParameter("quickfilterop")) ? " selected" : "" %>><%= ops[i] %></option><% } %>
</select>
<input type="text" name="quickfiltervalue" value="<%= ResponseUtils.filter(request.getParameter("quickfiltervalue") == null ? "" : request.getParameter("quickfiltervalue")) %>">
<input type="submit" value="Filter">
</form>
<table class="TBLoutline" cellspacing="1" cellpadding="2">
<tr class="TBLheader">
<% for (int i = 0; i < headings.length; i++) {
       String dir = headings[i].getColumnField().equals(sortField) && "asc".equals(sortDir) ? "desc" : "asc"; %>
<th width="<%= headings[i].getWidth() %>" align="<%= headings[i].getTitleJustify() %>"><a href="<%= ResponseUtils.filter(base + "&sortcolumnfield=" + java.net.URLEncoder.encode(headings[i].getColumnField(), "UTF-8") + "&sortcolumndir=" + dir) %>"><%= ResponseUtils.filter(headings[i].getColumnHeading()) %></a></th>
<% } %>
</tr>
<% for (int r = 0; r < rows.length; r++) {
       LwselRowElement[] cells = rows[r].getViewData(); %>
<tr class="sev<%= rows[r].getSeverity() %>ack<%= rows[r].getAcknowedged() %>">
<% for (int c = 0; c < cells.length; c++) { %>
<td width="<%= cells[c].getWidth() %>" align="<%= cells[c].getFieldJustify() %>"><%= ResponseUtils.filter(cells[c].getDisplayValue()) %></td>
<% } %>
</tr>
<% } %>
</table>
<p class="eventDetailsButtonsText">
<% LwselPageStep[] steps = {paging.getStartPageStep(), paging.getPreviousPageStep(), paging.getNextPageStep(), paging.getLastPageStep()};
   String[] names = {"First", "Previous", "Next", "Last"};
   for (int i = 0; i < steps.length; i++) {
       if (steps[i].isActive()) { %><a href="<%= ResponseUtils.filter(base + sort + "&start=" + steps[i].getStartPoint()) %>"><%= names[i] %></a><% } else { %><%= names[i] %><% } %>
<% } %>
Rows <%= table.getStart() %> to <%= table.getStart() + table.getPageRows() - 1 %> of <%= table.getTotalRows() %>
</p>
<% } %>
</body>
</html>
