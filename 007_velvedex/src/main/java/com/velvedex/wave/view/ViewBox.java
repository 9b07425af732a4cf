/*
 * Keeps one shared registry of display views, loads every ".view" file from a configured directory
 * into a ViewTable at startup, and registers itself as the "view" handler of the XML-RPC admin
 * server. Single-view accessors look a view up by name and mostly turn a missing view into null or
 * false. The batch methods createView, createOrReplaceView, modifyView and deleteView take a
 * Vector of Nova text strings. For each entry they parse it, check its name, data source, ACL
 * group and field names, fill in a missing column or sorting block, then pass the re-serialized
 * text to the table and save it. Per-entry failures are gathered into one logged message prefixed
 * "Error"; an empty result means no entry reported a failure.
 */
package com.velvedex.wave.view;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.ParseException;
import com.velvedex.ncoweb.nova.ValueExistsException;
import com.velvedex.ncoweb.nova.WAVEDataParser;
import com.velvedex.ncoweb.nova.WAVEDataStorer;
import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.NCWRelationalDataSource;
import com.velvedex.ncw.datasource.db.NCWFieldAddress;
import com.velvedex.ncw.datasource.db.NCWTableReference;
import com.velvedex.wave.acl.ACLManager;
import com.velvedex.wave.autoadmin.xml_rpc.AutoAdminXMLRPCServer;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;
import com.velvedex.wave.utility.WebtopProps;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Built once as a singleton; the constructor is private and the single instance is created when
 * the class is initialized.
 */
public class ViewBox
{
    /**
     * Instance field initializers run before this body, so _viewTable, _aclManager and viewsdir
     * are already set when init reads the directory and fills the table.
     */
    private ViewBox()
    {
        init();
    }

    /**
     * Created during class initialization, so view files are read and the XML-RPC handler is
     * registered the first time any code touches ViewBox.
     */
    private static ViewBox _instance = new ViewBox();
    private ViewTable _viewTable = new ViewTable();
    /**
     * Every field named in a submitted view is checked against this one table in the view's data
     * source by isValidField.
     */
    protected NCWTableReference _tableReference = new NCWTableReference( "alerts", "status" );

    public static ViewBox
        getInstance()
    {
        return _instance;
    }

    ACLManager _aclManager = ACLManager.getInstance();

    /**
     * Used as given; the error message in init appends the file name straight onto it, so any
     * separator must already be part of the property value.
     */
    String viewsdir = WebtopProps.getInstance().getFileProperty( "views.directory" );

    /**
     * Column block added by assignDefaultColumnSorting when a new view arrives without one. These
     * five entries are added after validateColumnSorting has run, so their field names are not
     * checked against the data source.
     */
    public static final String defaultColumn = "columns\n{\n" +
        "visualEntry(fieldType=\"5\",sequenceNumber=\"0\",titleJustify=\"centre\",columnWidth=\"12\",dataJustify=\"centre\",fieldTitle=\"Serial\",fieldName=\"Serial\")\n" +
        "visualEntry(fieldType=\"2\",sequenceNumber=\"1\",titleJustify=\"centre\",columnWidth=\"12\",dataJustify=\"centre\",fieldTitle=\"Node\",fieldName=\"Node\")\n" +
        "visualEntry(fieldType=\"6\",sequenceNumber=\"2\",titleJustify=\"centre\",columnWidth=\"12\",dataJustify=\"centre\",fieldTitle=\"Count\",fieldName=\"Tally\")\n" +
        "visualEntry(fieldType=\"8\",sequenceNumber=\"3\",titleJustify=\"centre\",columnWidth=\"12\",dataJustify=\"centre\",fieldTitle=\"Last Occurrence\",fieldName=\"LastOccurrence\")\n" +
        "visualEntry(fieldType=\"2\",sequenceNumber=\"4\",titleJustify=\"centre\",columnWidth=\"40\",dataJustify=\"left\",fieldTitle=\"Summary\",fieldName=\"Summary\")\n" +
        "}";

    /**
     * Sorting block with one sortColumn, Severity descending, added when a new view has no sorting
     * block; the leading newline keeps it apart from a column block when both are stored together.
     */
    public static final String defaultSorting = "\nsorting\n{\n" +
        "sortColumn(fieldName=\"Severity\",sequenceNumber=\"0\",order=\"desc\")\n" +
        "}";

