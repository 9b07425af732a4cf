/*
 * Holds the character encoding name shared by the i18n code.
 */
package com.velvedex.ncw.i18n;

public class I18NConstants {

    public static final String CHAR_ENC = "UTF-8";
}
