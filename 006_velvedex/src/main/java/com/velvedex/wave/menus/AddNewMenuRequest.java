/*
 * Marks a menu description as one to be added as a new menu; the base class holds the description.
 */
package com.velvedex.wave.menus;

public class AddNewMenuRequest extends MenuChangeRequest
{
  public AddNewMenuRequest(MenuDescription d)
  {
    super(d);
  }
}
