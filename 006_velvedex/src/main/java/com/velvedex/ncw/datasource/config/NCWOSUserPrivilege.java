/*
 * Holds a user's privilege level as an int code and turns it into a display label; setType accepts
 * only the known codes.
 */
package com.velvedex.ncw.datasource.config;

public class NCWOSUserPrivilege {
  protected int _type = Integer.MIN_VALUE;

  public static final int SUPER_USER = 1;
  public static final int NORMAL_USER = 3;
  public static final int ADMIN_USER = 2;
  public static final int NOBODY_USER = 4;
  public static final int UNKNOWN_USER = Integer.MIN_VALUE;

  public NCWOSUserPrivilege() {
    // do nothing
  }

  public int getType() {
    return _type;
  }

  public String getTypeAsString() {
    String str = "Unknown";

    // The codes are 1 for super, 2 for admin, 3 for normal and 4 for nobody. Any other code,
    // including the initial one, reads as "Unknown".
    switch ( _type ) {
    case SUPER_USER:
      str = "Super User";

      break;

    case NORMAL_USER:
      str = "User";

      break;

    case ADMIN_USER:
      str = "Administrator";

      break;

    case NOBODY_USER:
      str = "Nobody";

      break;

    default:
      str = "Unknown";

      break;
    }

    return str;
  }

  public void setType( int t ) throws IllegalArgumentException {
    // Integer.MIN_VALUE (UNKNOWN_USER) is also accepted, so a level can be reset to unknown. Any
    // other code, such as 0 or 5, throws.
    if ( ( t == SUPER_USER ) || ( t == NORMAL_USER ) || ( t == ADMIN_USER ) || ( t == NOBODY_USER ) || ( t == Integer.MIN_VALUE ) ) {
      _type = t;
    } else {
      throw new IllegalArgumentException( "Attempt to set unknown user type: " + t );
    }
  }
}
