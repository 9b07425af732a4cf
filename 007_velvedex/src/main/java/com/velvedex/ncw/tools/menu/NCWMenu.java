package com.velvedex.ncw.tools.menu;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.tools.tool.NCWTool;
import com.velvedex.ncw.tools.tool.ServerToolStoreManager;
import com.velvedex.wave.utility.Utility;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Represents a dynamically generated menu bar
 */
public class NCWMenu
{

  /**
   * The menu definition
   */
  Nova _definition;
  /**
   * Nova Menu type
   */
  final static String NOVA_MENU_TYPE = "menu";
  /**
   * Name
   */
  final static String NOVA_MENU_NAME = "name";
  /**
   * Label
   */
  final static String NOVA_MENU_LABEL = "label";
  /**
   * Mnemonic
   */
  final static String NOVA_MENU_MNEMONIC = "mnemonic";
  /**
   * Shortcut
   */
  final static String NOVA_MENU_SHORTCUT = "shortcut";
  /**
   * ACLs
   */
  final static String NOVA_MENU_ACLS = "acl";
  /**
   * group
   */
  final static String NOVA_MENU_GROUP = "group";
  /**
   * submenu
   */
  final static String NOVA_MENU_SUBMENU = "menu";
  /**
   * tool
   */
  final static String NOVA_MENU_TOOL = "tool";

  /**
   * Creates a new instance of NCWMenu
   *
   * @param definition The Nova "menu" element definition of the menu
   */
  public NCWMenu(Nova definition)
  {
    try
    {
      _definition = (Nova) definition.copy();
    }
    catch (CloneNotSupportedException cnfe)
    {
      Utility.printStackTrace(cnfe);
      // With assertions off, a failed copy leaves the definition null and later calls throw
      // NullPointerException.
      assert false;
      _definition = null;
    }

  }

  /**
   * Creates a new instance of NCWMenu
   *
   * @param menu the menu to copy
   */
  NCWMenu(NCWMenu menu)
  {
    this(menu._definition);
  }

  /**
   * @return a Collection of Strings representing the names of ACLs
   *         required to access the menu
   */
  public Collection getACLs()
  {
    // The acl property is a comma-separated list, e.g. "admin,ops" gives {"admin","ops"}; a
    // missing property yields an empty set.
    String aclList = (String) _definition.getProperty(NOVA_MENU_ACLS, "");
    StringTokenizer tokenizer = new StringTokenizer(aclList, ",");
    int aclCount = tokenizer.countTokens();
    Set aclSet = new HashSet(aclCount);

    while (tokenizer.hasMoreTokens())
    {
      aclSet.add(tokenizer.nextToken());
    }

    return aclSet;
  }

  /**
   * @return the name of the menu
   */
  public String getName()
  {
    // Missing name, label, mnemonic or shortcut properties give an empty string instead of an
    // exception.
    String name = "";

    try
    {
      name = (String) _definition.getProperty(NOVA_MENU_NAME);
    }
    catch (NoSuchItemException nsie)
    {
    }

    return name;
  }

  /**
   * @return the label of the menu
   */
  public String getLabel()
  {
    String label = "";

    try
    {
      label = (String) _definition.getProperty(NOVA_MENU_LABEL);
    }
    catch (NoSuchItemException nsie)
    {
    }

    return label;
  }

  /**
   * @return the Nova representation of the menu
   */
  public Nova toNova()
  {
    // Returns the internal definition itself, so changes made by the caller are seen by this menu.
    return _definition;
  }

  /**
   * @return the mnemonic of the menu
   */
  public String getMnemonic()
  {
    String mnemonic = "";

    try
    {
      mnemonic = (String) _definition.getProperty(NOVA_MENU_MNEMONIC);
    }
    catch (NoSuchItemException nsie)
    {
    }

    return mnemonic;
  }

  /**
   * @return the shortcut of the menu
   */
  public String getShortcut()
  {
    String shortcut = "";

    try
    {
      shortcut = (String) _definition.getProperty(NOVA_MENU_SHORTCUT);
    }
    catch (NoSuchItemException nsie)
    {
    }

    return shortcut;
  }

  /**
   * @param acls a collection of Strings represeting the user's ACLs
   * @return true if the user can access the menu, false otherwise
   * @pre acls != null
   */
  public boolean canAccess(Collection acls)
  {
    assert acls != null;

    Iterator itty = acls.iterator();
    Collection menuAcl = getACLs();
    while (itty.hasNext())
    {
      if (menuAcl.contains(itty.next()))
      {
        return true;
      }
    }
    return false;
  }

  void filterByPermissions(String username,
                           String datasource, Collection acls,
                           boolean allowSQLTools)
  {
    filterLevelByPermissions(_definition, username, datasource,
                             acls, allowSQLTools);
  }

  /**
   * Recursively drops child items failing checkPermissions, descending only into kept items that
   * have children.
   */
  private void filterLevelByPermissions(Nova level, String username,
                                        String datasource, Collection acls,
                                        boolean allowSQLTools)
  {
    Enumeration children = level.getNova();

    while (children.hasMoreElements())
    {
      Nova child = (Nova) children.nextElement();

      if (checkPermissions(child, username, datasource, acls, allowSQLTools))
      {
        if (child.getChildrenCount() != 0)
        {
          filterLevelByPermissions(child, username, datasource,
                                   acls, allowSQLTools);
        }
      }
      else
      {
        try
        {
          level.removeNova(child);
        }
        catch (NoSuchItemException nsie)
        {
        }
      }
    }


  }

  /**
   * Tools need SQL tools to be allowed and must pass the tool's own check; then, like every item,
   * they need one ACL in common with the user. Any exception denies access.
   */
  boolean checkPermissions(Nova item, String username,
                           String datasource, Collection acls,
                           boolean allowSQLTools)
  {
    boolean canAccess = false;


    try
    {
      if (item == null)
      {
        return false;
      }

      if (item.getType().equals(NOVA_MENU_TOOL))
      {
        if (allowSQLTools == false)
        {
          return false;
        }

        ServerToolStoreManager sts = ServerToolStoreManager.getInstance();
        NCWTool tool = sts.getTool((String) item.getProperty(NOVA_MENU_NAME));
        canAccess = tool.canAccessTool(username, datasource, acls);
      }
      // A tool refused by its own check is still granted when one of its ACLs matches the user's.
      if ((canAccess == true) || (item.getType().equals(NOVA_MENU_TOOL) == false))
      {
        String aclList = (String) item.getProperty(NOVA_MENU_ACLS, "");
        StringTokenizer tokenizer = new StringTokenizer(aclList, ",");

        while (tokenizer.hasMoreTokens())
        {
          if (acls.contains(tokenizer.nextToken()))
          {
            canAccess = true;
          }
        }
      }
    }
    catch (Exception e)
    {
      Utility.printStackTrace(e);
      canAccess = false;
    }

    return canAccess;
  }

}
