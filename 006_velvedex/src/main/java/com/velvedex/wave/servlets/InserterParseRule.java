package com.velvedex.wave.servlets;

import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;

import java.util.List;
import java.util.Locale;

/**base class for all other rule classes*/
public abstract class InserterParseRule {

  private NCWTranslatorFactory _tranFactory = 
    NCWTranslatorFactory.getInstance();
  
  
  protected static final String _REMOVED_COMMENT_START = "<!-- INSERT:REMOVE_COMMENT_START -->";
  protected static final String _REMOVED_COMMENT_END = "<!-- INSERT:REMOVE_COMMENT_END -->";

  protected static final String _REMOVED_COMMENT_START_PART = "REMOVE_COMMENT_START -->";
  protected static final String _REMOVED_COMMENT_END_PART = "REMOVE_COMMENT_END -->";

  protected static final String _BAD_INSERT_COMMAND = "{0}Bad insert command found, command is: {1}";

  /**
   * Begins with "<--", not "<!--"; its length is added back into the consumed count of a bad
   * command.
   */
  protected static final String _INSERT_START = "<-- INSERT:";
  protected static final int _INSERT_START_LEN = _INSERT_START.length();

  public abstract int insertToken( String buffer, int start, List list );

  /** Replaces the region up to the end-of-removed-comment marker with an empty element. */
  protected int commentOutRegion( String buffer, int start, List elements ){
    // Without an end marker the region runs to the end of the buffer.
    int tmpStart = buffer.indexOf( _REMOVED_COMMENT_END, start );
    // The removed region becomes empty text, so nothing of it reaches the output.
    InserterParseElement element = new InserterParseElement( "", InserterParseElement.TYPE_TEXT );
    elements.add( element );


    tmpStart = ( tmpStart == -1 ) ? buffer.length() : tmpStart + _REMOVED_COMMENT_END.length();
    // Counted from the "<!-- INSERT:" that begins the marker, one longer than _INSERT_START.
    return tmpStart - start + 1 + _INSERT_START_LEN;
  }

  /** Holds a parsed element together with the length it consumed. */
  protected class StandardParseElement {
    protected int                 _length = 1;
    protected InserterParseElement _element = null;
    
    StandardParseElement( int length, InserterParseElement element ){
      _length = length;
      _element = element;
    }

    int getLength(){ return _length; }

    InserterParseElement  getElement(){ return _element; }
  }


  /** Adds an error element for an unrecognised insert command. */ 
  protected int processBadElement( String buffer, int start, List elements ){
		NCWTranslator  _translator = _tranFactory.getTranslator( (Locale) null, "inserterparserule" );
		System.out.println( "Translator loaded " + _translator );
    
    InserterParseElement element = null;
    String tmpStr = null;
    Object args[] = { new String( "<i>" ), new String( "</i>" ) };
    int tmpStart = buffer.indexOf( "-->", start );

    // No closing "-->": the bad command runs to the end of the buffer.
    if( tmpStart == -1 )
      tmpStart = buffer.length();
    else tmpStart += 3;
    
    tmpStr = _translator.format( "bad.insert.command",
                                 _BAD_INSERT_COMMAND, args ); // i18n_check

    element = new InserterParseElement( new StringBuffer()
        .append( tmpStr )
        .append( _INSERT_START )
        .append( buffer.substring( start, tmpStart ) )
        .toString(),
                                        InserterParseElement.TYPE_BAD );
    elements.add( element );
    // Count consumed from start, e.g. start 10, "-->" ending at 20: 20 - 10 + 1 + prefix length.
    return tmpStart - start + 1  + _INSERT_START_LEN;
  }

  
  /** Attempts to parse using some of the standard rules */
  protected int parseStandardElements( String buffer, int start, List elements ){
    // Matches only when the marker begins exactly at start; otherwise -1 tells the caller no
    // standard rule applied.
    if( buffer.startsWith( _REMOVED_COMMENT_START_PART, start ) )
      return commentOutRegion( buffer, start, elements );


    return -1;
  }
  
}
