/*
 * Tokenises the insert directives of an AEL page: insertToken runs at a point just past the "<!--
 * INSERT:" prefix, tries the standard elements first, then recognises the entity-name, plain AEL
 * and AEL[...] directives, adds one element per match and returns the length of the whole
 * directive.
 */
package com.velvedex.wave.servlets;

import java.util.List;
import java.util.Locale;

/**
 * Parsing rules for AELView.
 */
public class AELViewRule
    extends InserterParseRule
    implements AELViewParseTokenTypes {

  protected final static String _ENTITY_NAME     = "<!-- INSERT:ENTITYNAME -->";
  protected final static String _AEL             = "<!-- INSERT:AEL -->";
  protected final static String _ENTITY_NAME_PART = "ENTITYNAME -->";
  protected final static String _AEL_PART         = "AEL -->";
  protected final static int    _ENTITY_NAME_LEN  = _ENTITY_NAME.length();
  protected final static int    _AEL_LEN          = _AEL.length();
  protected final static String _AEL_CUSTOM       = "<!-- INSERT:AEL[";
  protected final static String _AEL_CUSTOM_PART  = "AEL[";
  protected final static String _AEL_CUSTOM_END   = "] -->";

  public int insertToken (
    String str,
    int startPoint,
    List tokens,

    Locale locale) {
    InserterParseElement element = null;
    int                  len     = 0;

    len = parseStandardElements(str, startPoint, tokens);

    // A non-negative length means a standard element matched and was already added to the list.
    if (len >= 0)
      return len;

    if (startsWithIgnoringCase(str, _ENTITY_NAME_PART, startPoint)) {
      // Lengths returned here span the whole directive including the prefix before startPoint; 30,
      // 31 and 32 are the token types of the three directives.
      element = new InserterParseElement(_ENTITY_NAME, 30);
      len = _ENTITY_NAME_LEN;

    } else if (startsWithIgnoringCase(str, _AEL_CUSTOM_PART, startPoint)) {
      return  parseCustomAELComponent (str, startPoint, tokens, locale);

    } else if (startsWithIgnoringCase(str, _AEL_PART, startPoint)) {
      element = new InserterParseElement(_AEL, 31);
      len = _AEL_LEN;

    } else
      return processBadElement(str, startPoint, tokens, locale);

    tokens.add(element);

    return len;
  }
  
// enables the AEL[] syntax to be used.
protected int parseCustomAELComponent (
    String str,
    int startPoint,
    List tokens,
    Locale locale) {
    InserterParseElement element = null;
    int                  len     = 0;

    // The first end marker after startPoint closes the directive, so the bracketed name cannot
    // contain "] -->"; with no marker the text goes to processBadElement.
    int endIndex = str.indexOf(_AEL_CUSTOM_END, startPoint);
    if (endIndex == -1)
      return processBadElement(str, startPoint, tokens, locale);
    endIndex += _AEL_CUSTOM_END.length();

    // For "<!-- INSERT:AEL[foo] -->" with startPoint 12, the marker is at 19, endIndex becomes 24,
    // the text is "foo" and the return is 12 + 16 - 4 = 24.
    element = new InserterParseElement(
      str.substring(startPoint + _AEL_CUSTOM_PART.length(),
                    endIndex - _AEL_CUSTOM_END.length()),         
      32);

    tokens.add(element);
    // The returned length counts from startPoint through the end marker, plus the length of the
    // "<!-- INSERT:" prefix before startPoint.
    return (endIndex - startPoint) + _AEL_CUSTOM.length() - _AEL_CUSTOM_PART.length();
  }
}
