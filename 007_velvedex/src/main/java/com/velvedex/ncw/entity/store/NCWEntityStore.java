/*
 * Holds one parent session's transient entities, keyed by name, and wraps them as a Nova tree
 * grouped by entity group. Every value must be an EntityFiltered, since each loop casts values
 * without checking. The overridden get, put, clear and remove refresh _lastAccessTime, so the
 * group lookups, toNova, smudge and the removals refresh it as well. processRemoveRequest reads
 * comma-separated entity and group lists from a request, or a "*" wildcard, and removes the
 * matches, adding a "removed" entity node to the response for each entity it drops.
 */
package com.velvedex.ncw.entity.store;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.entity.NCWEntity;
import com.velvedex.ncw.entity.NCWEntityConstants;
import com.velvedex.ncw.entity.registry.NCWEntityRegisterRequest;
import com.velvedex.ncw.entity.registry.NCWEntityRegisterResponse;
import com.velvedex.ncw.utility.NCWTimeProvider;
import com.velvedex.wave.entity.EntityFiltered;
import com.velvedex.wave.utility.ConcurrentHashMap;
import com.velvedex.wave.utility.Utility;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This is the actual store for the transient entities that are created for a
 * session. Each of these datastores is associated with a single parent
 * session, created lazily by the NCWEntityStoreManager.
 *
 * The contents can be wrapped as a Nova tree, grouped by entity group,
 * via toNova().
 **/

