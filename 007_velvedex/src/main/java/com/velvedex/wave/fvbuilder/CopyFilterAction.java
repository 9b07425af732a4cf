package com.velvedex.wave.fvbuilder;

import com.velvedex.wave.acl.ACLManager;
import com.velvedex.wave.utility.LogFile;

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
 * selected filter for the users and groups selected.
 */

public final class CopyFilterAction extends Action {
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
		getLocale(request);
		getResources();

		// get session
		HttpSession session = request.getSession();

		// if session timed out
		if (session == null) {
			return mapping.findForward("relogin");
		}

		// get the user from the session
		WebtopUser user = (WebtopUser)session.getAttribute("user");

		// get the filter name from the request
		String selectedfilter = request.getParameter("selectedfilter");

		FilterForm subform = (FilterForm)form;
		// Handles something other than filter form
		if (subform == null) {
			// Report our environmental problem
			LogFile.println((new StringBuffer()).append("CopyFilterAction: No FilterForm bean under key ").append(mapping.getAttribute()).toString());
			// Redirect the user to the system error page
			return (mapping.findForward("error.system"));
		}
		LogFile.println("CopyFilterAction:  Processing action");

		FilterBox filterbox = (FilterBox)session.getAttribute(Constants.FILTERBOX_KEY);
		if (filterbox == null)
			return mapping.findForward("relogin");

		// use the requested filter, otherwise the one kept in the session
		Filter filter = null;
		if ((selectedfilter != null) && !("".equals(selectedfilter.trim()))) {
			filter = filterbox.getFilter(selectedfilter);
		}
		else {
			filter = (Filter) session.getAttribute(Constants.FILTER_KEY);
			if (filter != null) {
				selectedfilter = filter.getFiltername();
			}
		}
		if (filter == null) {
			LogFile.println((new StringBuffer()).append("CopyFilterAction: No filter ").append(selectedfilter).append(" in filterbox ").append(filterbox.getBoxname()).append(" in session").toString());
			return mapping.findForward("relogin");
		}

		LogFile.println((new StringBuffer()).append("CopyFilterAction: Populating form from ").append(filter).toString());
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
		LogFile.println((new StringBuffer()).append("CopyFilterAction: Copy filter '").append(selectedfilter).append("' to user ").append(copToUser).append(" ").append(copyToGlobal).toString());
		// populate the form
		subform.setCopytouser(copToUser.toString());
		subform.setCopytoglobal(copyToGlobal);
		subform.setFiltername((new StringBuffer()).append("Copyof").append(selectedfilter).toString());

		String des = filter.getDescription();
		subform.setDescription(des);
		subform.setOs(filter.getOs());
		subform.setMetriclabel(filter.getMetriclabel());
		subform.setMetricshow(filter.getMetricshow());
		subform.setMetricof(filter.getMetricof());

		String mode = filter.getMode();
		subform.setMode(mode);
		if (Constants.BASIC.equals(mode)) {
			subform.setMatch(filter.getMatch());
			subform.setField(filter.getField());
			subform.setComparator(filter.getComparator());
			subform.setValue(filter.getValue());
		}
		subform.setSql(filter.getSql());
		// mark the form as a copy
		subform.setAction("Copy");
		// Forward control to the specified success URI
		LogFile.println("CopyFilterAction: Forwarding to 'success' page");
		return (mapping.findForward("success"));
	}
}
