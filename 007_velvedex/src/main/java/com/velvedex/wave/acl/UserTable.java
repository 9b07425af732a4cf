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
import com.velvedex.wave.utility.WebtopProps;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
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

/**
 * Keeps the user records keyed by user name and loads and saves them as a text file whose first
 * line is a version header and whose second line is a date.
 */
public class UserTable {

    private Hashtable _users = null;
    private final static String NOBODY = "nobody";
    private final static String ADD_NOBODY_ERROR_MSG = "Attempt to add the \"nobody\" user - this is not permitted!";

    // file stuff....
    private final static boolean _fileHeaderIncomplete = false;
    private final static boolean _fileHeaderOK = true;
    private String lastFileRead = null;
    private String lastFileWrite = null;
    private String _fileVersionHeader = null;
    private Vector _userDataFormats = null;
    private NCWDataSourceFactory _dataSourceFactory = NCWDataSourceFactory.getInstance();

    public UserTable() {
        // The initial capacity of 89 is only a sizing hint, and the table grows past it as needed.
        _users = new Hashtable(89);

        _userDataFormats = new Vector();
        // The order of the formats matters: save() writes the header of the first format, and
        // processFile() uses the first format whose checkFormat accepts the header.
        addDataFormats();
    }

    public void setUser(Hashtable user) {
        // Replaces the whole table with the caller's Hashtable and does not copy it, so later
        // changes on either side are seen by both.
        _users = user;
    }

    /**
     *
     * @param       FileOutputStream to write to
     * @see         UserTable#load
     **/
    public void save(FileOutputStream file) throws IOException {
        Utility.debug(7, "Saving user data");

        // The writer is flushed but never closed, so closing the stream is left to the caller.
        BufferedWriter fileWriter = new BufferedWriter(new OutputStreamWriter(file));

        // first write out file version header....
        fileWriter.write(((UserDataFormat) _userDataFormats.firstElement()).getVersionString());
        fileWriter.newLine();

        // write new date line...
        fileWriter.write("#" + (lastFileWrite = (new Date()).toString()));
        fileWriter.newLine();

        if (_users != null) {
            Enumeration usersEnum = _users.keys();

            // Users are written in Hashtable key order, which is not stable, so two saves of the
            // same data may differ line by line.
            while (usersEnum.hasMoreElements()) {
                String userName = (String) usersEnum.nextElement();

                fileWriter.write(((UserNode) _users.get(userName)).toString());
                fileWriter.newLine();
            }
        }

        fileWriter.flush();
        Utility.debug(7, "Saved user data");
    }

    /**
     *
     *
     *
     * @param       FileInputStream text file to be loaded
     * @exception   FileFormatException - thrown when the file header is corrupt
     *              or the file format is not recognised
     * @see         UserTable#save
     **/
    public void load(FileInputStream file) throws IOException, FileFormatException {
        Utility.debug(7, "loading user data");

        // create a new file reader...
        LineNumberReader fileReader = new LineNumberReader(new InputStreamReader(file));

        // assemble the version header for the file we're about to read...
        if (!processFileHeader(fileReader))
            throw new FileFormatException("File Header is corrupt");

        // we are reading in data..so clear the current contents...
        _users.clear();

        // ok then attempt to read the file...
        processFile(fileReader);

        Utility.debug(7, "loading user data..done..");
    }

    /**
     * <code>getUserSummary</code> simply returns an array containing
     * only the usernames...
     *
     * @return a <code>String[]</code> value
     * @exception UserException if an error occurs
     */
    public String[] getUserSummary(NCWTranslator translator) throws UserException {
        int n = 0;
        Vector users = new Vector();

        String usersString[] = null;

        if (_users == null)
            throw new UserException("No users avalible");

        Enumeration userEnum = _users.keys();

        // allocate virtual users list. overhead for default user included....
        usersString = new String[_users.containsKey("[Default User]") ? _users.size() - 1 : _users.size()];

        while (userEnum.hasMoreElements()) {
            String userName = (String) userEnum.nextElement();

            // Skip default user
            if ("[Default User]".equals(userName))
                continue;

            // The translator is not used here, so the names are returned as they are stored.
            usersString[n++] = userName;
        }

        return usersString;
    }

