/*
 * Keeps the application's user accounts in a UserTable that is loaded from and saved to a
 * passwords file, and answers login, listing, add, modify, delete and password-change requests.
 * The single instance is built when the class initialises; its init registers it with the XML-RPC
 * server under "user", loads the table, and rewrites the file when defaults were filled in. A
 * stored password is either literal text or one of three markers: "-" for no password, and "*" or
 * "%" for users checked against a data source, with "%" used where isNISUser is true. The batch
 * entry points parse each Vector element with WAVEDataParser and collect the per-user errors into
 * one string that starts with "Error". Single changes go through modifyUser, writePasswords and
 * fireChangeEvent.
 */
package com.velvedex.wave.acl;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.ParseException;
import com.velvedex.ncoweb.nova.WAVEDataParser;
import com.velvedex.ncw.datasource.NCWAuthenticationResponse;
import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceCredentials;
import com.velvedex.ncw.datasource.NCWDataSourceException;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.NCWSimpleSQLUpdateRequest;
import com.velvedex.ncw.datasource.NCWUpdateResponse;
import com.velvedex.ncw.datasource.config.NCWDataSourceConfigException;
import com.velvedex.ncw.datasource.config.NCWOSAuthenticationType;
import com.velvedex.ncw.datasource.config.NCWOSConfig;
import com.velvedex.ncw.datasource.config.NCWOSProperty;
import com.velvedex.ncw.datasource.config.NCWOSUser;
import com.velvedex.ncw.datasource.config.NCWOSUserFilter;
import com.velvedex.ncw.datasource.config.NCWOSUserPrivilege;
import com.velvedex.ncw.datasource.config.NCWOSUsers;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.autoadmin.xml_rpc.AutoAdminXMLRPCServer;
import com.velvedex.wave.utility.FileFormatException;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.TimeZoneConstants;
import com.velvedex.wave.utility.UserDefaultsProperties;
import com.velvedex.wave.utility.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Owns the shared user table, the listener set and the data source factory. No method here
 * synchronizes access to the table or the passwords file.
 */
public class UserBox {

    /**
     * Every lookup and change in this class reads this table through getUsersTable. init creates
     * it, and writePasswords saves it to passwdsFileName.
     */
    private UserTable _users;

    /**
     * Results of allowUser. USER_DENY has the value 0, like USER_NONE and AEL_NONE, so values from
     * these sets must not be compared with each other.
     */
    public static final int USER_DENY        = 0;

    public static final int USER_USER        = 1;

    public static final int USER_ADMIN       = 2;

    /**
     * Account types returned by getType, each derived from the stored password; the String
     * constants are the same numbers as text. getType maps both "*" and "%" to USER_REMOTE and
     * never returns USER_NIS.
     */
    public static final int USER_NONE        = 0;

    public static final String USER_NONE_STRING   = String.valueOf(USER_NONE);

    public static final int USER_NOPASSWORD  = 1;

    public static final String USER_NOPASSWORD_STRING  = String.valueOf(USER_NOPASSWORD);

    public static final int USER_LOCAL       = 2;

    public static final String USER_LOCAL_STRING = String.valueOf(USER_LOCAL);

    public static final int USER_REMOTE      = 3;

    public static final String USER_REMOTE_STRING = String.valueOf(USER_REMOTE);

    public static final int USER_NIS         = 4;

    public static final String USER_NIS_STRING = String.valueOf(USER_NIS);

    public static final int AEL_NONE         = 0;

    public static final int AEL_RESTRICT     = 1;

    public static final int AEL_FULL         = 2;

    /**
     * Change kinds carried by UserChangeEvent. setUserProperty fires USER_PROPERTY_CHANGE,
     * deleteUser fires USER_DELETE_CHANGE, and modifyUser(String,String,int) switches on the
     * password, licences, filter, timezone and licence band kinds.
     */
    public static final int USER_PASSWORD_CHANGE  = 0;

    public static final int USER_LICENCES_CHANGE  = 1;

    public static final int USER_FILTER_CHANGE    = 2;

    public static final int USER_DELETE_CHANGE    = 3;

    public static final int USER_ADD_CHANGE       = 4;

    public static final int USER_PROPERTY_CHANGE  = 5;

    public static final int USER_TIMEZONE_CHANGE  = 6;

    public static final int USER_LICENCES_BAND_CHANGE  = 7;

    /**
     * Listeners are stored as keys with an empty-string value, so registering the same listener
     * twice keeps one entry. The table is created in init, which the constructor calls.
     */
    private Hashtable _userChangeListeners = null;

    /**
     * Supplies the named data sources used for authentication, user lookups and password updates.
     * init sets it to the factory singleton.
     */
    protected NCWDataSourceFactory _dsFactory = null;

    /**
     * Expanded path of the passwords file. init fixes it, and every writePasswords call reuses it
     * for the file, its ".bak" backup and the rollback.
     */
    String passwdsFileName;

    String tmpFileName;

    /**
     * Shared empty string: the default for a missing passwd, the value compared in blank-password
     * checks, and the value stored against each listener.
     */
    private static final String _emptyString = "";

    /**
     * Per-user property defaults. Their names decide which properties modifyUser validates, copies
     * or fills in, and their values seed new accounts.
     */
    private static UserDefaultsProperties userDefProp = UserDefaultsProperties.getInstance();

    /**
     * Textual user types accepted in request data; isValidType checks against them and getOldType
     * maps stored passwords back onto them.
     */
    public final static String NO_PASSWORD = "no password";

    public final static String LOCAL_PASSWORD = "local password";

    public final static String SERVER_VALIDATED = "server validated";

    /**
     * Log texts for a failed login in allowUser, in MessageFormat syntax. The doubled quotes in
     * the first text produce one literal quote on each side of the password. allowUser uses that
     * text only when the system property logfile.credential.monitor is exactly "1".
     */
    public final static String PASSWORD_FAIL_MSG1 =
        "Attempt to log in to {0} datasource as user {1} with bad password ''{2}''";

    public final static String PASSWORD_FAIL_MSG2 =
        "Attempt to log in to {0} datasource as user {1} failed.";

    /**
     * Values accepted in a request's "type" field. isValidType matches them exactly, and their
     * order has no effect.
     */
    protected String[] _userTypes = { NO_PASSWORD ,
                                      SERVER_VALIDATED ,
                                      LOCAL_PASSWORD };

    /**
     * The constructor is private, so the static instance is the only object and init runs once,
     * when the class is first initialised.
     */
    private UserBox() {
        init();
    }

    /**
     * Every table access below goes through this getter, so a table set with setUsersTable takes
     * over all later lookups and saves.
     */
    protected UserTable getUsersTable() {
        return _users;
    }

    protected void setUsersTable(UserTable usersTable) {
        _users = usersTable;
    }

    /**
     * This field is declared after the other static fields, so userDefProp already holds its value
     * when this constructor call runs init.
     */
    private static UserBox instance = new UserBox();

    /**
     * Some methods read _dsFactory directly and others go through getDataSourceFactory; both read
     * the same field, so a replacement factory set here affects both paths.
     */
    protected void setDataSourceFactory(NCWDataSourceFactory factory) {
        _dsFactory = factory;
    }

    protected NCWDataSourceFactory getDataSourceFactory() {
        return _dsFactory;
    }

    /**
     * Returns the instance built at class initialisation; init has already run by then, whether or
     * not the passwords file loaded.
     */
    public static UserBox getInstance() {
        return instance;
    }

    public void init() {
        AutoAdminXMLRPCServer _xmlrpc =
            AutoAdminXMLRPCServer.getInstance();
        setDataSourceFactory(NCWDataSourceFactory.getInstance());
        // Registers this object with the XML-RPC server under the handler name "user". The
        // listener table is created right after this.
        _xmlrpc.addHandler("user", this);
        _userChangeListeners = new Hashtable(89);

        FileInputStream in = null;
        // Load passwords file...
        passwdsFileName = Utility.expandPath("passwd.file",
                        "%%/config/users/passwds");
        
        Utility.debug(7,"loading users..");
        try
        {
            // The empty table is set before the file is opened. If the file is missing or
            // malformed, the error is only logged and execution continues, so setDefaultValues
            // below still works on a table that exists.
            setUsersTable(new UserTable());
            in = new FileInputStream(passwdsFileName);
            getUsersTable().load(in);
        }
        catch(IOException ioe)
        {
            LogFile.println("Unable to load password file, exiting");
            Utility.debug(1,"Unable to load password file, exiting");
        } 
        catch(FileFormatException FFex)
        {
            LogFile.println("Unable to load password file due to format error exiting");
            Utility.debug(1,"Unable to load password file due to format error exiting");
        }
        
        Utility.debug(7,"loaded users");
        // When setDefaultValues returns true, the table is saved back at once; otherwise the file
        // on disk is left as it is.
        if (getUsersTable().setDefaultValues()) {
            writePasswords();
        }
    }

