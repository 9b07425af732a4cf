package com.velvedex.wave.menus;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.WAVEDataParser;
import com.velvedex.wave.utility.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * This class models a Menu with it's properties for it's name, label, mnemonic,
 * as well as the menu items it contains plus the menu content.
 */
public class MenuDescription {

  /**
   * The menu's name.
   */
  protected String _name = null;
  /**
   * The menu's label.
   */
  protected String _label = null;
  /**
   * The menu's mnemonic.
   */
  protected String _mnemonic = null;
  /**
   * The Nova content of this menu.
   */
  protected String _content = null;
  /**
   * The Nova content data tree
   */
  protected Nova _novaContents = null;
  /**
   * The menu items present in this menu.
   */
  protected List _menuItems = null;

  /**
   * Default constructor for this MenuDescription class.
   */
  public MenuDescription() {
  }

  /**
   * Construct this MenuDescription class with the given name.
   */
  public MenuDescription(String name) {
    _name = name;
  }

  /**
   * Set this MenuDescription's name to the given menu name.
   */
  public void setName(String name) {
    _name = name;
  }

  /**
   * Return this MenuDescription's name.
   */
  public String getName() {
    return _name;
  }

  /**
   * Set this MenuDescription's label to the given menu label.
   */
  public void setLabel(String label) {
    _label = label;
  }

  /**
   * Stores the label URL-encoded as UTF-8, so getLabel decodes it back; if encoding fails the raw
   * label is stored unchanged.
   */
  public void setEncodeLabel(String label) {
    try {
      label = URLEncoder.encode(label, "UTF-8");
    }
    catch (UnsupportedEncodingException uee) {
      Utility.printStackTrace(uee);
    }

    setLabel(label);
  }

  /**
   * Return this MenuDescription's label.
   */
  public String getLabel() {
    // Decodes the stored label, so a label set with setLabel that holds "%" or "+" comes back
    // altered, for example "a+b" reads as "a b". A label that does not decode, such as one with a
    // stray "%", is returned as it is.
    if (_label == null) {
      return null;
    }
    try {
      return URLDecoder.decode(_label, "UTF-8");
    }
    catch (UnsupportedEncodingException uee) {
      Utility.printStackTrace(uee);
    }
    catch (IllegalArgumentException iae) {
      return _label;
    }
    return _label;
  }

  /**
   * Set this MenuDescription's mnemonic to the given menu mnemonic.
   */
  public void setMnemonic(String mnemonic) {
    _mnemonic = mnemonic;
  }

  /**
   * Return this MenuDescription's mnemonic.
   */
  public String getMnemonic() {
    return _mnemonic;
  }

  /**
   * Set this MenuDescription's menu content to the given content.
   */
  public void setContent(String content) {
    _content = content;
  }

  /**
   * Return this MenuDescription's menu content.
   */
  public String getContent() {
    return _content;
  }

  /**
   * Return this MenuDescription's nova data tree.
   */
  public Nova getNovaContents() {
    return _novaContents;
  }

  /**
   * Update the nova data tree from the menu contents.
   *
   * @param  menuSource              the class that implements the MenuSource
   *      interface
   */
  public void updateNovaContents(MenuSource menuSource) {
    // Wraps the raw content in a menu block so the parser sees one root whose children are the
    // items; empty content gives a menu with no items.
    WAVEDataParser parser = new WAVEDataParser();
    Nova novaContents = null;

    // A parse failure is reported to the caller with its original cause.
    try {
      novaContents = parser.parseString("menu{ \n " + _content + "}\n");
    }
    catch (Exception Ex) {
      if (Utility.debug()) {
        Utility.printStackTrace(Ex);
      }
      throw new IllegalArgumentException("Menu content could not be parsed: " + Ex);
    }

    setNovaContents(novaContents, menuSource);
  }

