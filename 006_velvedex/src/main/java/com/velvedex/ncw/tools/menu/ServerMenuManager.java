/*
 * Answers menu requests sent as Nova trees. processRequest checks the outer request, stamps its
 * locale on each inner request and collects one response per inner request. A describeUsersMenus
 * request takes the user's ordered menu names from ServerMenuStoreManager and keeps the menus the
 * user's ACLs can reach. It then strips items the user may not use, expands nested menu references
 * in place and translates labels through the dynamicmenus translator. One lazily created instance
 * holds the ACL manager, store manager and translator factory it uses.
 */
package com.velvedex.ncw.tools.menu;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.acl.ACLManager;
import com.velvedex.wave.utility.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ServerMenuManager
{
  public static final String MENU_REQUEST_TYPE = "menuRequest";
  public static final String MENU_RESPONSE_TYPE = "menuResponse";
  public static final String MENU_REQUEST_OP = "operation";
  public static final String MENU_OP_DESCRIBE_MENU = "describeMenu";
  public static final String MENU_OP_DESCRIBE_USERS_MENUS = "describeUsersMenus";
  public static final String LOCALIZED_LABEL_RESOURCE = "dynamicmenus";
  public static final String MENU_REQUEST_LOCALE = "locale";
  private static ServerMenuManager _INSTANCE;
  private ACLManager _aclManager;
  private ServerMenuStoreManager _storeManager;
  private NCWTranslatorFactory _tranFactory = NCWTranslatorFactory.getInstance();
  
  private ServerMenuManager()
  {
    _aclManager = ACLManager.getInstance();
    _storeManager = ServerMenuStoreManager.getInstance();
  }
  
  public Nova processRequest(Nova request)
  {
    // The reply always has type menuResponse; result is "ok" when the outer type matches, and
    // "error" with a description otherwise.
    Nova response = new Nova("menuResponse");
    if ("menuRequest".equals(request.getType()))
    {
      Enumeration requests = request.getNova();
      // Username, datasource and locale are read once from the outer request and shared by every
      // inner request.
      String username = (String)request.getAttributeValueByName("username");
      String datasource = (String)request.getAttributeValueByName("datasource");
      Locale locale = (Locale)request.getAttributeValueByName("locale");
      while (requests.hasMoreElements())
      {
        Nova menuRequest = (Nova)requests.nextElement();
        // Copied onto each inner request as a property because processDescribeMenus reads the
        // locale from there.
        menuRequest.setProperty("locale", locale);
        Nova menuResponse = processIndividualRequest(username, datasource, menuRequest);
        // Responses are added in the order of the inner requests, one each, including error items
        // for unknown operations.
        response.addNova(menuResponse);
      }
      response.setProperty("result", "ok");
    }
    else
    {
      response.setProperty("result", "error");
      response.setProperty("description", "Invalid request type");
    }
    return response;
  }
  
  protected Nova processIndividualRequest(String username, String datasource, Nova menuRequest)
  {
    Nova menuResponse = null;
    

    String requestType = menuRequest.getType();
    if ("describeMenu".equals(menuRequest.getType())) {
      menuResponse = processDescribeMenu(username, menuRequest);
    } else if ("describeUsersMenus".equals(menuRequest.getType())) {
      menuResponse = processDescribeMenus(username, datasource, menuRequest);
    } else {
      // An unrecognised operation yields an error item naming the operation, so one bad inner
      // request does not stop the rest.
      Nova unknownOp = new Nova("error");
      unknownOp.setProperty("operation", requestType);
      menuResponse = unknownOp;
    }
    return menuResponse;
  }
  
  protected Nova processDescribeMenus(String username, String datasource, Nova request)
  {
    Nova response = new Nova("describeUsersMenus");
    
    List menuList = _storeManager.getUserMenuNames(username);
    // The boolean argument is passed straight to ACLManager; the same ACL collection is then used
    // for the menu check, item filtering and submenu expansion.
    Collection acls = Arrays.asList(_aclManager.getUserACLs(username, true));
    Iterator menus = menuList.iterator();
    // The default locale is kept only if reading the locale property throws; a present property
    // replaces it.
    Locale locale = Locale.getDefault();
    try
    {
      locale = (Locale)request.getProperty("locale");
    }
    catch (Exception e)
    {
      Utility.printStackTrace(e);
    }
    NCWTranslator translator = _tranFactory.getTranslator(locale, "dynamicmenus");
    while (menus.hasNext())
    {
      String menuName = (String)menus.next();
      NCWMenu menu = _storeManager.getMenu(menuName);
      // Menus missing from the store, or sharing no ACL with the user, are skipped entirely.
      if ((menu != null) && (menu.canAccess(acls)))
      {
        menu.filterByPermissions(username, datasource, acls);
        Nova menuDef = menu._definition;
        // Each top-level menu starts with a fresh, empty path list, so cycle detection runs per
        // menu tree.
        processForSubMenus(new ArrayList(7), menuDef, username, datasource, acls, translator);
        response.addNova(menuDef);
        // Only the top-level label is translated here; tool labels inside were handled during
        // expansion.
        translateLabel(menuDef, translator);
      }
    }
    return response;
  }
  
  protected Nova processDescribeMenu(String username, Nova request)
  {
    Nova response = new Nova("describeMenu");
    

    return response;
  }
  
  protected Nova processForSubMenus(List menus, Nova current, String username, String datasource, Collection acls, NCWTranslator translator)
  {
    // The list holds the names of the menus currently being expanded on this branch; a tree
    // without a name attribute is returned unchanged.
    String menuName = (String)current.getAttributeValueByName("name");
    if (menuName != null)
    {
      menus.add(menuName);
      int childCount = current.getChildrenCount();
      for (int i = 0; i < childCount; i++)
      {
        Nova item = current.getNovaAt(i);
        if ("menu".equals(item.getType()))
        {
          String subMenuName = (String)item.getAttributeValueByName("name");
          // A reference to a menu already on the path would recurse endlessly, so it is removed
          // instead of expanded. Example: A contains B and B contains A; expanding A puts [A, B]
          // on the path, so B's reference to A is dropped.
          if ((subMenuName != null) && (!menus.contains(subMenuName)))
          {
            NCWMenu subMenu = _storeManager.getMenu(subMenuName);
            if ((subMenu != null) && (subMenu.canAccess(acls)))
            {
              subMenu.filterByPermissions(username, datasource, acls);
              // Recurses first, so the submenu is fully filtered and expanded before it replaces
              // the reference.
              Nova subMenuDef = processForSubMenus(menus, subMenu._definition, username, datasource, acls, translator);
              // Replace the submenu reference with its expanded definition
              try
              {
                // Inserting before and then removing keeps the submenu at the reference's position
                // and leaves the child count unchanged.
                current.addBeforeNova(item, subMenuDef);
                current.removeNova(item);
              }
              catch (Exception nsie)
              {
                Utility.printStackTrace(nsie);
              }
            }
            else
            {
              // Stepping i and childCount back makes the loop look next at the item that shifted
              // into slot i.
              current.removeNovaAt(i);
              i--;
              childCount--;
            }
          }
          else
          {
            current.removeNovaAt(i);
            i--;
            childCount--;
          }
        }
        else if ("tool".equals(item.getType()))
        {
          translateLabel(item, translator);
        }
      }
      // Dropping the name once its children are done lets the same submenu appear again in a
      // sibling branch, just not inside itself.
      menus.remove(menuName);
    }
    return current;
  }
  
  protected void translateLabel(Nova item, NCWTranslator translator)
  {
    try
    {
      // The name is the translation key; if the item has no name, nothing is changed beyond
      // logging.
      String name = (String)item.getProperty("name");
      String currentLabel = name;
      try
      {
        // With no label the name stays as the current text passed to the translator.
        currentLabel = (String)item.getProperty("label");
      }
      catch (Exception e)
      {
        Utility.printStackTrace(e);
      }
      String localizedLabel = translator.str(name, currentLabel);
      item.setProperty("label", localizedLabel);
    }
    catch (Exception e)
    {
      Utility.printStackTrace(e);
    }
  }
  
  /**
   * Synchronized so that concurrent first calls create only one instance.
   */
  public static synchronized ServerMenuManager getInstance()
  {
    if (_INSTANCE == null) {
      _INSTANCE = new ServerMenuManager();
    }
    return _INSTANCE;
  }
}
