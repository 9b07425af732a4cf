package com.velvedex.ncw.i18n;

import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
Factory for building NCW Translators for given locale and resource 
bundle.
*/

public class NCWTranslatorFactory {

	private static NCWTranslatorFactory INSTANCE = null; 
	
	private Map _translators = null;
	
	private Map _fileTranslators = null;
    
	private NCWTranslatorFactory() {
		super();
		_translators = new HashMap();
        _fileTranslators = new HashMap();
	}

	/**
	 * Lazily creates the single instance; synchronized so concurrent first calls build only one.
	 */
	public synchronized static NCWTranslatorFactory getInstance() {
		if ( NCWTranslatorFactory.INSTANCE == null )
			NCWTranslatorFactory.INSTANCE = new NCWTranslatorFactory();
		return NCWTranslatorFactory.INSTANCE;
	}

	/**
	 * Translators are cached forever by locale string plus resource name, e.g. "en_US" + "msgs"
	 * gives key "en_USmsgs". Synchronized, like getInstance, so concurrent callers share one
	 * translator per key.
	 */
	public synchronized NCWTranslator getTranslator( java.util.Locale locale, String resourceName ) {
		if ( locale == null )
			locale = new Locale( "en", "US" );
		
		NCWTranslator translator = (NCWTranslator)_translators.get( locale.toString() + resourceName );

		if ( translator == null ) {
			translator = new NCWTranslatorImpl( locale, resourceName );
			_translators.put( locale.toString() + resourceName, translator );	
		}

		return translator;
	}

	/**
	 * Shares the cache with the locale variant, keyed by codebase URL text plus resource name.
	 */
	public synchronized NCWTranslator getTranslator( java.net.URL codebase, String resourceName ) {
		NCWTranslator translator = (NCWTranslator)_translators.get( codebase.toString() + resourceName );

		if ( translator == null ) {
			translator = new NCWTranslatorImpl( codebase, resourceName );
			_translators.put( codebase.toString() + resourceName, translator );	
		}

		return translator;
	}
    
    /**
     * Get the NCWFileTranslator implementation for the given locale and the
     * given base directory name.
     * @param locale The user's locale.
     * @param fileBase The base directory to search for the files.
     * @return NCWFileTranslator An internationalized NCWFileTranslator for
     * the given locale and base directory.
     */
    public synchronized NCWFileTranslator getFileTranslator( Locale locale, String fileBase ) {

        if ( locale == null )
            locale = new Locale( "en", "US" );

        NCWFileTranslator fileTranslator = (NCWFileTranslator) _fileTranslators.get( 
                                                locale.toString() + fileBase );

        if ( fileTranslator == null ) {
            fileTranslator = new NCWFileTranslatorImpl( locale, fileBase );
            _fileTranslators.put( locale.toString() + fileBase, fileTranslator );   
        }

        return fileTranslator;    
    }
    
    
}
