/*
 * Provides entry points through which the server can make the client re-read its filters, views
 * and entities. Each notification method sets _isExecuting, passes the change to the FilterManager
 * or ViewManager singleton if one exists, then calls resync() to refresh every entity before
 * clearing the flag, so isExecuting() reports whether an update is in progress.
 */
package com.velvedex.wave.applets.ael;

import com.velvedex.ncw.applet.utility.ClientLogger;
import com.velvedex.wave.applets.ael.data.EntityManager;
import com.velvedex.wave.applets.ael.filter.FilterManager;
import com.velvedex.wave.applets.ael.view.ViewManager;

import javax.swing.JApplet;
import javax.swing.JLabel;

/**
 * <p>Title: The client to server signalling applet.</p>
 * <p>Description: Out aim is to allow server to prompt this client to take
 * some actions. This is is the server to client part. The client to server part
 * is in the GUIUpdateManager for now.
 */
public class AELPrompter
    extends JApplet
{

    /**
     * Set while an update or resync is running and cleared when it finishes; isExecuting() exposes
     * it.
     */
    protected boolean _isExecuting = false;


    public AELPrompter()
    {
        super();
    }

    public void init()
    {
        ClientLogger.log(2,"AELPrompter init()");
        // The applet shows only a fixed label; its work is done through the public notification
        // methods.
        getContentPane().add(new JLabel("AELPrompter"));
    }

    public void start()
    {
        ClientLogger.log(2,"AELPrompter Started..");
    }

    public void stop()
    {
        ClientLogger.log(2,"AELPrompter Stopped..");
    }

    public void filterDeleted(String filter)
    {
        ClientLogger.log(2,"AELPrompter.filterDeleted(" + filter + ")");
        // The flag is raised before the filter manager is touched and cleared only after the
        // entity resync has finished.
        _isExecuting = true;
        FilterManager filterManager = FilterManager.getInstance();

        if (filterManager != null)
        {
            filterManager.filterDeleted(filter);
        }

        // Each filter or view change is followed by a full entity resync.
        resync();
        _isExecuting = false;
    }

    public void filterUpdated(String filter)
    {
        _isExecuting = true;
        ClientLogger.log(2,"AELPrompter.filterUpdated(" + filter + ")");
        FilterManager filterManager = FilterManager.getInstance();

        if (filterManager != null)
        {
            filterManager.filterUpdated(filter);
        }

        resync();
        _isExecuting = false;
    }

    public void resyncFilters()
    {
        _isExecuting = true;
        ClientLogger.log(2,"AELPrompter.filtersUpdated()");
        FilterManager filterManager = FilterManager.getInstance();

        if (filterManager != null)
        {
            filterManager.resync();
        }

        resync();
        _isExecuting = false;
    }

    public void viewsUpdated()
    {
        _isExecuting = true;
        ClientLogger.log(2,"AELPrompter.viewsUpdated()");
        ViewManager viewManager = ViewManager.getInstance();

        if (viewManager != null)
        {
            viewManager.resync();
        }

        resync();
        _isExecuting = false;
    }

    public boolean isExecuting()
    {
        return _isExecuting;
    }

    /**
     * Refreshes every entity through EntityManager. When called from the notification methods, its
     * own clearing of the flag happens before theirs.
     */
    public void resync()
    {
        _isExecuting = true;
        EntityManager entityManager = EntityManager.getInstance();

        // Without an EntityManager instance, nothing is resynced and the method returns at once.
        if (entityManager == null)
            return;

        entityManager.resyncAll();
        _isExecuting = false;
    }

    //END of AELPrompter
}
