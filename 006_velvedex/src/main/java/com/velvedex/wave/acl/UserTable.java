package com.velvedex.wave.acl;

import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceException;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.config.NCWDataSourceConfigException;
import com.velvedex.ncw.datasource.config.NCWOSConfig;
import com.velvedex.ncw.datasource.config.NCWOSUsers;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.wave.filemanager.FileManager;
import com.velvedex.wave.fvbuilder.DAO;
import com.velvedex.wave.fvbuilder.FilterBox;
import com.velvedex.wave.fvbuilder.ViewBox;
import com.velvedex.wave.utility.FileFormatException;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class UserTable
{

    private Hashtable _users = null;
    private static final String NOBODY = "nobody";
    private static final String ADD_NOBODY_ERROR_MSG = "Attempt to add the \"nobody\" user - this is not permitted!";

    /* used to indicate the success or failure of processing the file's header */

    private static final boolean _fileHeaderIncomplete = false;
    private static final boolean _fileHeaderOK = true;

    /**
     * for debugging information
     */
    private String lastFileRead = null;
    private String lastFileWrite = null;

    /**
     * for storing the file version value from the file header
     */
    private String _fileVersionHeader = null;

    /**
     * for storing the formats which the data file can adopt
     */
    private Vector _userDataFormats = null;

    /**
     * the data source factory
     */
    private NCWDataSourceFactory _dataSourceFactory = NCWDataSourceFactory.getInstance();


    public UserTable()
    {
        this._users = new Hashtable( 89 );

        this._userDataFormats = new Vector();
        this.addDataFormats();
    }

    /**
     * save the file header (which is fileDataFormat.getVersionString() object
     * data and the datetime)
     * @throws IOException if IO error
     */
    public void save( FileOutputStream file )
            throws IOException
    {
        Utility.debug( 7, "Saving user data" );

        String nvpString;
        Enumeration usersEnum;
        BufferedWriter fileWriter = new BufferedWriter(
                new OutputStreamWriter( file ) );
        UserNode user = null;

        /* get the version string */

        fileWriter.write( ( ( UserDataFormat ) _userDataFormats.firstElement() ).getVersionString() );
        fileWriter.newLine();

        /* the last date and time written to the
           file has to be included
           so that if there is a need to restore the file the intgrator has
           something to reference
           for obvious reasons it is only a comment, it is completely ingored
           by the parser/tokeniser */

        fileWriter.write( "#" + ( this.lastFileWrite = ( new Date() ).toString() ) );
        fileWriter.newLine();

        /* save the users */

        if ( _users != null )
        {
            usersEnum = _users.keys();

            // Gets the property settings
            while ( usersEnum.hasMoreElements() )
            {
                nvpString = ( String ) usersEnum.nextElement();
                user = ( UserNode ) _users.get( nvpString );
                fileWriter.write( user.toString() );
                fileWriter.newLine();
            }
        }

        fileWriter.flush();

        Utility.debug( 7, "Saved user data" );
    }

    /**
     * Attempt to load/parse the user data file into the hashtable
     * <P>
     * @throws IOException if IO error
     * @throws FileFormatException if the header is corrupt or the file could not be parsed
     */
    public void load( FileInputStream file )
            throws IOException, FileFormatException
    {
        Utility.debug( 7, "loading user data" );

        LineNumberReader fileReader = new LineNumberReader( new InputStreamReader( file ) );

        if ( !this.processFileHeader( fileReader ) )
        {
            throw new FileFormatException( "File Header is corrupt" );
        }

        /* clear the table */

        this._users.clear();

        this.processFile( fileReader );

        Utility.debug( 7, "loading user data..done.." );
    }

    /**
     * Returns a list of the users in the format [name] [type]
     * <p>
     * The default user is not included in the list
     *
     * @param translator the datasource specific translator to use
     * @throws UserException if the users hash-table is not intialised
     */
    public String[] getUserSummary( NCWTranslator translator )
            throws UserException
    {
        int n = 0;
        String userName;
        String[] usersString;
        Vector users = new Vector();

        Enumeration userEnum;

        if ( this._users == null )
        {
            throw new UserException( "No users avalible" );
        }

        userEnum = this._users.keys();

        // length-1 as we do not include
        // the default user in this list
        usersString = new String[_users.containsKey( UserNode.DEFAULT_USER ) ? _users.size() - 1 : _users.size()];

        while ( userEnum.hasMoreElements() )
        {
            userName = ( String ) userEnum.nextElement();

            if ( !UserNode.DEFAULT_USER.equals( userName ) )
            {
                usersString[ n++ ] = userName + " [" + ( ( UserNode ) this._users.get( userName ) ).
                        getTypeString( translator ) + "]";
            }
        }

        return usersString;
    }

    /**
     * modifys a user setting
     *
     * @throws UserException if the user does not exist or the property or value is null
     */
    public void modifyUser( String userName, String property, String value )
            throws UserException
    {
        UserNode user = null;

        /* validate the input */

        if ( userName == null )
        {
            throw new UserException( "Null user name in attempt to modify user." );
        }

        if ( ( user = ( UserNode ) this._users.get( userName ) ) == null )
        {
            throw new UserException( "The user " + userName + " does not exist." );
        }

        if ( ( property == null ) || ( value == null ) )
        {
            throw new UserException( "Attempt to set null property or value for user" );
        }

        user.setProperty( property, value );
    }

    /**
     * deletes a user from the UserTable
     *
     * @throws UserException if the user does not exist
     */
    public void deleteUser( String userName )
            throws UserException
    {
        if ( userName == null )
        {
            throw new UserException( "Attempt to delete null user" );
        }

        /* remove the user's directory as well */
        // we must create the path on the fly... :(
        String rootdir = Utility.expandPath( "data.file", "%%/config/data" );
        String path = rootdir + "users" + File.separator + userName + File.separator;
        File dir = new File( path );

        if ( !isWithinUsersDirectory( rootdir, dir ) )
        {
            throw new UserException( "Invalid user name " + userName );
        }

        if ( dir.exists() )
        {
            // remove all files first
            if ( !dir.delete() )
            {
                try
                {
                    FileManager.getInstance().recurseRemove( path, "" );
                    LogFile.println( "UserTable: removed " + path );
                }
                catch ( IOException ie )
                {
                    throw new UserException( "Cannot delete the directory '" + path + "' for user " + userName + " - " + ie.getMessage() );
                }
            }

            // remove the filter box and view box belonging to the user
            DAO dao = DAO.getDAO( 1 );
            FilterBox fb = null;
            ViewBox vb = null;

            fb = dao.getFilterBox( userName );
            vb = dao.getViewBox( userName );

            if ( fb != null )
            {
                dao.removeFilterBox( fb );
                LogFile.println( "UserTable: removed filterbox " + fb );
            }

            if ( vb != null )
            {
                dao.removeViewBox( vb );
                LogFile.println( "UserTable: removed viewbox " + vb );
            }
        }

        if ( this._users.remove( userName ) == null )
        {
            throw new UserException( "The user " + userName + " does not exist." );
        }
    }

    /**
     * adds a user to the UserTable using a ready built name value pairs string
     *
     * @param nvpString
     * the name-value pairs string
     *
     * @throws UserException if the user already exists, or if the
     * nVP string is invalid, or if the user is the nobody user
     *
     * @see UserNode#validateUserValues()
     */
    public void addUser( String nvpString )
            throws UserException
    {
        /* validate the nameValuePair string, which actually maps to a hashtable */

        UserNode user = null;

        if ( nvpString == null )
        {
            throw new UserException( "Attempt to add new user using invalid data" );
        }

        user = new UserNode( nvpString );

        if ( user.validateUserValues() )
        {
            if ( user.getUserName().equals( NOBODY ) )
            {
                throw new UserException( "Attempt to add the \"nobody\" user - this is not permitted!" );
            }

            if ( this._users.containsKey( user.getUserName() ) )
            {
                throw new UserException( "Attempt to add existing user " );
            }
            else
            {
                this._users.put( user.getUserName(), user );
            }
        }
        else
        {
            throw new UserException( "Attempt to add new user using invalid data: " + nvpString );
        }
    }

    /**
     * adds a user account to the users hashtable, and defaults the datasource to the current default
     * @param userName the user name
     * @param passwd the users password, use "*" for ObjectServer Validated users
     * @throws UserException if user exists or problem creating datasource
     */
    public void addUser( String userName, String passwd )
            throws UserException
    {
        String dataSourceName = null;

        try
        {
            NCWDataSource dataSource = this._dataSourceFactory.getDefaultDataSource();
            dataSourceName = dataSource.getName();
        }
        catch ( Exception e )
        {
            throw new UserException( "Failed to obtain default datasource name for new user" );
        }

        // now call the default addUser method, passing it the username, password and
        // the default datasource name
        this.addUser( userName, passwd, dataSourceName );
    }

    /**
     * adds a user account to the users hashtable
     *
     * @param userName the login name
     * @param passwd the password,use "*" for objectserver authenticated users
     * @param dataSource the name of the data source this account validates via
     *
     * @throws UserException if the user already exist or if either the username
     * or password are null
     */
    public void addUser( String userName, String passwd, String dataSource )
            throws UserException
    {
        UserNode user = null;

        if ( userName == null || passwd == null )
        {
            throw new UserException( "Attempt to add new user using invalid data" );
        }

        if ( userName.equals( NOBODY ) )
        {
            throw new UserException( "Attempt to add the \"nobody\" user - this is not permitted!" );
        }

        if ( this._users.containsKey( userName ) )
        {
            throw new UserException( "Attempt to add existing user " );
        }
        else
        {
            /* check that user exists in objectserver when adding the user via Connect */

            if ( "*".equals( passwd ) || "%".equals( passwd ) )
            {
                try
                {
                    NCWDataSource ds = this._dataSourceFactory.getDataSource( dataSource );

                    // catch if the OS is now unavailable
                    // since we don't want to add OS auth'd users when OS unavailable
                    if ( !ds.isInAvailable() )
                    {
                        throw new UserException( "Attempt to add new user while connection lost to ObjectServer:" + dataSource );
                    }
                    else
                    {
                        NCWOSUsers osUsers = ( ( NCWOSConfig ) ds.getDataSourceConfig() ).getUsers();
                        osUsers.resync();

                        // if user not found in ObjectServer, throw an exception
                        try
                        {
                            osUsers.getUser( userName );
                        }
                        catch ( NCWDataSourceConfigException e )
                        {
                            throw new UserException( "Unable to add user " + userName + ". This user not exist in the ObjectServer!" );
                        }
                    }
                }
                catch ( NCWDataSourceException e )
                {
                    throw new UserException( "Unable to add user " + userName + ". " + "Unable to determine if user is an ObjectServer user." );
                }
            }

            /* create a corresponding 'user' directory here */
            // we must create the path on the fly... :(

            String rootdir = Utility.expandPath( "data.file", "%%/config/data" );

            String path = rootdir + "users" + File.separator + userName + File.separator;
            File dir = new File( path );

            if ( !isWithinUsersDirectory( rootdir, dir ) )
            {
                throw new UserException( "Invalid user name " + userName );
            }

            // handle directory creation
            if ( !dir.exists() )
            {
                if ( !dir.mkdir() )
                {
                    throw new UserException( "Cannot create a directory '" + path + "' for user " + userName );
                }
                else
                // create new user's default filters & views
                {
                    try
                    {
                        String filename = Utility.expandPath( "system.directory", "%%/config/system" ) + "defaultfilter.xml";
                        String defaultFilters = Utility.readFile( filename );
                        String userFilters = Utility.replaceString( defaultFilters, "<filterbox name=\"\">", "<filterbox name=\"" + userName + "\">" );

                        FileWriter fw = new FileWriter( dir + "/filter.xml" );
                        fw.write( userFilters );
                        fw.close();
                    }
                    catch ( Exception e )
                    {
                        if ( Utility.debug() )
                        {
                            e.printStackTrace();
                        }
                        LogFile.println( new StringBuffer().append( "UserTable.addUser() Caught exception creating user's " ).
                                append( userName ).
                                append( " default filters. Check that the default filter.xml file exists and is valid.\n" ).
                                append( e.getMessage() ).toString() );
                    }

                    try
                    {
                        String filename = Utility.expandPath( "system.directory", "%%/config/system" ) + "defaultview.xml";
                        String defaultViews = Utility.readFile( filename );
                        String userViews = Utility.replaceString( defaultViews, "<viewbox name=\"\">", "<viewbox name=\"" + userName + "\">" );

                        FileWriter fw = new FileWriter( dir + "/view.xml" );
                        fw.write( userViews );
                        fw.close();
                    }
                    catch ( Exception e )
                    {
                        if ( Utility.debug() )
                        {
                            e.printStackTrace();
                        }

                        LogFile.println( new StringBuffer().append( "UserTable.addUser() Caught exception creating user's " ).
                                append( userName ).
                                append( " default views. Check that the default view.xml file exists and is valid.\n" ).
                                append( e.getMessage() ).toString() );
                    }
                }
            }
            else
            {
                LogFile.println( new StringBuffer().append( "Adding user " ).
                        append( userName ).
                        append( ". Directory " ).
                        append( path ).
                        append( "already exists." ).toString() );
            }

            /* build the UserNode from a hashtable of name-value pairs */
            Hashtable userData = new Hashtable();
            userData.put( UserNode.USERNAME, userName );
            userData.put( UserNode.PASSWORD, passwd );
            userData.put( "datasource", String.valueOf( dataSource ) );
            user = new UserNode( userData );

            this._users.put( userName, user );
        }
    }

    /**
     * adds a user to the UserTable
     *
     * @param userData
     * a hashtable of name value pairs of user data
     *
     * @throws UserException if the user already exists, or if the
     * hashtable is invalid, or if the user is the nobody user
     *
     * @see UserNode#validateUserValues()
     */
    public void addUser( Hashtable userData )
            throws UserException
    {
        /* validate the nameValuePair Hashtable */

        UserNode user = null;

        if ( userData == null )
        {
            throw new UserException( "Attempt to add new user using invalid data" );
        }

        user = new UserNode( userData );

        if ( user.validateUserValues() )
        {
            if ( user.getUserName().equals( NOBODY ) )
            {
                throw new UserException( "Attempt to add the \"nobody\" user - this is not permitted!" );
            }
            else if ( this._users.containsKey( user.getUserName() ) )
            {
                throw new UserException( "Attempt to add existing user " );
            }
            else
            {
                this._users.put( user.getUserName(), user );
            }
        }
        else
        {
            throw new UserException( "Attempt to add new user using invalid data" );
        }
    }

    /**
     * get a password of a given user
     *
     * @throws UserException if user does not exist or property not found
     */
    public String getPassword( String userName )
            throws UserException
    {
        UserNode user = null;

        /* validate the input */

        if ( userName == null )
        {
            throw new UserException( "Attempt to obtain password for not existing user" );
        }

        if ( ( user = ( UserNode ) this._users.get( userName ) ) == null )
        {
            throw new UserException( "Attempt to obtain password for not existing user" );
        }

        return user.getPasswd();
    }

    /**
     * Gets the requested property
     *
     * @return the property
     * @throws UserException if no valid property found for user
     */

    public String getProperty( String userName, String propName )
            throws UserException
    {
        UserNode user = null;

        /* validate the input */

        if ( ( userName == null ) || ( propName == null ) )
        {
            throw new UserException( "Attempt to obtain property for not existing user or a user with no property" );
        }

        if ( ( user = ( UserNode ) this._users.get( userName ) ) == null )
        {
            throw new UserException( "Attempt to obtain property for not existing user" );
        }

        return user.getProperty( propName );
    }

    /**
     * sets the requested property with the given value for the given user
     *
     * @throws UserException If user is null or propery min. requirement not set
     */
    public void setProperty( String userName, String propName, String value )
            throws UserException
    {
        UserNode user = null;

        /* validate the input */

        if ( ( userName == null ) || ( propName == null ) )
        {
            throw new UserException( "Attempt to set property for user with null username or property" );
        }

        if ( ( user = ( UserNode ) this._users.get( userName ) ) == null )
        {
            throw new UserException( "Attempt to set property for null user" );
        }

        user.setProperty( propName, value );
    }

    /**
     * Attempts to find a UserDataFormat object that can parse the file.
     *
     * @param fileReader
     * The Reader used to read the file
     *
     * @throws FileFormatException if a format could not be find to parse
     * the file with
     */
    private void processFile( LineNumberReader fileReader )
            throws FileFormatException
    {
        boolean formatObjectFound = false;
        Enumeration formatEnum = this._userDataFormats.elements();

        UserDataFormat formatObject = null;

        Utility.debug( 7, "Password datafile format: " + this._fileVersionHeader );

        while ( formatEnum.hasMoreElements() && !formatObjectFound )
        {
            formatObject = ( UserDataFormat ) formatEnum.nextElement();

            if ( formatObject.checkFormat( this._fileVersionHeader ) )
            {
                this._users = formatObject.parseDataFile( fileReader );
                formatObjectFound = true;
            }
        }

        if ( !formatObjectFound )
        {
            throw new FileFormatException( "The format of the passwords file does not match any know password file format" );
        }
    }

    /**
     * Processes the header of the file, which includes the version of
     * the file format and possibly comments like the date and time
     * of the file saving
     * <p>
     *
     * @return had successfully processed the header
     * @throws IOException if IO error
     */
    private boolean processFileHeader( LineNumberReader fileReader )
            throws IOException
    {
        /* get the version string */

        if ( ( this._fileVersionHeader = fileReader.readLine() ) == null )
        {
            return false;
        }

        if ( ( this.lastFileWrite = fileReader.readLine() ) == null )
        {
            return false;
        }

        return true;
    }

    /**
     * Adds knwon file data formats to a vector of data types that
     * look to parse them in the order that the data formats are added
     */
    private void addDataFormats()
    {
        this._userDataFormats.addElement( new UserFormat2() );
        this._userDataFormats.addElement( new UserFormat1() );
    }

    /**
     * checks that a user directory lies below the users folder of the given root
     */
    private static boolean isWithinUsersDirectory( String rootdir, File dir )
    {
        try
        {
            String base = new File( rootdir + "users" ).getCanonicalPath() + File.separator;
            String target = dir.getCanonicalPath() + File.separator;
            return target.startsWith( base ) && !target.equals( base );
        }
        catch ( IOException e )
        {
            return false;
        }
    }

    /**
     * sets default values for user properties
     *
     * @return true if user objects were updated and need to be written out to file
     */
    public boolean setDefaultValues()
    {
        Enumeration usersEnum = this._users.elements();
        UserNode currentUser;

        boolean updated = false;

        Utility.debug( 10, "Setting default values: starting" );

        // create the default user in hash if one does not already exist
        // and then add in some default values for our required variables
        if ( !this._users.containsKey( UserNode.DEFAULT_USER ) )
        {
            Utility.debug( 7, "Adding default user ( as one does not currently exist )" );

            try
            {
                this.addUser( "user(name=\"[Default User]\",licences=\"" + UserNode.LICENCE_NONE + "\")" );
                updated = true;
            }
            catch ( UserException Uex )
            {
                Utility.monitor( 0, "Unable to add default user, exiting: " + Uex.getMessage() );
                Utility.debug( 0, "Unable to add default user, exiting" );
            }
        }
        // since we always verify the default user on startup
        // reset its licence to LICENCE_NONE
        else
        {
            UserNode user = ( UserNode ) this._users.get( UserNode.DEFAULT_USER );
            user.setProperty( UserNode.LICENCE, "" + UserNode.LICENCE_NONE );
        }

        while ( usersEnum.hasMoreElements() )
        {
            Utility.debug( 11, "Setting licence values:starting" );

            if ( ( currentUser = ( UserNode ) usersEnum.nextElement() ) != null )
            {
                Utility.debug( 11, "adding user licence information for: " + currentUser );

                // set defaults
                if ( !currentUser.hasProperty( UserNode.LICENCE ) )
                {
                    currentUser.setProperty( UserNode.LICENCE, String.valueOf( this.getDefaultLicenceValue() ) );
                    updated = true;
                }
            }
            else
            {
                Utility.debug( 11, "null user warning" );
            }
        }

        return updated;
    }

    /**
     * get the default value for the licence property for user accounts
     * <P>
     * uses the "default.userlicences" property for this
     * returns an integer greater than 0,
     * or UserNode.LICENCE_ANY if "default.userlicences" has not been defined
     * @return Integer indicating licence
     */

    public int getDefaultLicenceValue()
    {
        Integer licenceNum = Integer.getInteger( "default.userlicences", new Integer( UserNode.LICENCE_ANY ) );

        return ( licenceNum.intValue() < 1 ) ? UserNode.LICENCE_ANY : licenceNum.intValue();
    }

    /**
     * returns a list of usernames that reside in the UserTable
     *
     * @return array of String - the usernames
     */

    public String[] getUserNames()
    {
        String[] userNames = new String[_users.size()];
        int i = 0;

        Enumeration userEnum = _users.keys();

        while ( userEnum.hasMoreElements() )
        {
            userNames[ i++ ] = ( String ) userEnum.nextElement();
        }

        return userNames;
    }

    /**
     * returns a list of usernames that reside in the UserTable as a List object
     *
     * @return a List of the users in String objects
     */
    public List getUserNamesList()
    {
        List userNamesList = new ArrayList();

        Enumeration userEnum = _users.keys();

        while ( userEnum.hasMoreElements() )
        {
            userNamesList.add( ( String ) userEnum.nextElement() );
        }

        return userNamesList;
    }

    /**
     * returns 'true' if the requested user is to be found within the
     * user table, false otherwise.
     *
     * @return whether or not the requested <CODE>user</CODE> exists.
     */
    public boolean userExists( String user )
    {
        if ( user == null )
        {
            return false;
        }

        return this._users.containsKey( user );
    }

    /**
     * get the data source name of a given user
     *
     * @param userName the user
     * @return the user's datasource, or the default datasource if it is not set
     */
    public String getUserDataSource( String userName )
    {
        String dataSource = null;

        // attempt to get datasource of user
        try
        {
            dataSource = this.getProperty( userName, "datasource" );
        }
        catch ( UserException Uex )
        {
            dataSource = null;
        }

        // since user does not have a data source, we assign it default datasource
        if ( dataSource == null )
        {
            try
            {
                NCWDataSource ds = this._dataSourceFactory.getDefaultDataSource();
                dataSource = ds.getName();
            }
            catch ( Exception e )
            {
                e.printStackTrace();
            }
        }
        return dataSource;
    }

}
