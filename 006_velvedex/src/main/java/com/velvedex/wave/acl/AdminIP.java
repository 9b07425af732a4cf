/*
 * Loads lists of allowed and refused address patterns from a config file once, when the singleton
 * is built, and answers whether a given address string may administer the server. init reads the
 * file through loadFile. processLine sends each line that opens with the exclude or include prefix
 * through readDataString and getAddressVectors, which split the text at commas. setVectorAddresses
 * then appends each trimmed, non-empty token to the matching list. isValidIPAddr checks the
 * include list, then the exclude list, then a default, using isCoveredBy and the wildcard matcher.
 * A missing or unreadable file leaves both lists empty, so every address is accepted.
 */
package com.velvedex.wave.acl;

import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class AdminIP
{
    /**
     * Built eagerly when the class loads, so the file is read exactly once; later edits to it are
     * not seen by this instance.
     */
    private static AdminIP _instance = new AdminIP();

    private AdminIP()
    {
        init();
    }

    public static AdminIP getInstance()
    {
        return _instance;
    }

    private Vector _excludeAddr;
    private Vector _includeAddr;


    private static final String _excludeString = "ADMIN_IP_EXCLUDE:";
    private static final String _includeString = "ADMIN_IP_INCLUDE:";

    private void init()
    {
        // Both lists are created before the file is opened, so they exist even when the file is
        // missing and isValidIPAddr never meets a null list.
        _excludeAddr = new Vector();
        _includeAddr = new Vector();

        // The path comes from Utility.expandPath, given a lookup key and a default path.
        String fileName = Utility.expandPath("adminip.file", "%%/config/adminip.prp");
        try
        {
            FileInputStream in = new FileInputStream(fileName);
            loadFile(new LineNumberReader(new InputStreamReader(in)));
            in.close();

            Utility.debug(9, "Exculsion list:" + _excludeAddr);
            Utility.debug(9, "Inclusion list:" + _includeAddr);
        }
        catch (FileNotFoundException FnFEx)
        {
            Utility.debug(6, "IP address restriction file - File Not Found: " + fileName);
            LogFile.println("IP address restriction file - File Not Found: " + fileName);
        }
        catch (IOException IOex)
        {
            Utility.debug(1, "IOException while opening file:" + fileName + " reason: " + IOex.getMessage());
        }
    }

    private void loadFile(LineNumberReader fileReader) throws IOException
    {
        Utility.debug(9, "Loading IP address restriction file....");
        String lineRead;

        while ((lineRead = fileReader.readLine()) != null)
        {
            // The '#' test is made before trimming, so an indented comment line is not skipped
            // here; processLine later discards it as an invalid line.
            if (lineRead.startsWith("#") || lineRead.trim().length() == 0)
                continue;

            processLine(lineRead.trim());
        }

        Utility.debug(9, "Loading IP address restriction file....done....");
    }

    private void processLine(String lineRead)
    {
        Vector processVector;

        // Prefixes are case-sensitive and must open the trimmed line. The same prefix may appear
        // on several lines, and each adds to its list, keeping any duplicates.
        if (lineRead.startsWith(_excludeString))
        {
            if ((processVector = readDataString(lineRead)) == null)
                return;

            setVectorAddresses(processVector, _excludeAddr);
        }
        else if (lineRead.startsWith(_includeString))
        {
            if ((processVector = readDataString(lineRead)) == null)
                return;

            setVectorAddresses(processVector, _includeAddr);
        }
        else
        {
            Utility.debug(9, "Invalid string: " + lineRead + "  in adminip.prp file, " + "discarding.");
        }
    }

    private Vector readDataString(String dataString)
    {
        // Keeps everything after the first colon, which is the end of the prefix. For example,
        // "ADMIN_IP_INCLUDE: 10.0.*, 192.168.1.?" leaves " 10.0.*, 192.168.1.?", and an empty
        // remainder returns null so the line is skipped.
        String addrs = dataString.substring(dataString.indexOf(":") + 1);

        if (addrs.trim().length() == 0)
        {
            return null;
        }

        return getAddressVectors(addrs);
    }

    private Vector getAddressVectors(String baseString)
    {
        Vector tokens = new Vector();
        // StringTokenizer drops empty fields between adjacent commas, so a value made only of
        // commas yields no tokens and returns null. setVectorAddresses ignores that null.
        StringTokenizer strTok = new StringTokenizer(baseString.trim(), ",", false);

        if (strTok.countTokens() == 0)
            return null;
        while (strTok.hasMoreTokens())
        {
            tokens.addElement(strTok.nextToken());
        }

        return tokens;
    }

    private void setVectorAddresses(Vector dataVector, Vector targetVector)
    {
        if (dataVector == null)
            return;

        Enumeration dataItems = dataVector.elements();
        String addr;

        while (dataItems.hasMoreElements())
        {
            // Fields made only of spaces are skipped and the rest are trimmed, so " 10.0.*,
            // 192.168.1.?" stores "10.0.*" and "192.168.1.?".
            if ((addr = (String)dataItems.nextElement()).trim().length() == 0)
                continue;

            targetVector.addElement(addr.trim());
        }
    }

    public boolean isValidIPAddr(String address)
    {
        boolean deflt = true;

        if (_includeAddr.isEmpty())
        {
            deflt = true;
        }
        else if (_excludeAddr.isEmpty())
        {
            deflt = false;
        }

        if (isCoveredBy(_includeAddr, address))
        {
            Utility.debug(9, "Valid administration address : " + address);
            return true;
        }

        if (isCoveredBy(_excludeAddr, address))
        {
            return false;
        }

        if (deflt)
        {
            Utility.debug(9, "Valid administration address : " + address);
        }
        else
        {
            Utility.debug(9, "Invalid administration address : " + address);
        }
        return deflt;
    }

    private boolean isCoveredBy(Vector testVector, String address)
    {
        boolean coveredBy = false;

        if (testVector == null || address == null)
            return false;

        Enumeration masks = testVector.elements();
        String ipAddr;
        // The loop scans every pattern even after a hit; the result is true if any pattern
        // matches. A null list or a null address gives false.
        while (masks.hasMoreElements())
        {
            ipAddr = (String)masks.nextElement();
            if (match(ipAddr, address))
            {
                coveredBy = true;
            }
        }

        return coveredBy;
    }

    // Wildcard match: '?' matches any single character, '*' any sequence.
    private boolean match(String pattern, String string)
    {
        if (pattern == null || string == null)
            return false;

        int p = 0;
        boolean sEnd;
        boolean pEnd;

        int stringLength = string.length();
        int patternLength = pattern.length();

        // Walks the string and the pattern in step. '?' consumes one character of each, and any
        // other pattern character must equal the string character.
        for (int s = 0; s <= string.length(); s++, p++)
        {
            sEnd = (s >= stringLength);
            pEnd = (p >= patternLength);

            // The loop stops as soon as either side is used up, and only both ending together
            // counts as a match.
            if (sEnd && pEnd)
                return true;
            if (sEnd || pEnd)
                break;
            if (pattern.charAt(p) == '?')
                continue;

            if (pattern.charAt(p) == '*')
            {
                p++;
                for (int i = stringLength; i >= s; i--)
                {
                    if (match(pattern.substring(p), string.substring(i)))
                    {
                        return true;
                    }
                }

                return false;
            }

            if (pattern.charAt(p) != string.charAt(s))
            {
                return false;
            }
        }
        return false;
    }
}