  /**
   * Set this MenuDescription's nova contents.
   *
   * @param  novaContents           the nova tree structure for this menu.
   * @param  menuSource             the class that implements the MenuSource
   *      interface
   */
  public void setNovaContents(Nova novaContents, MenuSource menuSource) {
    _novaContents = novaContents;
    generateMenuItems(menuSource);
  }

  public List getMenuItems() {
    return _menuItems;
  }

  /**
   * This will generate a List of MenuItems for this menu
   *
   */
  protected void generateMenuItems(MenuSource menuSource) {
    // Rebuilds the list from scratch, so items from an earlier tree never linger; the new list
    // replaces the old only after every child has been converted.
    List items = new ArrayList();
    Enumeration elements = _novaContents.getNova();

    while (elements.hasMoreElements()) {
      items.add(getNewMenuItem((Nova) elements.nextElement(), menuSource));
    }

    _menuItems = items;
  }

  /**
   * This will return a subclass of MenuItem depending on the given data object
   *
   * @param  nova             the data tree of the item
   * @param  menuSource       the class that implements the MenuSource
   *      interface
   * @return                  the new MenuItem
   */
  private MenuItem getNewMenuItem(Nova nova, MenuSource menuSource) {
    // Any child type other than "menu" or "tool" becomes a separator.
    MenuItem item = null;
    String type = nova.getType();

    if ("menu".equals(type)) {
      return getSubMenu(nova, menuSource);
    }

    if ("tool".equals(type)) {
      return getTool(nova);
    }

    return new MenuItemSeparator();
  }

  /**
   * This will return a MenuItemSubMenu for this MenuDecription depending on the
   * contents of the given data tree.
   */
  private MenuItemSubMenu getSubMenu(Nova nova, MenuSource menuSource) {
    String name = null;
    String label = null;

    try {
      // get the name of this submenu
      name = (String) nova.getProperty("name");
    }
    catch (NoSuchItemException NSIE) {
      // A submenu without a name property still gets built, with an empty name.
      name = "";
    }

    // If the label lookup fails the label stays null and is turned into "" below, so a bad submenu
    // never stops the rest of the menu being built.
    try {
      // get the label of this submenu
      label = menuSource.getMenuLabel(name);
      label = URLDecoder.decode(label, "UTF-8");
    }
    catch (NoSuchMenuException nsme) {
      Utility.printStackTrace(nsme);
    }
    catch (UnsupportedEncodingException uee) {
      Utility.printStackTrace(uee);
    }

    if (label == null) {
      label = "";
    }

    return new MenuItemSubMenu(name, label);
  }

  /**
   * This will return a MenuItemTool for this MenuDescription depending on the
   * contents of the given data tree.
   */
  private MenuItemTool getTool(Nova nova) {
    // put all the property names in an array
    String[] properties = new String[]{"name", "label", "mnemonic", "shortcut"};
    String value = null;
    int size = properties.length;
    String[] values = new String[size];

    // Slots follow the order of properties: name, label, mnemonic, shortcut, matching the
    // MenuItemTool constructor arguments.
    for (int i = 0; i < size; ++i) {
      try {
        value = (String) nova.getProperty(properties[i]);

        // a missing value is treated like a missing property
        if (value == null) {
          throw new NoSuchItemException(properties[i]);
        }

        values[i] = value;
      }
      catch (NoSuchItemException NSIE) {
        values[i] = "";
      }
    }

    return new MenuItemTool(values[0], values[1], values[2], values[3]);
  }

  /**
   * Writes the stored label as kept, that is still URL-encoded when set through setEncodeLabel.
   */
  public String toString() {
    StringBuffer buffer = new StringBuffer();

    buffer.append("menu( name=\"").append(_name).append("\",label=\"");
    buffer.append(_label).append("\",mnemonic=\"").append(_mnemonic).append(
        "\")\n");

    if (_content != null && _content.trim().length() > 0) {
      buffer.append("{\n").append(_content).append("\n}\n");
    }
    return buffer.toString();
  }
}
