/*
 * Builds the HTML for a table view of an entity's query results on a map, for one user and locale.
 * getTableView checks the request's map and entity names, checks map access, resolves the data
 * source and checks that it is available, looks up the entity's view and checks view access, then
 * runs the filtered query through getData. getTable turns the view's visible entries into column
 * titles and field names, and TableViewRenderer writes the rows into a buffer. Most failures come
 * back as a response holding a translated message, with user-supplied names HTML-escaped. The
 * static manager singletons are shared by every call.
 */
package com.velvedex.wave.servlets;

import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.assignment.NCWConnectionSessions;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.acl.ACLManager;
import com.velvedex.wave.entity.AlertData;
import com.velvedex.wave.entity.EntityEngine;
import com.velvedex.wave.entity.EntityException;
import com.velvedex.wave.entity.NoSuchEntityException;
import com.velvedex.wave.identity.Identity;
import com.velvedex.wave.map.MapBox;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;
import com.velvedex.wave.view.NoSuchViewException;
import com.velvedex.wave.view.View;
import com.velvedex.wave.view.ViewBox;
import com.velvedex.wave.view.VisualEntry;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

class TableViewHandler {

  /**
   * Singletons fetched once when the class loads and shared by all requests; map access, view
   * access and entity lookups all go through them.
   */
  static ACLManager aclmanager = ACLManager.getInstance ();
  static MapBox mapbox = MapBox.getInstance ();
  static ViewBox viewbox = ViewBox.getInstance ();
  static EntityEngine ee = EntityEngine.getInstance ();

  /**
   * The text can be overridden by a system property, and the translator may replace it again under
   * the same key. {0} receives the HTML-escaped data source name.
   */
  final static String DATASOURCE_UNAVAILABLE_STRING = System.getProperty ("datasource.message.unavailable",
      "<center>\n" +
      "<img src=\"/images/warning.gif\">\n" +
      "<p>Unable to display requested data. ObjectServer <b>{0}</b> is currently unavailable.\n" +
      "</center>");
  final static String DATASOURCE_UNKNOWN_STRING = System.getProperty ("datasource.message.unknown",
      "<center>\n" +
      "<img src=\"/images/warning.gif\">\n" +
      "<p>Unable to display requested data. ObjectServer <b>{0}</b> is not configured in this system.\n" +
      "</center>");

  /**
   * Fallback texts used when the translator has no entry for the entity error keys.
   */
  final static String INVALID_ENTITY = "<EM>The filter for this entity is invalid.</EM>";
  final static String NO_SUCH_ENTITY = "<EM>No entity exists with this name.</EM>";

  /**
   * The locale argument is not read; the single-argument form takes the locale from the request.
   */
  public final static TableViewHandlerResponse getTableView (TableViewHandlerRequest request,
                                                             Locale locale) {
    return getTableView (request);
  } // getTableView (TableViewHandlerRequest request, Locale locale)

