// Save-changes question of the menu pages: Yes saves the menu page that asked, No leaves it
// unsaved, Cancel stays on it.
function NCOWebtopInit()
{
}

function NCOWebtopDoYes()
{
  window.opener.NCOWebtopDoOK();
  window.close();
}

function NCOWebtopDoNo()
{
  window.opener.location = "../";
  window.close();
}

function NCOWebtopDoCancel()
{
  window.close();
}
