package com.velvedex.ncw.tooleditor;

import com.velvedex.ncw.i18n.I18NLocale;
import com.velvedex.ncw.tooleditor.admin.ToolDefinition;
import com.velvedex.ncw.tooleditor.admin.ToolEditorDataManager;
import com.velvedex.ncw.tooleditor.admin.ToolEditorException;
import com.velvedex.ncw.tooleditor.admin.ToolUtilities;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action class to edit a tool.
 *
 * <p>
 * The name of the tool that will be edited is passed in the query string
 * as "toolName".
 * </p>
 *
 */
public class EditToolAction extends Action 
{
	private void	processGroups( ToolDefinition toolDef, ToolDefinitionForm defForm, HttpServletRequest request )
	{
		List		allGroups		= ToolEditorDataManager.getInstance().getAllGroups();
		Collection 	origSelGroups	= toolDef.getAccessGroupsSelected();
		List 		availGroups		= new ArrayList();
		List 		selGroups		= new ArrayList();
		Iterator	allGroupsIt		= allGroups.iterator();
	
		while ( allGroupsIt.hasNext() )
		{
			Object group = allGroupsIt.next();
			
			// Groups are split by membership in the tool's saved selection; selected groups no
			// longer in the full list are dropped.
			if ( origSelGroups.contains(group) )
				selGroups.add(group);
			else
				availGroups.add(group);
		}
		// sort them appropriately
		Utility.sortI18NStringList( availGroups, I18NLocale.getLocale(request) );
		Utility.sortI18NStringList( selGroups, I18NLocale.getLocale(request) );
	
		defForm.setAccessGroupsAvail( availGroups );
		defForm.setAccessGroupsSelected( selGroups );
	}


	private void	processCgiFields( ToolDefinition toolDef, ToolDefinitionForm defForm, HttpServletRequest request )
	{
		List		allFields	= ToolEditorDataManager.getInstance().getAllFields();
		Collection 	origSelFields =	toolDef.getCgiFieldsSelected();

		// A tool with no field selection shows every field as available and none as selected.
		if (origSelFields == null)
		{
			// show all field names in the "available" dialog box
			// sort
			Utility.sortI18NStringList( allFields, I18NLocale.getLocale(request) );
			defForm.setCgiFieldsAvail( allFields );
			defForm.setCgiFieldsSelected( new ArrayList() );

			return;
		}

		List availFields = new ArrayList();
		List selFields = new ArrayList();
		Object field;
		Iterator allFieldsIt = allFields.iterator();

		while ( allFieldsIt.hasNext() )
		{
			field = allFieldsIt.next();
				
			if ( origSelFields.contains(field) )
				selFields.add(field);
			else
				availFields.add(field);		
		}
		// sort them appropriately
		Utility.sortI18NStringList( availFields, I18NLocale.getLocale(request) );
		Utility.sortI18NStringList( selFields, I18NLocale.getLocale(request) );

		defForm.setCgiFieldsAvail( availFields );
		defForm.setCgiFieldsSelected( selFields );
	}
	
	
	private void	processClasses( ToolDefinition toolDef, ToolDefinitionForm defForm, HttpServletRequest request)
	{
		Collection selClassIds;
		List 	availClasses		= new ArrayList();
		List 	selClasses		= new ArrayList();
		
		// split the selected classes into avail or selected
		selClassIds = toolDef.getAccessClassesSelected();		
		// Fills both class lists in place, sorted for the request locale.
		ToolUtilities.getInstance().populateClassLists( selClassIds, availClasses, selClasses, I18NLocale.getLocale(request) );
		//
		// set the classes.
		defForm.setAccessClassesAvail(availClasses);
		defForm.setAccessClassesSelected(selClasses);
	}
	
	
	/**
	 * Load an existing tool into the form for editing.
	 *
	 * <p>The tool is then forwarded to the tool editor view.</p>
	 *
	 * @param	mapping		ActionMapping used to select this instance
	 * @param	form		ActionForm that represents the current input
	 * @param	request		The servlet request we are processing
	 * @param	response	The servlet response we are creating
	 *
	 * @exception	Exception	if business logic throws an exception
	 */
    public ActionForward execute(ActionMapping mapping, ActionForm form,
    							HttpServletRequest request, HttpServletResponse response)
    	throws Exception
    {
		//	
		// get the requested tool from the DB.
		//
		ToolEditorDataManager toolMgr;
		String				toolName	= request.getParameter("toolName");
		
		// if the tool name is not set then display an error message
		if (null == toolName || "".equals(toolName) )
		{
			// Create an error event.
			ActionErrors errors = new ActionErrors();
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("error.server.edit.toolnameempty"));
			// Report the error using the appropriate name and ID.
			saveErrors( request, errors );
			// Log the event
			LogFile.println("ERROR EditToolAction.execute() Tool name is empty");
			// send a notification that the tool (tool server) has thrown an error
			return (mapping.findForward("toolServerError"));
		}
		
		Utility.debug(2, "EditToolAction.execute() Editing Tool: " + toolName);
		
		//
		// get the tool.
		toolMgr = ToolEditorDataManager.getInstance();
		ToolDefinition toolDef = null;
		try
		{
			toolDef = toolMgr.getTool(toolName);
		}
		catch (ToolEditorException tee)
		{
			//
			// inform the user that this tool does not exist
			// Create an error event.
			ActionErrors errors = new ActionErrors();
			errors.add( ActionErrors.GLOBAL_ERROR, new ActionError("error.server.edit.notexist", toolName) );
			// Report the error using the appropriate name and ID.
			saveErrors( request, errors );
			Utility.printStackTrace( tee );
			// send a notification that the tool (tool server) has thrown an error
			return (mapping.findForward("toolServerError"));
		}
		
		//
		// copy into form
		ToolDefinitionForm defForm 	= (ToolDefinitionForm)form;		
		// Copies matching bean properties first; the process methods then replace the list
		// properties with split, sorted versions.
		BeanUtils.copyProperties( defForm, toolDef );
		
		//
		// copy all the field names and groups into the form and split them appropriately into selected and available lists.
		if (toolDef != null)
		{
			processGroups( toolDef, defForm, request );
			processCgiFields( toolDef, defForm, request );
			processClasses ( toolDef, defForm, request);
		}
	
		return ( mapping.findForward("success") );			
    }
}
