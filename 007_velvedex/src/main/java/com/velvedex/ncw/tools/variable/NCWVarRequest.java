/*
 * Carries a variable name, data source name and user name to a VariableStore. The setters are
 * public, but the getters are package-private, so only this package's stores read the values.
 */
package com.velvedex.ncw.tools.variable;

public class NCWVarRequest
{
  String _username;
  String _dsName;
  String _varName;

  public NCWVarRequest()
  {
  }

  public NCWVarRequest(String varName, String dsName, String username)
  {
    setVarName(varName);
    setDataSource(dsName);
    setUserName(username);
  }

  public void setDataSource(String dsName)
  {
    _dsName = dsName;
  }

  public void setUserName(String userName) {
    _username = userName;
  }

  public void setVarName(String varName) {
    _varName = varName;
  }

  String getVarName()
  {
    return _varName;
  }

  String getUserName()
  {
    return _username;
  }

  String getDSName()
  {
    return _dsName;
  }
}
