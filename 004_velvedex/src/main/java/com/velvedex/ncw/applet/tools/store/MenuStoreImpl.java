package com.velvedex.ncw.applet.tools.store;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.applet.tools.SingletonManager;
import com.velvedex.ncw.applet.tools.comms.ToolCommsManager;
import com.velvedex.ncw.applet.utility.ClientLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Description of MenuStore implementation.
 * 
 */
public class MenuStoreImpl implements MenuStore {

	/**
	 * Map of the menu maps in each of the dataSources.
	 */
	private Map _dataSourceMenuMaps = new HashMap();

	/**
	 * Map of the assortments of tool names in each of the menus in each of the
	 * dataSources.
	 */
	private Map _dSMenuToolsMap = new HashMap();

	/**
	 * @see com.velvedex.ncw.applet.tools.store.MenuStore#getMenu(java.lang.String,
	 *      java.lang.String)
	 */
	public Nova getMenu(String menuName, String dataSource) throws MenuNotFoundException {
		// Callers must ask by exact menu name and dataSource; the lookup is two-level, dataSource
		// first, so a dataSource never stored and a menu missing from a stored dataSource both
		// throw, with different messages.
		assert menuName != null : "null menuName!";
		assert dataSource != null : "null dataSource!";
		ClientLogger.logEntry("MenuStoreImpl", "getMenu", new Object[] { menuName, dataSource });
		
		// Obtain map of menus in specified dataSource.
		Map menuMap = (Map) _dataSourceMenuMaps.get(dataSource);
		
		// A null here means storeMenus has not run for this dataSource since the last clearMenus,
		// or never ran at all.
		if (menuMap == null) 
			throw new MenuNotFoundException("Cannot find menus for datasource: " + dataSource);

		// Obtain menu Nova from menu map.
		Nova menuNova = (Nova) menuMap.get(menuName);

		if (menuNova == null)
			throw new MenuNotFoundException("Cannot find menu: " + menuName);
		
		return menuNova;
	}

	/**
	 * @see com.velvedex.ncw.applet.tools.store.MenuStore#clearMenus()
	 */
	public void clearMenus() {
		// Both maps are cleared together so the tool-name sets never outlive the menus they were
		// gathered from.
		_dataSourceMenuMaps.clear();
		_dSMenuToolsMap.clear();
		ClientLogger.log(2, "MenuStoreImpl", "clearMenus",
				"Menus cleared.");
	}

	/**
	 * @see com.velvedex.ncw.applet.tools.store.MenuStore#storeMenus(Nova,
	 *      String)
	 */
	public void storeMenus(Nova menuContainer, String dataSource)
			throws CannotStoreMenuException {
		assert menuContainer != null : "null menuContainer!";
		assert dataSource != null : "null dataSource!";
		ClientLogger.logEntry("MenuStoreImpl", "storeMenus", new Object[]{menuContainer.getType(), dataSource});
		// This check must come before the maps are replaced, so a rejected response leaves the
		// earlier menus and tool names for this dataSource in place.
		checkNova("menuResponse", menuContainer); // Check menuContainer to see if it is of expected type.

		// Create menuMap and menuToolsColl.
		_dataSourceMenuMaps.put(dataSource, new HashMap());
		// The tool-name set is replaced before createMenusMap runs because populateMenuToolsMap
		// adds into whatever set is stored here; without the reset, names from an earlier resync
		// would accumulate.
		_dSMenuToolsMap.put(dataSource, new HashSet());

		// Obtain Nova whose children are menus and create menu map.
		Nova describeUsersMenus = menuContainer.getNovaAt(0);

		// Create the menu map.
		Map menuMap = createMenusMap(describeUsersMenus, dataSource);

		// Store the created menu map in map against supplied dataSource.
		_dataSourceMenuMaps.put(dataSource, menuMap);
	}

	/**
	 * Creates the menu Map with the specified describeUsersMenus Nova.
	 * 
	 * @param menusNova
	 *            the describeUsersMenus Nova.
	 * @param dataSource
	 *            the dataSource to which the menus belong.
	 * @return the menu Map.
	 */
	private Map createMenusMap(Nova menusNova, String dataSource) {
		assert menusNova != null : "null menusNova!";

		// Create and populate the Map.
		Map menusMap = new HashMap();

		// A menu with a duplicate name overwrites the earlier one in the map, but its tools stay
		// in the shared tool-name set.
		for (int i = 0; i < menusNova.getNovaCount(); i++) {
			Nova menuNova = menusNova.getNovaAt(i);
			populateMenuToolsMap(menuNova, dataSource);
			// A menu without a name is keyed under the empty string, so several unnamed menus
			// collapse into one entry.
			menusMap.put(getMenuName(menuNova), menuNova);
		}

		return menusMap;
	}

