/*
 * Stand-in for the portal's registry service (Jetspeed 1, org.apache.jetspeed.services), which no
 * registry serves: the entry names of each registry (e.g. the security entries), as the host adds them.
 */
package org.apache.jetspeed.services;

import java.util.Hashtable;
import java.util.Vector;

public class Registry
{
    public static final String SECURITY = "Security";

    private static Hashtable registries = new Hashtable();

    public static synchronized void addEntry(String registry, String name)
    {
        Vector names = getEntries(registry);
        if (!names.contains(name))
            names.addElement(name);
        registries.put(registry, names);
    }

    /** A copy of the names in the registry, in the order they were added. */
    public static synchronized Vector getEntries(String registry)
    {
        Vector names = (Vector) registries.get(registry);
        return names == null ? new Vector() : new Vector(names);
    }
}
