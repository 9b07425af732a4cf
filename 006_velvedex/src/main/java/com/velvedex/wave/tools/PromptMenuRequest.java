/*
 * Carries the settings for one prompt menu build: the prompt variable name, accumulated menu
 * content, tool parameters, type code, tool name and label, target URLs and frame, request mode
 * and method, and per-row flags. Prompt classes read it to write each tool(...) header and to
 * append the shared menu content into every entry. Content can grow through appendMenuContent
 * after construction. Each getMenuContent call rebuilds the string and drops repeated lines only
 * for type 4.
 */
package com.velvedex.wave.tools;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

class PromptMenuRequest implements ToolPromptConstants
{
	private String _assignName    =   null;
	private StringBuffer _menuContent = new StringBuffer();
	private Map          _toolParams  = null;
	private int          _toolType    = 0;
	private String       _toolName;
	private String       _toolLabel;
	private String       _targetSqlUrl;
	private String       _targetExeUrl;
	/**
	 * Stays "_blank" unless setTargetFrame replaces it.
	 */
	private String       _targetFrame = "_blank";
	private Hashtable    _platformParams = null;
	private String       _invokeContent  = null;
	/**
	 * Values for _requestMode, which starts at SINGULAR_REQUEST (0).
	 */
	public static final int SINGULAR_REQUEST = 0;
	public static final int PRIMARY_REQUEST = 1;
	public static final int SECONDARY_REQUEST = 2;
	private int          _requestMode   = 0;
	private String       _requestMethod = null;
	private List         _toolComponents = new ArrayList();
	private boolean      _useJournal     = false;
	private boolean      _forEach = false;
	private boolean      _windowForEach = true;
	private String       _cgiText = null;

	PromptMenuRequest(String assignName, String menuContent,
	                  Map toolParams, int type, boolean forEach, boolean windowForEach)
	{
		_assignName    = assignName;
		_menuContent.append(menuContent);
		_toolType       = type;
		setForEach(forEach);
		setWindowForEach(windowForEach);
		// A null map becomes an empty HashMap, so the size and key lookups never meet null. A
		// given map is kept by reference, so later changes to it are seen here.
		if (toolParams != null)
			_toolParams = toolParams;
		else
			_toolParams = new HashMap();
		dumpToolParams();
	}

	void appendMenuContent(String content)
	{
		_menuContent.append(content);
	}

	public void setCgiText(String cgiText)
	{
		if (cgiText == null)
		{
			_cgiText = "";
		}
		else
		{
			// Null text, or text containing "$selected_rows." anywhere, is stored as an empty
			// string; any other text is kept as given.
			if (cgiText.indexOf("$selected_rows.") != -1)
				_cgiText = "";
			else
				_cgiText = cgiText;
		}
	}

	public String getCgiText()
	{
		return _cgiText;
	}
	public boolean getUseJournal()
	{
		return _useJournal;
	}

	public void setUseJournal(boolean useJournal)
	{
		_useJournal = useJournal;
	}

	private void dumpToolParams()
	{
		String param = null;
		Iterator it = _toolParams.keySet().iterator();

		while (it.hasNext())
		{
			param = (String) it.next();
		}
	}

	public String getToolLabel()
	{
		return _toolLabel;
	}

	public void setToolLabel(String label)
	{
		_toolLabel = label;
	}

	public String getToolName()
	{
		return _toolName;
	}

	public void setToolName(String name)
	{
		_toolName = name;
	}

	void setRequestMode(int mode)
	{
		_requestMode = mode;
	}

	int getRequestMode()
	{
		return _requestMode;
	}

	public String getTargetExeUrl()
	{
		return _targetExeUrl;
	}

	public void setTargetExeUrl(String url)
	{
		_targetExeUrl = url;
	}

	public int getToolType()
	{
		return _toolType;
	}

	public void setToolType(int type)
	{
		_toolType = type;
	}