	/**
	 * @see com.velvedex.ncw.applet.tools.store.MenuStore#resync(ToolCommsManager,
	 *      String)
	 */
	public void resync(ToolCommsManager commsMgr, String dataSource) {
		assert commsMgr != null : "null commsMgr!";
		assert dataSource != null : "null dataSource!";
		ClientLogger.logEntry("MenuStoreImpl", "resync", new Object[]{commsMgr, dataSource});

		// Create menuRequest Nova.
		Nova menuReqNova = createMenuReq();
		ClientLogger.log(2, "MenuStoreImpl", "resync",
			"menuReqNova:\n{0}", new Object[]{menuReqNova});

		// Create menuReqColl and add menuReqNova to it.
		Collection menuReqColl = new ArrayList();
		menuReqColl.add(menuReqNova);

		// Send the request.
		Collection menuRespColl = commsMgr.sendGeneralReqToServer(menuReqColl,dataSource);
		// With assertions off, a null response reaches unpackRespColl and fails there on toArray.
		assert menuRespColl != null: "null menuRespColl!";

		// Unpack menuRespNova
		Nova menuRespNova = unpackRespColl(menuRespColl);
		ClientLogger.log(2, "MenuStoreImpl", "resync",
			"menuRespNova:\n{0}", new Object[]{menuRespNova});

		// Store menus.
		try {
			
			// If the response is rejected, the method returns before the tool store is touched, so
			// tools are only resynced from a menu set that was accepted.
			storeMenus(menuRespNova, dataSource);
			
		} catch (CannotStoreMenuException csme) {
			ClientLogger.logException(csme);
			return;
		}

		// Obtain tool names.
		Collection menuToolsColl = (Collection) _dSMenuToolsMap.get(dataSource);

		// Skipping the tool resync when no tool names were found avoids sending an empty request
		// to the server.
		if (menuToolsColl == null || menuToolsColl.isEmpty())
			return;

		// Obtain toolStore.
		ClientToolStore toolStore = getToolStore();

		// Resync and store all the tools in the assortment of tools obtained from menus.
		toolStore.resync(menuToolsColl, commsMgr, dataSource);
	}

	/**
	 * Returns ClientToolStore.
	 * 
	 * @return ClientToolStore.
	 */
	private ClientToolStore getToolStore() {
		SingletonManager storeSinglMgr = StoreSingletonManager.getInstance();
		assert storeSinglMgr != null : "null storeSinglMgr!";
		// This cast relies on whatever was registered under "toolStore" being a ClientToolStore; a
		// different type throws ClassCastException.
		ClientToolStore toolStore = (ClientToolStore) storeSinglMgr.getSingleton("toolStore");
		assert toolStore != null : "null toolStore!";
		return toolStore;
	}

	/**
	 * Checks Nova to see if it is of expected type and if it has result "ok".
	 * 
	 * @param expNovaType
	 *            the type we expect the Nova to be.
	 * @param nova
	 *            the Nova to check.
	 * @throws CannotStoreMenuException
	 *             if the Nova is not of expected type or does not have "ok"
	 *             result.
	 */
	private void checkNova(String expNovaType, Nova nova)
			throws CannotStoreMenuException {
		assert expNovaType != null : "null expNovaType!";
		assert nova != null : "null nova!";

		// Throw CannotStoreMenuException if Nova not of correct type.
		String novaType = nova.getType();
		// The type is compared first, so a wrong type is reported even if the result property is
		// also bad.
		if (!expNovaType.equals(novaType))
			throw new CannotStoreMenuException("Incorrect Nova type: "
					+ novaType);

		// Throw CannotStoreMenuException if bad response.
		String respStatus = (String) nova.getProperty("result", "notOk");
		// A missing "result" property defaults to "notOk", so only an explicit "ok" passes.
		if (!"ok".equals(respStatus))
			throw new CannotStoreMenuException(
					"Received bad menu request result: " + respStatus);
	}