    /**
     * <code>modifyUser</code> attempts at finding the user identified by
     * <code>userName</code>. if there is no information associated with that
     * user, a UserException is thrown. otherwise the named property is
     * updated * to reflect the value provided as a parameter: <code>value</code>
     *
     * @param userName a <code>String</code> value
     * @param property a <code>String</code> value
     * @param value a <code>String</code> value
     * @exception UserException an error occurs
     */
    public void modifyUser(String userName, String property, String value) throws UserException {
        UserNode user = null;

        if (userName == null)
            throw new UserException("Null user name in attempt to modify user.");

        // attempt to get hold of the user with specified username if this
        // fails, then a user with the specified name does not exist....
        if (((user = (UserNode) _users.get(userName)) == null)) {
            throw new UserException("The user " + userName + " does not exist.");
        }

        // set the property if neither property nor value is null...
        if (property != null && value != null) {
            user.setProperty(property, value);
        } else {
            throw new UserException("Attempt to set null property or value for user");
        }
    }

    /**
     * <code>deleteUser</code> attempts at finding the user identified by
     * <code>userName</code>. if no information exists for the user, then
     * this method throws a UserException. Otherwise, user information is
     * deleted.
     *
     * @param userName a <code>String</code> value
     * @exception UserException an error occurs
     */
    public void deleteUser(String userName) throws UserException {

        if (userName == null)
            throw new UserException("Attempt to delete null user");

		String rootdir = WebtopProps.getInstance().getFileProperty("data.file");
		// The user name is joined straight into the path, so isUserDir below has to confirm that
		// the result resolves to a direct child of the users directory. For example, "../x"
		// resolves outside it and is rejected.
		String path = rootdir + "users" + File.separator + userName + File.separator;
        File dir = new File(path);
		if (!isUserDir(rootdir, dir)) {
			throw new UserException("Cannot delete the directory '" + path + "' for user " + userName);
		}
		if (dir.exists()) {
			// delete() only succeeds on an empty directory, so recurseRemove is the fallback when
			// files are still inside.
			if (!dir.delete()) {
				try {
					FileManager.getInstance().recurseRemove(path, "");
					LogFile.println("UserTable: removed " + path); 
				} catch (IOException ie) {
					throw new UserException("Cannot delete the directory '" + path + "' for user " + userName + " - " + ie.getMessage());
				}
			}
			
			// The filter box and view box are removed only when the directory existed. A user
			// without a directory keeps whatever boxes the DAO holds.
			DAO dao = DAO.getDAO(1);
			
			// remove associated filterboxes
			FilterBox fb = dao.getFilterBox(userName);
			ViewBox vb = dao.getViewBox(userName);
			
			if (fb != null) {
				dao.removeFilterBox(fb);
				LogFile.println("UserTable: removed filterbox " + fb);
			}

			// remove associated viewboxes
			if (vb != null) {
				dao.removeViewBox(vb);
				LogFile.println("UserTable: removed viewbox " + vb);								
			}
		}

        // remove specified user
        if (_users.remove(userName) == null)
            throw new UserException("The user " + userName + " does not exist.");
    }

    /**
     * <code>addUser</code> attempts to create a new user using the name value
     * pairs specified in the string. if the string does not specify valid
     * information, then a userException is thrown. otherwise, the user information
     * in the string is used in the creation of a new user.
     *
     * @param nvpString a <code>String</code> value
     * @exception UserException an error occurs
     */
    public void addUser(String nvpString) throws UserException {
        UserNode user = null;

        if (nvpString == null)
            throw new UserException("Attempt to add new user using invalid data");

        user = new UserNode(nvpString);

        // if the user data passed isn't valid then throw an exception
        // first ensure the information is valid then ensure that user
        // doesn't already exist - if they do throw an exception.
        if (!user.validateUserValues()) {
            throw new UserException("Attempt to add new user using invalid data: " + nvpString);
        } else {
            // The "nobody" name is checked after validation, so getUserName() is expected to be
            // non-null once validateUserValues() passes.
            if (user.getUserName().equals(NOBODY)) {
                throw new UserException(ADD_NOBODY_ERROR_MSG);
            } else if (_users.containsKey(user.getUserName())) {
                throw new UserException("Attempt to add existing user ");
            } else {
                // The user is put into the table before the directory is created, so a failed
                // directory creation leaves the user added.
                _users.put(user.getUserName(), user);
            }

            try {
                createFVDir(user.getUserName());
            } catch (UserException e) {
                // Rethrowing keeps only the message and drops the original exception and its stack
                // trace.
                throw new UserException(e.getMessage());
            }
        }
    }

