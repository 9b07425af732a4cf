/*
 * Parses a tool definition into a Nova tree and turns its children into one PromptMenuRequest and
 * a map of prompts. Each constructor reads the required name and acl properties, keeps the other
 * top-level properties as tool parameters, then walks the children in order. Sql, exe, journal and
 * command children build a ToolBase action whose prompt names create or extend the shared request.
 * Prompt children become ToolPrompt objects bound to that request. Prompt children that arrive
 * before the request exists wait in a pending list, and the request mode set while merging decides
 * whether each prompt is built as singular, primary or secondary.
 */
package com.velvedex.wave.tools;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.ParseException;
import com.velvedex.ncoweb.nova.Storer;
import com.velvedex.ncoweb.nova.WAVEDataParser;
import com.velvedex.ncoweb.nova.wave.TokenMgrError;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

class Tool implements ToolConstants
{
  /**
   * The parsed tree is assigned only after properties and children have been processed, so a
   * constructor that throws never leaves a half-built tool; setToolName also writes the name back
   * into it.
   */
  private Nova _mainContents = null;
  /**
   * The latest url and target values are copied into the request when it is created, or pushed to
   * it directly once it exists.
   */
  private String _targetSqlUrl = null;
  private String _targetExeUrl = null;
  /**
   * Stays "_blank" until an exe child supplies a target property.
   */
  private String _targetFrame = "_blank";

  private SqlTool _sqlTool = null;
  private JournalTool _journalTool = null;

  private String _toolName = null;
  private int _toolType = 0;




  protected static final String _FIELD = "$field.";

  private static final String _SERIAL_FIELDS = _FIELD + "Serial";
  private static final String _OWNER_UID_FIELDS = _FIELD + "OwnerUID";
  private static final String _OWNER_GID_FIELDS = _FIELD + "OwnerGID";

  private static final String _SERIAL_ROWS = "$selected_rows.Serial";
  private static final String _OWNER_UID_ROWS = "$selected_rows.OwnerUID";
  private static final String _OWNER_GID_ROWS = "$selected_rows.OwnerGID";


  /**
   * Group names split from the comma-separated acl property by getToolAcls.
   */
  private List _acls = null;

  /**
   * Null until the first action child creates it; every prompt built afterwards holds this same
   * request.
   */
  private PromptMenuRequest _toolPromptRequest = null;
  /**
   * Prompt names gathered from action tokens, in first-seen order and without repeats; set to a
   * single "" entry when no action yields any prompt.
   */
  private String[] _promptNames = null;

  private int _toolClass = 0;
  private String _requestMethod = null;

  /**
   * Keyed by prompt name, so a second prompt child with the same name replaces the first; the
   * empty prompt is keyed by "".
   */
  protected Map _prompts = new HashMap();
  /**
   * Prompt children, in document order, that are waiting for the request to exist.
   */
  private List _pendingPrompts = new ArrayList();
  /**
   * Top-level properties whose names are not in _TOOL_DEFAULTS, handed to the request as tool
   * parameters.
   */
  protected Map _toolParams = null;
  /**
   * A single parser instance is used by every Tool.
   */
  static WAVEDataParser _wdp = new WAVEDataParser();
  /**
   * Maps each command child's platform value to a table of its enabled and path properties.
   */
  Hashtable _platformParams = new Hashtable();


  private static final String _ALERTSECURITYMODEL_SQL_STATEMENT = "get prop AlertSecurityModel;";
  private static final int _ALERTSECURITYMODEL_ARRAY_LOCATION = 4;
  private static final String _ALERTSECURITYMODEL_TRUE_VALUE = "1";






  /**
   * Parse failures become ToolCorruptException; only a TokenMgrError passes its message on.
   */
  Tool(InputStream is) throws ToolCorruptException
  {
    Nova toolNova = null;

    try
    {
      toolNova = _wdp.parseInputStream(is);
      setToolProperties(toolNova);
      processChildren(toolNova);

      _mainContents = toolNova;
    }
    catch(ParseException PE)
    {
      if(Utility.debug())
        Utility.printStackTrace(PE);

      throw new ToolCorruptException();
    }
    catch(TokenMgrError tme)
    {
      if(Utility.debug())
        Utility.printStackTrace(tme);

      throw new ToolCorruptException(tme.getMessage());
    }
  }

