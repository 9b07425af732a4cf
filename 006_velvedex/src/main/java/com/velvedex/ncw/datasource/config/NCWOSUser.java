/*
 * Holds one user's identity and access settings: numeric id, name, password, privilege level,
 * authentication type, a user filter and two ISQL access flags. The id, the privilege and the
 * authentication type all start at Integer.MIN_VALUE, which is the unknown value in each case.
 * Equality depends on the id alone.
 */
package com.velvedex.ncw.datasource.config;

public class NCWOSUser implements NCWUserIdentifier {
  private int _uid = Integer.MIN_VALUE;
  private String _userName = "";
  private int _gid = Integer.MIN_VALUE;
  private boolean _allowISQL = false;
  private boolean _allowISQLWrite = false;
  private NCWOSUserPrivilege _privilege = new NCWOSUserPrivilege();
  private NCWOSAuthenticationType _authenticationType = new NCWOSAuthenticationType();
  private String _password = null;
  /**
   * Public field; getUserFilter and getFilter both return this same object.
   */
  public NCWOSUserFilter _filter = new NCWOSUserFilter();

  public NCWOSUser() {
    // do nothing
  }

  /**
   * Any NCWUserIdentifier with the same id counts as equal, whatever its class or its other
   * fields.
   */
  public boolean equals( Object o ) {
    boolean isEqual = false;

    if ( o instanceof NCWUserIdentifier ) {
      isEqual = ( getId() == ( ( NCWUserIdentifier ) o ).getId() );
    }

    return isEqual;
  }

  public NCWOSUserFilter getUserFilter() {
    return _filter;
  }

  public void setUserFilter( NCWOSUserFilter nouf ) throws NullPointerException {
    if ( nouf == null ) {
      throw new NullPointerException();
    }

    _filter = nouf;
  }

  /**
   * Package-private, so only this package can set the password; until it is set, getPassword
   * returns null.
   */
  void setPassword( String password ) throws NullPointerException {
    if ( password == null ) {
      throw new NullPointerException();
    }

    _password = password;
  }

  public String getPassword() {
    return _password;
  }

  public String getUsername() {
    return _userName;
  }

  public void setUsername( String name ) throws NullPointerException {
    if ( name == null ) {
      throw new NullPointerException();
    }

    _userName = name;
  }

  public NCWOSUserPrivilege getPrivilege() {
    return _privilege;
  }

  public void setPrivilege( NCWOSUserPrivilege p ) throws NullPointerException {
    if ( p == null ) {
      throw new NullPointerException();
    }

    _privilege = p;
  }

  public NCWOSAuthenticationType getAuthenticationType() {
    return _authenticationType;
  }

  public void setAuthenticationType( NCWOSAuthenticationType type ) throws NullPointerException {
    if ( type == null ) {
      throw new NullPointerException();
    }

    _authenticationType = type;
  }

  public NCWOSUserFilter getFilter() {
    return _filter;
  }

  public boolean allowISQL() {
    return _allowISQL;
  }

  public void setAllowISQL( boolean b ) {
    _allowISQL = b;
  }

  /**
   * Write access is a separate flag, and nothing here ties it to allowISQL.
   */
  public boolean allowISQLWriteAccess() {
    return _allowISQLWrite;
  }

  public void setAllowISQLWriteAccess( boolean b ) {
    _allowISQLWrite = b;
  }

  public int getId() {
    return _uid;
  }

  public void setId( int id ) {
    _uid = id;
  }
}
