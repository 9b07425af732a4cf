/*
 * Holds one parsed piece of content: its string, a type code and a length, which the two-argument
 * constructor takes from the string and the three-argument one takes from the caller.
 */
package com.velvedex.wave.servlets;

/** A parsed piece of page content with its type and length. */
public class InserterParseElement {
  public static final int TYPE_TEXT = 0;
  /**
   * Given to elements built from unrecognised insert commands.
   */
  public static final int TYPE_BAD  = -1;

  protected String            _value = null;
  protected int               _length = 0;
  protected int               _type  = TYPE_TEXT;

  public InserterParseElement( String value, int type  ){
    _value = value;
    _type  = type;
    // Reads the length of value, so value must not be null here.
    _length = value.length();
  }

  public InserterParseElement( String value, int type, int length  ){
    _value = value;
    _type  = type;
    _length = length;
  }

  public String toString(){ 
    return new StringBuffer().append( "InserterParseElement( type=\"" ).append( _type ).append( "\" value=\"" )
                              .append( _value ).append( "\" )" ).toString();
  }

  public String getValue(){ return _value; }
  public void setValue( String s ){ _value = s; }
  public int getType(){ return _type; }
  public void setType( int type ){ _type = type; }
  public int getLength(){ return _length; }
  public void setLength( int val ){ _length = val; }

}