  /**
   * Same steps as the stream constructor, starting from definition text.
   */
  Tool(String toolString) throws ToolCorruptException
  {
    Nova toolNova = null;

    try
    {
      toolNova = _wdp.parseString(toolString);
      setToolProperties(toolNova);
      processChildren(toolNova);

      _mainContents = toolNova;
    }
    catch(ParseException PE)
    {
      if(Utility.debug())
        Utility.printStackTrace(PE);

      throw new ToolCorruptException();
    }
    catch(TokenMgrError tme)
    {
      if(Utility.debug())
        Utility.printStackTrace(tme);

      throw new ToolCorruptException(tme.getMessage());
    }
  }

  /**
   * The tree is already parsed, so only failures from property and child processing can raise
   * ToolCorruptException.
   */
  Tool(Nova toolNova) throws ToolCorruptException
  {
    setToolProperties(toolNova);
    processChildren(toolNova);

    _mainContents = toolNova;
  }

  Nova getNova()
  {
    return _mainContents;
  }

  /**
   * Serialises just the first child nova with Storer, not the whole tree.
   */
  String getContents()
  {
    int count = _mainContents.getNovaCount();
    Nova mainNova = null;
    Storer store = null;


    //empty contents when the tool has no child nova
    if(count == 0)
      return "{\n" + "}\n";

    mainNova = _mainContents.getNovaAt(0);

    try
    {
      store = new Storer();
      return store.storeString(mainNova);
    }
    catch(Exception Ex)
    {}

    // Reached when Storer throws, so a failed store yields the same empty braces as a tool with no
    // children.
    return "{\n" + "}\n";
  }

  String getMethod()
  {
    return _requestMethod;
  }

  /**
   * Runs through the children once, in order, so the prompt mode depends on where prompt children
   * sit relative to action children.
   */
  private void processChildren(Nova toolNova) throws ToolCorruptException
  {
    if(toolNova == null)
      throw new NullPointerException();

    Enumeration children = toolNova.getNova();
    Nova childNova = null;
    String novaType = null;
    int childType = 0;
    Object novaObject = null;

    // Parameters and the request method are read before any child, because createNewPromptRequest
    // copies both into the request it builds.
    _toolParams = getOtherToolParams(toolNova);

    setToolParams(toolNova);

    while(children.hasMoreElements())
    {
      childNova = (Nova)children.nextElement();
      novaType = childNova.getType();

      try
      {
        // The child type name is looked up in _novaTypeMap, which the static block fills with each
        // name's index in _NOVA_TYPES, so that index picks the case in processChild.
        novaObject = _novaTypeMap.get(novaType);
        if(novaObject == null)
          throw new ToolCorruptException();

        childType = ( (Integer)novaObject).intValue();
        processChild(childNova, childType);
        // Once the request exists, waiting prompt children are drained first in, first out, so
        // they keep their document order.
        if(toolPromptRequestInited())
          while(!_pendingPrompts.isEmpty())
            addPromptsFromChildNova( (Nova)_pendingPrompts.remove(0));
      }
      catch(ToolCorruptException TCE)
      {
        // Outside debug mode a ToolCorruptException from one child is swallowed and that child is
        // skipped; an unknown child type therefore vanishes silently, while any other exception
        // still aborts the tool.
        if(Utility.debug())
          throw TCE;
      }
      catch(Exception Ex)
      {
        if(Utility.debug())
          Utility.printStackTrace(Ex);

        throw new ToolCorruptException();
      }
    }

    // With no prompt names from any action, a single empty prompt keyed by "" stands in.
    if(_promptNames == null || _promptNames.length == 0)
      addEmptyPrompt();
  }

