package com.velvedex.wave.view;

import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.WebtopProps;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
The ViewTable Object.  Works as a factory to create View objects.

@see java.util.Map
*/

class ViewTable {
// The map containing the views
    Map _storedViews = null;
    /**
     * Each format handler is asked in turn whether it recognises a file's first line.
     */
    Set _viewDataFormats = null;
    /**
     * Read once at class load; file names are appended directly, so the value needs its trailing
     * separator.
     */
    static String viewsDir = WebtopProps.getInstance ().getFileProperty ( "views.directory" );

    /** Constructor */
    ViewTable () {
        // Synchronized wrappers make single calls atomic, but get-then-put sequences and iteration
        // over the key set are not.
        _storedViews = Collections.synchronizedMap ( new HashMap ( 89, 0.75f ) );
        _viewDataFormats = Collections.synchronizedSet ( new HashSet ( 13 ) );
        addDataFormats ();
    }

    /**
    Set the name of a view
    @param oldViewName The current name of the view
    @param newViewName The new name of the view
    @return void
    */
    void setName ( String oldViewName, String newViewName ) {
        View view = ( View ) _storedViews.get ( oldViewName );

        if ( view != null ) {
            // Removing before the put keeps the view from sitting under both names; if the new
            // name is already used, that entry is replaced.
            _storedViews.remove ( oldViewName );
            view.setName ( newViewName );
            _storedViews.put ( newViewName, view );
        }
    }

    /**
    Set the order of a view
    @param viewName The name of the view
    @param order The value of the order
    @param type The type of order (ascending or descending)
    @param sequence The order of the sequence number
    @return void
    */
    void setOrder ( String viewName, String order, String type, int sequence ) {
        View view = ( View ) _storedViews.get ( viewName );

        // An unknown view name is silently ignored here, unlike the getters, which throw.
        if ( view == null ) {
            return;
        }

        view.setOrder ( order, type, sequence );
    }

    /**
    Get the fields of a view
    @param viewName The name of the view
    @return An array of fields
    @exception NoSuchViewException Thrown if no View with the given name exist
    @see View#getFieldsAsArray
    */
    String[] getFieldsAsArray ( String viewName ) throws NoSuchViewException {
        View view = ( View ) _storedViews.get ( viewName );

        if ( view == null ) {
            throw new NoSuchViewException ( "No such view: " + viewName );
        }

        return view.getFieldsAsArray ();
    }

    /**
    Get the titles of a view
    @param viewName The name of the view
    @return An array of titles
    @exception NoSuchViewException Thrown if no View with the given name exist
    @see View#getTitlesAsArray
    */
    String[] getTitlesAsArray ( String viewName ) throws NoSuchViewException {
        View view = ( View ) _storedViews.get ( viewName );

        if ( view == null ) {
            throw new NoSuchViewException ( "No such view: " + viewName );
        }
        return view.getTitlesAsArray ();
    }

    /**
    Get the order of a view
    @param viewName The name of the view
    @param sequenceNumber The order of the sequence number
    @see View#getOrder
    @return String The order
    @exception NoSuchViewException Thrown if no View with the given name exist
    */
    String getOrder ( String viewName, int sequenceNumber ) throws NoSuchViewException {
        View view = ( View ) _storedViews.get ( viewName );

        if ( view == null ) {
            throw new NoSuchViewException ( "No such view: " + viewName );
        }

        return view.getOrder ( sequenceNumber );
    }

    /**
    Get the order of a view
    @param viewName The name of the view
    @see View#getOrder
    @return String[] The order
    @exception NoSuchViewException Thrown if no View with the given name exist
    */
    String[] getOrder ( String viewName ) throws NoSuchViewException {
        View view = ( View ) _storedViews.get ( viewName );

        if ( view == null ) {
            throw new NoSuchViewException ( "No such view: " + viewName );
        }

        return view.getOrder ();
    }

    /**
    Get the order type of a view
    @param viewName The name of the view
    @param sequenceNumber The order of the sequence number
    @see View#getOrderType
    @return String The order type
    @exception NoSuchViewException Thrown if no View with the given name exist
    */
    String getOrderType ( String viewName, int sequenceNumber ) throws NoSuchViewException {
        View view = ( View ) _storedViews.get ( viewName );

        if ( view == null ) {
            throw new NoSuchViewException ( "No such view: " + viewName );
        }

        return view.getOrderType ( sequenceNumber );
    }

