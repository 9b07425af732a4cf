<%-- Shown after saveView.do saved a view (its name is in viewName). --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/tags/app" prefix="app" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<app:checkLogon/>
<html:html>
<head>
<html:base/>
<title>View Builder</title>
<script language="javascript">if (parent.frames[ "sidebar" ]) parent.frames[ "sidebar" ].location.reload();</script>
</head>
<body>
<p>The view <b><bean:write name="viewName"/></b> is saved.
<a href="../editView.do?selectedview=<bean:write name="viewName"/>">Edit it</a> or
<a href="../createView.do">create a new view</a>.</p>
</body>
</html:html>
