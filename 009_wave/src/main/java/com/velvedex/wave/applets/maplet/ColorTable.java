/*
 * Turns each "severity,red,green,blue[,OID]" text entry into a Color keyed by its Integer severity
 * and, when an OID token follows, also by the severity text joined with that OID.
 */
package com.velvedex.wave.applets.maplet;

import java.awt.Color;
import java.util.StringTokenizer;

public class ColorTable extends ConfigTable
{
  public ColorTable(int size)
  {
    super(size);
  }

  public void add(String descrip)
  {
    String decl = descrip.trim();
    StringTokenizer tok = new StringTokenizer(decl, ",");
    try
    {
      // Example: "3,255,0,0,1.2" stores key Integer 3 and key "31.2"; bad numbers or components
      // outside 0 to 255 throw, and the catch below drops the whole entry.
      Integer sev = new Integer(tok.nextToken());
      Color c = new Color(Integer.parseInt(tok.
          nextToken()), Integer.parseInt(tok.nextToken()), Integer.parseInt(tok.nextToken()));
      put(sev, c);

      if (tok.hasMoreTokens())
      {
        String OID = tok.nextToken();
        put(sev.toString() + OID, c);
      }
      else
      {
        put(sev, c);
      }
    }
    catch (Exception e)
    {
    }
  }
}
