/*
 * Builds a tool from a parsed definition tree. The root must carry a name and a comma-separated
 * acl, and its other non-default properties become tool parameters. Each child is dispatched by
 * its type to build an SQL, executable, journal or command tool, or a prompt. The first child that
 * builds a tool creates the shared PromptMenuRequest, and later ones merge their prompt names and
 * selected-row entries into it. Prompt children met before that request exists wait in a queue and
 * become prompts once it does. When no prompt names were collected, one empty prompt is registered
 * under the name "".
 */
package com.velvedex.wave.tools;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.Storer;
import com.velvedex.ncoweb.nova.WAVEDataParser;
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

class Tool implements ToolConstants {
    private Nova _mainContents = null;
    private String _targetSqlUrl = null;
    private String _targetExeUrl = null;
    /**
     * Frame used when no executable child supplies a target property; such a property replaces it.
     */
    private String _targetFrame = "_blank";
    private SqlTool _sqlTool = null;
    private JournalTool _journalTool = null;
    private String _toolName = null;
    private int _toolType = 0;
    protected static final String _FIELD = "$field.";
    private static final String _SERIAL_FIELDS = "$field.Serial";
    private static final String _OWNER_UID_FIELDS = "$field.OwnerUID";
    private static final String _OWNER_GID_FIELDS = "$field.OwnerGID";
    private static final String _SERIAL_ROWS = "$selected_rows.Serial";
    private static final String _OWNER_UID_ROWS = "$selected_rows.OwnerUID";
    private static final String _OWNER_GID_ROWS = "$selected_rows.OwnerGID";
    /**
     * Access-control entries split from the root acl property in setToolProperties.
     */
    private List _acls = null;
    private PromptMenuRequest _toolPromptRequest = null;
    private String[] _promptNames = null;
    private int _toolClass = 0;
    private String _requestMethod = null;
    /**
     * Prompt objects keyed by prompt name; the empty-prompt case stores one entry under "".
     */
    protected Map _prompts = new HashMap();
    /**
     * Prompt children seen before _toolPromptRequest exists; processChildren drains this list in
     * arrival order right after the child that creates the request.
     */
    private List _pendingPrompts = new ArrayList();
    /**
     * Root properties outside _TOOL_DEFAULTS, handed to the PromptMenuRequest when it is created.
     */
    protected Map _toolParams = null;
    /**
     * One parser instance is shared by every Tool built from a stream or a string.
     */
    static WAVEDataParser _wdp = new WAVEDataParser();
    /**
     * Per-platform settings from command children, keyed by the child's platform property; each
     * value is a Hashtable holding at most enabled and path.
     */
    Hashtable _platformParams = new Hashtable();
    private static final String _ALERTSECURITYMODEL_SQL_STATEMENT = "get prop AlertSecurityModel;";
    private static final int _ALERTSECURITYMODEL_ARRAY_LOCATION = 4;
    private static final String _ALERTSECURITYMODEL_TRUE_VALUE = "1";

    static {
        // Maps each type string in _NOVA_TYPES to its index, which is the case number processChild
        // switches on; filled once when the class loads.
        for (int i = 0; i < _NOVA_TYPES.length; i++) {
            _novaTypeMap.put(_NOVA_TYPES[i], new Integer(i));
        }
    }

    /**
     * Parses the stream into a definition tree and builds the tool from it; parse errors and token
     * errors both surface as ToolCorruptException, the latter keeping its message.
     */
    Tool(InputStream inputStream) throws ToolCorruptException {
        Nova toolNova = null;
        try {
            toolNova = _wdp.parseInputStream(inputStream);
            // Name and ACLs must be set first, because creating the prompt request and the empty
            // prompt inside processChildren reads _toolName.
            setToolProperties(toolNova);
            processChildren(toolNova);
            _mainContents = toolNova;
        } catch (com.velvedex.ncoweb.nova.ParseException PE) {
            if (Utility.debug())
                PE.printStackTrace();
            throw new ToolCorruptException();
        } catch (com.velvedex.ncoweb.nova.wave.TokenMgrError tokenManagerError) {
            if (Utility.debug())
                tokenManagerError.printStackTrace();

            throw new ToolCorruptException(tokenManagerError.getMessage());
        }
    }

