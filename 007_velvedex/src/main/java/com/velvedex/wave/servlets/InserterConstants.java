/*
 * Shared string constants for servlets that write HTML: error fragments, table pieces meant to be
 * joined in order, content-type values, and three user messages. Fields of an interface are
 * implicitly public, static and final, so callers read them directly, as FilterPage does with
 * InserterConstants.TEXT_HTML.
 */
package com.velvedex.wave.servlets;

public interface InserterConstants {
	static final String _noSuchEntity = "<EM>No entity exists with this name.</EM>";
	static final String _invalidEntity = "<EM>The filter for this entity is invalid.</EM>";
	static final String _noSuchView = "<EM>The view for this entity is invalid.</EM>";

    /**
     * Carries the UTF-8 charset, while CONTENT_TYPE_TEXT_HTML below carries none.
     */
    static final String TEXT_HTML = "text/html; charset=utf-8";
    static final String CONTENT_TYPE_TEXT_HTML = "text/html";
	static final String TABLE_TOP = "<TABLE BORDER=1>\n";
	static final String TABLE_HEADER_TR = "<TR bgcolor=\"#999999\">\n";
	/**
	 * Leaves a class attribute open; the caller appends a class name, then TABLE_HEADER_TITLE,
	 * just as TD_START_OPEN is followed by a class name and TD_START_CLOSE.
	 */
	static final String TABLE_HEADER_HEAD = "<TH class=\"";
	static final String TABLE_HEADER_TITLE = "Title\">";
	static final String TABLE_HEADER_TAIL = "</TH>\n";
	static final String TABLE_CLOSE = "</TABLE>\n";
    static final String REDUCED_TABLE_SHOWN = "<P>Reduced Table Shown</P>";
	static final String TR_START = "<TR ";
	static final String TR_TAIL = "</TR>\n";
	static final String TD_START_OPEN = "<TD class=\"";
	static final String TD_START_CLOSE = "\">";
	static final String TD_END_EMPTY = "&nbsp;</TD>\n";
	static final String TD_END = "</TD>\n";

	// Section for user messages
	static final String _APPLET_UNAUTHORISED_STRING = System.getProperty
		("applet.message.unauthorised",
		"<center>\n<img src=\"{0}/images/warning.gif\" alt=\"Warning\">\n"+
		 "<p>Webtop User role (ncw_user) is required to view this applet!\n</center>");

	/**
	 * Read once from a system property when the interface is initialised, with the built-in text
	 * as the default. {0} receives the server name, and the image path is relative to the page.
	 */
	static final String _DATASOURCE_UNKNOWN_STRING = System.getProperty
		("datasource.message.unknown",
         "<center>\n<img src=\"../images/warning.gif\" alt=\"Warning\">\n"+
         "<p>Unable to display requested data. ObjectServer <b>{0}</b> is not configured in this system.\n</center>");

	static final String _DATASOURCE_UNAVAILABLE_STRING = System.getProperty
		("datasource.message.unavailable",
         "<center>\n<img src=\"../images/warning.gif\" alt=\"Warning\">\n"+
         "<p>Unable to display requested data. ObjectServer <b>{0}</b> is currently unavailable.\n</center>");
}