    /**
     * Nova type names of the entries inside the sorting and column blocks; validateColumnSorting
     * compares entry types against VISUALENTRY.
     */
    public static final String SORTCOLUMN = "sortColumn";
    public static final String VISUALENTRY = "visualEntry";

    public void
        init()
    {
        // The handler is registered before the directory check, so the XML-RPC "view" handler
        // exists even when no view directory is found.
        AutoAdminXMLRPCServer _xmlrpc = AutoAdminXMLRPCServer.getInstance();

        _xmlrpc.addHandler( "view", this );

        File f = new File( viewsdir );

        if ( !f.isDirectory() )
        {
            LogFile.println( "No View Directory" );
            return;
        }

        String[] files = f.list();

        // Only names ending in ".view" are loaded; a file that cannot be found or read is logged
        // and skipped, and the remaining files still load.
        for ( int n = 0; n < files.length; n++ )
        {
            if ( files[n].endsWith( ".view" ) )
            {
                try
                {
                    addView( files[n] );
                }
                catch ( FileNotFoundException fnfe )
                {
                    LogFile.println( "Error: ViewBox: Unable to find file " + viewsdir + files[n] );
                }
                catch ( IOException ioe )
                {
                    LogFile.println( "Error: ViewBox: " + files[n] + " caused IOException when read" );
                }
            }
        }
    }

    private String
        addView( String filename )
        throws FileNotFoundException, IOException
    {
        // The table reads and parses the file; the name is returned unchanged.
        _viewTable.addView( filename, true );
        return filename;
    }

    public String
        addView( ParsedView m )
    {
        String name = m.getName();

        return name;
    }

    public View
        getView( String viewName )
        throws NoSuchViewException
    {
        // Rejects null before the table lookup; any other unknown name gets the table's
        // NoSuchViewException.
        if ( viewName == null )
            throw new NoSuchViewException( "No view specified" );

        return _viewTable.getView( viewName );
    }

    /**
     * Returns false for an unknown view; otherwise the ACL manager decides whether the user
     * belongs to the view's ACL group.
     */
    public boolean
        accessible( String username, String viewname )
    {
        try
        {
            View view = _viewTable.getView( viewname );

            String acl = view.getAcl();

            return _aclManager.isValid( acl, username );
        }
        catch ( NoSuchViewException nsme )
        {}

        return false;
    }

    /**
     * Returns the view's field list as SQL text, or null when the view does not exist.
     */
    public String
        getFields( String viewname )
    {
        try
        {
            View view = _viewTable.getView( viewname );

            return view.getFieldsSql();
        }
        catch ( NoSuchViewException nsme )
        {}

        return null;
    }

    public String
        getACL( String viewname )
    {
        try
        {
            View view = _viewTable.getView( viewname );

            return view.getAcl();
        }
        catch ( NoSuchViewException nsme )
        {}

        return null;
    }

    /**
     * Changes only the view in memory; writing it to disk needs a separate saveView call.
     */
    public void
        setACL( String viewname, String aclname )
        throws NoSuchViewException
    {
        View view = _viewTable.getView( viewname );

        view.setAcl( aclname );
    }

    public String
        getOS( String viewname )
    {
        try
        {
            View view = _viewTable.getView( viewname );

            return view.getOS();
        }
        catch ( NoSuchViewException nsme )
        {}

        return null;
    }

    /**
     * Like setACL, this updates only the in-memory view and writes nothing to disk.
     */
    public void
        setOS( String viewname, String osName )
        throws NoSuchViewException
    {
        View view = _viewTable.getView( viewname );

        view.setOS( osName );
    }

    /**
     * Unlike the null-returning getters, a missing view propagates as NoSuchViewException.
     */
    public int
        getSize( String viewname )
        throws NoSuchViewException
    {
        View view = _viewTable.getView( viewname );

        return view.getSize();
    }

    public void
        setName( String viewname, String name )
        throws NoSuchViewException
    {
        _viewTable.setName( viewname, name );
    }

    /**
     * Sets only the first ordering slot, index 0, of the view.
     */
    public void
        setOrder( String viewname, String order, String type )
        throws NoSuchViewException
    {
        _viewTable.setOrder( viewname, order, type, 0 );
    }

    public String[]
        getFieldsAsArray( String viewname )
        throws NoSuchViewException
    {
        return _viewTable.getFieldsAsArray( viewname );
    }

    public String[]
        getTitlesAsArray( String viewname )
        throws NoSuchViewException
    {
        return _viewTable.getTitlesAsArray( viewname );
    }

