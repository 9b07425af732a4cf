package com.velvedex.ncw.tooleditor.admin;

import com.velvedex.ncw.tools.tool.ServerToolStoreManager;
import com.velvedex.ncw.utility.NameValueStringPair;
import com.velvedex.wave.tools.TokenMgrError;
import com.velvedex.wave.tools.ToolCorruptException;
import com.velvedex.wave.tools.WaveToolTokeniser;
import com.velvedex.wave.utility.Utility;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Validator that uses business logic to check the data entered by the user in a Tool.
 */
public class ToolValidator {
	

	/**
	 * Check that the specified tool name does not already exist.
	 * 
	 * @param toolName
	 * @return A ValidationResult object giving details of the duplicate tool check.
	 */
	public ValidationResult checkDuplicateTool(final String toolName) {
		// Returns an error when a tool with this name is already stored, for use when creating a
		// new tool.
		if (ServerToolStoreManager.getInstance().toolExists(toolName)) {
			return new ValidationResult("error.tool.duplicate", null);
		}
		
		return ValidationResult.NO_ERROR;
	}
	
	/**
	 * Check that the specified tool does exist.
	 * 
	 * @param toolName
	 */
	public ValidationResult checkToolExists(final String toolName) {
		if (!ServerToolStoreManager.getInstance().toolExists(toolName)) {
			return new ValidationResult("error.tool.notexist", null);
		}
		
		return ValidationResult.NO_ERROR;		
	}
	
	/**
	 * Check that the name supplied for the tool is valid.
	 * 
	 * The string is not regarded as valid if it is empty ("") or null.
	 * 
	 * @param toolName
	 */
	public ValidationResult checkToolName(final String toolName) {
		if (Utility.isEmpty(toolName)) {
			return new ValidationResult("error.toolname.empty", null);
		}
		
		// Runs only once the name is known to be non-empty.
		if (!Utility.validateNameString(toolName)) {
			return new ValidationResult("error.toolname.invalidchar", null);		
		}
		
		return ValidationResult.NO_ERROR;
	}
	
	/**
	 * Check that the cgi url is not empty. If it is, a ValidationResult with an 
	 * error status is returned.
	 * 
	 * The string is not regarded as valid if it is empty ("") or null.
	 * 
	 * @param cgiUrl
	 */
	public ValidationResult checkCgiUrl(final String cgiUrl) {
		if (Utility.isEmpty(cgiUrl)) {
			return new ValidationResult("error.cgiurl.empty", null);
		}
		
		return ValidationResult.NO_ERROR;		
	}
	
	/**
	 * Check that the Execute this command field is not empty. If it is, a ValidationResult  
	 * with an error status is returned.
	 * 
	 * @param execCmd
	 */
	public ValidationResult checkExecCmd(final String execCmd) {
		if (Utility.isEmpty(execCmd)) {
			return new ValidationResult("error.execcmd.empty", null);
		}
		
		return ValidationResult.NO_ERROR;		
	}

	/**
	 * Check that the userGroups supplied by the user exist in the system and can be used 
	 * to restrict this tool.
	 * 
	 * @param groups Collection The names of the user groups (as Strings) to check. 
	 */
	public ValidationResult checkGroups(final Collection groups) {
		// Get all the system user groups and store them in a HashSet for 
		// fast lookup on "contains()".
		final List currentGroups = ToolEditorDataManager.getInstance().getAllGroups();
		// Copies the groups into a set so each user-supplied group is looked up in constant time.
		final Collection currentGroupsColl = new HashSet(currentGroups.size());
		final Iterator currGroupsIt = currentGroups.iterator();
		
		while (currGroupsIt.hasNext()) {
			currentGroupsColl.add(currGroupsIt.next());
		}

		// Now go through all the groups supplied by the user 
		final StringBuffer invalidGroups = new StringBuffer();
		final Iterator groupsIt = groups.iterator();
		
		while (groupsIt.hasNext()) {
			final String group = (String)groupsIt.next();

			// Each unknown group is followed by ", ". The last two characters are trimmed below,
			// so "a, b, " becomes "a, b".
			if (!currentGroupsColl.contains(group)) {
				invalidGroups.append(group).append(", ");
			}
		}

		// Return suitable ValidationResult with invalid groups specified in message 
		if (invalidGroups.length() > 0) {
			return new ValidationResult("error.groups.invalid", new String[] {invalidGroups.substring(0, invalidGroups.length() - 2)});
		} else {
			return ValidationResult.NO_ERROR;
		}
	}

	/**
	 * Check that the classes supplied by the user exist in the OS and can be used 
	 * to restrict this tool.
	 * 
	 * @param classes Collection The classes (as Strings) to check. 
	 */
	public ValidationResult checkClasses(final Collection classes) {
		// Get all the OS classes and store them in a HashSet for fast lookup 
		// on "contains()".
		final List currentClasses = ToolEditorDataManager.getInstance().getAllClasses();
		final Collection currentClassesColl = new HashSet(currentClasses.size());
		final Iterator currClassesIt = currentClasses.iterator();

		while (currClassesIt.hasNext()) {
			// The set holds class values, not names, so the user must supply conversion numbers as
			// strings.
			currentClassesColl.add(((NameValueStringPair)currClassesIt.next()).getValue());
		}

		// Now go through all the classes supplied by the user 
		final StringBuffer invalidClasses = new StringBuffer();
		final Iterator classesIt = classes.iterator();

		while (classesIt.hasNext()) {
			final String clazz = (String)classesIt.next();

			if (!currentClassesColl.contains(clazz)) {
				invalidClasses.append(clazz).append(", ");
			}
		}

		// Return suitable ValidationResult
		if (invalidClasses.length() > 0) {
			return new ValidationResult("error.classes.invalid", new String[] {
                invalidClasses.substring(0, invalidClasses.length() - 2) });

		} else {
			return ValidationResult.NO_ERROR;
		}
	}

	/**
	 * Rejects an empty command, then checks that the tokeniser accepts it. Either tokenising error
	 * gives the same "invalid" result.
	 */
	public ValidationResult checkSqlCmd(final String sqlCmd) {
		if ( Utility.isEmpty(sqlCmd) )
		{
			return new ValidationResult("error.sqlcmd.empty", null);
		}
		
		try
		{
			WaveToolTokeniser parser = new WaveToolTokeniser(sqlCmd);
			// Only called to see if it throws. The tokenised result is thrown away.
			parser.getTokenisedSql();
		}
		catch (TokenMgrError tme)
		{
			Utility.debug(1,
						  "ToolValidator.checkSqlCmd() TokenMgrError: " + tme.getMessage()
						 );
			return new ValidationResult("error.sqlcmd.invalid", null);
		}
		catch (ToolCorruptException tce)
		{
			Utility.debug(1,
						  "ToolValidator.checkSqlCmd() ToolCorruptException: " + tce.getMessage()
						 );
			return new ValidationResult("error.sqlcmd.invalid", null);
		}
		
		
		return ValidationResult.NO_ERROR;		
	}

	public ValidationResult checkJournalEntry(final String jrnlEntry) {
		// Only null is rejected. Unlike the other checks, an empty string passes.
		if (jrnlEntry==null)
		{
			return new ValidationResult("error.journalentry.empty", null);
		}
		
		return ValidationResult.NO_ERROR;		
	}	
	
}
