/*
 * Builds a lookup table from comma-separated descriptor strings, mapping an entity, optionally
 * joined with a data-source name, to a URL-decoded label; add parses one descriptor and decode
 * turns the label into plain text.
 */
package com.velvedex.wave.applets.maplet;

import com.velvedex.ncw.applet.utility.ClientLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class ConfigTable extends Hashtable
{
    public ConfigTable()
    {
    }

    public ConfigTable(int size)
    {
        super(size);
    }

    public void add(String descrip)
    {
        if (descrip == null || descrip.length() == 0)
            return;

        StringTokenizer tokens = new StringTokenizer(descrip.trim(), ",");

        try
        {
            // A descriptor with fewer than two tokens throws here, and the empty catch below drops
            // it without storing anything.
            String entity = tokens.nextToken();
            String label = decode(tokens.nextToken());

            if (tokens.hasMoreTokens())
            {
               String dataSourceName = tokens.nextToken();
               // The key joins entity and data-source name with no separator, so
               // "city,Main%20St,db1" stores "Main St" under "citydb1"; tokens past the third are
               // ignored.
               put(new StringBuffer().append(entity).append(dataSourceName).toString(), label);
            }
            else
                put(entity, label);
        }
        catch (Exception e)
        {
        }
    }
 
    public static String decode(String encodedStr)
    {
        String decodedStr;
        try
        {
            decodedStr = URLDecoder.decode(encodedStr, "UTF-8");
        } 
        catch (UnsupportedEncodingException uee) 
        {
            ClientLogger.logException(uee);

            // Just in case, return the encoded value
            decodedStr = encodedStr;
        }        
        return decodedStr;
    }    
}
