/*
 * Tool entry holding name, label, mnemonic and shortcut strings, ordered by label against any
 * other MenuItem's comparator string.
 */
package com.velvedex.wave.menus;

public class MenuItemTool extends MenuItem
{
  public MenuItemTool(String name, String label, String mnemonic,
                      String shortCut)
  {
    super(MenuItem.MENU_ITEM_TOOL);
    _name = name;
    _label = label;
    _mnemonic = mnemonic;
    _shortCut = shortCut;
  }

  public String getName()
  {
    return _name;
  }

  public String getLabel()
  {
    return _label;
  }

  public String getMnemonic()
  {
    return _mnemonic;
  }

  public String getShortCut()
  {
    return _shortCut;
  }

  protected String comparator()
  {
    return _label;
  }

  /**
   * String.compareTo orders by character value, so uppercase sorts before lowercase; for example,
   * "Zoom" comes before "apply".
   */
  public int compareTo(java.lang.Object toCompare)
  {
    return _label.compareTo(((MenuItem) toCompare).comparator());
  }

  protected String _name = null;
  protected String _label = null;
  protected String _mnemonic = null;
  protected String _shortCut = null;
}