    /**
     * Same lookup as getTitlesAsArray, but an unknown view yields null instead of an exception.
     */
    public String[]
        getTitles( String viewname )
    {
        try
        {
            return _viewTable.getTitlesAsArray( viewname );
        }
        catch ( NoSuchViewException e )
        {}

        return null;
    }

    /**
     * Returns every ordering column of the view, or null for an unknown view; getOrder returns
     * only the first.
     */
    public String[]
        getOrders( String viewName )
    {
        try
        {
            return _viewTable.getOrder( viewName );
        }
        catch ( NoSuchViewException nsme )
        {
            return null;
        }
    }

    /**
     * Returns the ordering column at slot 0; an unknown view is logged and gives null.
     */
    public String
        getOrder( String viewName )
    {
        try
        {
            return _viewTable.getOrder( viewName, 0 );
        }
        catch ( NoSuchViewException nsme )
        {
            LogFile.println( "Request for ordering on non-existant view: " + viewName );
            return null;
        }
    }

    /**
     * Returns the direction for every ordering column, parallel to getOrders, or null for an
     * unknown view.
     */
    public String[]
        getOrderTypes( String viewName )
    {
        try
        {
            return _viewTable.getOrderType( viewName );
        }
        catch ( NoSuchViewException nsme )
        {
            return null;
        }
    }

    public String
        getOrderType( String viewName )
    {
        try
        {
            return _viewTable.getOrderType( viewName, 0 );
        }
        catch ( NoSuchViewException nsme )
        {
            return null;
        }
    }

    /**
     * Builds plain text: a title line, a line from Utility.appendStars, then each view name on its
     * own line.
     */
    public String
        getList( Vector ignor )
    {
        String[] s = getViews();

        String title = "\nViews hosted on the server\n";

        StringBuffer message = new StringBuffer( title );

        message.append( Utility.appendStars() );

        for ( int j = 0; j < s.length; j++ )
        {
            message.append( "\n" + s[j] );
        }

        return message.toString();
    }


    public String[]
        getViews()
    {
        return _viewTable.getViewNames();
    }

    /**
     * Returns the names of views whose ACL group equals aclname, as reported by the table.
     */
    public String[]
        getViewsUsingACL( String aclname )
    {
        return _viewTable.getViewsUsingAcl( aclname );
    }

    /**
     * Walks two levels: each top-level child block, whatever its type, then each entry in it.
     * Every entry must name a field that exists in alerts.status of osName. An entry without
     * fieldName lets getProperty's NoSuchItemException reach the caller.
     */
    private void
        validateColumnSorting( Nova nova, String osName )
        throws com.velvedex.ncoweb.nova.NoSuchItemException, ViewCorruptException
    {
        Enumeration children = nova.getNova();

        while ( children.hasMoreElements() )
        {
            Nova subnova = ( Nova ) children.nextElement();

            Enumeration subchildren = subnova.getNova();

            while ( subchildren.hasMoreElements() )
            {
                Nova tmpnova = ( Nova ) subchildren.nextElement();

                String field = ( String ) tmpnova.getProperty( "fieldName" );

                if ( !isValidField( field, osName ) )
                    throw ( new ViewCorruptException( "Field " + field + " does not exist in Object Server " + osName ) );

                // Only visualEntry items need a numeric width: "12" passes, while "12px" or a
                // missing width fails. A non-number becomes ViewCorruptException.
                if ( tmpnova.getType().equals( ViewBox.VISUALENTRY ) )
                {
                    try
                    {
                        Integer.parseInt( ( String ) tmpnova.getProperty( "columnWidth" ) );
                    }
                    catch ( NumberFormatException ne )
                    {
                        throw ( new ViewCorruptException( "Invalid columnWidth for visualEntry" ) );
                    }
                }
            }
        }
    }

