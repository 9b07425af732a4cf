package com.velvedex.wave.utility;

import com.velvedex.ncw.i18n.NCWTranslator;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * ResourceBundleSource can retrieve string resources based on their key.
 *
 */
public class ResourceBundleSource extends NCWTranslator
implements Serializable {
	/** The serialized form's version, as computed before openStream was added. */
	private static final long serialVersionUID = -8257870799132302171L;

	/** The classes of a ResourceBundleSource as the server's resource bundle loader writes it. */
	private static final Class[] STREAM_CLASSES = {
		ResourceBundleSource.class, NCWTranslator.class, HashMap.class, Locale.class};

	/** The Map in which the resources are saved, keyed in lower case. */
	Map _resourceMap = null;

	/**
	 * Constructor.
	 *
	 * @param inBundle  The resource bundle to use.
	 */
	public ResourceBundleSource(ResourceBundle inBundle)
	{
		// Copy every resource into a Map in memory, so that lookups
		// do not go through the resource bundle.
		if(inBundle != null)
		{
			// With a null bundle the map stays null and every lookup throws a missing resource
			// exception.
			_resourceMap = new HashMap();
			for(Enumeration keys = inBundle.getKeys();
				keys.hasMoreElements();
				/*no-op*/)
			{
				// Keys that differ only in case collapse into one entry, and the last value copied
				// wins.
				String key = (String)keys.nextElement();
				try
				{
					String value = inBundle.getString(key);
					// Key must be stored in lower case.
					_resourceMap.put(key.toLowerCase(), value);
				}
				catch(MissingResourceException e)
				{
					LogFile.println(getClass().getName()
						+ "Missing Resource: " + key);
				}
			}
		}
	}

	/**
	 * Return internal map of resources.
	 *
	 * @return The internal Map.
	 */
	public Map getResourceMap()
	{
		return _resourceMap;
	}

	/**
	 * Get string resource by key.
	 *
	 * @param  key  The key associated with the string to retrieve.
	 * @return The String value associated with the key.
	 * @throws MissingResourceException  If the key is not used.
	 */
	public String getString(String key) throws MissingResourceException
	{
		if(_resourceMap == null)
		{
			throw new MissingResourceException("Missing Resource: ",
				getClass().getName(), key);
		}
		// Key must be converted to lower case.
		String value = (String)_resourceMap.get(key.toLowerCase());
		if(value == null)
		{
			throw new MissingResourceException("Missing Resource: ",
				getClass().getName(), key);
		}
		return value;
	}

	/**
	 * Get string resource by key.
	 *
	 * @param  key  The key for the requested resource.
	 * @return  The resource retrieved by key, or the key value if not found.
	 */
	public String str(String key)
	{
		return str(key, key);
	}

	/**
	 * Get string resource by key. Return a default value if not found.
	 *
	 * @param  key    The key for the requested resource.
	 * @param  defaultValue  The value returned if the key is not found.
	 * @return String The value retrieved by key, or the default value.
	 */
	public String str(String key, String defaultValue)
	{
		String result = defaultValue;
		try
		{
			result = getString(key);
		}
		catch(Exception e) {}
		return result;
	}

	/**
	 * Format a message, replacing encountered tokens with values.
	 *
	 * @param key The key used to retrieve the pattern
	 * @param args The values to use for token substition
	 * @return A formatted message
	 */
	public String format(String key, Object [] args)
	{
		// A missing key makes the key itself the pattern.
		return MessageFormat.format(str(key), args);
	}

	/**
	 * Format a message, replacing encountered tokens with values.
	 *
	 * @param key The key to use to retrieve the pattern
	 * @param defaultValue  The pattern used if formatting the retrieved one fails
	 * @param parms The values to use for token substition
	 * @return The formatted message
	 */
	public String format(String key, String defaultValue, Object [] parms)
	{
		try
		{
			return MessageFormat.format(str(key, defaultValue), parms);
		}
		catch(Exception e)
		{
			// The fallback pattern is also used when formatting the retrieved pattern throws; if
			// it fails as well, the exception reaches the caller.
			return MessageFormat.format(defaultValue, parms);
		}
	}

	/**
	 * Set this Locale.
	 *
	 * @param inLocale  The Locale to set as current.
	 */
	public void setLocale(Locale inLocale)
	{
		_locale = inLocale;
	}

	/**
	 * Opens a stream that reads a ResourceBundleSource sent by the server and refuses
	 * any class that such an object does not hold.
	 *
	 * @param in  The stream of the server's reply.
	 * @return The object stream to read the ResourceBundleSource from.
	 * @throws IOException  If the stream header cannot be read.
	 */
	public static ObjectInputStream openStream(InputStream in) throws IOException
	{
		return new FilteredObjectInputStream(in, STREAM_CLASSES);
	}
}
