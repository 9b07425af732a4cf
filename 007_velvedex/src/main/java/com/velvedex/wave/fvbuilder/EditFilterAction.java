package com.velvedex.wave.fvbuilder;

import com.velvedex.wave.utility.LogFile;

import java.lang.reflect.InvocationTargetException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Implementation of <strong>Action</strong> that populates the filter form
 * from the selected filter for editing.
 */

public final class EditFilterAction extends Action {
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
			// get session
			HttpSession session = request.getSession();

			// if session timed out
			if (session == null) {
				return mapping.findForward("relogin");
			}

			// get filter type from the request, save it in session
			String type = request.getParameter(Constants.TYPE_KEY);
			session.setAttribute(Constants.TYPE_KEY, type);

			FilterForm subform = (FilterForm)form;
			// This is added for a situation in which a non-Filter form object is sent to the Action
			if (subform == null) {
				// Report our environmental problem
				LogFile.println((new StringBuffer()).append("EditFilterAction: No FilterForm bean under key ").append(mapping.getAttribute()).toString());
				// Redirect the user to the system error page
				return (mapping.findForward("error.system"));
			}
			String action = subform.getAction();
			if (action == null)
				action = "Edit";

			Filter filter = null;

			// get filter name from the request
			String selectedfilter = request.getParameter("selectedfilter");

			if (selectedfilter == null) {
				filter = (Filter) session.getAttribute(Constants.FILTER_KEY);
				if (filter == null) {
					// If no filter selected,
					return mapping.findForward("filter.welcome");
				}
				selectedfilter = filter.getFiltername();
			}
			// Now, selectedfilter is non-null;

			LogFile.println((new StringBuffer()).append("EditFilterAction:  Processing ").append(action).append(" action").toString());

			FilterBox filterbox = (FilterBox) session.getAttribute(Constants.FILTERBOX_KEY);
			if (filterbox == null)
				return mapping.findForward("relogin");
				
			if(filter == null) {
				filter = filterbox.getFilter(selectedfilter);
				if (filter == null)
					return mapping.findForward("filter.welcome");
	            session.setAttribute(Constants.FILTER_KEY, filter);
			}

			LogFile.println((new StringBuffer()).append("EditFilterAction: Populating form from ").append(filter).toString());
			// Populate the form bean from the selected filter
			try {
				PropertyUtils.copyProperties(subform, filter);
				// restore the requested action after copying
				subform.setAction(action);
				subform.setSql(filter.getSql());
			}
			catch (InvocationTargetException e) {
				LogFile.println((new StringBuffer()).append("EditFilterAction: Error copying properties to form ").append(e.getMessage()).toString());
				return mapping.findForward("error.system");
			}

			// Forward control to the specified success URI
			LogFile.println("EditFilterAction: Forwarding to 'success' page");
			return (mapping.findForward("success"));
		}
}
