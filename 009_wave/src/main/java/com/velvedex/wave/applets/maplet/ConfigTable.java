/*
 * Holds comma-separated "from,to[,OID]" text as Hashtable entries, URL-decoding each value through
 * decode and keying it by from, or by from with the OID appended.
 */
package com.velvedex.wave.applets.maplet;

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
    // Null or empty input is skipped here because trim and tokenizing below would fail or yield no
    // tokens.
    if (descrip == null || descrip.length() == 0)
    {
      return;
    }
    String decl = descrip.trim();
    StringTokenizer tok = new StringTokenizer(decl, ",");
    try
    {
      String from = tok.nextToken();
      // Fewer than two tokens throws NoSuchElementException, and a malformed escape throws
      // IllegalArgumentException; both are swallowed, so nothing is stored.
      String to = decode(tok.nextToken());
      if (tok.hasMoreTokens())
      {
        String OID = tok.nextToken();
        put(from + OID, to);

      }
      else
        put(from, to);
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Decodes with UTF-8, turning "b%20c" or "b+c" into "b c", and returns the input unchanged if
   * that charset is unsupported.
   */
  public static String decode(String str)
  {
    String decodedStr = null;
    try
    {
      decodedStr = URLDecoder.decode(str, "UTF-8");
    }
    catch (UnsupportedEncodingException uee)
    {
      uee.printStackTrace();
      decodedStr = str;
    }
    return decodedStr;
  }
}
