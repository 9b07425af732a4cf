/*
 * Turns the tokens of a parsed map page template into HTML text. The constructor stores the
 * request, parsed map and map name, and translateDataElement later uses them according to each
 * element's numeric type. That output is either the token's own text, the HTML-escaped map name,
 * or the embedded maplet markup built by MapViewHandler.
 */
package com.velvedex.wave.servlets;

import com.velvedex.wave.map.ParsedMapPage;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * MapParseDataSource supplies data about a map for
 * use by a parsed html page.
 *
 */
public class MapParseDataSource implements ParseDataSource, MapViewParseTokenTypes {

  protected  ParsedMapPage _map     = null;
  protected String _mapName    = null;
  HttpServletRequest _req = null;

  public MapParseDataSource (HttpServletRequest req, ParsedMapPage map, String mapName) {
    _req = req;
    _map = map;
    _mapName = mapName;
  }

  /**
   * Types -1 and 0 return the token value unchanged; any type not listed returns an empty string.
   */
  public String translateDataElement (InserterParseElement element, Locale locale) {
    int elementType = element.getType();
    String tokenValue = element.getValue();

    switch(elementType) {
      case -1: {
        return (tokenValue);
      }
      case 0: {
        return (tokenValue);
      }
      case 20: {
        // Escaping keeps characters in the map name from becoming markup, e.g. a<b becomes a&lt;b.
        return (escapeHtml(_mapName));
      }
      case 21: {
        return MapViewHandler.getObjectEmbeddedApplet(_req, _map, "", "maplet");		
      }
    } // end switch
    return "";
  } // end translateDataElement

  /**
   * Null input returns null, so case 20 with a null map name yields null.
   */
  private static String escapeHtml(String text) {
    if (text == null)
      return null;
    StringBuffer sb = new StringBuffer(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
}