    /**
     * Rotates the files before saving: the old backup moves to a fresh temp name, the current file
     * becomes "<name>.bak", and the table is then written under the original name. An IOException
     * during the save reverses both renames, restoring the previous file and backup. The results
     * of renameTo are not checked.
     */
    private void writePasswords() {
        File      f1 = new File(passwdsFileName);
        File      f2 = new File(passwdsFileName + ".bak");

        // genTempFile picks a name under the users config directory that matches no entry already
        // in that directory, so this rename does not replace another file.
        File      f3 = genTempFile("%%/config/users");
        f2.renameTo(f3);
        f1.renameTo(f2);

        FileOutputStream f = null;

        try {
            f = new FileOutputStream(passwdsFileName);
            getUsersTable().save(f);
        } catch (IOException e) {
            LogFile.println("Error saving password properties");
            // restore the previous password file and its backup
            f2.renameTo(f1);
            f3.renameTo(f2);
        } finally { 
          if (f != null) { 
            try { 
              f.close();
            } catch (IOException ioe) { 
              LogFile.println("ERROR UserBox.writePasswords() "+
                              ioe.getMessage());
            } 
          } 
        } 

        // Removes the oldest backup, which sits under the temp name. After a failed save the
        // rollback has already moved it back to ".bak", so this delete finds nothing at the temp
        // path.
        f3.delete();
    }

    /**
     * Decides a login from the stored password. A UserException or a missing entry denies. "-"
     * returns USER_USER whatever pass is given. "*" and "%" authenticate against the user's data
     * source. Any other stored text must equal pass exactly. USER_ADMIN is only returned on the
     * data source path.
     */
    public int allowUser(String user, String pass) {
        String passkey = null;
        try {
            passkey = getUsersTable().getPassword(user);
        } catch (UserException Uex) {
            return USER_DENY;
        }

        if (passkey == null) {
          LogFile.println("No authentication details found for user '"+user+"'");
            return USER_DENY;
        }

        if (passkey.equals("-")) {
            return USER_USER;
        }

        // the code shouldnt really know so many things about the ObjectServer
        // or another external datasource.
        if (passkey.equals("*") || passkey.equals("%")) 
        {
          // For "*" and "%" accounts, the data source name comes from the user's table entry, and
          // authentication is attempted against that data source.
          String dataSource = getUsersTable().getUserDataSource(user);
          
          // the 'root' user is a special case. If the default data source
          // is unavailable, then given the choice between showing the user nothing
          // and pointing the user to a new default data source, lets do the latter.

          if ("root".equals(user)) { 
            // Applies to "root" only. When the stored data source is reported unavailable, the
            // factory default is used instead. If fetching the default throws or returns null, the
            // stored name is kept and the checks below decide.
            if (!_dsFactory.isDataSourceAvailable(dataSource)) {
              try {
                NCWDataSource ds = _dsFactory.getDefaultDataSource();
                if (ds != null) { 
                  String osName = ds.getName();
                  LogFile.println("Default ObjectServer unavailable to authenticate 'root'. Using '" + osName + "' instead!");
                  dataSource = osName;
                }
              } catch (Exception Ex) {
                Ex.printStackTrace();
              } 
            } 
          } 
          
          // The data source must exist and report isInAvailable before any authentication is
          // tried; a failed check or a data source exception denies without logging.
          try { 
            if (!_dsFactory.dataSourceExists(dataSource)) {
              return USER_DENY;
            } else {
                if (!_dsFactory.getDataSource(dataSource).isInAvailable()) {
                    return USER_DENY;
                }
            }
          } catch (NCWDataSourceException DSEx) { 
            return USER_DENY;
          } 

          // do an pro forma authentication
          try {
            NCWDataSource os = _dsFactory.getDataSource(dataSource);
            NCWDataSourceCredentials credentials = new NCWDataSourceCredentials();

            //keep these here so we can tell wether or not the credentials were bad or not...
            credentials.setUserName(user);
            credentials.setPassword(pass);

              // The credentials carry the name and the password exactly as typed. Only the
              // isAuthenticated flag of the response is read.
              NCWAuthenticationResponse response = os.authenticate(credentials);
            if (!response.isAuthenticated()) {
              // The rejected password is written to the log only when this system property is "1".
              // Otherwise only the data source and the user name are logged.
              if ("1".equals(System.getProperty("logfile.credential.monitor")))
              {
                Object[] argsPassFail =
                {
                  dataSource,
                            user,
                            pass
                };
                
                LogFile.println(MessageFormat.format(PASSWORD_FAIL_MSG1,
                                                     argsPassFail));
              }
              else
              {
                Object[] argsPassFail =
                {
                  dataSource,
                            user
                };
                
              LogFile.println(MessageFormat.format( PASSWORD_FAIL_MSG2,
                                                    argsPassFail));
              }
              return USER_DENY;
            } else {
            // need to see if the user is an admin or user user
            NCWOSUserPrivilege privilege = ((NCWOSConfig)os.getDataSourceConfig()).
                    getUsers().getUser(user).getPrivilege();
                    // After a successful login, the user's privilege type in the data source
                    // configuration picks the role: type 1 gives USER_ADMIN and any other type
                    // gives USER_USER. If the user or privilege lookup hits a null, the
                    // NullPointerException handler below denies.
                    if (privilege.getType() != 1) {
                      return USER_USER;
                    } else {
                      return USER_ADMIN;
                    }
            }
          } catch (NCWDataSourceConfigException osFE) {
            // the NCWOSUser with the supplied username did not have a local
            // privilege set
            LogFile.println("WARNING! UserBox.allowUser() user='" +
                            user + "' denied since user privileges were not found.");
            return USER_DENY;
          } catch (NCWDataSourceException osFE) {
            // this datasource didn't exist
            LogFile.println("WARNING! UserBox.allowUser() user='" +
                            user +
                            "' denied since datasource='" + dataSource +
                            "' not found! Please check that the OS is up and running!");
            return USER_DENY;
          } catch (NullPointerException e) { 
            e.printStackTrace();
            // A null anywhere in the authentication or privilege chain is printed and treated as a
            // denial.
            return USER_DENY;
          } 
          
        } else {
          // local password
          if (pass.equals(passkey)) {
            // Local accounts compare the stored text with pass using exact, case-sensitive
            // equality.
            return USER_USER;
          } else {
            return USER_DENY;
          }
        }
    }


    /**
     * Imports data source users into the table. An empty Vector imports from the default data
     * source only. Otherwise each element may name a "datasource", which is upper-cased; the
     * default source is used when the field is absent, and an unknown source is noted and skipped.
     * A ParseException ends the loop, so elements after a malformed one are not processed.
     */
    public String addAllOSUsers(Vector osdata) {
        Nova         nova     = null;
        WAVEDataParser    _wdp     = null;
        String       data     = null;
        String       dataSource = null;
        StringBuffer sb   = new StringBuffer();
        if (osdata.size() == 0) {
            NCWDataSource defaultDataSource = _dsFactory.getDefaultDataSource();
            addOSUsers(defaultDataSource.getName(), sb);
        }
        try {
            _wdp  = new WAVEDataParser();
            for (int i = 0; i < osdata.size(); i++) {
                data = (String)osdata.get(i);
                nova = _wdp.parseString(data);
                try {
                    // Get the name of the OS
                    dataSource = ((String)nova.getProperty("datasource")).toUpperCase();
                    // Names are upper-cased before the lookup, so an element giving "abc" is
                    // checked as "ABC".
                    if (!_dsFactory.dataSourceExists(dataSource)) {
                        sb.append("\nCannot add all OS users  - OS " + dataSource + " does not exist");
                        continue;
                    }
                } catch (NoSuchItemException e) {
                    // Get the name of the default OS
                    NCWDataSource defaultDataSouce = _dsFactory.getDefaultDataSource();
                    dataSource = defaultDataSouce.getName();
                }
                // Each source appends its own failures to the shared buffer; addOSUsers returns
                // the whole buffer text, which is not used here.
                addOSUsers(dataSource, sb);
            }
        } catch (ParseException pe) {
            sb.append("\nCannot add all users from Object Server " + dataSource + " - " +
                       pe.getMessage());
        }
        // A non-empty buffer means at least one problem. The report is logged and prefixed with
        // "Error", so a failing result always starts with that word and an empty result means
        // nothing was recorded.
        if (sb.length() != 0) {
          LogFile.println("WAAPI: " + sb.toString());
            sb.insert(0, "Error");
        }
        return sb.toString();
    }

    /**
     * Adds a user that already exists in the data source. The entry gets "%" when isNISUser is
     * true and "*" otherwise. The data source filter is then copied, and homepage, licences and
     * license_band are seeded from the user defaults. Each step after the add saves the file and
     * fires an event.
     */
    protected void setOSUserProperties(String userName,
                                       String dataSourceName)
    throws UserException
    {
      if (isNISUser(userName,dataSourceName)) {
        getUsersTable().addUser(userName, "%", dataSourceName);
      } else {
        getUsersTable().addUser(userName, "*", dataSourceName);
      }
      modifyUser(userName, getOSUserFilter(userName), USER_FILTER_CHANGE);
      setUserProperty(userName, "homepage",
                      userDefProp.getProperty("homepage"));
      setUserProperty(userName, "licences",
                      userDefProp.getProperty("licences"));
      setUserProperty(userName, "license_band",
                      userDefProp.getProperty("license_band"));
    }

