package com.velvedex.ncw.preferences;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.configstore.Store;
import com.velvedex.ncw.configstore.StoreAccessGatewayException;
import com.velvedex.ncw.configstore.StoreObjectKey;
import com.velvedex.wave.acl.UserException;
import com.velvedex.wave.acl.UserTable;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.io.IOException;
import java.util.Enumeration;

/**
 * Class that manages user preferences via the config store.
 *
 * <p>Simple and separate interface to the config store.</p>
 */
public class UserPreferencesManager
{
	/**
	 * Config store namespace that holds one Nova per user, keyed by user name.
	 */
	private static final String			NAMESPACE	= "ncwUserPreferences";
	/**
	 * Only these preference names are kept in the config store; getPreferences reads exactly
	 * these, and isPreferenceManaged matches names against them exactly, case-sensitive.
	 */
	private static final String[]		CONFIG_STORE_PREFERENCES = 	{"ael_user_properties_information_window",
																	"ael_user_properties_journal_window"};
	private static UserPreferencesManager	instance;
	private Store						store;


	static
	{
		// Built eagerly in the static initializer, so the store root is fetched once when the
		// class loads and getInstance never returns null.
		instance = new UserPreferencesManager();
	}


	/**
	 * Default Constructor
	 */
	private UserPreferencesManager()
	{
		store = Store.getRoot(NAMESPACE);
	}	


	/**
	 * Get the single instance of the <code>UserPreferencesManager</code>.
	 *
	 * @return	The single instance of the <code>UserPreferencesManager</code>.
	 */
	public static UserPreferencesManager getInstance()
	{
		return instance;
	}


	/**
	 * Is the preference name storeable in the config store.
	 *
	 * @param	preferenceName	preference name to check
	 *
	 * @return	True if the preference is storeable in the config store.
	 */
	public boolean isPreferenceManaged(String preferenceName)
	{
		// Linear scan is fine for a two-entry list; a null name returns false because equals is
		// called on the array entry.
		for (int i = 0; i < CONFIG_STORE_PREFERENCES.length; i++)
			if (CONFIG_STORE_PREFERENCES[i].equals(preferenceName))
				return true;
		
		return false;
	}


	/**
	 * Add all users' preferences from the config store to the UserTable.
	 * This is used to populate the UserTable cache.
	 *
	 * @param	userTable	The UserTable to populate with config store preferences.
	 */
	public void addPreferencesToUserTable(UserTable userTable)
	{
		// Each store key is a user name, since savePreferences writes one Nova per user under that
		// name.
		StoreObjectKey[]	storeKeys		= store.getStoreKeys();
		String				userName		= null;
		Nova				nova			= null;
		String				prefName		= null;
		String				prefValue		= null;
		Enumeration			en				= null;
	
		for (int i = 0; i < storeKeys.length; i++)
		{
			userName = storeKeys[i].getKey();
	
			Utility.debug(2, "Reading user preferences for "+userName);
	
			nova = null;
	
			// Any Throwable is caught so one unreadable user entry is logged and skipped instead
			// of stopping the load for every other user.
			try
			{
				nova = store.getNova(userName);
			}
			catch (Throwable t)
			{
				LogFile.println("Error while parsing user preferences for " + userName);
				Utility.printStackTrace(t);			
			}
			
			if (nova != null)
			{
				en = nova.getPropertyNames();
	
				while (en.hasMoreElements())
				{
					prefName = (String)en.nextElement();
					// Every property of the stored Nova is copied, not only the managed names, so
					// older or extra entries also reach the UserTable.
					prefValue = (String)nova.getProperty(prefName, null);
	
					// A failure for one property is logged and the remaining properties for that
					// user are still copied.
					try
					{
						userTable.setProperty(userName, prefName, prefValue);
					}
					catch (UserException e)
					{
						LogFile.println("Error while loading user preferences for " + userName + "(" + prefName + ")");
						Utility.printStackTrace(e);
					}
				}
			}
			else
				LogFile.println("Error while loading user preferences for " + userName);
		}
	}


	/**
	 * Get the preferences for the user being edited.
	 *
	 * @param	userTable	UserTable to retrieve values from (cache)
	 * @param	userName	user name to get preferences for
	 *
	 * @return	The preferences for the user being edited.
	 */
	public UserPreferences getPreferences(UserTable userTable, String userName)
	{
		UserPreferences	userPreferences		= new UserPreferences();
		String 			prefName			= null;
		String 			prefValue			= null;
		
		for (int i = 0; i < CONFIG_STORE_PREFERENCES.length; i++)
		{
			prefName = CONFIG_STORE_PREFERENCES[i];
			try
			{
				// Values come from the UserTable cache, not the config store, so changes made by
				// addPreferencesToUserTable or elsewhere in the table are what get returned.
				prefValue = userTable.getProperty(userName, prefName);
				userPreferences.setProperty(prefName, prefValue);
			}
			catch (UserException e)
			{
				LogFile.println("Error while loading user preferences for " + userName + "(" + prefName + ") from UserTable");
				Utility.printStackTrace(e);
			}
		}

		return userPreferences;
	}
	
	
	/**
	 * Save the user's preferences to the config store.
	 *
	 * <p>The config store key for the user's preferences is the user's
	 * name.</p>
	 *
	 * @param	userName			user's name
	 * @param	userPreferences		user's preferences
	 *
	 * @throws	UserPreferencesManagerException if the preferences were not
	 * saved successfully.
	 */
	public void savePreferences(String userName, UserPreferences userPreferences)
			throws UserPreferencesManagerException
	{
		try
		{
			// Saving replaces whatever Nova is stored under this user name.
			store.putNova(userName, userPreferences);
		}
		catch (StoreAccessGatewayException e)
		{
			throw new UserPreferencesManagerException("Error while saving preferences.", e);
		}
		catch (IOException e)
		{
			throw new UserPreferencesManagerException("Error while saving preferences.", e);
		}
	}
	
	
	/**
	 * Delete the user's preferences from the config store.
	 *
	 * @param	userName			user's name
	 *
	 * @throws	UserPreferencesManagerException if the preferences were not
	 * deleted successfully.
	 */
	public void deletePreferences(String userName) throws UserPreferencesManagerException
	{
		try
		{
			store.removeNova(userName);
		}
		catch (StoreAccessGatewayException e)
		{
			throw new UserPreferencesManagerException("Error while deleting preferences.", e);
		}
	}
}
