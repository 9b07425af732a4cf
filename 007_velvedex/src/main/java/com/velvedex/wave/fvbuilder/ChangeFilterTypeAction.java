package com.velvedex.wave.fvbuilder;

import com.velvedex.wave.acl.UserBox;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public final class ChangeFilterTypeAction extends Action {
  public ChangeFilterTypeAction() {
    super();
  }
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
		if (session == null || session.getAttribute(Constants.USER_KEY) == null) {
			return mapping.findForward("relogin");
		}
		
		FilterForm subform = (FilterForm)form;
		// Handles something other than filter form
		if (subform == null) {
			// Report our environmental problem
			LogFile.println((new StringBuffer()).append("ChangeFilterTypeAction: No FilterForm bean under key ").append(mapping.getAttribute()).toString());
			// Redirect the user to the system error page
			return (mapping.findForward("error.system"));
		}
		
		LogFile.println("ChangeFilterTypeAction:  Processing action");
		
		// get filter type from the request
		String filterType = request.getParameter("type");
		if (filterType == null) {
			LogFile.println("ChangeFilterTypeAction: No Filter type in the request");
			return mapping.findForward("error.system");
		}
		// get selected filterbox, save it in session
		// the box of the session's user; only an admin may load another user's box
		WebtopUser userBean = (WebtopUser)session.getAttribute(Constants.USER_KEY);
		String tmpUserName = userBean.getUsername();
		if (filterType.indexOf("Global") == -1 && filterType.indexOf("My") == -1 && !"admin".equals(userBean.getRole()))
			return mapping.findForward("error.system");
		FilterBox filterbox = null;
		try {
			filterbox = (FilterBox)Utility.loadDatabox(filterType, tmpUserName, "filter"); 
			}
		catch (IOException e) {
			if("relogin".equals(e.getMessage()))
				return mapping.findForward("relogin");
			LogFile.println((new StringBuffer()).append("ChangeFilterTypeAction: Cannot load filterbox for ").append(filterType).append(" - ").append(e.getMessage()).toString());
			return mapping.findForward("filter.error.loading");
		}
		// drop the previously selected filter from the session
		if(session.getAttribute("filter") != null) {
			session.removeAttribute("filter");
		}
		session.setAttribute("filterbox", filterbox);
		
		// Store the current box in the session
		String type = request.getParameter("type");
		if (!"".equals(type))
		  session.setAttribute("type", type);
		// record whether the user changed the filter type
		updateUserFilterTypeChange(request, session);

		// Forward control to the specified success URI
		LogFile.println("ChangeFilterTypeAction: Forwarding to 'success' page");
		return (mapping.findForward("success"));
	}
	
	/**
	 * set user bean's filter type if user has change global/local filter type
	 */
	private void updateUserFilterTypeChange(HttpServletRequest request, HttpSession session) {
		WebtopUser userBean = (WebtopUser)session.getAttribute(Constants.USER_KEY);
		
		String change = request.getParameter(Constants.FILTER_TYPE_CHANGE_PARAM);
		userBean.setFilterTypeChange(Boolean.valueOf(change));
		// admin has the ability to change all the user's global filter mode
		UserBox ub = UserBox.getInstance();
		Integer globalFilterMode = ub.getUserGlobalFilterMode();
		userBean.setUserGlobalFilter(globalFilterMode.toString());
	}
}
