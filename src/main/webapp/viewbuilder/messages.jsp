<%-- The view builder's message row (viewbuilder.jsp): empty; the view's errors show in the main frame. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/tags/app" prefix="app" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<app:checkLogon/>
<html:html>
<head>
<html:base/>
<title>View Builder</title>
</head>
<body>
</body>
</html:html>