	/**
	 * Creates a menuRequest Nova by adding describeUsersMenus Nova to it.
	 * 
	 * @return the menuRequest Nova.
	 */
	private Nova createMenuReq() {
		Nova reqAllMenusNova = new Nova("describeUsersMenus");
			
		Nova menuReqNova = new Nova("menuRequest");
		menuReqNova.addNova(reqAllMenusNova);

		return menuReqNova;
	}

	/**
	 * Unpacks the menu response Nova from the Nova Collection.
	 * 
	 * @param menuRespColl
	 *            the Collection containing the menu response Nova.
	 * @return the response Nova.
	 */
	private Nova unpackRespColl(Collection menuRespColl) {
		assert menuRespColl != null : "null menuRespColl!";

		Object[] menuRespNovas = menuRespColl.toArray();

		// Cope with empty response Nova Collection. 
		if (menuRespNovas.length < 1) {
			ClientLogger.log(0, "MenuStoreImpl", "unpackRespColl",
				"Unable to obtain response Nova from Collection.");
			// The empty Nova has no type, so storeMenus rejects it in checkNova rather than
			// failing with a null pointer.
			return new Nova(); // Return a dummy Nova to avoid NPE.
		}

		// Only the first element is used; with assertions off, extra response Novas are silently
		// ignored.
		assert menuRespNovas.length == 1 
			: "menuRespNovas should contain only one Nova!";

		return (Nova) menuRespNovas[0];
	}

	/**
	 * Gets the name from the menu Nova.
	 * 
	 * @param menuNova
	 *            the menu Nova.
	 * @return the name of the menu.
	 */
	private String getMenuName(Nova menuNova) {
		assert menuNova != null : "null menuNova!";

		String menuName = null;

		try {
			menuName = (String) menuNova.getProperty("name");
		} catch (NoSuchItemException nsie) {
			ClientLogger.logException(nsie);
			// An empty name lets the menu still be stored, rather than dropping it.
			menuName = "";
		}

		return menuName;
	}
	
	/**
	 * Populates tools collection.
	 * 
	 * @param menuNova The menu Nova.
	 * @param dataSource The dataSource.
	 */
	private void populateMenuToolsMap(Nova menuNova, String dataSource) {
		assert menuNova != null: "null menuNova!";
		assert dataSource != null: "null dataSource!";

		// Obtain menuToolsColl.
		Collection menuToolsColl = (Collection)_dSMenuToolsMap.get(dataSource);
		
		// The set is absent only if storeMenus did not create it first; this method must be called
		// after that reset.
		if (menuToolsColl != null) {
			populateToolsColl(menuToolsColl, menuNova);
										
			// Store menuToolsColl in map.
			_dSMenuToolsMap.put(dataSource, menuToolsColl);
		} else {
			ClientLogger.log(0, "MenuStoreImpl", "populateMenuToolsMap",
				"Unable to obtain menu tools collection");
		}	
	}

	/**
	 * Populates the collection of tool names from the specified menuNova.
	 * 
	 * @param menuToolsColl The collection.
	 * @param menuNova The menu Nova.
	 */
	private void populateToolsColl(Collection menuToolsColl, Nova menuNova) {
		assert menuToolsColl != null: "null menuToolsColl!";
		assert menuNova != null: "null menuNova!";

		// Add tool names to collection.
		
		for (int i = 0; i < menuNova.getNovaCount(); i++) {
			Nova subNova = menuNova.getNovaAt(i);
			
			if (subNova.getType().equals("tool")) {
				String toolName = null;
				
				try {
					toolName = (String) subNova.getProperty("name");
				} catch (NoSuchItemException nsie) {
					ClientLogger.logException(nsie);
					// This return abandons the rest of this menu level, so tools listed after a
					// nameless tool are not collected; outer menu levels carry on.
					return; // Swallow this response nova.
				}
				
				if (toolName != null) 
					menuToolsColl.add(toolName);
			} else if (subNova.getType().equals("menu")) {
				// Nested menus are walked recursively so tools at any depth are collected into the
				// same set.
				populateToolsColl(menuToolsColl, subNova);							
			} else {
				ClientLogger.log(1, "MenuStoreImpl", "populateToolsColl",
					"Obtained unexpected Nova: " + subNova.getType());
			}
		}
	}
	
	/**
	 * Gets the menu tools collection.
	 * 
	 * @param dataSource The dataSource.
	 * @return the collection of menu tools.
	 */
	protected Collection getMenuToolsColl(String dataSource) {	
		// Returns the live set, not a copy, or null if the dataSource has no stored menus.
		return (Collection)_dSMenuToolsMap.get(dataSource);
	}
}
