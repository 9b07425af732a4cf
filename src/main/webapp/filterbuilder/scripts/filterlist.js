// The filter list (filterlist.jsp): choosing a filter edits it in the main frame, choosing
// another type of filters (My, Global, a user's) lists those.
function filterListChange()
{
    var form = document.forms[ "filterForm" ];
    var list = form.elements[ "filterlist" ];
    form.elements[ "selectedfilter" ].value = list.options[ list.selectedIndex ].value;
    form.submit();
}

function filterTypeChange()
{
    var form = document.forms[ "filterForm" ];
    var type = form.elements[ "type" ];
    document.location = "../changeFilterType.do?type=" + encodeURIComponent( type.options[ type.selectedIndex ].value )
        + "&username=" + encodeURIComponent( form.elements[ "username" ].value );
    parent.frames[ "main" ].location = "../editFilter.do";
}
