/*
 * Contract for one user-file format: checkFormat tells whether a header line belongs to it, and
 * parseDataFile reads the entries into a Hashtable.
 */
package com.velvedex.wave.acl;

import java.io.LineNumberReader;
import java.util.Hashtable;

public interface UserDataFormat
{
    double getMajorVersion();
    String getVersionString();
   
    boolean checkFormat(String headerString);
    Hashtable parseDataFile(LineNumberReader fileReader);
    
}
