package com.velvedex.wave.servlets;

import com.velvedex.ncw.i18n.NCWTranslator;

import java.util.Locale;

/**
 * A cached system file for the map.html page, using the map view rule.
 * A translated fall back page is served when the file is missing.
 */
public class CachedMapPage extends CachedSystemFile {

    /**
     * This English text is used when no translation for the key exists.
     */
    protected static String _FALL_BACK_PAGE = "The " + "map.html file has been removed from the system directory.";

    protected String _fileName = "map.html";
    /**
     * This is static, so one mutex is shared by every CachedMapPage. UseMutex is true only once
     * setUseMutex has been given a non-null object.
     */
    protected static Object _mutex = null;

    public CachedMapPage(Object mutex) {
        super(mutex, new MapViewRule());
    }

    protected String getFileName() {
        return _fileName;
    }

    protected String getFallBackPageContent(Locale locale) {
        NCWTranslator translator = _tranFactory.getTranslator(locale, "cachedmappage");
        return "<html><head></head><body>" + translator.str("map.file.notfound", _FALL_BACK_PAGE) + "</body></html>\n";
    }

    protected void setUseMutex(Object mutexObject) {
        _mutex = mutexObject;
    }

    protected boolean UseMutex() {
        return (_mutex != null);
    }

    protected Object getMutexObject() {
        return _mutex;
    }
}
