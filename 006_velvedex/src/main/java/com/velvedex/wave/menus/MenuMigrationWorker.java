package com.velvedex.wave.menus;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.tools.menu.ServerMenuStoreManager;
import com.velvedex.wave.utility.Utility;

public class MenuMigrationWorker
{

   /**
    * Sets the "acl" property of the menu and its direct children to '*'
    * and adds the menu to the ServerMenuStoreManager.
    *
    * @param  menu  the menu to migrate
    */
   public void migrate(Nova menu) throws Exception
   {
      // Throws if the menu has no name, before anything is changed.
      String menuName = (String) menu.getProperty("name");

      Utility.monitor(1, "Migrating menu " + menuName +
         " ...");

      menu.setProperty("acl", "*");

      // Only direct children get the acl; grandchildren keep their existing value.
      for (int i = 0; i < menu.getNovaCount(); i++)
      {
         Nova toolOrSubMenu = menu.getNovaAt(i);

         toolOrSubMenu.setProperty("acl", "*");
      }

      // A store failure is logged and not rethrown, so callers cannot tell it apart from success.
      try
      {
         ServerMenuStoreManager.getInstance().addMenu(menu);
         Utility.monitor(1, "menu " + menuName +
            " migrated.");
      }
      catch (Exception e)
      {
         Utility.printStackTrace(e);
         Utility.monitor(1, "Caught Exception! " +
            "Menu " + menuName + " not migrated!");
      }
   }
}
