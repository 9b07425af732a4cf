package com.velvedex.ncw.tooleditor;

import com.velvedex.ncw.i18n.I18NLocale;
import com.velvedex.ncw.tooleditor.admin.ToolEditorDataManager;
import com.velvedex.wave.utility.Utility;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action class to show all the tool names.
 */
public class ListToolAction extends Action
{
    /**
     * Retrieve and sort the tool names and then forward them to the
     * tool listing jsp.
     *
     * @return	an <code>ActionForward</code> instance describing where and how
     * 			control should be forwarded.
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
		ToolListForm toolListForm 	= (ToolListForm)form;
		List toolNames 				= ToolEditorDataManager.getInstance().getToolNames();
		
		// Sorted in place for the request locale before being stored on the form.
		Utility.sortI18NStringList( toolNames, I18NLocale.getLocale(request) );
		toolListForm.setToolNames( toolNames );			
		
		return ( mapping.findForward("success") );
    }	
}
