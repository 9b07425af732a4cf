/*
 * Properties panel for text formatting. It lists the property keys it supports and maps each key
 * to a display label in _displayNameMap. A translator is fetched once and shared through a static
 * field. Each construction reassigns the static label strings from that translator, with English
 * text as the fallback, before filling the map. The map therefore always receives the translated
 * labels, and the static strings hold the last translation made.
 */
package com.velvedex.wave.editor;

import com.velvedex.ncw.i18n.NCWTranslator;

class
        FormatPropertiesPanel
        extends PropertiesPanel {

    /**
     * Static and non-final because InitStaticStrings overwrites them; these literals apply only
     * until the first panel is built.
     */
    static String FOREGROUND_STRING = "Foreground";
    static String BACKGROUND_STRING = "Background";
    static String FONT_STRING = "Font";
    static String SIZE_STRING = "Size";
    static String STYLE_STRING = "Style";
    static String COLOR_STRING = "Color";
    static String FONT_COLOR_STRING = "Font Color";
    static String TRANSPARENT_STRING = "Transparent";

    static String JUSTIFY_STRING = "Justification";

    /**
     * Keys returned by getSupportedProperties; each one has a matching put into _displayNameMap in
     * the constructor.
     */
    private String[] _supportedProperties = new String[]{"foreground color",
                                                         "background color",
                                                         "font",
                                                         "size",
                                                         "style",
                                                         "color",
                                                         "font color",
                                                         "transparent",
                                                         "justify"};

    static NCWTranslator translator = null;

    public
    FormatPropertiesPanel() {
        // Fetched once and shared by every later instance.
        if (translator == null)
            translator = TranslatorManager.getInstance().getTranslator();

        // Must run before the puts below, or the map would receive the untranslated literals.
        InitStaticStrings();

        _displayNameMap.put("foreground color", FOREGROUND_STRING);
        _displayNameMap.put("background color", BACKGROUND_STRING);
        _displayNameMap.put("font", FONT_STRING);
        _displayNameMap.put("size", SIZE_STRING);
        _displayNameMap.put("style", STYLE_STRING);
        _displayNameMap.put("color", COLOR_STRING);
        _displayNameMap.put("font color", FONT_COLOR_STRING);
        _displayNameMap.put("transparent", TRANSPARENT_STRING);
        _displayNameMap.put("justify", JUSTIFY_STRING);
    }

    /**
     * Returns the instance's array itself, so callers share it.
     */
    protected String[]
    getSupportedProperties() {
        return _supportedProperties;
    }

    private void
    InitStaticStrings() {
        FOREGROUND_STRING = translator.str("formatpropertiespanel.foreground", "Foreground");
        BACKGROUND_STRING = translator.str("formatpropertiespanel.background", "Background");
        FONT_STRING = translator.str("formatpropertiespanel.font", "Font");
        SIZE_STRING = translator.str("formatpropertiespanel.size", "Size");
        STYLE_STRING = translator.str("formatpropertiespanel.style", "Style");
        COLOR_STRING = translator.str("formatpropertiespanel.color", "Color");
        FONT_COLOR_STRING = translator.str("formatpropertiespanel.fontcolor", "Font Color");
        TRANSPARENT_STRING = translator.str("formatpropertiespanel.tranparent", "Transparent");
        JUSTIFY_STRING = translator.str("formatpropertiespanel.justification", "Justification");
    }
}
