package com.velvedex.wave.servlets;

import java.util.List;

/**
 * Parsing rule for the map page: the text after "<!-- INSERT:" is MAPNAME --> (the map's name) or
 * MAPLET --> (the applet that shows the map).
 */
public class MapViewRule extends InserterParseRule implements MapViewParseTokenTypes
{
  protected static final String _MAP_NAME = "<!-- INSERT:MAPNAME -->";
  protected static final String _MAPLET = "<!-- INSERT:MAPLET -->";

  protected static final String _MAP_NAME_PART = "MAPNAME -->";
  protected static final String _MAPLET_PART = "MAPLET -->";

  public int insertToken(String upperCaseData, int startPoint, List tokens)
  {
    int len = parseStandardElements(upperCaseData, startPoint, tokens);
    if( len >= 0 )
      return len;

    if( upperCaseData.startsWith(_MAP_NAME_PART, startPoint) )
    {
      tokens.add(new InserterParseElement(_MAP_NAME, MAP_NAME));
      return _MAP_NAME.length();
    }
    if( upperCaseData.startsWith(_MAPLET_PART, startPoint) )
    {
      tokens.add(new InserterParseElement(_MAPLET, MAPLET));
      return _MAPLET.length();
    }
    return processBadElement(upperCaseData, startPoint, tokens);
  }
}
