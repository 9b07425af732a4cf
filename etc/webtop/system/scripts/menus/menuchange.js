// Add and modify menu pages: the item list (each option value is
// "type TAB name TAB label TAB mnemonic TAB shortcut") and the OK and Cancel buttons.
var NCOWebtopTab = "\t";

function NCOWebtopForm()
{
  return document.forms["menu"];
}

function NCOWebtopInit()
{
  adjustMnemonics();
}

function NCOWebtopItems()
{
  return NCOWebtopForm().elements["items"];
}

function NCOWebtopSelected()
{
  var items = NCOWebtopItems();
  if (items.selectedIndex < 0)
    alert("Please select a menu item first.");
  return items.selectedIndex;
}

function NCOWebtopAddItem(text, value)
{
  var items = NCOWebtopItems();
  items.options[items.options.length] = new Option(text, value, false, false);
}

function NCOWebtopAddTool()
{
  var choice = NCOWebtopForm().elements["toolchoice"];
  if (choice.selectedIndex < 0)
    return;
  var name = choice.options[choice.selectedIndex].value;
  NCOWebtopAddItem(name, "tool" + NCOWebtopTab + name + NCOWebtopTab + name + NCOWebtopTab + NCOWebtopTab);
}

function NCOWebtopAddSubMenu()
{
  var choice = NCOWebtopForm().elements["menuchoice"];
  if (choice.selectedIndex < 0)
    return;
  var name = choice.options[choice.selectedIndex].value;
  NCOWebtopAddItem(name + " >", "menu" + NCOWebtopTab + name);
}

function NCOWebtopAddSeparator()
{
  NCOWebtopAddItem("----------", "separator");
}

function NCOWebtopRemoveItem()
{
  var index = NCOWebtopSelected();
  if (index >= 0)
    NCOWebtopItems().options[index] = null;
}

function NCOWebtopMoveItem(step)
{
  var items = NCOWebtopItems();
  var index = NCOWebtopSelected();
  var other = index + step;
  if (index < 0 || other < 0 || other >= items.options.length)
    return;
  var a = items.options[index];
  var b = items.options[other];
  var text = a.text, value = a.value;
  a.text = b.text; a.value = b.value;
  b.text = text; b.value = value;
  items.selectedIndex = other;
}

function NCOWebtopRenameItem()
{
  var index = NCOWebtopSelected();
  if (index < 0)
    return;
  var parts = NCOWebtopItems().options[index].value.split(NCOWebtopTab);
  if (parts[0] != "tool")
  {
    alert("Only tools can be renamed.");
    return;
  }
  window.open("../RenameTool?toolname=" + encodeURIComponent(parts[1]) + "&label=" + encodeURIComponent(parts[2])
    + "&mnemonic=" + encodeURIComponent(parts[3]) + "&shortcut=" + encodeURIComponent(parts[4]) + "&index=" + index,
    "renametool", "width=450,height=300");
}

// Called by the rename dialog.
function NCOWebtopSetToolItem(index, label, mnemonic, shortcut)
{
  var option = NCOWebtopItems().options[index];
  var parts = option.value.split(NCOWebtopTab);
  option.value = "tool" + NCOWebtopTab + parts[1] + NCOWebtopTab + label + NCOWebtopTab + mnemonic + NCOWebtopTab + shortcut;
  option.text = label;
}

function NCOWebtopSubmit(operationType)
{
  var form = NCOWebtopForm();
  if (form.elements["menuname"].value == "")
  {
    alert("Please give the menu a name.");
    return;
  }
  var items = NCOWebtopItems();
  for (var i = 0; i < items.options.length; i++)
    items.options[i].selected = true;
  form.elements["operationType"].value = operationType;
  form.elements["Op"].value = "OK";
  form.submit();
}

function NCOWebtopDoOK()
{
  NCOWebtopSubmit(NCOWebtopForm().elements["operationType"].value);
}

// Saves this menu, then opens the selected submenu for editing.
function NCOWebtopEditSubMenu()
{
  var index = NCOWebtopSelected();
  if (index < 0)
    return;
  var parts = NCOWebtopItems().options[index].value.split(NCOWebtopTab);
  if (parts[0] != "menu")
  {
    alert("Please select a submenu.");
    return;
  }
  NCOWebtopForm().elements["editmenuname"].value = parts[1];
  NCOWebtopSubmit(2);
}

// Saves this menu, then opens a new menu that becomes its submenu.
function NCOWebtopNewSubMenu()
{
  NCOWebtopSubmit(3);
}

function NCOWebtopDoCancel()
{
  window.location = "../";
}
