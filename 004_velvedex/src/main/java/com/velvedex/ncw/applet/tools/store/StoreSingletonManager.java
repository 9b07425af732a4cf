/*
 * Keeps one shared registry that maps non-empty names to objects. Callers reach it through
 * getInstance, register an object under a name, look it up by that name, and remove one entry or
 * all of them; a name that was never registered, or was removed, looks up as null.
 */
package com.velvedex.ncw.applet.tools.store;

import com.velvedex.ncw.applet.tools.SingletonManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Encapsulates storage and management of singletons.
 * 
 */
public class StoreSingletonManager implements SingletonManager {
	
	/**
	 * Singleton instance.
	 */
	private static SingletonManager _instance;
	
	/**
	 * Map of singletons.
	 */
	private Map _singletons;
	
	/**
	 * Constructor.
	 */
	private StoreSingletonManager() { 
		_singletons = new HashMap();
	}
	
	/**
	 * Returns the singleton instance.
	 * 
	 * @return the singleton instance.
	 */
	public static SingletonManager getInstance() {
		// The first call creates the manager and later calls return that same instance, so every
		// caller shares one map.
		if (_instance == null)
			_instance = new StoreSingletonManager();
		
		return _instance;
	}

	/**
	 * @see com.velvedex.ncw.applet.tools.SingletonManager#getSingleton(java.lang.String)
	 */
	public Object getSingleton(String singletonName) {
		// Java checks this assertion only when assertions are enabled.
		assert singletonName != null && (!singletonName.equals("")) :
			"singletonName must not be null or \"\"!";
		
		return _singletons.get(singletonName);	
	}

	/**
	 * @see com.velvedex.ncw.applet.tools.SingletonManager#registerSingleton(java.lang.String, java.lang.Object)
	 */
	public void registerSingleton(String singletonName, Object singleton) {
		assert singletonName != null && (!singletonName.equals("")) :
			"singletonName must not be null or \"\"!";
		assert singleton != null:
			"singleton must not be null!";
		
		// Registering a name that is already present replaces the earlier object.
		_singletons.put(singletonName, singleton);
	}

	/**
	 * @see com.velvedex.ncw.applet.tools.SingletonManager#deregisterSingleton(java.lang.String)
	 */
	public void deregisterSingleton(String singletonName) {
		_singletons.remove(singletonName);
	}

	/**
	 * @see com.velvedex.ncw.applet.tools.SingletonManager#deregisterAll()
	 */
	public void deregisterAll() {
		// Empties the map but keeps the shared instance, so later registrations go into the same
		// map.
		_singletons.clear();
	}
}
