/*
 * Manages the webtop's user records, which are held in a UserTable loaded from and saved to a
 * password file, and links them to the security provider's roles and to ObjectServer data sources.
 * A single instance is created when the class loads. Its constructor runs init, which registers
 * the object as the "user" XML-RPC handler, loads the password file, merges stored preferences and
 * writes the file back if default values were added. Most mutators change the table, then either
 * rewrite the whole file through writePasswords or hand managed preferences to the preferences
 * manager, and notify registered UserChangeListeners through fireChangeEvent. ObjectServer lookups
 * go through the data source factory, using the data source name stored for each user in the
 * table.
 */
package com.velvedex.wave.acl;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.WAVEDataParser;
import com.velvedex.ncw.acl.NCWUserManager;
import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceException;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.NCWSimpleSQLUpdateRequest;
import com.velvedex.ncw.datasource.NCWUpdateResponse;
import com.velvedex.ncw.datasource.config.NCWOSAuthenticationType;
import com.velvedex.ncw.datasource.config.NCWOSConfig;
import com.velvedex.ncw.datasource.config.NCWOSProperty;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.preferences.UserPreferences;
import com.velvedex.ncw.preferences.UserPreferencesManager;
import com.velvedex.ncw.preferences.UserPreferencesManagerException;
import com.velvedex.wave.autoadmin.xml_rpc.AutoAdminXMLRPCServer;
import com.velvedex.wave.utility.FileFormatException;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.ParsedElement;
import com.velvedex.wave.utility.TimeZoneConstants;
import com.velvedex.wave.utility.UserDefaultsProperties;
import com.velvedex.wave.utility.Utility;
import com.velvedex.wave.utility.WebtopProps;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

import org.apache.jetspeed.om.security.JetspeedUser;

public class UserBox
{
    /**
     * In-memory user records. init replaces this with a fresh table, and every method reads it
     * through getUsersTable, so setUsersTable swaps the table for all later calls.
     */
    private UserTable _users;

    /**
     * Results of allowUser. USER_DENY is returned only when the role check throws.
     */
    public static final int      USER_DENY         = 0;
    public static final int      USER_USER         = 1;
    public static final int      USER_ADMIN        = 2;

    /**
     * User kinds. getType in this class returns only USER_REMOTE, USER_LOCAL or USER_NONE.
     * USER_NIS is also compared against the ObjectServer privilege type in addOSUsers.
     */
    public static final int      USER_NONE         = 0;
    public static final int      USER_NOPASSWORD   = 1;
    public static final int      USER_LOCAL        = 2;
    public static final int      USER_REMOTE       = 3;
    public static final int      USER_NIS          = 4;

    public static final int      AEL_NONE          = 0;         // no access to AEL
    public static final int      AEL_RESTRICT      = 1;         // reduced features access to AEL
    public static final int      AEL_FULL          = 2;         // full access to AEL

    /**
     * Change kinds, passed to fireChangeEvent and selecting the table update in modifyUser. The
     * switch there handles password, licences, licence band and filter. The other kinds only
     * persist and fire the event.
     */
    public static final int      USER_PASSWORD_CHANGE     = 0;
    public static final int      USER_LICENCES_CHANGE     = 1;
    public static final int      USER_FILTER_CHANGE       = 2;
    public static final int      USER_DELETE_CHANGE       = 3;
    public static final int      USER_ADD_CHANGE          = 4;
    public static final int      USER_PROPERTY_CHANGE     = 5;
    public static final int      USER_TIMEZONE_CHANGE     = 6;
    public static final int      USER_LICENCES_BAND_CHANGE= 7;
    /**
     * Listener registry created in init. Listeners are keys with a dummy "" value, so a listener
     * added twice is stored and notified once.
     */
    private Hashtable _userChangeListeners = null;

    protected NCWDataSourceFactory _dsFactory = null;

	/**
	 * Path of the password file, resolved from the "passwd.file" property in init. writePasswords
	 * also derives the ".bak" name from it.
	 */
	String passwdsFileName;
	String tmpFileName;

	/**
	 * Stored as the filter when a filter is cleared, so isValidFilter later reports it as no
	 * filter.
	 */
	private static final String _emptyString = "";

	/**
	 * Defaults file. Its property names drive which attributes modifyUser applies, and its values
	 * fill in missing ones for new users.
	 */
	private static UserDefaultsProperties userDefProp =
		UserDefaultsProperties.getInstance();

	public static final String NO_PASSWORD = "no password";
	public static final String LOCAL_PASSWORD = "local password";
	public static final String SERVER_VALIDATED = "server validated";
	/**
	 * Accepted values of the "type" attribute in modifyUser(Vector), matched exactly and
	 * case-sensitively by isValidType.
	 */
	protected String[] _userTypes = {
			NO_PASSWORD,
			SERVER_VALIDATED,
			LOCAL_PASSWORD
		};

	public static String NCW_ADMIN = "ncw_admin";
	public static String NCW_USER = "ncw_user";
	public static String NCW_DT = "netcool_rw";
	public static String NCW_RO = "netcool_ro";
	public static String NGF_USER = "user";
	/**
	 * Read once at the end of init and validated to "0" or "1". "0" makes retrieveUsers query the
	 * provider by role instead of checking each user's roles.
	 */
	private String userReloadMode;
	/**
	 * Lazily filled caches. After the first getter call, a changed property is not re-read.
	 */
	private Integer userGlobalFilterMode;
	private Integer userGlobalViewMode;

	/**
	 * Private, so the static instance below is the only object. Construction performs the full
	 * file load in init.
	 */
	private UserBox () {
		init();
    }

    public UserTable getUsersTable()
    {
		return _users;
    }

    public void setUsersTable(UserTable usersTable)
    {
		_users = usersTable;
    }
	/**
	 * Created during class initialisation. Static initialisers run in textual order, so
	 * userDefProp above is already set when init runs, but any static field declared below this
	 * line would still be null.
	 */
	private static UserBox instance = new UserBox();


    protected void setDataSourceFactory(NCWDataSourceFactory factory) {
        this._dsFactory = factory;
    }


    protected NCWDataSourceFactory getDataSourceFactory() {
        return this._dsFactory;
    }

    /**
     * Returns the eagerly built instance. The file and preferences are already loaded by the time
     * any caller can reach it.
     */
    public static UserBox getInstance()
    {
		return instance;
    }

    public void init()
    {
		// Registering here makes the public methods of this object callable under the "user"
		// handler name as soon as construction starts.
		AutoAdminXMLRPCServer _xmlrpc = AutoAdminXMLRPCServer.getInstance();
        setDataSourceFactory(NCWDataSourceFactory.getInstance());

		_xmlrpc.addHandler("user", this);
        // Capacity only. The table grows past 89 listeners.
        _userChangeListeners = new Hashtable(89);
		passwdsFileName = WebtopProps.getInstance().getFileProperty(
			"passwd.file");

        FileInputStream in = null;

        Utility.debug(7, "loading users..");

        try
        {
            // The table is created before the file is opened. A missing or unreadable file then
            // leaves an empty table rather than a null one.
            setUsersTable(new UserTable());
	    	in = new FileInputStream(passwdsFileName);

            getUsersTable().load(in);
        }
        catch (java.io.IOException ioe)
        {
            // Load failures are only logged. init continues with whatever the table holds, and
            // setDefaultValues below may then add defaults and rewrite the file.
            LogFile.println("Unable to load passwds file.");
        }
        catch (FileFormatException FFex)
        {
			LogFile.println("Unable to load passwds file due to format error.");
        }
        finally
        {
             // Closing happens in finally so the stream is released even when load throws a
             // FileFormatException.
             try
             {
             	if (in != null)
             	{
                  in.close();
             	}
             }
             catch (java.io.IOException e)
             {
				LogFile.println("Unable to close passwds file");
             }
        }

        Utility.debug(7, "loading user preferences..");
        // Preferences are merged after the file load so they are attached to the users just read.
        UserPreferencesManager.getInstance().addPreferencesToUserTable(getUsersTable());
        Utility.debug(7, "loaded users");

		// setDefaultValues returns true when it changed the table. Only then is the file
		// rewritten, which avoids a write on every start.
		if (getUsersTable().setDefaultValues()) {
			writePasswords();
		}
	    userReloadMode = getUserReloadMode();
    }

