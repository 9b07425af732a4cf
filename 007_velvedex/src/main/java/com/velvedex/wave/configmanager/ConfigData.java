/*
 * Decides whether a named configuration item of a given type exists by listing that type's
 * configuration directory and comparing the requested name against the file names with their
 * extensions removed.
 */
package com.velvedex.wave.configmanager;

import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.io.File;
import java.util.Vector;

public class ConfigData
{
	public static boolean validateData (String type, String name)
	{
		Vector v = getConfigDataNames ( type );

		// no config directory for this type means nothing is valid
		return v != null && v.contains( name );
	}
	
	private static Vector getConfigDataNames (String type)
	{
		Vector names           = new Vector ();
		String defPath         = null;
		String dirPath         = type + ".directory";
		String type2           = type + "/";
		
		// The acl type reads its directory from the "acl.dir" key with default "acls/"; every
		// other type uses "<type>.directory" and "<type>/".
		if ( type.equals ( "acl"))
		{
			dirPath  = type + ".dir";
			type2    = type + "s/";
		}

		defPath    = "%%/etc/webtop/" + type2;
		String dir = Utility.expandPath ( dirPath, defPath );

		File f      = new File (dir);
		
		if ( f.isDirectory() || f.isFile () )
		{
			String[] files  = f.list ();

			for ( int n = 0; n < files.length; n++ )
			{
				if ( files[n].endsWith ( "bak" ) )
					continue;
				
				// Only the last extension is removed, so "a.b.cfg" yields "a.b"; names ending in
				// "bak" were already skipped, even ones without a dot.
				if ( files[n].indexOf (".") != -1 )
					names.add ( files[n].substring (0, files[n].lastIndexOf (".")) );
				else
					names.add ( files[n] );
			}
		}

		else
		{
			LogFile.println ( "No "+ type +" Directory");
			names = null;
		}

		return names;
	}

}
