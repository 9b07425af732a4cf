package com.velvedex.ncw.tooleditor.admin;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.datasource.config.NCWConversion;
import com.velvedex.ncw.tooleditor.admin.builder.CherokeeDisplayFormatBuilder;
import com.velvedex.ncw.tooleditor.admin.builder.CherokeeSaveFormatBuilder;
import com.velvedex.ncw.tooleditor.admin.builder.DisplayFormatBuilder;
import com.velvedex.ncw.tooleditor.admin.builder.DisplayFormatConverter;
import com.velvedex.ncw.tooleditor.admin.builder.SaveFormatBuilder;
import com.velvedex.ncw.tooleditor.admin.builder.SaveFormatConverter;
import com.velvedex.ncw.tools.tool.NCWTool;
import com.velvedex.ncw.tools.tool.ServerToolStoreManager;
import com.velvedex.ncw.utility.NameValueStringPair;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsible for:
 *	(1) providing abstract methods to add, remove and get the stored tools
 *	(2) taking care of all data conversion
 */
public class ToolEditorDataManager {
	
	// for singleton pattern
	private static ToolEditorDataManager _instance;
	
	/**
	 * These fields are built through protected factory methods, so a subclass can substitute its
	 * own collaborators.
	 */
	private ServerToolStoreManager _toolStoreMgr = createToolStoreManager();
	private DatasourceDataFetcher _dsFetcher = createDSDataFetcher();
	private SecurityDataFetcher _securityFetcher = createSecurityDataFetcher();
	
	private ToolEditorDataManager() {
		super();
	}
	
	/**
	 * Synchronized so concurrent first calls create only one instance.
	 */
	public synchronized static ToolEditorDataManager getInstance() {
		if (_instance == null) {
			_instance = new ToolEditorDataManager();
		}
		
		return _instance;
	}
	
	/**
	 * Get a list of all the tool names, represented by Strings, that have already
	 * been saved.
	 * 
	 * @return java.util.List
	 */
	public List getToolNames() {
		return _toolStoreMgr.getToolNames();
	}

	/**
	 * Get the tool from the saved server tools.
	 * 
	 * @param toolName
	 * @exception ToolEditorException If the tool cannot be found.
	 */
	public ToolDefinition getTool(final String toolName) throws ToolEditorException {
		// A null result means no stored tool has that name.
		NCWTool tool = _toolStoreMgr.getTool(toolName);

		if (tool == null) {
			throw new ToolEditorException("Cannot find tool: " + toolName);
		}

		// The builder and converter both read the same stored definition. The converter walks it
		// and fills the builder, which then yields the editable form.
		final DisplayFormatBuilder builder = new CherokeeDisplayFormatBuilder(tool.getDefinition());
		final DisplayFormatConverter converter = new DisplayFormatConverter(builder);

		converter.convert(tool.getDefinition());
		final ToolDefinition toolDef = builder.getToolDefinition();

		return toolDef;
	}

	/**
	 * Call ServerToolStoreManager to store the tool on the server.
	 * 
	 * @param toolDefinition A ToolDefinition object holding all the data for the tool to save.
	 * @exception ToolEditorException If any problems at all occur.
	 */
	public void saveTool(final ToolDefinition toolDefinition) throws ToolEditorException {
		// Convert the ToolDefinition object into an NCWTool
		NCWTool ncwTool = convertToSaveFormat(toolDefinition);
		// Call the ServerToolStoreManager
		try {
			// Any store failure is wrapped, so callers only deal with ToolEditorException.
			_toolStoreMgr.addTool(ncwTool);

		} catch (Exception e) {
			throw new ToolEditorException(e);
		}
	}

	/**
	 * Convert a ToolDefinition object into an NCWTool, ready for saving in the 
	 * ServerToolStoreManager.
	 * 
	 * @param toolDefinition
	 */
	private NCWTool convertToSaveFormat(final ToolDefinition toolDefinition) throws ToolEditorException {
		// The reverse of getTool: the converter walks the edited definition and the builder
		// produces the Nova that gets stored.
		SaveFormatBuilder builder = new CherokeeSaveFormatBuilder(toolDefinition);
		SaveFormatConverter converter = new SaveFormatConverter(builder);

		converter.convert(toolDefinition);

		Nova tool = builder.getSaveTool();
		NCWTool newTool = new NCWTool(tool);

		return newTool;
	}

