package com.velvedex.ncw.tooleditor;

import com.velvedex.ncw.i18n.I18NLocale;
import com.velvedex.ncw.tooleditor.admin.ToolEditorDataManager;
import com.velvedex.ncw.utility.NameValueStringPair;
import com.velvedex.wave.utility.Utility;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action class to gather the information required to create a new tool.
 */
public class CreateToolAction extends Action 
{
	/**
	 * Gather the information required to create a new tool.
	 *
	 * @param	mapping		ActionMapping used to select this instance
	 * @param	form		ActionForm that represents the current input
	 * @param	request		The servlet request we are processing
	 * @param	response	The servlet response we are creating
	 */
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
	//
	// get the form and tool store manager.
	//
	ToolEditorDataManager toolMgr		= ToolEditorDataManager.getInstance();
	ToolDefinitionForm toolDefForm 	= (ToolDefinitionForm)form;
	List allFields;
	List allGroups;
	List allClasses;
	
	//
	// set the defaults in the form.
	// all fields
	allFields = toolMgr.getAllFields();
	// Field and group names are sorted for the request's locale before display.
	Utility.sortI18NStringList( allFields, I18NLocale.getLocale(request) );
	toolDefForm.setCgiFieldsAvail( allFields );
	// all groups
	allGroups = toolMgr.getAllGroups();
	Utility.sortI18NStringList( allGroups, I18NLocale.getLocale(request) );
	toolDefForm.setAccessGroupsAvail( allGroups );
	// all classes
	allClasses = toolMgr.getAllClasses();
	// create a locale-specific comparator.
	Comparator classComp = new Comparator()
	{
		// Collator is locale-specific so class names sort in the user's language order rather than
		// by raw character codes.
		private Collator collator = Collator.getInstance( I18NLocale.getLocale(request) );
			   
		public int compare(Object srcNameValue, Object targetNameValue)
		{
			// Classes are name/value pairs, so only the display name decides their order.
			return collator.compare( ((NameValueStringPair)srcNameValue).getName(),	((NameValueStringPair)targetNameValue).getName() );
		}
	};
	Collections.sort( allClasses, classComp );
	toolDefForm.setAccessClassesAvail( allClasses );

	return mapping.findForward("success");
    }
}
