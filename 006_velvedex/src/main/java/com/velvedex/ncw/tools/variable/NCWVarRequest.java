package com.velvedex.ncw.tools.variable;

/**
 * Represents information relating to NCW Tools about the varaible being requested
 * since this information isn't available to a tool.
 */

public class NCWVarRequest {

  String _username;
  String _dsName;
  String _varName;
  String _portal;

  /**
   * Fields stay null until set.
   */
  public NCWVarRequest() {

  }

  /**
   * The portal is not part of this constructor and must be set separately.
   */
  public NCWVarRequest(String varName, String dsName, String username) {
    this.setVarName(varName);
    this.setDataSource(dsName);
    this.setUserName(username);
  }

  public void setPortal(String portal) {
    this._portal = portal;
  }

  public String getPortal() {
    return this._portal;
  }

  public void setDataSource(String dsName) {
    this._dsName = dsName;
  }

  public void setUserName(String userName) {
    this._username = userName;
  }

  public void setVarName(String varName) {
    this._varName = varName;
  }

  String getVarName() {
    return this._varName;
  }

  String getUserName() {
    return this._username;
  }

  String getDSName() {
    return this._dsName;
  }

}
