/*
 * Wraps one menu definition held as a Nova tree and answers questions about it: its name, label,
 * mnemonic and shortcut properties, and the comma-separated ACL names it carries. canAccess
 * decides whether a caller may see the menu at all. filterByPermissions walks the tree and
 * removes, in place, every child item the caller may not use. Tool items are first checked against
 * the tool registry from ServerToolStoreManager, while other items pass only on an ACL match. The
 * accessors and the filter all share the single _definition field, so filtering changes what
 * toNova later returns.
 */
package com.velvedex.ncw.tools.menu;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.tools.tool.NCWTool;
import com.velvedex.ncw.tools.tool.ServerToolStoreManager;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

public class NCWMenu
{
  /**
   * Root of the menu tree; filtering removes children from it directly, and ServerMenuManager
   * reads it through package access.
   */
  Nova _definition;
  
  static final String NOVA_MENU_TYPE = "menu";
  static final String NOVA_MENU_NAME = "name";
  static final String NOVA_MENU_LABEL = "label";
  static final String NOVA_MENU_MNEMONIC = "mnemonic";
  static final String NOVA_MENU_SHORTCUT = "shortcut";
  static final String NOVA_MENU_ACLS = "acl";
  static final String NOVA_MENU_GROUP = "group";
  static final String NOVA_MENU_SUBMENU = "menu";
  static final String NOVA_MENU_TOOL = "tool";
  
  public NCWMenu(Nova definition)
  {
    try
    {
      // Holds whatever copy() returns, not the caller's object, so later filtering of this menu
      // works on that result.
      _definition = ((Nova)definition.copy());
    }
    catch (CloneNotSupportedException cnfe)
    {
      cnfe.printStackTrace();
      // Only trips when assertions are enabled; otherwise construction finishes and the menu is
      // left with a null definition.
      assert (false);
      _definition = null;
    }
  }
  
  NCWMenu(NCWMenu menu)
  {
    // Sends the other menu's definition through the same copy step.
    this(menu._definition);
  }
  
  public Collection getACLs()
  {
    // The acl property is a comma-separated list; StringTokenizer drops empty pieces and keeps
    // spaces, so "admin,,ops" gives {admin, ops} while "admin, ops" gives {admin, " ops"}.
    String aclList = (String)_definition.getProperty("acl", "");
    StringTokenizer tokenizer = new StringTokenizer(aclList, ",");
    int aclCount = tokenizer.countTokens();
    Set aclSet = new HashSet(aclCount);
    while (tokenizer.hasMoreTokens())
    {
      String acl = tokenizer.nextToken();
      aclSet.add(acl);
    }
    // Duplicates collapse in the set, and a menu without ACL entries yields an empty set.
    return aclSet;
  }
  
  public String getName()
  {
    // Starts as "" so a definition without this property returns the empty string instead of
    // throwing; the three accessors below follow the same pattern.
    String name = "";
    try
    {
      name = (String)_definition.getProperty("name");
    }
    catch (NoSuchItemException e) {}
    return name;
  }
  
  public String getLabel()
  {
    String label = "";
    try
    {
      label = (String)_definition.getProperty("label");
    }
    catch (NoSuchItemException e) {}
    return label;
  }
  
  public Nova toNova()
  {
    // Returns the held tree itself, so changes made through it affect this menu.
    return _definition;
  }
  
  public String getMnemonic()
  {
    String mnemonic = "";
    try
    {
      mnemonic = (String)_definition.getProperty("mnemonic");
    }
    catch (NoSuchItemException e) {}
    return mnemonic;
  }
  
  public String getShortcut()
  {
    String shortcut = "";
    try
    {
      shortcut = (String)_definition.getProperty("shortcut");
    }
    catch (NoSuchItemException e) {}
    return shortcut;
  }
  
  public boolean canAccess(Collection acls)
  {
    assert (acls != null);
    // Returns true as soon as any caller ACL matches one of the menu's ACLs. An empty caller
    // collection, or a menu with no ACL entries, gives false. Example: a menu with "admin,ops" and
    // caller [ops] returns true.
    Iterator itty = acls.iterator();
    Collection menuAcl = getACLs();
    while (itty.hasNext()) {
      if (menuAcl.contains(itty.next())) {
        return true;
      }
    }
    return false;
  }
  
  void filterByPermissions(String username, String datasource, Collection acls)
  {
    filterLevelByPermissions(_definition, username, datasource, acls);
  }
  
  private void filterLevelByPermissions(Nova level, String username, String datasource, Collection acls)
  {
    // Only items that pass are descended into, so a denied submenu is dropped together with
    // everything under it.
    Enumeration children = level.getNova();
    while (children.hasMoreElements())
    {
      Nova child = (Nova)children.nextElement();
      if (checkPermissions(child, username, datasource, acls))
      {
        if (child.getChildrenCount() != 0) {
          filterLevelByPermissions(child, username, datasource, acls);
        }
      }
      else {
        try
        {
          level.removeNova(child);
        }
        catch (NoSuchItemException nsie) {}
      }
    }
  }
  
  boolean checkPermissions(Nova item, String username, String datasource, Collection acls)
  {
    boolean canAccess = false;
    try
    {
      if (item == null) {
        return false;
      }
      // A tool item needs its tool to be registered and to grant access for this user and
      // datasource; an unregistered tool stays denied.
      if (item.getType().equals("tool"))
      {
        String name = (String)item.getProperty("name");
        NCWTool tool = ServerToolStoreManager.getInstance().getTool(name);
        if (tool != null) {
          canAccess = tool.canAccessTool(username, datasource, acls);
        }
      }
      // Non-tool items are granted only by an ACL match, and for a tool already granted this loop
      // cannot revoke access. Example: a group item with acl "admin,ops" passes for caller ACLs
      // [ops].
      if ((canAccess) || (!item.getType().equals("tool")))
      {
        String aclList = (String)item.getProperty("acl", "");
        StringTokenizer tokenizer = new StringTokenizer(aclList, ",");
        while (tokenizer.hasMoreTokens())
        {
          String acl = tokenizer.nextToken();
          if (acls.contains(acl)) {
            canAccess = true;
          }
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      // Any failure, such as a tool item without a name property, denies the item.
      canAccess = false;
    }
    return canAccess;
  }
}