    /**
     * Used by modifyView when the submitted text lacks a column or sorting block; the missing
     * blocks are copied from the view as it is currently stored. Returns the merged Nova as text.
     */
    private String
        addOldColumnSorting( Nova nova, String viewName )
        throws com.velvedex.ncoweb.nova.NoSuchItemException, ViewCorruptException, ParseException
    {
        String oldView = null;

        try
        {
            oldView = getViewAsNovaString( viewName );
        }
        catch ( NoSuchViewException nv )
        {
            throw ( new ViewCorruptException( nv.getMessage() ) );
        }

        WAVEDataParser wp = new WAVEDataParser();

        Nova oldViewNova = wp.parseString( oldView );

        int childrenCount = nova.getNovaCount();

        // Chosen by the number of top-level blocks in the submission. With none, the stored view's
        // first two blocks are copied. With two or more, nothing is copied and the submission is
        // stored as is.
        switch ( childrenCount )
        {
            case 0:
                nova.addNova( oldViewNova.getNovaAt( 0 ) );
                nova.addNova( oldViewNova.getNovaAt( 1 ) );
                break;

            case 1:
                Nova subnova = nova.getNovaAt( 0 );

                if ( "columns".equals( subnova.getType() ) )
                {
                    // A submission with only columns takes the stored second block. If the stored
                    // view has a single block, that block is retyped "sorting" and appended
                    // instead.
                    if ( oldViewNova.getNovaCount() == 1 )
                    {
                        oldViewNova.getNovaAt( 0 ).setType( "sorting" );
                        nova.addNova( oldViewNova.getNovaAt( 0 ) );
                    }
                    else
                        nova.addNova( oldViewNova.getNovaAt( 1 ) );
                }
                else if ( "sorting".equals( subnova.getType() ) )
                {
                    try
                    {
                        // A submission with only sorting gets the stored first block inserted
                        // ahead of it, so the column block stays first, as in the stored layout.
                        nova.addBeforeNova( subnova, oldViewNova.getNovaAt( 0 ) );
                    }
                    catch ( ValueExistsException ve )
                    {
                        throw ( new ViewCorruptException( ve.getMessage() ) );
                    }
                }

                break;

            default:
                break;
        }

        return new WAVEDataStorer().storeString( nova );

    }

    /**
     * Returns false for a null or empty name. Otherwise it looks up the data source by name, casts
     * it to a relational source and asks whether the field exists in alerts.status. Any exception,
     * such as an unknown source or a failed cast, gives false, with a stack trace only in debug
     * mode.
     */
    private boolean
        isValidField( String name, String osName )
    {
        boolean found = true;

        if ( name == null || name.length() == 0 )
        {
            found = false;
        }
        else
        {
            try
            {
                NCWRelationalDataSource dataSource = ( NCWRelationalDataSource ) NCWDataSourceFactory.getInstance().getDataSource( osName );
                NCWFieldAddress address = new NCWFieldAddress( _tableReference, name );
                found = dataSource.fieldExists( address );
            }
            catch ( Exception e )
            {
                if ( Utility.debug() )
                    Utility.printStackTrace( e );

                found = false;
            }
        }
        return found;
    }

    /**
     * Each entry must name an existing view. A datasource or acl given in the entry must exist;
     * one left out is taken from the stored view. Then the fields are validated, missing blocks
     * are filled from the stored view, and the result replaces the view and is saved.
     */
    public String
        modifyView( Vector viewdata )
    {
        Nova nova = null;

        WAVEDataParser _wdp = null;
        String viewName = null;
        String osName = null;
        String acl = null;
        String data = null;

        StringBuffer sb = new StringBuffer();

        try
        {
            _wdp = new WAVEDataParser();

            for ( int j = 0; j < viewdata.size(); j++ )
            {
                try
                {
                    data = ( String ) viewdata.get( j );
                    nova = _wdp.parseString( data );
                    viewName = ( String ) nova.getProperty( "viewName" );

                    if ( !_viewTable.viewExists( viewName ) )
                    {
                        sb.append( "\nCannot modify view " + viewName + " - view does not exist" );
                        continue;
                    }

                    try
                    {
                        // A missing "datasource" property makes getProperty throw
                        // NoSuchItemException, which is the path to the stored view's data source
                        // below.
                        osName = ( String ) nova.getProperty( "datasource" );

                        if ( !NCWDataSourceFactory.getInstance().dataSourceExists( osName ) )
                        {
                            sb.append( "\nCannot modify view " + viewName + " - Object Server " + osName + " does not exist" );
                            continue;
                        }

                    }
                    catch ( com.velvedex.ncoweb.nova.NoSuchItemException Nsie )
                    {
                        osName = getOS( viewName );
                    }

                    // Written back so the serialized text always carries a datasource value,
                    // including one taken from the stored view.
                    nova.setProperty( "datasource", osName );

                    try
                    {
                        acl = ( String ) nova.getProperty( "acl" );

                        if ( !Utility.validateACL( acl ) )
                        {
                            sb.append( "\nCannot modify view " + viewName + " - Group " + acl + " does not exist." );
                            continue;
                        }
                    }
                    catch ( com.velvedex.ncoweb.nova.NoSuchItemException Nsie )
                    {
                        acl = getACL( viewName );

                        // Written into the Nova so the re-serialized text keeps the view's current
                        // ACL group instead of dropping it.
                        nova.setProperty( "acl", acl );
                    }

                    validateColumnSorting( nova, osName );

                    // Plain substring tests on the raw text: either word appearing anywhere, even
                    // inside a view name, counts as that block being present. When either block
                    // looks absent, the stored view supplies it.
                    if ( ( data.indexOf( "columns" ) == -1 && data.indexOf( "visualEntry" ) == -1 ) ||
                        ( data.indexOf( "sorting" ) == -1 && data.indexOf( "sortColumn" ) == -1 ) )
                    {
                        data = addOldColumnSorting( nova, viewName );
                    }
                    else
                        data = new WAVEDataStorer().storeString( nova );

                    modifyView( viewName, data );
                }
                catch ( NoSuchViewException ve )
                {
                    sb.append( "\nCannot modify view " + viewName + " - " + ve.getMessage() );
                }
                catch ( ViewCorruptException ve )
                {
                    sb.append( "\nCannot modify view " + viewName + " - " + ve.getMessage() );
                }
                catch ( IOException ve )
                {
                    sb.append( "\nCannot modify view " + viewName + " - " + ve.getMessage() );
                }
            }
        }
        catch ( Exception ne )
        {
            sb.append( "\nCannot modify view " + viewName + " - " + ne.getMessage() );
        }

        if ( sb.length() != 0 )
        {
            LogFile.println( "WAAPI: " + sb.toString() );
            // Puts "Error" before the first newline-led message, for example "Error\nCannot modify
            // view X - ...", so callers can tell failure from the empty success string.
            sb.insert( 0, "Error" );
        }

        return sb.toString();
    }