	/**
	 * Delete the tool from the save tools (on the server).
	 * 
	 * @param toolName
	 * @exception ToolEditorException
	 */
	public void deleteTool(String toolName) throws ToolEditorException {
		// make sure the tool exists
		List tools = getToolNames();

		// Checks against the list of names so an unknown name gets a clear message instead of a
		// store-level failure.
		if (!tools.contains(toolName)) {
			throw new ToolEditorException("Tool does not exist: " + toolName);
		}

		// the tool exists, so call ServerToolStoreManager to delete it
		try {
			_toolStoreMgr.removeTool(toolName);

		} catch (Exception e) {
			throw new ToolEditorException(e);
		}
	}

	/**
	 * If the tool's name has been changed, call renameTool() so that it can be
	 * renamed on the server.
	 * 
	 * @param toolDefinition
	 * @exception ToolEditorException
	 */
	public void renameTool(final ToolDefinition toolDefinition) throws ToolEditorException {
		String origName = toolDefinition.getNameFieldOrig();

		// Renaming needs the original name. If it is null or empty, the stored tool cannot be
		// found, so this is an error.
		if ((origName != null) && !"".equals(origName)) {
			if (!_toolStoreMgr.toolExists(origName)) {
				throw new ToolEditorException("Tool does not exist: " + origName);
			}
			
			try {
				// The tool is converted under its new name, and the store replaces the entry that
				// is keyed by the original name.
				_toolStoreMgr.renameTool(convertToSaveFormat(toolDefinition), origName);
			} catch (Exception e) {
				throw new ToolEditorException(e);
			}
				
		} else {
			throw new ToolEditorException("Cannot find original Tool name");
		}
	}

	/**
	 * Get a list of all the user groups that can be defined in the system.
	 * The users groups are Strings.
	 * 
	 * @return A java.util.List of Strings representing the user groups 
	 * 		that can be defined within the system.
	 */
	public List getAllGroups() {
		return _securityFetcher.getAllGroups();
	}

	/**
	 * Get a list of all the classes that are defined in the point source (an OS DB 
	 * connection). The return is a List of NameValueStringPair objects, each of
	 * which gives a class name/value pair.
	 * 
	 * @return A java.util.List of NameValueStringPair objects, each of which gives 
	 * 		a class name/value pair.
	 */
	public List getAllClasses() {
		final List conversions = _dsFetcher.getClassConversions();
		// Each NCWConversion becomes a name/value pair: the conversion text is the name and its
		// integer value, as a string, is the value. For example, a conversion with value 12 gives
		// the value "12".
		final List convNameValues = new ArrayList(conversions.size());

		for (int i = 0; i < conversions.size(); i++) {
			final NCWConversion conv = (NCWConversion)conversions.get(i);
			final NameValueStringPair nameValue = new NameValueStringPair(conv.getConversion(), Integer.toString(conv.getValue()));
			convNameValues.add(nameValue);
		}

		return convNameValues;
	}

	/**
	 * Get all the fields from the OS Alerts table. The return is a List of 
	 * Strings.
	 * 
	 * @return A List of Strings, each of which represents a field name from the
	 * 		Alerts table.
	 */
	public List getAllFields() {
		// Returns an empty list if the field lookup failed.
		return _dsFetcher.getAllFields();
	}

	// --- Protected factory methods
	/**
	 * Create a ServerToolStoreManager object.
	 * 
	 * @return A ServerToolStoreManager object.
	 */
	protected ServerToolStoreManager createToolStoreManager() {
		return ServerToolStoreManager.getInstance();
	}

	/**
	 * Create a DatasourceDataFetcher object
	 * 
	 * @return A DatasourceDataFetcher object.
	 */
	protected DatasourceDataFetcher createDSDataFetcher() {
		return new DatasourceDataFetcher();
	}

	/**
	 * Create a SecurityDataFetcher object.
	 * 
	 * @return A SecurityDataFetcher object.
	 */
	protected SecurityDataFetcher createSecurityDataFetcher() {
		return new SecurityDataFetcher();
	}
	
}