	public String getInvokeContent()
	{
		return _invokeContent;
	}

	public void setInvokeContent(String content)
	{
		_invokeContent = content;
	}

	public String getTargetSqlUrl()
	{
		return _targetSqlUrl;
	}

	public void setTargetSqlUrl(String url)
	{
		_targetSqlUrl = url;
	}

	public String getTargetFrame()
	{
		return _targetFrame;
	}

	public void setTargetFrame(String frame)
	{
		_targetFrame = frame;
	}

	String getMenuContent(String targetUid)
	{
		// Rebuilt on every call, so content appended after construction is included.
		String menuContentStr = (_menuContent.toString());
		//get rid of duplicate entries in command tools only
		if (getToolType() == 4)
			menuContentStr = removedDuplicates(menuContentStr);
		return menuContentStr;
	}

	public String getRequestMethod()
	{
		// Reports "GET" until a method is set.
		if (_requestMethod == null)
			return "GET";
		else
			return _requestMethod;
	}

	public void setRequestMethod(String rm)
	{
		_requestMethod = rm;
	}

	String getAssignName()
	{
		return _assignName;
	}

	Map getToolParams()
	{
		return _toolParams;
	}

	Set getToolParamNames()
	{
		return _toolParams.keySet();
	}

	String getToolParamValue(String param)
	{
		// A null key returns null before the map is consulted; an absent key also yields null.
		if (param == null)
			return null;
		return (String) _toolParams.get(param);
	}

	int getToolParamsSize()
	{
		return _toolParams.size();
	}

	Hashtable getPlatformParams()
	{
		return _platformParams;
	}

	void setPlatformParams(Hashtable params)
	{
		_platformParams = params;
	}

	boolean getForEach()
	{
		return _forEach;
	}

	void setForEach(boolean forEach)
	{
		_forEach = forEach;
	}
	
	boolean getWindowForEach()
	{
		return _windowForEach;
	}
	
	void setWindowForEach(boolean forEach)
	{
		_windowForEach = forEach;
	}

	// Use this to strip the trailing comma off of the end of your buffer
	// full of parameters.
	void printToolParams(StringBuffer output, boolean trailingComma)
	{
		String opt         = null;
		String val         = null;
		Iterator it       = _toolParams.keySet().iterator();
		int      bufferLen = 0;

		// Returning here on an empty map keeps the deletion below from removing the caller's last
		// character.
		if (_toolParams.size() == 0)
			return;
		while (it.hasNext())
		{
			opt = (String) it.next();
			val = (String) _toolParams.get(opt);
			// For params a=1 and b=2 this appends a="1",b="2", in the map's iteration order, which
			// a HashMap leaves unspecified.
			output.append(opt).append("=\"").append(val).append("\",");
		}
		bufferLen = output.length();
		// Removes the comma left by the final loop pass.
		if (! trailingComma)
			output.deleteCharAt(bufferLen - 1);
	}

	private String removedDuplicates(String menu)
	{
		StringBuffer nonDublicates = new StringBuffer();
		Vector       tmpVector      = new Vector();
		String   nextToken  = null;
		// Splits on newlines and keeps the first copy of each distinct line in its original order,
		// ending each kept line with a newline; the tokenizer drops empty lines. For "a\nb\na" the
		// result is "a\nb\n".
		StringTokenizer st          = new StringTokenizer(menu, "\n");
		Enumeration e           = null;

		while (st.hasMoreTokens())
		{
			nextToken = st.nextToken();
			// Vector.contains compares with equals, so only exactly equal lines count as
			// duplicates, and each check scans every line kept so far.
			if (! tmpVector.contains(nextToken))
			{
				tmpVector.add(nextToken);
			}
		}

		for (e = tmpVector.elements(); e.hasMoreElements(); )
		{
			nonDublicates.append((String)e.nextElement()).append("\n");
		}

		return nonDublicates.toString();
	} // removedDuplicates()

}
