/*
 * Carries run-time settings handed to managers: a data source, a portal prepend string, a codebase
 * URL, a locale and an optional status component. Status text reaches that component only when it
 * is a ProgressWindow. Equality and hashing cover the codebase, data source, prepend and locale,
 * but not the status component, so contexts that differ only in status component compare equal and
 * hash alike.
 */
package com.velvedex.wave.applets.ael.data;

import com.velvedex.wave.uicomponents.ProgressWindow;

import java.awt.Component;
import java.net.URL;
import java.util.Locale;

/**
 * <B>Title: </B> Context<br>
 * <B>Description: </B> A packet of information passed to the managers to
 * store run-time data such as the data source and status component
 **/
public class Context {

    // Optional status component of this data context.
    private Component _statusComponent = null;

    // Data source of this data context.
    private String _dataSource = "";

    private String _portalPrepend = "";

    private URL _codebase = null;

    /**
     * Starts as null, unlike the two string fields, which start empty; getLocale returns null
     * until setLocale is called.
     */
    private Locale locale = null;

    /**
     * Does nothing when no component is set or when the component is not a ProgressWindow. The
     * method is synchronized on this Context, so concurrent callers reach updateBar one at a time.
     */
    public synchronized void setStatusMessage(String status) {
        if ((_statusComponent != null) && (_statusComponent instanceof ProgressWindow)) {
            ((ProgressWindow) _statusComponent).updateBar(status);
        }
    }

    public void setStatusComponent(Component component) {
        _statusComponent = component;
    }

    public String getDataSource() {
        return _dataSource;
    }

    public void setDataSource(String dataSource) {
        _dataSource = dataSource;
    }

    public String getPortalPrepend() {
        return _portalPrepend;
    }

    public URL getCodebase() {
        return _codebase;
    }

    public void setCodebase(URL codebase) {
        _codebase = codebase;
    }

    public void setPortalPrepend(String prepend) {
        _portalPrepend = prepend;
    }

    /**
     * Folds the same four fields that equals compares, in the same order, using multiplier 31 and
     * a start value of 1. A null field adds 0, so all four null gives 31^4 = 923521. Empty strings
     * also hash to 0.
     */
    public int hashCode() {
        final int PRIME = 31;
        int result = 1;
        result = PRIME * result + ((_codebase == null) ? 0 : _codebase.hashCode());
        result = PRIME * result + ((_dataSource == null) ? 0 : _dataSource.hashCode());
        result = PRIME * result + ((_portalPrepend == null) ? 0 : _portalPrepend.hashCode());
        result = PRIME * result + ((locale == null) ? 0 : locale.hashCode());
        return result;
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // Comparing exact runtime classes means an instance of a subclass never equals a plain
        // Context.
        if (obj == null || getClass() != obj.getClass())
            return false;
        final Context other = (Context) obj;
        // Each field is compared null-safely: two nulls match, and a null never matches a non-null
        // value.
        if (_codebase == null) {
            if (other._codebase != null)
                return false;
        } else if (!_codebase.equals(other._codebase))
            return false;
        if (_dataSource == null) {
            if (other._dataSource != null)
                return false;
        } else if (!_dataSource.equals(other._dataSource))
            return false;
        if (_portalPrepend == null) {
            if (other._portalPrepend != null)
                return false;
        } else if (!_portalPrepend.equals(other._portalPrepend))
            return false;
        if (locale == null) {
            if (other.locale != null)
                return false;
        } else if (!locale.equals(other.locale))
            return false;
        return true;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }
    
    
    /**
     * Builds two contexts with identical values, then prints true followed by two equal hash
     * codes, because the hash depends only on the compared fields.
     */
    public static void main(String[] args)
    {
        try
        {
            Context c = new Context();
            c.setDataSource("NCOMS");
            c.setPortalPrepend("__PORTAL_PREPEND__");
            c.setCodebase(new URL("http://www.codebase.example"));
            c.setLocale(new Locale("en","us"));
            
            
            Context c2 = new Context();
            c2.setDataSource("NCOMS");
            c2.setPortalPrepend("__PORTAL_PREPEND__");
            c2.setCodebase(new URL("http://www.codebase.example"));
            c2.setLocale(new Locale("en","us"));
            
            System.out.println(c.equals(c2));
            
            System.out.println(c.hashCode());
            System.out.println(c2.hashCode());
            
                                    
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

}