    /**
     * <code>addUser(String, String)</code> attempts to create a new user
     * using an existing user. This is very similar to the <code>addUser</code>
     * method taking a hashtable of values. The only values that can be set
     * are username,password and default datasource
     *
     * @param userName a <code>String</code> value
     * @param passwd a <code>String</code> value
     * @exception UserException an error occurs
     */
    public void addUser(String userName, String passwd) throws UserException {
        String dataSourceName = null;

        // get hold of default datasource
        // if this is null - then we can't continue...
        try {
            NCWDataSource dataSource = _dataSourceFactory.getDefaultDataSource();
            dataSourceName = dataSource.getName();
        } catch (Exception e) {
            throw new UserException("Failed to obtain default datasource name for new user");
        }

        addUser(userName, passwd, dataSourceName);
    }

    /**
     * <code>addUser(String, String, String)</code> attempts to create a new
     * user using an existing user. This is very similar to the <code>addUser</code>
     * method taking a hashtable of values. The only values that can be set
     * are username,password and default datasource
     *
     * @param userName a <code>String</code> value
     * @param passwd a <code>String</code> value
     * @param dataSource a <code>String</code> value
     * @exception UserException an error occurs
     */
    public void addUser(String userName, String passwd, String dataSource) throws UserException {

        // if the user data passed isn't valid then throw an exception
        // first ensure the information is valid then ensure that user
        // doesn't already exist - if they do throw an exception.
        if (userName != null && passwd != null) {
            if (userName.equals(NOBODY)) {
                throw new UserException(ADD_NOBODY_ERROR_MSG);
            } else if (_users.containsKey(userName)) {
                throw new UserException("Attempt to add existing user ");
            } else {
                // A password of "*" or "%" marks a user that must already exist on the data
                // source, so that user is looked up in the ObjectServer configuration after a
                // resync.
                boolean spec = "*".equals(passwd) || "%".equals(passwd); // validate ObjectServer user can be added!
                if (spec) {
                    try {
                        // A null or unknown data source name is passed on as given, and no null
                        // check is made on the result.
                        NCWDataSource ds = _dataSourceFactory.getDataSource(dataSource);
                        if (!ds.isInAvailable()) {
                            throw new UserException("Attempt to add new user while connection lost to ObjectServer:" + dataSource);
                        }
                        NCWOSConfig dsConfig = (NCWOSConfig) ds.getDataSourceConfig();
                        NCWOSUsers users = dsConfig.getUsers();
                        users.resync();
                        try {
                            users.getUser(userName);
                        } catch (NCWDataSourceConfigException ue) {
                            throw new UserException("Unable to add user " + userName + ". This user not exist in the ObjectServer!");
                        }
                    } catch (NCWDataSourceException e) {
                        throw new UserException("Unable to add user " + userName + ". Unable to determine if user is an ObjectServer user.");
                    }
                }
            }

            try {
                // The directory is created before the table entry, so here a failed creation
                // leaves no user in the table, which is the opposite order from the other addUser
                // overloads.
                createFVDir(userName);
            } catch (UserException e) {
                throw new UserException(e.getMessage());
            }

            // The values go into the record as they are, so a double quote in them is kept.
            Hashtable userData = new Hashtable();
            userData.put(UserNode.USERNAME, userName);
            userData.put(UserNode.PASSWORD, passwd);
            userData.put("datasource", String.valueOf(dataSource));
            _users.put(userName, new UserNode(userData));
        } else {
            throw new UserException("Attempt to add new user using invalid data");
        }
    }

	/** create user specific directory for filter/view box xml files to be stored there
	 *  @throws UserException if directory creation failed
	 */
	private void createFVDir(String userName) throws UserException {
		String rootdir = WebtopProps.getInstance().getFileProperty("data.file");
		String path = rootdir + "users" + File.separator + userName + File.separator;
        File dir = new File(path);
		if (!isUserDir(rootdir, dir)) {
			throw new UserException("Cannot create a directory '" + path + "' for user " + userName);
		}
		// An existing directory is reused, for example one left over from an earlier user with the
		// same name.
		if (!dir.exists()) { // the directory may already exist
			if (!dir.mkdir()) {
				throw new UserException("Cannot create a directory '" + path + "' for user " + userName);
			}
		} else {
			LogFile.println("Adding user " + userName + ". Directory " + path + "already exists.");
		} 
	}

	/** checks that the given directory lies directly inside the users directory */
	private boolean isUserDir(String rootdir, File dir) {
		try {
			// Comparing canonical files resolves ".." and symbolic links before the check. Any
			// IOException counts as not a user directory, which makes the caller refuse the
			// operation.
			File base = new File(rootdir + "users").getCanonicalFile();
			File parent = dir.getCanonicalFile().getParentFile();
			return parent != null && base.equals(parent);
		} catch (IOException e) {
			return false;
		}
	}

