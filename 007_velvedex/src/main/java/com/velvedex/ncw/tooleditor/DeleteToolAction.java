package com.velvedex.ncw.tooleditor;

import com.velvedex.ncw.tooleditor.admin.ToolEditorDataManager;
import com.velvedex.ncw.tooleditor.admin.ToolEditorException;
import com.velvedex.wave.utility.LogFile;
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
 * Action class to delete a tool.
 *
 * <p>
 * The name of the tool that will be deleted is passed in the query string
 * as "toolName".
 * </p>
 *
 */
public class DeleteToolAction extends Action
{
	/**
	 * Process the specified HTTP request, and create the corresponding HTTP
	 * response (or forward to another web component that will create it).
	 * Return an <code>ActionForward</code> instance describing where and how
	 * control should be forwarded.
	 *
	 * @param	mapping		ActionMapping used to select this instance
	 * @param	form		ActionForm that represents the current input
	 * @param	request		The servlet request we are processing
	 * @param	response	The servlet response we are creating
	 *
	 */
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
		ToolEditorDataManager toolMgr;
		String				toolName	= request.getParameter("toolName");
		
		// if the tool name is not set then display an error message
		if (null == toolName || "".equals(toolName) )
		{
			// Create an error event 
			ActionErrors errors = new ActionErrors();
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("error.server.delete.toolnameempty"));
			// Report the error using the appropriate name and ID.
			saveErrors(request, errors);
			LogFile.println("ERROR DeleteToolAction.execute() Tool name is empty");
			// send a notification that the tool (tool server) has thrown an error
			return (mapping.findForward("toolServerError"));
		}
		
		Utility.debug(2, "DeleteToolAction.execute() Deleting Tool: " + toolName);
		
		// delete the tool.
		toolMgr = ToolEditorDataManager.getInstance();
		try
		{
			toolMgr.deleteTool(toolName);
		}
		catch (ToolEditorException tee)
		{
			// inform the user that there was an error deleting the tool.
			// report the error using the appropriate name and ID.
			ActionErrors errors = new ActionErrors();
			errors.add( ActionErrors.GLOBAL_ERROR, new ActionError("error.server.delete", toolName) );
			// return the error
			saveErrors(request, errors);
			Utility.printStackTrace( tee );
			return (mapping.findForward("toolServerError"));
		}
		
		// record the deleted tool's name in the form.
		ToolListForm toolListForm 	= (ToolListForm)form;
		toolListForm.setToolName( toolName );
		
		Utility.debug(2, "DeleteToolAction.execute() Deleted Tool: " + toolName);
		
		// return success.
		return ( mapping.findForward("success") );
    }
}
