/*
 * Marks a menu description as a change to an existing menu; the base class holds the description.
 */
package com.velvedex.wave.menus;

public class ModifyExistingMenuRequest extends MenuChangeRequest
{
  public ModifyExistingMenuRequest(MenuDescription d)
  {
    super(d);
  }
}
