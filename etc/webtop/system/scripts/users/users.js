// User editor forms: authentication type, licence band and number of licences.
function authenticationTypeChanged()
{
  var form = document.forms[0];
  var local = form.elements["usertype"].value == "2";
  if (form.elements["password"])
    form.elements["password"].disabled = !local;
  if (form.elements["confirmpassword"])
    form.elements["confirmpassword"].disabled = !local;
}

function isLicencebandOK()
{
  return true;
}

function licenceBandSelect(newUser)
{
}

// "Specified Number" (-999) needs the number field; the other choices clear it.
function licenceSelect()
{
  var form = document.forms[0];
  if (form.elements["licencetype"].value != "-999")
    form.elements["userLicencesText"].value = "";
}

function licenceText()
{
  var form = document.forms[0];
  if (form.elements["userLicencesText"].value != "")
    form.elements["licencetype"].value = "-999";
}