    /**
     * Walks the user list of one data source's configuration. It adds each user whose privilege
     * type is neither 4 nor Integer.MIN_VALUE and who is not yet in the table. A failure for one
     * user is appended to sb and the walk continues.
     */
    private String addOSUsers(String dataSource, StringBuffer sb) {
        NCWOSConfig config = null;
        try {
            config = (NCWOSConfig)getDataSourceFactory().getDataSource(dataSource).getDataSourceConfig();
        } catch (Exception Ex) {
            Ex.printStackTrace();
        }
        NCWOSUsers osUsers = config.getUsers();
        List users = osUsers.getUserList();
        Iterator iterator = users.iterator();
        String userName = null;
        NCWOSUserPrivilege privilege = null;
        NCWOSUser user = null;
        int type = 0;
        while (iterator.hasNext()) {
            try {
                user = (NCWOSUser)iterator.next();
                userName = user.getUsername();
                type = user.getPrivilege().getType();
                if (type != 4 &&
                        type != Integer.MIN_VALUE &&
                    !getUsersTable().userExists(userName)) {
                    
                  setOSUserProperties(userName,dataSource);

                }
            } catch (Exception pe) {
                // The entry that was partly added is removed unless the exception message contains
                // "existing". Either way, the user name and the message are appended to the
                // report.
                if (getUsersTable().userExists(userName) && !(pe.getMessage().indexOf("existing") != -1)) {
                    try {
                        getUsersTable().deleteUser(userName);
                    } catch (UserException e) {
                        sb.append("\nCannot add OS user " + userName + " - " +
                                   e.getMessage());
                    }
                }
                sb.append("\nCannot add OS user " + userName + " - " +
                           pe.getMessage());
            }
        }
        return sb.toString();
    }

    /**
     * Builds a plain-text listing: a title, a line from Utility.appendStars, then one sorted
     * summary line per user from getUsers. getUsers is called with a translator for the default
     * locale and the name "Users". The Vector argument is not read.
     */
    public String getList(Vector ignor) {
        String[]      s  = getUsers(NCWTranslatorFactory.getInstance().getTranslator(Locale.getDefault(),
                                                               "Users"));
        String        title = "\nUsers hosted on the server\n";
        StringBuffer  message =  new StringBuffer(title);
        message.append(Utility.appendStars());
        for (int j=0;j<s.length;j++) {
            message.append("\n" + s[j]);
        }
        return message.toString();
    }

    /**
     * Returns the table's summary lines sorted by Utility.sortStringArray. On a UserException the
     * message is logged and a one-element array holding an empty string is returned, rather than
     * null or an empty array.
     */
    public String[] getUsers(NCWTranslator translator) {
        try {
            String[] userDetails = getUsersTable().getUserSummary(translator);
            return Utility.sortStringArray(userDetails);
        } catch (UserException Uex) {
            LogFile.println(Uex.getMessage());
        }
        String[] tmp = {""};
        return tmp;
    }

    /*
     * getUserNames
     * This method returns an array of Strings of user names.
     */

    public String[] getUserNames(NCWTranslator translator) {
        // "[Default User]" is removed from the list the table returns, before conversion and
        // sorting. The remove call changes that list object itself.
        List userNameList = getUsersTable().getUserNamesList();
        String usersString[] = null;

        // Remove the default user name   
        userNameList.remove("[Default User]");

        usersString = (String[])userNameList.toArray(new String[userNameList.size()]);
        return Utility.sortStringArray(usersString);
    }

    /**
     * Maps each user that has a non-empty "filter" property to that filter. When andString is not
     * null it is placed directly in front with no separator, so "A and " plus "B" gives "A and B".
     * A UserException for one user is printed and the loop moves to the next name.
     */
    public Hashtable getAllUserFilters(String andString) {
        Hashtable userFilters = new Hashtable(89);
        String[] userNames = getUsersTable().getUserNames();
        int max = userNames.length;
        String filter;
        for (int i=0;i<max;i++) {
            try {
                if ((filter = getUsersTable().getProperty(userNames[i],"filter")) != null) {
                    if (isValidFilter(filter)) {
                    if (andString != null) {
                      userFilters.put(userNames[i],andString+filter);
                    } else {
                      userFilters.put(userNames[i],filter);
                    }
                    }
                }
            } catch (UserException Uex) {
                Utility.printStackTrace(Uex);
            }
        }
        return userFilters;
    }

    /**
     * Returns the property, or null when either argument is null or the table throws. For the
     * timezone property, the stored value is passed through
     * TimeZoneConstants.getStandardizedTimeZone. If the result differs, it is saved through
     * setUserProperty, logged and returned, so this read can also rewrite the passwords file and
     * fire an event.
     */
    public String getUserProperty(String userName, String property)
    {
        if (userName != null && property != null) {
            try {
                String value = getUsersTable().getProperty(userName,property);
                if (TimeZoneConstants.TIMEZONE.equals(property)) {
                    String newValue = TimeZoneConstants.getStandardizedTimeZone(value);
                    if (!newValue.equals(value)) {
                        Object[] args = { userName, value, newValue };
                        setUserProperty(userName, TimeZoneConstants.TIMEZONE,
                                newValue);
                        LogFile.println( 
                            MessageFormat.format( "Migrated timezone for user {0}. " +
                                      "{1} changed to {2}.",
                                      args));
                        value = newValue;
                    }
                }
                return value;
            } catch (UserException Uex) {
                Utility.printStackTrace(Uex);
                return null;
            }
        } else {
            return null;
        }
    }
    
    /**
     * Fires USER_PROPERTY_CHANGE with the property name as the change object before saving.
     * Listeners therefore see the new value in the table while the file still holds the old one.
     */
    public void setUserProperty(String userName, String property, String value)
        throws UserException
    {
        getUsersTable().setProperty(userName,property,value);
        fireChangeEvent(USER_PROPERTY_CHANGE, property, userName);
        writePasswords();
    }

    /**
     * Stores the "datasource" property only after checking that the user exists in that data
     * source's configuration, which is resynced first. If fetching the configuration throws, the
     * error is printed and osUsers stays null. The getUser call that follows then throws, and that
     * is reported as the same "not exist" UserException.
     */
    public void setUserDataSource(String userName, String dataSource) throws UserException {
        NCWOSConfig config = null;
        NCWOSUsers osUsers = null;
        NCWOSUser osUser = null;
        
        if (userName != null && dataSource != null) {
            try {
                // get the data source - will throw exception if not found
                config = (NCWOSConfig)getDataSourceFactory().getDataSource(dataSource).getDataSourceConfig();
                osUsers = config.getUsers();
                osUsers.resync();
            } catch (Exception Ex) {
                Ex.printStackTrace();
            } 
            // check if the user is actually a user on the OS.
            try {
                osUser = osUsers.getUser(userName);
            } catch (Exception Ex) {
                throw new UserException("Unable to set user's ObjectServer " + userName +
                    ". This user not exist in the ObjectServer!");
            }

            if (osUser == null) {
                // they dont exist in the personnel file on the ObjectServer.
                // they can't possibly have been added!
                throw new UserException("Unable to set user's ObjectServer " + userName +
                    ". This user not exist in the ObjectServer!");
            }
            setUserProperty(userName, "datasource", dataSource);
        } else {
            throw new UserException("User or datasource name unspecified");
        }

    }

    /**
     * Reads the user's restriction filter from the configuration of the data source stored for
     * that user, and returns it only when the filter is enabled. A null name, a disabled filter,
     * or any exception along the lookup (which is printed) gives null.
     */
    public String getOSUserFilter(String userName) {
        String dataSourceName = null;
        NCWOSConfig config = null;
        NCWOSUsers osUsers = null;
        NCWOSUser osUser = null;
        NCWOSUserFilter osUsersFilter = null;
        String restrictionFilterString = null;

        if (userName != null) {
            try {
                dataSourceName  = getUsersTable().getUserDataSource(userName);
                config = (NCWOSConfig)getDataSourceFactory().getDataSource(dataSourceName).getDataSourceConfig();
                osUsers = config.getUsers();
                osUser = osUsers.getUser(userName);

                osUsersFilter = osUser.getUserFilter();
                if (osUsersFilter.filterEnabled()) {
                  restrictionFilterString = osUsersFilter.getFilter();
                } 
              
            } catch (Exception e) {
                Utility.printStackTrace(e);
            }
        }
        return restrictionFilterString;
    }

    public String getUserFilter(String userName) {
        getUsersTable().getUserDataSource(userName);

        String userFilter = null;
        
        if (userName != null) {
            try {
                // Remote accounts (stored "*" or "%") take their filter from the data source
                // through getOSUserFilter; all others use the table's "filter" property. A null or
                // empty result becomes null.
                if (getType(userName) == USER_REMOTE || 
                                getType(userName) == USER_NIS) {
                    userFilter = getOSUserFilter(userName);
                } else {
                    userFilter =  getUsersTable().getProperty(userName, "filter");
                }
                if (! isValidFilter(userFilter)) {
                  userFilter = null;
                }
            } catch (Exception e) {
                Utility.printStackTrace(e);
            }
        }
        return userFilter;
    }

    private void changeUsersFilter(String userName, String newValue)
        throws UserException {
        // Stores "" for both null and empty input, so the property always holds a string after a
        // filter change.
        if ((newValue == null) || (newValue.length() == 0)) {
            getUsersTable().modifyUser(userName, "filter", "");
        } else {
          getUsersTable().modifyUser(userName, "filter",newValue);
        }
    }

