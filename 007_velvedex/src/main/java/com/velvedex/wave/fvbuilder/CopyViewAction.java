package com.velvedex.wave.fvbuilder;

import com.velvedex.wave.acl.ACLManager;
import com.velvedex.wave.utility.LogFile;

import java.util.Locale;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Implementation of <strong>Action</strong> that prepares a copy of the
 * selected view for the users selected.
 */

public final class CopyViewAction extends Action {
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

		// get view name from the request
		String selectedview = request.getParameter("selectedview");

		ViewForm subform = (ViewForm)form;
		// Handles something other than view form
		if (subform == null) {
			// Report our environmental problem
			LogFile.println((new StringBuffer()).append("CopyViewAction: No ViewForm bean under key ").append(mapping.getAttribute()).toString());
			// Redirect the user to the system error page
			return (mapping.findForward("error.system"));
		}
		LogFile.println("CopyViewAction:  Processing action");

		ViewBox viewbox =
			(ViewBox) session.getAttribute(Constants.VIEWBOX_KEY);
		if (viewbox == null) {
			LogFile.println(
				(
					new StringBuffer())
						.append("CopyViewAction: No view box in the session ")
						.append(session.getId())
						.toString());
			return mapping.findForward("relogin");
		}

		// use the requested view, otherwise the one kept in the session
		View view = null;
		if ((selectedview != null) &&
			!("".equals(selectedview.trim()))) {
			view = viewbox.getView(selectedview);
		}
		else {
			view =
				(View) session.getAttribute(Constants.VIEW_KEY);
			if (view != null) {
				selectedview = view.getViewName();
			}
		}
		if (view == null) {
			LogFile.println(
				(
					new StringBuffer())
						.append("CopyViewAction: No view ")
						.append(selectedview)
						.append(" in viewbox ")
						.append(viewbox.getBoxname())
						.append(" in session")
						.toString());
			return mapping.findForward("relogin");
		}

		LogFile.println(
			(
				new StringBuffer())
					.append("CopyViewAction: Populating form from ")
					.append(view)
					.toString());
		// collect the target users from the selected groups and users

		String[] selectedusers = subform.getSelectedusers();
		String[] selectedacls = subform.getSelectedacls();
		String[] selectedglobal = subform.getSelectedglobal();
		Vector copToUser =  new Vector();
		String copyToGlobal = "";
		int c = 0;

		if(selectedacls != null) {
			for(int i=0; i<selectedacls.length; i++) {
				String[] aclusers = (ACLManager.getInstance()).getUsers(selectedacls[i]);
				for(int t=0; t<aclusers.length; t++) {
					if(!copToUser.contains(aclusers[t])) {
						copToUser.add(aclusers[t]);
					}
				}
			}
		}
		if(selectedusers != null) {
			for(int i=0; i<selectedusers.length; i++) {
				if(!copToUser.contains(selectedusers[i])) {
					copToUser.add(selectedusers[i]);
				}
			}
		}
		if(selectedglobal != null) {
			for(int i=0; i<selectedglobal.length; i++) {
				copyToGlobal = selectedglobal[i];
			}
		}
		LogFile.println((new StringBuffer()).append("CopyViewAction: Copy ").append(selectedview).append(" to user ").append(copToUser).append(" ").append(copyToGlobal).toString());
		// populate the form
		subform.setCopytouser(copToUser.toString());
		subform.setCopytoglobal(copyToGlobal);
		subform.setViewName((new StringBuffer()).append("Copyof").append(selectedview).toString());
		subform.setOs(view.getOs());
		String []eventListItemsJS =  subform.getAvailableEventListItems(view, locale);
		subform.setAelJS(eventListItemsJS);
		eventListItemsJS =  null;
		String []sortedByItemsJS =  subform.getAvailableSortItems(view);
		subform.setAsJS(sortedByItemsJS);
		sortedByItemsJS = null;
		eventListItemsJS =  subform.getEventListItems(view, locale);
		subform.setElJS(eventListItemsJS);
		eventListItemsJS =  null;
		sortedByItemsJS =  subform.getSortedByItems(view);
		subform.setSbJS(sortedByItemsJS);
		sortedByItemsJS =  null;

		// mark the form as a copy
		subform.setAction("Copy");
		// Forward control to the specified success URI
		LogFile.println("CopyViewAction: Forwarding to 'success' page");
		return (mapping.findForward("success"));
	}
}
