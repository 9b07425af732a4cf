<%-- The view builder's button bar frame (viewbuilder.jsp, under the main frame): closes the
     builder's window, which the event list opened. Save, Delete and New are on the view (view.jsp). --%>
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
<input type="button" value="Close" onclick="top.close()">
</body>
</html:html>