    /**
     * Same as the stream constructor, for a tool definition held in a string.
     */
    Tool(String toolString) throws ToolCorruptException {

        Nova toolNova = null;
        try {

            toolNova = _wdp.parseString(toolString);
            setToolProperties(toolNova);
            processChildren(toolNova);
            _mainContents = toolNova;
        } catch (com.velvedex.ncoweb.nova.ParseException PE) {
            if (Utility.debug())
                PE.printStackTrace();
            throw new ToolCorruptException();
        } catch (com.velvedex.ncoweb.nova.wave.TokenMgrError tokenManagerError) {
            if (Utility.debug())
                tokenManagerError.printStackTrace();

            throw new ToolCorruptException(tokenManagerError.getMessage());
        }
    }

    /**
     * Builds from a tree that is already parsed, so no parse errors are translated here; setup
     * runs in the same order as the other constructors.
     */
    Tool(Nova toolNova) throws ToolCorruptException {

        setToolProperties(toolNova);
        processChildren(toolNova);
        _mainContents = toolNova;
    }

    Nova getNova() {
        return _mainContents;
    }

    /**
     * Serialises only the first child of the root through Storer, not the root itself; an empty
     * root or any storing failure yields an empty braces block.
     */
    String getContents() {
    	
        int count = _mainContents.getNovaCount();
        Storer storer = null;

        if (count == 0)
            return "{\n}\n";

        Nova contents = _mainContents.getNovaAt(0);

        try {
            storer = new Storer();
            return storer.storeString(contents);
        } catch (Exception Ex) {
            return "{\n}\n";
        }
    }

    String getMethod() {
        return _requestMethod;
    }

    /**
     * Answers true unless the root's showdocument property holds something other than an empty
     * string or a case-insensitive "true". A root with no children answers true before the
     * property is read. Example: "FALSE" gives false, "TRUE" gives true.
     */
    boolean showDocument() {
    	
        int count = _mainContents.getNovaCount();
        String showDocumentString = null;

        if (count == 0) {
            return true;
        }

        try {
            showDocumentString = (String) _mainContents
                    .getProperty("showdocument");
            if (showDocumentString == null
                    || showDocumentString.length() == 0
                    || showDocumentString.equalsIgnoreCase("true"))
                return true;

        } catch (NoSuchItemException NSEI) {
            // treat as default
            return true;
        }
        return false;
    }

    private void processChildren(Nova toolNova) throws ToolCorruptException {

        if (toolNova == null)
            throw new NullPointerException();

        Enumeration children = toolNova.getNova();
        Nova childNova = null;
        String novaType = null;
        Integer value = null;
        int childType = 0;
        // _toolParams and the request method must exist before the first tool child, since
        // createNewPromptRequest copies them into the new request.
        _toolParams = getOtherToolParams(toolNova);
        setToolParams(toolNova);

        while (children.hasMoreElements()) {
            childNova = (Nova) children.nextElement();

            novaType = childNova.getType();

            try {
                // A type missing from the map raises ToolCorruptException with value still null,
                // and the catch below then skips that child unless debugging is on.
                value = (Integer) _novaTypeMap.get(novaType);
                if (value == null)
                    throw new ToolCorruptException();

                childType = value.intValue();
                processChild(childNova, childType);
                // Once a request exists, prompts queued earlier are built now, so a definition
                // that lists prompts before its first tool child still gets them.
                if (toolPromptRequestInited())
                    while (!_pendingPrompts.isEmpty())
                        addPromptsFromChildNova((Nova) _pendingPrompts.remove(0));
            } catch (ToolCorruptException TCE) {
                // Errors from a recognised child always propagate; only unknown child types are
                // tolerated, and only outside debug mode.
                if (Utility.debug() || value != null)
                    throw TCE;
            } catch (Exception Ex) {
                // Any other exception from a child, runtime ones included, is reported as a
                // corrupt tool.
                if (Utility.debug())
                    Ex.printStackTrace();

                throw new ToolCorruptException();
            }
        }
        // Cater for cases of tools not having prompts
        if (_promptNames == null || _promptNames.length == 0)
            addEmptyPrompt();

    }

    /**
     * Index 0 builds an SQL tool, 1 a prompt, 2 an executable, 3 a journal tool and 4 a command;
     * any other index is ignored. A prompt child is queued while no request exists, because the
     * prompt classes are built against the request's current mode.
     */
    private void processChild(Nova childNova, int novaType)
            throws ToolCorruptException {
    	
        List toDoPrompts = _pendingPrompts;
        // novaType is the index of the child's type in _NOVA_TYPES
        switch (novaType) {
        case 0:
            addSqlFromChildNova(childNova);
            break;
        case 1:
            if (!toolPromptRequestInited())
                toDoPrompts.add(childNova);
            else
                addPromptsFromChildNova(childNova);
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
        default:
            break;
        }

    }

