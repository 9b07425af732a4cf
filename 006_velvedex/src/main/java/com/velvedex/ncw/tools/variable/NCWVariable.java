package com.velvedex.ncw.tools.variable;

/**
 * A tool variable (e.g. "username" or "uid") and its value for one request; the value may be null.
 */
public class NCWVariable {

  private String _name;
  private String _value;

  public NCWVariable(String name, String value) {
    this._name = name;
    this._value = value;
  }

  public String getName() {
    return this._name;
  }

  public String getValue() {
    return this._value;
  }
}