    /**
     * Same block-count rules as addOldColumnSorting, but the missing blocks come from
     * defaultColumn and defaultSorting instead of a stored view. With two or more blocks the Nova
     * is serialized unchanged.
     */
    private String
        assignDefaultColumnSorting( Nova nova )
        throws com.velvedex.ncoweb.nova.NoSuchItemException, ViewCorruptException, ParseException
    {
        int childrenCount = nova.getNovaCount();

        WAVEDataParser wp = new WAVEDataParser();

        switch ( childrenCount )
        {
            case 0:
                nova.addNova( wp.parseString( defaultColumn ) );
                nova.addNova( wp.parseString( defaultSorting ) );
                break;

            case 1:
                Nova subnova = nova.getNovaAt( 0 );

                if ( "columns".equals( subnova.getType() ) )
                {
                    nova.addNova( wp.parseString( defaultSorting ) );
                }
                else if ( "sorting".equals( subnova.getType() ) )
                {
                    try
                    {
                        // A lone sorting block gets the default columns inserted ahead of it,
                        // keeping columns first.
                        nova.addBeforeNova( subnova, wp.parseString( defaultColumn ) );
                    }
                    catch ( ValueExistsException ve )
                    {
                        throw ( new ViewCorruptException( ve.getMessage() ) );
                    }
                }

                break;

            default:
                break;
        }

        return new WAVEDataStorer().storeString( nova );
    }




    /**
     * Applies the text to the existing view in place, then saves it. Each of the three failures is
     * rethrown as a ViewCorruptException with the same message but without the original as its
     * cause.
     */
    public void
        modifyView( String viewName, String data )
        throws ViewCorruptException, NoSuchViewException, IOException
    {

        try
        {
            View view = getView( viewName );

            view.modifyFromString( data );

            saveView( viewName );
        }
        catch ( ViewCorruptException ve )
        {
            throw ( new ViewCorruptException( ve.getMessage() ) );
        }
        catch ( NoSuchViewException ne )
        {
            throw ( new ViewCorruptException( ne.getMessage() ) );
        }
        catch ( IOException ie )
        {
            throw ( new ViewCorruptException( ie.getMessage() ) );
        }
    }

