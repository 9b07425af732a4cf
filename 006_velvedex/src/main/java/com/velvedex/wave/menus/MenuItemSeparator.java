/*
 * Separator entry that sorts by the fixed string <separator> against the other item's label.
 */
package com.velvedex.wave.menus;

public class MenuItemSeparator extends MenuItem
{
  public MenuItemSeparator()
  {
    super(MenuItem.MENU_ITEM_SEPARATOR);
  }

  protected String comparator()
  {
    return _SEPARATOR_LABEL;
  }

  /**
   * Two separators compare equal, returning 0.
   */
  public int compareTo(java.lang.Object toCompare)
  {
    return _SEPARATOR_LABEL.compareTo(
        ((MenuItem) toCompare).comparator());
  }

  protected static final String _SEPARATOR_LABEL = "<separator>";
}
