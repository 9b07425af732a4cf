/*
 * Properties panel for an action element. It lists seven internal property keys and maps each one
 * to a translated display label in _displayNameMap. The labels begin as English defaults and are
 * replaced with translations in the constructor before they are stored.
 */
package com.velvedex.wave.editor;

import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.wave.abstractmap.MVConstants;

import java.util.Locale;

/**
*Custom component for displaying properties, if needed.
*/
class ActionPropertiesPanel extends PropertiesPanel implements MVConstants {
	private Locale locale = Locale.getDefault();
	/**
	 * English defaults, replaced in InitStaticStrings. The same English text is also passed to the
	 * translator as the fallback.
	 */
	String ENTITY_STRING = "Entity";
	String DATASOURCE_STRING = "Data Source";
	String FLASH_STRING = "Flash Enabled";
	String LEFT_CLICK_ACTION_STRING = "Action";
	String URL_STRING = "URL";
	String TARGET_STRING = "Target";
	String ENTITY_STATUS_INDICATOR_TYPE_STRING = "Feedback";

    /**
     * Internal keys, returned by getSupportedProperties. The constructor gives each key a label.
     */
    private String[] _supportedProperties = new String[] {
		"entity",
		"datasource",
		"action",
		"url",
		"target",
		"entity status indicator",
		"flash"
    };

	/**
	 * Static, so the first panel fetches the translator and later panels reuse it.
	 */
	static NCWTranslator translator = null;


	public ActionPropertiesPanel() {
		super();
	  // Order matters: the translator has to exist before InitStaticStrings runs, and the labels
	  // have to be translated before the map entries below copy them. Otherwise the English
	  // defaults would be stored.
	  if(translator == null) translator = TranslatorManager.getInstance().getTranslator();
	  InitStaticStrings();

		_displayNameMap.put("url", URL_STRING);
		_displayNameMap.put("entity", ENTITY_STRING);
		_displayNameMap.put("datasource", DATASOURCE_STRING);
		_displayNameMap.put("target", TARGET_STRING);
		_displayNameMap.put("action", LEFT_CLICK_ACTION_STRING);
		_displayNameMap.put("entity status indicator", ENTITY_STATUS_INDICATOR_TYPE_STRING);
		_displayNameMap.put("flash", FLASH_STRING);
	}

	protected String[] getSupportedProperties() {
	    return _supportedProperties;
	}

	private void InitStaticStrings(){
		ENTITY_STRING = translator.str("actionpropertiespanel.entity","Entity");
		DATASOURCE_STRING = translator.str("actionpropertiespanel.datasource","Data Source");
		FLASH_STRING = translator.str("actionpropertiespanel.flashenabled","Flash Enabled");

		ENTITY_STATUS_INDICATOR_TYPE_STRING = translator.str("actionpropertiespanel.feedback","Feedback");

		LEFT_CLICK_ACTION_STRING = translator.str("actionpropertiespanel.action","Action");

		URL_STRING= translator.str("actionpropertiespanel.url","URL");
		TARGET_STRING= translator.str("actionpropertiespanel.target","Target");

	}
}
