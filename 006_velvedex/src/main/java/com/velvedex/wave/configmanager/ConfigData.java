/*
 * Checks whether a named configuration item exists: it lists the files in the type's config
 * directory, whose path comes from Utility.expandPath, and compares their base names with the
 * name.
 */
package com.velvedex.wave.configmanager;

import com.velvedex.wave.utility.Utility;

import java.io.File;
import java.util.Vector;

public class ConfigData
{
    public static boolean validateData(String type, String name)
    {
        Vector v = getConfigDataNames(type);

        // If the directory is missing, getConfigDataNames returns null, so the result is false
        // rather than an exception.
        return v != null && v.contains(name);
    }


    /**
     *  Get Item names
     */
    private static Vector getConfigDataNames(String type)
    {
        Vector names = new Vector();
	String path1 = new StringBuffer().append(type).append(".directory").toString();
	String path2 = new StringBuffer().append(type).append("/").toString();

		// The acl type uses an "acl.dir" key and an "acls/" default folder in place of the
		// ".directory" key and "type/" folder.
		if ( type.equals("acl") )
		{
			path1 = new StringBuffer().append(type).append(".dir").toString();
			path2 = new StringBuffer().append(type).append("s/").toString();
		}

        String dir = Utility.expandPath(path1, new StringBuffer().append("%%/config/").append(path2).toString());

        String[] files = null;
        File f = new File(dir);
        if (f.isDirectory() || f.isFile())
        {
            // Collect file names without extension, skipping backups
            files = f.list();
            for (int n=0; n<files.length; n++)
            {
                // Names ending in "bak", such as "x.bak" or "xbak", are dropped before the
                // extension is stripped.
                if ( files[n].endsWith("bak") ) continue;

		if ( files[n].indexOf(".") != -1 ) 
                {
                   // Only the last extension is removed, so "a.b.xml" becomes "a.b".
                   names.add(files[n].substring(0, files[n].lastIndexOf(".")));
                }
                else names.add(files[n]);
            }
        }
        else
        {
            System.err.println(new StringBuffer().append("No ").append(type).append(" Directory").toString());
            names = null;
        }

        return names;
    }
}
