<%-- The filter being edited, created or copied (filterForm in the session). Save posts it to
     saveFilter.do with its action (Create, Edit or Copy); Delete posts the Delete action. --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.velvedex.wave.fvbuilder.FilterForm,org.apache.struts.util.ResponseUtils" %>
<%@ taglib uri="/tags/app" prefix="app" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<app:checkLogon/>
<html:html>
<head>
<html:base/>
<title>Filter</title>
<script language="javascript">
// Only the conditions with a field are posted. The description is posted URL-encoded, as saveFilter.do
// decodes it (a form without a name comes back undecoded, so it goes as typed); the field keeps it as typed.
function dropEmptyConditions( form )
{
    var fields = form.elements[ "field" ], comparators = form.elements[ "comparator" ], values = form.elements[ "value" ];
    for ( var i = 0; i < fields.length; i++ )
        if ( fields[ i ].value == "" )
            fields[ i ].disabled = comparators[ i ].disabled = values[ i ].disabled = true;
    var description = form.elements[ "description" ], typed = description.value;
    if ( form.elements[ "filtername" ].value != "" )
        description.value = encodeURIComponent( typed );
    setTimeout( function() { description.value = typed; }, 0 );
    return true;
}
</script>
</head>
<body>
<html:errors/>
<html:form action="/saveFilter" method="POST" target="main" onsubmit="return dropEmptyConditions( this )">
<html:hidden property="action"/>
<html:hidden property="copytouser"/>
<html:hidden property="copytoglobal"/>
<html:hidden name="user" property="username"/>
<html:hidden name="user" property="role"/>
<table>
<tr><td>Name</td><td><html:text property="filtername"/></td></tr>
<tr><td>Description</td><td><html:text property="description"/></td></tr>
<tr><td>Data source</td><td><html:select property="os"><html:options property="osnames"/></html:select></td></tr>
<tr><td>Mode</td><td><html:select property="mode"><html:option value="basic"/><html:option value="advanced"/></html:select></td></tr>
<tr><td>Match</td><td><html:select property="match"><html:option value="any"/><html:option value="all"/></html:select></td></tr>
<%
    FilterForm form = (FilterForm) session.getAttribute("filterForm");
    String[] names = form.getFieldnames();
    String[] comparators = form.getStringComparators();
    String[] fields = form.getField();
    String[] values = form.getValue();
    for (int i = 0; i <= fields.length; i++) {
        String field = i < fields.length ? fields[i] : "";
        String comparator = i < fields.length ? form.getComparator()[i] : "";
%>
<tr><td>Condition</td><td>
<select name="field"><% for (int n = 0; n < names.length; n++) { %><option<%= names[n].equals(field) ? " selected" : "" %>><%= ResponseUtils.filter(names[n]) %></option><% } %></select>
<select name="comparator"><% for (int c = 0; c < comparators.length; c++) { %><option<%= comparators[c].equals(comparator) ? " selected" : "" %>><%= ResponseUtils.filter(comparators[c]) %></option><% } %></select>
<input name="value" value="<%= i < fields.length ? ResponseUtils.filter(values[i]) : "" %>">
</td></tr>
<% } %>
<tr><td>SQL (advanced)</td><td><html:textarea property="sql" cols="60" rows="4"/></td></tr>
<tr><td>Metric</td><td><html:text property="metriclabel"/>
<html:select property="metricshow"><html:options property="metricshows"/></html:select>
<html:select property="metricof"><html:options property="metricofs"/></html:select></td></tr>
</table>
<input type="submit" value="Save">
<input type="submit" value="Delete" onclick="this.form.elements[ 'action' ].value = 'Delete'">
<a href="../createFilter.do">New</a>
<% if (form.getFiltername() != null) { %><a href="copyto.jsp?filtername=<%= ResponseUtils.filter(form.getFiltername()) %>&amp;selectedfilter=<%= ResponseUtils.filter(form.getFiltername()) %>">Copy</a><% } %>
</html:form>
</body>
</html:html>
