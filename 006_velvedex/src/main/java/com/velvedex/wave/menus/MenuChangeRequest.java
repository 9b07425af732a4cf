/*
 * Base of the add, modify and delete request types, holding the menu description that a request is
 * about.
 */
package com.velvedex.wave.menus;

public abstract class MenuChangeRequest
{
  protected MenuDescription _description = null;

  public MenuChangeRequest(MenuDescription d)
  {
    _description = d;
  }

  /**
   * Leaves the description null, so getMenuDescription returns null.
   */
  public MenuChangeRequest()
  {
  }

  public MenuDescription getMenuDescription()
  {
    return _description;
  }
}
