/*
 * Holds how a user's password is checked as an int code, limited to NIS or ObjectServer once set,
 * and turns the code into a display label.
 */
package com.velvedex.ncw.datasource.config;

public class NCWOSAuthenticationType {
  protected int _type = Integer.MIN_VALUE;

  public static final int NIS = -100;
  public static final int OBJECTSERVER = -101;
  public static final int UNKNOWN = Integer.MIN_VALUE;

  public NCWOSAuthenticationType() {
    // do nothing
  }

  public int getType() {
    return _type;
  }

  public String getTypeAsString() {
    String str = "Unknown";

    switch ( _type ) {
    case OBJECTSERVER:
      str = "ObjectServer password";

      break;

    case NIS:
      str = "NIS password";

      break;

    default:
      str = "Unknown";

      break;
    }

    return str;
  }

  /**
   * Only NIS and OBJECTSERVER pass. UNKNOWN is therefore the state until the first call and cannot
   * be restored through this method.
   */
  public void setType( int t ) throws IllegalArgumentException {
    if ( ( t != NIS ) && ( t != OBJECTSERVER ) ) {
      throw new IllegalArgumentException( "Expected " + NIS + " or " + OBJECTSERVER );
    }

    _type = t;
  }
}
