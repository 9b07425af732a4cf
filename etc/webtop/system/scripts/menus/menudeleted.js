// Shown after a menu is deleted: the menu list that opened the dialog is shown again.
function NCOWebtopInit()
{
  if (window.opener)
    window.opener.location.reload();
}
