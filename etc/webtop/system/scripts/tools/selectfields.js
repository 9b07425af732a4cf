// Field selection dialog of a CGI tool. The middle frame checks the fields the tool form names;
// OK in the bottom frame writes the checked ones back to the form's "cgifields".
function NCOWebtopToolForm()
{
  return top.opener.document.forms["tool"];
}

function NCOWebtopInit()
{
  var chosen = "," + NCOWebtopToolForm().elements["cgifields"].value.replace(/ /g, "") + ",";
  var fields = document.forms["availableFields"];
  for (var i = 0; i < document.NCOWebtopFieldArray.length; i++)
  {
    var name = document.NCOWebtopFieldArray[i];
    fields.elements[name].checked = chosen.indexOf("," + name + ",") != -1;
  }
}

function NCOWebtopDoOK()
{
  var middle = top.frames["middle"].document;
  var fields = middle.forms["availableFields"];
  var chosen = "";
  for (var i = 0; i < middle.NCOWebtopFieldArray.length; i++)
  {
    var name = middle.NCOWebtopFieldArray[i];
    if (fields.elements[name].checked)
      chosen += (chosen == "" ? "" : ",") + name;
  }
  NCOWebtopToolForm().elements["cgifields"].value = chosen;
  top.close();
}

function NCOWebtopDoCancel()
{
  top.close();
}