    /**
     * Like createView, but an existing view of the same name is replaced instead of rejected. A
     * missing datasource falls back to the default data source, and a missing acl falls back to
     * "*".
     */
    public String
        createOrReplaceView( Vector viewdata )
    {
        Nova nova = null;

        WAVEDataParser _wdp = null;

        String viewName = null;
        String acl = null;
        String data = null;
        String oldData = null;
        String osName = null;

        StringBuffer sb = new StringBuffer();

        try
        {
            _wdp = new WAVEDataParser();

            for ( int i = 0; i < viewdata.size(); i++ )
            {
                // Reset for every entry, so a restore is only attempted for an entry that actually
                // removed an existing view.
                boolean newView = true;

                try
                {
                    data = ( String ) viewdata.get( i );
                    nova = _wdp.parseString( data );
                    viewName = ( String ) nova.getProperty( "viewName" );

                    // The name is checked before anything is deleted, so an invalid name leaves
                    // any existing view untouched.
                    if ( !isValidViewName( viewName ) )
                    {
                        sb.append( "\nCannot createOrReplace view " + viewName + " - view name is not valid" );
                        continue;
                    }

                    try
                    {
                        osName = ( String ) nova.getProperty( "datasource" );

                        if ( !NCWDataSourceFactory.getInstance().dataSourceExists( osName ) )
                        {
                            sb.append( "\nCannot createOrReplace view " + viewName + " - Object Server " + osName + " does not exist" );
                            continue;
                        }

                    }
                    catch ( com.velvedex.ncoweb.nova.NoSuchItemException Nsie )
                    {
                        NCWDataSource ds = NCWDataSourceFactory.getInstance().getDefaultDataSource();
                        
                        osName = ds.getName();
                    }

                    nova.setProperty( "datasource", osName );

                    try
                    {
                        acl = ( String ) nova.getProperty( "acl" );

                        if ( !Utility.validateACL( acl ) )
                        {
                            sb.append( "\nCannot createOrReplace view " + viewName + " - Group " + acl + " does not exist" );
                            continue;
                        }
                    }
                    catch ( com.velvedex.ncoweb.nova.NoSuchItemException Nsie )
                    {
                        acl = "*";

                        nova.setProperty( "acl", acl );
                    }

                    validateColumnSorting( nova, osName );

                    // The existing view is captured as a string and removed after validation and
                    // before creation. Any of the three checked exceptions below then triggers
                    // restoreOldView with this captured copy. An exception outside those three
                    // lands in the outer catch, which ends the whole batch and restores nothing.
                    if ( _viewTable.viewExists( viewName ) )
                    {
                        newView = false;
                        oldData = getViewAsNovaString( viewName );
                        deleteView( viewName );
                    }

                    if ( ( data.indexOf( "columns" ) == -1 && data.indexOf( "visualEntry" ) == -1 ) ||
                        ( data.indexOf( "sorting" ) == -1 && data.indexOf( "sortColumn" ) == -1 ) )
                    {
                        data = assignDefaultColumnSorting( nova );
                    }
                    else
                        data = new WAVEDataStorer().storeString( nova );

                    // Creates and saves the new view; a failure here, after the old view was
                    // deleted, is the main case the catches below restore from.
                    createView( viewName, data );

                }
                catch ( NoSuchViewException ve )
                {
                    sb.append( "\nCannot createOrReplace view " + viewName + " - " + ve.getMessage() );

                    if ( !newView )
                    {
                        try
                        {
                            restoreOldView( viewName, oldData );
                        }
                        catch ( Exception e )
                        {
                            sb.append( "\nCannot createOrReplace view " + viewName + " - " + e.getMessage() );
                        }
                    }
                }
                catch ( ViewCorruptException ve )
                {
                    sb.append( "\nCannot createOrReplace view " + viewName + " - " + ve.getMessage() );

                    if ( !newView )
                    {
                        try
                        {
                            restoreOldView( viewName, oldData );
                        }
                        catch ( Exception e )
                        {
                            sb.append( "\nCannot createOrReplace view " + viewName + " - " + e.getMessage() );
                        }
                    }
                }
                catch ( IOException ve )
                {
                    sb.append( "\nCannot createOrReplace view " + viewName + " - " + ve.getMessage() );

                    if ( !newView )
                    {
                        try
                        {
                            restoreOldView( viewName, oldData );
                        }
                        catch ( Exception e )
                        {
                            sb.append( "\nCannot createOrReplace view " + viewName + " - " + e.getMessage() );
                        }
                    }
                }
            }
        }
        catch ( Exception ne )
        {
            sb.append( "\nCannot createOrReplace view " + viewName + " - " + ne.getMessage() );
        }

        if ( sb.length() != 0 )
        {
            LogFile.println( "WAAPI: " + sb.toString() );
            sb.insert( 0, "Error" );
        }

        return sb.toString();
    }

