// CGI registration forms: the ACL dialog fills the form's hidden "acls" field.
function NCOWebtopInit()
{
}

function NCOWebtopShowAclsDialog()
{
  window.open("/Admin/Dialogs/ACLDialog/?type=1", "acldialog", "width=400,height=450");
}
