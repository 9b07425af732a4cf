/*
 * Marks a menu description as one to be deleted; the base class holds the description.
 */
package com.velvedex.wave.menus;

public class DeleteMenuRequest extends MenuChangeRequest
{
  public DeleteMenuRequest(MenuDescription d)
  {
    super(d);
  }
}