    /**
     * <code>addUser</code> attempts to add a new user to the user list.
     * however, if the hashtable passed does not contain valid user
     * data, then an UserException is thrown.
     *
     * @param userData a <code>Hashtable</code> value
     * @exception UserException an error occurs
     */
    public void addUser(Hashtable userData) throws UserException {
        UserNode user = null;

        if (userData == null)
            throw new UserException("Attempt to add new user using invalid data");

        user = new UserNode(userData);

        if (!user.validateUserValues()) {
            throw new UserException("Attempt to add new user using invalid data");
        } else {
            if (user.getUserName().equals(NOBODY)) {
                throw new UserException(ADD_NOBODY_ERROR_MSG);
            } else if (_users.containsKey(user.getUserName())) {
                throw new UserException("Attempt to add existing user ");
            } else {
                _users.put(user.getUserName(), user);
            }
        }

        try {
            createFVDir(user.getUserName());
        } catch (UserException e) {
            throw new UserException(e.getMessage());
        }
    }

    /** <code>getPassword</code> trys to find the user identified uniquely
     * by <code>userName</code>. if no such user exists, then a UserException
     * is throw. otherwise the password for the specified user is returned.
     * @param userName a <code>String</code> value
     * @exception UserException if an error occurs
     */
    public String getPassword(String userName) throws UserException {
        UserNode user = null;

        if (userName == null)
            throw new UserException("Attempt to obtain password for not existing user");

        // get hold of a user with uername == ${userName}
        if ((user = (UserNode) _users.get(userName)) == null)
            throw new UserException("Attempt to obtain password for not existing user");

        return user.getPasswd();
    }

    /**
     * <code>getProperty</code> retrieves the property identified by
     * <code>propName</code> from the user identified uniquely by
     * <code>userName</code>
     *
     * @param userName a <code>String</code> value
     * @param propName a <code>String</code> value
     * @return the property's value or null if the property doesn't exist
     * @exception UserException an error occurs
     */
    public String getProperty(String userName, String propName) throws UserException {
        UserNode user = null;

        if (userName == null || propName == null)
            throw new UserException("Attempt to obtain property for not existing user or a user with no property");

        // get hold of a user with uername == ${userName}
        if ((user = (UserNode) _users.get(userName)) == null)
            throw new UserException("Attempt to obtain property for not existing user");

        return user.getProperty(propName);
    }

    /**
     * <code>setProperty</code> is quite simply a proxy to the same method
     * in UserNode with some basic safety checks. the propName and the value
     * are two extremely transparent to this class. however the detail of
     * 'retrieving' the correct user is contained in this class...
     *
     * @param userName a <code>String</code> value
     * @param propName a <code>String</code> value
     * @param value a <code>String</code> value
     * @exception UserException an error occurs
     */
    public void setProperty(String userName, String propName, String value) throws UserException {
        UserNode user = null;

        if (userName == null || propName == null)
            throw new UserException("Attempt to set property for user with null username or property");

        if ((user = (UserNode) _users.get(userName)) == null)
            throw new UserException("Attempt to set property for null user");

        user.setProperty(propName, value);
    }

    private void processFile(LineNumberReader fileReader) throws FileFormatException {
        boolean formatObjectFound = false;
        Enumeration formatEnum = _userDataFormats.elements();
        UserDataFormat formatObject = null;

        Utility.debug(7, "Password datafile format: " + _fileVersionHeader);

        while (formatEnum.hasMoreElements() && !formatObjectFound) {
            formatObject = (UserDataFormat) formatEnum.nextElement();

            if (formatObject.checkFormat(_fileVersionHeader)) {
                // The parser's result replaces _users entirely, so the clear() in load() only
                // matters when no format matches.
                _users = formatObject.parseDataFile(fileReader);
                formatObjectFound = true;
            }
        }

        if (!formatObjectFound)
            throw new FileFormatException("The format of the passwords file does not match any know password file format");
    }

    private boolean processFileHeader(LineNumberReader fileReader) throws IOException {
        if ((_fileVersionHeader = fileReader.readLine()) == null)
            return false;

        // The second line is stored as the last write date and is not validated.
        if ((lastFileWrite = fileReader.readLine()) == null)
            return false;

        return true;
    }

    private void addDataFormats() {
        _userDataFormats.addElement(new UserFormat2());
        _userDataFormats.addElement(new UserFormat1());
    }

