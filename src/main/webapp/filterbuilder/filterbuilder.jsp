<%-- The filter builder: the user's filters on the left (filterlist.jsp), the chosen filter on the right. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/tags/app" prefix="app" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<app:checkLogon/>
<html:html>
<head>
<html:base/>
<title>Filter Builder</title>
</head>
<frameset cols="200,*">
  <frame name="list" src="filterlist.jsp">
  <frame name="main" src="../editFilter.do">
</frameset>
</html:html>
