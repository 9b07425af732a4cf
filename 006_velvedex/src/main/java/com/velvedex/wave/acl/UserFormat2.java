/*
 * Reads the version-2 user file, accepting either header from UserConstants. Each entry line is
 * already a "user(...)" expression and goes straight to UserNode. Lines starting with '#' are
 * skipped. Other lines that do not start with "user(" and end with ")" are reported and ignored.
 * Nodes that pass validateUserValues are stored by user name, and a later duplicate replaces an
 * earlier one.
 */
package com.velvedex.wave.acl;

import com.velvedex.wave.utility.Utility;

import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Hashtable;

public class UserFormat2 implements UserDataFormat,UserConstants
{
    private static final double _versionMajor = 2.0;
    private static final int    _versionMinor = 0;
    private static final String _versionString = "#Password Properties for Wave:Format Version 2.0.0";

    public double getMajorVersion()
    {
        return _versionMajor;
    }

    public int getMinorVersion()
    {
        return _versionMinor;
    }

    public String getVersionString()
    {
        // Returns the second of the two accepted headers, not _versionString.
        return _USERS_WEBTOP_VERSION_2;
    }

    public boolean checkFormat(String headerString)
    {
        return _USERS_WAVE_VERSION_2.equals(headerString) || _USERS_WEBTOP_VERSION_2.equals(headerString);
    }

    public Hashtable parseDataFile(LineNumberReader fileReader)
    {
        Hashtable userData = new Hashtable();
        String dataString = null;

        try {

        // An IOException ends reading without a message, and the entries gathered so far are
        // returned.
        while ((dataString = fileReader.readLine()) != null)
        {
            if (dataString.startsWith("#"))
                continue;

            if ( invalidUserData(dataString) == true )
            {
		Utility.debug(0, "Parse error in User file, line: "
			   +fileReader.getLineNumber()
			   +" ignoring entry");
            }
            else
            {
                addNVPUser(userData, dataString);
            }

        }
        }catch(IOException ex){}
        return userData;
    }

    private boolean invalidUserData(String userData)
    {
        // The test is made on the untrimmed line, so leading or trailing spaces make an otherwise
        // valid entry invalid.
        if ( (userData.startsWith("user(") && userData.endsWith(")")) == false )
            return true;
        else
            return false;
    }

    private void addNVPUser(Hashtable userData, String userString)
    {
        UserNode newUser = new UserNode(userString);

        if ( newUser.validateUserValues() )
        {
            userData.put(newUser.getUserName(),newUser);
            Utility.debug(99, "Added: "+newUser+" from user data file");
        }
    }

}
