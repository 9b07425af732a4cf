package com.velvedex.ncw.i18n;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 *Provides a central place to create and obtain NCWTranslator objects.
 */
public class NCWTranslatorFactory {
    
    /**
     * Created lazily by getInstance.
     */
    private static NCWTranslatorFactory INSTANCE = null;
    /**
     * Keyed by locale.toString() followed by resourceName, e.g. "en_US" + "labels" gives
     * "en_USlabels".
     */
    private Map _translators = null;
    private Map _fileTranslators = null;
    
    
    /**
     * Private so that getInstance is the only way to obtain the factory.
     */
    private NCWTranslatorFactory() {
        _translators = new HashMap();
        _fileTranslators = new HashMap();
    }
    
    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized NCWTranslatorFactory getInstance() {
        if ( INSTANCE == null )
            INSTANCE = new NCWTranslatorFactory();
        
        return INSTANCE;
    }
    
    /**
     * Retrieve the NCWTranslator for the given <code>locale</code> and
     * <code>resourceName</code>, creating and caching it if needed.
     * A null <code>locale</code> defaults to en_US.
     * @return the cached or newly created NCWTranslator.
     */
    public synchronized NCWTranslator getTranslator(Locale locale, String resourceName) {
        if (locale == null)
            locale = new Locale("en", "US");
            
        
        // The key is a plain concatenation, so distinct locale and name pairs that join to the
        // same string share one entry. A null resourceName adds "null" to the key.
        NCWTranslator translator = (NCWTranslator) _translators.get(locale.toString() +resourceName);
        
        // This check-then-put runs inside a synchronized method, like getInstance, so concurrent
        // callers share one translator per key.
        if (translator == null) {
            translator = new NCWTranslatorImpl(locale,resourceName);
            _translators.put(locale.toString() +resourceName, translator);
        }
        
        return translator;
    }
    
    /**
     * Retrieve the NCWFileTranslator for the given <code>locale</code> and
     * base directory, creating and caching it if needed.
     * A null <code>locale</code> defaults to en_US.
     * @return the cached or newly created NCWFileTranslator.
     */
    public synchronized NCWFileTranslator getFileTranslator(Locale locale, String baseDirName) {
        if (locale == null)
            locale = new Locale("en", "US");
        
        NCWFileTranslator fileTranslator = (NCWFileTranslator) _fileTranslators.get(locale.toString() +baseDirName);
        
        if (fileTranslator == null) {
            // Each new translator is stored under the same concatenated key used for the lookup.
            fileTranslator = new NCWFileTranslatorImpl(locale,baseDirName);
            _fileTranslators.put(locale.toString() +baseDirName, fileTranslator);
        }
        return fileTranslator;
    }
}
