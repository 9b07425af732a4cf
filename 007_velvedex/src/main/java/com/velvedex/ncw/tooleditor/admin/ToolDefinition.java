/*
 * Declares the bean-style properties a tool carries while it is being edited: journal entry and
 * SQL text, name and type, CGI request settings, per-platform commands, and the groups and classes
 * that restrict access. Several sections pair a text value with an ExecForEach flag, and the list
 * sections pair available and selected collections with string arrays of highlighted entries.
 * ToolEditorDataManager builds an instance from a stored tool through a display-format builder,
 * and turns an instance back into a stored tool through a save-format builder.
 */
package com.velvedex.ncw.tooleditor.admin;

import java.util.Collection;

/**
 * Interface for all attributes that are available for a tool that will be edited
 * from the Tool Editor.
 */
public interface ToolDefinition {
	// === Journal Entry Fields
	public String getJrnlEntry();
	public void setJrnlEntry(String strVal);
	public boolean isJrnlExecForEach();
	public void setJrnlExecForEach(boolean boolVal);
	
	// === SQL Fields
	public String getSqlCommands();
	public void setSqlCommands(String strVal);
	public boolean isSqlExecForEach();
	public void setSqlExecForEach(boolean boolVal);

	// === Name and Type Field
	public String getNameField();
	public void setNameField(String strVal);
	/**
	 * ToolEditorDataManager.renameTool reads this as the stored name to rename from; a null or
	 * empty value makes it throw a ToolEditorException, and so does a name that is not in the tool
	 * store.
	 */
	public String getNameFieldOrig();
	public void setNameFieldOrig(String strVal);
	public String getTypeField();
	public void setTypeField(String strVal);
	public Collection getToolTypes();
	public void setToolTypes(Collection colVal);

	// === CGI Fields
	public String getCgiUrl();
	public void setCgiUrl(String strVal);
	public Collection getCgiFieldsAvail();
	public void setCgiFieldsAvail(Collection colVal);
	public String[] getCgiFieldsAvailHilited();
	public void setCgiFieldsAvailHilited(String[] strArrVal);
	public Collection getCgiFieldsSelected();
	public void setCgiFieldsSelected(Collection colVal);
	public String[] getCgiFieldsSelHilited();
	public void setCgiFieldsSelHilited(String[] strArrVal);
	public String getCgiMethod();
	public void setCgiMethod(String strVal);
	public String getCgiOpen();
	public void setCgiOpen(String strVal);
	public String getCgiSpecWinName();
	public void setCgiSpecWinName(String strVal);
	public boolean isCgiExecForEach();
	public void setCgiExecForEach(boolean boolVal);
	public boolean isCgiWinForEach();
	public void setCgiWinForEach(boolean boolVal);
	
	// === Command Fields
	public String getCmdAixCmd();
	public void setCmdAixCmd(String strVal);
	/**
	 * Each platform command string is paired with a boolean flag that has the same prefix.
	 */
	public boolean isCmdAixPlaf();
	public void setCmdAixPlaf(boolean boolVal);
	public String getCmdMacCmd();
	public void setCmdMacCmd(String strVal);
	public boolean isCmdMacPlaf();
	public void setCmdMacPlaf(boolean boolVal);
	public String getCmdHpuxCmd();
	public void setCmdHpuxCmd(String strVal);
	public boolean isCmdHpuxPlaf();
	public void setCmdHpuxPlaf(boolean boolVal);
	public String getCmdLinCmd();
	public void setCmdLinCmd(String strVal);
	public boolean isCmdLinPlaf();
	public void setCmdLinPlaf(boolean boolVal);
	public String getCmdSolCmd();
	public void setCmdSolCmd(String strVal);
	public boolean isCmdSolPlaf();
	public void setCmdSolPlaf(boolean boolVal);
	public String getCmdWinCmd();
	public void setCmdWinCmd(String strVal);
	public boolean isCmdWinPlaf();
	public void setCmdWinPlaf(boolean boolVal);
	public boolean isCmdExecForEach();
	public void setCmdExecForEach(boolean boolVal);

	// === Tool Access Fields
	public Collection getAccessGroupsAvail();
	public void setAccessGroupsAvail(Collection colVal);
	public String[] getAccessGroupsAvailHilited();
	public void setAccessGroupsAvailHilited(String[] strArrVal);
	/**
	 * ToolValidator.checkGroups reports every group name not found among the system groups in one
	 * comma-separated message parameter.
	 */
	public Collection getAccessGroupsSelected();
	public void setAccessGroupsSelected(Collection colVal);
	public String[] getAccessGroupsSelHilited();
	public void setAccessGroupsSelHilited(String[] strArrVal);
	/**
	 * Class entries elsewhere in this package are name/value string pairs built from Class-field
	 * conversions, and ToolValidator.checkClasses accepts a class only when its string matches one
	 * of those values.
	 */
	public Collection getAccessClassesAvail();
	public void setAccessClassesAvail(Collection colVal);
	public String[] getAccessClassesAvailHilited();
	public void setAccessClassesAvailHilited(String[] strArrVal);
	public Collection getAccessClassesSelected();
	public void setAccessClassesSelected(Collection colVal);
	public String[] getAccessClassesSelHilited();
	public void setAccessClassesSelHilited(String[] strArrVal);
	
}
