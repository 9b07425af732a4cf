<%-- The view being edited, created or copied (viewForm in the session, the chosen view under
     "view"). Save posts it to saveView.do with its columns and sort order as the view's data;
     Delete posts the Delete action. --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.velvedex.wave.fvbuilder.*,org.apache.struts.util.ResponseUtils" %>
<%@ taglib uri="/tags/app" prefix="app" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<app:checkLogon/>
<%
    View view = (View) session.getAttribute("view");
    StringBuffer columns = new StringBuffer();
    StringBuffer sorting = new StringBuffer();
    if (view != null) {
        VisualEntry[] entries = view.getVisualEntrys();
        for (int i = 0; i < entries.length; i++)
            columns.append(i > 0 ? "," : "").append(entries[i].getFieldName());
        SortColumn[] sorts = view.getSortColumns();
        for (int i = 0; i < sorts.length; i++)
            sorting.append(i > 0 ? "," : "").append(sorts[i].getFieldName()).append(" ").append(sorts[i].getOrder());
    } else {
        columns.append("Serial,Node,Tally,LastOccurrence,Summary");
        sorting.append("Severity desc");
    }
%>
<html:html>
<head>
<html:base/>
<title>View</title>
<script language="javascript">
function quote( text )
{
    return "\"" + text.replace( /\\/g, "\\\\" ).replace( /"/g, "\\\"" ) + "\"";
}

// The view's data as the server reads it: its columns and sort columns in order.
function buildData( form )
{
    var data = "view(os=" + quote( form.elements[ "os" ].value ) + ")\n{\ncolumns\n{\n";
    var columns = form.elements[ "columns" ].value.split( "," );
    for ( var i = 0; i < columns.length; i++ )
    {
        var field = columns[ i ].replace( /^\s+|\s+$/g, "" );
        data += "visualEntry(fieldName=" + quote( field ) + ",fieldTitle=" + quote( field )
            + ",dataJustify=\"left\",titleJustify=\"left\",columnWidth=\"15\",sequenceNumber=\"" + i + "\")\n";
    }
    data += "}\nsorting\n{\n";
    var sorts = form.elements[ "sorting" ].value.split( "," );
    for ( var i = 0, n = 0; i < sorts.length; i++ )
    {
        var parts = sorts[ i ].replace( /^\s+|\s+$/g, "" ).split( /\s+/ );
        if ( parts[ 0 ] != "" )
            data += "sortColumn(fieldName=" + quote( parts[ 0 ] ) + ",order=" + quote( parts.length > 1 ? parts[ 1 ] : "asc" )
                + ",sequenceNumber=\"" + n++ + "\")\n";
    }
    form.elements[ "data" ].value = data + "}\n}\n";
    return true;
}
</script>
</head>
<body>
<html:errors/>
<html:form action="/saveView" method="POST" target="main" onsubmit="return buildData( this )">
<html:hidden property="action"/>
<html:hidden property="copytouser"/>
<html:hidden property="copytoglobal"/>
<html:hidden name="user" property="username"/>
<input type="hidden" name="data" value="">
<table>
<tr><td>Name</td><td><html:text property="viewName"/></td></tr>
<tr><td>Data source</td><td><html:select property="os"><html:options property="osnames"/></html:select></td></tr>
<tr><td>Columns</td><td><input name="columns" size="60" value="<%= ResponseUtils.filter(columns.toString()) %>"></td></tr>
<tr><td>Sorted by</td><td><input name="sorting" size="60" value="<%= ResponseUtils.filter(sorting.toString()) %>"></td></tr>
</table>
<input type="submit" value="Save">
<input type="submit" value="Delete" onclick="this.form.elements[ 'action' ].value = 'Delete'">
<a href="../createView.do">New</a>
</html:form>
</body>
</html:html>
