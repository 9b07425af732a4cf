// User importer: the ObjectServer choice reloads the page for that server; the Import button is
// usable while users are selected.
function updateObjectServer()
{
  var chosen = document.forms["import"].elements["SELECTED_OSNAME"];
  document.forms["import_hidden"].elements["osname"].value = chosen.options[chosen.selectedIndex].value;
  document.forms["import_hidden"].submit();
}

function updateControls()
{
  var form = document.forms["import"];
  var users = form.elements["SELECTED_OS_USERS"];
  if (users && form.elements["IMPORT_USERS_BUTTON"])
    form.elements["IMPORT_USERS_BUTTON"].disabled = users.selectedIndex < 0;
}

function selectAll(select)
{
  var users = document.forms["import"].elements["SELECTED_OS_USERS"];
  for (var i = 0; users && i < users.options.length; i++)
    users.options[i].selected = select;
  updateControls();
}
