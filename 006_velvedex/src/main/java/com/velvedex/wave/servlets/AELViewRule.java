/*
 * Recognises insertion markers in upper-cased template text for an AEL view. Markers known to the
 * inherited parser are tried first; after them come entity-name, bracketed custom AEL and plain
 * AEL markers, each adding one parse element to the token list. The returned length tells the
 * caller how far to advance, and text matching no marker goes to the inherited bad-element
 * handler.
 */
package com.velvedex.wave.servlets;

import java.util.List;

public class AELViewRule extends InserterParseRule implements AELViewParseTokenTypes
{
  protected static final String _ENTITY_NAME = "<!-- INSERT:ENTITYNAME -->";
  protected static final String _AEL = "<!-- INSERT:AEL -->";
  
  protected static final String _ENTITY_NAME_PART = "ENTITYNAME -->";
  protected static final String _AEL_PART = "AEL -->";
  
  /**
   * Lengths of the full markers are returned as the consumed length, even though only their
   * trailing parts are matched at startPoint.
   */
  protected static final int _ENTITY_NAME_LEN = _ENTITY_NAME.length();
  protected static final int _AEL_LEN = _AEL.length();
  
  protected static final String _AEL_CUSTOM = "<!-- INSERT:AEL[";
  protected static final String _AEL_CUSTOM_PART = "AEL[";
  protected static final String _AEL_CUSTOM_END = "] -->";

  public int insertToken(String upperCaseData, int startPoint, List tokens) 
  {
    InserterParseElement element = null;
    int len = 0;
    
    // A non-negative result means an inherited marker matched, so it takes precedence over the
    // markers below.
    len = parseStandardElements(upperCaseData, startPoint, tokens);
    if( len >= 0 )
      return len;
    
    if( upperCaseData.startsWith(_ENTITY_NAME_PART, startPoint) )
    {
      element = new InserterParseElement(_ENTITY_NAME, 30);
      len = _ENTITY_NAME_LEN;
    }
    else if(upperCaseData.startsWith(_AEL_CUSTOM_PART, startPoint))
    {
      return parseCustomAELComponent(upperCaseData, startPoint, tokens);
    }
    else if (upperCaseData.startsWith(_AEL_PART, startPoint)) 
    {
      element = new InserterParseElement(_AEL, 31);
      len =  _AEL_LEN;
    }
    else
    {
        return processBadElement(upperCaseData, startPoint, tokens);
    }

    tokens.add(element);
    
    return len;
  }

  protected int parseCustomAELComponent(String upperCaseData, int startPoint, List tokens)
  {
      InserterParseElement element = null;
      
      // The first '] -->' found after startPoint closes the marker, wherever it lies.
      int endIndex = upperCaseData.indexOf(_AEL_CUSTOM_END, startPoint);
      
      // if no end, then not valid
      if(endIndex == -1)
      {
          return processBadElement(upperCaseData, startPoint, tokens);
      }
      
      endIndex += _AEL_CUSTOM_END.length();
      
      // strip out the 'AEL[' at the start and the '] -->' at the end
      element = new InserterParseElement(upperCaseData.substring(startPoint + _AEL_CUSTOM_PART.length(), endIndex - _AEL_CUSTOM_END.length()), 32);
      tokens.add(element);
      // Example: with 'AEL[X] -->' at startPoint, endIndex becomes startPoint+10 and the element
      // text is 'X'. The return is 10+16-4=22, the length of '<!-- INSERT:AEL[X] -->'.
      return (endIndex - startPoint) + _AEL_CUSTOM.length() - _AEL_CUSTOM_PART.length();
  }
}
