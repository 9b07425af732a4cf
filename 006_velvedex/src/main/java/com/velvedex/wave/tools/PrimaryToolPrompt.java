/*
 * Builds the text of prompt menu entries as tool(...) definitions, each wrapped in a PromptEntry
 * together with a closing tail. A menu variable nova yields one entry that declares a typed param.
 * A choice nova yields one assign-based entry per child element. A SQL query, run through the OS
 * for the target uid, yields one assign-based entry per result row. Choices and SQL rows both go
 * through processQueryEntry, so they produce the same text shape, and every generator returns its
 * List of PromptEntry objects as an Object.
 */
package com.velvedex.wave.tools;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.wave.utility.OS;
import com.velvedex.wave.utility.OSFactory;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

class PrimaryToolPrompt
	extends ToolPrompt
{

	PrimaryToolPrompt(Nova toolTree, PromptMenuRequest menuRequest)
		throws ToolCorruptException
	{
		super(toolTree, menuRequest);
	}

	// This will be called with a nova that represents
	// a menu variable.

	protected Object generateMenuVariable(Nova menuElem, PromptMenuRequest menuRequest,
	                                      String assignName, int NOVA_DATA_TYPE, String targetUid)
		throws ToolCorruptException
	{
		List             menuItems         = new ArrayList();
		String           label             = null;
		String           name              = null;
		String           targetUrl         = null;
		StringBuffer     item              = new StringBuffer();
		PromptEntry      newEntry          = null;
		String           bodytail          = "}\n}\n";
		String           requestMethod    = null;
		String				useJournal       = menuRequest.getUseJournal() ? "true" : "false";

		try
		{
			name          = menuRequest.getToolName();
			label         = menuRequest.getToolLabel();
			requestMethod = menuRequest.getRequestMethod();
			
			item.append("tool(name=\"").append(name).append("\",label=\"");
			item.append(label);
			// The useJournal value is left without a closing quote here, so whatever
			// appendTargetUrl writes follows it directly.
			item.append("\",useJournal=\"").append(useJournal);

			name  = 
				(String) menuElem.getProperty("name");
			label =
				(String) menuElem.getProperty("label");
			appendTargetUrl(menuRequest, item, targetUid);
			// The comma is written only when tool params exist, so an empty parameter set leaves
			// no stray separator.
			if (menuRequest.getToolParamsSize() != 0)
			{
				item.append(",");
				menuRequest.printToolParams(item, false);
			}
			item.append(")\n{\n");
			item.append("param(name=\"$prompt.").append(menuRequest.getAssignName());
			item.append("\",label=\"").append(label);
			// NOVA_DATA_TYPE indexes _NOVA_TYPES directly; an out-of-range value throws, and the
			// catch below turns that into a ToolCorruptException.
			item.append("\",type=\"").append(_NOVA_TYPES[NOVA_DATA_TYPE]).append("\"");
			// A default attribute is written only for a non-null assignName.
			if (assignName != null)
			{
				item.append(",").append("default").append("=\"");
				item.append(assignName);
			}
			item.append("\")\n");
			item.append(menuRequest.getMenuContent(targetUid));
			newEntry = new PromptEntry(item.toString(), bodytail);
			menuItems.add(newEntry);
			return menuItems;

		}
		catch (Exception Ex)
		{
			throw new ToolCorruptException();
		}
	}

	// This will be called with a nova that represents
	// a menu choice entry.
	protected Object generateMenuChoice(Nova menuElem, PromptMenuRequest menuRequest,
	                                    String assignName, String targetUid)
		throws ToolCorruptException
	{
		List            menuItems     = new ArrayList();
		Enumeration     elements      = menuElem.getNova();
		String[]        entryParts    = new String[2];
		String          name          = null;
		Nova            entry         = null;

		try
		{
			while (elements.hasMoreElements())
			{
				entry         = (Nova) elements.nextElement();
				name          = (String) entry.getProperty("name");
				// A choice child's name serves as both the shown label and the assigned value; a
				// child named red gives label="red" and value="red".
				entryParts[0] = name;
				entryParts[1] = name;
				processQueryEntry(menuItems, entryParts, menuRequest, targetUid);
			} // while

			return menuItems;
		}
		catch (Exception Ex)
		{
			Ex.printStackTrace();
			throw new ToolCorruptException();
		}
	}

	protected Object generateMenuFromSql(String prompt, PromptMenuRequest menuRequest, String targetUid)
		throws ToolCorruptException, Exception
	{
		Vector            sqlView         = null;
		Enumeration       sqlLines        = null;
		List              menuItems       = new ArrayList();
		String[]               entryParts      = null;
		// The connection comes from the factory singleton, keyed by targetUid.
		OS                sqlConn         = OSFactory.getInstance().getOS(targetUid);

		sqlView     = sqlConn.doQuery(prompt); //prompt == sql statement

		// A null result is treated as corrupt, while an empty result simply returns an empty list.
		if (sqlView == null)
			throw new ToolCorruptException();

		sqlLines       = sqlView.elements();
		while (sqlLines.hasMoreElements())
		{
			// Each row must be a String[] whose element 0 is the label and element 1 is the value.
			// A shorter row throws an index error, and nothing here catches it.
			processQueryEntry(menuItems, (String[]) sqlLines.nextElement(), menuRequest, targetUid);
		} // while
		return menuItems;
	}

	/**
	 * Appends a result line to the menu.
	 * @param menuItems List of menu items
	 * @param entryParts An entry from the menu query
	 * @param menuRequest A PromptMenuRequest that defines the current menu request.
	 */
	protected void processQueryEntry(List menuItems, String[] entryParts, PromptMenuRequest menuRequest, String targetUid)
		throws ToolCorruptException
	{
		StringBuffer           item                = new StringBuffer();
		PromptEntry            newEntry            = null;
		String                 bodytail            = "}\n}\n";
		String                 name                = menuRequest.getToolName();
		String                 requestMethod       = menuRequest.getRequestMethod();
      String 					useJournal 			= menuRequest.getUseJournal() ? "true" : "false";
      
		item.append("tool(name=\"").append(name).append("\",label=\"");
		item.append(entryParts[0]).append("\",useJournal=\"").append(useJournal);

		String              targetUrl;
		targetUrl = null;
		appendTargetUrl(menuRequest, item, targetUid);

		if (menuRequest.getToolParamsSize() != 0)
		{
			item.append(",");
			menuRequest.printToolParams(item, false);
		}
		item.append(")\n{\n");
		// Unlike the param in generateMenuVariable, which lets the user enter a value, assign
		// fixes $prompt.<assignName> to this entry's value. A row {"East","E"} is shown as East
		// and assigns E.
		item.append("assign(name=\"$prompt.").append(menuRequest.getAssignName());
		item.append("\",value=\"").append(entryParts[1]).append("\")\n");
		item.append(menuRequest.getMenuContent(targetUid));

		// The same two-brace tail as in generateMenuVariable is paired with the head text.
		newEntry = new PromptEntry(item.toString(), bodytail);
		menuItems.add(newEntry);
	}

} // end of class PrimaryToolPrompt
