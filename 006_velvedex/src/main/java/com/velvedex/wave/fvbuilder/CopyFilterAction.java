/*
 * Prepares the copy form for an existing filter: it looks the named filter up in the session's
 * FilterBox, gathers the copy targets from the form's selected users, ACLs and global choice, and
 * fills the FilterForm with the filter's settings under the name "Copy of <name>". ACL names are
 * expanded into their member users through ACLManager and merged with the directly chosen users
 * without duplicates. A missing form forwards to "error.system"; a missing box or filter forwards
 * to "relogin".
 */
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
 * Action to copy the provided filter using CopyFilter.jsp
 *
 */

public final class CopyFilterAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response) throws Exception {
                
        int c;
        String[] selectedusers = null;
        String[] selectedacls = null;
        String[] selectedglobal = null;
        // This is an ordered target list; the contains() check before each add keeps every user id
        // in it once.
        Vector copToUser = new Vector();
        // This stays empty unless a global target was selected.
        String copyToGlobal = "";

        // There must be a FilterBox in session scope
        FilterBox filterbox = null;

        getLocale(request);
 
        getResources();

        // There must be a session
        HttpSession session = request.getSession();

        if (null == session)
            return (mapping.findForward("relogin"));

        // The Webtop user
        WebtopUser user = (WebtopUser) session.getAttribute(Constants.USER_KEY);
        
        // Copy must come from a specific filter
        String filtername = request.getParameter("selectedfilter");

        // Validate the request parameters specified by the user
        FilterForm subform = (FilterForm)form;

        if (null == subform) {
            LogFile.println("CopyFilterAction: No FilterForm bean under key " +
                            mapping.getAttribute());

            return (mapping.findForward("error.system"));
        }

        LogFile.println("CopyFilterAction:  Processing action");

        // FilterBox must be stored as a session attribute
        filterbox = (FilterBox)session.getAttribute(Constants.FILTERBOX_KEY);

        if (null == filterbox) {
            return (mapping.findForward("relogin"));
        }

        // The name comes straight from the selectedfilter parameter; if getFilter returns null,
        // the request is sent to "relogin" rather than to an error page.
        Filter filter = filterbox.getFilter(filtername);

        if (null == filter) {
            LogFile.println("CopyFilterAction: No filter " + filtername +
                            " in filterbox " + filterbox.getBoxname() + " in session");

            return (mapping.findForward("relogin"));
        }

        // Copy the information from this bean to the session form
        LogFile.println("CopyFilterAction: Populating form from " + filter);

        // Who the filter be copied to.
        // User ids, group ids and 'global'
        selectedusers = subform.getSelectedusers();
	    selectedacls = subform.getSelectedacls();
        selectedglobal = subform.getSelectedglobal();

        if (null != selectedacls) {

            String[] aclusers = null;

	    for (c = 0; c < selectedacls.length; c++)
            {
                // Each ACL is resolved to its user ids at copy time; with ACL a1 giving [u1, u2]
                // and selected users [u2, u3], the list ends as [u1, u2, u3].
                aclusers = ACLManager.getInstance().getUsers(selectedacls[c]);

                for (int t = 0; t < aclusers.length; t++) {
                    
                    if (!copToUser.contains(aclusers[t]))
                        copToUser.add(aclusers[t]);
                }
            }
        }

        if (null != selectedusers) {
            
            for (c = 0; c < selectedusers.length; c++) {
                if (!copToUser.contains(selectedusers[c]))
                    copToUser.add(selectedusers[c]);
            }
        }

        // The array will only ever contain one value
        if (null != selectedglobal) {

            // The loop keeps the last element, so for the single-value array that element is used;
            // an empty array leaves the empty string.
            for (c = 0; c < selectedglobal.length; c++)
                copyToGlobal = selectedglobal[c];
        }

        LogFile.println("CopyFilterAction: Copy filter '" + filtername + "' to user " +
                        copToUser + " " + copyToGlobal);

        // The form receives the Vector's string form, which for the example above is "[u1, u2,
        // u3]", not an array.
        subform.setCopytouser(copToUser.toString());
        subform.setCopytoglobal(copyToGlobal);
        
        // Proposes a new name, such as "Copy of Daily" for a filter named "Daily".
        subform.setFiltername("Copy of " + filtername);
        
        // All filters
        String des = filter.getDescription();
        subform.setDescription(des);
        subform.setOs(filter.getOs());
        subform.setMetriclabel(filter.getMetriclabel());
        subform.setMetricshow(filter.getMetricshow());
        subform.setMetricof(filter.getMetricof());

        String mode = filter.getMode();
        subform.setMode(mode);

        // Basic filter
        if (Constants.BASIC.equals(mode)) {
            subform.setMatch(filter.getMatch());
            subform.setField(filter.getField());
            subform.setComparator(filter.getComparator());
            subform.setValue(filter.getValue());
        }

        // The SQL is copied for every mode
        subform.setSql(filter.getSql());

        // Marks the form with the "Copy" action, just as the create and edit actions set "Create"
        // and "Edit".
        subform.setAction("Copy");

        LogFile.println("CopyFilterAction: Forwarding to 'success' page");

        return (mapping.findForward("success"));
    }
}