    /**
     * Only null and the empty string are rejected; a filter made of spaces passes.
     */
    private boolean isValidFilter(String filter) {
        if (filter == null) {
          return false;
        }

        if (filter.length() == 0) {
          return false;
        }

        return true;
    }

    /**
     * Name of the template account. getUserNames hides it, validateUserName and the password
     * change refuse to modify it, and deleteUser refuses to remove it.
     */
    public String getDefaultUserName() {
        return "[Default User]";
    }

    /**
     * Creates one user per request element. The checks run in order and the first failure skips
     * the element: a valid name, a new user, a passwd that is not a marker, and a known type.
     * "server validated" users need an existing data source that contains them, and are stored as
     * "%" or "*". Other users are stored with their password, or with "-" when the password is
     * blank or the type is "no password".
     */
    public String addUser(Vector userdata) {
        Nova         nova     = null;
        WAVEDataParser    _wdp     = null;
        String       data     = null;
        String       userName = null;
        String       passwd   = null;
        String       type = null;
        String       dataSource   = null;
        StringBuffer sb   = new StringBuffer();
        
        try {
            _wdp  = new WAVEDataParser();
            for (int i = 0; i < userdata.size(); i++) {
                data = (String)userdata.get(i);
                try {
                    nova     = _wdp.parseString(data);
                    userName = (String)nova.getProperty("name");
                    // The name must pass Utility.validateNameString, have at least two characters
                    // and contain no comma; "a" fails on length and "x,y" fails on the comma,
                    // before the table is consulted.
                    if (!(Utility.validateNameString(userName)&&userName.length() >= 2)
                      || userName.indexOf(",")!=-1) {
                        sb.append("\nCannot add user " + userName + " - " +
                                  "The user name is invalid.");
                        continue;
                    }
                    if (getUsersTable().userExists(userName)) {
                        sb.append("\nCannot add user " + userName + " - " +
                                   "user already exists");
                        continue;
                    }
                    // A missing passwd defaults to "", which passes isInValidPwd and is later
                    // turned into the "-" marker.
                    passwd = (String)nova.getProperty("passwd",_emptyString);
                    if (isInValidPwd(passwd)) {
                        sb.append("\nCannot add user " + userName + " - " +
                                   "password is not valid");
                        continue;
                    }
                    // A missing type counts as "no password", so an element with only a name
                    // creates a "-" account.
                    type   = (String)nova.getProperty("type",NO_PASSWORD);
                    if (!isValidType(type)) {
                        sb.append("\nCannot add user " + userName + " - " +
                                   "type is not valid");
                        continue;
                    }

                    if (type.equals(SERVER_VALIDATED)) {
                        try {
                            // Get the name of the OS
                            dataSource = ((String)nova.getProperty("datasource")).toUpperCase();
                            if (!_dsFactory.dataSourceExists(dataSource)) {
                                sb.append("\nCannot add user " + userName + " - OS " + dataSource + " does not exist");
                                continue;
                            }
                        } catch (NoSuchItemException e) {
                            NCWDataSource defaultDataSouce = _dsFactory.getDefaultDataSource();
                            dataSource = defaultDataSouce.getName();
                        }
                        // The user must already exist in the chosen data source; this method never
                        // creates data source accounts.
                        if (!isOSUser(userName,dataSource)) {
                            sb.append("\nCannot add user " + userName + " - no such user exists in Object Server '" + dataSource + "'");
                            continue;
                        }
                        if (isNISUser(userName,dataSource)) {
                            passwd = "%";
                        } else {
                            passwd = "*";
                        }
                        getUsersTable().addUser(userName,passwd,dataSource);
                    } else {
                        if (passwd.trim().equals(_emptyString) || type.equals(NO_PASSWORD)) {
                            passwd = "-";
                        }
                        getUsersTable().addUser(userName,passwd);
                    }
                    // The stored password or marker is passed on to modifyUser, which writes it
                    // again through changePassword and then applies the element's properties.
                    // Because modifyingUser is false, every default property the element leaves
                    // out is filled in.
                    modifyUser(userName, passwd, type, dataSource,data, false, false);
                } catch (UserException pe) {
                    // Rollback: a UserException raised after the entry exists deletes it, unless
                    // the message contains "existing". A NumberFormatException, which
                    // checkRefreshTime throws for bad refresh values, always deletes it. The
                    // reason is appended to the report in both cases.
                    if (getUsersTable().userExists(userName) && !(pe.getMessage().indexOf("existing") != -1)) {
                        try {
                            getUsersTable().deleteUser(userName);
                        } catch (UserException e) {
                            sb.append("\nCannot add user " + userName + " - " +
                                       e.getMessage());
                        }
                    }
                   sb.append("\nCannot add user " + userName + " - " +
                             pe.getMessage());
                } catch (NumberFormatException pe) {
                  try {
                    getUsersTable().deleteUser(userName);
                  } catch (UserException e) {
                    sb.append("\nCannot add user " + userName + " - " +
                              e.getMessage());
                  }
                  sb.append("\nCannot add user " + userName + " - " +
                            pe.getMessage());
                }
            }
        } catch (Exception ne) {
            // Any other exception ends the whole batch; later elements are not processed, and the
            // report names the last user seen.
            sb.append("\nCannot add user " + userName + " - " +
                       ne.getMessage());
        }
        if (sb.length() != 0) {
          LogFile.println("WAAPI: " + sb.toString());
            sb.insert(0, "Error");
        }
        return sb.toString();
    }

    
    /** Adds an OSUser who has been verified already.
     */
     public void addOSUser(final String username,
                           final String password,
                           String dataSource)
         throws UserException {
         // Only the markers "*" and "%" are accepted; anything else throws. The entry is added
         // with "*" and switched to "%" when isNISUser is true. No check is made here that the
         // user exists in the data source.
         if ( (!password.equals("*")) && (!password.equals("%")) ) {
             throw new UserException("Attempt to add ObjectServer validated user "
                                     + username
                                     + ", from ObjectServer "
                                     + dataSource
                                     + " failed.");
         } else {
             getUsersTable().addUser(username, "*",dataSource);
             if (isNISUser(username, dataSource)) {
                getUsersTable().setProperty(username, "passwd", "%");
             }
         }
         writePasswords();
     }

    /** Adds a user with the given password, or an OSUser when the
     *  password is "*" or "%".
     */
    public void addUser(String username,
                        String password)
        throws UserException {
        // Reads whatever data source the table reports for the name at this point, before the
        // entry is added. The OS and NIS checks below use that name.
        String dataSource = getUsersTable().getUserDataSource(username);
        if ((password.equals("*") || (password.equals("%")))) {
            if ("*".equals(password) && (!isOSUser(username, dataSource))) {
                throw new UserException("No such user exists in Object Server '" + dataSource + "'");
            } else if ("%".equals(password) && (!isNISUser(username, dataSource))) {
                throw new UserException(username + " is not a nis validated user"); 
            } else {
                if (password.equals("%") && isNISUser(username, dataSource)) {
                    getUsersTable().addUser(username, "%",dataSource);
                } else {
                    getUsersTable().addUser(username, "*",dataSource);
                }
            }
        } else if ((!password.equals("-")) && (isInValidPwd(password))) {
            throw new UserException("Password is not valid");
        } else { 
            getUsersTable().addUser(username, password,dataSource);
        }
        writePasswords();
    }

