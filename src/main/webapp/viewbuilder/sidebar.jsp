<%-- The view builder's sidebar frame: the user's views. --%>
<jsp:forward page="viewlist.jsp"/>
