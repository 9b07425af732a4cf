/*
 * Property and node names used in WAAPI tool component definitions, shared by the classes that
 * implement this interface.
 */
package com.velvedex.wave.tools;

public interface WAAPIToolConstants
{

    public static final String SQL_COMMAND_PROP = "command";
    public static final String JOURNAL_ENTRY_PROP = "entry";
    public static final String COMMAND_EXEC_PROP = "executable";
    public static final String CGIURL_URL_PROP = "url";
    public static final String CGIURL_FIELD_NODE = "field";
    public static final String CGIURL_FIELD_NAME_PROP = "name";
}
