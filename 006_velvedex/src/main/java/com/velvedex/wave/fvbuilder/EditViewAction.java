/*
 * Handles a Struts request to open a view for editing. It picks the view from a "selectedview"
 * parameter, the session's cached view or the form, loads it from the session's ViewBox, copies
 * its properties into the ViewForm and fills the form's four list scripts before forwarding to
 * "success". A "changeOs" action takes a shortcut: it only switches the data source and rebuilds
 * those scripts with no view. The action reads the session attributes "viewbox" and "view", and
 * stores any view it loads under "view".
 */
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

public final class EditViewAction extends Action
{
    public ActionForward execute( ActionMapping mapping,
                                  ActionForm form,
                                  HttpServletRequest request,
                                  HttpServletResponse response )
                throws Exception
    {
        getLocale( request );
        getResources();
        HttpSession session = request.getSession();

        if ( session == null )
            return mapping.findForward( "relogin" );

        ViewForm viewForm = ( ViewForm )form;

        if ( viewForm == null )
        {
            LogFile.println( "EditViewAction: No ViewForm bean under key " + mapping.getAttribute() );

            return mapping.findForward( "error.system" );
        }

        //  See what action was requested
        String action = viewForm.getAction();

        // A missing action falls back to "Edit", and that value is written back to the form after
        // the property copy below.
        if ( action == null )
            action = "Edit";

        //  See what view was requested
        View view = null;
        // An explicit "selectedview" parameter wins: the session's cached view is then ignored and
        // the named view is fetched fresh from the ViewBox.
        String viewname = request.getParameter( "selectedview" );

        if ( viewname == null )
        {
            view = ( View )session.getAttribute( "view" );

            if ( view != null )
                viewname = view.getViewName();
            else
            {
                viewname = viewForm.getViewName();

                if ( viewname == null )
                    return mapping.findForward( "view.welcome" );
            }
        }

        LogFile.println( "EditViewAction:  Processing " + action + " action" );

        // Changing the data source keeps the form's current values, restores the action active
        // before (from "oldaction") and rebuilds the scripts without a view, so neither the
        // ViewBox nor the session view is needed here.
        if ( "changeOs".equals( action ) )
        {
            String tmpAction = request.getParameter( "oldaction" );
            String os = request.getParameter( "os" );

            viewForm.setOs( os );
            viewForm.setAction( tmpAction );

            viewForm.setElJS( viewForm.getEventListItems( null ) );
            viewForm.setSbJS( viewForm.getSortedByItems( null ) );
            viewForm.setAelJS( viewForm.getAvailableEventListItems( null ) );
            viewForm.setAsJS( viewForm.getAvailableSortItems( null ) );

            LogFile.println( "EditViewAction: Forwarding to 'success' page" );

            return mapping.findForward( "success" );
        }

        //  Retrieve the viewbox
        ViewBox viewbox = ( ViewBox )session.getAttribute( "viewbox" );

        if ( viewbox == null )
            return mapping.findForward( "relogin" );

        if ( view == null )
        {
            view = viewbox.getView( viewname );

            if ( view == null )
                return mapping.findForward( "view.welcome" );

            // Cached so that a later request without "selectedview" reuses this view.
            session.setAttribute( "view", view );
        }

        LogFile.println( "EditViewAction: Populating form from " + view );

        try
        {
            //  Copy the Real-World view data into this ActionForm bean
            PropertyUtils.copyProperties( viewForm, view );

            // Set after copyProperties, which can overwrite any form property the view also
            // exposes, so the requested action stands.
            viewForm.setAction( action );
            viewForm.setAelJS( viewForm.getAvailableEventListItems( view ) );
            viewForm.setAsJS( viewForm.getAvailableSortItems( view ) );
            viewForm.setElJS( viewForm.getEventListItems( view ) );
            viewForm.setSbJS( viewForm.getSortedByItems( view ) );
        }
        catch ( InvocationTargetException e )
        {
            // Only InvocationTargetException is mapped to the error page; other reflection
            // failures from the copy propagate out through throws Exception.
            LogFile.println( "EditViewAction: Error copying properties to form " +
                             e.getMessage() );

            return mapping.findForward( "error.system" );
        }

        LogFile.println( "EditViewAction: Forwarding to 'success' page" );

        return mapping.findForward( "success" );
    }
}
