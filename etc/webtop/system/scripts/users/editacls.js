// User editor: the ACL dialog fills the form's hidden "acls" field.
function NCOWebtopShowAclsDialog()
{
  window.open("/Admin/Dialogs/ACLDialog/?type=0", "acldialog", "width=400,height=450");
}