  private void processChild(Nova childNova, int novaType) throws ToolCorruptException
  {
    // A prompt child that comes before any action child waits in this list until an sql, exe,
    // journal or command child has created the request; processChildren then adds it.
    List toDoPrompts = _pendingPrompts;

    switch(novaType)
    {
      case 0:
        addSqlFromChildNova(childNova);
        break;

      case 1:
        if(!toolPromptRequestInited())
        {
          toDoPrompts.add(childNova);
        }
        else
        {
          addPromptsFromChildNova(childNova);
        }
        break;

      case 2:
        addExeFromChildNova(childNova);
        break;

      case 3:
        addJournalFromChildNova(childNova);
        break;

      case 4:
        addCommandFromChildNova(childNova);
        break;
    }
  }

  /**
   * adds executable actions from child nova
   */
  private void addExeFromChildNova(Nova childNova) throws ToolCorruptException
  {
    String exeText = null;
    ExecutableTool exeTool = null;
    boolean forEach = false;
    boolean windowForEach = true;
    String forEachString;
    String windowForEachString;

    try
    {
      // Both flags share one try, so a missing foreach property also skips reading windowforeach,
      // leaving it true; only the text "true" in any case turns foreach on.
      forEachString = (String)childNova.getProperty("foreach");
      if(forEachString.equalsIgnoreCase("true"))
        forEach = true;

      windowForEachString = (String)childNova.getProperty("windowforeach");

      if(windowForEachString.equalsIgnoreCase("false"))
        windowForEach = false;
    }
    catch(Exception Ex)
    {
      Utility.debug(1, "Tool.addExeFromChildNova() Caught Exception " + Ex.getMessage());
    }

    try
    {
      // The url and target properties replace the previous values, so with several exe children
      // the last one wins and reaches the request.
      _targetExeUrl = (String)childNova.getProperty("url");
      if(toolPromptRequestInited())
        _toolPromptRequest.setTargetExeUrl(_targetExeUrl);
    }
    catch(Exception Exx)
    {}

    try
    {
      _targetFrame = (String)childNova.getProperty("target");
      if(toolPromptRequestInited())
        _toolPromptRequest.setTargetFrame(_targetFrame);
    }
    catch(Exception Exx)
    {}

    try
    {
      // The exe text is also passed on, so it becomes the request's cgi text.
      exeText = ( (String)childNova.getProperty("text"));
      exeTool = new ExecutableTool(exeText);
      exeTool.setForEach(forEach);
      exeTool.setWindowForEach(windowForEach);
      processToolPromptRequest(exeTool, exeText);
    }
    catch(Exception Ex)
    {
      if(Utility.debug())
        Utility.printStackTrace(Ex);
      throw new ToolCorruptException();
    }
  }


  private void addCommandFromChildNova(Nova childNova) throws ToolCorruptException
  {
    String commandText = null;
    CommandTool commandTool = null;
    boolean forEach = false;
    String forEachString;

    try
    {
      forEachString = (String)childNova.getProperty("foreach");
      if(forEachString.equalsIgnoreCase("true"))
        forEach = true;
    }
    catch(Exception Ex)
    {}

    try
    {
      // Hashtable rejects null values, so enabled and path are stored only when present.
      Hashtable thisPlatformParams = new Hashtable();
      if(childNova.getProperty("platform") != null)
      {
        if(childNova.getProperty("enabled") != null)
          thisPlatformParams.put("enabled", childNova.getProperty("enabled"));
        if(childNova.getProperty("path") != null)
          thisPlatformParams.put("path", childNova.getProperty("path"));
        // A later command child naming the same platform replaces this entry.
        _platformParams.put(childNova.getProperty("platform"), thisPlatformParams);
      }

      commandText = ( (String)childNova.getProperty("text"));
      commandTool = new CommandTool(commandText);
      commandTool.setForEach(forEach);
      processToolPromptRequest(commandTool, commandText);
    }
    catch(Exception Ex)
    {
      if(Utility.debug())
        Utility.printStackTrace(Ex);
      throw new ToolCorruptException();
    }
  }