  public final static TableViewHandlerResponse getTableView (TableViewHandlerRequest request) {
    // A translator for the request's locale supplies every message built below.
    NCWTranslator translator = NCWTranslatorFactory.getInstance ().getTranslator (request.getLocale (), "tableviewhandler");

    if (Utility.debug ())
      Utility.debug (20, "Entered Table View with data:" + request.getCommandData ());

    String line = translator.str ("tableviewhandler.inaccessiblemap", "Inaccessible Map");

    String mapname = request.getMapName ();
    String entityname = request.getEntityName ();
    String username = request.getUserName ();
    String dataSourceName = request.getDataSourceName ();
    NCWConnectionSessions connectionSessions = request.getConnectionSessions ();
    // Both names come from parsing the command data, and without them neither map access nor view
    // lookup can run.
    if ((mapname == null) || (entityname == null)) {
      line = translator.str ("tableviewhandler.incorrectlyformattedata", "Incorrectly formatted data");
      return new TableViewHandlerResponse (line);
    }

    if (Utility.debug ()) {
      Utility.debug (20, "Mapname:" + mapname);
      Utility.debug (20, "Entityname:" + entityname);
    }

    // Map access is checked before any data source is touched, so a user without access never
    // learns whether the source exists.
    if (!mapbox.accessible (username, mapname))
      return unableToAccessMap (username, mapname, request.getLocale ());

    NCWDataSource dataSource = null;
    try {
      NCWDataSourceFactory dsf = NCWDataSourceFactory.getInstance ();
      // A null or empty name selects the factory's default data source.
      if (dataSourceName == null || "".equals (dataSourceName)) {
        dataSource = dsf.getDefaultDataSource ();
      } else {
        dataSource = dsf.getDataSource (dataSourceName);
      }
    } catch (Exception osFE) {
      Object objects[] = {htmlEscape (dataSourceName)};
      return new TableViewHandlerResponse (MessageFormat.format (translator.str
                                                                 ("datasource.message.unknown",
                                                                  DATASOURCE_UNKNOWN_STRING),
                                                                 objects));
    }

    // A source that resolved to null, or that reports it is not available, gets the "unavailable"
    // message.
    if (dataSource == null || !dataSource.isInAvailable ()) {
      Object objects[] = {htmlEscape (dataSourceName)};
      return new TableViewHandlerResponse (MessageFormat.format (translator.str
                                                                 ("datasource.message.unavailable",
                                                                  DATASOURCE_UNAVAILABLE_STRING),
                                                                 objects));
    }

    String viewname;
    List data;
    try {
      // The view name is resolved from the entity first, because both the view access check and
      // the query filter depend on it.
      viewname = ee.getEntityView (entityname, null);
      if (!viewbox.accessible (username, viewname))
        return unableToAccessView (username, viewname, request.getLocale ());
      data = getData (viewname, entityname, username, dataSource, connectionSessions);
    } catch (NoSuchEntityException nsee) {
      line = translator.str ("entity.message.nosuchentity", NO_SUCH_ENTITY);
      return new TableViewHandlerResponse (line + " " + htmlEscape (entityname));
    } catch (EntityException EE) {
      line = translator.str ("entity.message.invalid", INVALID_ENTITY);
      return new TableViewHandlerResponse (line);
    } catch (Exception e) {
      line = translator.str ("tableviewhandler.exception", "Unable to process request. An Exception has occurred.");
      e.printStackTrace ();
      return new TableViewHandlerResponse (line);
    }

    try {
      // The data source is passed by name, because the view filtering and the renderer work with
      // the name.
      TableViewHandlerResponse tvhr = getTable (data, viewname, request, dataSource.getName (), request.getLocale ());
      return tvhr;
    } catch (NoSuchViewException e) {
      LogFile.println ("TableViewHandler.getTableView() caught NoSuchViewException");
    } catch (Exception e) {
      if (Utility.debug ())
        e.printStackTrace ();
      LogFile.println ("TableViewHandler.getTableView() caught Exception");
    }
    return null;
  }

  private final static TableViewHandlerResponse getTable (List data, String viewname, TableViewHandlerRequest request, String dataSource, Locale locale) throws
      NoSuchViewException {
    StringBuffer linebuffer = null;
    // data.size() counts every row in the result list, and each row is an Object[].
    int noOfLines = data.size ();
    View view = ViewBox.getInstance ().getView (viewname);
    VisualEntry ve;
    TableViewSummary summary = null;
    TableViewHandlerResponse response = null;
    int maxRows = request.getMaxRows ();
    boolean clipped = false;

// Set the line clipping limit
    if ((maxRows < noOfLines) && (maxRows > 0)) {
      noOfLines = maxRows;
      clipped = true;
    }

    if (noOfLines != 0) {
      // The first row sets the column count used to size the buffer. For example, 50 lines of 6
      // columns reserve 50 × 6 × 30 = 9000 characters.
      int noOfCols = ( (Object[]) data.get (0)).length;
      linebuffer = new StringBuffer (noOfLines * noOfCols * 30);
    } else
      linebuffer = new StringBuffer (250);

// Get a list of filtered visual entries (only those that should be displayed).

////////////////////////////////////////////////////////////////////////////////
//
// Fill in an array of strings (for the titles of the columns) and an array of
// strings for the fieldnames (to use while matching the data to fields in the
// view.
//
////////////////////////////////////////////////////////////////////////////////
    List visualEntries = view.getFilteredVisualEntries (dataSource);
    // titles and fieldsArray are parallel arrays: index j holds the title and the field name of
    // the same visible entry, in the view's order.
    String[] titles = new String[visualEntries.size ()];
    String[] fieldsArray = new String[visualEntries.size ()];
    int j = 0;
    Iterator i = visualEntries.iterator ();
    while (i.hasNext ()) {
      ve = (VisualEntry) i.next ();
      titles[j] = ve.getFieldTitle ();
      fieldsArray[j] = ve.getFieldName ();
      j++;
    }
    // The renderer appends the table HTML to linebuffer and returns the summary, so the buffer is
    // read only after this call.
    summary = TableViewRenderer.renderTable (data, titles, fieldsArray, noOfLines, clipped, linebuffer, request, dataSource, locale);

    response = new TableViewHandlerResponse (linebuffer.toString ());
    response.setSummary (summary);
    return response;
  } // getTable ( ... )

