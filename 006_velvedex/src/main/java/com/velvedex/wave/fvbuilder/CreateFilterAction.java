package com.velvedex.wave.fvbuilder;

import com.velvedex.wave.utility.LogFile;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action to create a new empty Filter using Filter.jsp
 *
 */

public final class CreateFilterAction extends Action {
    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response) throws Exception {

        getLocale(request);
 
        getResources();

        // There must be a session
        HttpSession session = request.getSession();

        if (null == session)
            return (mapping.findForward("relogin"));

        LogFile.println("CreateFilterAction:  Processing action");

        // Create a new FilterForm bean and associate it with the
        // request or session, as specified in our ActionMapping
        LogFile.println("CreateFilterAction: Creating new FilterForm bean under key " 
                        + mapping.getAttribute());
       
        form = new FilterForm();

        if ("request".equals(mapping.getScope()))
            request.setAttribute(mapping.getAttribute(), form);
        else
            session.setAttribute(mapping.getAttribute(), form);

        // Make sure that the filter is not already in session scope
        if (null != session.getAttribute(Constants.FILTER_KEY))
            session.removeAttribute(Constants.FILTER_KEY);
                
        FilterForm subform = (FilterForm)form;
        subform.setAction("Create");

        LogFile.println("CreateFilterAction: Forwarding to 'success' page");

        return (mapping.findForward("success"));
    }

}
