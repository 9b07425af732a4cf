/*
 * Hands out shared translator objects from a lazily created singleton, building each one on first
 * request and caching it under a string key made of the locale or codebase text followed by the
 * resource name. Ordinary and file translators live in separate maps, and every lookup method is
 * synchronized on the single instance, so two threads asking for the same key concurrently get the
 * same object.
 */
package com.velvedex.ncw.i18n;

import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class NCWTranslatorFactory
{

    private static NCWTranslatorFactory INSTANCE = null;

    /**
     * Holds translators from both getTranslator overloads, keyed by locale.toString() or
     * codebase.toString() joined to the resource name, so "en_US" plus "ui" gives the key
     * "en_USui".
     */
    private Map _translators = null;

    private Map _fileTranslators = null;


    private NCWTranslatorFactory()
    {
        _translators = new HashMap();
        _fileTranslators = new HashMap();

    }


    public static synchronized NCWTranslatorFactory getInstance()
    {
        if (INSTANCE == null)
        {
            INSTANCE = new NCWTranslatorFactory();
        }
        return INSTANCE;
    }


    public synchronized NCWTranslator getTranslator(Locale locale, String resourceName)
    {
        NCWTranslator translator = null;

        if (locale == null)
        {
            // A null locale falls back to en_US, so null and en_US requests share one cached
            // entry.
            locale = new Locale("en", "US");
        }

        translator = (NCWTranslator) _translators.get(locale.toString() + resourceName);

        if (translator == null)
        {
            translator = new NCWTranslatorImpl(locale, resourceName);
            _translators.put(locale.toString() + resourceName, translator);
        }

        return translator;
    }


    public synchronized NCWTranslator getTranslator(URL codebase, String resourceName)
    {
        NCWTranslator translator = (NCWTranslator) _translators.get(codebase.toString() + resourceName);
        if (translator == null)
        {
            translator = new NCWTranslatorImpl(codebase, resourceName);
            _translators.put(codebase.toString() + resourceName, translator);
        }
        return (translator);
    }


    public synchronized NCWFileTranslator getFileTranslator(Locale locale, String fileBase)
    {
        if (locale == null)
        {
            locale = new Locale("en", "US");
        }

        Object fileTranslator = _fileTranslators.get(locale.toString() + fileBase);

        if (fileTranslator == null)
        {
            fileTranslator = new NCWFileTranslatorImpl(locale, fileBase);
            _fileTranslators.put(locale.toString() + fileBase, fileTranslator);
        }

        return ((NCWFileTranslator) fileTranslator);
    }


}
