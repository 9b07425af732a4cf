// Save-changes question for a new menu: Yes creates it, No drops it, Cancel stays on the page.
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