    /**
     * Retrieves the list of users from the security provider.
	 */
    private Collection retrieveUsers() throws UserException
    {
        // Builds the list of names the provider reports with the user or admin role. It also adds
        // any of those that are missing from the table, without writing the file.
        Utility.debug(3, "Retrieving users...");
        // In mode "0" the provider filters by a role expression, so every returned user is
        // accepted. In mode "1" all users are fetched and each is kept only if hasRole confirms
        // the user or admin role.
        boolean useAccReload = "0".equals(userReloadMode);
        Iterator users = useAccReload
            ? NCWUserManager.getUsers("role='" + NCWUserManager.NCW_USER + "' OR role='" + NCWUserManager.NCW_ADMIN + "'")
            : NCWUserManager.getUsers();

        String userName;
        // Initial capacity only. More than 500 names still fit.
        Collection userList = new ArrayList(500);
        while (users.hasNext()) {
            JetspeedUser user = (JetspeedUser) users.next();
            userName = user.getUserName();
            if (useAccReload || NCWUserManager.hasRole(userName, NCWUserManager.NCW_USER)
                || NCWUserManager.hasRole(userName,NCWUserManager.NCW_ADMIN))
            {
                userList.add(userName);
                // Passing false skips writing the file for each added user. reLoadUsers writes
                // once in its finally block.
                if (!getUsersTable().userExists(userName)) {
                    // Note that addUser(...) will add the user to the users table as well
                    addUser(userName, user.getPassword(), false);
                }
            }
        }
        Utility.debug(3, "Users retrieved.");
        return userList;
    }

	/**
	 * Synchronises the table with the provider. New provider users are added by retrieveUsers, and
	 * table users the provider no longer lists are deleted, except "[Default User]".
	 */
	public void reLoadUsers() throws UserException
	{
		try {
    		Collection userList = retrieveUsers();
            UserTable oldUt = getUsersTable();

			String [] names = oldUt.getUserNames();
			for (int i=0; i<names.length; i++ )
			{
				if (!userList.contains(names[i])
                    && !"[Default User]".equals(names[i]))
				{  	// delete this user
					// Deleting with false defers the file write. The delete also strips the user
					// from all ACLs and fires USER_DELETE_CHANGE before the preferences are
					// removed.
					deleteUser(names[i], false);
					UserPreferencesManager.getInstance().deletePreferences(names[i]);
				}
			}
		}
		catch (Exception e)
		{
			Utility.debug(1, "UserBox.reLoadUsers() Unable to reload users from "
			    + "security manager - " + e.getMessage());
			// Any failure, including one from a single deletion, stops the loop and is rethrown as
			// a UserException. Deletions already done are kept.
			throw new UserException("UserBox.loadUser() Unable to reload users "
			    + "from security manager - " + e.getMessage());
		}
		finally
		{
			// The file is written in finally, so additions and deletions made before a failure are
			// still persisted.
			writePasswords();
		}
	}

    /**
     * Returns "0" or "1". A missing or non-numeric value makes parseInt throw
     * NumberFormatException, and any number outside 0..1 is also replaced. For example, "2" logs a
     * warning and yields "0".
     */
    private String getUserReloadMode() {
        String reloadMode = WebtopProps.getInstance().
                            getProperty("users.reload.mode");
        int reloadModeInt = 0;

        boolean invalidValue = false;
        try {
            reloadModeInt = Integer.parseInt(reloadMode);
        } catch (NumberFormatException nfe) {
            invalidValue = true;
        }
        if (invalidValue || reloadModeInt < 0 || reloadModeInt > 1) {
            LogFile.println("WARNING UserBox.addUsers(): Invalid property value: " +
                                reloadMode);
            reloadMode = "0";
        } // End if ()
        return reloadMode;
    } // End getUserReloadMode()

    /**
     * Parses defaultMode first, so the default itself must be numeric. For example, key value "5"
     * or an unset key with default "1" logs a warning and gives 1.
     */
    private Integer getPropertyModeValue(String key, String defaultMode) {
        String globalMode   = WebtopProps.getInstance().
                            getProperty(key);
        boolean invalidValue = false;
        int mode = Integer.parseInt(defaultMode);
        try {
            mode = Integer.parseInt(globalMode);
        } catch (NumberFormatException nfe) {
            invalidValue = true;
        }
        if (invalidValue || mode < 0 || mode > 1) {
            LogFile.println("WARNING UserBox.addUsers(): Invalid property value: " +
                                globalMode);
            mode = Integer.parseInt(defaultMode);
        } // End if ()
        return new Integer(mode);
    } // End getPropertyModeValue()

    /**
     * The value is computed on first use from "users.global.filter.mode", with default 1, and kept
     * for the life of the singleton.
     */
    public Integer getUserGlobalFilterMode() {
        if (userGlobalFilterMode == null) {
            userGlobalFilterMode = getPropertyModeValue("users.global.filter.mode", "1");
        }
        return userGlobalFilterMode;
    } // End getUserGlobalFilterMode()

    public Integer getUserGlobalViewMode() {
        if (userGlobalViewMode == null) {
            userGlobalViewMode = getPropertyModeValue("users.global.view.mode", "1");
        }
        return userGlobalViewMode;
    } // End getUserGlobalViewMode()

	/**
	 * Rotates the files: the existing .bak is moved to a temp file, the current file becomes .bak,
	 * and the table is saved under the main name. If the save fails, the renames are reversed. The
	 * temp copy is deleted at the end either way.
	 */
	private void writePasswords()
	{
	    FileOutputStream out = null;

		File sf1 = new File(passwdsFileName);
		File sf2 = new File(passwdsFileName + ".bak");

		String rootdir = WebtopProps.getInstance().getFileProperty("users.directory");

	    // The temp name is chosen to differ from every entry in the directory, so moving the old
	    // backup there cannot overwrite another file.
	    File tf = genTempFile(rootdir);

        // On the first write, when no .bak exists yet, this rename does nothing and renameTo just
        // returns false.
        sf2.renameTo(tf);

		sf1.renameTo(sf2);

        try
        {
            out = new FileOutputStream(passwdsFileName);

            getUsersTable().save(out);
        }
        catch (java.io.IOException e)
		{
			LogFile.println("Error saving password properties");

            // Restores the previous state: the last good file moves back from .bak to the main
            // name, and the older backup moves back from the temp file.
            sf2.renameTo(sf1);
            tf.renameTo(sf2);
		}
		finally
		{
			try
			{
				if (out != null)
				{  out.close();  }
			}
			catch (java.io.IOException e)
			{
			   LogFile.println("Unable to close passwds file");
			}
		}

        // delete temporary backup
        tf.delete();
	}

