/*
 * Serves an HTML page showing one entity's table for a map, entity and datasource taken from the
 * extra request path or from query parameters. doGet checks the session and user and splits the
 * path. validateView then checks map access, the entity's view, view access and the datasource, in
 * that order, and writes an error page and returns null at the first failure. On success
 * generatePage loads a localized tableview.html template or an in-memory fallback, asks
 * TableViewHandler for the table markup, and replaces each <!-- INSERT:NAME --> marker line by
 * line through processLine and insertData. The static _printTableTitle flag, set from a system
 * property in init, picks which fallback template is built.
 */
package com.velvedex.wave.servlets;

import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.i18n.NCWFileTranslator;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.acl.UserBox;
import com.velvedex.wave.entity.EntityEngine;
import com.velvedex.wave.entity.NoSuchEntityException;
import com.velvedex.wave.identity.Identity;
import com.velvedex.wave.map.MapBox;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;
import com.velvedex.wave.view.ViewBox;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class TableView extends NCOHandlerServlet
                                    implements InserterConstants  {

  private NCWTranslatorFactory _tranFactory =
                                      NCWTranslatorFactory.getInstance ();

  /**
   * processLine searches for this prefix; each _PART constant below is the text that must follow
   * it directly for insertData to recognise the marker.
   */
  protected static final String _INSERT_START_PART = 
    "<!-- INSERT:";
  protected static final String _VIEWNAME =
    "<!-- INSERT:VIEWNAME -->";
  protected static final String _ENTITYNAME =
    "<!-- INSERT:ENTITYNAME -->";
  protected static final String _DATASOURCE =
    "<!-- INSERT:DATASOURCE -->";
  protected static final String _PRODUCTID =
    "<!-- INSERT:PRODUCTID -->";
  protected static final String _TABLEVIEW =
    "<!-- INSERT:TABLEVIEW -->";
  protected static final String _VIEWNAME_PART =
    "VIEWNAME -->";
  protected static final String _ENTITYNAME_PART =
    "ENTITYNAME -->";
  protected static final String _DATASOURCE_PART =
    "DATASOURCE -->";
  protected static final String _PRODUCTID_PART =
    "PRODUCTID -->";
  protected static final String _TABLEVIEW_PART =
    "TABLEVIEW -->";

  /**
   * Each length covers the whole marker, measured from its "<!--" start, so processLine can skip
   * the marker by adding it to the marker's position. For example, "<!-- INSERT:VIEWNAME -->" is
   * 24 characters, against 12 for the bare prefix.
   */
  protected static final int _VIEWNAME_LEN =
    _VIEWNAME.length ();
  protected static final int _ENTITYNAME_LEN =
    _ENTITYNAME.length ();
  protected static final int _DATASOURCE_LEN =
    _DATASOURCE.length ();
  protected static final int _PRODUCTID_LEN =
    _PRODUCTID.length ();
  protected static final int _TABLEVIEW_LEN =
    _TABLEVIEW.length ();
  protected static final int _INSERT_START_LEN =
    _INSERT_START_PART.length ();

  /**
   * Base directory handed to the file translator, which resolves the localized copy of
   * tableview.html beneath it.
   */
  protected static final String _fileBase =
    Utility.expandPath ("system.directory",
      "%%/config/system");

  protected static final String _tableviewFileName = "tableview.html";

  EntityEngine ee = EntityEngine.getInstance ();
  MapBox mapbox = MapBox.getInstance ();
  ViewBox viewbox = ViewBox.getInstance ();
  UserBox _userBox = UserBox.getInstance ();
  /**
   * Product identifier written in place of the PRODUCTID marker and put in front of the entity
   * error messages.
   */
  String _productId = Identity.getProduct ();

  protected NCWDataSourceFactory _dataSourceFactory =
                                  NCWDataSourceFactory.getInstance ();

  /**
   * Default texts used when the translator has no entry for the matching key; the "Base" variants
   * have the escaped name and ",is invalid." appended by validateView.
   */
  protected String _viewErrorMessage =
    "Either you do not have the required access permissions to " +
    "view this table, or the required view for this table is invalid.";
  protected String _viewBaseErrorMessage =
    "Either you do not have the required access permissions to " +
    "view this table or, the required view for this table: ";
  protected String _mapErrorMessage =
    "Either you do not have the required access permissions to " +
    "view this table, or the map name associated with " +
    "this table is invalid.";
  protected String _mapBaseErrorMessage =
    "Either you do not have the required access permissions to " +
    "view this table, or the map name associated with " +
    "this table: ";
  /**
   * Starts with a space because validateView puts _productId directly in front of it.
   */
  protected String _entityErrorMessage =
    " was unable to display the requested table as this requires "+
    "access to an inaccessible enitity.";
  protected String _entityBaseErrorMessage =
    " was unable to display the requested table as this requires "+
    "access to an inaccessible entity: ";

  /**
   * Static, so shared by every instance; setPrintTableHeader only ever sets it to true and nothing
   * here resets it.
   */
  protected static boolean _printTableTitle = false;
  protected static boolean _useFile  = false;

  public synchronized void init (ServletConfig config)
      throws ServletException {
    super.init (config);
    // The flag is read once per init, so a change to the system property takes effect only when
    // the servlet is initialized again.
    setPrintTableHeader ();
  }

  protected String getBasePage (Locale locale) {

    String fileContent = null;

    try {
      // FileNotFoundException is caught before IOException because it is a subclass; the reverse
      // order would not compile.
      NCWFileTranslator fileTranslator = 
          NCWTranslatorFactory.getInstance().getFileTranslator (
          locale, _fileBase);
      fileContent =
              Utility.readFile (fileTranslator.getFile(_tableviewFileName).
              getAbsolutePath ());
        return fileContent;
    } catch (FileNotFoundException FNFE) {
      LogFile.println ("No table-view file.");
    } catch (IOException IOEx) {
      LogFile.println ("Unable to read table-view file.");
    }
    return getFallBackPage (locale);
  }

  protected String getFallBackPage (Locale locale) {

    NCWTranslator translator = _tranFactory.getTranslator(
      locale, "tableview");

    StringBuffer buffer = new StringBuffer ();

    // The markers are written in lower case; processLine matches them because it searches an
    // upper-cased copy of each line. The whole page is built without newlines, so getProcessedPage
    // sees it as a single line.
    if (_printTableTitle == true)  {
      buffer.append ("<html><head><title>");
      buffer.append (translator.str("getfallbackpage.view", "View "));
      buffer.append ("<!-- insert:viewname -->");
      buffer.append (translator.str("getfallbackpage.ofentity", " of entity "));
      buffer.append ("<!-- insert:entityname -->");
      buffer.append (translator.str("getfallbackpage.atdatasource", " at datasource"));
      buffer.append ("<!-- insert:datasource -->");
      buffer.append ("</title>");
      buffer.append ("</head><body>");
      buffer.append ("<h2>");
      buffer.append (translator.str("getfallbackpage.view", "View "));
      buffer.append ("<!-- insert:viewname -->");
      buffer.append (translator.str("getfallbackpage.ofentity", " of entity "));
      buffer.append ("<!-- insert:entityname -->");
      buffer.append ("</h2>");
    } else {
      // Without the title flag, the page title is the product id followed by " Table View", and
      // the body holds only the table.
      buffer.append ("<html><head><title>");
      buffer.append ("<!-- insert:productid -->");
      buffer.append(translator.str("getfallbackpage.tableview", " Table View"));
      buffer.append ("</title></head>");
      buffer.append ("<body>");
    }
    buffer.append ("<!-- insert:tableview --></body></html>");
    return buffer.toString ();
  }

  protected void setPrintTableHeader () {

    int printTabTit = 0;

    // Only the value 1 turns the title on; a missing or non-numeric property leaves printTabTit at
    // 0 and the flag unchanged.
    String tableTitle =
      System.getProperty ("printtabletitle", "0");
    try  {
      printTabTit = Integer.parseInt (tableTitle);
    }
    catch (NumberFormatException NFE)  {
    }

    if (printTabTit == 1)  {
      _printTableTitle =  true;
    }
  }


  public void doGet (HttpServletRequest req,
      HttpServletResponse res) throws ServletException, IOException {



    if (!validateSession (req, res))
      return;

    // getSession(false) does not create a session here, because validateSession has already
    // confirmed that one exists.
    Locale locale = (Locale) req.getSession (false).getAttribute (
                                         "login.locale");
    // Must run before any getParameter call, so that the query parameters are decoded as UTF-8.
    req.setCharacterEncoding("UTF-8");
    setNoCache (res);
    String username = getUserName (req, res);
    if (username == null)
      return;
    String uri = req.getRequestURI ();
    String servname = req.getServletPath ();
    // Extra path after the context and servlet paths, e.g. "/m1/Alerts/DS1" for a request to
    // ".../TableView/m1/Alerts/DS1".
    String fullname = uri.substring ((req.getContextPath () + servname).length ());
    Vector data = null;
    String viewname = "";
    String filteredQuery = "";
    String mapname = "";
    String entityname = "";
    String datasource = "";
    java.util.Map columnEntities = null;

    // A leading slash is dropped so that i below is the end of the map name; an empty path keeps i
    // at -1.
    if (!"".equals (fullname) && (fullname.charAt (0) == '/'))
      fullname = fullname.substring (1);
    int i = fullname.indexOf ('/');

    // With no slash in the path, including an empty path or a map name alone, all three values
    // come from query parameters and the path is ignored; the map parameter is not passed through
    // x_www_form_decode.
    if (i == -1) {
      mapname = req.getParameter ("map");
        entityname = x_www_form_decode (req.getParameter ("entity"));
        datasource = x_www_form_decode (req.getParameter ("datasource"));
    } else {
      mapname = fullname.substring (0, i);
      int j = fullname.substring (i+1).indexOf('/');
      if (j == -1) {
        entityname = x_www_form_decode (fullname.substring (i+1));
      } else {
        // j becomes the position in fullname one before the second slash. For "m1/Alerts/DS1":
        // i=2, j=6+2=8, the entity is substring(3,9)="Alerts", and the datasource is
        // substring(10)="DS1". Any later slashes stay in the datasource.
        j = i+j;
        entityname = x_www_form_decode (
                         fullname.substring (i+1, j+1));
        datasource = x_www_form_decode (fullname.substring (j+2));
      }
    }

    // validateView has already written the error page when it returns null, so nothing else may be
    // written to the response.
    if ((viewname = validateView (username, mapname,
      entityname, datasource, res, locale)) == null) {
      // No need to validate session as it
      // was validated at the start of the method
      return;
    }

    /*
      Get the current selection of columns.
     */
    columnEntities = getEntityColumns (req);

    generatePage (mapname, viewname, entityname, datasource, res,
                                              username, columnEntities, req);
  }


  protected void generatePage (String mapname, String viewname,
    String entityname, String dataSource, HttpServletResponse res,
                  String username, java.util.Map columnEntities,
                  HttpServletRequest req) throws IOException {

    Locale locale = (Locale) req.getSession (false).getAttribute (
                                          "login.locale");
    // The template is loaded first; if the table markup is missing, the page is still built from
    // it, showing the handler's unavailable message.
    String page = getBasePage (locale);

    HttpSession session = req.getSession ();

    // The content type is set before getWriter so that the writer picks up the response settings.
    res.setContentType (TEXT_HTML);

    int maxRows = -1;

    String maxRowsParam = req.getParameter ("maxrows");

    if (maxRowsParam != null) {
      try {
        // A missing or unparsable maxrows leaves -1, and getTableView only passes a limit on when
        // it is above zero.
        maxRows = Integer.parseInt (maxRowsParam);
      } catch (Exception e) {
        maxRows = -1;
      }
    }

    String tableViewOptions = req.getParameter ("tableviewoptions");

    PrintWriter out = res.getWriter ();

    String table = getTableView (mapname, entityname,
      username, columnEntities, session, dataSource,
      tableViewOptions, maxRows);

    String processedPage = getProcessedPage (table,
      viewname, entityname, dataSource, page, locale);

    out.print (processedPage);

    out.close ();
  }

  protected String getProcessedPage (String table, String viewname,
        String entityname, String dataSource, String page, Locale locale) {

    String line = null;

    StringBuffer buffer = new StringBuffer (1024);

    // Splitting on \n and \r drops every line break and every empty line, so the output is the
    // template joined without newlines, and a marker split across two lines is never matched.
    StringTokenizer tokeniser = new StringTokenizer (page, "\n\r");

    try {
      while (tokeniser.hasMoreTokens ()) {
        line = tokeniser.nextToken ();
        line = checkLine (line, table, viewname, entityname, dataSource);
        buffer.append (line);
      }
    } catch (IOException IOEx) {
      IOEx.printStackTrace ();
      page = getFallBackPage (locale);
      tokeniser = new StringTokenizer (page, "\n\r");
      buffer = new StringBuffer (1024);

      while (tokeniser.hasMoreTokens ()) {
        line = tokeniser.nextToken ();

        try {
          line = checkLine (line, table, viewname, entityname, dataSource);
        } catch (IOException Ex) { }
          buffer.append (line);
      }
      return buffer.toString ();
    }

    return buffer.toString ();
  }


  private String checkLine (String line, String table,
       String viewName, String entityName, String dataSource)
                                                    throws IOException {

    int startIndex = -1;

    // A line without "<!--" cannot hold a marker and is returned as it is, without further
    // scanning.
    if ((startIndex = line.indexOf ("<!--")) == -1) {
        return line;
    } else {
        return processLine (line, table, viewName, entityName, dataSource);
    }

  }

  private String processLine (String line, String table,
        String viewName, String entityName, String dataSource)
                                                      throws IOException {

    // Matching runs on the upper-cased copy, while text is copied from the original line at the
    // same positions, so markers are case-insensitive and the surrounding text keeps its case.
    String uline = line.toUpperCase ();
    StringBuffer buffer = new StringBuffer (256);

    int location = 0, lastLocation = 0, insertLength = 0;

    // Each pass copies the text before the marker and then advances past it. For "<p><!--
    // insert:viewname --></p>": location=3, "<p>" is copied, insertLength=24, lastLocation=27, and
    // after the loop "</p>" is appended. Other HTML comments pass through, since only the INSERT
    // prefix is searched.
    while ((location = uline.indexOf (_INSERT_START_PART, lastLocation)) >= 0) {
      buffer.append (line.substring (lastLocation, location));
      insertLength = insertData (uline, location+_INSERT_START_LEN,
                  buffer, table, viewName, entityName, dataSource);
      lastLocation = location+insertLength;
    }

    buffer.append (line.substring (lastLocation));
    return buffer.toString ();
  }


  private int insertData (String uline, int startPoint,
      StringBuffer buffer, String table, String viewName,
                            String entityName, String dataSource)
                                                  throws IOException {

    // The name must follow "INSERT:" exactly, with one space before "-->". Names that come from
    // the request are HTML-escaped here, while the product id and the table markup are inserted as
    // they are.
    if (uline.startsWith (_VIEWNAME_PART, startPoint)) {
      buffer.append (escapeHtml (viewName));
      return _VIEWNAME_LEN;
    }

    if (uline.startsWith (_ENTITYNAME_PART, startPoint)) {
      buffer.append (escapeHtml (entityName));
      return _ENTITYNAME_LEN;
    }

    if (uline.startsWith (_DATASOURCE_PART, startPoint)) {

      // With no datasource given, the default datasource's name is shown. If it cannot be fetched,
      // the stack trace is printed and the marker is replaced with nothing.
      if (dataSource == null || "".equals (dataSource)) {
        try {
          NCWDataSource ds = _dataSourceFactory.getDefaultDataSource ();
          buffer.append (ds.getName ());
        } catch (Exception e) {
          e.printStackTrace ();
        }
      } else {
        buffer.append (escapeHtml (dataSource));
      }
      return _DATASOURCE_LEN;
    }

    if (uline.startsWith (_PRODUCTID_PART, startPoint)) {
      buffer.append (_productId);
      return _PRODUCTID_LEN;
    }

    if (uline.startsWith (_TABLEVIEW_PART, startPoint)) {
      buffer.append (table);
      return _TABLEVIEW_LEN;
    }

    // An unrecognised marker ends processing of the whole template; getProcessedPage catches this
    // and switches to the fallback page.
    LogFile.println ("TableView:" +
        "Invalid insertion command:"+uline.substring (startPoint));
    throw new IOException ("Invalid insertion.");
  }

  protected String getTableView (String mapname, String entityname,
                  String username, java.util.Map columnEntities,
                HttpSession session, String dataSource,
                        String tableViewOptions, int maxRows) {

    String commandData = null;

    // Builds a slash-separated command. For example, map "m1", entity "Alerts" and maxRows 50 give
    // "m1/Alerts/maxrows=50", with "/tableviewoptions=..." appended when options are present.
    commandData = mapname + "/" + entityname;

    int[] columns = null;

    if (maxRows > 0) {
      commandData = commandData + "/maxrows=" + maxRows;
    }

    if (tableViewOptions != null && !"".equals (tableViewOptions)) {
      commandData = commandData + "/tableviewoptions=" + tableViewOptions;
    }

    TableViewHandlerRequest request =
      new TableViewHandlerRequest (commandData,
        username, dataSource, -1, -1, session);

    // The column selection is looked up by entity name and is applied only when an int[] is stored
    // for this entity.
    if (columnEntities != null)  {
      columns = (int[]) columnEntities.get (entityname);
      if  (columns != null)  {
        request.setColumns (columns);
      }

    }
    Locale locale = null;
    String responseString = null;

    if (session != null) {
      locale = (Locale) session.getValue ("login.locale");
    } else {
      locale = Locale.getDefault ();
    }

    TableViewHandlerResponse handlerResponse =
      TableViewHandler.getTableView (request, locale); 

    // A null handler response is shown as the datasource-unavailable message instead of a table.
    if (handlerResponse != null) {
      responseString = handlerResponse.getResponseString ();
    } else {
      responseString = getDataSourceUnavilableMessage (locale, dataSource);
    }

    return responseString;
  }

  protected String getDataSourceUnavilableMessage (Locale locale,
                                                   String datasourceName) {

    NCWTranslator translator =
                      _tranFactory.getTranslator (locale, "tableview");
    // The escaped datasource name fills placeholder {0} of the translated or default pattern.
    Object[] args = {escapeHtml (datasourceName)};

    String errorString = MessageFormat.format(
      translator.str("datasource.message.unavailable",
                       TableViewHandler.DATASOURCE_UNAVAILABLE_STRING), args);

    return errorString;
  }

  public String getServletInfo ()
    { return "TableView Servlet"; }

/**
 * Decodes '+' and %XX escapes; each run of consecutive %XX bytes is decoded as UTF-8.
 * Null input gives "".
 */
protected String x_www_form_decode (String input) {
  if (input == null)
    return "";
  StringBuffer sb = null;
  int index = 0;
  int oldindex = 0;
  // replace all '+' with spaces
  input = input.replace ('+', ' ');
  index = input.indexOf ('%', 0);
  if (index == -1) {
    Utility.debug (8, "No conversion required for " + input);
    return input;
  }
  do {
    if (sb == null) {
        sb = new StringBuffer ();
    }
    sb.append (input.substring (oldindex, index));
    // the String should now look like %xx....
    int start = index;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream ();
    // Consecutive %XX escapes are gathered into one byte array so that multi-byte UTF-8 characters
    // decode together. For example, "a%C3%A9b" collects the bytes C3 and A9, giving "aéb".
    do {
      // A '%' followed by fewer than two characters makes substring throw
      // StringIndexOutOfBoundsException, and non-hex digits make parseInt throw
      // NumberFormatException; neither is caught here.
      String ss = input.substring (index+1, index+3);
      bytes.write (Integer.parseInt (ss, 16));
      index = index+3;
    } while (index < input.length () && input.charAt (index) == '%');
    String c = new String (bytes.toByteArray (), Charset.forName ("UTF-8"));
    if (Utility.debug ()) {
      Utility.debug (8, "Converted \"" + input.substring (start, index) + "\" to:'" + c + "'");
    }
    sb.append (c);
    // index at the end of the last %xx
    oldindex = index;
    index = input.indexOf ('%', oldindex);
  } while ((index != -1) || (index >= input.length ()));
  sb.append (input.substring (oldindex));
  return sb.toString ();
}

protected void printHtmlErrorMessage (HttpServletResponse response,
              String message, String title, String section)
                                                    throws IOException {
  // The message is written without escaping, so callers escape any request-derived part before
  // passing it in.
  response.setContentType (TEXT_HTML);
  PrintWriter out = response.getWriter ();
  pageHeading (out, title, section);
  out.println ("<H2>" + message + "</H2>");
  out.println ("</BODY></HTML>");
}

protected void pageHeading (PrintWriter out,
                        String title, String section) {
  // The title, plus " - section" when a section is given, appears both in the TITLE element and in
  // the H1 heading.
  out.print ("<HTML>" +
           "<TITLE>" + title);
  if (section != null)
    out.print (" - " + section);
  out.println ("</TITLE>" +
          "<BODY>");

  out.println ("<TABLE WIDTH=100%>");
  out.println ("<TR><TD ALIGN=LEFT>");
  out.print ("<H1>" + title);
  if (section != null)
    out.print (" - " + section);
  out.println ("</H1>");
  out.println ("</TD>");
  out.println ("<TD ALIGN=RIGHT>");
  out.println ("<IMG SRC=\"/Resources/__free/logo.gif\" WIDTH=71 HEIGHT=29>");
  out.println ("</TD>");
  out.println ("</TR></TABLE>");
  out.println ("<HR>");
}

  // Escapes text so it can be placed safely inside HTML markup.
  private static String escapeHtml (String text) {
    // Null is returned unchanged, and any character outside the five below is copied as it is; for
    // example, "a<b" becomes "a&lt;b".
    if (text == null)
      return null;
    StringBuffer escaped = new StringBuffer (text.length ());
    for (int k = 0; k < text.length (); k++) {
      char ch = text.charAt (k);
      switch (ch) {
        case '<': escaped.append ("&lt;"); break;
        case '>': escaped.append ("&gt;"); break;
        case '&': escaped.append ("&amp;"); break;
        case '"': escaped.append ("&quot;"); break;
        case '\'': escaped.append ("&#39;"); break;
        default: escaped.append (ch);
      }
    }
    return escaped.toString ();
  }


  protected String validateView (String username, String mapname,
              String entityname, String datasourceName,
                    HttpServletResponse res, Locale locale) throws IOException {

    String viewname = null;
    NCWTranslator translator =
                      _tranFactory.getTranslator (locale, "tableview");

    String isInvalid = translator.str("validateview.isinvalid", ",is invalid.");
    String err = translator.str("validateview.err", "Error");
    String unableAccessTable = translator.str(
                              "validateview.unableaccesstable", "Unable to access table");

    // Checks run in a fixed order: map access, the entity's view, view access, datasource lookup
    // and datasource availability. Each failure writes a full error page and returns null, and
    // only passing all of them returns the view name.
    if (!mapbox.accessible (username, mapname)) {
      if (mapname != null) {
        printHtmlErrorMessage (res,
                                    translator.str(
                                      "tableview.mapnameis", 
                                       _mapBaseErrorMessage) + 
                                      escapeHtml (mapname) + isInvalid,
                                      err, unableAccessTable);
      } else {
        printHtmlErrorMessage (res, 
                                      translator.str(
                                      "tableview.mapnameinvalid", _mapErrorMessage),
                                      err, unableAccessTable);
      }
      return null;
    }

    try {
      Utility.debug (8, "Creating table for entity \"" + entityname + "\"");
      // An unknown entity throws NoSuchEntityException, handled below; a known entity's view must
      // then pass the viewbox access check.
      viewname = ee.getEntityView (entityname, null);
        if (!viewbox.accessible (username, viewname)) {
          if (viewname != null) {
            printHtmlErrorMessage (res, 
                translator.str("tableview.reqviewis", _viewBaseErrorMessage) +
                          escapeHtml (viewname) + isInvalid, err,
                          unableAccessTable);
          } else {
            printHtmlErrorMessage (res,
                translator.str("tableview.reqviewinvalid", _viewErrorMessage),
                       err, unableAccessTable);
          }
          return null;
      }
    } catch (NoSuchEntityException nsee) {
      // An empty or null entity name gets the message without a trailing name.
      if (entityname != null && entityname.length () != 0) {
        printHtmlErrorMessage (res,
                                  _productId +
                                translator.str(
                                  "tableview.inaccessibleentity", 
                                  _entityBaseErrorMessage) +
                                  escapeHtml (entityname),
                                  err, unableAccessTable);
      } else {
        printHtmlErrorMessage (res, _productId + 
                          translator.str("tableview.inaccessibleentity",
                          _entityErrorMessage),
                          err, unableAccessTable);
      }
      return null;
    }


    NCWDataSource dataSource = null;

    try {
      // Any exception from the lookup is reported as an unknown datasource. A lookup that returns
      // null instead is reported below as unavailable.
      dataSource = _dataSourceFactory.getDataSource (datasourceName);
    } catch (Exception e) {
        if (Utility.debug ()) {
          e.printStackTrace ();
        }
        Object[] args = {escapeHtml (datasourceName)};
        printHtmlErrorMessage (res,
          MessageFormat.format(translator.str(
                            "datasource.message.unknown",
                                                TableViewHandler.DATASOURCE_UNKNOWN_STRING), args),
                                err, unableAccessTable);
      return null;
    }

    try {

        // The view name is returned only when the datasource exists and isInAvailable returns
        // true; an exception from that check is reported as unavailable too.
        if (dataSource != null && dataSource.isInAvailable ()) {
            return viewname;
        } else {
          Object[] args = {escapeHtml (datasourceName)};
          printHtmlErrorMessage (res,
              MessageFormat.format(translator.str(
                                 "datasource.message.unavailable",
                                TableViewHandler.DATASOURCE_UNAVAILABLE_STRING), args),
                                err, unableAccessTable);
            return null;
        }

    } catch (Exception e) {
      Object[] args = {escapeHtml (datasourceName)};
        printHtmlErrorMessage (res,
            MessageFormat.format(translator.str(
                               "datasource.message.unavailable",
                                TableViewHandler.DATASOURCE_UNAVAILABLE_STRING), args),
                              err, unableAccessTable);
        return null;
    }
  }

}
