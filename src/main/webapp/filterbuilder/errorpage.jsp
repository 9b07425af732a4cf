<%-- The builders' error page: the message of the error the action gives (the forward's error
     parameter), and any errors it saved. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<html:html>
<head>
<title>Error</title>
</head>
<body>
<logic:present parameter="error">
<p><bean:message key='<%= request.getParameter("error") %>'/></p>
</logic:present>
<html:errors/>
<p><a href="javascript:history.back()">Back</a></p>
</body>
</html:html>
