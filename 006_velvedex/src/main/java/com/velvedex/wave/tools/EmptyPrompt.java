/*
 * Produces a one-entry tool menu as text, so a top-level menu always has an entry. The name
 * constructor stores the name, then builds the menu through getEmptyTool, which passes
 * processQueryEntry a label and value both equal to that name. The three menu generators return
 * empty strings here.
 */
package com.velvedex.wave.tools;

import com.velvedex.ncoweb.nova.Nova;

class EmptyPrompt
	extends ToolPrompt
{
	EmptyPrompt(String name, PromptMenuRequest menuRequest)
		throws ToolCorruptException
	{
		
		// Must be set before getEmptyTool runs, because the entry label is read from _name.
		_name = name;
		_menu = getEmptyTool(menuRequest);
	}

	EmptyPrompt()
	{}

	// All of these return empty strings since this class will only be
	// instantiated and used by top level tools in order to insert an entry
	// keeping the menu from being empty.

	protected Object generateMenuFromSql(String prompt, PromptMenuRequest menuRequest,
	                                     String targetUid)
	throws ToolCorruptException
	{
		return "";
	}

	protected Object generateMenuChoice(Nova menuElem, PromptMenuRequest menuRequest,
	                                    String assignName, String targetUid)
	throws ToolCorruptException
	{
		return "";
	}

	protected Object generateMenuVariable(Nova menuElem, PromptMenuRequest menuRequest,
	                                      String assignName, int NOVA_DATA_TYPE, String targetUid)
	throws ToolCorruptException
	{
		return "";
	}

	protected Object getEmptyTool(PromptMenuRequest menuRequest)
		throws ToolCorruptException
	{
		StringBuffer          menuItems   = new StringBuffer();
		String[]              entryParts  = new String[2];
		entryParts[0]  = _name;
		entryParts[1]  = _name;

		processQueryEntry(menuItems, entryParts, menuRequest, "");

		return(menuItems.toString());
	}

	/**
	 * Appends a result line to the menu.
	 * 
	 * @param menuRequest A PromptMenuRequest that defines the current menu request.
	 */

	protected void processQueryEntry(StringBuffer menuItems, String[] entryParts,
	                                 PromptMenuRequest menuRequest, String targetUid)
		throws ToolCorruptException
	{
		// A null buffer, entry or request, or an entry without exactly two parts, raises
		// ToolCorruptException before anything is appended.
		if ((menuItems == null) || (entryParts == null) || (menuRequest == null))
			throw new ToolCorruptException();

		String name           = menuRequest.getToolName();
		String requestMethod = menuRequest.getRequestMethod();
      String useJournal   = menuRequest.getUseJournal() ? "true" : "false";

		if (entryParts.length != 2)
			throw new ToolCorruptException();

		// For tool T, label L and journaling off, this writes
		// tool(name="T",label="L",useJournal="false".
		menuItems.append("tool(name=\"").append(name).append("\",label=\"");
		menuItems.append(entryParts[0]);
		menuItems.append("\",useJournal=\"").append(useJournal);

		String targetUrl = null;
		appendTargetUrl(menuRequest, menuItems, targetUid);
		// printToolParams removes its own trailing comma, so this leading comma is the only
		// separator before the parameters.
		if (menuRequest.getToolParamsSize() != 0)
		{
			menuItems.append(",");
			menuRequest.printToolParams(menuItems, false);
		}
		// Command tools (type 4) end with a newline and a brace. Other types close the argument
		// list, then wrap non-empty menu content in a braced block, or else write a single closing
		// brace.
		if (menuRequest.getToolType() == 4) // command tool
			menuItems.append("\n}\n");
		else
		{
			menuItems.append(")\n");
			if (menuRequest.getMenuContent(targetUid) != null &&
				menuRequest.getMenuContent(targetUid).length()!= 0)
			{
				menuItems.append("{\n");
				menuItems.append(menuRequest.getMenuContent(targetUid))
						.append("}\n}\n");
			}
			else
				menuItems.append("}\n");
		}
	}

} // EmptyPrompt
