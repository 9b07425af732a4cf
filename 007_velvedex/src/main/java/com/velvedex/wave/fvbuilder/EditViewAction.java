/*
 * Prepares the ViewForm so a stored view can be edited, and picks the Struts forward to show next.
 * It works out which view to use in this order: the "selectedview" request parameter, then a View
 * already held in the session under "view", then the form's own view name. A "changeOs" request
 * only changes the form's OS and rebuilds its four script strings with no view. Any other action
 * loads the View from the session "viewbox", keeps it in the session, copies its properties into
 * the form and rebuilds the script strings from it.
 */
package com.velvedex.wave.fvbuilder;

import com.velvedex.wave.utility.LogFile;

import java.lang.reflect.InvocationTargetException;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 *
 * Action for editing a View
 *
 *
 */

public final class EditViewAction extends Action {

    public ActionForward execute(ActionMapping      mapping,
                                 ActionForm        form,
                                 HttpServletRequest request,
                                 HttpServletResponse      response)
    throws Exception {

        // Extract attributes we will need
        Locale          locale          = getLocale(request);
        getResources();

        // Validate the current operation
        HttpSession session = request.getSession();
        if (session == null)
            return (mapping.findForward("relogin"));

        // Stored in the session as given; under the servlet API a null value removes any earlier
        // "type" attribute.
        String type = (String)request.getParameter("type");

        session.setAttribute("type",type);
        ViewForm viewForm = (ViewForm) form;
        if (viewForm == null) {
            LogFile.println("EditViewAction: No ViewForm bean under key " + mapping.getAttribute());
            return (mapping.findForward("error.system"));
        }
        // A form with no action set is treated as an "Edit" request.
        String action = (String) viewForm.getAction();
        if( action == null )
            action = "Edit";
        View view = null;
        String viewName = (String)request.getParameter("selectedview");
        // A view found in the session here leaves view non-null, so the viewbox lookup below is
        // skipped and that same object is reused. An explicit "selectedview" parameter always
        // leads to a fresh lookup that replaces the session copy.
        if(viewName == null){
            if((view= (View)session.getAttribute("view"))!=null)
                viewName = view.getViewName();
            else
                if((viewName =(String) viewForm.getViewName())==null)
                    return(mapping.findForward("view.welcome"));
        }
        LogFile.println("EditViewAction:  Processing " + action + " action");
        // Handled before the viewbox check, so an OS switch works without a viewbox; each item
        // builder is given null instead of a view.
        if (("changeOs").equals(action)) {
            String oldaction = (String) request.getParameter("oldaction");
            String os = (String)request.getParameter("os");
            viewForm.setOs(os);
            // Puts back the action the page had before the OS change, so the form returns to the
            // same mode.
            viewForm.setAction(oldaction);
            viewForm.setElJS(viewForm.getEventListItems(null, locale));
            viewForm.setSbJS(viewForm.getSortedByItems(null));
            viewForm.setAelJS(viewForm.getAvailableEventListItems(null, locale));
            viewForm.setAsJS(viewForm.getAvailableSortItems(null));
            LogFile.println("EditViewAction: Forwarding to 'success' page");
            return (mapping.findForward("success"));
        }
        ViewBox viewbox= (ViewBox)session.getAttribute("viewbox");
        if(viewbox == null)
            return(mapping.findForward("relogin"));
        // Perform operation
        if(view == null){
            // A name the viewbox does not know sends the user back to the welcome page instead of
            // an error.
            view = viewbox.getView(viewName);
            if(view ==null)
                return (mapping.findForward("view.welcome"));
            session.setAttribute("view",view);
        }
        LogFile.println("EditViewAction: Populating form from " + view);
        try {
            // Copies each property that exists on both the view and the form; the action is set
            // after the copy so the form keeps the action chosen above, whatever the copy wrote.
            PropertyUtils.copyProperties(viewForm, view);
            viewForm.setAction(action);
            viewForm.setAelJS(viewForm.getAvailableEventListItems(view, locale));
            viewForm.setAsJS(viewForm.getAvailableSortItems(view));
            viewForm.setElJS(viewForm.getEventListItems(view, locale));
            viewForm.setSbJS(viewForm.getSortedByItems(view));
        } catch (InvocationTargetException e) {
            LogFile.println("EditViewAction: Error copying properties to form " + e.getMessage());
            return (mapping.findForward("error.system"));
        }
        // Return "success" forward
        LogFile.println("EditViewAction: Forwarding to 'success' page");
        return (mapping.findForward("success"));
    }


}
