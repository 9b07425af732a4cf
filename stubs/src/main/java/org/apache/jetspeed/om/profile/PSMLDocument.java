/*
 * Stand-in for the portal's page document (Jetspeed 1, org.apache.jetspeed.om.profile), which no
 * registry serves: the portlet entries of one profile, by id.
 */
package org.apache.jetspeed.om.profile;

import java.util.Hashtable;

public class PSMLDocument
{
    Hashtable entries = new Hashtable();

    /** The entry with this id, or null if the page has none. */
    public Entry getEntryById(String id)
    {
        return (Entry) entries.get(id);
    }

    public void addEntry(Entry entry)
    {
        entries.put(entry.getId(), entry);
    }
}
