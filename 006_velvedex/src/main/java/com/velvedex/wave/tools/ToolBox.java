package com.velvedex.wave.tools;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.WAVEDataParser;
import com.velvedex.ncoweb.nova.WAVEDataStorer;
import com.velvedex.ncw.migrate.NCWMigrator;
import com.velvedex.ncw.tools.tool.NCWTool;
import com.velvedex.ncw.tools.tool.ServerToolManager;
import com.velvedex.ncw.tools.tool.ServerToolStoreManager;
import com.velvedex.wave.acl.ACLManager;
import com.velvedex.wave.acl.UserBox;
import com.velvedex.wave.autoadmin.xml_rpc.AutoAdminXMLRPCServer;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Serves XML-RPC requests under the "tool" handler name and migrates loaded tool definitions to
 * the newer tool store; one shared instance is reached through getInstance.
 */
public class ToolBox
    implements NCWMigrator {
    private static final String _MIGRATOR_DESCRIPTION_STRING = "Migrates Webtop1.2 tool definitions to Webtop1.3 tool definitons";

    /**
     * The table of tools loaded into the system.
     * @serial
     */
    private ToolTable _toolTable = null;

    /**
     * The Access Lists Manager object.
     * @serial
     */
    private ACLManager _acl = null;

    /**
     * The user box object of the system
     */
    private UserBox _userBox = null;

    /**
     * The Data Parsing object for the system.
     * @serial
     */
    private WAVEDataParser _wdp = new WAVEDataParser();

    /**
     * Creates a new instance of a ToolBox.
     */
    private ToolBox() {
	// The table is created before init runs, because init loads every tool file into it.
	_toolTable = new ToolTable();
	_acl = ACLManager.getInstance();
	_userBox = UserBox.getInstance();
	init();
    }

    private static ToolBox _instance = null;

    /**
     * Get a reference to a ToolBox instance.
     * @return  reference to a toolbox.
     */
    public static ToolBox getInstance() {
	// Lazy creation with no synchronization, so two threads calling this at once may each build an
	// instance and each register a handler.
	if (_instance == null)
	    _instance = new ToolBox();
	return _instance;
    }

    ACLManager _aclManager = ACLManager.getInstance();

    /**
     * Resolved from the "tools.directory" setting, falling back to the default; init and migrate
     * append file names directly to it, so it must end with a separator.
     */
    String toolsDir = Utility.expandPath("tools.directory",
					 "%%/config/tools/");

    public void init() {
	AutoAdminXMLRPCServer _xmlrpc = AutoAdminXMLRPCServer.getInstance();
	// Register this instance as the XML-RPC handler for tool requests.
	_xmlrpc.addHandler("tool", this);
	File f = null;
	f = new File(toolsDir);
	// A missing or non-directory path leaves the table empty with no logging.
	if (!f.isDirectory())
	    return;

	String[] files = f.list();

	for (int n = 0; n < files.length; n++) {
	    // Backup files written by backupFile end in ".bak", so they are skipped here and a
	    // migrated tool is not loaded again on the next start.
	    if (files[n].endsWith("bak"))
		continue;
	    if (!files[n].endsWith(".tool"))
		continue;
	    // One bad file is logged and skipped so the remaining tools still load.
	    try {
		addTool(files[n]);
	    }
	    catch (FileNotFoundException fnfe) {
		LogFile.println("Error: Loading tool: Unable to find file " + toolsDir + files[n] + ".");
	    }
	    catch (IOException ioe) {
		LogFile.println("Error: Loading tool: " + files[n] + " caused IOException when read.");
	    }
	    catch (ToolCorruptException tce) {
		LogFile.println("Error: Unable to load tool file : " +
				files[n] + " as the tool definition appears to be corrupt.");
	    }
	}
    }

    /**
     * Changes a tool definition on the system.
     * The request parameter might be of a type:
     *  <UL>
     *  <LI> {@link ToolChangeRequest#ADD_NEW_TOOL} </LI>
     *  <LI> {@link ToolChangeRequest#MODIFY_TOOL} </LI>
     *  <LI> {@link ToolChangeRequest#DELETE_TOOL} </LI>
     *  </UL>
     * @param   request the request object containing the data for the change.
     * of the tool.
     * @return  a {@link ToolChangeResponse} object as a result of the change.
     */
    public ToolChangeResponse changeTool(ToolChangeRequest request) {
	ToolChangeResponse response = null;
	// A null request or name yields a failed response carrying a NullPointerException rather than
	// throwing.
	if (request == null || ( (request.getName()) == null)) {
	    response = new ToolChangeResponse(null);
	    response.setSuccessful(false);
	    response.setException(new NullPointerException());
	    return response;
	}
	return _toolTable.changeTool(request, request.getName());
    }

    /**
     *
     * This method gets all the can be run tools from the system.
     * @param ignor not used.
     * @return   the tools list.
     */

    public String getList(Vector ignor) {
	String[] s = getToolNames();

	// The output is a title, a line of stars, then one tool name per line; the Vector argument is
	// ignored.
	String title = "\nTools hosted on the server\n";
	StringBuffer message = new StringBuffer(title);

	message.append(Utility.appendStars());
	for (int j = 0; j < s.length; j++) {
	    message.append("\n" + s[j]);
	}

	return message.toString();

    }

    /**
     * Get a array of tool names currently on the system.
     * @return  the array of tool names currently loaded on the system.
     */
    public String[] getToolNames() {
	ServerToolManager _serverToolManager = ServerToolManager.getInstance();
	List tools = _serverToolManager.getToolNames();
	// Names come from the server tool manager, not from _toolTable, so tools loaded by init only
	// appear here if that manager also holds them.
	return (String[])tools.toArray(new String[tools.size()]);
    }

    /**
     * Get a description of a specific instance of a single tool.
     * @param toolName the name of the tool to be retured as a
     * {link com.velvedex.wave.tools.ToolDescription}.
     * @return  the description of the tool currently loaded on the system.
     * @exception NoSuchToolException if no name is given or no tool definition
     * is found.
     */
    public ToolDescription getToolDescription(String toolName) throws
	NoSuchToolException {

	// Both null and "" are rejected before the store is consulted.
	if (toolName == null || toolName.length() == 0)
	    throw new NoSuchToolException("No Name Specified");

	ServerToolStoreManager _serverToolStoreManager = ServerToolStoreManager.
	    getInstance();
	NCWTool tool = _serverToolStoreManager.getTool(toolName);

	if (tool == null)
	    throw new NoSuchToolException("No Tool Definition found");

	ToolDescription description = null;
	ToolTransformer _toolTransformer = new ToolTransformer();
	// A transform failure is printed and swallowed, so callers may receive null even though the
	// tool exists.
	try {
	    description = _toolTransformer.transformNCWTool(tool);
	}
	catch (Exception e) {
	    Utility.printStackTrace(e);
	}
	return description;
    }

    /**
     *  Method to add tool. This is called by the
     * <CODE>init</CODE>method.
     * @param fileName the filename of the tool file to be handled.
     * @exception ToolCorruptException if there is a corrperuoin in the tool definition.
     * @exception FileNotFoundException if there is a problem locatinbg the tool file.
     * @exception IOException if there is a problem reading the file.
     * @return  the given file name.
     */

    private String addTool(String fileName) throws FileNotFoundException,
	IOException,
	ToolCorruptException {
	// The true flag marks the argument as a file name; createTool and modifyTool pass serialized
	// tool data with false.
	_toolTable.addTool(fileName, true);
	return fileName;
    }

    /**
     * Create new tools in the system.
     * @param tooldata the tool definitions to be created.
     * @return  an empty string upon sucess, otherwise an error message
     * starting with "Error".
     */

    public String createTool(Vector tooldata) {
	WAVEDataStorer ws = new WAVEDataStorer();

	Nova nova = null;
	String data = null;
	String toolName = "";
	String acls = "";
	String target = "";
	String toolType = "";
	StringBuffer sb = new StringBuffer();
	// The inner try keeps tool and IO failures per item so the loop continues; a parse or
	// missing-property failure reaches the outer catches and abandons every remaining item.
	try {
	    for (int j = 0; j < tooldata.size(); j++) {
		try {
		    data = (String) tooldata.get(j);
		    nova = _wdp.parseString(data);
		    nova.setType("tool");

		    /* Check for valid name */
		    System.out.println("ToolBox:createTool: Getting tool name.");
		    // toolName is reused across iterations, so an error raised before this line reports
		    // the previous item's name.
		    toolName = (String) nova.getProperty("name");
		    System.out.println("ToolBox:createTool: Tool name is: " + toolName);

		    /* Check for valid ACLs */
		    acls = (String) nova.getProperty("acl");
		    // To check whether any white space allowed in acls list:
		    // true-yes; false-no.
		    if (acls.indexOf(' ') != -1) {
			// For example "a, b" becomes "a,b", so the list matches ACL names exactly in
			// aclExists.
			acls = removeSpace(acls);
			// Set the new acl list.
			nova.setProperty("acl", acls);

		    }

		    /* Check if Target is valid in case of a Specific Window */
		    toolType = nova.getNovaAt(0).getType();

		    // Only execute tools carry a window target that needs checking; a missing target skips
		    // this item alone.
		    if ("execute".equals(toolType)) {
			try {
			    target = (String) nova.getProperty("target");
			    nova = checkTarget(nova, target);
			}
			catch (NoSuchItemException ne) {
			    sb.append("\nCannot create tool " + toolName + " - " +
				      ne.getMessage());
			    continue;
			}
		    }

		    // The serialized text is then searched; a ", $" sequence shows a multi-parameter text
		    // whose inner spaces are stripped before storing.
		    data = ws.storeString(nova);
		    // Remove inner spacess if change text to multi-parameter
		    // for a specific text.
		    if ( ("execute".equals(toolType) || "command".equals(toolType)) &&
			data.indexOf(", $") != -1)
			data = ws.storeString(rmSpaceInText(nova));
		    // Process only when such tool does not exist and acl is valid.

		    if (isToolExists(toolName)) // Check whether the tool exists
			sb.append("\nCannot create tool " + toolName +
				  " - already exists");
		    else if (aclExists(acls)) // Check whether the acl is valid
			_toolTable.addTool(data, false);
		    else
			sb.append("\nCannot create tool " + toolName + " - acl " +
				  acls + " not valid");
		}
		catch (ToolCorruptException te) {
		    sb.append("\nCannot create tool " + toolName + " - " +
			      te.getMessage());
		}
		catch (IOException te) {
		    sb.append("\nCannot create tool " + toolName + " - " +
			      te.getMessage());
		}
	    } // End for loop
	}
	catch (NoSuchItemException ne) {
	    sb.append("\nCannot create tool " + toolName + " - " +
		      ne.getMessage());
	}
	catch (com.velvedex.ncoweb.nova.ParseException pe) {
	    sb.append("\nCannot create tool " + toolName + " - " +
		      pe.getMessage());
	}
	catch (Exception e) {
	    sb.append("\nCannot create tool " + toolName + " - " +
		      e.getMessage());
	} // End try

	// An empty result means every item succeeded; otherwise the text is logged and prefixed with
	// "Error", e.g. "Error\nCannot create tool x - already exists".
	if (sb.length() != 0) { // There is a problem for create tool
	    LogFile.println("WAAPI: " + sb.toString());
	    sb.insert(0, "Error");
	}
	return sb.toString();
    }

    /**
     * Modify tools in the system.
     * @param tooldata the tool definitions to be modified.
     * @return  an empty string upon sucess, otherwise an error message
     * starting with "Error".
     */
    public String modifyTool(Vector tooldata) {
	WAVEDataStorer ws = new WAVEDataStorer();

	Nova nova = null;
	String data = null;
	String toolName = "";
	String acls = "";
	String target = "";
	StringBuffer sb = new StringBuffer();
	String toolType = "";
	try {
	    // Same per-item and abort-on-parse rules as createTool, but existence is checked first and
	    // the tool must already exist.
	    for (int j = 0; j < tooldata.size(); j++) {
		try {
		    data = (String) tooldata.get(j);
		    nova = _wdp.parseString(data);
		    nova.setType("tool");
		    /* Check for valid name */
		    toolName = (String) nova.getProperty("name");

		    // Check whether the related tool does not exist.
		    if (!isToolExists(toolName)) {
			sb.append("\nCannot modify tool " + toolName +
				  " - does not exist");
		    }
		    else {

			/* Check for valid ACLs */
			acls = (String) nova.getProperty("acl");
			// To check whether any white space allowed in acls list:
			//true-yes; false-no.
			if (acls.indexOf(' ') != -1) {
			    acls = removeSpace(acls);
			    // Set the new acl list.
			    nova.setProperty("acl", acls);
			}
			/* End of check acls */

			/* Check if Target is valid in case of a Specific Window */
			toolType = nova.getNovaAt(0).getType();
			if ("execute".equals(toolType)) {
			    try {
				target = (String) nova.getProperty("target");
				nova = checkTarget(nova, target);
			    }
			    catch (NoSuchItemException ne) {
				sb.append("\nCannot modify tool " + toolName +
					  " - " + ne.getMessage());
				continue;
			    }
			}
			/* End of checking target */

			data = ws.storeString(nova);

			// Remove inner spacess if change text to multi-parameter
			// for a specific text.
			if ( ("execute".equals(toolType) ||
			      "command".equals(toolType)) &&
			    data.indexOf(", $") != -1)
			    data = ws.storeString(rmSpaceInText(nova));
			/* End of extra spaces checking */

			if (aclExists(acls)) // Check whether the acl is valid.
			    _toolTable.addTool(data, false);
			else
			    sb.append("\nCannot modify tool " + toolName +
				      " - acl " + acls + " not valid");
		    } // End else

		}
		catch (ToolCorruptException te) {
		    sb.append("\nCannot modify tool " + toolName + " - " +
			      te.getMessage());
		}
		catch (IOException te) {
		    sb.append("\nCannot modify tool " + toolName + " - " +
			      te.getMessage());
		}
	    } // End for loop

	}
	catch (NoSuchItemException ne) {
	    sb.append("\nCannot modify tool " + toolName + " - " +
		      ne.getMessage());
	}
	catch (com.velvedex.ncoweb.nova.ParseException pe) {
	    sb.append("\nCannot modify tool " + toolName + " - " +
		      pe.getMessage());
	}
	catch (Exception e) {
	    sb.append("\nCannot modify tool " + toolName + " - " +
		      e.getMessage());
	} // End try

	if (sb.length() != 0) { // There is a problem for modify tool
	    LogFile.println("WAAPI: " + sb.toString());
	    sb.insert(0, "Error");
	}
	return sb.toString();
    }

    /**
     * Check whether a tool exists in the system.
     * @param toolName The name of the tool
     * @return true -if exists, false-otherwise.
     */

    public boolean isToolExists(String toolName) {
	// Compares against the server tool manager's names; a null toolName throws
	// NullPointerException.
	String[] e = getToolNames();

	for (int i = 0; i < e.length; i++) {
	    if (toolName.equals(e[i]))
		return true;
	}
	return false;
    }

    /**
     *Check and modify for acls with spaces in names.
     *@param input The comma separated list to be trimmed.
     *@return The valid string for acls.
     */

    public String removeSpace(String input) {
	// Only entries containing a space are trimmed; the trailing comma is then dropped, e.g. " x ,
	// y" becomes "x,y". An empty list leaves an empty buffer and substring(0, -1) throws.
	String[] a = Utility.listToStrings(input, ",");
	StringBuffer s = new StringBuffer();
	for (int j = 0; j < a.length; j++) {
	    if (a[j].indexOf(' ') != -1) {
		a[j] = a[j].trim();
	    }
	    s.append(a[j] + ",");
	}
	return (s.toString().substring(0, s.length() - 1));
    }

    /**
     * Remove spaces for text defined Nova execute and command to make SQL
     * style query.
     * @param nova - The Nova instance for processing.
     * @return The Nova instance after processing.
     * @exception NoSuchItemException if nova instance with no such an element.
     */

    public Nova rmSpaceInText(Nova nova) throws NoSuchItemException {
	String type, text;
	Nova exe;
	Enumeration children = nova.getNova();
	// Only the first child is examined; later children are left unchanged.
	if (children.hasMoreElements()) {
	    exe = (Nova) children.nextElement();
	    type = exe.getType();
	    if (type.equals("execute") || type.equals("command")) {
		text = (String) exe.getProperty("text");
		text = removeSpace(text);
		exe.setProperty("text", text);
	    }
	}
	return nova;
    }

    /**
     * Check whether Tool has 'target' set ok for specific window.
     * @param nova - The Nova instance for processing.
     * @param target - The Target to be check.
     * @return The Nova instance after processing.
     * @exception NoSuchItemException if nova instance with no such an element.
     */

    public Nova checkTarget(Nova nova, String target) throws
	NoSuchItemException {
	Enumeration children = nova.getNova();
	// Assumes at least one child; an empty enumeration throws NoSuchElementException, which is not
	// a NoSuchItemException.
	Nova exe = (Nova) children.nextElement();
	// "New_Window" maps to "_blank" on both the child and the tool; any other value must name a
	// non-blank target on the child.
	if (target.equals("New_Window")) {
	    target = "_blank";
	    exe.setProperty("target", target);
	    nova.setNovaAt(0, exe);
	}
	else {
	    String text = "";
	    try {
		text = (String) exe.getProperty("target");
	    }
	    catch (NoSuchItemException ne) {
		throw new NoSuchItemException("No target for specific window.");
	    }
	    if (text.trim().equals("")) {
		throw new NoSuchItemException("No target for specific window.");
	    }
	    target = text;
	}
	// The tool-level target is overwritten with the resolved value either way.
	nova.setProperty("target", target);
	return nova;
    }

    /**
     * Check whether a acl (acls) exists in the system.
     * @param acls The name of the acl (acls)
     * @return true -if exists, false-otherwise.
     */
    public boolean aclExists(String acls) {
	String[] e = _acl.getAcls();
	int tick = 0;

	// Each listed ACL must match a known ACL or be "*"; e.g. "*,ops" passes only if "ops" exists.
	// A "*" entry counts only when at least one ACL is known, since the match sits inside the
	// inner loop.
	String[] a = Utility.listToStrings(acls, ",");
	for (int j = 0; j < a.length; j++) {
	    for (int i = 0; i < e.length; i++) {
		if ("*".equals(a[j]) ||
		    a[j].equals(e[i])) {
		    ++tick;
		    break;
		}
	    }
	}
	return (tick == a.length);
    }

    /**
     * Delete tools in the system.
     * @param tooldata the tool definitions naming the tools to be deleted.
     * @return  an empty string upon sucess, otherwise an error message
     * starting with "Error".
     */

    public String deleteTool(Vector tooldata) {
	Nova nova = null;
	String data = null;
	String toolName = "";
	StringBuffer sb = new StringBuffer();
	// Unlike create and modify, any parse or missing-name failure stops all later deletions.
	try {
	    for (int j = 0; j < tooldata.size(); j++) {
		data = (String) tooldata.get(j);
		nova = _wdp.parseString(data);
		/* Check for valid name */
		toolName = (String) nova.getProperty("name");
		System.out.println("ToolBox:deleteTool: Tool name is: " + toolName);
		// Process only when such tool exists.
		if (isToolExists(toolName))
		    _toolTable.doDeleteTool(toolName); // Perform the delete
		else
		    sb.append("\nCannot delete tool " + toolName +
			      " - does not exist");
	    }
	}
	catch (NoSuchItemException ne) {
	    sb.append("\nCannot delete tool " + toolName + " - " +
		      ne.getMessage());
	}
	catch (com.velvedex.ncoweb.nova.ParseException pe) {
	    sb.append("\nCannot delete tool " + toolName + " - " +
		      pe.getMessage());
	}

	if (sb.length() != 0) { // There is a problem for delete tool
	    LogFile.println("WAAPI: " + sb.toString());
	    sb.insert(0, "Error");
	}
	return sb.toString();
    }

    /**
     * Implementation of NCWMigrator interface. Entry point to using the handler.
     * @exception Exception thrown if there is a problem migrating the tool
     * definitions.
     */
    public void migrate() throws Exception {
	// After each tool is migrated its file is renamed to ".bak" so it is neither loaded nor
	// migrated again; the table is cleared afterwards.
	Iterator i = _toolTable.iterator();
	if (i.hasNext()) {
	    Utility.monitor(0, "Starting tools migration ...");
	    ToolMigrationWorker worker = new ToolMigrationWorker();
	    while (i.hasNext()) {
		// A failing tool is printed and skipped; its file is kept for a later attempt.
		try {
		    Tool tool = (Tool) i.next();
		    ToolDescription toolDescription = _toolTable.
			getToolDescription(tool.getName());
		    worker.migrate(toolDescription);
		    String toolName = tool.getName();
		    // Rebuilds the file path from the tool name, so only files named "<name>.tool" are
		    // renamed.
		    String fileName = toolsDir + toolName + "." + "tool";
		    Utility.monitor(0,
				    "Removing redundant tool definition file " +
				    fileName);
		    backupFile(fileName);
		}
		catch (Exception e) {
		    e.printStackTrace();
		}

	    }
	    Utility.monitor(0, "Tool migration complete.");
	    _toolTable.clear();
	}
    }

    protected void backupFile(String fileName) {
	String backUpName = fileName + ".bak";
	File file = null;
	File backup = null;
	file = new File(fileName);
	// A missing file is ignored, so migrating twice does no harm.
	if (!file.exists())
	    return;
	backup = new File(backUpName);
	try {
	    // renameTo reports failure through its return value, which is not checked, so a failed
	    // rename goes unlogged.
	    file.renameTo(backup);
	}
	catch (Exception ex) {
	    LogFile.println("Exception while backing up file: " + backup);
	}
    }

    /**
     * Implementation of NCWMigrator interface. Returns a small readable string
     * describing what this migrator does.
     * @return the description of the migrator instance.
     */
    public String getDescription() {
	return _MIGRATOR_DESCRIPTION_STRING;
    }
}
