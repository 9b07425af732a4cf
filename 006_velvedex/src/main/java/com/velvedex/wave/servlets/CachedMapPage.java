package com.velvedex.wave.servlets;

import com.velvedex.ncw.i18n.NCWTranslator;

import java.util.Locale;

/**
 * this will be used by the MapViewer servlet to capture the map.html page,
 * cache it, and then check that the page has not been changed. If it has it
 * reloads it.
 * This class also has a mutex object by which we can add syncronisation. This
 * is used in both this class and the super class.
 **/
public class CachedMapPage extends CachedSystemFile {
    /**
     * This text is the fallback used when the translator has no entry for map.file.notfound.
     */
    protected static String _FALL_BACK_PAGE = "The map.html file has been removed from the system directory.";
    protected String _fileName = "map.html";
    /**
     * The static mutex is shared by every instance, so the last constructor call sets it for all
     * of them. Passing null turns off locking.
     */
    protected static Object _mutex = null;

    public CachedMapPage(Object mutex) {
        super(mutex, new MapViewRule());
    }

    protected String getFileName() {
        return _fileName;
    }

    protected String getFallBackPageContent(Locale locale) {
        NCWTranslator translator = _tranFactory.getTranslator(locale, "cachedMapPage");

        return "<html><head></head><body>" + translator.str("map.file.notfound", _FALL_BACK_PAGE) + "</body></html>\n";
    }

    protected void setUseMutex(Object mutexObject) {
        _mutex = mutexObject;
    }

    protected boolean UseMutex() {
        return _mutex != null;
    }

    protected Object getMutexObject() {
        return _mutex;
    }
}
