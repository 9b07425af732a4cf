<%-- Shown when no filter is chosen, and after a filter is deleted. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/tags/app" prefix="app" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<app:checkLogon/>
<html:html>
<head>
<html:base/>
<title>Filter Builder</title>
<script language="javascript">if (parent.frames[ "list" ]) parent.frames[ "list" ].location.reload();</script>
</head>
<body>
<p>Choose a filter from the list, or <a href="../createFilter.do">create a new filter</a>.</p>
</body>
</html:html>
