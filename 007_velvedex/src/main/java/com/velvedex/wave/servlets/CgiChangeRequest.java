package com.velvedex.wave.servlets;

/**
 * A change to the registered CGIs, passed to CGIManager.changeCgi; the subclass tells which change.
 */
public class CgiChangeRequest
{
  protected CgiDescription _description = null;

  public CgiChangeRequest()
  {
  }

  public CgiChangeRequest(CgiDescription description)
  {
    _description = description;
  }

  public CgiDescription getDescription()
  {
    return _description;
  }
}