    /**
    * <code>setDefaultValues</code> method is being used as an 'update' method to provide
    * the <em>default user</em> entry and to update the current user information with
    * that user information.
    *
    * @return a <code>boolean</code> value indicating user info as updated.
    */
    public boolean setDefaultValues() {
        // The enumeration is taken before the default user may be added, so a "[Default User]"
        // added below may or may not be visited by it.
        Enumeration usersEnum = _users.elements();

        UserNode user = null;

        boolean updated = false;

        Utility.debug(10, "Setting default values: starting");
        // if the default user is missing from the loaded data,
        // this section re-adds that user to the 'user list'
        if (!_users.containsKey("[Default User]")) {
            Utility.debug(7, "Adding default user ( as one does not currently exist )");

            try {
                // The default user always gets licences "0", and an existing default user is reset
                // to "0" in the else branch.
                addUser("user(name=\"[Default User]\",licences=\"0\")");
                updated = true;
            } catch (UserException Uex) {
                // Failure is only logged, despite the message, and processing carries on with the
                // remaining users.
                Utility.monitor(0, "Unable to add default user, exiting: " + Uex.getMessage());
                Utility.debug(0, "Unable to add default user, exiting");
            }
        }
        // update licences for default user to '0'!
        else {
            user = (UserNode) _users.get("[Default User]");
            user.setProperty("licences", "0");
        }

        // now iterate over the currently avalible users...
        UserNode currentUser = null;

        // check each user in the current usertable.
        while (usersEnum.hasMoreElements()) {
            Utility.debug(11, "Setting licence values:starting");

            if ((currentUser = (UserNode) usersEnum.nextElement()) == null) {
                Utility.debug(11, "null user warning");
            } else {
                Utility.debug(11, "adding user licence information for: " + currentUser);

                // Only users without a "licences" property are given the default. Existing values
                // are never overwritten.
                if (!currentUser.hasProperty("licences")) {
                    currentUser.setProperty("licences", String.valueOf(getDefaultLicenceValue()));
                    updated = true;
                }
            }
        }

        // updated has a value here indicating changes to user property info
        return updated;
    }

    /**
     * <code>getDefaultLicenceValue</code> parses the system(i.e. java) properties
     * attempting to retrieve the valuse associated with the 'default.userlicences'
     * property name. if the value retrieved from this is less than 1 or not set, then
     * the default licence number is set to unlimited -1.
     *
     * @return an <code>int</code> value indicating the number of licences for the
     * default user
     */
    public int getDefaultLicenceValue() {
        // This reads a JVM system property, not the user file. Values below 1, unset values, and
        // non-numeric values all give -1. For example, 0 gives -1 and 5 gives 5.
        Integer licenceNum = Integer.getInteger("default.userlicences", new Integer(-1));

        return (licenceNum.intValue() < 1) ? -1 : licenceNum.intValue();
    }

    /**
     * <code>getUserNames</code> returns an array of names of users currently
     * being handled by this UserTable scenario.
     *
     * @return a <code>String[]</code> value
     */
    public String[] getUserNames() {
        int i = 0;

        // The array includes "[Default User]", unlike getUserSummary().
        String[] userNames = new String[_users.size()];

        Enumeration userEnum = _users.keys();

        while (userEnum.hasMoreElements()) {
            userNames[i++] = (String) userEnum.nextElement();
        }

        return userNames;
    }

    /**
     * <code>getUserNamesList</code> returns a list of names of users currently
     * being handled by the UserTable scenario.
     *
     * @return a <code>List</code> value
     */
    public List getUserNamesList() {
        List userNames = new ArrayList();
        Enumeration userEnum = _users.keys();

        while (userEnum.hasMoreElements()) {
            userNames.add((String) userEnum.nextElement());
        }

        return userNames;
    }

    /**
     * <code>userExists</code> indicates with a simple boolean value as to
     * whether a user with the specified username exists in the current
     * user list.
     *
     * @param user a <code>String</code> value
     * @return a <code>boolean</code> value
     */
    public boolean userExists(String user) {
        if (user == null) {
            return false;
        }
        return _users.containsKey(user);
    }

    /*
    * returns user (or if not specified default user)'s initial datasource
    * and if none (due to legacy users) then sets to default datasource.
    */
    public String getUserDataSource(String userName) {
        String dataSource = null;

        try {
            // A null or unknown user name raises UserException here, which is treated the same as
            // a missing datasource property.
            dataSource = getProperty(userName, "datasource");
        } catch (UserException Uex) {
            dataSource = null;
        }

        // assume that if datasource is null, then set the user datasource to nanme
        // of default datasource...
        if (dataSource == null) {
            try {
                NCWDataSource ds = _dataSourceFactory.getDefaultDataSource();
                dataSource = ds.getName();
            } catch (Exception e) {
                // If no default data source can be obtained, the stack trace is printed and null
                // is returned.
                Utility.printStackTrace(e);
            }
        }

        return dataSource;
    }
}
