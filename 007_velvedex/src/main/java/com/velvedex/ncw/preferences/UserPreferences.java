package com.velvedex.ncw.preferences;

import com.velvedex.ncoweb.nova.Nova;

/**
 * The user preferences bean to store all user preferences in the config store.
 *
 * <p>This is simply a wrapper around the <code>Nova</code> config store
 * object.</p>
 *
 * @see	com.velvedex.ncoweb.nova.Nova
 */
public class UserPreferences extends Nova
{
	/**
	 * Type name passed to the Nova base class; every preferences object made by the no-arg
	 * constructor carries this type in the config store.
	 */
	public static final String NOVA_TYPE = "userPreferences";


	/**
	 * Default Constructor
	 */
	public UserPreferences()
	{
		super(NOVA_TYPE);
	}	


	/**
	 * Set a user preference.
	 *
	 * @param	prefName	preference name
	 * @param	value		preference value
	 */
	public void setPreference(String prefName, String value)
	{
		// Thin pass-through to the Nova property setter, so a preference is stored as an ordinary
		// Nova property.
		setProperty(prefName, value);
	}
}
