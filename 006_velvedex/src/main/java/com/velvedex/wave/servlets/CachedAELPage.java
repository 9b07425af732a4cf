package com.velvedex.wave.servlets;

import com.velvedex.ncw.i18n.NCWTranslator;

import java.util.Locale;

/**
 * this will be used by the AEL servlet to capture the ael.html page, cache it,
 * and then check that the page has not been changed. If it has it reloads it.
 **/
public class CachedAELPage extends CachedSystemFile {
    /**
     * This text is the fallback used when the translator has no entry for ael.page.notfound.
     */
    protected static String _FALL_BACK_PAGE = "The ael.html file has been removed from the system directory.";
    protected String _fileName = "ael.html";
    /**
     * The static mutex is shared by every instance, so each constructor call replaces it for all
     * of them. Passing null turns off locking.
     */
    protected static Object _mutex = null;

    public CachedAELPage(Object mutex) {
        super(mutex, new AELViewRule());
    }

    protected String getFileName() {
        return _fileName;
    }

    protected String getFallBackPageContent(Locale locale) {
        NCWTranslator translator = _tranFactory.getTranslator(locale, "cachedAELPage");

        return "<html><head></head><body>" + translator.str("ael.page.notfound", _FALL_BACK_PAGE) + "</body></html>\n";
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