    /**
     * Flags and targets are read before processToolPromptRequest, so a request created in that
     * call picks them up from the fields.
     */
    private void addExeFromChildNova(Nova childNova) throws ToolCorruptException {
        String exeText = null;
        ExecutableTool exeTool = null;
        boolean forEach = false;
        boolean windowForEach = true;

        try {
            // Both flags share one try block, so if foreach is absent, windowforeach is never read
            // and stays true; only a case-insensitive "true" or "false" changes the defaults.
            String forEachString = (String) childNova.getProperty("foreach");
            if (forEachString.equalsIgnoreCase("true"))
                forEach = true;
            String windowForEachString = (String) childNova
                    .getProperty("windowforeach");
			if (windowForEachString.equalsIgnoreCase("false"))
				windowForEach = false;
        } catch (Exception Ex) {
            Utility.debug(1,
                    "Tool.addExeFromChildNova() Caught Exception "
                            + Ex.getMessage());
        }

        try
		{
            // A missing url leaves _targetExeUrl unchanged; a present one is also pushed into an
            // existing request, since createNewPromptRequest copies it only at creation.
            _targetExeUrl = (String)childNova.getProperty("url");
            if (toolPromptRequestInited())
                _toolPromptRequest.setTargetExeUrl(_targetExeUrl);
        }
        catch(Exception Exx)
		{
            // ignore execptions, null == "dont care"
        }

        try
		{
            // Handled like url; without a target property the frame keeps "_blank" or its previous
            // value.
            _targetFrame = (String)childNova.getProperty("target");
            if (toolPromptRequestInited())
                _toolPromptRequest.setTargetFrame(_targetFrame);
        }
        catch(Exception Exx)
		{
            // ignore execptions, null == "dont care"
        }

        try
		{
			// The text is required: a missing text or a tokenising failure in the tool constructor
			// marks the whole definition corrupt. The text also becomes the request's CGI text.
			exeText = (String)childNova.getProperty("text");

            exeTool = new ExecutableTool(exeText);
            exeTool.setForEach(forEach);
            exeTool.setWindowForEach(windowForEach);

            processToolPromptRequest(exeTool, exeText);
        }
        catch(Exception Ex)
		{
            if(Utility.debug())
                Ex.printStackTrace();
            throw new ToolCorruptException();
        }
    }

    private void addCommandFromChildNova(Nova childNova)
            throws ToolCorruptException {
        String commandText = null;
        CommandTool commandTool = null;
        boolean forEach = false;

        try {
            String forEachString = (String) childNova.getProperty("foreach");
            if (forEachString.equalsIgnoreCase("true"))
                forEach = true;
        } catch (Exception Ex) {
            //Not to worry, the property is missing, it's treated as FALSE.
        }

        try {
            Hashtable thisPlatformParams = new Hashtable();
            // Platform settings are recorded only when the child names a platform; enabled and
            // path are checked first because Hashtable rejects null values.
            if (getOptionalProperty(childNova, "platform") != null) {

                if (getOptionalProperty(childNova, "enabled") != null)
                    thisPlatformParams.put("enabled", childNova
                            .getProperty("enabled"));

                if (getOptionalProperty(childNova, "path") != null)
                    thisPlatformParams
                            .put("path", childNova.getProperty("path"));

                // A later child naming the same platform replaces the earlier entry.
                _platformParams.put(childNova.getProperty("platform"),
                        thisPlatformParams);
            }

            commandText = (String) childNova.getProperty("text");

            commandTool = new CommandTool(commandText);
            commandTool.setForEach(forEach);

            // As in the executable case, the command text doubles as the request's CGI text.
            processToolPromptRequest(commandTool, commandText);
        } catch (Exception Ex) {
            if (Utility.debug())
                Ex.printStackTrace();

            throw new ToolCorruptException();
        }
    }

