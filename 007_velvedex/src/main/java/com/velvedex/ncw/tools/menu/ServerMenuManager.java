package com.velvedex.ncw.tools.menu;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.ncw.tools.NCWToolsManager;
import com.velvedex.wave.acl.ACLManager;
import com.velvedex.wave.servlets.Login;
import com.velvedex.wave.utility.Utility;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * The ServerMenuManager class is responsible for handling Nova
 * requests that manipulate menus.
 */
public class ServerMenuManager
{

  /**
   * The Nova request type for a menu request.
   */
  public final static String MENU_REQUEST_TYPE = "menuRequest";
  /**
   * The Nova response type for a menu response.
   */
  public final static String MENU_RESPONSE_TYPE = "menuResponse";
  /**
   * The Nova request property that specifies the menu operation.
   */
  public final static String MENU_REQUEST_OP = "operation";
  /**
   * The menu operation to describe a specific menu.
   */
  public final static String MENU_OP_DESCRIBE_MENU = "describeMenu";
  /**
   * The menu operation to describe all of a given user's menus.
   */
  public final static String MENU_OP_DESCRIBE_USERS_MENUS = "describeUsersMenus";
  /**
   * Resource from which the menus get localized labels and mnemonics.
   */
  public final static String LOCALIZED_LABEL_RESOURCE = "dynamicmenus";
  /**
   * Request property deining the locale to use for mnu processing.
   */
  public final static String MENU_REQUEST_LOCALE = "locale";

  /**
   * The singleton instance of the ServerMenuManager.
   */
  private static ServerMenuManager _INSTANCE;

  /**
   * ACL manager is responsible for determining user's ACLs.
   */
  private ACLManager _aclManager;

  /**
   * Menu store manager is responsible for store menus.
   */
  private ServerMenuStoreManager _storeManager;

  /**
   * Translator factory is responsible for generating localized labels
   * and mnemonics.
   */
  private NCWTranslatorFactory _tranFactory;

  /**
   * Creates a new instance of ServerMenuManager
   */
  private ServerMenuManager()
  {
    _tranFactory = NCWTranslatorFactory.getInstance();
    _aclManager = ACLManager.getInstance();
    _storeManager = ServerMenuStoreManager.getInstance();
  }

  /**
   * Processes a Nova menu request.
   *
   * @param request the request Nova
   * @return a Nova containing the response
   */
  public Nova processRequest(Nova request)
  {
    Nova response = new Nova(MENU_RESPONSE_TYPE);

    if (MENU_REQUEST_TYPE.equals(request.getType()))
    {
      Enumeration requests = request.getNova();
      String username = (String) request.getAttributeValueByName("username");
      String userType = (String) request.getAttributeValueByName("user_type");
      String datasource = (String) request.getAttributeValueByName("datasource");
      Locale locale;
      locale = (Locale) request.getAttributeValueByName("locale");

      while (requests.hasMoreElements())
      {
        Nova menuRequest = (Nova) requests.nextElement();
        menuRequest.setProperty("locale", locale);
        Nova menuResponse = processIndividualRequest(username,
                                                     datasource, menuRequest, userType);
        response.addNova(menuResponse);
      }

      response.setProperty(NCWToolsManager.RESPONSE_RESULT_PARAM,
                           NCWToolsManager.RESPONSE_RESULT_OK_VALUE);
    }
    else
    {
      response.setProperty(NCWToolsManager.RESPONSE_RESULT_PARAM,
                           NCWToolsManager.RESPONSE_RESULT_ERROR_VALUE);
      response.setProperty(NCWToolsManager.RESPONSE_COMMENT_PARAM,
                           "Invalid request type");
    }


    return response;
  }

  /**
   * Processes an individual Nova menu request.
   *
   * @param username   the name of the user requesting the menu.
   * @param menuRequest the Nova form of the request
   * @param userType the type of user, read only or desktop   
   * @return the Nova responses
   */
  protected Nova processIndividualRequest(String username, String datasource,
                                          Nova menuRequest, String userType)
  {
    Nova menuResponse = null;
    String requestType = menuRequest.getType();

    if (MENU_OP_DESCRIBE_MENU.equals(menuRequest.getType()))
    {
      menuResponse = processDescribeMenu(username, menuRequest);
    }
    else if (MENU_OP_DESCRIBE_USERS_MENUS.equals(menuRequest.getType()))
    {
      boolean allowSQLTools = true;

      // Read-only users get menus with tool items removed.
      if (userType.equals(Login.NCW_READ_ONLY_USER))
      {
        allowSQLTools = false;
      }

      menuResponse = processDescribeMenus(username, datasource, menuRequest,
                                          allowSQLTools);
    }
    else
    {
      Nova unknownOp = new Nova("error");
      unknownOp.setProperty(MENU_REQUEST_OP, requestType);
      menuResponse = unknownOp;
    }

    return menuResponse;
  }

