package com.velvedex.wave.tools;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.WAVEDataParser;
import com.velvedex.ncw.tools.tool.ServerToolStoreManager;
import com.velvedex.wave.command.Command;
import com.velvedex.wave.command.CommandConstants;
import com.velvedex.wave.command.CommandQueue;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ToolTable implements ToolConstants, CommandConstants {

	private Map _storedTools = null;

	static final String DATA_FORMAT_STRING = "#Tool file for Wave:Format Version 1.0.0";

	/**
	 * A tool file is accepted only if its first line equals one of these two headers exactly.
	 */
	static final String WEBTOP_FORMAT_STRING = "#677982b433707cb4782a79b7852a61ad876d82b77f396aad757e82b84d5082ba806b8768696f85bb7c798168443843764314";

	static String toolsDir = Utility.expandPath( "tools.directory",
			"%%/config/tools/" );

	static WAVEDataParser _wdp = new WAVEDataParser();

	private CommandQueue _commandQueue = CommandQueue.getInstance();

	ToolTable () {
		_storedTools = Collections.synchronizedMap( new HashMap() );

	}

	/**
	 * Lookup uses only the in-memory cache, which saveTool clears, so a tool stored earlier may
	 * not be found here.
	 */
	Tool getTool ( String toolName ) {

		if ( toolName == null ) {
			throw new NullPointerException();
		}

		return ( Tool ) _storedTools.get( toolName );
	}

	/**
	 * @returns ToolChangeResponse object, indicating the success of the tool change
	 *          request.
	 */
	public ToolChangeResponse changeTool ( ToolChangeRequest tcr, String toolName ) {

		if ( tcr instanceof AddNewToolRequest ) {
			return ( tryAddNewTool( tcr, toolName ) );
		}

		if ( tcr instanceof ModifyExistingToolRequest ) {
			return ( tryModifyTool( tcr, toolName ) );
		}

		if ( tcr instanceof DeleteToolRequest ) {
			return ( tryDeleteTool( tcr, toolName ) );
		}

		// Unknown request kinds get an unsuccessful response rather than an exception.
		ToolChangeResponse tcca = new ToolChangeResponse( toolName );
		tcca.setSuccessful( false );
		return tcca;
	}

	/**
	 * Modifies an existing tool. 
	 */
	protected ToolChangeResponse tryModifyTool ( ToolChangeRequest tcr, String toolName ) {
		ToolDescription tdd = null;

		if ( ( tdd = tcr.getToolDescription() ) == null ) {
			ToolCorruptException tce = new ToolCorruptException(
					"No tool description" );
			return new ToolChangeResponse( toolName, tce );
		}

		return doModifyTool( toolName, tdd );
	}

	/**
	 * Deletes a tool. 
	 */
	protected ToolChangeResponse tryDeleteTool ( ToolChangeRequest tcr, String toolName ) {

		return doDeleteTool( toolName );
	}

	/**
	 * Does the actual tool deletion. 
	 */
	protected ToolChangeResponse doDeleteTool ( String toolName ) {

		// Replaced by an unsuccessful response carrying the exception if removal fails.
		ToolChangeResponse tcc = null;

		try {

			ServerToolStoreManager.getInstance().removeTool( toolName );

			tcc = new ToolChangeResponse( toolName );
			tcc.setSuccessful( true );

			createToolResyncCommand();

		} catch ( Exception X ) {
			X.printStackTrace();
			tcc = new ToolChangeResponse( toolName );
			tcc.setSuccessful( false );
			tcc.setException( X );
		}

		return tcc;
	}

	/**
	 * Tries to add a new tool.  Checks for the existence of the new tool before
	 * hand.  If the tool exists then a ToolChangeResponse along with the defined
	 * exception is returned.  If the tool should not exist then doAddNewTool is
	 * called and passed the new tool. 
	 */
	protected ToolChangeResponse tryAddNewTool ( ToolChangeRequest tcr, String toolName ) {
		ToolDescription tdd = null;

		if ( ( tdd = tcr.getToolDescription() ) == null ) {
			ToolCorruptException tce = new ToolCorruptException(
					"No tool description" );
			return new ToolChangeResponse( toolName, tce );
		}

		if ( checkToolExists( toolName ) ) {
			return new ToolChangeResponse( toolName, new ToolExistsException() );
		}

		return doAddNewTool( toolName, tdd );

	}

	/**
	 * Checks if the new tool actually exists.
	 */
	private boolean checkToolExists ( String toolName ) {

		// An empty name is reported as existing so the add is refused.
		if ( toolName == null || "".equals( toolName ) ) {
			LogFile.println( "ToolTable: Null or empty tool name detected." );
			return true;
		}

		boolean result = false;

		List currentTools = ServerToolStoreManager.getInstance().getToolNames();

		result = currentTools.contains( toolName );

		return result;

	}

	/**
	 * Modifies an existing tool.
	 */
	protected ToolChangeResponse doModifyTool ( String toolName, ToolDescription tdd ) {

		ToolChangeResponse result = doAddTool( toolName, tdd );

		// Persistence runs only after the in-memory add succeeded; a save failure is attached to a
		// response already marked successful.
		if ( result.getSuccessful() ) {
			try {
				saveTool( toolName );

				createToolResyncCommand();
			} catch ( Exception IOEx ) {
				result.setException( IOEx );
			}
		}

		return result;
	}

	/**
	 * Adds a new tool.  This method is called by 
	 * ToolTable.tryAddNewTool(ToolChangeRequest tcr, String toolName)
	 * after it has been determined that the new tool does not actually
	 * exist.  Therefore to modify an existing tool call doAddTool and
	 * not doAddNewTool.
	 */
	protected ToolChangeResponse doAddTool ( String toolName, ToolDescription tdd ) {

		Nova tempToolNova = new Nova( "tool" );
		Tool tempTool = null;
		ToolChangeResponse result = null;
		try {
			setToolParams( tempToolNova, tdd );
		} catch ( ToolCorruptException TCE ) {
			if ( Utility.debug() ) {
				TCE.printStackTrace();
			}
			return new ToolChangeResponse( toolName, TCE, tdd );
		}

		try {
			tempTool = new Tool( tempToolNova );
			tempTool.setToolName( toolName );
			// The tool is cached only once construction succeeded, so a corrupt description never
			// replaces a stored entry.
			_storedTools.put( toolName, tempTool );
		} catch ( ToolCorruptException TCE ) {
			if ( Utility.debug() ) {
				TCE.printStackTrace();
			}
			return new ToolChangeResponse( toolName, TCE, tdd );
		}

		result = new ToolChangeResponse( toolName, tdd );
		result.setSuccessful( true );

		return result;
	}

	/**
	 * Does the actual work for adding a new tool.  It also saves the tool
	 * by migrating it.
	 */
	protected ToolChangeResponse doAddNewTool ( String toolName, ToolDescription tdd ) {
		ToolChangeResponse result = doAddTool( toolName, tdd );

		if ( result.getSuccessful() ) {
			try {
				saveTool( toolName );
			} catch ( Exception IOEx ) {
				result.setException( IOEx );
			}
		}

		return result;
	}

	/**
	 * Sets up the members of a new tool. 
	 */
	protected void setToolParams ( Nova toolNova, ToolDescription tdd ) throws ToolCorruptException {

		setToolName( toolNova, tdd );

		// Type 4 is the command tool kind; setToolContent uses the same value.
		if ( tdd.getToolType() != 4 ) { // command tools have no method or show document
			setToolMethod( toolNova, tdd );
			setToolShowDocument( toolNova, tdd );
		}
		
		setToolAcls( toolNova, tdd );

		setToolContent( toolNova, tdd );
	}

	/**
	 * Sets the different types of tool content.
	 */
	protected void setToolContent ( Nova tempToolNova, ToolDescription tdd ) throws ToolCorruptException {
		try {
			// Type 2 gets CGI content and then falls into the else branch, so it also receives SQL
			// content.
			if ( tdd.getToolType() == 2 ) {

				setCGIToolContent( tempToolNova, tdd );
			}
			// Every type other than 4 receives SQL content, including type 2.
			if ( tdd.getToolType() == 4 ) {
				setCommandToolContent( tempToolNova, tdd );
			} else {
				// SQL
				setSQLToolContent( tempToolNova, tdd );
			}
			setPrompts( tempToolNova, tdd );
		} catch ( Exception ex ) {
			if ( Utility.debug() ) {
				ex.printStackTrace();
			}
			throw new ToolCorruptException( ex.getMessage() );
		}
	}

	/**
	 * Sets the SQL content from the nova tree.
	 */
	protected void setSQLToolContent ( Nova tempToolNova, ToolDescription tdd ) throws ToolCorruptException {
		ToolDescriptionComponent tddc = tdd.getSqlComponent();
		if ( tddc != null ) {
			Nova n = tddc.toNova();
			tempToolNova.addNova( n );
		}

		tddc = tdd.getJournalComponent();
		if ( tddc != null ) {
			Nova n = tddc.toNova();
			tempToolNova.addNova( n );
		}

	}

	/**
	 * Sets the CGI content from the nova tree.
	 */
	protected void setCGIToolContent ( Nova tempToolNova, ToolDescription tdd ) throws ToolCorruptException {
		ToolDescriptionComponent tddc = tdd.getCGIComponent();
		Nova n = tddc.toNova();
		tempToolNova.addNova( n );
	}

	/**
	 * Sets the commands from the nova tree.
	 */
	protected void setCommandToolContent ( Nova tempToolNova, ToolDescription tdd ) throws ToolCorruptException {

		// Null entries in the array are skipped; a null array itself would throw and surface as
		// ToolCorruptException.
		ToolDescriptionComponent tddc[] = tdd.getCommandComponents();
		for ( int i = 0; i < tddc.length; i++ ) {
			if ( tddc[i] != null ) {
				Nova n = tddc[i].toNova();
				tempToolNova.addNova( n );
			}
		}

	}

	/**
	 * Sets the prompts from the nova tree.
	 */
	protected void setPrompts ( Nova tempToolNova, ToolDescription tdd ) throws ToolCorruptException {
		// Prompts are appended after the content, keeping the order given by the description.
		int size = tdd.getPromptCount();
		Nova pr = null;
		for ( int i = 0; i < size; i++ ) {
			pr = tdd.getPromptAt( i );
			tempToolNova.addNova( pr );
		}
	}

	/**
	 * Adds all the children of <i>childNova</i> to <i>toolNova</i>.
	 */
	protected void addChildren ( Nova childNova, Nova toolNova ) {
		Enumeration children = childNova.getNova();
		while ( children.hasMoreElements() ) {
			toolNova.addNova( ( Nova ) children.nextElement() );
		}
	}

	/**
	 * Sets the tool name from the property of <i>tdd</i>.
	 */
	protected void setToolName ( Nova toolNova, ToolDescription tdd ) throws ToolCorruptException {
		String toolName = tdd.getName();
		if ( ( toolName == null ) || ( toolName.length() == 0 ) ) {
			// The numeric codes 0, 2 and 6 passed here are kept as they stand.
			throw new ToolCorruptException( "No name provided for tool",
					0 );
		}
		toolNova.setProperty( "name", toolName );

	}

	/**
	 * Sets the tool method from the property of <i>tdd</i>.
	 */
	protected void setToolMethod ( Nova toolNova, ToolDescription tdd ) throws ToolCorruptException {
		String toolMethod = null;
		try {
			toolMethod = tdd.getMethodString();
		} catch ( Exception Ex ) {
			// no method found.
			throw new ToolCorruptException( "No method provided for tool",
					2 );

		}
		if ( ( toolMethod == null ) || ( toolMethod.length() == 0 ) ) {
			throw new ToolCorruptException( "No method provided for tool",
					2 );
		}
		toolNova.setProperty( "method", toolMethod );
	}

	/**
	 * Sets the the tool show document method from the property of <i>tdd</i>.
	 */
	protected void setToolShowDocument ( Nova toolNova, ToolDescription tdd ) {
		boolean showDocument = tdd.getShowDocument();
		if ( showDocument ) {
			toolNova.setProperty( "showdocument", "true" );
			toolNova.setProperty( "target", tdd.getTarget() );
		} else {
			toolNova.setProperty( "showdocument", "false" );
		}
	}

	/**
	 * Sets the tool acls from the property of <i>tdd</i>.
	 */
	protected void setToolAcls ( Nova toolNova, ToolDescription tdd ) throws ToolCorruptException {
		String[] acls = tdd.getAcls();
		int size = 0;
		StringBuffer aclBuffer = new StringBuffer();
		// A null acl array is rejected, but an empty one is stored as an empty "acl" property.
		if ( acls == null ) {
			throw new ToolCorruptException( "No acl provided for tool",
					6 );
		}
		if ( ( size = acls.length ) == 0 ) {
			toolNova.setProperty( "acl", "" );
		} else {
			// Joins with commas and no trailing separator, e.g. {"a","b"} becomes "a,b".
			for ( int i = 0; i < size - 1; i++ ) {
				aclBuffer.append( acls[i] ).append( "," );
			}

			aclBuffer.append( acls[size - 1] );
			toolNova.setProperty( "acl", aclBuffer.toString() );
		}
	}

	/**
	 * Returns the description of the named stored tool.
	 */
	public ToolDescription getToolDescription ( String toolName ) throws NoSuchToolException {
		Tool tempTool = null;

		if ( ( tempTool = ( Tool ) _storedTools.get( toolName ) ) == null ) {
			throw new NoSuchToolException( "No Such Tool: " + toolName );
		}

		return getToolDescription( tempTool );
	}

	ToolDescription getToolDescription ( Tool t ) {
		ToolDescription tdd = new ToolDescription();
		String name = null;

		name = t.getName();
		tdd.setName( name );

		tdd.setAcls( t.getToolAcls() );

		tdd.setMethod( t.getMethod() );

		tdd.setContent( t.getNova() );

		return tdd;
	}

	/**
	 * Returns list of tool names.
	 */
	String[] getToolNames () {
		// A size-matched array lets toArray fill it in place; the synchronized map can still
		// change between size and keySet.
		String[] theNames = new String[_storedTools.size()];

		Set s = _storedTools.keySet();
		return ( String[] ) s.toArray( theNames );
	}

	/**
	 * Adds a new tool, read either from a file in the tools directory or
	 * from a string holding the tool definition.
	 * 
	 * @param incoming the file name or the tool definition
	 * @param fromFile true if <i>incoming</i> is a file name
	 */
	String addTool ( String incoming, boolean fromFile ) throws FileNotFoundException, IOException, ToolCorruptException {
		String ret = null;

		if ( incoming == null ) {
			throw new FileNotFoundException( "No file name specified" );
		}

		if ( fromFile ) {
			ret = addToolFromFile( incoming );
		} else {
			ret = addToolFromString( incoming );
		}
		return ret;
	}

	/**
	 * Returns the iterator to the list of tools.
	 */
	Iterator iterator () {
		return _storedTools.values().iterator();
	}

	private String addToolFromFile ( String fileString ) throws FileNotFoundException, IOException, ToolCorruptException {
		String temp = null;
		Tool t = null;
		InputStream is = null;
		try {
			//check tool file format
			temp = getFirstLine( fileString );

			// Checking the header before parsing lets files with an unknown header fail fast
			// without building a Tool.
			if ( !DATA_FORMAT_STRING.equals( temp )
					&& !WEBTOP_FORMAT_STRING.equals( temp ) ) {
				throw new ToolCorruptException();
			}

			is = getInputStream( fileString );
			t = new Tool( is );
			// Keyed by the name inside the file, not by the file name.
			_storedTools.put( t.getName(), t );
		} catch ( ToolCorruptException TCE ) {
			String s = TCE.getMessage();
			if ( s == null ) {
				LogFile.println( "Error: The tool definition in file : "
						+ fileString + " is corrupt." );
			} else {
				LogFile.println( "Error: The tool definition in file : "
						+ fileString + " is corrupt: " + s );
			}
			// Rethrown after logging so callers can tell a corrupt definition from other failures,
			// which are wrapped below.
			throw TCE;
		} catch ( Exception Ex ) {
			// No sure what is wrong with the tool, but one assumes that something
			// is.
			LogFile.println( "Error: The tool definition in file : " + fileString
					+ " is corrupt." );

			throw new ToolCorruptException( "Error: The tool definition in file : "
					+ fileString + " is corrupt." );
		}

		return t.getName();
	}

	void clear () {
		_storedTools.clear();
	}

	/**
	 * All failures are only logged; null is returned if the tool could not be added or saved.
	 */
	private String addToolFromString ( String toolString ) {
		Tool t = null;
		try {
			t = new Tool( toolString );

			ToolDescription tdd = getToolDescription( t );

			ToolChangeResponse result = doAddTool( t.getName(), tdd );
			if ( !result.getSuccessful() ) {
				throw new ToolCorruptException();
			}
			saveTool( t.getName() );
		} catch ( Exception TCE ) {
			LogFile.println( "Error: The tool definition in file : " + toolString
					+ " is corrupt." );
			t = null;
		}
		return ( t == null ) ? null : t.getName();
	}

	private InputStream getInputStream ( String fileName ) throws FileNotFoundException, IOException {
		FileInputStream fis = null;

		// toolsDir is prepended directly, so it must end with a separator, as the default does.
		fis = new FileInputStream( toolsDir + fileName );

		return fis;
	}

	protected void saveTool ( String toolName ) throws Exception {

		ToolDescription tdd = getToolDescription( toolName );

		ToolMigrationWorker tiw = new ToolMigrationWorker();
		tiw.migrate( tdd );

		// Clears the whole cache, not only this tool, after each save.
		_storedTools.clear();
	}

	String getFirstLine ( String filename ) throws ToolCorruptException, FileNotFoundException, IOException {
		LineNumberReader lnr = null;
		FileReader fr = null;
		String temp = null;

		try {
			fr = new FileReader( toolsDir + filename );
			lnr = new LineNumberReader( fr );

			temp = lnr.readLine();
		} catch ( FileNotFoundException Fnfe ) {
			throw Fnfe;
		} catch ( IOException IOEx ) {
			throw IOEx;
		} catch ( Exception Ex ) {
			throw new ToolCorruptException(
					"Unable to determine version type of tool file" );
		} finally {
			// Closing the FileReader also releases the underlying file for the LineNumberReader
			// wrapping it.
			if ( fr != null ) {
				fr.close();
			}
		}

		return temp;
	}

	private void createToolResyncCommand () {

		// Queued after each change so menus are rebuilt; it is not queued if removal or saving
		// threw.
		Command toolCommand = new Command( "update webtop menus" );

		_commandQueue.addCommand( toolCommand );
	}

}
