package com.velvedex.ncw.applet.tools.store;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.applet.tools.comms.ToolCommsManager;

/**
 *  Interface for MenuStore objects.
 */
public interface MenuStore {
    /**
     *  Retrieves a menu Nova with a specified name and datasource.
     *
     *  @param  menuName    The name of the menu to retrieve.
     *  @param  dataSource  The datasource of the menu to get.
     *
     *  @return A Nova containing the specified menu.
     *
     *  @throws MenuNotFoundException   Thrown if the menu cannot be found.
     */
    public Nova getMenu(String menuName, String dataSource)
        throws MenuNotFoundException;


    /**
     *  Clears the cached menus.
     */
    public void clearMenus();


    /**
     *  Extracts all the menus from a menu container Nova received from the server.
     *
     *  @param  menuContainer   The menu container Nova which contains all the menu
     *                          Novas to be extracted.
     *  @param  dataSource      The datasource associated with the menus.
     *
     *  @throws CannotStoreMenuException    Thrown if a requested menu cannot be stored.
     */
    public void storeMenus(Nova menuContainer, String dataSource)
        throws CannotStoreMenuException;


    /**
     *  Resynchronises the local menu set with the menus available on the server.
     *  This removes all previously stored menu objects and replaces them with
     *  the contents of the server's menu set.
     *
     *  @param  commsMgr    ToolCommsManager. Must not be <code>null</code>.
     *  @param dataSource   The name of the data source to be resynchronised.
     *                      Must not be <code>null</code>.
     */
    public void resync(ToolCommsManager commsMgr, String dataSource);
}
