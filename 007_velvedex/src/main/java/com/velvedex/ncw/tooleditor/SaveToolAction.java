package com.velvedex.ncw.tooleditor;

import com.velvedex.ncw.tooleditor.admin.ToolEditorDataManager;
import com.velvedex.ncw.tooleditor.admin.ToolEditorException;
import com.velvedex.wave.utility.Utility;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action class to save any changes made to a tool.
 */
public class SaveToolAction extends Action
{
	/**
	 * Save any changes made to the tool, renaming it if its name has changed.
	 *
	 * @param	mapping		ActionMapping used to select this instance
	 * @param	form		ActionForm that represents the current input
 	 * @param	request		The servlet request we are processing
	 * @param	response	The servlet response we are creating
	 */
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
		ToolDefinitionForm toolDefForm 	= (ToolDefinitionForm)form;
		String toolName = toolDefForm.getNameField();
		ToolEditorDataManager toolMgr = ToolEditorDataManager.getInstance();
		
		// if the tool is not being renamed then save it under its current name
		if ( !isRenameTool(toolDefForm) )
		{
			Utility.debug(2, "SaveToolAction.execute() Saving Tool: " + toolName);
			// save the new changes to the same tool.
			try
			{
				toolMgr.saveTool(toolDefForm);
			}
			catch (ToolEditorException tee)
			{
				// inform the user that there was an error saving the tool.
				// report the error using the appropriate name and ID.
				ActionErrors errors = new ActionErrors();
				errors.add( ActionErrors.GLOBAL_ERROR, new ActionError("error.server.save", toolName) );
				// return the error
				saveErrors(request, errors);
				Utility.printStackTrace( tee );
				return (mapping.findForward("toolServerError"));
			}
		}
		else
		{
			// the tool is being renamed, so rename and save it.
			Utility.debug(2, "SaveToolAction.execute() Renaming and saving Tool: " + toolName);
			try
			{
				ToolEditorDataManager.getInstance().renameTool(toolDefForm);
			}
			catch (ToolEditorException tee)
			{
				//Create a new error document
				ActionErrors errors = new ActionErrors();
				errors.add( ActionErrors.GLOBAL_ERROR, new ActionError("error.server.rename", toolName) );
				// return the error
				saveErrors(request, errors);
				Utility.printStackTrace( tee );
				return (mapping.findForward("toolServerError"));
			}
		}

		Utility.debug(2, "SaveToolAction.execute() Saved Tool: " + toolName);
		
		return ( mapping.findForward("success") );
    }

	/**
	 * A rename is an original name present and non-empty that differs from the current name; an
	 * empty original means a new tool, saved normally.
	 */
	private boolean isRenameTool(ToolDefinitionForm toolDefForm)
	{
		String origToolName = toolDefForm.getNameFieldOrig();
		
		if (origToolName == null || "".equals(origToolName))
			return false;

		if (origToolName.equals(toolDefForm.getNameField()) )
			return false;
		else
			return true;
	}	
}
