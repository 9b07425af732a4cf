package com.velvedex.wave.fvbuilder;

import com.velvedex.wave.utility.LogFile;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
  * Implementation of <strong>Action</strong> that prepares a new, empty
  * view form for creating a view.
  */

public final class CreateViewAction extends Action {
	public CreateViewAction() {
		super();
	}

	// --------------------------------------------------------- Public Methods
	/**
	  * Process the specified HTTP request, and create the corresponding HTTP
	  * response (or forward to another web component that will create it).
	  * Return an <code>ActionForward</code> instance describing where and how
	  * control should be forwarded, or <code>null</code> if the response has
	  * already been completed.
	  *
	  * @param mapping The <code>ActionMapping</code> used to select this instance
	  * @param form The <code>FormBean</code> specified in the
	  *  config file for this mapping, or <code>null</code>
	  * @param request The HTTP request we are processing
	  * @param response The HTTP response we are creating
	  *
	  * @exception Exception if the action fails
	  */
	public ActionForward execute(
		ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response)
		throws Exception {
		// Extract attributes we will need
		Locale locale = getLocale(request);
		getResources();
		// get session
		HttpSession session = request.getSession();
		// if session timed out
		if (session == null) {
			return mapping.findForward("relogin");
		}
		LogFile.println("CreateViewAction:  Processing action");
		// create a new form bean and store it under the mapping's key
		LogFile.println(
			(
				new StringBuffer())
					.append("CreateViewAction: Creating new ViewForm bean under key ")
					.append(mapping.getAttribute())
					.toString());
		form = new ViewForm();
		if ("request".equals(mapping.getScope()))
			request.setAttribute(mapping.getAttribute(), form);
		else
			session.setAttribute(mapping.getAttribute(), form);

		ViewForm subform = (ViewForm)form;
		// mark the form as a new view
		subform.setAction("Create");

		String []eventListItemsJS =  subform.getEventListItems(null, locale);
		subform.setElJS(eventListItemsJS);
		eventListItemsJS = null;

		String []sortedByItemsJS =  subform.getSortedByItems(null);
		subform.setSbJS(sortedByItemsJS);
		sortedByItemsJS = null;

		eventListItemsJS =  subform.getAvailableEventListItems(null, locale);
		subform.setAelJS(eventListItemsJS);
		eventListItemsJS = null;

		sortedByItemsJS =  subform.getAvailableSortItems(null);
		subform.setAsJS(sortedByItemsJS);
		sortedByItemsJS =  null;
		// Forward control to the specified success URI
		LogFile.println("CreateViewAction: Forwarding to 'success' page");
		return (mapping.findForward("success"));
	}
}
