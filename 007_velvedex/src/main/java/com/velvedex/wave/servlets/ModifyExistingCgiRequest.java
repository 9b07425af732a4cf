package com.velvedex.wave.servlets;

/**
 * A change request that replaces the registered CGI of the description's name.
 */
public class ModifyExistingCgiRequest extends CgiChangeRequest
{
  public ModifyExistingCgiRequest(CgiDescription description)
  {
    super(description);
  }
}
