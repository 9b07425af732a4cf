// Add and modify tool pages: the ACL and field selection dialogs fill the form named "tool".
function NCOWebtopInit()
{
}

function NCOWebtopShowAclsDialog()
{
  window.open("/Admin/Dialogs/ACLDialog/?type=2&form=tool", "acldialog", "width=400,height=450");
}

function NCOWebtopShowFieldsDialog()
{
  window.open("/Admin/tools/FieldsDialog/", "fieldsdialog", "width=400,height=500");
}
