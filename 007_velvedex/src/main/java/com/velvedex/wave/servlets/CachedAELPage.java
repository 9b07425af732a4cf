package com.velvedex.wave.servlets;

import com.velvedex.ncw.i18n.NCWTranslator;

import java.util.Locale;

/**
 * A cached system file for the ael.html page, using the AEL view rule.
 * A translated fall back page is served when the file is missing.
 */
public class CachedAELPage extends CachedSystemFile {

    /**
     * This English text is used when no translation for the key exists.
     */
    protected static String _FALL_BACK_PAGE = "The " + "ael.html file has been removed from the system directory.";

    protected String _fileName = "ael.html";
    /**
     * This is static, so one mutex is shared by every CachedAELPage. Set through setUseMutex, it
     * is kept separate from CachedMapPage's.
     */
    protected static Object _mutex = null;

    public CachedAELPage(Object mutex) {
        super(mutex, new AELViewRule());
    }

    protected String getFileName() {
        return _fileName;
    }

    protected String getFallBackPageContent(Locale locale) {
        NCWTranslator translator = _tranFactory.getTranslator(locale, "aelview");
        return "<html><head></head><body>" + translator.str("ael.page.notfound", _FALL_BACK_PAGE) + "</body></html>\n";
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
