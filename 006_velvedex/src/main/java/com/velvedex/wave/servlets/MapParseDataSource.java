package com.velvedex.wave.servlets;

import com.velvedex.wave.map.ParsedMapPage;

import java.util.Locale;

/**
 * This class provides the infomation derived from the current user's session,
 * or from the servlet context is this specific servlet context, to 
 * the ParsedOutputPage
 * @see com.velvedex.wave.servlets.ParsedOutputPage
 */
public class MapParseDataSource implements ParseDataSource, MapViewParseTokenTypes
{
  /**
   * The Map being parsed.
   */
  protected ParsedMapPage _map = null;
  /**
   * The name of the loaded Map.
   */
  protected String _mapName = null;
  /**
   * The entire context path of the entity embedded applet<br>
   * &lt;applet codebase="<i>full context path of
   * embedded applet</i>"...
   */
  protected String _contextPath = null;
  
  /**
   * 
   * @param map the parsed map
   * @param mapName the name of the map
   * @param contextPath the context path of the embedded applet
   */
  public MapParseDataSource( ParsedMapPage map, String mapName, String contextPath )
  {
    _map = map;
    _mapName = mapName;
    _contextPath = contextPath;
  }
  /**
   * This takes the given element and returns the appropriate InserterDataElement
   * corresponding to the parser token type.
   * @param element - the inserter parser element specifying the token type.
   * @return The InserterDataElement as a String.
   */
  public String translateDataElement( InserterParseElement element, Locale locale )
  {
    int elementType = element.getType( );
    String tokenValue = element.getValue( );
    switch( elementType )
    {
        case -1 :
          return tokenValue;
        case 0 :
          return tokenValue;
        case 20:{
          //.. map name
          return escapeHtml( _mapName );
        }
        case 21:{
          //.. embedded object control
          return MapViewHandler.getObjectEmbeddedApplet( _map, _contextPath, locale, "");
        }
        default :
          // unsupported token
          return "";
    }
  }

  /**
   * Escapes the HTML special characters of the given text.
   * @param text the text to escape
   * @return the escaped text, or null if the text is null
   */
  private static String escapeHtml( String text )
  {
    if( text == null )
    {
      return null;
    }
    // Sized to the input length as a starting capacity; the buffer grows as entities are added.
    StringBuffer sb = new StringBuffer( text.length( ) );
    for( int i = 0; i < text.length( ); i++ )
    {
      char c = text.charAt( i );
      switch( c )
      {
        case '<': sb.append( "&lt;" ); break;
        case '>': sb.append( "&gt;" ); break;
        case '&': sb.append( "&amp;" ); break;
        case '"': sb.append( "&quot;" ); break;
        case '\'': sb.append( "&#39;" ); break;
        default: sb.append( c );
      }
    }
    return sb.toString( );
  }
}