  /**
   * adds sql actions from child nova
   */
  private void addSqlFromChildNova(Nova childNova) throws ToolCorruptException
  {
    String sqlText = null;
    SqlTool sqlTool = null;
    boolean forEach = false;
    String forEachString;

    try
    {
      forEachString = (String)childNova.getProperty("foreach");
      if(forEachString.equalsIgnoreCase("true"))
        forEach = true;
    }
    catch(Exception Ex)
    {}

    try
    {
      _targetSqlUrl = (String)childNova.getProperty("url");
      if(toolPromptRequestInited())
        _toolPromptRequest.setTargetSqlUrl(_targetSqlUrl);
    }
    catch(Exception Exx)
    {}

    try
    {
      sqlText = (String)childNova.getProperty("text");
      sqlTool = new SqlTool(sqlText);
      sqlTool.setForEach(forEach);

      // Passing null leaves the request's cgi text untouched.
      processToolPromptRequest(sqlTool, null);
      // With several sql children only the last one is kept here.
      _sqlTool = sqlTool;
    }
    catch(NoSuchItemException NSIE)
    {
      if(Utility.debug())
        Utility.printStackTrace(NSIE);

      throw new ToolCorruptException();
    }
  }

  private void addJournalFromChildNova(Nova childNova) throws ToolCorruptException
  {
    String sqlText = null;
    JournalTool jorTool = null;
    boolean forEach = false;
    String forEachString;

    try
    {
      forEachString = (String)childNova.getProperty("foreach");
      if(forEachString.equalsIgnoreCase("true"))
        forEach = true;
    }
    catch(Exception Ex)
    {}
    try
    {
      sqlText = (String)childNova.getProperty("text");
      jorTool = new JournalTool(sqlText);
      jorTool.setForEach(forEach);

      // The journal flag is set on the existing request before the journal action is merged into
      // it.
      _toolPromptRequest.setUseJournal(true);
      processToolPromptRequest(jorTool, null);
      _journalTool = jorTool;
    }
    catch(NoSuchItemException NSIE)
    {
      if(Utility.debug())
        Utility.printStackTrace(NSIE);

      throw new ToolCorruptException();
    }
  }

  /**
   * The first action creates the request; every later action merges its prompts and selected rows
   * into it.
   */
  private void processToolPromptRequest(ToolBase tool, String text)
  {
    if(toolPromptRequestInited())
      updatePromptRequest(tool, text);
    else
      createNewPromptRequest(tool, text);
  }

  private void updatePromptRequest(ToolBase tool, String text)
  {
    // Example: existing names {"a"} and new names {"a","b"} give new uniques {"b"} and updated
    // names {"a","b"}.
    String[] newIshPrompts = tool.getPromptNames(true, true);
    String[] newPrompts = getNewUniques(_promptNames, newIshPrompts);
    List newSelecteds = tool.getSelectedRowsEntries();
    Iterator iterator = null;

    if(text != null)
      _toolPromptRequest.setCgiText(text);

    // Each entry becomes a line of the form selected_rows(name="x") in the menu content, in the
    // same format createNewPromptRequest uses.
    if(!newSelecteds.isEmpty())
    {
      iterator = newSelecteds.iterator();
      while(iterator.hasNext())
      {
        _toolPromptRequest.appendMenuContent("selected_rows(name=\"");
        _toolPromptRequest.appendMenuContent( (String)iterator.next());
        _toolPromptRequest.appendMenuContent("\")\n");
      }
    }
    
    if(_promptNames != null)
    {
      String[] updatedPrompts = new String[_promptNames.length + newPrompts.length];

      try
      {
        System.arraycopy(_promptNames,  0, updatedPrompts,  0, _promptNames.length);
        System.arraycopy(newPrompts, 0, updatedPrompts,  _promptNames.length, newPrompts.length);
      }
      catch(Exception Eex)
      {
        if(Utility.debug())
          Utility.printStackTrace(Eex);
      }

      if(updatedPrompts.length <= 0)
      {}

      _promptNames = updatedPrompts;
      // With more than one prompt a request still in mode 0 switches to mode 1, so the next prompt
      // child becomes the primary prompt and the rest become secondary ones.
      if(_promptNames.length > 1 && _toolPromptRequest.getRequestMode() == 0)
        _toolPromptRequest.setRequestMode(1);
    }
  }