    /**
     * An SQL child passes no CGI text, and its url, when present, becomes the request's SQL
     * target. Only NoSuchItemException from the text lookup is translated here;
     * ToolCorruptException from SqlTool propagates as is.
     */
    private void addSqlFromChildNova(Nova childNova) throws ToolCorruptException {
        String sqlText = null;
        SqlTool sqlTool = null;
        boolean forEach = false;

        try {
            String forEachString = (String) childNova.getProperty("foreach");
            if (forEachString.equalsIgnoreCase("true"))
                forEach = true;
        } catch (Exception Ex) {
            //Not to worry, the property is missing, it's treated as FALSE.
        }

        try
		{
            _targetSqlUrl = (String)childNova.getProperty("url");
            if (toolPromptRequestInited())
                _toolPromptRequest.setTargetSqlUrl(_targetSqlUrl);
        }
        catch(Exception Exx)
		{
            // ignore execptions, null == "dont care"
        }

        try {
            sqlText = (String) childNova.getProperty("text");

            sqlTool = new SqlTool(sqlText);
            sqlTool.setForEach(forEach);

            processToolPromptRequest(sqlTool, null);

            // Stored only after the request has been built or updated.
            _sqlTool = sqlTool;
        } catch (NoSuchItemException NSIE) {
            if (Utility.debug())
                NSIE.printStackTrace();

            throw new ToolCorruptException();
        }
    }

    /**
     * Sets the journal flag on _toolPromptRequest before merging the journal tool's prompts; like
     * the SQL case, it passes no CGI text.
     */
    private void addJournalFromChildNova(Nova childNova)
            throws ToolCorruptException {
        String sqlText = null;
        JournalTool jorTool = null;
        boolean forEach = false;

        try {
            String forEachString = (String) childNova.getProperty("foreach");
            if (forEachString.equalsIgnoreCase("true"))
                forEach = true;
        } catch (Exception Ex) {
            //Not to worry, the property is missing, it's treated as FALSE.
        }

        try {
            sqlText = (String) childNova.getProperty("text");

            jorTool = new JournalTool(sqlText);
            jorTool.setForEach(forEach);
            _toolPromptRequest.setUseJournal(true);
            processToolPromptRequest(jorTool, null);
            // this seems to be never used !?
            _journalTool = jorTool;
        } catch (NoSuchItemException NSIE) {
            if (Utility.debug())
                NSIE.printStackTrace();

            throw new ToolCorruptException();
        }
    }

    /**
     * The first tool child creates the shared request and every later one merges into it, so only
     * the first tool's type, forEach and windowForEach reach the request's constructor.
     */
    private void processToolPromptRequest(ToolBase tool, String text) {

        if (toolPromptRequestInited())
            updatePromptRequest(tool, text);
        else
            createNewPromptRequest(tool, text);

    }

    /**
     * Appends only prompt names not already known, keeping their first-seen order. Example: old
     * {a,b} and new {b,c} give {a,b,c}. More than one prompt switches a request still in mode 0 to
     * mode 1, which chains primary and secondary prompts.
     */
    private void updatePromptRequest(ToolBase tool, String text) {
        String[] newIshPrompts = tool.getPromptNames(true, true);
        String[] newPrompts = getNewUniques(_promptNames, newIshPrompts);

        // Selected-row and field identifiers of this tool, appended as selected_rows lines even
        // when an earlier tool already added the same name.
        List newSelecteds = tool.getSelectedRowsEntries();
        Iterator iterator = null;

        // A later executable or command text replaces the CGI text set by an earlier one.
        if (text != null)
            _toolPromptRequest.setCgiText(text);

        // Add the selected rows values
        if (!newSelecteds.isEmpty()) {
            iterator = newSelecteds.iterator();

            while (iterator.hasNext()) {
                _toolPromptRequest.appendMenuContent("selected_rows(name=\"");
                _toolPromptRequest.appendMenuContent((String) iterator.next());
                _toolPromptRequest.appendMenuContent("\")\n");
            }
        }

        // Add the information for the sub menu
        if (_promptNames != null) {
            String[] updatedPrompts = new String[_promptNames.length
                    + newPrompts.length];
            try {
                System.arraycopy(_promptNames, 0, updatedPrompts, 0,
                        _promptNames.length);
                System.arraycopy(newPrompts, 0, updatedPrompts,
                        _promptNames.length, newPrompts.length);

            } catch (Exception Eex) {
                if (Utility.debug())
                    Eex.printStackTrace();
            }

            if (updatedPrompts.length > 0)
                ;

            _promptNames = updatedPrompts;

            // Only a request still in singular mode is switched; one already in secondary mode,
            // after its primary prompt was built, is left as it is.
            if (_promptNames.length > 1 && _toolPromptRequest.getRequestMode() == PromptMenuRequest.SINGULAR_REQUEST)
                _toolPromptRequest.setRequestMode(PromptMenuRequest.PRIMARY_REQUEST);
        }
    }