    /**
    Get the order type of a view
    @param viewName The name of the view
    @see View#getOrderType
    @return String[] The order type
    @exception NoSuchViewException Thrown if no View with the given name exist
    */
    String[] getOrderType ( String viewName ) throws NoSuchViewException {
        View view = ( View ) _storedViews.get ( viewName );

        if ( view == null ) {
            throw new NoSuchViewException ( "No such view: " + viewName );
        }
        return view.getOrderType ();
    }
    /** private method to add the different file types implemented so far...*/
    private void addDataFormats () {
        _viewDataFormats.add ( new ViewFormat1 () );
        _viewDataFormats.add ( new ViewFormat2 () );
        _viewDataFormats.add ( new ViewFormat3 () );
    }

    /**
     * Every failure is logged and turned into a null return, so callers must check for null.
     */
    String addView ( String dataSource, boolean useFile ) {

        try {
            if ( useFile ) {
                return addViewFromFile ( dataSource );
            } else {
                return addViewFromString ( dataSource );
            }
        }
        catch ( Exception Ex ) {
            LogFile.println ( "Unable to add view from data source: " + dataSource );
        }
        return null;
    }

    private ViewDataFormat getHandler ( String titleString ) throws ViewCorruptException {

        // The first handler whose checkFormat accepts the header is used; a null header reaches
        // checkFormat as is.
        Iterator iterator = _viewDataFormats.iterator ();
        ViewDataFormat handler = null;

        while ( iterator.hasNext () ) {
            handler = ( ViewDataFormat ) iterator.next ();

            if ( handler.checkFormat ( titleString ) ) {
                return handler;
            }
        }
        // No registered format recognised the header.
        throw new ViewCorruptException ( "View file corrupt" );
    }

    // Reads the first line of a view file, which identifies its format
    String getFirstLine ( String fileName ) throws ViewCorruptException, FileNotFoundException, IOException {

        LineNumberReader reader = null;
        FileReader fileReader = null;
        String titleString = null;

        try {
            // fileName is relative to viewsDir; an empty file gives a null titleString.
            fileReader = new FileReader ( viewsDir + fileName );
            reader = new LineNumberReader ( fileReader );
            titleString = reader.readLine ();
        }
        catch ( FileNotFoundException F ) {
            throw F;
        }
        catch ( IOException IO ) {
            throw IO;
        }
        catch ( Exception Ex ) {
            throw new ViewCorruptException ( "Unable to determine version type of view file" );
        }
        finally {
            // Closing the FileReader also releases the LineNumberReader wrapped around it.
            if ( fileReader != null ) {
                fileReader.close ();
            }
        }
        return titleString;
    }

    /**
    Add a file as a new view.
    @exception FileNotFoundException Thrown if unable to read the file
    @exception IOException Thrown if an exception caused by existing I/O functionality occurs
    @exception ViewCorruptException Thrown if a problem occurred parsing the file
    @return viewName The new View's viewName
    */
    String addView ( String fileName ) throws FileNotFoundException, IOException, ViewCorruptException {
        return addViewFromFile ( fileName );
    }

    /**
    Add a view, creating a new, blank view to be populated.
    @param viewName The name of the view
    @param acl The ACL associated with this view
    @param osName The type of operating system the files sources are taken from
    @exception IOException The exception thrown if an I/O error occurs
    @return void
    */
    void addView ( String viewName, String acl, String osName ) throws IOException {
        // The view goes into the map before write(), so it stays registered even if write()
        // throws.
        View newView = new View ( viewName, acl, osName );

        _storedViews.put ( viewName, newView );
        newView.write ();
    }

    /**
    Saves a view
    @param viewName The name of the view
    @exception IOException Thrown if an I/O error occurred saving
    @return void
    */
    void saveView ( String viewName ) throws IOException {
        View view = null;

        // A null name or unknown view is a silent no-op, not an error.
        if ( viewName == null ) {
            return;
        }
        view = ( View ) _storedViews.get ( viewName );

        if ( view == null ) {
            return;
        }
        view.write ();
    }

    /**
    Gets an array of all the view names known
    @return String[] The array of names
    */
    String[] getViewNames () {
        Set views = _storedViews.keySet ();

        // The array is a snapshot of the names at this moment, in no particular order.
        return ( String[] ) views.toArray ( new String[views.size ()] );
    }

    /**
    Deletes a view
    @param viewName The name of the view
    @exception NoSuchViewException Thrown if no such View exists to delete
    @return void
    */
    void deleteView ( String viewName ) throws NoSuchViewException {
        View view = null;

        if ( viewName == null ) {
            throw new NoSuchViewException ( "No view specified to delete" );
        }
        // getView throws for unknown names, so the else branch below is only reached if getView
        // returned null.
        view = getView ( viewName );

        if ( view != null ) {
            // The view is destroyed before it leaves the map; a resync command is created only
            // after removal succeeds.
            view.destroy ();
            _storedViews.remove ( viewName );
            view.createViewResyncCommand ();
        } else {
            throw new NoSuchViewException ( "View \"" + viewName + "\" does not exist" );
        }
    }