	/**
	 * Decides only from roles: the admin role gives USER_ADMIN and any other user gives USER_USER.
	 * USER_DENY is returned only if the role lookup throws.
	 */
	public int allowUser(String user, String pass)
	{
	    try {
		    if (! NCWUserManager.hasRole(user, NCWUserManager.NCW_ADMIN)
    	            )
    		{
    		    return USER_USER;
    		}

    		return USER_ADMIN;

	    } catch (Exception e) {
	        Utility.debug(1, "UserBox.allowUser() Error checking user's role - "
	            + e.getMessage());
        }

	    return USER_DENY;
	}

	/**
	 * Makes no change. It logs the call and returns a text starting with "Error:" so remote
	 * callers get a readable refusal.
	 */
	public String addAllOSUsers(Vector osdata)
	{

		StringBuffer sb = new StringBuffer();

	    LogFile.println("WAAPI: addAllOSUsers called, command removed");
	    sb.insert(0,"Error: addAllOSUsers is no longer supported\n");

		return sb.toString();
	}



	/**
	 * Adds an ObjectServer-validated user with a password marker: "%" for NIS users, "*"
	 * otherwise. It then copies the ObjectServer filter with a file write and event, and applies
	 * the default homepage, licences and licence band, each of which may rewrite the file again.
	 */
	protected void setOSUserProperties(String userName, String dataSourceName) throws UserException {
		// for nis users the password must be set to %
		if (isNISUser(userName, dataSourceName)) {
			getUsersTable().addUser(userName, "%", dataSourceName);
		} else {
			getUsersTable().addUser(userName, "*", dataSourceName);
		}
		modifyUser(userName, getOSUserFilter(userName), UserBox.USER_FILTER_CHANGE, true);
		setUserProperty(userName, "homepage", userDefProp.getProperty("homepage"));
		setUserProperty(userName, "licences", userDefProp.getProperty("licences"));
		setUserProperty(userName, "license_band", userDefProp.getProperty("license_band"));
	}

	/**
	 * Adds the users configured on the data source that are not already in the table. Entries
	 * whose privilege type is USER_NIS or Integer.MIN_VALUE are skipped. Failures for one user are
	 * appended to sb and do not stop the others.
	 */
	private String addOSUsers(String dataSource, StringBuffer sb) {
		NCWOSConfig config = null;
		try {
			NCWDataSource ds =  (NCWDataSource)getDataSourceFactory().getDataSource(dataSource);
			config = (NCWOSConfig)ds.getDataSourceConfig();
		} catch (Exception Ex) {
			Utility.printStackTrace(Ex);
		}
		com.velvedex.ncw.datasource.config.NCWOSUsers osUsers =
				  config.getUsers();
		java.util.List users = osUsers.getUserList();
		Iterator iterator = users.iterator();
		String userName = null;
		com.velvedex.ncw.datasource.config.NCWOSUserPrivilege privilege = null;
		com.velvedex.ncw.datasource.config.NCWOSUser user = null;
		int type = 0;
		while (iterator.hasNext()) {
			try {
				user = (com.velvedex.ncw.datasource.config.NCWOSUser)
							 iterator.next();
				userName = user.getUsername();
				type = user.getPrivilege().getType();
				if ((type != UserBox.USER_NIS)
						&& (type != Integer.MIN_VALUE)
						&& (!getUsersTable().userExists(userName))) {
					setOSUserProperties(userName, dataSource);
				}
			} catch (Exception pe) {
				// After a failure, a user that is now in the table is removed as a partial
				// addition. If the message contains "existing", the user was already present and
				// is left in place.
				if (getUsersTable().userExists(userName)

						// leave users that already existed in place
						&&
						(pe.getMessage().indexOf("existing") == -1)) {

					// remove the partially added user
					try {
						getUsersTable().deleteUser(userName);
					} catch (UserException e) {
						sb.append("\nCannot add OS user ").append(userName).
							append(" - ").append(e.getMessage());
					}


				}

				sb.append("\nCannot add OS user ").append(userName).
					append(" - ").append(pe.getMessage());
			}
		}

		// The returned text includes whatever sb held on entry, followed by the new error lines.
		return sb.toString();
	}


	/**
	 * Builds a text listing: a title line, a line of stars, then one provider user per line for
	 * those holding the user role. The parameter is not read.
	 */
	public String getList(Vector ignor)
	{
		StringBuffer message = new StringBuffer();
		String name, title;

		try {
			Iterator s = NCWUserManager.getUsers();
			title = "\nWebtop users hosted on GUI Foundation\n";
			message.append(title);
			message.append(Utility.appendStars());
			while(s.hasNext()) {
                name = ((JetspeedUser)s.next()).getUserName();
				if (NCWUserManager.hasRole(name, NCWUserManager.NCW_USER))
					message.append("\n").append(name);
			}
		} catch (Exception e) {
			// On a provider failure, the text already built is kept and this message is appended,
			// so partial listings can precede it.
			message.append("Cannot list users - error getting users from security manager");
		}
		return message.toString();
	}


	/**
	 * Reloads from the provider first, so the summary reflects current users. On a reload failure,
	 * it returns a one-element array holding an empty string instead of throwing.
	 */
	public String[] getUsers(NCWTranslator translator)
	{
		try
		{
			Utility.debug(7, "reloading users from machdesktop...");
			reLoadUsers();
			String [] userDetails = getUsersTable().getUserSummary(translator);
			return Utility.sortStringArray(userDetails);
		}
		catch (UserException Uex)
		{
			LogFile.println(Uex.getMessage());
			String [] tmp = {""};
			return tmp;
		}
	}

	/**
	 * Lists table users, excluding "[Default User]", sorted through Utility.sortStringArray.
	 * Unlike getUsers, it does not reload from the provider. The translator is not used.
	 */
	public String[] getUserNames(NCWTranslator translator)
	{
		List userNameList        = getUsersTable().getUserNamesList();
		String[] usersString     = null;

		userNameList.remove("[Default User]");
		usersString = (String[])(String [])userNameList.toArray(new String[userNameList.size()]);

		return Utility.sortStringArray(usersString);
	}

	/**
	 * Maps each user name to its stored "filter" property, prefixed by andString when that is
	 * non-null. For example, andString "A AND " with filter "B" maps the user to "A AND B". Users
	 * with a null or empty filter are left out.
	 */
	public Hashtable getAllUserFilters(String andString)
	{
		String		filter;
		int		max;
		Hashtable	userFilters;
		String[]	userNames;

		userFilters = new Hashtable(89);
		userNames = getUsersTable().getUserNames();

		max = userNames.length;
		for (int i=0; i < max; i++)
		{
			try
			{
			    if ((filter = getUsersTable().getProperty(userNames[i], "filter")) != null && isValidFilter(filter))
			    {
					if (andString != null)
					{
					    userFilters.put(userNames[i], andString + filter );
					}
					else
					{
				    	userFilters.put(userNames[i], filter );
					}
			    }
			}
			catch (UserException Uex)
			{
				// A lookup failure for one user is printed and skipped, so the other users still
				// appear in the result.
				Utility.printStackTrace(Uex);
			}
		}
		return userFilters;
	}


	/**
	 * Returns null for a null argument, or when the table lookup throws. The table decides what a
	 * missing property yields.
	 */
	public String getUserProperty(String userName, String property)
	{
		String value = null;
		if ( (userName == null) || (property == null) )
		{
			return null;
		}
		try
		{
			value = getUsersTable().getProperty(userName, property);
		}
		catch (UserException Uex)
		{
			Utility.printStackTrace(Uex);
			return null;
		}
		return value;
	}