    /**
     * Removes any partly created view of the same name, then rebuilds the view from its saved Nova
     * text; createView also writes it to disk. Any failure is rethrown as a plain Exception whose
     * message starts "Cannot restore view".
     */
    public void
        restoreOldView( String viewName, String data )
        throws Exception
    {
        try
        {
            if ( _viewTable.viewExists( viewName ) )
                deleteView( viewName );

            createView( viewName, data );
        }
        catch ( Exception e )
        {
            throw ( new Exception( "Cannot restore view " + viewName + ": " + e.getMessage() ) );
        }
    }

    /**
     * A name must pass Utility.validateNameString, contain no comma and be at least two characters
     * long: "a" is rejected, and "ab" passes if the name check accepts it.
     */
    public boolean
        isValidViewName( String viewName )
    {
        if ( !Utility.validateNameString( viewName ) || viewName.indexOf( "," ) != -1 )
            return false;

        if ( viewName.length() < 2 )
            return false;

        return true;
    }

    /**
     * Each entry must have a valid name not already in use, an existing data source if one is
     * given, and an existing ACL group if one is given. A missing datasource becomes the default
     * data source; a missing acl becomes "*". Default blocks fill in any missing columns or
     * sorting.
     */
    public String
        createView( Vector viewdata )
    {
        Nova nova = null;

        WAVEDataParser _wdp = null;

        String viewName = null;
        String acl = null;
        String data = null;
        String osName = null;

        StringBuffer sb = new StringBuffer();

        try
        {
            _wdp = new WAVEDataParser();

            for ( int i = 0; i < viewdata.size(); i++ )
            {
                try
                {
                    data = ( String ) viewdata.get( i );
                    nova = _wdp.parseString( data );
                    viewName = ( String ) nova.getProperty( "viewName" );

                    if ( !isValidViewName( viewName ) )
                    {
                        sb.append( "\nCannot create view " + viewName + " - view name is not valid" );
                        continue;
                    }

                    if ( _viewTable.viewExists( viewName ) )
                    {
                        sb.append( "\nCannot create view " + viewName + " - view already exists" );
                        continue;
                    }

                    try
                    {
                        osName = ( String ) nova.getProperty( "datasource" );

                        if ( !NCWDataSourceFactory.getInstance().dataSourceExists( osName ) )
                        {
                            sb.append( "\nCannot create view " + viewName + " - Object Server " + osName + " does not exist" );
                            continue;
                        }

                    }
                    catch ( com.velvedex.ncoweb.nova.NoSuchItemException Nsie )
                    {
                        NCWDataSource ds = NCWDataSourceFactory.getInstance().getDefaultDataSource();
                        
                        osName = ds.getName();
                    }
                    
                    nova.setProperty( "datasource", osName );

                    try
                    {
                        acl = ( String ) nova.getProperty( "acl" );

                        if ( !Utility.validateACL( acl ) )
                        {
                            sb.append( "\nCannot create view " + viewName + " - Group " + acl + " does not exist" );
                            continue;
                        }
                    }
                    catch ( com.velvedex.ncoweb.nova.NoSuchItemException Nsie )
                    {
                        acl = "*";

                        nova.setProperty( "acl", acl );
                    }

                    // Runs after the datasource fallback, so fields are checked against the data
                    // source the view will actually use.
                    validateColumnSorting( nova, osName );

                    if ( ( data.indexOf( "columns" ) == -1 && data.indexOf( "visualEntry" ) == -1 ) ||
                        ( data.indexOf( "sorting" ) == -1 && data.indexOf( "sortColumn" ) == -1 ) )
                    {
                        data = assignDefaultColumnSorting( nova );
                    }
                    else
                        data = new WAVEDataStorer().storeString( nova );

                    createView( viewName, data );

                }
                catch ( com.velvedex.wave.view.ViewExistsException ve )
                {
                    sb.append( "\nCannot create view " + viewName + " - " + ve.getMessage() );
                }
                catch ( NoSuchViewException ve )
                {
                    sb.append( "\nCannot create view " + viewName + " - " + ve.getMessage() );
                }
                catch ( ViewCorruptException ve )
                {
                    sb.append( "\nCannot create view " + viewName + " - " + ve.getMessage() );
                }
                catch ( IOException ve )
                {
                    sb.append( "\nCannot create view " + viewName + " - " + ve.getMessage() );
                }
            }
        }
        catch ( Exception ne )
        {
            sb.append( "\nCannot create view " + viewName + " - " + ne.getMessage() );
        }

        if ( sb.length() != 0 )
        {
            LogFile.println( "WAAPI: " + sb.toString() );
            sb.insert( 0, "Error" );
        }

        return sb.toString();
    }