  private final static List getData (String viewname, String entityname, String username, NCWDataSource dataSource, NCWConnectionSessions connectionSessions) throws
      EntityException, NoSuchEntityException, Exception {
    List data = null;
    // The filter combines the view, the entity, the user and the data source name, so each user
    // can see different rows for the same entity.
    String filter = ee.buildFilteredQuery (viewname, entityname, username,
                                           dataSource.getName ());
    data = AlertData.getInstance ().getQueryResults (filter, dataSource.getName (),
        connectionSessions, true);
    // A null result is turned into an EntityException, which getTableView reports as an invalid
    // entity filter.
    if (data == null)
      throw new EntityException ("Invalid entity");
    return data;
  }

  private final static TableViewHandlerResponse unableToAccessView (String username,
      String viewname, Locale locale) {
    return unableToAccessView (username, viewname,
        NCWTranslatorFactory.getInstance ().getTranslator (locale, "tableviewhandler"));
  }

  /**
   * The message is built from two translated fragments. With no user name, the first fragment
   * names the default user. For example, user ops and view Main give "Inaccessible View: User ops
   * cannot use the Main view."
   */
  private final static TableViewHandlerResponse unableToAccessView (String username,
      String viewname, NCWTranslator translator) {
    StringBuffer linebuffer = new StringBuffer (70);

    if (username == null) {
      linebuffer.append (translator.str ("tableviewhandler.inaccessibleviewdefaultuser", "Inaccessible View: The default user"));
    } else {
      Object args[] = {htmlEscape (username)};
      linebuffer.append (translator.format ("tableviewhandler.inaccessibleviewuser", "Inaccessible View: User {0}", args));
    }

    Object args2[] = {htmlEscape (viewname)};
    linebuffer.append (translator.format ("tableviewhandler.cannotuseview", " cannot use the {0} view.", args2));

    return new TableViewHandlerResponse (linebuffer.toString ());
  }

  private final static TableViewHandlerResponse unableToAccessMap (String username, String mapname, Locale locale) {
    return unableToAccessMap (username, mapname,
        NCWTranslatorFactory.getInstance ().getTranslator (locale, "tableviewhandler"));
  }

  /**
   * A null user name means nobody is logged in, so the reply is a login prompt. The link markup is
   * passed as arguments {0} and {1}, which lets a translation place it anywhere around the word.
   * Otherwise the reply names both the user and the map, escaped.
   */
  private final static TableViewHandlerResponse unableToAccessMap (String username,
      String mapname, NCWTranslator translator) {
    StringBuffer linebuffer = new StringBuffer (50);

    if (username == null) {
      Object args[] = {"<a href=\"/Login\">", "</a>", Identity.getProduct ()};
      linebuffer.append (translator.format ("unabletoaccessmap.pleaselogin", "Please {0}Login{1} to {2}", args));
    } else {
      Object args2[] = {htmlEscape (username), htmlEscape (mapname)};
      linebuffer.append (translator.format ("unabletoaccessmap.inaccessiblemapusercannotview", "Inaccessible Map: User {0} cannot view map {1}", args2));
    }

    return new TableViewHandlerResponse (linebuffer.toString ());
  }

  /**
   * Escapes the five HTML-significant characters, for example a<b becomes a&lt;b. A null input
   * returns null, so MessageFormat shows it as "null".
   */
  private static String htmlEscape (String value) {
    if (value == null)
      return null;
    StringBuffer sb = new StringBuffer (value.length () + 16);
    for (int k = 0; k < value.length (); k++) {
      char c = value.charAt (k);
      switch (c) {
        case '&': sb.append ("&amp;"); break;
        case '<': sb.append ("&lt;"); break;
        case '>': sb.append ("&gt;"); break;
        case '"': sb.append ("&quot;"); break;
        case '\'': sb.append ("&#39;"); break;
        default: sb.append (c);
      }
    }
    return sb.toString ();
  }

}
