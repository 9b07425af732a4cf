/*
 * Resolves a file name to a File under a base directory. It prefers a language-and-country
 * subdirectory, then a language subdirectory, then the base directory itself. The locale parts are
 * captured once, in lowercase, at construction, so each lookup only probes the file system.
 */
package com.velvedex.ncw.i18n;

import com.velvedex.wave.utility.Utility;

import java.io.File;
import java.util.Locale;

class NCWFileTranslatorImpl implements NCWFileTranslator {
    
    protected String _country;
    protected String _language;
    protected String _baseDirName;
    
    /**
     * Default base path template, passed to Utility.expandPath together with the key
     * systemfile.path when no base directory is given.
     */
    protected static final String _SYSTEM_DIRECTORY_PATH_ = "%%" +File.separator +"config" +File.separator +"system";
    
    protected NCWFileTranslatorImpl(Locale locale, String baseDirName) {
        if (baseDirName == null)
            baseDirName = Utility.expandPath("systemfile.path", _SYSTEM_DIRECTORY_PATH_);
        
        _baseDirName = baseDirName;
        // Locale returns an empty string, not null, for an unset country or language, so the
        // length checks in getFile decide which steps run.
        _country = locale.getCountry().toLowerCase();
        _language = locale.getLanguage().toLowerCase();
    }
    
    protected NCWFileTranslatorImpl(Locale locale, File baseDir) {
        this(locale, baseDir.getAbsolutePath());
    }
    
    /**
     * Example: locale fr_CA, base /b and file x.txt try /b/fr/ca/x.txt, then /b/fr/x.txt, and
     * otherwise return /b/x.txt.
     */
    public File getFile(String fileName) {
        File dataFile = null;
        String pathName = null;
        
        //if country and language are defined try country & language specific name
        if (_language != null && _country != null &&
            _language.length() != 0 && _country.length() != 0) {
            pathName = _baseDirName +File.separator +_language +File.separator +_country +File.separator +fileName;
            dataFile = new File(pathName);
            
            // A directory with the wanted name counts as a miss, so the lookup falls through to
            // the next level.
            if (!dataFile.exists() || !dataFile.isFile())
                dataFile = null;
        }
        
        //if language is defined try language specific name
        if (dataFile == null && _language != null && _language.length() != 0) {
            pathName = _baseDirName +File.separator +_language +File.separator +fileName;
            dataFile = new File(pathName);
            
            if (!dataFile.exists() || !dataFile.isFile())
                dataFile = null;
        }
        
        //try default data location
        if (dataFile == null) {
            // The last fallback is returned without an existence check, so callers must test
            // exists() themselves; the result is never null.
            pathName = _baseDirName +File.separator +fileName;
            dataFile = new File(pathName);
        }
        
        return dataFile;
    }
}
