/*
 * Declares the lookup that maps a file name to a locale-specific File.
 */
package com.velvedex.ncw.i18n;

import java.io.File;

public interface NCWFileTranslator {
    
    public File getFile(String fileName);
}