  /**
   * Keeps the order of newOnes and drops any name already in oldOnes; repeats inside newOnes
   * survive unless the caller already removed them.
   */
  private String[] getNewUniques(String[] oldOnes, String[] newOnes)
  {
    List newUniques = new ArrayList();
    for(int i = 0; i < newOnes.length; i++)
    {
      if(!isIn(oldOnes, newOnes[i]))
        newUniques.add(newOnes[i]);
    }

    return (String[])(String[])newUniques.toArray(new String[newUniques.size()]);
  }

  /**
   * Compares with equals, so every element of the array must be non-null.
   */
  private boolean isIn(String[] array, String value)
  {
    for(int i = 0; i < array.length; i++)
    {
      if(array[i].equals(value))
        return true;
    }

    return false;
  }

  private void createNewPromptRequest(ToolBase tool, String text)
  {
    StringBuffer buffer = new StringBuffer();

    // The ordered-set flag drops repeated prompt names while keeping the order they first appear
    // in.
    _promptNames = tool.getPromptNames(true, true);

    if(_promptNames == null)
    {}

    appendSelectedRowsToPromptRequest(buffer, tool);

    // The first prompt name becomes the request's primary name; with no prompts the name is null.
    if(_promptNames.length > 0)
      _toolPromptRequest = new PromptMenuRequest(_promptNames[0],
          buffer.toString(), _toolParams,
          tool.getToolType(), tool.getForEach(), tool.getWindowForEach() );

    else
      _toolPromptRequest = new PromptMenuRequest(null,
          buffer.toString(), _toolParams,
          tool.getToolType(), tool.getForEach(), tool.getWindowForEach() );

    if(text != null)
    {
      _toolPromptRequest.setCgiText(text);
    }

    // The tool name serves both as the request name and as its menu label.
    _toolPromptRequest.setToolName(_toolName);

    //this is the 'label' text shown in the selection menu
    _toolPromptRequest.setToolLabel(_toolName);

    _toolPromptRequest.setRequestMethod(_requestMethod);
    _toolPromptRequest.setPlatformParams(_platformParams);

    if(_targetSqlUrl != null)
      _toolPromptRequest.setTargetSqlUrl(_targetSqlUrl);
    if(_targetExeUrl != null)
      _toolPromptRequest.setTargetExeUrl(_targetExeUrl);
    if(_targetFrame != null)
      _toolPromptRequest.setTargetFrame(_targetFrame);

    // More than one prompt starts the request in mode 1, so the first prompt child is built as
    // primary.
    if(_promptNames.length > 1)
      _toolPromptRequest.setRequestMode(1);
  }

  /**
   * Collects every property not listed in _TOOL_DEFAULTS; a property that cannot be read is
   * skipped rather than failing the tool.
   */
  private Map getOtherToolParams(Nova childNova)
  {
    Enumeration propertyNames = childNova.getPropertyNames();
    Map data = new HashMap();
    String currProperty = null;

    while(propertyNames.hasMoreElements())
    {
      currProperty = (String)propertyNames.nextElement();

      if(isDefaultElement(currProperty))
        continue;

      try
      {
        data.put(currProperty, (String)childNova.getProperty(currProperty));
      }
      catch(NoSuchItemException Nsie)
      {
        if(Utility.debug())
          Utility.printStackTrace(Nsie);
      }
    }

    return data;
  }

  private void setToolParams(Nova toolNova)
  {
    try
    {
      _requestMethod = (String)toolNova.getProperty("method");
    }
    catch(Exception Ex)
    {
      // A tool without a method property is sent with GET.
      _requestMethod = "GET";
    }
  }

  private boolean isDefaultElement(String elementName)
  {

    for(int i = 0; i < _TOOL_DEFAULTS.length; i++)
    {
      if(_TOOL_DEFAULTS[i].equals(elementName))
        return true;
    }

    return false;
  }

  /**
   * Writes one selected_rows(name="x") line per selected-row or field identifier of the tool,
   * keeping token order and repeats.
   */
  private void appendSelectedRowsToPromptRequest(StringBuffer buffer, ToolBase tool)
  {
    List selectedRows = tool.getSelectedRowsEntries();
    Iterator iterator = null;

    if(selectedRows.isEmpty())
      return;

    iterator = selectedRows.iterator();
    while(iterator.hasNext())
    {
      buffer.append("selected_rows(name=\"");
      buffer.append( (String)iterator.next())
            .append("\")\n");
    }
  }

