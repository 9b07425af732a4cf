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
 * Action to create a new empty View using View.jsp
 *
 */

public final class CreateViewAction extends Action {
    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response) throws Exception {

        getLocale(request);
 
        getResources();

        // There must be a session
        HttpSession session = request.getSession();

        if (null == session)
            return (mapping.findForward("relogin"));

        LogFile.println("CreateViewAction:  Processing action");

        // Create a new ViewForm bean and associate it with the
        // request or session, as specified in our ActionMapping
        LogFile.println("CreateViewAction: Creating new ViewForm bean under key " 
                        + mapping.getAttribute());

        form = new ViewForm();

        if ("request".equals(mapping.getScope()))
            request.setAttribute(mapping.getAttribute(), form);
        else
            session.setAttribute(mapping.getAttribute(), form);

        // Specify the defaults for Views
        ViewForm subform = (ViewForm)form;

        subform.setAction("Create");

        // Help to setup the Javascript arrays)
        // The available items are those not in the views event list and sort by items
        subform.setElJS(subform.getEventListItems(null));
        subform.setSbJS(subform.getSortedByItems(null));
        subform.setAelJS(subform.getAvailableEventListItems(null));
        subform.setAsJS(subform.getAvailableSortItems(null));

        LogFile.println("CreateViewAction: Forwarding to 'success' page");

        return (mapping.findForward("success"));
    }
}