	/**
     * update the user's property with the given value.
	 */
	public void setUserProperty(String userName, String property, String value) throws UserException {
		getUsersTable().setProperty(userName, property, value);
		fireChangeEvent(USER_PROPERTY_CHANGE, property, userName);

		// managed preferences are persisted by the preferences manager
		UserPreferencesManager userPreferencesManager = UserPreferencesManager.getInstance();
		if (userPreferencesManager.isPreferenceManaged(property)) {
			UserPreferences userPreferences = userPreferencesManager.getPreferences(getUsersTable(), userName);
			userPreferences.setPreference(property, value);
			try {
				userPreferencesManager.savePreferences(userName, userPreferences);
			} catch (UserPreferencesManagerException e) {
				// A failed preference save is only logged. The table and listeners already hold
				// the new value.
				LogFile.println("Error during saving user preferences for " + userName);
				Utility.printStackTrace(e);
			}
		} else {
			writePasswords();
		}
	}

	/**
     * update the user's object server with the given value.
	 */
	public void setUserDataSource(String userName, String dataSource) throws UserException
	{
		NCWOSConfig config = null;
		com.velvedex.ncw.datasource.config.NCWOSUsers osUsers 			= null;
		com.velvedex.ncw.datasource.config.NCWOSUser osUser 			= null;

		if ( (userName == null) || (dataSource == null) )
		{
            throw new UserException("User or datasource name unspecified");
		}

        try
		{
			config = (NCWOSConfig) getDataSourceFactory().getDataSource(dataSource).getDataSourceConfig();
			osUsers = config.getUsers();
			osUsers.resync();
		}
		catch (Exception Ex)
		{
			Utility.printStackTrace(Ex);
		}

		try {
			// If the config lookup above failed, osUsers is still null, so this call throws and is
			// reported as the same missing-user UserException.
			osUser = osUsers.getUser(userName);
		}
		catch (Exception Ex) {
			throw new UserException("Unable to set user's ObjectServer " + userName
					+ ". This user not exist in the ObjectServer!");
		}

		if ( osUser == null)
		{
			throw new UserException("Unable to set user's ObjectServer " + userName
					+ ". This user not exist in the ObjectServer!");
		}

		setUserProperty(userName, "datasource", dataSource);
	}

	/**
	 * Reads the filter configured for the user on the data source named in the table. It returns
	 * the filter only when that filter is enabled, and null for a null name or for any lookup
	 * failure, such as an unknown data source or user.
	 */
	public String getOSUserFilter( String userName)
	{
		String dataSourceName = null;
		NCWOSConfig config = null;
		com.velvedex.ncw.datasource.config.NCWOSUsers osUsers 	= null;
        com.velvedex.ncw.datasource.config.NCWOSUser osUser 			= null;
		com.velvedex.ncw.datasource.config.NCWOSUserFilter osUsersFilter = null;
		String restrictionFilterString = null;
        if (userName != null)
		{
            try
			{
				dataSourceName = getUsersTable().getUserDataSource(userName);
				NCWDataSource ds =  (NCWDataSource)getDataSourceFactory().getDataSource(dataSourceName);
				config = (NCWOSConfig)ds.getDataSourceConfig();
				osUsers = config.getUsers();

				osUser = osUsers.getUser(userName);
				osUsersFilter = osUser.getUserFilter();
				if (osUsersFilter.filterEnabled()) {
					restrictionFilterString = osUsersFilter.getFilter();
				}
			}
			catch (Exception e)
			{
				Utility.printStackTrace(e);
			}
        }
		return restrictionFilterString;
	} // End of getOSUserFilter()

	/**
	 * Remote users take their filter from the ObjectServer and other users from the table's
	 * "filter" property. An empty or missing result is returned as null.
	 */
	public String getUserFilter(String userName)
	{
		String userFilter = null;
		getUsersTable().getUserDataSource(userName);
        if (userName != null)
		{
            try
			{
			    // ObjectServer users have their filter held in the OS
				if (getType(userName) == USER_REMOTE || getType(userName) == USER_NIS) {
					userFilter = getOSUserFilter(userName);
				}
				else {
					userFilter = getUsersTable().getProperty(userName,"filter");
				}

				if (!isValidFilter(userFilter)) {
					userFilter = null;
				}
			}
			catch (Exception e)
			{
				Utility.printStackTrace(e);
			}
        }
		return userFilter;
	}

	private void changeUsersFilter(String userName,String newValue) throws UserException{
		// Null and empty values are both stored as the empty string, which isValidFilter treats as
		// no filter.
		if (newValue != null && newValue.length() != 0) {
    	    getUsersTable().modifyUser(userName,"filter",newValue);
		} else {
			getUsersTable().modifyUser(userName, "filter", _emptyString);
		}

	}

	/**
	 * True only for a non-null, non-empty string. Whitespace-only filters count as valid.
	 */
	private boolean isValidFilter(String filter) {
		if (filter == null) {
			return false;
		} else {
			if (filter.length() == 0) {
				return false;
			} else {
				return true;
			}
		}
	}

	public String getDefaultUserName()
    {
    	return  "[Default User]";
    }


	/**
	 * Makes no change. It logs the call and returns an "Error:" text.
	 */
	public String addUser(Vector userdata)
	{

		StringBuffer sb = new StringBuffer();

	    LogFile.println("WAAPI: addUser called, command removed");
	    sb.insert(0,"Error: addUser is no longer supported\n");

		return sb.toString();
	}

	/**
	 * Accepts only the ObjectServer password markers "*" or "%". The entry is always added with
	 * "*", and the marker is switched to "%" afterwards if the ObjectServer reports NIS
	 * authentication. It writes the file but fires no event.
	 */
	public void addOSUser(String username, String password, String dataSource)
           throws UserException
	{
		if (!(password.equals("*") || password.equals("%")))
		{
			throw new UserException("Attempt to add ObjectServer validated user "
		                     + username + ", from ObjectServer " + dataSource + " failed.");
		}

		getUsersTable().addUser(username, "*", dataSource);

		if (isNISUser(username, dataSource)) {
			getUsersTable().setProperty(username, "passwd", "%");
		}

		writePasswords();
	}


	/**
	 * Adds a table entry with the given password. No change event is fired, and the file is
	 * written only when updatePasswds is true.
	 */
	public void addUser(String username, String password, boolean updatePasswds) throws UserException
	{
		getUsersTable().addUser(username, password);

		if (updatePasswds)
			writePasswords();
	}

	/**
	 * Standardizes the name through TimeZoneConstants, then does an exact linear search of the JDK
	 * time zone IDs.
	 */
	public boolean isValidTimezone(String timezone)
	{
		String stz = TimeZoneConstants.getStandardizedTimeZone(timezone);
		String timezoneOptions[] = TimeZone.getAvailableIDs();

		for (int t = 0; t < timezoneOptions.length; t++)
		{
			if (stz.equals(timezoneOptions[t]))
			{
				return true;
			}
		}
		return false;
	}

