package com.velvedex.wave.servlets;

import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.map.MapBox;
import com.velvedex.wave.map.NoSuchMapException;
import com.velvedex.wave.map.ParsedMapPage;
import com.velvedex.wave.utility.ParsedElement;
import com.velvedex.wave.utility.Utility;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Writes the Maplet applet that shows a map. The MAPLET insert command (and FILTERPAGE) gives the
 * map as command data in the form map="name",refresh=10,soundurl=...: every attribute other than
 * map becomes a parameter of the applet. A user's filter map (see FilterPage) is taken from the
 * session; any other map must be public or open to the user.
 */
public class MapViewHandler
{
  protected static final String _MAPLET_CODE = "com.velvedex.wave.applets.maplet.Maplet.class";
  protected static final String _MAPLET_ARCHIVE = "maplet.jar";

  public static String getMapView(String commandData, String username, HttpServletRequest req)
  {
    HttpSession session = req.getSession();
    Locale locale = (Locale) session.getAttribute("login.locale");
    NCWTranslator translator = NCWTranslatorFactory.getInstance().getTranslator(locale, "mapviewhandler");
    Hashtable params = new ParsedElement("(" + commandData + ")").getAttribs();
    String mapName = (String) params.remove("map");
    MapBox mapbox = MapBox.getInstance();
    ParsedMapPage map = null;

    if (mapName != null && mapbox.isUserMap(mapName)) {
      map = (ParsedMapPage) session.getAttribute(mapName);
    } else if (mapName != null && (mapbox.publicmap(mapName)
                                   || (username != null && mapbox.accessible(username, mapName)))) {
      try {
        map = mapbox.getParsedMapPage(mapName);
      } catch (NoSuchMapException nsme) {
        map = null;
      }
    }
    if (map == null) {
      Object[] args = { Utility.convertToEntities(mapName) };
      return translator.format("mapviewhandler.inaccessiblemap", "<P>Inaccessible Map: {0}</P>", args);
    }

    StringBuffer extra = new StringBuffer();
    Enumeration e = params.keys();
    while (e.hasMoreElements()) {
      String key = (String) e.nextElement();
      extra.append(param(key, (String) params.get(key)));
    }
    return getObjectEmbeddedApplet(map, req.getContextPath(), locale, extra.toString());
  }

  /**
   * The applet tag for a map: code base <contextPath>/classes/, the map's size, the parameters
   * MapPage (the map's name), PortalPrefix and the locale, then the given parameter tags.
   */
  public static String getObjectEmbeddedApplet(ParsedMapPage map, String contextPath, Locale locale, String params)
  {
    StringBuffer sb = new StringBuffer(512);
    sb.append("<APPLET CODE=\"").append(_MAPLET_CODE)
      .append("\" CODEBASE=\"").append(Utility.convertToEntities(contextPath)).append("/classes/")
      .append("\" ARCHIVE=\"").append(_MAPLET_ARCHIVE)
      .append("\" NAME=\"maplet\" WIDTH=\"").append(map.getWidth())
      .append("\" HEIGHT=\"").append(map.getHeight()).append("\" MAYSCRIPT>\n");
    sb.append(param("MapPage", map.getName()));
    sb.append(param("PortalPrefix", contextPath));
    if (locale != null) {
      sb.append(param("locale-language", locale.getLanguage()));
      sb.append(param("locale-country", locale.getCountry()));
      sb.append(param("locale-variant", locale.getVariant()));
    }
    sb.append(params);
    sb.append("</APPLET>\n");
    return sb.toString();
  }

  private static String param(String name, String value)
  {
    return "<PARAM NAME=\"" + Utility.convertToEntities(name) + "\" VALUE=\"" + Utility.convertToEntities(value) + "\">\n";
  }
}
