<%-- Shown when no view is chosen, and after a view is deleted. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/tags/app" prefix="app" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<app:checkLogon/>
<html:html>
<head>
<html:base/>
<title>View Builder</title>
<script language="javascript">if (parent.frames[ "sidebar" ]) parent.frames[ "sidebar" ].location.reload();</script>
</head>
<body>
<p>Choose a view from the list, or <a href="../createView.do">create a new view</a>.</p>
</body>
</html:html>
