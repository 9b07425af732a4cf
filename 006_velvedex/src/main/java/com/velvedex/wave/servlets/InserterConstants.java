/*
 * Shared constants for the servlets: HTML fragments used to build tables, error texts, the
 * response content type and warning messages. The values read from system properties are fixed
 * once, when the interface is first initialised, so later changes to those properties have no
 * effect.
 */
package com.velvedex.wave.servlets;

public interface InserterConstants
{

   // error strings
   String _noSuchEntity = "<EM>No entity exists with this name.</EM>";

   String _invalidEntity = "<EM>The filter for this entity is invalid.</EM>";

   String _noSuchView = "<EM>The view for this entity is invalid.</EM>";

   // content fields
   String TEXT_HTML = System.getProperty( "html.encoding", "text/html; charset=utf-8" );

   String CHARACTER_ENCODING = System.getProperty( "character.encoding", "UTF8" );

   String TABLE_TOP = "<TABLE BORDER=1>\n";

   String TABLE_HEADER_TR = "<TR bgcolor=\"#999999\">\n";

   String TABLE_HEADER_HEAD = "<TH class=\"";

   String TABLE_HEADER_TITLE = "Title\">";

   String TABLE_HEADER_TAIL = "</TH>\n";

   String TABLE_CLOSE = "</TABLE>\n";

   String REDUCED_TABLE_SHOWN = "<P>Reduced Table Shown</P>";

   /**
    * Has no closing bracket, so the caller appends attributes and then closes the tag.
    */
   String TR_START = "<TR ";

   String TR_TAIL = "</TR>\n";

   /**
    * Used with a class name and TD_START_CLOSE to open a cell such as <TD class="name">.
    */
   String TD_START_OPEN = "<TD class=\"";

   String TD_START_CLOSE = "\">";

   String TD_END_EMPTY = "&nbsp;</TD>\n";

   String TD_END = "</TD>\n";

   // messages, overridable through system properties
   String _APPLET_UNAUTHORISED_STRING = System.getProperty( "applet.message.unauthorised", "<center>\n<img src=\"/images/warning.gif\">\n<p>This applet is available to desktop licensed users only!\n</center>" );

   /**
    * {0} is a MessageFormat placeholder for the ObjectServer name.
    */
   String _DATASOURCE_UNKNOWN_STRING = System.getProperty( "datasource.message.unknown", "<center>\n<img src=\"/images/warning.gif\">\n<p>" + "Unable to display requested data." + " ObjectServer <b>{0}</b> " + "is not configured in this system.\n</center>" );

   String _DATASOURCE_UNAVAILABLE_STRING = System.getProperty( "datasource.message.unavailable", "<center>\n<img src=\"/images/warning.gif\">\n<p>" + "Unable to display requested data." + " ObjectServer <b>{0}</b> " + "is currently unavailable.\n</center>" );
}
