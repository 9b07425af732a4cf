// ACL dialog. The middle frame checks the ACLs that the opening form's "acls" field names (the
// form named by formTarget, else the first form); OK in the bottom frame writes the checked ones
// back to that field.
function NCOWebtopAclForm(middle)
{
  var form = middle.forms["availableAcls"];
  var opened = top.opener.document;
  if (form.elements["formTarget"])
    return opened.forms[form.elements["formTarget"].value];
  return opened.forms[0];
}

function NCOWebtopInit()
{
  var chosen = "," + NCOWebtopAclForm(document).elements["acls"].value.replace(/ /g, "") + ",";
  var acls = document.forms["availableAcls"];
  for (var i = 0; i < document.NCOWebtopAclArray.length; i++)
  {
    var name = document.NCOWebtopAclArray[i];
    if (acls.elements[name].type == "checkbox")
      acls.elements[name].checked = chosen.indexOf("," + name + ",") != -1;
  }
}

function NCOWebtopDoOK()
{
  var middle = top.frames["middle"].document;
  var acls = middle.forms["availableAcls"];
  var chosen = "";
  for (var i = 0; i < middle.NCOWebtopAclArray.length; i++)
  {
    var name = middle.NCOWebtopAclArray[i];
    if (acls.elements[name].checked)
      chosen += (chosen == "" ? "" : ",") + name;
  }
  NCOWebtopAclForm(middle).elements["acls"].value = chosen;
  top.close();
}

function NCOWebtopDoCancel()
{
  top.close();
}
