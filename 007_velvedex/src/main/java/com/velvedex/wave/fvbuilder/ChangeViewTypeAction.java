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

public final class ChangeViewTypeAction extends Action {
  public ChangeViewTypeAction() {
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
		
		ViewForm subform = (ViewForm)form;
		// Handles something other than view form
		if (subform == null) {
			// Report our environmental problem
			LogFile.println((new StringBuffer()).append("ChangeViewTypeAction: No ViewForm bean under key ").append(mapping.getAttribute()).toString());
			// Redirect the user to the system error page
			return (mapping.findForward("error.system"));
		}
		
		LogFile.println("ChangeViewTypeAction:  Processing action");
		
		// get view type from the request
		String viewType = request.getParameter("type");
		if (viewType == null) {
			LogFile.println("ChangeViewTypeAction: No View type in the request");
			return mapping.findForward("error.system");
		}
		
		//process the view change request
		// get the selected viewbox, save it in session
		// the box of the session's user; only an admin may load another user's box
		WebtopUser userBean = (WebtopUser)session.getAttribute(Constants.USER_KEY);
		String tmpUserName = userBean.getUsername();
		if (viewType.indexOf("Global") == -1 && viewType.indexOf("My") == -1 && !"admin".equals(userBean.getRole()))
			return mapping.findForward("error.system");
		ViewBox viewbox = null;
		try {
			viewbox = (ViewBox)Utility.loadDatabox(viewType, tmpUserName, "view");
			}
		catch (IOException e) {
			if ("relogin".equals(e.getMessage()))
				return mapping.findForward("relogin");
			LogFile.println((new StringBuffer()).append("ChangeViewTypeAction: Cannot load viewbox for ").append(viewType).append(" - ").append(e.getMessage()).toString());
			return mapping.findForward("view.error.loading");
		}
		// drop the previously selected view from the session
		if(session.getAttribute("view") != null) {
			session.removeAttribute("view");
		}
		session.setAttribute("viewbox", viewbox);
		
		// Store the current box in the session
		String type = request.getParameter("type");
		if (!"".equals(type))
		   session.setAttribute("type", type);
		// record whether the user changed the view type
		updateUserViewTypeChange(request, session);

		// Forward control to the specified success URI
		LogFile.println("ChangeViewTypeAction: Forwarding to 'success' page");
		return (mapping.findForward("success"));
	}
	
	/**
	 * set user bean's view type if user has change global/local view type
	 */
	private void updateUserViewTypeChange(HttpServletRequest request, HttpSession session) {
		WebtopUser userBean = (WebtopUser)session.getAttribute(Constants.USER_KEY);
		String change = request.getParameter(Constants.VIEW_TYPE_CHANGE_PARAM);
		userBean.setViewTypeChange(Boolean.valueOf(change));
		// admin has the ability to change all the user's global view mode
		UserBox ub = UserBox.getInstance();
		Integer globalViewMode = ub.getUserGlobalViewMode();
		userBean.setUserGlobalView(globalViewMode.toString());
	}
}
