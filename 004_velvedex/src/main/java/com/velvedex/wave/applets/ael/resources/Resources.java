/*
 * Holds the user-interface labels, mnemonics, tooltips and icon paths for the menus and buttons,
 * each read once from the ael.uiresources bundle when the class is first initialized. Static
 * initializers run in declaration order, so the first field triggers the bundle load through
 * ResourceManager and later fields read the cached entry. Each field's literal default is what it
 * takes whenever its key or the bundle cannot be read. The fields are not final, so values stay as
 * loaded unless other code assigns them.
 */
package com.velvedex.wave.applets.ael.resources;

public class Resources {
	/**
	 * Used both as the cache key in ResourceManager and as the BundleName query value sent to the
	 * server.
	 */
	public static final String UI_BUNDLE_NAME = "ael.uiresources";

	/*
	 * Menu - View
	 */
	public static String VIEW_STRING = ResourceManager.getStringResource(
			UI_BUNDLE_NAME, "view.menu.label", "View");

	/**
	 * Mnemonics use getCharResource, which accepts only a one-character bundle value: a value of
	 * "V" gives 'V', while an empty value or "Vw" falls back to 'v'.
	 */
	public static char VIEW_MNEMONIC = ResourceManager.getCharResource(
			UI_BUNDLE_NAME, "view.menu.mnemonic", 'v');

	/*
	 * Menu - View - View Items
	 */
	public static String OPEN_VIEW_STRING = ResourceManager.getStringResource(
			UI_BUNDLE_NAME, "view.menu.view.label", "View..");

	/**
	 * Reads the preferences.menu keys even though it sits under the View items heading; the key,
	 * not the position in this class, decides which bundle entry is used.
	 */
	public static String PREFERENCES_STRING = ResourceManager
			.getStringResource(UI_BUNDLE_NAME, "preferences.menu.label",
					"Preferences..");

	public static char PREFERENCES_MNEMONIC = ResourceManager.getCharResource(
			UI_BUNDLE_NAME, "preferences.menu.mnemonic", 'p');

	/**
	 * Tooltips, like labels, come back as the default whenever the key is absent from the bundle,
	 * with the missing key and bundle name printed to standard error.
	 */
	public static String PREFERENCES_TOOLTIP_STRING = ResourceManager
			.getStringResource(UI_BUNDLE_NAME, "preferences.tooltip",
					"Edit the Event List preferences");

	/**
	 * Only the label is looked up for Find; no mnemonic field is read for it.
	 */
	public static String FIND_STRING = ResourceManager.getStringResource(
			UI_BUNDLE_NAME, "edit.menu.find.label", "Find...");

	public static String COPY_STRING = ResourceManager.getStringResource(
			UI_BUNDLE_NAME, "edit.menu.copy.label", "Copy");

	public static char COPY_MNEMONIC = ResourceManager.getCharResource(
			UI_BUNDLE_NAME, "edit.menu.copy.mnemonic", 'c');

	public static String COPY_TOOLTIP_STRING = ResourceManager.getStringResource(
			UI_BUNDLE_NAME, "edit.copy.tooltip", "Copy the selected events");

	public static String REFRESH_STRING = ResourceManager.getStringResource(
			UI_BUNDLE_NAME, "view.menu.refresh.label", "Refresh");

	public static char REFRESH_MNEMONIC = ResourceManager.getCharResource(
			UI_BUNDLE_NAME, "view.menu.refresh.mnemonic", 'r');

	/*
	 * Menu - Alerts
	 */
	public static String ALERTS_STRING = ResourceManager.getStringResource(
			UI_BUNDLE_NAME, "alerts.menu.label", "Alerts");

	public static char ALERTS_MNEMONIC = ResourceManager.getCharResource(
			UI_BUNDLE_NAME, "alerts.menu.mnemonic", 'a');

	/*
	 * Menu - Alerts items
	 */
	public static String INFORMATION_STRING = ResourceManager
			.getStringResource(UI_BUNDLE_NAME, "alerts.menu.information.label",
					"Information..");

	public static char INFORMATION_MNEMONIC = ResourceManager.getCharResource(
			UI_BUNDLE_NAME, "alerts.menu.information.mnemonic", 'i');

	public static String JOURNAL_STRING = ResourceManager.getStringResource(
			UI_BUNDLE_NAME, "alerts.menu.journal.label", "Journal..");

	public static char JOURNAL_MNEMONIC = ResourceManager.getCharResource(
			UI_BUNDLE_NAME, "alerts.menu.journal.mnemonic", 'j');

	public static String FILTER_STRING = ResourceManager.getStringResource(
			UI_BUNDLE_NAME, "alerts.menu.filter.label", "Quick Filter");

	public static char FILTER_MNEMONIC = ResourceManager.getCharResource(
			UI_BUNDLE_NAME, "alerts.menu.filter.mnemonic", 'f');

	/**
	 * The filter entries share the alerts.menu.filter_ key prefix, each suffixed by the comparison
	 * it labels, with label and mnemonic keys paired per comparison.
	 */
	public static String FILTER_EQUALS_STRING = ResourceManager
			.getStringResource(UI_BUNDLE_NAME, "alerts.menu.filter_equals.label",
					"Equals");

	public static char FILTER_EQUALS_MNEMONIC = ResourceManager.getCharResource(
			UI_BUNDLE_NAME, "alerts.menu.filter_equals.mnemonic", 'e');

	public static String FILTER_NOT_EQUALS_STRING = ResourceManager
			.getStringResource(UI_BUNDLE_NAME,
					"alerts.menu.filter_notequals.label", "Not Equals");

	public static char FILTER_NOT_EQUALS_MNEMONIC = ResourceManager
			.getCharResource(UI_BUNDLE_NAME,
					"alerts.menu.filter_notequals.mnemonic", 'n');

