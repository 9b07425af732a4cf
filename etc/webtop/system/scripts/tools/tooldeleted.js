// Shown after a tool is deleted: the tool list that opened the dialog is shown again.
function NCOWebtopInit()
{
  if (window.opener)
    window.opener.location.reload();
}

function NCOWebtopDoOK()
{
  window.close();
}