  /**
   * Processes a Nova menu "describeUsersMenu" request.
   *
   * @param username   the name of the user making the request
   * @param request    the Nova form of the request
   * @param allowSQLTools indicates whether or net SQL based tools should be
   * displayed
   * @return the Nova response
   */
  protected Nova processDescribeMenus(String username, String datasource, Nova request,
                                      boolean allowSQLTools)
  {
    Nova response = new Nova(MENU_OP_DESCRIBE_USERS_MENUS);
    List menuList = _storeManager.getUserMenuNames(username);
    Collection acls = Arrays.asList(_aclManager.getUserACLs(username, true));
    Iterator menus = menuList.iterator();
    Locale locale;
    locale = Locale.getDefault();

    try
    {
      locale = (Locale) request.getProperty("locale");
    }
    catch (Exception e)
    {
      Utility.printStackTrace(e);
    }

    NCWTranslator translator = _tranFactory.getTranslator(locale,
                                                          LOCALIZED_LABEL_RESOURCE);

    while (menus.hasNext())
    {
      String menuName =
              (String) menus.next();
      NCWMenu menu = _storeManager.getMenu(menuName);

      if (menu != null && menu.canAccess(acls))
      {
        menu.filterByPermissions(username, datasource,
                                 acls, allowSQLTools);
        // Works on the menu's own definition copy, which is filtered, expanded, translated and
        // then returned.
        Nova menuDef = menu._definition;
        // The list tracks menu names on the current expansion path so that a menu referring back
        // to itself is not expanded again.
        processForSubMenus(new ArrayList(7), menuDef,
                           username, datasource, acls, translator, allowSQLTools);
        response.addNova(menuDef);
        // Translation runs after addNova, so it still acts on the same Nova object placed in the
        // response.
        translateLabelAndMnemonic(menuDef, translator);
      }
    }

    return response;
  }

  /**
   * Processes a Nova menu "describeMenu" request.
   *
   * @param username   the name of the user making the request
   * @param request    the Nova form of the request
   * @return the Nova response
   */
  protected Nova processDescribeMenu(String username, Nova request)
  {
    // Returns an empty describeMenu element; the request is not read.
    Nova response = new Nova(MENU_OP_DESCRIBE_MENU);

    return response;
  }

  /**
   * Checks the menu nova and all of it's children to see if they reference any
   * sub-menus on the processing stack or sub-menus the user is not entitled to
   * view. If these are found, the reference menu is removed from the Nova.
   *
   * @param current the current menu Nova being processed
   * @param username   the user making the request
   * @param acls        a Collection of String ACL names the user is entitled to
   * @param translator the translator(based on the user's locale) responsible
   * for generating localized labels and mnemonics
   * @return the current menu Nova
   */
  protected Nova processForSubMenus(List menus, Nova current, String username,
                                    String datasource, Collection acls, NCWTranslator translator,
                                    boolean allowSQLTools)
  {
    // A menu with no name is returned unchanged and is not added to the expansion path.
    String menuName = (String) current.getAttributeValueByName("name");

    if (menuName != null)
    {
      menus.add(menuName);
      int childCount = current.getChildrenCount();

      // childCount is read once; after removeNovaAt(i) the index and count are stepped back so
      // the child shifted into index i is still processed.
      for (int i = 0; i < childCount; i++)
      {
        Nova item = current.getNovaAt(i);

        if (NCWMenu.NOVA_MENU_SUBMENU.equals(item.getType()))
        {
          String subMenuName = (String) item.getAttributeValueByName("name");

          // A submenu already on the path, which would recurse without end, or one lacking a name
          // is removed instead of expanded.
          if (subMenuName != null && !menus.contains(subMenuName))
          {
            NCWMenu subMenu = _storeManager.getMenu(subMenuName);

            if (subMenu != null && subMenu.canAccess(acls))
            {
              subMenu.filterByPermissions(username, datasource, acls,
                                          allowSQLTools);
              Nova subMenuDef = processForSubMenus(menus,
                                                   subMenu._definition, username, datasource, acls, translator,
                                                   allowSQLTools);
              translateLabelAndMnemonic(subMenuDef, translator);

              try
              {
                // The reference is replaced in place by the expanded submenu, so item order is
                // kept.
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
        else if (NCWMenu.NOVA_MENU_TOOL.equals(item.getType()))
        {
          translateLabelAndMnemonic(item, translator);
        }
      }

      // Pops this menu off the path so sibling branches may include it again.
      menus.remove(menuName);
    }

    return current;
  }

  /**
   * Translate the label and mnemonic of the Nove(if any) using the
   * supplied translator. To simplify the resources the o translator.str(..) is
   * used, however the menu, tool, etc. name is used as the key
   * to retrive the label so all menu definitions must define a unique
   * name for their items if they are to be localized.
   *
   * @param item the Nova whose label and mnemonic is to be translated
   * @param translator the translator used to perform the actual translation
   */
  protected void translateLabelAndMnemonic(Nova item,
                                           NCWTranslator translator)
  {
    // Labels fall back to the item name and mnemonics to an empty string when absent; any failure
    // leaves the item untranslated.
    try
    {
      String name = (String) item.getProperty(NCWMenu.NOVA_MENU_NAME);
      String currentLabel = name;
      String currentMnemonic = "";

      try
      {
        currentLabel = (String) item.getProperty(NCWMenu.NOVA_MENU_LABEL);
        currentMnemonic = (String) item.getProperty(NCWMenu.NOVA_MENU_MNEMONIC);
      }
      catch (Exception e)
      {
        Utility.printStackTrace(e);
      }

      // The label and mnemonic may contain URL-encoded UTF characters,
      // so decode them before translating.

      String localizedLabel = translator.str(name,
                                             URLDecoder.decode(currentLabel, "UTF-8"));
      item.setProperty(NCWMenu.NOVA_MENU_LABEL, localizedLabel);

      // The mnemonic key is the name with ".mnemonic" added, e.g. "file" becomes "file.mnemonic".
      String localizedMnemonic = translator.str(name + ".mnemonic",
                                                URLDecoder.decode(currentMnemonic,
                                                                  "UTF-8"));
      item.setProperty(NCWMenu.NOVA_MENU_MNEMONIC, localizedMnemonic);
    }
    catch (Exception e)
    {
      Utility.printStackTrace(e);
    }
  }

  /**
   * @return the instance of the ServerMenuManager
   */
  public synchronized static ServerMenuManager getInstance()
  {
    if (_INSTANCE == null)
    {
      _INSTANCE = new ServerMenuManager();
    }

    return _INSTANCE;
  }


}
