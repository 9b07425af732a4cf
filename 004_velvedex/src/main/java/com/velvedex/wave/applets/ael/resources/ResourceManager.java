/*
 * Supplies UI resources: icons loaded from the class path, and localized strings and characters
 * looked up by bundle name and item key. Bundles are fetched once and kept in a shared map keyed
 * by bundle name. Server bundles arrive as serialized objects over a communication request, while
 * local ones come from ResourceBundle. Each lookup checks the map first, loads the bundle on a
 * miss, then reads the item, falling back to the caller's default whenever the bundle or item
 * cannot be obtained. The static helpers go through the single instance with caching switched on.
 */
package com.velvedex.wave.applets.ael.resources;

import com.velvedex.wave.applets.ael.common.DataEvent;
import com.velvedex.wave.applets.ael.common.DataManager;
import com.velvedex.wave.applets.ael.comms.CommunicationManager;
import com.velvedex.wave.applets.ael.comms.CommunicationRequest;
import com.velvedex.wave.applets.ael.comms.HttpCommunicationResponse;
import com.velvedex.wave.utility.ResourceBundleSource;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class ResourceManager extends DataManager {
	/**
	 * Lazily created singleton; the static helpers reach the instance methods through it.
	 */
	protected static ResourceManager _instance = null;

	/**
	 * Holds both server ResourceBundleSource objects and local ResourceBundle objects, keyed only
	 * by bundle name.
	 */
	protected static Map _bundleMap;

	protected ResourceManager() {
		// Assigned in the constructor, so the map exists only once getInstance has created the
		// instance.
		_bundleMap = Collections.synchronizedMap(new HashMap());
	}

	public static synchronized ResourceManager getInstance() {
		if (_instance == null)
			_instance = new ResourceManager();

		return _instance;
	}

	public static Icon loadIcon(Object obj, String imagePath) {
		if (imagePath != null) {
			URL url = null;

			try {
				// Class.getResource resolves a relative path against the package of obj's class,
				// and a path with a leading slash from the class-path root; a null obj throws here
				// and ends in the catch, giving null.
				url = obj.getClass().getResource(imagePath);

				if (url == null)
					return null;
				else {
					ImageIcon ii = new ImageIcon(url);

					return (Icon) ii;
				}
			} catch (Exception e) {
				System.err.println(
						"ResourceManager.loadIcon() failed to load icon");
			}
		}

		return null;
	}

	public static synchronized String getStringResource(String bundleName,
			String itemName, String defaultString) {
		return getInstance().getStringResource(bundleName, itemName,
				defaultString, true);
	}

	public static synchronized char getCharResource(String bundleName,
			String itemName, char defaultChar) {
		return getInstance()
				.getCharResource(bundleName, itemName, defaultChar, true);
	}

	public static synchronized String getLocalStringResource(String bundleName,
			String itemName, String defaultString) {
		return getInstance().getLocalStringResource(bundleName, itemName,
				defaultString, true);
	}

	public synchronized String getStringResource(String bundleName,
			String itemName, String defaultString, boolean storeBundle) {
		String value = defaultString;

		try {
			ResourceBundleSource bundle;

			if (_bundleMap.containsKey(bundleName))
				bundle = (ResourceBundleSource) _bundleMap.get(bundleName);
			else {
				// getServerBundle puts both successful and failed loads into the map itself, so
				// passing storeBundle as false does not keep the bundle out of the cache.
				bundle = getServerBundle(bundleName);

				if (bundle == null)
					return defaultString;
				else {
					if (storeBundle)
						_bundleMap.put(bundleName, bundle);
				}
			}

			try {
				value = bundle.getString(itemName);
			} catch (MissingResourceException e) {
				System.err.println(e.getMessage() + " " + itemName + " in "
						+ bundleName);
				value = defaultString;
			}
		} catch (MissingResourceException e) {
			System.err.println(e.getMessage());
		}

		return value;
	}

	public synchronized char getCharResource(String bundleName,
			String itemName, char defaultChar, boolean storeBundle) {
		try {
			ResourceBundleSource bundle;

			if (_bundleMap.containsKey(bundleName))
				bundle = (ResourceBundleSource) _bundleMap.get(bundleName);
			else {
				bundle = getServerBundle(bundleName);

				if (bundle == null)
					return defaultChar;
				else if (storeBundle)
					_bundleMap.put(bundleName, bundle);
			}

			try {
				String str = bundle.getString(itemName);

				// Only one-character values count; an empty value or a value such as "ab" both
				// give defaultChar.
				if (str.length() != 1)
					return defaultChar;
				else
					return str.charAt(0);
			} catch (MissingResourceException e) {
				System.err.println(e.getMessage() + " " + itemName + " in "
						+ bundleName);
				return defaultChar;
			}
		} catch (MissingResourceException e) {
			System.err.println(e.getMessage());
			return defaultChar;
		}
	}

	public synchronized String getLocalStringResource(String bundleName,
			String itemName, String defaultString, boolean storeBundle) {
		String value = defaultString;

		try {
			ResourceBundle bundle;

			if (_bundleMap.containsKey(bundleName))
				bundle = (ResourceBundle) _bundleMap.get(bundleName);
			else {
				// A missing local bundle throws MissingResourceException, which the outer catch of
				// Exception handles, so value stays defaultString and nothing is cached.
				bundle = ResourceBundle.getBundle(bundleName);

				if (bundle == null)
					return defaultString;
				else {
					if (storeBundle)
						_bundleMap.put(bundleName, bundle);
				}
			}

			try {
				value = bundle.getString(itemName);
			} catch (MissingResourceException e) {
				System.err.println(e.getMessage() + " " + itemName + " in "
						+ bundleName);
				value = defaultString;
			}
		} catch (Exception e) {
			System.err.println(e.getMessage());
		}

		return value;
	}

	protected synchronized ResourceBundleSource getServerBundle(String bundleName) {
		StringBuffer requestBuffer = new StringBuffer();

		// bundleName is appended as is onto the query string of the loader request.
		requestBuffer
				.append("/_tb37b/ResourceBundleLoader?BundleName=" + bundleName);

		CommunicationRequest request = new CommunicationRequest(requestBuffer
				.toString());

		HttpCommunicationResponse response = CommunicationManager.getInstance()
				.commsEventPerformed(request);
		int respCode = response.getResponseCode();
		Object[] args = { new Integer(respCode) };
		boolean success = false;

		try {
			// Any status other than 200, or a 200 with no input stream, leaves success false and
			// takes the failure path below.
			if (respCode == HttpURLConnection.HTTP_OK) {
				InputStream is = response.getInputStream();

				if (is != null) {
					ObjectInputStream ois = ResourceBundleSource.openStream(is);
					ResourceBundleSource source = (ResourceBundleSource) ois
							.readObject();

					ois.close();
					// Cached here regardless of the caller's storeBundle flag; listeners then get
					// a data-update event and a message naming the bundle.
					_bundleMap.put(bundleName, source);

					fireDataEvent(new DataEvent(this, DataEvent.DATA_UPDATE));

					fireMessageEvent("Loaded ResourceBundle: " + bundleName);

					success = true;

					return source;
				}
			}
		} catch (Throwable e) {
			// Catching Throwable also covers deserialization errors and a ClassCastException from
			// readObject, all treated as a failed load.
			System.err.println("ResourceLoader caught unknown exception,"
					+ e.getMessage());

			Object[] obs = { e.getMessage() };
		}

		// Remember the failure with an empty bundle so the server is not asked again
		if (!success) {
			System.out
					.println("ResourceLoader.getServerBundle() unable to load resource bundle "
							+ bundleName);
			_bundleMap.put(bundleName, new ResourceBundleSource(null));
		}

		// Reached only when loading failed; the callers then return their default.
		return null;
	}
}
