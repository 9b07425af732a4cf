// Rename Menu Item dialog: hands the label, mnemonic and shortcut back to the menu page.
function NCOWebtopInit()
{
  selectMnemonic(document.forms["menu"].elements["mnemonic"].options[document.forms["menu"].elements["mnemonic"].selectedIndex].text);
}

function NCOWebtopDoOK()
{
  var form = document.forms["menu"];
  var mnemonic = form.elements["mnemonic"].options[form.elements["mnemonic"].selectedIndex].value;
  window.opener.NCOWebtopSetToolItem(form.elements["index"].value, form.elements["label"].value,
    mnemonic == "<none>" ? "" : mnemonic, form.elements["shortcut"].value);
  window.close();
}

function NCOWebtopDoCancel()
{
  window.close();
}
