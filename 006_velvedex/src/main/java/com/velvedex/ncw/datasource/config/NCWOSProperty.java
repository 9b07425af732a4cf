/*
 * Holds one named, typed configuration value. Its setters are package-private, so only this
 * package fills it, and the typed getters convert the stored object from its string form.
 */
package com.velvedex.ncw.datasource.config;

public class NCWOSProperty {
  public static int BOOLEAN_PROPERTY = 1;
  public static int INTEGER_PROPERTY = 2;
  public static int STRING_PROPERTY = 3;

  protected String _name = "";
  protected Object _value = null;
  protected int _type = BOOLEAN_PROPERTY;

  public NCWOSProperty( String name ) {
    setName( name );
  }

  /**
   * Empty names are rejected along with null, both with NullPointerException.
   */
  void setName( String name ) throws NullPointerException {
    if ( ( name == null ) || "".equals( name ) ) {
      throw new NullPointerException( "NCWOSProperty.setName() name null!" );
    }

    _name = name;
  }

  public String getName() {
    return _name;
  }

  void setType( int type ) throws IllegalArgumentException {
    if ( ( type != BOOLEAN_PROPERTY ) && ( type != INTEGER_PROPERTY ) && ( type != STRING_PROPERTY ) ) {
      throw new IllegalArgumentException( "Uknown property type " + type );
    }

    _type = type;
  }

  public int getType() {
    return _type;
  }

  /**
   * True only for a boolean-type property whose value reads as the integer 1. "0" or "2" give
   * false, and an unparseable value is printed and gives false.
   */
  public boolean getBooleanValue() {
    boolean val = false;

    if ( getType() == BOOLEAN_PROPERTY ) {
      try {
        int i = new Integer( getValue().toString() ).intValue();

        if ( i == 1 ) {
          val = true;
        }
      } catch ( Exception e ) {
        e.printStackTrace();
      }
    }

    return val;
  }

  /**
   * -1 also results when the type is not INTEGER_PROPERTY, so callers cannot tell that case apart
   * from a parse failure.
   */
  public int getIntegerValue() {
    int val = -1; // if integer property reports back -1, ERROR!

    if ( getType() == INTEGER_PROPERTY ) {
      try {
        val = ( new Integer( getValue().toString() ) ).intValue();
      } catch ( Exception e ) {
        e.printStackTrace();
      }
    }

    return val;
  }

  /**
   * Throws NullPointerException when no value has been set.
   */
  public String getStringValue() {
    return getValue().toString();
  }

  void setValue( Object o ) {
    _value =  o ;
  }

  public Object getValue() {
    return _value;
  }
}