	public boolean isValidType(String type)
	{
		for (int t = 0; t < _userTypes.length; t++)
		{
			if (type.equals(_userTypes[t]))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true unless the data source's RestrictPasswords property is true. In that case the
	 * trimmed password needs at least 8 characters, a digit and a non-digit. For example,
	 * "abcd1234" passes, "12345678" fails for lack of a non-digit, and "abc12" fails on length.
	 */
	public boolean isValidOSPassword(String password, String dataSource) {
       String pwd = password.trim();
       boolean restrictPasswords = false;
       boolean isValid = true;
	   try {
		   NCWDataSource ds = _dsFactory.getDataSource(dataSource);
		   restrictPasswords = ((NCWOSConfig) ds.
								getDataSourceConfig()).getProperties().
			   getProperty("RestrictPasswords").
			   getBooleanValue();
	   } catch (Exception e) {
		   // If the property cannot be read, for example because the data source is unknown, no
		   // restriction applies.
		   restrictPasswords = false;
	   }

	   if (restrictPasswords) {
           isValid = false;
           boolean lengthValid = false;
           boolean containsNum = false;
           boolean containsChar = false;

           if (pwd.length() >= 8) {
               lengthValid = true;
               for (int i = 0; i < 10; i++) {
                   if (pwd.indexOf("" + i) != -1) {
                       containsNum = true;
                       break;
                   }
               }
               for (int i = 0; i < pwd.length(); i++) {
                   if ("1234567890".indexOf(pwd.charAt(i)) == -1) {
                       containsChar = true;
                       break;
                   }
               }
           }
           if (lengthValid && containsNum && containsChar) {
               isValid = true;
           }
       }

       return isValid;
	}


	/**
	 * True for the marker values "*", "-" and "%". getPassword treats these as not being real
	 * local passwords.
	 */
	public boolean isInValidPwd(String passwd)
	{
		String pwd = passwd.trim();
		return (pwd.equals("*") || pwd.equals("-") || pwd.equals("%"));
	}

	public String changeTimezone(Vector userdata)
	{
		StringBuffer sb = new StringBuffer();
		LogFile.println("WAAPI: changeTimezone called, command removed");
		sb.insert(0,"Error: changeTimezone is no longer supported\n");
		return sb.toString();
	}

	/**
	 * Refuses "[Default User]" and the unmodifiable "root". A user missing from the table is added
	 * with an empty password and the file is written, so later modifications have an entry to
	 * update.
	 */
	public void validateUserName(String userName) throws UserException {
		if (userName.equals("[Default User]"))
		{
			throw new UserException("Cannot modify [Default User]");
		}

		if (! isModifiable(userName))
		{
			throw new UserException("Cannot modify root.");
		}

		if (! getUsersTable().userExists(userName))
		{
			addUser(userName, "", true);
		}
	}

	public String changePassword(Vector userdata)
	{
		StringBuffer sb = new StringBuffer();
		LogFile.println("WAAPI: changePassword called, command removed");
		sb.insert(0,"Error: changePassword is no longer supported\n");
		return sb.toString();
	}


	/**
	 * Delegates with no old password. The data source is resolved from the table in the
	 * three-argument overload.
	 */
	public boolean updateOS(String user, String pwd)
     {
		getUsersTable().getUserDataSource(user);
		return updateOS(user, pwd, null);
	}

	public boolean updateOS(String user, String pwd, String oldPwd) {
		String dataSource = getUsersTable().getUserDataSource(user);
		return updateOS(user, pwd, oldPwd, dataSource);
	}

	/**
	 * Requires getType to report a remote or NIS user and the user's data source to be available.
	 * It then returns true when the ServerMajorRel property is 7 or above, or else when PAMEnabled
	 * is true. Any exception, such as a missing ServerMajorRel property, gives false.
	 */
	public boolean isPAMModifiable(String user) {
		boolean isModifiable = false;

		int type = getType(user);        // local, no pwd, remote, nis
		if (type != USER_NIS && type != USER_REMOTE) {
			return isModifiable;
		}

		String dataSource = getUsersTable().getUserDataSource(user);
		try {
			NCWDataSource ds = _dsFactory.getDataSource(dataSource);
			if (ds != null && ds.isInAvailable()) {
				NCWOSProperty serverMajorRel = ( (NCWOSConfig) ds.getDataSourceConfig()).getProperties().getProperty("ServerMajorRel");
				if (serverMajorRel.getIntegerValue() >= 7) {
					isModifiable = true;
				} else {
					NCWOSProperty pam = ( (NCWOSConfig) ds.getDataSourceConfig()).getProperties().getProperty("PAMEnabled");
					if (pam != null && pam.getBooleanValue()) {
						isModifiable = true;
					}
				}
			}
		}
		catch (Exception e) {
			Utility.printStackTrace(e);
			isModifiable = false;
		}
		return isModifiable;
	}

	// doubles single quotes so a value stays inside its SQL string literal
	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Sends a password statement to the ObjectServer and returns true only when the update status
	 * is 0. A password rejected by isValidOSPassword returns false before any connection is made.
	 */
	public boolean updateOS(String usr, String pwd, String oldPassword, String dataSource)
	{
		if (!isValidOSPassword(pwd, dataSource)) {
				return false;
		}

		String sqlChangePassword = "password '" + usr + "','" + pwd + "'; sync table master.names;";
		// In MessageFormat, '' produces one literal quote, so ''{0}'' yields the argument inside
		// single quotes. For example, user ann and password x give: password 'ann','x'; sync table
		// master.names;
		final String BASIC_CHANGE_PASSWORD_SQL = "password ''{0}'',''{1}''; sync table master.names;";
		final String PAM_CHANGE_PASSWORD_SQL= "password ''{0}'',''{1}'',''{2}''; sync table master.names;";

		boolean updated = false;
		NCWUpdateResponse response = null;
		NCWDataSource ds = null;
		try {
			ds = (NCWDataSource)(_dsFactory.getDataSource(dataSource));
			// in case old system falls back to old procedure
			if (!isPAMModifiable(usr)) {
				Object[] args = {escapeQuotes(usr), escapeQuotes(pwd)};
				sqlChangePassword = MessageFormat.format(BASIC_CHANGE_PASSWORD_SQL, args);
				LogFile.println("Changing ObjectServer '" + ds.getName() + "' password for user '" + usr + "'.");
			} else {
				if (oldPassword == null) {
					// The three-argument form always needs an old password, so a missing one is
					// sent as an empty string.
					oldPassword = "";
				}
				Object[] args = { escapeQuotes(usr), escapeQuotes(oldPassword), escapeQuotes(pwd)};
				sqlChangePassword = MessageFormat.format(PAM_CHANGE_PASSWORD_SQL, args);
				LogFile.println("Changing password (via PAMEnabled ObjectServer '" + ds.getName() +  "') for user '" + usr + "'.");
			}

			NCWSimpleSQLUpdateRequest request = new NCWSimpleSQLUpdateRequest(sqlChangePassword);
			response = ds.doUpdate(request);
			if (response.getStatus() == 0) {
				updated = true;
				LogFile.println("Password changed for user " + usr + ".");
			} else {
				LogFile.println("Attempt to change password for user " + usr + " failed!");
			}

		}
		catch (NCWDataSourceException osFE) {
			// Only data source errors are caught here. Other exceptions from doUpdate propagate to
			// the caller.
			LogFile.println("WARNING! UserBox.updateOS user='" + usr + "' denied since datasource='" + dataSource
			+ "' not found! Please check that the OS is up and running!");
			updated = false;
		}
		return updated;
	}


	/**
	 * Updates the table and file before notifying. Listeners receive the new password as the
	 * change object.
	 */
	public void changePassword( String usr, String pwd ) throws UserException
	{
		getUsersTable().modifyUser(usr, "passwd", pwd);

		writePasswords();

		fireChangeEvent(USER_PASSWORD_CHANGE,pwd,usr);
	}

    /*
     *  modify user details
	 */


	public String modifyUser(Vector userdata)
	{
		NCWUserManager userManager = NCWUserManager.getInstance();
		Nova nova = null;
		WAVEDataParser _wdp = null;
		String data = null;
		String userName = null;
		String passwd = null;
		String type = null;
		StringBuffer sb = new StringBuffer();
		String oldPwd= "";
		String dataSource = null;

		try {
			_wdp = new WAVEDataParser();
			for (int i = 0; i < userdata.size(); i++) {
				data = (String) userdata.get(i);
				try {
					nova = _wdp.parseString(data);
					userName = (String) nova.getProperty("name");

					// Check if the user exists
					if (!userManager.userExists(userName)) {
						sb.append("\nCannot modify user ").append(userName).
							append(" - user does not exist");
						continue;
					}

					// If the user is a new user, add it to userTable
					validateUserName(userName);

					try {
						type = (String) nova.getProperty("type");
						if (!isValidType(type)) {
							sb.append("\nCannot modify user ").append(userName).
								append(" - type \"").append(type).append("\" is not valid");
							continue;
						}
					} catch (NoSuchItemException ne) {
						// The type is optional. When absent, no type check applies and the
						// password default below becomes null.
						type = null;
					}
					try {
						passwd = (String) nova.getProperty("passwd");
					} catch (NoSuchItemException ne) {
						if (type != null &&
							(type.equals(LOCAL_PASSWORD) ||
							type.equals(NO_PASSWORD))) {
							passwd = "";
						} else {
							passwd = null;
						}
					}

					// A local-password user may not carry a marker such as "*" or "%", because
					// getPassword would treat it as not being a local password.
					if (type != null && type.equals(LOCAL_PASSWORD) &&
						isInValidPwd(passwd)) {
						sb.append("\nCannot modify user ").append(userName).
							append(" - password is not valid");
						continue;
					}

					// Delegates with a null data source and modifyingUser true, so only attributes
					// present in data are changed and defaults are not applied.
					modifyUser(userName, type, dataSource, data, true, false);
				} catch (UserException pe) {
					sb.append("\nCannot modify user ").append(userName).
						append(" - ").append(pe.getMessage());
				} catch (NumberFormatException pe) {
					sb.append("\nCannot modify user ").append(userName).
						append(" - ").append(pe.getMessage());
				}
			}
		} catch (Exception ne) {
			// Exceptions other than the two caught inside, such as a missing "name" attribute, end
			// processing of the remaining entries.
			sb.append("\nCannot modify user ").append(userName).
				append(" - ").append(ne.getMessage());
		}
		if (sb.length() != 0) {
			LogFile.println("WAAPI: " + sb.toString());
			// The error lines start with a newline, so the result reads "Error" followed by one
			// line per failure.
			sb.insert(0, "Error");
		}
		return sb.toString();
	}

	/**
	 * Takes the minimum refresh time and the refresh time from the new values, or from the stored
	 * properties when a new one is absent, and throws NumberFormatException with a readable
	 * message if either is not numeric or the minimum exceeds the refresh time. For example, new
	 * minimum 30 with stored refresh 20 fails.
	 */
	private void checkRefreshTime(String username, String str_mrt, String str_rt) throws NumberFormatException{
		String oldstr_mrt = null;
		String oldstr_rt = null;
		int mrt = 0;
		int rt = 0;

		// Values that are neither given nor stored stay 0, so with nothing stored and no new
		// minimum the check passes.
		if (str_mrt != null){
			try {
				mrt = Integer.parseInt(str_mrt);
		    } catch (java.lang.NumberFormatException ne) {
					throw new java.lang.NumberFormatException("The refresh time must be numbers!");
			}
			if (str_rt == null){
			oldstr_rt = getUserProperty(username,"ael_user_properties_refresh_time");
				if (oldstr_rt != null){
					try {
						rt =  Integer.parseInt(oldstr_rt);
					} catch (java.lang.NumberFormatException ne) {
						throw new java.lang.NumberFormatException("The refresh time and minimum refresh time must be numbers!");
					}
				}
			}else{
				try {
					rt =  Integer.parseInt(str_rt);
			    } catch (java.lang.NumberFormatException ne) {
						throw new java.lang.NumberFormatException("The refresh time and minimum refresh time must be numbers!");
				}
			}
		}else {
			oldstr_mrt =  getUserProperty(username,"ael_user_properties_minimum_refresh_time");
			if (oldstr_mrt != null){
				try {
					mrt = Integer.parseInt(oldstr_mrt);
					rt =  Integer.parseInt(str_rt);
		   		} catch (java.lang.NumberFormatException ne) {
			        throw new java.lang.NumberFormatException("The refresh time and minimum refresh time must be numbers!");
			    }
		 	}
		}

		if (mrt > rt)
			throw new java.lang.NumberFormatException("Minimum refresh time (" + mrt + " seconds) should be less than" +
												" the default refresh time (" + rt + " seconds) .");

	}

	/**
	 * Rejects a dependent flag that is "true" either in the new data or, when the new data omits
	 * it, in the stored property.
	 */
	private void checkProp(String username, String prop, String name, String error) throws UserException{
		String oldprop = null;
		if (prop != null) {
			if (prop.equals("true")) throw new UserException(error);
		} else {
			oldprop = getUserProperty(username, name);
			if (oldprop != null && oldprop.equals("true"))
				throw new UserException(error);
		}
	}

    /**
     * Applies the given user data to the user: sets the licence band roles
     * and the user's properties, using the defaults for missing properties
     * when the user is not being modified.
	 */
	public void modifyUser(String username, String type, String datasource,
	        String userdata, boolean modifyingUser, boolean samePwd)
	    throws UserException, NumberFormatException
	{

		NCWUserManager.getInstance();
		String prop = null, defaultProp = null;
		ParsedElement un = new ParsedElement(userdata);

		String error = "";
		// The licence band maps to provider roles. "0" grants the read-only role and removes the
		// read-write one, "1" does the reverse, and any other value leaves roles untouched. When
		// not modifying, a missing band is taken from the defaults.
		String licenceBand = un.getStringAttrib("license_band", null);
		if (licenceBand == null && !modifyingUser) {
			licenceBand = userDefProp.getProperty("license_band");
		}

		if ("0".equals(licenceBand))
		{
		    NCWUserManager.grantRole(username, NCWUserManager.NCW_RO);
		    if (NCWUserManager.hasRole(username, NCWUserManager.NCW_DT))
			{
			    NCWUserManager.revokeRole(username, NCWUserManager.NCW_DT);
			}
		}
		else if ("1".equals(licenceBand))
		{
		    NCWUserManager.grantRole(username, NCWUserManager.NCW_DT);
		    if (NCWUserManager.hasRole(username, NCWUserManager.NCW_RO))
			{
			    NCWUserManager.revokeRole(username, NCWUserManager.NCW_RO);
			}
		}

		if (modifyingUser) {
			String extauthsource = null;

			if (type != null) {
				if (type.equals(SERVER_VALIDATED)) {
					extauthsource = "true";
				} else {
					extauthsource = "false";
				}
			}

		}

		// Only property names listed in the defaults file are considered, so attributes in
		// userdata with other names are ignored. Each applied property goes through
		// setUserProperty and may rewrite the file once per property.
		Enumeration defaultProps = userDefProp.propertyNames();
		while (defaultProps.hasMoreElements()) {
			defaultProp = (String) defaultProps.nextElement();

			prop = un.getStringAttrib(defaultProp, null);

			if (prop != null) {

				// The cross-field checks run when the loop reaches the triggering property. A
				// failure throws after earlier properties have already been stored.
				if ("ael_user_properties_minimum_refresh_time".equals(defaultProp) ||
				    "ael_user_properties_refresh_time".equals(defaultProp))
				{
					try {
						checkRefreshTime(username,
							         un.getStringAttrib("ael_user_properties_minimum_refresh_time", null),
					                         un.getStringAttrib("ael_user_properties_refresh_time", null));
					}
					catch (NumberFormatException ne) {
						throw new java.lang.NumberFormatException(ne.getMessage());
					}
				}
				if ("ael_user_properties_show_preferences".equals(defaultProp) &&
					"false".equals(un.getStringAttrib("ael_user_properties_show_preferences", null)))
				{
					error = "ael_user_properties_show_preferences is false, ael_user_properties_allow_custom_refresh should not be true";
					try {
						checkProp(username,
						un.getStringAttrib("ael_user_properties_allow_custom_refresh", null),
						"ael_user_properties_allow_custom_refresh", error);
					} catch (UserException ue) {
						throw new UserException(ue.getMessage());
					}
				}
				if ("ael_user_properties_allow_select".equals(defaultProp) &&
					"false".equals(un.getStringAttrib("ael_user_properties_allow_select", null)))
				{
					error = "ael_user_properties_allow_select is false, either ael_user_properties_show_info or ael_user_properties_show_journal or ael_user_properties_show_details should not be true.";
					try {
						checkProp(username,
							       un.getStringAttrib("ael_user_properties_show_info", null),
							       "ael_user_properties_show_info", error);
						checkProp(username,
							       un.getStringAttrib("ael_user_properties_show_details", null),
							       "ael_user_properties_show_details", error);
						checkProp(username,
							       un.getStringAttrib("ael_user_properties_show_journal", null),
							       "ael_user_properties_show_journal", error);
					} catch (UserException ue) {
						throw new UserException(ue.getMessage());
					}
				}

				// "timezone" is never written here, whether supplied or defaulted.
				if (!"timezone".equals(defaultProp))
				{
					setUserProperty(username, defaultProp, prop);
				}
			} else if (!modifyingUser) {
				if (!"timezone".equals(defaultProp)) {
					setUserProperty(username, defaultProp, userDefProp.getProperty(defaultProp));
				}
			}
		} // while
	}

	public void modifyUser( String username, String newValue, int modifyType, boolean updatePasswds)
		throws UserException
	{
		modifyUser(username, newValue, modifyType, updatePasswds, null);
	}

	/**
	 * Applies a single change of the given kind, then optionally writes the file and always fires
	 * the event. The translator only localises the refusal for "root", which may still receive
	 * timezone changes.
	 */
	public void modifyUser( String username, String newValue, int modifyType, boolean updatePasswds, NCWTranslator translator )
		throws UserException
   	{
		if (username == null)
        {
            throw new UserException("Unknown user.");
		}

        // The data source is used only by the password case, to check the marker against the
        // ObjectServer.
        String dataSource = getUsersTable().getUserDataSource(username);

    	if (!isModifiable(username) && (modifyType != USER_TIMEZONE_CHANGE))
    	{
			if (translator == null) {
	    	    throw new UserException("The 'root' user can not be modifed");
			}

			Object[] param = { "root" };
			throw new UserException(translator.format("error.user.not.modifiable", "The 'root' user can not be modifed", param)) ;
    	}

    	switch(modifyType)
		{
			case USER_PASSWORD_CHANGE:

				if ( username.equals( "[Default User]" ) )
				{
					throw new UserException("This property of the [Default User] can not be modifed");
				}

				/* Make sure an OS validated user exists in the ObjectServer */
				if ( "*".equals(newValue) && !isOSUser(username, dataSource, true))
				{
					throw new UserException("No such user exists in Object Server '" + dataSource + "'");
				}
				else if ( "%".equals(newValue) && !isNISUser(username, dataSource))
				{
					throw new UserException(username + " is not using system password in Object Server '" + dataSource + "'");
				}

           		getUsersTable().modifyUser(username, "passwd", newValue);
              	break;

			case USER_LICENCES_CHANGE:

        		getUsersTable().modifyUser(username, "licences", newValue);
				break;

			case USER_LICENCES_BAND_CHANGE:
				getUsersTable().modifyUser(username,"license_band",newValue);
				break;

        	case USER_FILTER_CHANGE:

        		changeUsersFilter(username,newValue);
        		break;
		}

		if (updatePasswds) {
			writePasswords();
		}

		fireChangeEvent(modifyType,newValue,username);
	}

	/**
	 * Resyncs the ObjectServer's user list before checking, and throws if the user is not there.
	 */
	public String getUserDataSource(String userName) throws Exception {
		if (isOSUser(userName, true)) {
			return getUsersTable().getUserDataSource(userName);
		}
		throw new Exception("User '" + userName + "' is not an ObjectServer user!");
	}


    /**
     * Determines whether this user is defined in ObjectServer
	 */
	public boolean isOSUser(String userName, String dataSourceName, boolean resync) {
        try {
			NCWOSConfig config = (NCWOSConfig) getDataSourceFactory().getDataSource(
				dataSourceName).getDataSourceConfig();
    		com.velvedex.ncw.datasource.config.NCWOSUsers osUsers = config.getUsers();
    		if (resync) {
				osUsers.resync();
				config.getGroups().resync();
			}
    		return (osUsers.userExists(userName));
        } catch (NCWDataSourceException Ex) {
            return false;
        } catch (Exception Ex) {
            Utility.printStackTrace(Ex);
            return false;
        }
	}

	/**
	 * Determines whether this user is defined in the user's ObjectServer,
	 * triggering a re-sync if requested.
	 */
	public boolean isOSUser(String userName, boolean resync) {
		String dataSource = getUsersTable().getUserDataSource(userName);
		return isOSUser(userName, dataSource, resync);
	}

	/**
	 * Makes no change. It logs the call and returns an "Error:" text.
	 */
	public String deleteUser(Vector userdata)
	{
		StringBuffer sb = new StringBuffer();

	    LogFile.println("WAAPI: deleteUser called, command removed");
	    sb.insert(0,"Error: deleteUser is no longer supported\n");

		return sb.toString();
	}

	/**
	 * Removes the user from every ACL before deleting the table entry, so ACLs hold no names the
	 * table lacks. Unlike isDeletable, this rejects only "[Default User]". The event carries the
	 * user name as its change object.
	 */
	public void deleteUser(String username, boolean updatePasswds) throws UserException
	{
		ACLManager aclmanager = ACLManager.getInstance();

		if ( username.equals("[Default User]") )
		{
          	throw new UserException("The '" + username + "' user cannot be deleted");
        }

		aclmanager.removeUserFromAllACLs(username);

		getUsersTable().deleteUser(username);

		if (updatePasswds)
			writePasswords();

		/* notify listeners that the user was removed */
		fireChangeEvent(USER_DELETE_CHANGE,username,username);
	}

	/**
	 * The ObjectServer is checked first, without a resync, so a user present both there and in the
	 * table is reported as remote.
	 */
	public int getType(String username)
	{
	if (isOSUser(username, false))
		{
			return USER_REMOTE;
		}
		else if (getUsersTable().userExists(username))
		{
			return USER_LOCAL;
		}
	else
		{
            return USER_NONE;
		}
	}

	/**
	 * Returns the stored password, or null when the lookup fails or the value is missing or one of
	 * the markers "-", "*" or "%".
	 */
	public String getPassword(String username)
	{
        String t;

		try
		{
	    	t = getUsersTable().getPassword(username);
		}
		catch (UserException Uex)
		{
            LogFile.println("Unable to obtain password/type for user " + username + Uex.getMessage());
            Utility.debug(1,"Unable to obtain password/type for user " + username + Uex.getMessage());
			return null;
		}

		if (t == null)
	    {
	    	return null;
		}

		if (t.equals("-") || t.equals("*") || t.equals("%"))
	    {
	    	return null;
		}

		return t;
	}

	/**
	 * Only the exact name "root" is refused. The check is case-sensitive.
	 */
	public boolean isModifiable(String username)
	{
		if ( username.equals("root"))
		{
		    return false;
		}
		return true;
	}

	public boolean isNISUser(String userName)
	{
		String dataSourceName = getUsersTable().getUserDataSource(userName);
		return isNISUser(userName, dataSourceName);
	}

	/**
	 * Asks the ObjectServer for the user's authentication type. A user unknown there makes getUser
	 * fail, which is printed and gives false.
	 */
	public boolean isNISUser(String username, String dataSourceName) {
		try {
			NCWOSConfig config = (NCWOSConfig) getDataSourceFactory().getDataSource(dataSourceName).getDataSourceConfig();
			com.velvedex.ncw.datasource.config.NCWOSUsers osUsers = config.getUsers();
			NCWOSAuthenticationType authType = null;
			authType = osUsers.getUser(username).getAuthenticationType();
			// -100 is the NIS authentication type
			return (-100 == authType.getType());

		} catch (Exception Ex) {
			Utility.printStackTrace(Ex);
			return false;
		}
	}

	/**
	 * Refuses "root" and "[Default User]". deleteUser does not call this check.
	 */
	public boolean isDeletable(String username)
	{
		if (username.equals("root") || username.equals("[Default User]"))
	    {
		    return false;
		}
		return true;
	}

    /**
     * Returns 1 for a stored band of 1 or 2, and 0 otherwise. Users still marked with the old
     * ael_user="true" flag are first migrated to band "1", with ael_user set to "--deprecated--".
     * For example, band "2" gives 1, and a missing band makes parseInt throw, which is logged and
     * gives 0.
     */
    public int getLicenceBand(String userName) {
        if (userName == null)
        {
            return 0;
        }

        String aelProp = getUserProperty(userName, "ael_user");

        if (aelProp != null && aelProp.equals("true"))
        {
            try
            {
                setUserProperty(userName, "license_band", "1");
                setUserProperty(userName, "ael_user", "--deprecated--");
                return 1;
            }
            catch (Exception e)
            {
                LogFile.println("UserBox.getLicenceBand() caught exception obtaining licence for" + userName + " : " + e.getMessage());
            }
        }

        String licenseBand = getUserProperty(userName, "license_band");

        try {
            if (1 == Integer.parseInt(licenseBand) || 2 == Integer.parseInt(licenseBand))
            {
                return 1;
            }
        } // End try
        catch (Exception e) {
            LogFile.println("UserBox.getLicenceBand() caught exception obtaining licence for" + userName + " : " + e.getMessage() + "\nWill use read-only licence");
            Utility.printStackTrace(e);
        } // End catch
        return 0;
    } // End getLicenceBand()

	/**
	 * Users without an ael_user flag, or with any value other than "true" (including
	 * "--deprecated--"), are judged by licence band 1. A "true" flag counts only for remote or NIS
	 * users.
	 */
	public boolean isAelUser(String userName)
	{
		if (userName == null)
		{
			return false;
		}

		String aelProp = getUserProperty(userName, "ael_user");

		if (aelProp == null)
		{
			int licenceBand = getLicenceBand(userName);

			if (licenceBand == 1)
			{
				return true;
			}
			else
			{
				return false;
			}
		}

		if (aelProp.equals("true"))
		{
			if ((getType(userName) == USER_REMOTE) || (getType(userName) == USER_NIS))
			{
				return true;
			}
		}
		else
		{
			int licenceBand = getLicenceBand(userName);

			if (licenceBand == 1)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns a File that is not created, named "wave<code>.tmp" in the directory from the
	 * "passwdtmp.file" path. The code starts from the hash of the current Date.
	 */
	public File genTempFile(String basePath)
	{
		String baseString = Utility.expandPath("passwdtmp.file",basePath);

		long uniqueCode = (new Date()).hashCode();
		int i=0;
		boolean uniqueNameFound = false;
		File dirFile = new File(baseString);
		String[] filesInDir = dirFile.list();
        String fileName;

		do {
		    fileName =
	        new String( "wave" + uniqueCode + ".tmp");

		    uniqueNameFound = true; // assume we found a unique name unless we find a match
		    // Names are compared case-insensitively with every directory entry. The code drops by
		    // one for each entry examined, so after a clash at index k the next candidate is k+1
		    // lower.
		    for (i=0; i<filesInDir.length; i++)
		    {
		        if (fileName.equalsIgnoreCase(filesInDir[i]))
		        {
		            uniqueNameFound = false;
		            i=filesInDir.length;
		        }
		        uniqueCode--;
		    }
		} while (uniqueNameFound == false);

        return new File(baseString+"/"+fileName);
	}

    /**
     * Falls back to the table's default when no "licences" property is set. A non-numeric value is
     * printed and counted as 0.
     */
    public int numOfLicences(String userName) throws UserException {

        String licenceString = getUsersTable().getProperty(userName, "licences");

        if (licenceString == null)
        {
            Utility.debug(7, "User :"+userName + " has no licence property set");
            return getUsersTable().getDefaultLicenceValue();
        }

        int numOfLicen;

        try {
            numOfLicen = Integer.parseInt(licenceString);
        }
        catch (NumberFormatException NumEx) {
            Utility.printStackTrace(NumEx);
            numOfLicen = 0;
        }
        return numOfLicen;
    }

    /**
     * Null-safe: returns false for a null name or before a table exists.
     */
    public boolean userExists(String user) {
        if (getUsersTable() != null && user != null) {
            return getUsersTable().userExists(user);
        }
        return false;
    }

    public void addUserChangeListener(UserChangeListener listener) {
        _userChangeListeners.put(listener, "");
    }

    public void removeUserChangeListener(UserChangeListener listener) {
        _userChangeListeners.remove(listener);
    }

    /**
     * Listeners are called synchronously on the caller's thread, in Hashtable key order. The calls
     * happen after the mutator has already persisted its change, so an exception from a listener
     * reaches that mutator's caller.
     */
    private void fireChangeEvent(int changeType, Object changeObject, String userName) {
    	UserChangeListener changeListener = null;
    	UserChangeEvent event = new UserChangeEvent(this, changeType, changeObject, userName);
    	Enumeration listeners = _userChangeListeners.keys();
    	while (listeners.hasMoreElements()) {
    	   changeListener = (UserChangeListener) listeners.nextElement();
    	   changeListener.UserChanged(event);
    	}
    }

	/**
	 * Reads straight from the defaults file, without any per-user override.
	 */
	public String getDefaultProperty(String propertyName)
	{
		return userDefProp.getProperty(propertyName);
	}

}
