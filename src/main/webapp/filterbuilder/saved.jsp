<%-- Shown after saveFilter.do saved a filter (its name is in filterName). --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/tags/app" prefix="app" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<app:checkLogon/>
<html:html>
<head>
<html:base/>
<title>Filter Builder</title>
<script language="javascript">if (parent.frames[ "list" ]) parent.frames[ "list" ].location.reload();</script>
</head>
<body>
<p>The filter <b><bean:write name="filterName"/></b> is saved.
<a href="../editFilter.do?selectedfilter=<bean:write name="filterName"/>">Edit it</a> or
<a href="../createFilter.do">create a new filter</a>.</p>
</body>
</html:html>
