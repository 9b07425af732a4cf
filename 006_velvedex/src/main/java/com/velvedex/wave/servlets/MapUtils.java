package com.velvedex.wave.servlets;

import com.velvedex.wave.map.MapBox;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** Map helpers for the insert commands. */
public class MapUtils
{
  /**
   * The USERMAPLIST insert: a link to /Map/<name> for each map the user may open, one per line
   * (the links are relative to a page at the top of the web application). The command data is
   * not used.
   */
  public static String getUserMaps(String username, String commandData)
  {
    MapBox mapbox = MapBox.getInstance();
    String[] maps = mapbox.getMaps();
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < maps.length; i++) {
      if (!mapbox.publicmap(maps[i]) && (username == null || !mapbox.accessible(username, maps[i])))
        continue;
      try {
        sb.append("<A HREF=\"Map/").append(URLEncoder.encode(maps[i], "UTF-8")).append("\">")
          .append(maps[i]).append("</A><BR>\n");
      } catch (UnsupportedEncodingException uee) {
        // UTF-8 is always supported
      }
    }
    return sb.toString();
  }
}