  protected boolean toolPromptRequestInited()
  {
    return _toolPromptRequest != null;
  }

  /**
   * The request may still be null here when the tool had no action child.
   */
  private void addEmptyPrompt() throws ToolCorruptException
  {
    ToolPrompt prompt = null;

    _promptNames = new String[1];
    _promptNames[0] = "";

    prompt = new EmptyPrompt(_toolName, _toolPromptRequest);

    _prompts.put("", prompt);
  }

  /**
   * adds prompts from child nova
   */
  private void addPromptsFromChildNova(Nova childNova) throws ToolCorruptException
  {
    ToolPrompt prompt = null;

    prompt = getNewPrompt(childNova);
    _prompts.put(prompt.getName(), prompt);
  }

  /**
   * Mode 0 gives a singular prompt; mode 1 gives a primary prompt and moves the request to mode 2,
   * so with two prompt names the first prompt child is primary and each later one is secondary.
   */
  private ToolPrompt getNewPrompt(Nova childNova) throws ToolCorruptException
  {
    ToolPrompt prompt = null;
    int requestType = _toolPromptRequest.getRequestMode();

    switch(requestType)
    {
      case 0:
        prompt = new SingularToolPrompt(childNova, _toolPromptRequest);
        break;

      case 1:
        prompt = new PrimaryToolPrompt(childNova, _toolPromptRequest);
        _toolPromptRequest.setRequestMode(2);
        break;

      case 2:
        prompt = new SecondaryToolPrompt(childNova, _toolPromptRequest);
        break;

      default:
        throw new ToolCorruptException("Unknown request type for tool menu generation");
    }

    return prompt;
  }

  private String getAssignName()
  {
    return "";
  }

  List getToolAcls()
  {
    return _acls;
  }

  /**
   * Updates both the field and the tree's name property, so a later getNova() carries the new
   * name.
   */
  void setToolName(String name)
  {
    if(name != null)
    {
      if(name.length() == 0)
      {}
    }

    _toolName = name;
    _mainContents.setProperty("name", name);
  }

  /**
   * Name and acl are both required; a missing one surfaces as NoSuchItemException and becomes
   * ToolCorruptException.
   */
  private void setToolProperties(Nova toolNova) throws ToolCorruptException
  {
    String toolType = null;
    String acls = null;

    try
    {
      _toolName = (String)toolNova.getProperty("name");
      acls = (String)toolNova.getProperty("acl");

      _acls = getToolAcls(acls);
    }
    catch(NoSuchItemException NSEE)
    {
      if(Utility.debug())
        Utility.printStackTrace(NSEE);

      throw new ToolCorruptException();
    }
    catch(NumberFormatException NFE)
    {
      if(Utility.debug())
        Utility.printStackTrace(NFE);

      LogFile.println("Error: Tool has no recognizable type");
      throw new ToolCorruptException("Unable to determine tool type!");
    }
  }

  /**
   * Empty tokens are dropped, so "a,,b" gives [a, b] and "" gives an empty list; only a null acl
   * is rejected.
   */
  protected List getToolAcls(String aclString) throws ToolCorruptException
  {
    List acls = new ArrayList();
    StringTokenizer tokens = null;

    if(aclString != null)
    {
      //comma separated list of groups
      tokens = new StringTokenizer(aclString, ",", false);

      while(tokens.hasMoreTokens())
        acls.add(tokens.nextToken());
    }
    else
    {
      throw new ToolCorruptException("No group provided for tool!");
    }

    return acls;
  }

  String getName()
  {
    return _toolName;
  }

  /**
   * Fills _novaTypeMap before any Tool is built, mapping each type name to its position in
   * _NOVA_TYPES.
   */
  static
  {
    for(int index = 0; index < _NOVA_TYPES.length; index++)
      _novaTypeMap.put(_NOVA_TYPES[index], new Integer(index));
  }
}