    /**
     * The duplicate check and the save both use newname, while the table builds the view from
     * data; callers pass the viewName read from that same data, so the two agree.
     */
    public void
        createView( String newname, String data )
        throws com.velvedex.wave.view.ViewExistsException, ViewCorruptException, IOException, NoSuchViewException
    {
        if ( _viewTable.viewExists( newname ) )
        {
            LogFile.println( "Found Duplicate View Name" );
            throw ( new ViewExistsException( "Found Duplicate View Name" ) );
        }

        // The table parses data and registers the view; saveView then writes it under newname.
        _viewTable.addViewFromString( data );

        saveView( newname );
    }

    /**
     * Creates a view from just a name, ACL group and data source through the table. An IOException
     * is only logged, and the method returns normally.
     */
    public void
        createView( String newname, String aclname, String osName )
        throws com.velvedex.wave.view.ViewExistsException
    {
        LogFile.println( "Adding new view : " + newname );

        if ( _viewTable.viewExists( newname ) )
        {
            LogFile.println( "Found Duplicate View Name" );
            throw ( new ViewExistsException( "Found Duplicate View Name" ) );
        }

        try
        {
            _viewTable.addView( newname, aclname, osName );
        }
        catch ( IOException e )
        {
            LogFile.println( "Error saving view file" );
        }
    }

    /**
       * Saves the named view through the view table.
       */
    public void
        saveView( String viewname )
        throws NoSuchViewException, IOException
    {
        _viewTable.saveView( viewname );
    }

    /**
     * Each entry only needs a viewName. An unknown view is recorded and the loop goes on; a parse
     * error or missing viewName ends the batch. Other exception types reach the caller.
     */
    public String
        deleteView( Vector viewData )
    {
        Nova nova = null;

        WAVEDataParser _wdp = null;

        String viewName = null;
        String data = null;

        StringBuffer sb = new StringBuffer();

        try
        {
            _wdp = new WAVEDataParser();

            for ( int i = 0; i < viewData.size(); i++ )
            {
                try
                {
                    nova = _wdp.parseString( ( String ) viewData.get( i ) );
                    viewName = ( String ) nova.getProperty( "viewName" );
                    deleteView( viewName );
                }
                catch ( NoSuchViewException ve )
                {
                    sb.append( "\nCannot delete view " + viewName + " - " + ve.getMessage() );
                }
            }

        }
        catch ( com.velvedex.ncoweb.nova.NoSuchItemException ne )
        {
            sb.append( "\nCannot delete view " + viewName + " - " + ne.getMessage() );
        }
        catch ( com.velvedex.ncoweb.nova.ParseException pe )
        {
            sb.append( "\nCannot delete view " + viewName + " - " + pe.getMessage() );
        }

        if ( sb.length() != 0 )
        {
            LogFile.println( "WAAPI: " + sb.toString() );
            sb.insert( 0, "Error" );
        }

        return sb.toString();
    }


    /**
     * Logs the name, then removes the view through the table; a missing view is rethrown as a new
     * NoSuchViewException with the same message.
     */
    public void
        deleteView( String delname )
        throws NoSuchViewException
    {
        LogFile.println( "Deleting View is " + delname );

        try
        {
            _viewTable.deleteView( delname );
        }
        catch ( NoSuchViewException ve )
        {
            throw ( new NoSuchViewException( ve.getMessage() ) );
        }
    }

    /**
     * Returns the stored view as Nova text; createOrReplaceView keeps it as a backup, and
     * addOldColumnSorting parses it to borrow blocks.
     */
    public String
        getViewAsNovaString( String viewName )
        throws NoSuchViewException
    {
        View view = null;

        if ( viewName == null )
            throw new NoSuchViewException( "No entity specified" );

        view = _viewTable.getView( viewName );

        return view.getNovaString();
    }

    /**
     * Returns the view's ordering as SQL text, or null for a null name or an unknown view.
     */
    public String
        getOrdering( String viewName )
    {
        View view = null;

        if ( viewName == null )
            return null;

        try
        {
            view = _viewTable.getView( viewName );

            return view.getOrderSql();
        }
        catch ( NoSuchViewException Nsve )
        {}

        return null;
    }
}