    /**
     * Keeps the new names absent from oldOnes, in their original order; repeats within newOnes are
     * not removed here. Example: old {a} and new {b,a,c} give {b,c}.
     */
    private String[] getNewUniques(String[] oldOnes, String[] newOnes) {
        List newUniques = new ArrayList();

        for (int i = 0; i < newOnes.length; i++) {
            if (!isIn(oldOnes, newOnes[i]))
                newUniques.add(newOnes[i]);
        }
        return (String[]) newUniques.toArray(new String[newUniques.size()]);
    }

    /**
     * Linear search by equals that stops at the first match.
     */
    private boolean isIn(String[] array, String value) {
        for (int i = 0; i < array.length; i++) {
            if (array[i].equals(value))
                return true;
        }
        return false;
    }

    /**
     * Builds the request from the first tool. Its first prompt name becomes the starting prompt,
     * or null when it has none, and its selected-row and field identifiers are written as
     * selected_rows lines. The tool name serves as both name and label. More than one prompt name
     * starts the request in primary mode, so the first prompt child becomes primary and the later
     * ones secondary.
     */
    private void createNewPromptRequest(ToolBase tool, String text) {
    	
        StringBuffer buffer = new StringBuffer();
        _promptNames = tool.getPromptNames(true, true);
        if (_promptNames == null) {
        }
        
        appendSelectedRowsToPromptRequest(buffer, tool);

        if (_promptNames.length > 0)
            _toolPromptRequest = new PromptMenuRequest(_promptNames[0], buffer
                    .toString(), _toolParams, tool.getToolType(), tool
                    .getForEach(), tool.getWindowForEach());
        else
            _toolPromptRequest = new PromptMenuRequest(null, buffer.toString(),
                    _toolParams, tool.getToolType(), tool.getForEach(), tool
                            .getWindowForEach());

        if (text != null)
            _toolPromptRequest.setCgiText(text);

        _toolPromptRequest.setToolName(_toolName);
        _toolPromptRequest.setToolLabel(_toolName);
        _toolPromptRequest.setRequestMethod(_requestMethod);
        _toolPromptRequest.setPlatformParams(_platformParams);

        // Targets read from earlier children are copied here; later ones are pushed directly by
        // the add methods.
        if(_targetSqlUrl != null)
            _toolPromptRequest.setTargetSqlUrl(_targetSqlUrl);

        if(_targetExeUrl != null)
            _toolPromptRequest.setTargetExeUrl(_targetExeUrl);

        if(_targetFrame != null)
            _toolPromptRequest.setTargetFrame(_targetFrame);

        if (_promptNames.length > 1)
            _toolPromptRequest.setRequestMode(PromptMenuRequest.PRIMARY_REQUEST);

    }

    /**
     * Collects every root property whose name is not in _TOOL_DEFAULTS, keyed by name; a property
     * whose lookup fails is skipped.
     */
    private Map getOtherToolParams(Nova childNova) {
        Enumeration propertyNames = childNova.getPropertyNames();
        Map data = new HashMap();
        String currProperty = null;
        while (propertyNames.hasMoreElements()) {
            currProperty = (String) propertyNames.nextElement();
            if (!isDefaultElement(currProperty))
                try {
                    data.put(currProperty, (String) childNova
                            .getProperty(currProperty));
                } catch (NoSuchItemException Nsie) {
                    if (Utility.debug())
                        Nsie.printStackTrace();
                }
        }
        return data;
    }

    private void setToolParams(Nova toolNova) {
        try {
            // A missing method property means GET.
            _requestMethod = (String) toolNova.getProperty("method");
        } catch (Exception Ex) {
            _requestMethod = "GET";
        }
    }

    private boolean isDefaultElement(String elementName) {
        for (int i = 0; i < _TOOL_DEFAULTS.length; i++)
            if (_TOOL_DEFAULTS[i].equals(elementName))
                return true;
        return false;
    }

