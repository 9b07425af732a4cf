package com.velvedex.wave.servlets;

/**
 * CGIManager's answer to a CgiChangeRequest: whether it succeeded and, if not, why. A response made
 * with an exception counts as failed.
 */
public class CgiChangeResponse
{
  protected String _name = null;
  protected CgiDescription _description = null;
  protected Exception _exception = null;
  protected boolean _successful = false;

  public CgiChangeResponse()
  {
  }

  public CgiChangeResponse(Exception exception)
  {
    _exception = exception;
  }

  public CgiChangeResponse(String name, Exception exception)
  {
    _name = name;
    _exception = exception;
  }

  public CgiChangeResponse(String name, CgiDescription description)
  {
    _name = name;
    _description = description;
  }

  public CgiChangeResponse(String name, CgiDescription description, Exception exception)
  {
    this(name, description);
    _exception = exception;
  }

  public boolean getSuccessful()
  {
    return _successful;
  }

  public void setSuccessful(boolean successful)
  {
    _successful = successful;
  }

  public Exception getException()
  {
    return _exception;
  }
}
