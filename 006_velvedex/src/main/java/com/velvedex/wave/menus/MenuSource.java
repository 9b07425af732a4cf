package com.velvedex.wave.menus;

/**
 * Resolves menu names to labels while submenu items are built.
 */
public interface MenuSource
{
  /**
   * @param  menuName  the name of the menu that we want the label for
   * @return the label of the menu with the given name
   */
  public String getMenuLabel(String menuName)
      throws NoSuchMenuException;
}
