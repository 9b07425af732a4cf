<%-- The view builder's toolbar frame (viewbuilder.jsp): the builder's title. --%>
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
<b>View Builder</b>
</body>
</html:html>