    /**
     * The input is standardized with TimeZoneConstants and accepted only if the result exactly
     * matches one of TimeZone.getAvailableIDs.
     */
    public boolean isValidTimezone(String timezone) {
        String stz = TimeZoneConstants.getStandardizedTimeZone(timezone);
        String[] timezoneOptions = TimeZone.getAvailableIDs();
        for (int t = 0; t< timezoneOptions.length; t++) {
            if (stz.equals(timezoneOptions[t])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Exact, case-sensitive match, so "Local Password" is rejected while "local password" passes.
     */
    public boolean isValidType(String type) {
        for (int t=0; t<_userTypes.length; t++) {
            if (type.equals(_userTypes[t])) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Applies a strength rule only when the data source's "RestrictPasswords" property reads true;
     * if the property cannot be read, every password is accepted. Under the rule the trimmed
     * password needs at least 8 characters, a digit and a non-digit. "abcdefg1" passes, "12345678"
     * fails for lack of a non-digit, and "abc1" fails on length.
     */
    public boolean isValidOSPassword(String password, String dataSource) { 
      String pwd = password.trim();
      boolean restrictPasswords = false;
      boolean isValid = true;

      try { 
        NCWDataSource ds = _dsFactory.getDataSource(dataSource);
        restrictPasswords = (((NCWOSConfig)ds.getDataSourceConfig()).getProperties().getProperty("RestrictPasswords")).getBooleanValue();
      } catch (Exception e) { 
        // if we can't determine if passwords needing to be restricted, don't
        restrictPasswords = false;
      } 
      
      if (restrictPasswords) { 
        isValid = false;
        boolean lengthValid = false;
        boolean containsNum = false;
        boolean containsChar = false;
        
        if (pwd.length() >= 8) { 
          lengthValid = true;

          // Digits are found by searching the password for each of "0" to "9" in turn. The second
          // loop looks for any character outside the digit set, so letters, spaces and symbols all
          // count as non-digits.
          for (int i=0; i < 10; i++) { 
            if (pwd.indexOf(""+i) != -1) {
              containsNum = true; 
              break;
            } 
          } 
          
          for (int i=0; i < pwd.length(); i++) { 
            if ( ("1234567890").indexOf(pwd.charAt(i)) == -1) { 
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
     * True when the trimmed text is one of the stored markers "*", "-" or "%", which cannot be
     * stored as a literal password. "" is not rejected here.
     */
    public boolean isInValidPwd(String passwd) {
        String pwd = passwd.trim();
        return (pwd.equals("*") || pwd.equals("-") || pwd.equals("%"));
    }

    /**
     * For each element, requires an existing user and a timezone that isValidTimezone accepts,
     * then stores it with USER_TIMEZONE_CHANGE, the one change kind modifyUser allows for root.
     * The raw input is stored rather than the standardized form; getUserProperty migrates it on
     * the next read.
     */
    public String changeTimezone(Vector userdata) {
        Nova         nova = null;
        WAVEDataParser    _wdp = null;
        String data = null;
        String userName = null;
        String timezone = null;
        StringBuffer sb   = new StringBuffer();
        try {
            _wdp  = new WAVEDataParser();
            for (int i = 0; i < userdata.size(); i++) {
                data = (String)userdata.get(i);
                try {
                    nova = _wdp.parseString(data);
                    userName   = (String)nova.getProperty("name");
                    if (!getUsersTable().userExists(userName)) {
                        sb.append("\nCannot change timezone for user " +
                                   userName + " - user not exist");
                        continue;
                    }
                    timezone = (String)nova.getProperty("timezone");
                    if (!isValidTimezone(timezone)) {
                        sb.append("\nCannot change timezone for user " +
                                   userName + " - time zone is not valid");
                        continue;
                    }
                    modifyUser(userName,timezone, USER_TIMEZONE_CHANGE);
                } catch (UserException pe) {
                    sb.append("\nCannot change timezone for user " + userName +
                               " - " + pe.getMessage());
                }
            }
        } catch (Exception ne) {
            sb.append("\nCannot change timezone for user " + userName + " - " +
                       ne.getMessage());
        }
        if (sb.length() != 0) {
          LogFile.println("WAAPI: " + sb.toString());
            sb.insert(0, "Error");
        }
        return sb.toString(); 
    }

    /**
     * Throws for "[Default User]", then for any name isModifiable rejects, then for unknown names,
     * in that order.
     */
    public void validateUserName(String userName) throws UserException {
      if (userName.equals("[Default User]")) {
        throw new UserException("Cannot modify [Default User]");
        }
      if (!isModifiable(userName)) {
        throw new UserException("Cannot modify root.");
      }
      if (!getUsersTable().userExists(userName)) {
        throw new UserException("User not exist");
      }
    } 

    /**
     * For each element: validates the name, then takes passwd (the stored value when absent) and
     * type (from getOldType when absent). For "server validated", the data source must exist and
     * contain the user, "%" accounts are refused, and updateOS must accept the new password first.
     * Blank passwords or type "no password" become "-". The result is stored through
     * changePassword(String,String).
     */
    public String changePassword(Vector userdata) {
        Nova         nova     = null;
        WAVEDataParser    _wdp     = null;
        String       data     = null;
        String       userName = null;
        String       passwd   = null;
        String       type = null;
        String       dataSource = null;
        StringBuffer sb   = new StringBuffer();

        try {
            _wdp  = new WAVEDataParser();
            for (int i = 0; i < userdata.size(); i++) {
                data = (String)userdata.get(i);
                try {
                    nova     = _wdp.parseString(data);
                    userName = (String)nova.getProperty("name");
                    validateUserName(userName);

                    String oldPwd = getUsersTable().getPassword(userName);
                    passwd = (String)nova.getProperty("passwd",oldPwd);
                    try {
                        type   = (String)nova.getProperty("type");
                        if (!isValidType(type)) {
                            sb.append("\nCannot change password for user " + userName + " - " +
                                       "type is not valid");
                            continue;
                        }
                    } catch (NoSuchItemException ne) {
                        type = getOldType(userName);
                    }
                    
                    
                    // A literal password that equals a marker is refused only for the "local
                    // password" type; the other types replace passwd with a marker below.
                    if (type.equals(LOCAL_PASSWORD) && isInValidPwd(passwd)) {
                        sb.append("\nCannot change password for user " + userName + " - " +
                                   "password is not valid");
                        continue;
                    }

                    if (type.equals(SERVER_VALIDATED)) {
                        try {
                            // Get the name of the OS
                            dataSource = ((String)nova.getProperty("datasource")).toUpperCase();
                            if (!_dsFactory.dataSourceExists(dataSource)) {
                                sb.append("\nCannot change password for user " + userName + " - OS " + dataSource + " does not exist");
                                continue;
                            }
                        } catch (NoSuchItemException e) {
                            dataSource = _dsFactory.getDefaultDataSource().getName();
                        }
                        if (!isOSUser(userName,dataSource)) {
                            sb.append("\nCannot change password for user " + userName + " - does not exist in Object Server '" + dataSource + "'");
                            continue;
                        }
                        if (isNISUser(userName,dataSource)) {
                            sb.append("\nCannot change password for user " +
                                userName + " - " + "cannot modify the password of a server validated" + 
                                " user using system password.");
                            continue;
                        }
                        if (!updateOS(userName, passwd, null, dataSource)) {
                            sb.append("\nCannot change password for user " + userName + " - cannot change the password in Object Server '" + dataSource + "'");
                            continue;
                        }
                        // The local entry gets "*" only after the data source has accepted the new
                        // password, so the data source password itself is not stored in the file
                        // on this path.
                        passwd = "*";
                    } else if (passwd.trim().equals(_emptyString) || type.equals(NO_PASSWORD)) {
                        passwd = "-";
                    } 
                    changePassword(userName, passwd);
                } catch (UserException pe) {
                    sb.append("\nCannot change password for user " + userName + " - " +
                               pe.getMessage());
                }
            }
        } catch (Exception ne) {
            sb.append("\nCannot change password for user " + userName + " - " +
                       ne.getMessage());
        }
        if (sb.length() != 0) {
          LogFile.println("WAAPI: " + sb.toString());
            sb.insert(0, "Error");
        }
        return sb.toString();
    }

    /**
     * Both short overloads end in the four-argument form with the data source stored for the user.
     * This one passes no old password.
     */
    public  boolean updateOS(String user, String pwd) { 
      getUsersTable().getUserDataSource(user);
      return updateOS(user,pwd,null);
    } 

    public  boolean updateOS(String user, String pwd, String oldPwd) { 
      String dataSource =
          getUsersTable().getUserDataSource(user);
      return updateOS(user,pwd,oldPwd,dataSource);
    } 


    /**
     * Only accounts that getType reports as USER_REMOTE qualify. If the stored data source is
     * available, a ServerMajorRel property of 7 or more, or else a true PAMEnabled property, makes
     * updateOS use the three-value password statement. Any exception, including a missing
     * ServerMajorRel property, is printed and gives false.
     */
    public boolean isPAMModifiable(String user) { 
      boolean isModifiable = false;
      int type = getType(user);

      if (type != USER_NIS && type != USER_REMOTE) { 
        return isModifiable;
      } 

      String dataSource = getUsersTable().getUserDataSource(user);
      NCWDataSource ds;

      try { 
        ds = _dsFactory.getDataSource(dataSource);
        if (ds != null) { 
          if (ds.isInAvailable()) {
            NCWOSProperty serverMajorRel =
                (((NCWOSConfig)ds.
                  getDataSourceConfig()).getProperties().
                 getProperty("ServerMajorRel"));

            if ( serverMajorRel.getIntegerValue() >= 7) {
              isModifiable = true;
            } else { 
              NCWOSProperty pam = (((NCWOSConfig)ds.getDataSourceConfig()).getProperties().getProperty("PAMEnabled"));              

              if (pam != null && pam.getBooleanValue()) {
                isModifiable = true;
              } 
            } 
          } 
        } 
      } catch (Exception e) { 
        Utility.printStackTrace(e);
        isModifiable = false;
      } 

      return isModifiable;
    } 

    // doubles single quotes so a value cannot end the quoted SQL string literal
    private static String quoteSqlString(String value) {
        if (value == null) {
            return value;
        }
        // For example it's becomes it''s. null is returned as null, which MessageFormat then
        // prints as "null".
        return value.replace("'", "''");
    }

    /**
     * Sends a password statement to the data source. The password must first pass
     * isValidOSPassword. The statement uses the basic two-value template, or the three-value one
     * with the old password ("" when null) when isPAMModifiable is true. Returns true only when
     * the update response status is 0; a data source exception is logged and gives false.
     */
    public boolean updateOS(String usr, String pwd,
                            String oldPassword,
                            String dataSource) {
        if (!isValidOSPassword(pwd,dataSource)) {
          return false;
        }

        NCWDataSource ds = null;
        // This first value is replaced by one of the formatted templates before any request is
        // built.
        String sqlChangePassword = "password '" + usr + "','" + pwd +
                                   "'; sync table master.names;";
        // MessageFormat turns each doubled quote into one literal quote, so user u and password p
        // produce: password 'u','p'; sync table master.names; Arguments are passed through
        // quoteSqlString first, so quotes inside them are doubled.
        final String BASIC_CHANGE_PASSWORD_SQL = 
                                    "password ''{0}'',''{1}''; " + 
                                    "sync table master.names;";
        final String PAM_CHANGE_PASSWORD_SQL = 
                                    "password ''{0}'',''{1}'',''{2}''; " + 
                                    "sync table master.names;";
        boolean updated = false;
        try {
            ds = _dsFactory.getDataSource(dataSource);
        
            // isPAMModifiable looks at the data source stored in the table for usr, not at the
            // dataSource argument.
            if (!isPAMModifiable(usr)) {
                Object[] args = { quoteSqlString(usr), quoteSqlString(pwd) };
                sqlChangePassword = MessageFormat.format(BASIC_CHANGE_PASSWORD_SQL,
                                        args);
                LogFile.println("Changing ObjectServer '" + 
                                ds.getName() +
                                "' password for user '" + usr + "'.");
            } else { 
                // the magic - for username john with existing password 
                // 'foobar', changing his password to 'foo7' will issue
                //
                // password 'john','foobar','foo7';

                if (oldPassword == null) { 
                    // With no old password the three-value statement is still sent, with an empty
                    // second value.
                    oldPassword = "";
                } 
                
                Object[] args = { quoteSqlString(usr), quoteSqlString(oldPassword), quoteSqlString(pwd) };
                sqlChangePassword = 
                    MessageFormat.format(PAM_CHANGE_PASSWORD_SQL, args);
                
                LogFile.println("Changing password (via PAMEnabled ObjectServer '" + 
                                ds.getName() +
                                "') for user '" + 
                                usr + "'.");
            } 
            
            NCWSimpleSQLUpdateRequest request =
                new NCWSimpleSQLUpdateRequest(sqlChangePassword);
            NCWUpdateResponse response =
                ds.doUpdate(request);
            if (response.getStatus() == 0) {
                updated = true;
                LogFile.println("Password changed for user " + usr + ".");
            } else {
              LogFile.println("Attempt to change password for user " +
                            usr + " failed!");
            }
        } catch (NCWDataSourceException osFE) {
            // this datasource didn't exist
              LogFile.println("WARNING! UserBox.updateOS user='" +
                              usr + "' denied since datasource='" + dataSource +
                              "' not found! Please check that the OS is up and running!");
          updated = false;
        }
        return updated;
    }

    public void changePassword(String usr, String pwd)
        throws UserException {
        // Stores pwd with no checks of its own, saves, then fires USER_PASSWORD_CHANGE with pwd as
        // the change object, so listeners receive the marker or the literal password.
        getUsersTable().modifyUser(usr, "passwd", pwd);
        writePasswords();
        fireChangeEvent(USER_PASSWORD_CHANGE, pwd, usr);
    }

    /**
     * Uses the same parsing and type rules as changePassword(Vector), plus property updates. For
     * "server validated" the data source defaults to the stored one, then to the factory default.
     * Only non-"%" accounts push a literal password through updateOS, and the entry then holds "%"
     * or "*". modifyUser runs with modifyingUser true, so properties absent from the element keep
     * their current values.
     */
    public String modifyUser(Vector userdata) {
        Nova         nova = null;
        WAVEDataParser    _wdp = null;
        String data = null;
        String userName     = null;
        String passwd       = null;
        String type = null;
        StringBuffer sb     = new StringBuffer();
        String oldPwd = _emptyString;
        String dataSource = null;
        try{
            _wdp  = new WAVEDataParser();
            for (int i = 0; i < userdata.size(); i++) {
                data = (String)userdata.get(i);
                try {
                    nova = _wdp.parseString(data);
                    userName   = (String)nova.getProperty("name");
                    validateUserName(userName);
                    
                    oldPwd = getUsersTable().getPassword(userName);
                    passwd = (String)nova.getProperty("passwd",oldPwd);
                    try {
                        type   = (String)nova.getProperty("type");
                        if (!isValidType(type)) {
                            sb.append("\nCannot modify user " + userName + " - " +
                                       "type \""+type+"\" is not valid");
                            continue;
                        }
                    } catch (NoSuchItemException ne) { //syntax for user update could omit type tag
                        type = getOldType(userName);
                    }
                    
                    if (type.equals(LOCAL_PASSWORD) && isInValidPwd(passwd)) {
                        sb.append("\nCannot modify user " + userName + " - " +
                                   "password is not valid");
                        continue;
                    }
                    if (type.equals(SERVER_VALIDATED)) {
                        try {
                            // Get the name of the OS
                            dataSource = ((String)nova.getProperty("datasource")).toUpperCase();
                            if (!_dsFactory.dataSourceExists(dataSource)) {
                                sb.append("\nCannot modify user " + userName + " - OS " + dataSource + " does not exist");
                                continue;
                            }
                        } catch (NoSuchItemException e) {
                            // if the datasource has not been specified use the one they are currently on
                            dataSource = getUsersTable().getUserDataSource(userName);
                            if (dataSource == null) {
                                dataSource = _dsFactory.getDefaultDataSource().getName(); 
                            }
                        }
                        
                        if (!isOSUser(userName, dataSource)) {
                            sb.append("\nCannot modify user " + userName + " - user does not exist in Object Server '" + dataSource + "'");
                            continue;
                        }
                        // The "%" check compares against the stored password, so a request that
                        // repeats the stored marker or omits passwd passes.
                        if (isNISUser(userName,dataSource) && !oldPwd.equals(passwd)) {
                            sb.append("\nCannot modify user " + userName + " - " +
                                "cannot change password for os validated user using system password");
                            continue;
                        }
                        // Markers and "-" are never sent to the data source; only a literal
                        // password is.
                        if (!(passwd.equals("*") || passwd.equals("%") || passwd.equals("-"))) {
                            if (!isNISUser(userName,dataSource)) {
                                if (!updateOS(userName, passwd, null, dataSource)) {
                                    sb.append("Cannot modify user - cannot change the password in ObjectServer.");
                                    continue;
                                }
                            }
                        }
                        if (isNISUser(userName,dataSource)) {
                            passwd = "%";
                        } else {
                            passwd = "*";
                        }
                    } else if (type.equals(NO_PASSWORD) || passwd.trim().equals(_emptyString)) {
                        passwd = "-";
                    } 
                    modifyUser(userName,passwd,type,dataSource,data, true, false);
                } catch (UserException pe) {
                    sb.append("\nCannot modify user " + userName + " - " +
                                pe.getMessage());
                } catch (NumberFormatException pe) {
                    sb.append("\nCannot modify user " + userName + " - " +
                               pe.getMessage());
                }
            }
        } catch (Exception ne) {
            sb.append("\nCannot modify user " + userName + " - " +
                       ne.getMessage());
        }
        if (sb.length() != 0) {
          LogFile.println("WAAPI: " + sb.toString());
            sb.insert(0, "Error");
        }
        return sb.toString();
    }
    
    
    /**
     * Compares the minimum refresh time with the refresh time, taking a missing one from the
     * stored properties. It throws NumberFormatException with a readable message for non-numeric
     * input, or when the minimum is larger. A value missing everywhere counts as 0: minimum 30
     * with no refresh time gives 30 > 0 and is rejected, while minimum 10 with refresh 60 passes.
     */
    private void checkRefreshTime(String username, String str_mrt,String str_rt)
            throws NumberFormatException {
        String oldstr_mrt = null;
        String oldstr_rt = null;
        int mrt = 0;
        int rt = 0;
        if (str_mrt != null) {
            try {
                mrt = Integer.parseInt(str_mrt);
            } catch (NumberFormatException ne) {
                throw new NumberFormatException("The refresh time must be numbers!");
            }
            if (str_rt == null) {
                oldstr_rt = getUserProperty(username,"ael_user_properties_refresh_time");
                if (oldstr_rt != null) {
                    try {
                        rt = Integer.parseInt(oldstr_rt);
                    } catch (NumberFormatException ne) {
                        throw new NumberFormatException("The refresh time and minimum refresh time must be numbers!");
                    }
                }
            } else {
                try {
                    rt = Integer.parseInt(str_rt);
                } catch (NumberFormatException ne) {
                    throw new NumberFormatException("The refresh time and minimum refresh time must be numbers!");
                }
            }
        } else {
            oldstr_mrt = getUserProperty(username,"ael_user_properties_minimum_refresh_time");
            if (oldstr_mrt != null) {
                try {
                    mrt = Integer.parseInt(oldstr_mrt);
                    rt = Integer.parseInt(str_rt);
                } catch (NumberFormatException ne) {
                    throw new NumberFormatException("The refresh time and minimum refresh time must be numbers!");
                }
            }
        }
        if (mrt > rt) {
            throw new NumberFormatException("Minimum refresh time ("+mrt+" seconds) should be less than the default refresh time ("+rt+" seconds) .");
        }
    }
    
    /**
     * Throws error when the new value is exactly "true". When no new value is given, it throws if
     * the stored value is "true". A new "false" therefore overrides a stored "true".
     */
    private void checkProp(String username,String prop,String name,String error)
        throws UserException{
        String oldprop = null;
        if (prop != null) {
            if (prop.equals("true")) {
                throw new UserException(error);
            }
        }else {
            oldprop = getUserProperty(username,name);
            if (oldprop != null && oldprop.equals("true")) {
                throw new UserException(error);
            }
        }
    }
    
    /**
     * Applies a whole request element to an existing entry. When passwd is non-null and samePwd is
     * false, the password is written through changePassword. For "server validated", the element's
     * filter is replaced by the data source filter and the data source is checked and stored. Then
     * each default property name is handled: if the element has it, it is validated and stored; if
     * not, the default is written only when modifyingUser is false.
     */
    public void modifyUser(String username,String passwd,String type,String datasource,String userdata, boolean modifyingUser, boolean samePwd)
        throws UserException, NumberFormatException {
            // The UserNode built from the raw element text supplies the property values read
            // below.
            UserNode un = new UserNode(userdata);
            Enumeration defaultProps;
            String defaultProp;
            String error = "";
            String licenses;
        if (passwd != null && !samePwd) {
            changePassword(username, passwd);
        } 
        if (type != null && type.equals(SERVER_VALIDATED)) {
            un.setProperty("filter", getOSUserFilter(username));
            if (datasource != null) { 
            setUserDataSource(username, datasource);
            } 
        } 
        // The element's "licenses" field is stored as "licences": "any available" becomes -1 and
        // "account suspended" becomes 0, both case-insensitive; any other text is copied as it is.
        licenses = un.getProperty("licenses");
        if ( licenses != null) {
            if (licenses.equalsIgnoreCase("any available")) {
                un.setProperty("licences","-1");
            } else if (licenses.equalsIgnoreCase("account suspended")) {
                un.setProperty("licences","0");
            } else {
                un.setProperty("licences",licenses);
            }
        }
        defaultProps = userDefProp.propertyNames();
        while (defaultProps.hasMoreElements()) {
            defaultProp = (String)defaultProps.nextElement();
            if (un.hasProperty(defaultProp)) {
                // A refresh value is checked against the other refresh value, taken from the
                // element or from the stored properties, before it is stored.
                if ("ael_user_properties_minimum_refresh_time".equals(defaultProp) || 
                    "ael_user_properties_refresh_time".equals(defaultProp)) {
                    try {
                        checkRefreshTime(username,
                                un.getProperty("ael_user_properties_minimum_refresh_time"),
                                un.getProperty("ael_user_properties_refresh_time"));
                    } catch (NumberFormatException ne) {
                        throw new NumberFormatException(ne.getMessage());
                    }
                }
                // These checks run only when the controlling property is present in the element as
                // "false". show_preferences "false" forbids allow_custom_refresh being "true", and
                // allow_select "false" forbids show_info, show_details and show_journal being
                // "true".
                if ("ael_user_properties_show_preferences".equals(defaultProp) && "false".equals(un.getProperty("ael_user_properties_show_preferences"))) {
                    error = "ael_user_properties_show_preferences is false, ael_user_properties_allow_custom_refresh should not be true";
                    try {
                        checkProp(username,un.getProperty("ael_user_properties_allow_custom_refresh"),
                            "ael_user_properties_allow_custom_refresh",error);
                    } catch (UserException ue) {
                        throw new UserException(ue.getMessage());
                    }	
                }
                if ("ael_user_properties_allow_select".equals(defaultProp) && "false".equals(un.getProperty("ael_user_properties_allow_select"))) {
                    error = "ael_user_properties_allow_select is false, either ael_user_properties_show_info or ael_user_properties_show_journal or ael_user_properties_show_details should not be true.";
                    try {
                        checkProp(username,un.getProperty("ael_user_properties_show_info"),
                            "ael_user_properties_show_info",error);
                        checkProp(username,un.getProperty("ael_user_properties_show_details"),
                            "ael_user_properties_show_details",error);
                        checkProp(username,un.getProperty("ael_user_properties_show_journal"),
                            "ael_user_properties_show_journal",error);
                    } catch (UserException ue){
                        throw new UserException(ue.getMessage());
                    }	
                }
                // Each property is saved as the loop reaches it, so a later validation failure
                // leaves the password and earlier properties already changed on disk.
                setUserProperty(username, defaultProp, un.getProperty(defaultProp));
            } else {
                if (!modifyingUser) {
                    setUserProperty(username, defaultProp, userDefProp.getProperty(defaultProp));
                }
            }
        }
    }

    /**
     * Changes one field. A null name throws, and root may change only its timezone. A password
     * change refuses "[Default User]"; "*" needs the user in the stored data source and "%" needs
     * isNISUser. Other change kinds fall through the switch, but the file is still written and the
     * event still fired with that kind.
     */
    public void modifyUser(String username, String newValue, int modifyType)
        throws UserException {
        if (username == null) {
            throw new UserException("Unknown user.");
        }
        String dataSource = getUsersTable().getUserDataSource(username);

        if (!isModifiable(username)&&(modifyType != USER_TIMEZONE_CHANGE)) {
            throw new UserException("The 'root' user can not be modifed");
        }
        switch(modifyType) {
            case USER_PASSWORD_CHANGE : {
                if (username.equals("[Default User]")) {
                  throw new UserException("This property of the [Default User] can not be modifed");
                }
                if ("*".equals(newValue) && (!isOSUser(username, dataSource))) {
                    throw new UserException("No such user exists in Object Server '" + dataSource + "'");
                }
                if ("%".equals(newValue) && (!isNISUser(username, dataSource))) {
                    throw new UserException(username + " is not using system password in Object Server '" + dataSource + "'");
                }
                getUsersTable().modifyUser(username, "passwd", newValue);
            } break;
            case USER_LICENCES_CHANGE : {
                getUsersTable().modifyUser(username, "licences", newValue);
            } break;
            case USER_FILTER_CHANGE : {
                changeUsersFilter(username,newValue);
            } break;
            case USER_TIMEZONE_CHANGE: { 
                  getUsersTable().modifyUser(username, "timezone", newValue);
            } break;
            case USER_LICENCES_BAND_CHANGE: { 
              getUsersTable().modifyUser(username, "license_band", newValue);
            } break;
        }
        writePasswords();
        fireChangeEvent(modifyType, newValue, username);
    }

    /**
     * Returns the stored data source name only when isOSUser finds the user there; otherwise a
     * plain Exception is thrown.
     */
    public String getUserDataSource(String userName) throws Exception {
        if (isOSUser(userName)) {
          return getUsersTable().getUserDataSource(userName);
        } else {
            throw new Exception("User '" + userName +
                                "' is not an ObjectServer user!");
        }
    }

    /**
     * Calls resync on the data source's user list before looking the name up. Any failure,
     * including an unknown data source, gives false.
     */
    public boolean isOSUser(String userName,String dataSourceName) {

        try {
            NCWOSConfig config = (NCWOSConfig)getDataSourceFactory().getDataSource(dataSourceName).getDataSourceConfig();
            NCWOSUsers osUsers = config.getUsers();
            osUsers.resync();
            return (osUsers.getUser(userName) != null);
        } catch (NCWDataSourceConfigException Ex) {
            return false;
        } catch (NCWDataSourceException Ex) {
            LogFile.println("ERROR UserBox.isOSUser() " + Ex.getMessage());
            return false;
        } catch (Exception Ex) {
            Ex.printStackTrace();
            return false;
        }
    }     

    public boolean isOSUser(String userName) {
        // check if the user is an OS user
        String dataSource = getUsersTable().getUserDataSource(userName);
        return isOSUser(userName, dataSource);
    }

    /*
     * Returns whether the user is a local user, i.e, ASL has complete control
     * over this user. Returns true for USER_NONE, USER_NOPASSWORD or
     * USER_LOCAL type.
     * Returns false for USER_REMOTE type.
     */
    public boolean isLocalUser(String username) {
         // Both "*" and "%" accounts count as remote, because getType maps both to USER_REMOTE;
         // unknown users (USER_NONE) count as local.
         return (getType(username) != USER_REMOTE);
    }
    
    /**
     * Deletes the user named in each element through deleteUser(String). A UserException is
     * printed and reported and the loop continues; any other exception ends the batch.
     */
    public String deleteUser(Vector userdata) {
        Nova           nova     = null;
        WAVEDataParser      _wdp     = null;
        String         data = null;
        String         userName = null;
        StringBuffer   sb   = new StringBuffer();
        try {
            _wdp  = new WAVEDataParser();
            for (int i = 0; i < userdata.size(); i++) {
                data = (String)userdata.get(i);
                try {
                    nova     = _wdp.parseString(data);
                    userName = (String)nova.getProperty("name");
                    deleteUser(userName);
                } catch (UserException pe) {
                    sb.append("\nCannot delete user " + userName + " - " +
                                pe.getMessage());
                    pe.printStackTrace();
                }
            }
        } catch (Exception ne) {
            sb.append("\nCannot delete user " + userName + " - " +
                        ne.getMessage());
            ne.printStackTrace();
        }
        if (sb.length() != 0) {
          LogFile.println("WAAPI: " + sb.toString());
            sb.insert(0, "Error");
        }
        return sb.toString();
    }


    /**
     * Refuses "root" and "[Default User]". Otherwise the name is removed from every ACL through
     * ACLManager before it leaves the table; the file is then saved and USER_DELETE_CHANGE is
     * fired with the name as the change object.
     */
    public void deleteUser(String username) throws UserException {
        ACLManager      aclmanager;

        aclmanager  = ACLManager.getInstance();

        if (!username.equals("root") && 
          !username.equals("[Default User]")) {
            // remove user from all ACLs
            aclmanager.removeUserFromAllACLs(username);
            // remove user from users list
            getUsersTable().deleteUser(username);
            // write out password file
            writePasswords();
            fireChangeEvent(USER_DELETE_CHANGE, username, username);
        } else {
            throw new UserException("The '" + username + "' user can not be deleted");
        }
    }

    /**
     * Maps the stored password to a type: no entry gives USER_NONE, "-" gives USER_NOPASSWORD, "*"
     * or "%" gives USER_REMOTE, and any other text gives USER_LOCAL. A UserException is logged and
     * also gives USER_NONE, so a lookup error looks the same as a missing entry.
     */
    public int getType(String username) {
        try {
            String t = getUsersTable().getPassword(username);
            if (t == null) {
                return USER_NONE;
            } else {
                if (t.equals("-")) {
                    return USER_NOPASSWORD;
                } else if (t.equals("*") || "%".equals(t)) {
                    return USER_REMOTE;
                } else {
                    return USER_LOCAL;
                }
            }
        } catch (UserException Uex) {
          LogFile.println("Unable to obtain password/type for user "+
                          username +
                          Uex.getMessage());
          Utility.debug(1,"Unable to obtain password/type for user "+
                        username + Uex.getMessage());
            return USER_NONE;
        }
    }

    /**
     * Returns only literal local passwords; markers, missing entries and lookup errors all give
     * null.
     */
    public String getPassword(String username) {
        try {
            String t = getUsersTable().getPassword(username);
            if (t == null) {
                return null;
            } else {
                if (t.equals("-") || t.equals("*")  || t.equals("%")) {
                    return null;
                } else {
                    return t;
                }
            }
        } catch (UserException Uex) {
          LogFile.println("Unable to obtain password/type for user "+
                          username +
                          Uex.getMessage());
          Utility.debug(1, "Unable to obtain password/type for user "+
                        username + Uex.getMessage());
            return null;
        }
    }

    /**
     * Only the exact, case-sensitive name "root" is protected, so "Root" counts as modifiable.
     */
    public boolean isModifiable(String username) {
          return (! username.equals("root"));
    }

    public boolean isNISUser(final String userName) {
        String dataSourceName = getUsersTable().getUserDataSource(userName);
        return isNISUser(userName, dataSourceName);
    } 

    /**
     * True when the user's authentication type in the data source configuration equals -100. Any
     * exception, including an unknown user or data source, is printed and gives false.
     */
    public boolean isNISUser(final String username, final String dataSourceName) {
        NCWOSConfig config;
        NCWOSUsers osUsers;
        NCWOSAuthenticationType authType;
        
        try {
            config = (NCWOSConfig)getDataSourceFactory().getDataSource(dataSourceName).getDataSourceConfig();
            osUsers = config.getUsers();
            authType = null;
            authType = osUsers.getUser(username).getAuthenticationType();
            return -100 == authType.getType();
        } catch (Exception Ex) {
            Ex.printStackTrace();
            return false;
        }
    }

    /**
     * Matches the names that deleteUser refuses: "root" and "[Default User]".
     */
    public boolean isDeletable(String username) {
          return !(username.equals("root")||
            username.equals("[Default User]"));
    }

    /**
     * Returns 1 or 0. A legacy "ael_user" value of "true" is migrated first: license_band is set
     * to "1", ael_user becomes "--deprecated--", and 1 is returned. Otherwise license_band "1" or
     * "2" gives 1, "3" gives 0, and a missing or non-numeric value fails to parse, is logged and
     * gives 0.
     */
    public int getLicenceBand(String userName) {
        if (userName == null) {
            return 0;
        } else {
            String aelProp = getUserProperty(userName, "ael_user");
            if (aelProp != null && aelProp.equals("true")) {
              try {
                setUserProperty(userName, "license_band","1");
                setUserProperty(userName, "ael_user","--deprecated--");
                return 1;
              } catch (Exception e) {
                LogFile.println("UserBox.getLicenceBand() "+
                                "caught exception obtaining licence for" + 
                                userName + " : " + e.getMessage());
              } 
            } 
            String licenseBand = getUserProperty(userName, "license_band");
            try {
                if (1 == Integer.parseInt(licenseBand)||
                    2 == Integer.parseInt(licenseBand)) {
                    return 1;
                }
            } catch (Exception e) {
                LogFile.println("UserBox.getLicenceBand() "+
                                "caught exception obtaining licence for" + 
                                userName + " : " + e.getMessage() + 
                                "\nWill use read-only licence");
            }
            return 0;
        }
    }

    /**
     * Without an ael_user property, or with any value other than "true" (such as
     * "--deprecated--"), the answer is whether getLicenceBand returns 1. With "true", remote
     * accounts return true and all others false, and getLicenceBand is not called on that path.
     */
    public boolean isAelUser(String userName) {
        if (userName == null) {
            return false;
        }
        String aelProp = getUserProperty(userName, "ael_user");
        int licenceBand=0;
        if (aelProp == null) {
            licenceBand = getLicenceBand(userName);
            if (licenceBand==1) {
              return true;
            }

            return false;
        } else if (aelProp.equals("true")) {
            if (getType(userName) == USER_REMOTE || 
                getType(userName) == USER_NIS) {
                return true;
            }
        } else {
            licenceBand = getLicenceBand(userName);
            if (licenceBand==1) {
              return true;
            }

        }
        return false;
    }

      /**
       * Builds the name "wave<code>.tmp" in the directory Utility.expandPath gives for
       * "passwdtmp.file", and tries codes until no directory entry matches it case-insensitively.
       * The code is lowered by one after every entry examined, so the next attempt depends on
       * where the clash was found. Only the path is returned; no file is created.
       */
      public File genTempFile(String basePath) {
          String baseString = Utility.expandPath("passwdtmp.file",basePath);

          // Date.hashCode folds the current time into an int, which may be negative, giving names
          // such as wave-123.tmp.
          long uniqueCode = (new Date()).hashCode();
          int i = 0;
          boolean uniqueNameFound = false;
          File dirFile = new File(baseString);
          String[] filesInDir  = dirFile.list();
          String fileName;
          
          do {
              fileName = new String("wave"+uniqueCode+".tmp");
              uniqueNameFound = true;
              for (i=0;i<filesInDir.length;i++) {
                  if(fileName.equalsIgnoreCase(filesInDir[i])) {
                      uniqueNameFound = false;
                      i = filesInDir.length;
                  }
                  uniqueCode--;
              }
          } while(!uniqueNameFound);
          return new File(baseString + "/" +fileName);
      }

    /**
     * Returns the parsed "licences" property, or the table default when it is absent; modifyUser
     * stores -1 for "any available" and 0 for "account suspended". A non-numeric value prints the
     * stack trace and calls System.exit(1).
     */
    public int numOfLicences(String userName) throws UserException {
        String licenceString = getUsersTable().getProperty(userName, "licences");
        if (licenceString == null) {
          Utility.debug(7, "User :" + userName + " has no licence property set");
            return getUsersTable().getDefaultLicenceValue();
        } else {            
            int numOfLicen;
            try {
                numOfLicen = Integer.parseInt(licenceString);
            } catch (NumberFormatException NumEx) {
                NumEx.printStackTrace();
                System.exit(1);
                numOfLicen = -1;
            }
            return numOfLicen;
        }
    }

    /**
     * A null table or a null name gives false instead of an exception.
     */
    public boolean userExists(String user) {
        if (getUsersTable() != null && user != null) {
            return getUsersTable().userExists(user);
        } else {
            return false;
        }
    }

    public void addUserChangeListener(UserChangeListener listener) {
        _userChangeListeners.put(listener,_emptyString);
    }

    public void removeUserChangeListener(UserChangeListener listener) {
        _userChangeListeners.remove(listener);
    }

    /**
     * Calls each listener synchronously, in Hashtable key order, which need not match registration
     * order. An exception from a listener stops the remaining notifications and reaches the method
     * that made the change.
     */
    private void fireChangeEvent(int changeType, Object changeObject, String userName) {
        UserChangeEvent event = new UserChangeEvent(this, changeType,changeObject,userName);
        UserChangeListener changeListener;
        Enumeration listeners = _userChangeListeners.keys();
        while (listeners.hasMoreElements()) {
            changeListener = (UserChangeListener)listeners.nextElement();
            changeListener.UserChanged(event);        
        }
    }
    
    /**
     * Maps the stored password back to a request type: "-" gives "no password", a literal gives
     * "local password", and every other case, including missing users and both remote markers,
     * gives "server validated".
     */
    private String getOldType(String userName) {
        String oldType = _emptyString;
        switch (getType(userName)) {
            case USER_NOPASSWORD : { oldType = NO_PASSWORD; } break;
            case USER_LOCAL      : { oldType = LOCAL_PASSWORD; } break;
            default              : { oldType = SERVER_VALIDATED; } break;
        }
        return oldType;
    }
}