	public static String FILTER_GREATER_THAN_STRING = ResourceManager
			.getStringResource(UI_BUNDLE_NAME,
					"alerts.menu.filter_greaterthan.label", "Greater Than");

	/**
	 * The or-equals variants have labels only; no mnemonic field is read for them.
	 */
	public static String FILTER_GREATER_THAN_EQUALS_STRING = ResourceManager
			.getStringResource(UI_BUNDLE_NAME,
					"alerts.menu.filter_greaterthanequals.label",
					"Greater Than or Equals");

	public static char FILTER_GREATER_THAN_MNEMONIC = ResourceManager
			.getCharResource(UI_BUNDLE_NAME,
					"alerts.menu.filter_greaterthan.mnemonic", 'g');

	public static String FILTER_LESS_THAN_STRING = ResourceManager
			.getStringResource(UI_BUNDLE_NAME,
					"alerts.menu.filter_lessthan.label", "Less Than");

	public static String FILTER_LESS_THAN_EQUALS_STRING = ResourceManager
			.getStringResource(UI_BUNDLE_NAME,
					"alerts.menu.filter_lessthanequals.label",
					"Less Than or Equals");

	public static char FILTER_LESS_THAN_MNEMONIC = ResourceManager
			.getCharResource(UI_BUNDLE_NAME,
					"alerts.menu.filter_lessthan.mnemonic", 'l');

	public static String FILTER_LIKE_STRING = ResourceManager.getStringResource(
			UI_BUNDLE_NAME, "alerts.menu.filter_like.label", "Like");

	public static char FILTER_LIKE_MNEMONIC = ResourceManager.getCharResource(
			UI_BUNDLE_NAME, "alerts.menu.filter_like.mnemonic", 'k');

	public static String FILTER_NOT_LIKE_STRING = ResourceManager
			.getStringResource(UI_BUNDLE_NAME,
					"alerts.menu.filter_notlike.label", "Not like");

	public static char FILTER_NOT_LIKE_MNEMONIC = ResourceManager
			.getCharResource(UI_BUNDLE_NAME,
					"alerts.menu.filter_notlike.mnemonic", 't');

	public static String FILTER_OFF_STRING = ResourceManager.getStringResource(
			UI_BUNDLE_NAME, "alerts.menu.filter_off.label", "Off");

	public static char FILTER_OFF_MNEMONIC = ResourceManager.getCharResource(
			UI_BUNDLE_NAME, "alerts.menu.filter_off.mnemonic", 'f');

	/*
	 * Menu - Alerts - Tools
	 */
	public static String TOOLS_STRING = ResourceManager.getStringResource(
			UI_BUNDLE_NAME, "tools.menu.label", "Tools");

	public static char TOOLS_MNEMONIC = ResourceManager.getCharResource(
			UI_BUNDLE_NAME, "tools.menu.mnemonic", 't');

	/**
	 * Labels the ITM submenu under Tools; its items use keys nested under tools.menu.itm.
	 */
	public static String ITM_MENU_STRING = ResourceManager.getStringResource(
			UI_BUNDLE_NAME, "tools.menu.itm.label", "ITM Tools");

	public static char ITM_MENU_MNEMONIC = ResourceManager.getCharResource(
			UI_BUNDLE_NAME, "tools.menu.itm.mnemonic", 'i');

	public static String EVENT_RESULTS_STRING = ResourceManager
			.getStringResource(UI_BUNDLE_NAME,
					"tools.menu.itm.eventresults.label", "Event Results");

	public static char EVENT_RESULTS_MNEMONIC = ResourceManager.getCharResource(
			UI_BUNDLE_NAME, "tools.menu.itm.eventresults.mnemonic", 'e');

	/*
	 * Common
	 */
	public static String CLOSE_STRING = ResourceManager.getStringResource(
			UI_BUNDLE_NAME, "generic.close.button.label", "Close");

	public static String HELP_STRING = ResourceManager.getStringResource(
			UI_BUNDLE_NAME, "generic.help.button.label", "Help");

	/**
	 * The help label comes from a generic button key but its mnemonic from help.menu.mnemonic, so
	 * both keys must exist in the bundle for a translated pair.
	 */
	public static char HELP_MNEMONIC = ResourceManager.getCharResource(
			UI_BUNDLE_NAME, "help.menu.mnemonic", 'h');

	/**
	 * Button labels without mnemonics; a missing key leaves the English literal.
	 */
	public static String APPLY_STRING = ResourceManager.getStringResource(
			UI_BUNDLE_NAME, "generic.apply.button.label", "Apply");

	public static String OK_STRING = ResourceManager.getStringResource(
			UI_BUNDLE_NAME, "generic.ok.button.label", "OK");

	/*
	 * Resource locations
	 */
	public static String FIND_ICON_STRING = ResourceManager.getStringResource(
			UI_BUNDLE_NAME, "find.icon", "resources/find16.gif");

	/**
	 * Icon locations are plain strings; the defaults are relative paths, which loadIcon resolves
	 * against the package of whatever object it is given.
	 */
	public static String COPY_ICON_STRING = ResourceManager.getStringResource(
			UI_BUNDLE_NAME, "copy.icon", "resources/copy16.gif");

	public static String PREFERENCES_ICON_STRING = ResourceManager
			.getStringResource(UI_BUNDLE_NAME, "preferences.icon",
					"resources/preferences16.gif");

	/**
	 * Uses the same lookup as the other icon paths, so a bundle entry can point the logo at
	 * another resource path.
	 */
	public static String SMALL_LOGO_ICON_STRING = ResourceManager
			.getStringResource(UI_BUNDLE_NAME, "smalllogo.icon",
					"resources/smalllogo.gif");

}
