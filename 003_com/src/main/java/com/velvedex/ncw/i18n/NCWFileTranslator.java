/*
 * Declares lookups from a resource key to a File or a path name.
 */
package com.velvedex.ncw.i18n;

import java.io.File;

public interface NCWFileTranslator
{

    File getFile(String strResKey);


    String getPathName(String strResKey);

}
