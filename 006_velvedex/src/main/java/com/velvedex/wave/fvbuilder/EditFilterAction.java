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
 * Action to edit the currently selected Filter using Filter.jsp
 *
 */

public final class EditFilterAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
        throws Exception {

        getLocale(request);
 
        getResources();

        // There must be a session
        HttpSession session = request.getSession();

        if (null == session)
            return (mapping.findForward("relogin"));

        // The Webtop user
        WebtopUser user = (WebtopUser) session.getAttribute(Constants.USER_KEY);

        // Validate the request parameters specified by the user
        FilterForm subform = (FilterForm)form;

        if (null == subform) {
            LogFile.println("EditFilterAction: No FilterForm bean under key " +
                            mapping.getAttribute());

            return (mapping.findForward("error.system"));
        }

        // Default to the Edit action
        String action = subform.getAction();

        if (null == action)
            action = "Edit";

        Filter filter = null;
        String filtername = request.getParameter("selectedfilter");

        // This can happen if a filter has not yet
        // been specifically selected
        if (null == filtername) {
            
            // Is there one on the session (saves hitting the persistent store)
            filter = (Filter)session.getAttribute(Constants.FILTER_KEY);
    
            if (null == filter)
                return (mapping.findForward("filter.welcome"));
            else
                filtername = filter.getFiltername();
        }

        LogFile.println("EditFilterAction:  Processing " + action + " action");

        FilterBox filterbox = (FilterBox)session.getAttribute(Constants.FILTERBOX_KEY);

        if (null == filterbox)
            return (mapping.findForward("relogin"));

        if (null == filter) {
            
            filter = filterbox.getFilter(filtername);

            if(null == filter)
                return (mapping.findForward("filter.welcome"));

            // Put it under session scope if not already
            session.setAttribute(Constants.FILTER_KEY, filter);
        }

        // Copy the information from this bean to the session form
        LogFile.println("EditFilterAction: Populating form from " + filter);

        try {

            PropertyUtils.copyProperties(subform, filter);
            subform.setAction(action);
            subform.setSql(filter.getSql());
        }
        catch (InvocationTargetException e) {

            LogFile.println("EditFilterAction: Error copying properties to form " +
                            e.getMessage());

            return (mapping.findForward("error.system"));
        }

        LogFile.println("EditFilterAction: Forwarding to 'success' page");

        return (mapping.findForward("success"));
    }
}