public class NCWEntityStore extends ConcurrentHashMap
	implements NCWEntityConstants
{
	/**
	 * Set at construction and refreshed by updateLastAccessTime; getLastAccessTime is the only
	 * reader.
	 */
	protected long _lastAccessTime = NCWTimeProvider.getInstance().getCurrentTime();

	/**
	 * Returns entity names, not map keys, for every entity whose group equals groupName, or for
	 * all of them when groupName is "*". An entity with a null group matches only "*", not
	 * "default" as in toNova.
	 */
	public List getEntitiesInGroup(String groupName)
	{
		updateLastAccessTime();
		Vector v = new Vector();
		Collection c = values();
		Iterator i = c.iterator();
		
		while (i.hasNext())
		{
			EntityFiltered ef = (EntityFiltered) i.next();
			// groupName is the receiver, so a null groupName throws once the store holds any
			// entity.
			if (groupName.equals(ef.getGroup()) || "*".equals(groupName))
			{
				v.add(ef.getName());
			}
		}
		return v;
	}
	
	public boolean groupExists(String groupName)
	{
		updateLastAccessTime();
		boolean found = false;
		// "*" counts as existing even when the store is empty.
		if (!"*".equals(groupName))
		{
			Collection c = values();
			Iterator i = c.iterator();

			while (i.hasNext())
			{
				EntityFiltered ef = (EntityFiltered) i.next();
				if (groupName.equals(ef.getGroup()))
				{
					found = true;
					break;
				}
			}
		}
		else
		{
			found = true;
		}
		return found;
	}

    /**
     * Entities with a null group are filed under "default".
     */
    public Nova toNova()
    {
        updateLastAccessTime();

        EntityFiltered entityFiltered;
        NCWEntity entityWrapper;
        Nova containerWrapper = new Nova("transiententities");
        String key;
        Map          groupMap;
        Set       keys;

        //-- Create a mapping for the groups
        groupMap = new HashMap();  //-- form ["GROUPNAME"] group wrapper

        keys = keySet();

        // Each lookup goes through get(), so it refreshes the access time on every pass.
        for (Iterator i = keys.iterator(); i.hasNext();)
        {
            key = (String) i.next();

            entityFiltered = (EntityFiltered) get(key);
            entityWrapper = new NCWEntity();

            String groupName = entityFiltered.getGroup();
            groupName = groupName == null ? "default" : groupName;

            // Groups are created on first sight and reused. Keys a (g1), b (null) and c (g1) give
            // two group nodes: g1 holding a and c, and "default" holding b, in keySet iteration
            // order.
            Nova groupWrapper = (Nova)groupMap.get(groupName);

            if (groupWrapper == null)
            {
                groupWrapper = new Nova("group");
                
                groupWrapper.setProperty("name", groupName);

                groupMap.put(groupName, groupWrapper);
                // The group node is attached to the container once, here. Entities added to it
                // later still appear because the same object is shared.
                containerWrapper.addNova(groupWrapper);
            }

            entityWrapper.setSource(entityFiltered);
            groupWrapper.addNova(entityWrapper);
        }

        return containerWrapper;
    }


    /**
     * Goes through all of the transient entities in this store and smudges
     * each of them.
     **/
    public void smudge()
    {
        if (Utility.debug())
        {
            Utility.debug(
                10,
                new StringBuffer()
                    .append("NCWEntityStore.smudge(): Smudging ")
                    .append(size())
                    .append(" entities...")
                    .toString());
        }
        Set          keys = keySet();
        Iterator it =
            keys.iterator();

        while (it.hasNext())
        {
            String key = (String) it.next();

            // Going through get() means smudging also refreshes the access time.
            EntityFiltered entityFiltered = (EntityFiltered) get(key);
            entityFiltered.smudge();
        }
    }


    public java.lang.Object get(java.lang.Object key)
    {
        updateLastAccessTime();
        return super.get(key);
    }


    public java.lang.Object put(
        java.lang.Object key,
        java.lang.Object value)
    {
        updateLastAccessTime();
        return super.put(key, value);
    }


    public void clear()
    {
        updateLastAccessTime();
        super.clear();
    }


    public java.lang.Object remove(java.lang.Object key)
    {
        updateLastAccessTime();
        return super.remove(key);
    }


    public java.lang.Object remove(
        Object key,
        NCWEntityRegisterResponse response)
    {
        // Entries are added to the response only when something was actually removed. A missing
        // key adds nothing and returns null.
        Object o = remove(key);
        if (o != null)
        {
        	EntityFiltered ef = (EntityFiltered) o;
        	Nova result = new Nova("entity");
	        result.setProperty("status", "removed");
	        result.setProperty("name", ef.getName());
	        result.setProperty("group", ef.getGroup());
	        response.addNova(result);
        }
        return o;
    }


    protected void updateLastAccessTime()
    {
        _lastAccessTime = NCWTimeProvider.getInstance().getCurrentTime();
    }


    public long getLastAccessTime()
    {
        return _lastAccessTime;
    }
    
    protected void removeEntities(String entities, NCWEntityRegisterResponse response)
    {
    	if (entities != null)
    	{
    		// "*" removes everything. Otherwise names are split on commas only and not trimmed, so
    		// "a, b" looks up "a" and " b".
    		if ("*".equals(entities))
    		{
    			clear(response);
    		}
    		else
    		{
    			StringTokenizer st = new StringTokenizer(entities, ",");
    			while(st.hasMoreTokens())
    			{
    				remove(st.nextToken(), response);
    			}
    		}
    	}
    }
    
    protected void removeGroups(String groups, NCWEntityRegisterResponse response)
    {
    	if (groups != null)
    	{
    		StringTokenizer st = new StringTokenizer(groups, ",");
    		while(st.hasMoreTokens())
    		{
    			String groupName = st.nextToken();
    			// The returned Vector is a separate list, so removing entries from the store while
    			// walking it does not disturb this loop. Removal is by entity name, so it finds
    			// only entities whose name equals their key.
    			List entities = getEntitiesInGroup(groupName);
    			Iterator i = entities.iterator();
    			while (i.hasNext())
    			{
    				String entityName = (String) i.next();
    				remove(entityName, response);
    			}
    		}
    	}
    }

	public void processRemoveRequest(NCWEntityRegisterRequest request, NCWEntityRegisterResponse response)
	{
		// Both values are cast to String, and a null value skips that list.
		String entities = (String) request.get("entities");
		String groups = (String) request.get("groups");

		// A wildcard in either list clears the whole store
		if ("*".equals(entities) || "*".equals(groups))
		{
			clear(response);
		}
		else
		{
			// Entities go first. An entity already removed by name returns null when its group is
			// processed, so it is reported only once.
			removeEntities(entities, response);
			removeGroups(groups, response);
		}
	}

	public void clear(NCWEntityRegisterResponse response)
	{
		Collection c = values();
		Iterator i = c.iterator();

		while (i.hasNext())
		{
			EntityFiltered ef = (EntityFiltered) i.next();
			Nova result = new Nova("entity");
			result.setProperty("status", "removed");
			result.setProperty("name", ef.getName());
			result.setProperty("group", ef.getGroup());
			response.addNova(result);
		}
		// This calls super.clear() rather than clear(), so unlike the plain clear() it does not
		// refresh the last access time.
		super.clear();
	}
}
