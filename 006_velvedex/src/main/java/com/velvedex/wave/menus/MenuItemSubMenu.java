/*
 * Submenu entry holding a name and a display label, sorted by its label.
 */
package com.velvedex.wave.menus;

public class MenuItemSubMenu extends MenuItem
{
  public MenuItemSubMenu(String name, String label)
  {
    super(MenuItem.MENU_ITEM_SUBMENU);
    _name = name;
    _label = label;
  }

  public String getName()
  {
    return _name;
  }

  public String getLabel()
  {
    return _label;
  }

  protected String comparator()
  {
    return _label;
  }

  /**
   * MenuDescription passes "" instead of null for a missing label, so _label is non-null for items
   * it builds.
   */
  public int compareTo(java.lang.Object toCompare)
  {
    return _label.compareTo(((MenuItem) toCompare).comparator());
  }

  protected String _name = null;
  protected String _label = null;
}
