/*
 * Base of the three menu entry kinds, each tagged with one of the MENU_ITEM_ constants; the string
 * constants match the type names read from parsed menu data. Ordering compares comparator()
 * strings, which each subclass supplies.
 */
package com.velvedex.wave.menus;

public abstract class MenuItem implements java.lang.Comparable
{
  public static final int MENU_ITEM_SEPARATOR = 0;
  public static final int MENU_ITEM_TOOL = 1;
  public static final int MENU_ITEM_SUBMENU = 2;

  public static final String SEPARATOR = "separator";
  public static final String MENU = "menu";
  public static final String TOOL = "tool";

  public MenuItem(int menuItemType)
  {
    _menuItemType = menuItemType;
  }

  public int getMenuItemType()
  {
    return _menuItemType;
  }

  /**
   * Each subclass compares its own comparator() string with the other item's, so items of any kind
   * can be sorted together.
   */
  public abstract int compareTo(java.lang.Object s);
  protected abstract String comparator();

  protected int _menuItemType = 0;
}
