/*
 * Holds one menu's name, label, mnemonic and raw text content, and turns that content into a list
 * of menu items. updateNovaContents wraps the content in a menu block, parses it into a Nova tree
 * and passes the tree to setNovaContents. setNovaContents then rebuilds the item list from the
 * tree's direct children. Each child becomes a submenu, a tool or a separator by its type, and
 * missing properties become empty strings. getMenuItems returns null until contents have been set.
 */
package com.velvedex.wave.menus;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.WAVEDataParser;
import com.velvedex.wave.utility.Utility;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class MenuDescription
{
  public MenuDescription()
  {
  }

  public MenuDescription(String name)
  {
    _name = name;
  }

  public void setName(String name)
  {
    _name = name;
  }

  public String getName()
  {
    return _name;
  }

  public void setLabel(String label)
  {
    _label = label;
  }

  public String getLabel()
  {
    return _label;
  }

  public void setMnemonic(String mnemonic)
  {
    _mnemonic = mnemonic;
  }

  public String getMnemonic()
  {
    return _mnemonic;
  }

  public void setContent(String content)
  {
    _content = content;
  }

  public String getContent()
  {
    return _content;
  }

  public Nova getNovaContents()
  {
    return _novaContents;
  }

  public void updateNovaContents(MenuSource menuSource)
  {
    WAVEDataParser dp = new WAVEDataParser();
    Nova nova = null;
    try
    {
      // Wrapping the raw text in one named block makes the parsed tree's children the menu's own
      // entries.
      nova = dp.parseString("menu{ \n " + _content + "}\n");
    }
    catch (Exception Ex)
    {
      // A parse failure is reported to the caller with its original cause.
      if (Utility.debug())
        Ex.printStackTrace();
      // Because the throw comes before setNovaContents, a failed parse leaves the previous tree
      // and item list unchanged.
      throw new IllegalArgumentException("Menu content could not be parsed: " + Ex);
    }
    setNovaContents(nova, menuSource);
  }

  public void setNovaContents(Nova nova, MenuSource menuSource)
  {
    _novaContents = nova;
    // Setting a tree always rebuilds the item list, so the two stay in step; a null tree fails
    // here when its children are read.
    generateMenuItems(menuSource);
  }

  public List getMenuItems()
  {
    return _menuItems;
  }

  protected void generateMenuItems(MenuSource menuSource)
  {
    List list = new ArrayList();
    Enumeration children = _novaContents.getNova();
    while (children.hasMoreElements())
    {
      Nova subMenu = (Nova) children.nextElement();
      MenuItem menuItem = getNewMenuItem(subMenu, menuSource);
      list.add(menuItem);
    }
    // The field is replaced only after every child has been converted.
    _menuItems = list;
  }

  private MenuItem getNewMenuItem(Nova nova, MenuSource menuSource)
  {
    MenuItem menuItem = null;
    String type = nova.getType();
    // Any other type, including null, yields a separator.
    if (MenuItem.MENU.equals(type))
      menuItem = getSubMenu(nova, menuSource);
    else if (MenuItem.TOOL.equals(type))
      menuItem = getTool(nova);
    else
      menuItem = new MenuItemSeparator();
    return menuItem;
  }

  private MenuItemSubMenu getSubMenu(Nova nova, MenuSource menuSource)
  {
    String name = null;
    String label = null;
    try
    {
      name = (String) nova.getProperty("name");
    }
    catch (NoSuchItemException NSIE)
    {
      name = "";
    }

    // A missing name has already become the empty string, and that empty name is still passed to
    // the menu source for a label lookup.
    try
    {
      label = menuSource.getMenuLabel(name);
    }
    catch (NoSuchMenuException NSME)
    {
    }

    // Both a failed lookup and a null label give an empty label.
    if (label == null)
      label = "";

    return new MenuItemSubMenu(name, label);
  }

  private MenuItemTool getTool(Nova nova)
  {
    String[] items =
        {
        "name",
        "label",
        "mnemonic",
        "shortcut"};
    String temp = null;
    int length = items.length;
    String[] values = new String[length];
    // Values follow the order of items, which matches the MenuItemTool arguments; a tool with only
    // name "open" gives ("open", "", "", "").
    for (int i = 0; i < length; i++)
    {
      try
      {
        temp = (String) nova.getProperty(items[i]);
        if (temp == null)
          throw new NoSuchItemException(items[i]);
        values[i] = temp;
      }
      catch (NoSuchItemException NSIE)
      {
        values[i] = "";
      }
    }
    return new MenuItemTool(values[0], values[1], values[2], values[3]);
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("menu( name=\"").append(_name).append("\",label=\"");
    sb.append(_label).append("\",mnemonic=\"").append(_mnemonic).append("\")\n");
    // The content block is written only when it is not blank, while null name, label or mnemonic
    // print as the text null.
    if (_content != null && _content.trim().length() > 0)
    {
      sb.append("{\n").append(_content).append("\n}\n");
    }

    return sb.toString();
  }

protected String _name = null;
  protected String _label = null;
  protected String _mnemonic = null;
  protected String _content = null;
  protected Nova _novaContents = null;
  protected List _menuItems = null;
}
