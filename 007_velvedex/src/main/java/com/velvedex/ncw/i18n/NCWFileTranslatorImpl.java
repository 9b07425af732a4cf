package com.velvedex.ncw.i18n;

import com.velvedex.wave.utility.WebtopProps;

import java.io.File;
import java.util.Locale;

/**
 * A simple class to help with locating of internationalized data files
 * related to a given bundle.  
 * 
 * It is assumed that input files are named by a root-level name that
 * is not locale-specific.  For example, 'switch.htm'.
 * 
 * Then, the files in the base directory look like (an example for both
 * French and Spanish):
 * 
 * -base/switch.htm
 * -base/fr/switch.htm
 * -base/fr/ca/switch.htm
 * -base/sp/switch.htm
 * -base/sp/ag/switch.htm
 * -base/sp/ar/switch.htm
 *	 
 */

class NCWFileTranslatorImpl implements NCWFileTranslator {

	protected String	_country;
	protected String	_language;

    protected String    _baseDirName;
	
	
	/**
	 * Constructor for NCWFileTranslatorImpl.
     * @param locale
     * @param baseDirName
	 */
	protected NCWFileTranslatorImpl( Locale locale, String baseDirName ) {
		super();

        // if the basedirname is null, then default to that defined
        // in the webtop properties
        if ( baseDirName == null )
            baseDirName = WebtopProps.getInstance().getFileProperty( "systemfile.path" );
            
		_baseDirName = baseDirName;

		// Stored lower-cased so the built paths match lower-case directory names such as fr/ca.
		_country = locale.getCountry().toLowerCase();
		_language = locale.getLanguage().toLowerCase();

	}
	
	/**
	 * Constructor for NCWFileTranslatorImpl.
     * @param locale
     * @param baseDir
	 */
	protected NCWFileTranslatorImpl( Locale locale, File baseDir ) {
		this( locale, baseDir.getAbsolutePath() );
	}
	
	
	/**
	 * Get the File appropriate to the given locale.  If a locale-specific
	 * file doesn't exist, return the base file.
	 */ 
	public File  getFile( String fileName ) {
		return new File( getPathName( fileName ) );
	}
	
	/**
	 * Get the path name of the given file determined in the base; attempt
	 * to determine a locale-correct version of the given file.
	 */ 
	public String  getPathName( String fileName ) {
		// assume base file
		String pathName = "";
		File dataFile = null;

		// see if translated file exists
		if ( _language != null && 
				_country != null &&
				_language.length() != 0 &&
				_country.length() != 0 ) {
			pathName = _baseDirName + File.separator +
					_language + File.separator +
					_country + File.separator +
					fileName;
			dataFile = new File( pathName );
			// A directory with the file's name does not count as a match.
			if ( !dataFile.exists() || !dataFile.isFile() ) {
				dataFile = null;
			}
		}

		// if no file yet, try country-neutral case
		if ( dataFile == null && _language != null && _language.length() != 0 ) {
			pathName = _baseDirName + File.separator +
					_language + File.separator +
					fileName;
			dataFile = new File( pathName );
			if ( !dataFile.exists() || !dataFile.isFile() ) {
				dataFile = null;
			}
		}

		// if still nothing, default to base name
		if ( dataFile == null ) {
			// The base path is returned even if no file exists there.
			pathName = _baseDirName + File.separator + fileName;
		}

        final String demo2 = "/demo2";
        // When the base contains "/demo2", the result is cut to start at that segment, e.g.
        // "/opt/x/demo2/fr/a.htm" becomes "/demo2/fr/a.htm". The index comes from the base name,
        // which is also the prefix of every path built above.
        int idx = _baseDirName.indexOf(demo2);
        
        if ( idx != -1 )
        {
            pathName = pathName.substring( idx );
        }
		return pathName;
	}

}
