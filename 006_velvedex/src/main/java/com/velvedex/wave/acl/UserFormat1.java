/*
 * Reads the version-1 user file, whose header must match one fixed string exactly, where each line
 * is a name=password pair. parseDataFile skips lines that start with '#' and reports lines without
 * a usable '='. Other lines are rewritten into the version-2 form
 * "user(name=\"...\",passwd=\"...\")", so UserNode parses both formats the same way. Nodes that
 * pass validateUserValues are stored under their user name.
 */
package com.velvedex.wave.acl;

import com.velvedex.wave.utility.Utility;

import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Hashtable;

public class UserFormat1 implements UserDataFormat
{
    private static final double _versionMajor = 1.0;
    private static final int    _versionMinor = 0;
    private static final String _versionString = "#Password Properties for Jaffa";

    public double getMajorVersion()
    {
        return _versionMajor;
    }

    public String getVersionString()
    {
        return _versionString;
    }


    /**
     * Not part of UserDataFormat, so it is reachable only through a UserFormat1 reference.
     */
    public int getMinorVersion()
    {
        return _versionMinor;
    }

    public boolean checkFormat(String headerString)
    {
        return _versionString.equals(headerString);
    }

    public Hashtable parseDataFile(LineNumberReader fileReader)
    {
        Hashtable userData = new Hashtable();
        String dataString = null;

        try {
        // An IOException ends the loop without a message, and the entries read so far are still
        // returned.
        while ((dataString = fileReader.readLine()) != null)
        {
            if (dataString.startsWith("#"))
                continue;
                
            if ( invalidUserData(dataString))
            {
		Utility.debug(0, "Parse error in User file, line: "
			   +fileReader.getLineNumber()
			   +" ignoring entry");
            }
            else
                addPropsUser(userData, dataString);

        }
        }catch(IOException ex){}
        return userData;
    }

    private void addPropsUser(Hashtable userData, String userString)
    {
        // The line is split at the first '=', so the password may hold more '=' signs; "user1=a=b"
        // gives name "user1" and password "a=b".
        int equalsIndex = userString.indexOf("=");
        String userName = userString.substring(0,equalsIndex);
        String passwd   = userString.substring(equalsIndex+1);
        UserNode newUser = new UserNode("user(name=\"" + userName + "\",passwd=\"" + passwd + "\")");

        if ( newUser.validateUserValues() )
        {
            // A later line with the same user name replaces the earlier entry in the Hashtable.
            userData.put(newUser.getUserName(),newUser);
            Utility.debug(99, "Added: "+newUser+" from user data file");
        }
    }

    private boolean invalidUserData(String userData)
    {
        int equalsIndex=0;

        // An index below 1 rejects lines with no '=' (-1) or an empty name (0); the next test
        // rejects a final '=', which means an empty password. So "=x" and "bob=" fail, while "b=x"
        // passes.
        if ((equalsIndex = userData.indexOf("=")) < 1)
            return true;
        if ( equalsIndex >= ( userData.length()-1))
            return true;

        return false;
    }

}