    /**
     * Gets the names of all views using the given ACL name,
     * or null if there are none.
     */
    String[] getViewsUsingAcl ( String aclName ) {
        if ( aclName == null ) {
            return null;
        }
        List<String> views = new ArrayList ();
        // Iterating a synchronized map's key set without holding its lock can fail if another
        // thread changes the map.
        Iterator iterator = _storedViews.keySet ().iterator ();

        while ( iterator.hasNext () ) {
            String name = ( String ) iterator.next ();
            View view = ( View ) _storedViews.get ( name );

            // Matches are collected by each view's own name, which may differ from its map key.
            if ( aclName.equals ( view.getAcl () ) ) {
                views.add ( view.getName () );
            }
        }

        // No matches gives null rather than an empty array, so callers must check for null.
        if ( !views.isEmpty () ) {
            return views.toArray ( new String[views.size ()] );
        } else {
            return null;
        }
    }

    /**
        @param fileName The file name to use for the new view
        @exception FileNotFoundException Thrown if given file does not exist
        @exception IOException Thrown if an I/O exception occurs parsing an existing file
        @exception ViewCorruptException Causes a dialog saying 'View file is corrupt'
        @return String The new View's name
    */
    private String addViewFromFile ( String fileName ) throws FileNotFoundException, IOException, ViewCorruptException {
        String titleString = null;
        View newView = null;
        ViewDataFormat handler = null;

        // The first line decides the format, so a file is opened twice: once here and once by the
        // handler.
        titleString = getFirstLine ( fileName );
        handler = getHandler ( titleString );
        // throws a VCE if we don't have a handler for it
        newView = handler.getView ( fileName ); // parse the file
        // Files in an older format are rewritten right away in the current format.
        if ( !handler.isCurrentVersion () ) // write it out in the newest version of file format
        {
            newView.write ();
        }
        // The key is the name held inside the view, not the file name; an existing view with that
        // name is replaced.
        _storedViews.put ( newView.getName (), newView );
        return newView.getName ();
    }

    public String addViewFromString ( String dataString ) throws FileNotFoundException, IOException, ViewCorruptException {
        View newView = null;

        // The false flag selects building from the string itself rather than from a file.
        newView = new View ( dataString, false );

        _storedViews.put ( newView.getName (), newView );

        return newView.getName ();
    }

    /**
    Gets a given View
    @param viewName The name of the View
    @exception NoSuchViewException Throws if no View with that name exists
    @return View The View object
    */
    View getView ( String viewName ) throws NoSuchViewException {
        View gotView = null;

        if ( viewName == null ) {
            throw new NoSuchViewException ( "No view specified" );
        }

        // Lazy load: an empty table triggers a full directory scan. If the directory has no views,
        // each lookup scans again.
        if ( _storedViews.size () == 0 ) {
            addAllViews ();
        }
        gotView = ( View ) _storedViews.get ( viewName );
        if ( gotView == null ) {
            throw new NoSuchViewException ( "No view found " + viewName );
        }
        return gotView;
    }

    boolean viewExists ( String viewName ) {
        if ( viewName == null ) {
            return false;
        }

        return _storedViews.get ( viewName ) != null;
    }

    /**
     *   read all the .view files in the views directory...
     */
    void addAllViews () {
        // Loads every *.view file in viewsDir except backups, keyed by the text before the first
        // dot.
        int n;
        String name;
        View v;
        File f = new File ( viewsDir );

        if ( !f.isDirectory () ) {
            return;
        }
        // list() can return null on an I/O error even after isDirectory() succeeded, and then
        // files.length throws.
        String[] files = f.list ();

        for ( n = 0; n < files.length; n++ ) {
            if ( ( files[n].endsWith ( ".bak" ) == false ) && files[n].endsWith ( ".view" ) ) {
                try {
                    // Cutting at the last dot means "a.b.view" becomes "a.b".
                    name = files[n].substring ( 0, files[n].lastIndexOf ( "." ) );
                    // The View is built directly, without checking the first line against the
                    // format handlers the way addViewFromFile does.
                    v = new View ( files[n] );
                    _storedViews.put ( name, v );
                }
                catch ( FileNotFoundException fnfe ) {
                    // A bad file is logged and skipped so the other views still load; exceptions
                    // not listed here propagate and end the scan.
                    LogFile.println ( "Error: ViewBox: Unable to find file " + viewsDir + files[n] );
                }
                catch ( IOException ioe ) {
                    LogFile.println ( "Error: ViewBox: " + files[n] + " caused IOException when read" );
                }
                catch ( ViewCorruptException ioe ) {
                    LogFile.println ( "Error: ViewBox: " + files[n] + " caused ViewCorruptException when read" );
                }
            }
        }
    }
}
