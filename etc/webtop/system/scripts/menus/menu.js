// Menus editor (/Admin/menus/): the menu list and its Create, Modify and Delete buttons.
function NCOWebtopInit()
{
  NCOWebtopDoselectionUpdate();
}

function NCOWebtopDoselectionUpdate()
{
  var form = document.forms["menus"];
  var none = form.elements["menuname"].selectedIndex < 0;
  form.elements["doModify"].disabled = none;
  form.elements["doDelete"].disabled = none;
}

function NCOWebtopOpenPage(page, formName, selectName)
{
  var list = document.forms[formName].elements[selectName];
  if (page == "AddMenu/")
  {
    window.location = page;
    return;
  }
  if (list.selectedIndex < 0)
  {
    alert("Please select a menu first.");
    return;
  }
  var url = page + "?menuname=" + encodeURIComponent(list.options[list.selectedIndex].value);
  if (page == "DeleteMenu/")
    window.open(url, "deletemenu", "width=500,height=250");
  else
    window.location = url;
}
