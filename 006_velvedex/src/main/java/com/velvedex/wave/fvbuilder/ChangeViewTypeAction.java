/*
 * Switches the session's current view tree to the one named by the request's "type" parameter,
 * following the same steps as the filter variant. The method first checks for a logged-in user and
 * a ViewForm, then requires the type. A type containing neither "Global" nor "My" is refused
 * unless the user's role is "admin". The view box is then loaded via Utility.loadDatabox with the
 * user's name and "view". On success it drops any selected view and stores the new box under
 * VIEWBOX_KEY.
 */
package com.velvedex.wave.fvbuilder;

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

/**
 * Action to change the Views tree type
 *
 */

public final class ChangeViewTypeAction extends Action {
    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response) throws Exception {

        // Misc variables used by this Action method
        ViewBox viewbox = null;
        String type = null;
        String username = null;
        
        getLocale(request);
 
        getResources();

        // There must be a session
        HttpSession session = request.getSession();

        if (null == session || null == session.getAttribute(Constants.USER_KEY))
            return (mapping.findForward("relogin"));

        // Validate the request parameters specified by the user
        ViewForm subform = (ViewForm)form;

        if (null == subform) {
            LogFile.println("ChangeViewTypeAction: No ViewForm bean under key " +
                            mapping.getAttribute());

            return (mapping.findForward("error.system"));
        }

        LogFile.println("ChangeViewTypeAction:  Processing action");

        // A view type must be given in the request
        type = request.getParameter("type");

        if (null == type) {
            LogFile.println("ChangeViewTypeAction: No View type in the request");
            return (mapping.findForward("error.system"));
        }
        
        // The box of the session's user; only an admin may load another user's box
        WebtopUser user = (WebtopUser)session.getAttribute(Constants.USER_KEY);
        username = user.getUsername();
        // For example, "GlobalViews" is accepted for every user, but "JoeViews" reaches the loader
        // only for a user whose role string equals "admin".
        if (type.indexOf("Global") == -1 && type.indexOf("My") == -1 && !"admin".equals(user.getRole()))
            return (mapping.findForward("error.system"));
        
        try {
            
            // The kind "view" selects a view box; the result is cast to ViewBox, so the load call
            // must return that type for this kind.
            viewbox = (ViewBox)Utility.loadDatabox(type,username,"view");

        }
        catch (IOException e) {

            // The loader signals an expired login through an IOException with the message
            // "relogin"; any other failure is logged with the type and forwarded to the view
            // loading error page.
            if ("relogin".equals(e.getMessage()))
                return (mapping.findForward("relogin"));

            LogFile.println("ChangeViewTypeAction: Cannot load viewbox for " + type + 
                            " - " + e.getMessage());
            return (mapping.findForward("view.error.loading"));
        }

        // Clearing the selected view here, after the load has succeeded, keeps a view chosen from
        // the old tree from staying selected alongside the new box.
        if (null != session.getAttribute(Constants.VIEW_KEY))
        {
            session.removeAttribute(Constants.VIEW_KEY);

        }

        session.setAttribute(Constants.VIEWBOX_KEY, viewbox);

        LogFile.println("ChangeViewTypeAction: Forwarding to 'success' page");

        return (mapping.findForward("success"));
    }
}
