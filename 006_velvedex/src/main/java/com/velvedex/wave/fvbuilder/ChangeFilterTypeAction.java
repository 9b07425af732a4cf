/*
 * Switches the session's current filter box to the one named by the request's "type" parameter.
 * The Struts execute method first requires a session holding a user and a FilterForm. It then
 * requires the type parameter, and allows a type containing neither "Global" nor "My" only for the
 * "admin" role. Next it loads the box with Utility.loadDatabox, passing the user's name and
 * "filter". On success it clears any selected filter, stores the new box under FILTERBOX_KEY and
 * forwards to "success".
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
 * Action to change the Filter type
 *
 */

public final class ChangeFilterTypeAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response) throws Exception {

                // Misc variables used by this Action method
        FilterBox filterbox = null;
        String type = null;
        String username = null;

        getLocale(request);
 
        getResources();

        // There must be a session
        HttpSession session = request.getSession();

        // A missing session and a session without a logged-in user are handled the same way: the
        // client is sent to relogin, not to an error page.
        if (null == session || null == session.getAttribute(Constants.USER_KEY))
            return (mapping.findForward("relogin"));

        // Validate the request parameters specified by the user
        FilterForm subform = (FilterForm)form;

        if (null == subform) {
            LogFile.println("ChangeFilterTypeAction: No FilterForm bean under key " +
                            mapping.getAttribute());

            return (mapping.findForward("error.system"));
        }

        LogFile.println("ChangeFilterTypeAction:  Processing action");

        // A filter type must be given in the request
        type = request.getParameter("type");

        if (null == type) {
            LogFile.println("ChangeFilterTypeAction: No Filter type in the request");
            return (mapping.findForward("error.system"));
        }

        // The box of the session's user; only an admin may load another user's box
        WebtopUser user = (WebtopUser)session.getAttribute(Constants.USER_KEY);
        username = user.getUsername();
        // The match is case-sensitive and looks anywhere in the string, so "GlobalSet" or "MyList"
        // passes for any role, while "OtherList" passes only when getRole() is exactly "admin".
        if (type.indexOf("Global") == -1 && type.indexOf("My") == -1 && !"admin".equals(user.getRole()))
            return (mapping.findForward("error.system"));
        
        try {

           // The cast assumes the loader returns a FilterBox when asked for the "filter" kind.
           filterbox = (FilterBox)Utility.loadDatabox(type, username, "filter");

        }
        catch (IOException e) {

            // Only an IOException whose message is exactly "relogin" counts as a lost login; every
            // other message leads to the filter loading error page.
            if ("relogin".equals(e.getMessage()))
                return (mapping.findForward("relogin"));

            LogFile.println("ChangeFilterTypeAction: Cannot load filterbox for " + type +
                            " - " + e.getMessage());
            return (mapping.findForward("filter.error.loading"));
        }

        // The old selected filter is dropped only after a successful load, so a failed switch
        // leaves both the previous box and its selection in the session.
        if (null != session.getAttribute(Constants.FILTER_KEY))
            session.removeAttribute(Constants.FILTER_KEY);

        // Set the appropriate session attribute
        session.setAttribute(Constants.FILTERBOX_KEY, filterbox);

        LogFile.println("ChangeFilterTypeAction: Forwarding to 'success' page");

        return (mapping.findForward("success"));
    }
}
