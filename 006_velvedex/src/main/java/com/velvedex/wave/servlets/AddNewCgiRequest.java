/*
 * A CgiChangeRequest subtype that adds no behaviour; it is built empty or from a CgiDescription.
 */
package com.velvedex.wave.servlets;

public class AddNewCgiRequest extends CgiChangeRequest
{
  public AddNewCgiRequest()
  {
  }

  public AddNewCgiRequest(CgiDescription cgiDescription)
  {
    super(cgiDescription);
  }
}
