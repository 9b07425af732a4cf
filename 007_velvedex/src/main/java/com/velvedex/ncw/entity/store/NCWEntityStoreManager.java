/*
 * Keeps one process-wide map from parent session id to NCWEntityStore, plus a side map from each
 * parent to the child sessions using its store. getStore creates a store on first request and
 * records the calling child. sessionPairDestroyed drops a child and, once a parent has no children
 * left, discards both the store and the child list. put accepts only NCWEntityStore values.
 */
package com.velvedex.ncw.entity.store;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.wave.utility.Utility;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A singleton responsible for handing out transient entity stores, keyed by
 * parent session, to the requesting application sessions.
 **/

public class NCWEntityStoreManager
	extends HashMap
{
	/**
	 * Created lazily; getInstance is synchronized so concurrent first calls build only one.
	 */
	private static NCWEntityStoreManager INSTANCE = null;
	/**
	 * Maps a parent id to a Vector of child ids without duplicates. getStore and
	 * sessionPairDestroyed keep it in step with this map's own entries.
	 */
	private HashMap _matchedSessionsLists = new HashMap();
	
	private NCWEntityStoreManager()
	{

	}

	public static synchronized NCWEntityStoreManager getInstance()
	{
		if (INSTANCE == null)
		{
			INSTANCE = new NCWEntityStoreManager();
		}

		return INSTANCE;
	}

	/**
	 * Gets the NCWEntityStore for the given parent session.
	 * If the store does not exist, a new one is created and returned.
	 * The child session is recorded against the parent session.
	 **/
	public synchronized NCWEntityStore getStore(Object parentSessionId, 
		Object childSessionId)
	{
		// The lookup and the put run under the same lock, so two callers for one parent share a
		// single store.
		NCWEntityStore store = (NCWEntityStore) get(parentSessionId);

		if (store == null)
		{
			store = new NCWEntityStore();
			put(parentSessionId, store);
			Utility.monitor(1, "NCW Created transient entity store for " +
				"parentSessionId " + parentSessionId);
		}
		// This runs on every call, including for an existing store, so each new child is recorded.
		// A repeated child is ignored.
		validateMatchedSessionsList(parentSessionId, childSessionId);
		return store;
	}
	
	/**
	 * Not synchronized itself; getStore calls it while already holding the lock.
	 */
	protected void validateMatchedSessionsList(Object parentSessionId, 
		Object childSessionId)
	{
		List matchedSessions = getMatchedSessions(parentSessionId);
		if (matchedSessions == null)
		{
			List list = new Vector();
			list.add(childSessionId);
			
			Utility.debug(2, "NCW validateMatchedSessions mapped " + 
				childSessionId + " to parent session " + parentSessionId);
			_matchedSessionsLists.put(parentSessionId, list);
		}
		else
		{
			if (!matchedSessions.contains(childSessionId))
			{
				Utility.debug(2, "NCW validateMatchedSessions mapped " + 
					childSessionId + " to parent session " + parentSessionId);
				matchedSessions.add(childSessionId);
			}
		}
	}

	public java.lang.Object put(
		java.lang.Object key,
		java.lang.Object o)
	{
		// A null value also fails this check and throws.
		if (!(o instanceof NCWEntityStore))
			throw new ClassCastException(
				"May only contain NCWEntityStore objects");

		return super.put(key, o);
	}

	public Nova getReport()
	{
		// getInstance() returns this same singleton. A store that fails to render is logged and
		// skipped, so the rest still appear in the report.
		Collection entityStores = getInstance().values();

		NCWEntityStore entityStore;
		Nova report = new Nova("NCWEntityStoreManager Report");

		for (Iterator it = entityStores.iterator(); it.hasNext();)
		{
			try
			{
				entityStore = (NCWEntityStore) it.next();

				report.addNova(entityStore.toNova());
			}
			catch (Exception e)
			{
				Utility.printStackTrace(e);
			}
		}
		return report;
	}
	
	protected List getMatchedSessions(Object parentSessionId)
	{
		return (List) _matchedSessionsLists.get(parentSessionId);
	}
	
	/**
	 * With parent P and children A and B, destroying A leaves [B] and keeps the store. Destroying
	 * B empties the list and removes both the store and the list. An unknown parent or child
	 * changes nothing.
	 */
	public synchronized void sessionPairDestroyed(Object parentSessionId, 
		Object appSessionId)
	{
		List matchedSessions = getMatchedSessions(parentSessionId);
		if (matchedSessions != null)
		{
			matchedSessions.remove(appSessionId);
			if (matchedSessions.size() == 0)
			{
				Utility.monitor(1, "Removing entity store for parent " + 
					"session " + parentSessionId);
					
				remove(parentSessionId);
				_matchedSessionsLists.remove(parentSessionId);
			}
		}
	}
	
	public Object remove(Object id)
	{
		// Only the store entry is removed; the child list in _matchedSessionsLists is left as it
		// is.
		Object o = super.remove(id);
		return o;
	}
}
