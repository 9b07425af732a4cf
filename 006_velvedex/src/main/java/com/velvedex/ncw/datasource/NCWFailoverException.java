/*
 * Data source exception that carries an integer code alongside its message. The code is set by the
 * constructor.
 */
package com.velvedex.ncw.datasource;

public class NCWFailoverException
    extends NCWDataSourceException
{
  protected int _code = 0;

  public NCWFailoverException(String message, int code)
  {
    super(message);
    _code = code;
  }

  public int getCode()
  {
    return _code;
  }
}
