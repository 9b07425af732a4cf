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
 * Action to copy the provided view using CopyView.jsp
 * by placing the selected view into the ViewForm under the CopyView.jsp form
 *
 */

public final class CopyViewAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response) throws Exception {
                
        int c;
        String[] selectedusers = null;
        String[] selectedacls = null;
        String[] selectedglobal = null;
        Vector copToUser = new Vector();
        String copyToGlobal = "";

        // There must be a ViewBox in session scope
        ViewBox viewbox = null;

        getLocale(request);
 
        getResources();

        // There must be a session
        HttpSession session = request.getSession();

        if (null == session)
            return (mapping.findForward("relogin"));

        // Copy must come from a specific view
        String viewname = request.getParameter("selectedview");

        // Validate the request parameters specified by the user
        ViewForm subform = (ViewForm)form;

        if (null == subform) {
            LogFile.println("CopyViewAction: No ViewForm bean under key " +
                            mapping.getAttribute());

            return (mapping.findForward("error.system"));
        }

        LogFile.println("CopyViewAction:  Processing action");

        // This must be set before calling getView
        viewbox = (ViewBox)session.getAttribute(Constants.VIEWBOX_KEY);
        
        if (null == viewbox) {

            LogFile.println("CopyViewAction: No view box in the session " +
                            session.getId());

            return (mapping.findForward("relogin"));
        }

        View view = viewbox.getView(viewname);

        if (null == view) {
            LogFile.println("CopyViewAction: No view " + viewname +
                            " in viewbox " + viewbox.getBoxname() + " in session");

            return (mapping.findForward("relogin"));
        }

        // Copy the information from this bean to the session form
        LogFile.println("CopyViewAction: Populating form from " + view);

        // Who the view be copied to.
        // User ids, group ids and 'global'
        selectedusers = subform.getSelectedusers();
	    selectedacls = subform.getSelectedacls();
        selectedglobal = subform.getSelectedglobal();

        if (null != selectedacls) {

            String[] aclusers = null;

	    for (c = 0; c < selectedacls.length; c++)
            {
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

            for (c = 0; c < selectedglobal.length; c++)
                copyToGlobal = selectedglobal[c];
        }

        LogFile.println("CopyViewAction: Copy " + viewname + " to user " +
                        copToUser + " " + copyToGlobal);

        subform.setCopytouser(copToUser.toString());
        subform.setCopytoglobal(copyToGlobal);
        subform.setViewName("Copy of " + viewname);

        subform.setOs(view.getOs());

        // Help to setup the Javascript arrays)
        // The available items are those not in the views event list and sort by items
        subform.setAelJS(subform.getAvailableEventListItems(view));
        subform.setAsJS(subform.getAvailableSortItems(view));

        subform.setElJS(subform.getEventListItems(view));
        subform.setSbJS(subform.getSortedByItems(view));

        subform.setAction("Copy");

        LogFile.println("CopyViewAction: Forwarding to 'success' page");

        return (mapping.findForward("success"));
    }
}