    /**
     * Writes one selected_rows(name="...") line per selected-row or field identifier, in token
     * order. Example: identifiers Serial and Host give selected_rows(name="Serial") followed by
     * selected_rows(name="Host").
     */
    private void appendSelectedRowsToPromptRequest(StringBuffer buffer,
            ToolBase tool) {

        List selectedRows = tool.getSelectedRowsEntries();
        Iterator iterator = null;

        if (selectedRows.isEmpty())
            return;

        iterator = selectedRows.iterator();
        while (iterator.hasNext())
            buffer.append("selected_rows(name=\"").append((String) iterator.next())
                    .append("\")\n");
    }

    /**
     * Turns a missing property into null, so callers can test for presence.
     */
    private Object getOptionalProperty(Nova nova, String name) {
        try {
            return nova.getProperty(name);
        } catch (NoSuchItemException NSIE) {
            return null;
        }
    }

    protected boolean toolPromptRequestInited() {
        return _toolPromptRequest != null;

    }

    /**
     * Sets _promptNames to {""} and registers one EmptyPrompt under that name, built with whatever
     * request exists at that point.
     */
    private void addEmptyPrompt() throws ToolCorruptException

    {
        _promptNames = new String[1];
        _promptNames[0] = "";
        ToolPrompt prompt = null;
        prompt = new EmptyPrompt(_toolName, _toolPromptRequest);
        _prompts.put("", prompt);

        return;
    }

    private void addPromptsFromChildNova(Nova childNova)
            throws ToolCorruptException

    {
        ToolPrompt prompt = null;
        prompt = getNewPrompt(childNova);
        _prompts.put(prompt.getName(), prompt);

        return;
    }

    /**
     * The prompt class follows the request's current mode. A primary prompt flips the mode to
     * secondary, so with two prompt children the first becomes primary and the second secondary; a
     * singular request stays singular.
     */
    private ToolPrompt getNewPrompt(Nova childNova)
            throws ToolCorruptException {
        ToolPrompt prompt = null;
        int requestType = _toolPromptRequest.getRequestMode();

        switch (requestType) {
        case PromptMenuRequest.SINGULAR_REQUEST:
            prompt = new SingularToolPrompt(childNova, _toolPromptRequest);
            break;
        case PromptMenuRequest.PRIMARY_REQUEST:
            prompt = new PrimaryToolPrompt(childNova, _toolPromptRequest);
            _toolPromptRequest.setRequestMode(PromptMenuRequest.SECONDARY_REQUEST);
            break;
        case PromptMenuRequest.SECONDARY_REQUEST:
            prompt = new SecondaryToolPrompt(childNova, _toolPromptRequest);
            break;
        default:
            throw new ToolCorruptException(
                    "Unknown request type for tool menu generation");
        }
        return prompt;
    }

    private String getAssignName() {
        return "";
    }

    List getToolAcls() {
        return _acls;
    }

    /**
     * Renames both the cached field and the root tree's name property, so getNova reflects the new
     * name.
     */
    void setToolName(String name) {
    	
        if (name != null && name.length() == 0) {
        }
        _toolName = name;
        _mainContents.setProperty("name", name);
    }

    private void setToolProperties(Nova toolNova) throws ToolCorruptException {
        String toolType = null;
        String acls = null;

        try {
            // A missing name property is rejected in the same way as a missing acl.
            _toolName = (String) toolNova.getProperty("name");
            /* Calculate and store the valid ACL's.
               If this property doesn't exist, the tool is rejected as corrupt.
            */
            acls = (String) toolNova.getProperty("acl");
            _acls = getToolAcls(acls);

        } catch (NoSuchItemException NSEE) {
            if (Utility.debug())
                NSEE.printStackTrace();

            throw new ToolCorruptException();
        } catch (NumberFormatException NFE) {
            if (Utility.debug())
                NFE.printStackTrace();
            LogFile.println("Error: Tool has no recognizable type");
            throw new ToolCorruptException("Unable to determine tool type!");
        }
    }

    /**
     * Splits on commas with StringTokenizer, which skips empty tokens and does not trim. Example:
     * "admin,,ops, dev" gives [admin, ops, " dev"]. An empty string yields an empty list; only
     * null is rejected.
     */
    protected List getToolAcls(String aclString) throws ToolCorruptException {
        List acls = new ArrayList();
        StringTokenizer tokens = null;
        if (aclString == null)
            throw new ToolCorruptException("No ACL provided for tool!");

        tokens = new StringTokenizer(aclString, ",", false);
        while (tokens.hasMoreTokens())
            acls.add(tokens.nextToken());

        return acls;
    }

	String getName() {
		return _toolName;
	}
}
