// The view list (viewlist.jsp): choosing a view edits it in the main frame, choosing another
// type of views (My, Global, a user's) lists those.
function viewListChange()
{
    var form = document.forms[ "viewForm" ];
    var list = form.elements[ "viewlist" ];
    form.elements[ "selectedview" ].value = list.options[ list.selectedIndex ].value;
    form.submit();
}

function viewTypeChange()
{
    var form = document.forms[ "viewForm" ];
    var type = form.elements[ "type" ];
    document.location = "../changeViewType.do?type=" + encodeURIComponent( type.options[ type.selectedIndex ].value )
        + "&username=" + encodeURIComponent( form.elements[ "username" ].value );
    parent.frames[ "main" ].location = "../editView.do";
}
