/*
 * Stand-in for a user's profile (Jetspeed 1, org.apache.jetspeed.om.profile), which no registry serves.
 * The page document is kept in a properties file: "<entry id>/<name>=value" for the values set on a
 * portlet and "<entry id>#security_ref=parent" for its security reference.
 */
package org.apache.jetspeed.om.profile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.apache.jetspeed.om.BaseSecurityReference;

/**
 * Loads a profile's portlet entries from a properties file when constructed and writes them all
 * back on store, keeping only entries by id with no portlet sets or layout, whereas Jetspeed 1
 * itself keeps a page as an XML PSML document handled through its profiler service.
 */
public class Profile
{
    private static final String SECURITY = "#security_ref";

    private File file;
    private PSMLDocument document = new PSMLDocument();

    /** Reads the document from the file when it exists. */
    public Profile(File file) throws ProfileException
    {
        this.file = file;
        if (!file.exists())
            return;
        Properties props = new Properties();
        try
        {
            InputStream in = new FileInputStream(file);
            try { props.load(in); } finally { in.close(); }
        }
        catch (IOException e)
        {
            throw new ProfileException("cannot read " + file + ": " + e.getMessage());
        }
        for (Enumeration e = props.propertyNames(); e.hasMoreElements(); )
        {
            String key = (String) e.nextElement();
            int cut = key.endsWith(SECURITY) ? key.length() - SECURITY.length() : key.lastIndexOf('/');
            Entry entry = entry(key.substring(0, cut));
            if (key.endsWith(SECURITY))
            {
                entry.setSecurityRef(new BaseSecurityReference());
                entry.getSecurityRef().setParent(props.getProperty(key));
            }
            else
                entry.setParameter(key.substring(cut + 1), props.getProperty(key));
        }
    }

    private Entry entry(String id)
    {
        Entry entry = document.getEntryById(id);
        if (entry == null)
        {
            entry = new Entry(id);
            document.addEntry(entry);
        }
        return entry;
    }

    public PSMLDocument getDocument()
    {
        return document;
    }

    /** Writes the document to the file. */
    public void store() throws ProfileException
    {
        Properties props = new Properties();
        for (Iterator i = document.entries.values().iterator(); i.hasNext(); )
        {
            Entry entry = (Entry) i.next();
            if (entry.getSecurityRef() != null)
                props.setProperty(entry.getId() + SECURITY, entry.getSecurityRef().getParent());
            for (Iterator p = entry.getParameters().entrySet().iterator(); p.hasNext(); )
            {
                Map.Entry param = (Map.Entry) p.next();
                props.setProperty(entry.getId() + "/" + param.getKey(), (String) param.getValue());
            }
        }
        try
        {
            OutputStream out = new FileOutputStream(file);
            try { props.store(out, "portal profile"); } finally { out.close(); }
        }
        catch (IOException e)
        {
            throw new ProfileException("cannot write " + file + ": " + e.getMessage());
        }
    }
}
