// Tools editor (/Admin/tools/): the tool list and its Create, Modify and Delete buttons.
function NCOWebtopInit()
{
  NCOWebtopDoselectionUpdate();
}

function NCOWebtopDoselectionUpdate()
{
  var form = document.forms["tools"];
  var none = form.elements["toolname"].selectedIndex < 0;
  form.elements["doModify"].disabled = none;
  form.elements["doDelete"].disabled = none;
}

function NCOWebtopSelectedTool()
{
  var list = document.forms["tools"].elements["toolname"];
  return encodeURIComponent(list.options[list.selectedIndex].value);
}

function NCOWebtopAddNewTool()
{
  window.location = "AddTool/";
}

function NCOWebtopModifyTool()
{
  window.location = "ModifyTool/?toolname=" + NCOWebtopSelectedTool();
}

function NCOWebtopDeleteTool()
{
  window.open("DeleteTool/?toolname=" + NCOWebtopSelectedTool(), "deletetool", "width=500,height=250");
}
