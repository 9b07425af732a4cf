/*
 * Serves an HTML page that lays out the signed-in user's filters as a grid of monitor boxes in a
 * transient map. doGet collects the request parameters into a lowercase-keyed table and calls
 * getUserFilterMap. That method checks the user's role, loads the user's FilterBox, and picks
 * either the filters named in the "filters" parameter or all of the user's filters. writeFilters
 * registers one transient entity per filter, and createMap builds the map text from user
 * properties that request parameters override. The map is stored in the HTTP session under a
 * generated name, and the returned HTML embeds a view that refers to it by that name.
 */
package com.velvedex.wave.servlets;

import com.velvedex.ncw.i18n.I18NLocale;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.acl.UserBox;
import com.velvedex.wave.entity.EntityFiltered;
import com.velvedex.wave.entity.TransientEntityFactory;
import com.velvedex.wave.fvbuilder.Filter;
import com.velvedex.wave.fvbuilder.FilterBox;
import com.velvedex.wave.fvbuilder.View;
import com.velvedex.wave.map.ParsedMapPage;
import com.velvedex.wave.utility.Utility;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Besides doGet and getServletInfo, every method is static, so other classes can build the same
 * filter map without a servlet instance.
 */
public class FilterPage extends NCOServlet {
  /**
   * Holds the translated servlet description. It is overwritten on each doGet in that request's
   * locale, so getServletInfo returns an empty string until the first request.
   */
  private String FilterPageInfo = "";

  public FilterPage() {}

  public void doGet(final HttpServletRequest req,
                    final HttpServletResponse resp) throws
      ServletException, IOException {

    // validateSession handles the response itself when it fails, so nothing more is written here.
    if (!validateSession(req, resp)) return;
    NCWTranslator translator = _tranFactory.getTranslator(I18NLocale.
        getLocale(req), "filterpage");

    FilterPageInfo = translator.str("doget.filterpageinfo",
                                    "Filter Page servlet - Generates a Maplet containing user filters as Monitor boxes..");
    // The encoding must be set before the first getParameter call below, or it has no effect on
    // how parameters are decoded.
    req.setCharacterEncoding("UTF-8");
    setNoCache(resp);

    String userName = getUserName(req, resp);
    Hashtable params = new Hashtable();
    Enumeration elements = req.getParameterNames();

    // Keys are lowercased so later lookups such as "numcols" or "show total" match whatever case
    // the client used. Empty values are dropped, so a parameter like "filters=" counts as absent.
    while (elements.hasMoreElements()) {
      String param = (String) elements.nextElement();
      String val = req.getParameter(param);

      if (val != null && !"".equals(val)) {
        params.put(param.toLowerCase(), val);
      }
    }

    PrintWriter out = resp.getWriter();

    try {
      // The content type is set only on success; the fallback message in the catch block is
      // written without it.
      String response = getUserFilterMap(req, userName, params);
      resp.setContentType(InserterConstants.TEXT_HTML);
      out.println(response);
    }
    catch (Exception e) {
      if (Utility.debug()) Utility.printStackTrace(e);
      out.println(translator.str("doget.nofiltermap",
                                 "No Filter Map available."));
    }
    out.close();
  }

  public static String getUserFilterMap(final HttpServletRequest req,
                                        String userName, final Hashtable params) throws
      Exception {
    NCWTranslator translator = NCWTranslatorFactory.getInstance().getTranslator(
        I18NLocale.getLocale(req), "filterpage");
    // Unauthorised users get a translated message built with the context path as argument {0}
    // instead of an exception, and no filters are loaded.
    if (!validateUser(req)) {
      String[] args
          = {req.getContextPath(),

      };

      return translator.format("applet.message.unauthorised",
                               InserterConstants._APPLET_UNAUTHORISED_STRING, args);
    }
    String response;

    HttpSession session = req.getSession();
    FilterBox filterBox = null;

    // Any failure in getFilterBox is replaced by a translated message naming the user, which doGet
    // then turns into its "no filter map" text.
    try {
      filterBox = getFilterBox(userName);
    }
    catch (Exception e) {
      Object[] args = new Object[] {
          userName
      };

      throw new Exception(translator.format("doget.unabletoloadfilters",
                                            "Unable to load filters for {0}", args));
    }

    String filters = null;

    if (params != null) {
      filters = (String) params.get("filters");
    }

    // A missing or empty "filters" parameter means every filter in the user's FilterBox is shown;
    // otherwise it holds a comma-separated list of filter names.
    if (filters == null || "".equals(filters)) {
      response = writeAllUserFilters(req, session, filterBox, userName, params);
    }
    else {
      response = writeFilters(req, session, filterBox, filters, userName, params);
    }
    return response;
  }

  protected static String writeAllUserFilters(final HttpServletRequest req,
                                              HttpSession session,
                                              FilterBox filterBox, String userName,
                                              final Hashtable params) throws
      IOException, ServletException {

    String userFilters = "";
    // The locale is set before getFilters so the box can use the request's locale.
    filterBox.setLocale(I18NLocale.getLocale(req));
    Filter[] filters = filterBox.getFilters();

    for (int i = 0; i < filters.length; i++) {
      // Builds a comma list with a trailing comma, for example filters A and B give "A,B,".
      // StringTokenizer in writeFilters skips the empty token after the last comma.
      userFilters = userFilters + filters[i].getFiltername() + ",";
    }

    return writeFilters(req, session, filterBox, userFilters, userName, params);
  }

  /**
   * Returns the user's default view, falls back to the view for the name "global" if that lookup
   * throws, and returns null if both throw. Errors are swallowed, so callers must handle null.
   */
  protected static View getUserDefaultView(String userName) {
    TransientEntityFactory.getInstance();
    try {
      View view = TransientEntityFactory.getUserDefaultView(userName);

      return view;
    }
    catch (Exception ex) {
      try {
        View view = TransientEntityFactory.getUserDefaultView("global");
        return view;
      }
      catch (Exception ex2) {
        return null;
      }
    }
  }

  protected static String writeFilters(final HttpServletRequest req,
                                       HttpSession session,
                                       FilterBox filterBox, String filters,
                                       String userName, final Hashtable params) throws
      IOException, ServletException {

    NCWTranslator translator = NCWTranslatorFactory.getInstance().getTranslator(
        I18NLocale.getLocale(req), "filterpage");
    StringBuffer outputBuffer = new StringBuffer();
    StringTokenizer st = new StringTokenizer(filters, ",");
    TransientEntityFactory.getInstance();
    // Stays empty when no default view is found; the entities are then registered with an empty
    // view name.
    String viewName = "";

    try {
      View view = getUserDefaultView(userName);

      if (view != null) {
        viewName = view.getViewName();
      }
    }
    catch (Exception e) {
      throw new ServletException(
          "FilterPage.writeFilters() unable to load default view for " +
          userName);
    }

    Vector entities = new Vector();
    // May be null when no datasource parameter was given; it is passed on unchanged to entity
    // registration.
    String dataSource = (String) params.get("datasource");

    while (st.hasMoreTokens()) {
      String filterName = st.nextToken();
      filterBox.getFilter(filterName);

      // A filter whose registration throws is skipped without a message unless debug is on, so the
      // map can have fewer boxes than names requested.
      if (filterName != null && !"".equals(filterName)) {
        try {
          entities.add(TransientEntityFactory.registerUserTransientEntity(
              filterName, viewName, session, dataSource));
        }
        catch (Exception e) {
          if (Utility.debug()) Utility.printStackTrace(e);
        }
      }
    }

    try {
      // The session id and every parameter pair are part of the name, so different sessions and
      // different parameter sets get separate session entries. For example, user bob, session S1
      // and numcols=3 give "__USER_FILTER_MAP_bob_S1-numcols=3" before encoding. The order of
      // pairs follows Hashtable enumeration, which is not the request order.
      String mapName = "__USER_FILTER_MAP_" + userName + "_" + session.getId();

      if (params != null) {
        Enumeration e = params.keys();

        while (e.hasMoreElements()) {
          String key = (String) e.nextElement();
          mapName = mapName + "-";
          mapName = mapName + key;
          mapName = mapName + "=";
          mapName = mapName + params.get(key);
        }
      }

      // The name is encoded before it is used as the session key and inside commandData, so the
      // same encoded string is used for both.
      mapName = URLEncoder.encode(mapName, "UTF-8");
      ParsedMapPage mapPage = createMap(params, mapName, userName, entities,
                                        translator);
      // The map must be in the session before the view is rendered, because the embedded view
      // refers to it only by this name.
      session.putValue(mapName, mapPage);

      String commandData = "map=\"" + mapName + "\"";

      if (params != null) {
        String soundURL = (String) params.get("soundurl");
        if (soundURL != null) {
          commandData += ",soundurl=" + soundURL;
        }
      }

      // write the DHTML
      outputBuffer.append(MapViewHandler.getEmbedJavaScript());
      outputBuffer.append(MapViewHandler.getMapView(commandData, userName, req, "filterpage"));
    }
    catch (Exception e) {
      Utility.printStackTrace(e);
    }
    return outputBuffer.toString();
  }

  /**
   * Each setting starts from a user property or a built-in default, and a request parameter with
   * the same name replaces it when present. The method then sizes the grid and emits one
   * monitor(...) line per entity, laid out row by row.
   */
  public static ParsedMapPage createMap(final java.util.Map params,
                                        String mapName, String userName,
                                        final Vector entities,
                                        NCWTranslator translator) throws
      Exception {

    UserBox userBox = UserBox.getInstance();
    int x = 0;
    int y = 0;
    int elementWidth = 130;
    int elementHeight = 40;
    String action = "Active Event List (AEL)";
    String url = "";
    String target = "_blank";
    String bgImage = "";
    String bgColor = translator.str("white", "white");

    // A non-numeric "numcols" parameter is ignored, and the value from the property or the default
    // of 5 is kept.
    int numCols = getIntegerProperty(userName, "ael_user_properties_monitor_num_cols",
                                 5);

    if (params.get("numcols") != null) {
      try {
        numCols = Integer.parseInt((String) params.get("numcols"));
      }
      catch (Exception e) {}
    }

    int monitor_font_size = getIntegerProperty(userName,
                                           "ael_user_properties_monitor_font_size",
                                           12);

    if (params.get("size") != null) {
      try {
        monitor_font_size = Integer.parseInt((String) params.get("size"));
      }
      catch (Exception e) {}
    }

    String monitor_font_name = getStringProperty(userName,
                                          "ael_user_properties_monitor_font_name",
                                          "Dialog");

    if (params.get("font") != null) {
      try {
        monitor_font_name = params.get("font").toString();
      }
      catch (Exception e) {}
    }

    // getBooleanProperty yields true only when the property lookup throws; a missing (null)
    // property reads as false. The same holds for the other boolean settings below.
    boolean monitor_show_number = getBooleanProperty(userName,
                                             "ael_user_properties_monitor_show_number");

    if (params.get("show total") != null) {
      try {
        monitor_show_number = Boolean.valueOf( (String) params.get("show total")).
            booleanValue();
      }
      catch (Exception e) {}
    }

    boolean monitor_show_highest = getBooleanProperty(userName,
                                              "ael_user_properties_monitor_show_highest");

    if (params.get("show highest") != null) {
      try {
        monitor_show_highest = Boolean.valueOf( (String) params.get("show highest")).
            booleanValue();
      }
      catch (Exception e) {}
    }

    boolean monitor_show_lowest = getBooleanProperty(userName,
                                             "ael_user_properties_monitor_show_lowest");

    if (params.get("show lowest") != null) {
      try {
        monitor_show_lowest = Boolean.valueOf( (String) params.get("show lowest")).
            booleanValue();
      }
      catch (Exception e) {}
    }

    boolean monitor_show_metric = getBooleanProperty(userName,
                                             "ael_user_properties_monitor_show_metric");

    if (params.get("show metric") != null) {
      try {
        monitor_show_metric = Boolean.valueOf( (String) params.get("show metric")).
            booleanValue();
      }
      catch (Exception e) {}
    }

    boolean monitor_show_highest_as_border = getBooleanProperty(userName,
        "ael_user_properties_monitor_show_highest_color");

    if (params.get("show highest severity as border") != null) {
      try {
        monitor_show_highest_as_border = Boolean.valueOf( (String) params.get(
            "show highest severity as border")).
            booleanValue();
      }
      catch (Exception e) {}
    }

    boolean monitor_show_lowest_color = getBooleanProperty(userName,
        "ael_user_properties_monitor_show_lowest_color");

    if (params.get("show lowest color") != null) {
      try {
        monitor_show_lowest_color = Boolean.valueOf( (String) params.get(
            "show lowest color")).
            booleanValue();
      }
      catch (Exception e) {}
    }

    // Read directly from UserBox, so the value can be null. Any request value for "type" replaces
    // it, and only "histogram" changes the layout.
    String monitor_distribution_meter
        = userBox.getUserProperty(userName,
                                  "ael_user_properties_monitor_distribution_meter");

    if (params.get("type") != null) {
      try {
        monitor_distribution_meter = (String) params.get("type");
      }
      catch (Exception e) {}
    }

    // Width and height come only from the request. A missing or non-numeric value makes parseInt
    // throw, and both that and a zero value fall back to 130x40.
    if (params != null) {
      try {
        elementWidth = Integer.parseInt((String) params.get("monitorwidth"));
      }
      catch (Exception e) {
        elementWidth = 130;
      }

      if (elementWidth == 0) {
        elementWidth = 130;
      }

      try {
        elementHeight = Integer.parseInt((String) params.get("monitorheight"));
      }
      catch (Exception e) {
        elementHeight = 40;
      }

      if (elementHeight == 0) {
        elementHeight = 40;
      }

      bgColor = (String) params.get("bgcolor");

      if (bgColor == null) {
        bgColor = translator.str("white", "white");
      }
      else {
        // A supplied colour is passed through the translator with itself as the default, so an
        // untranslated colour name is used as given.
        bgColor = translator.str(bgColor, bgColor);
      }
      bgImage = (String) params.get("bgimage");

      if (bgImage == null) {
        bgImage = "";
      }
      action = (String) params.get("action");

      if (action == null || "".equals(action)) {
        action = "Active Event List (AEL)";
      }

      target = (String) params.get("target");

      if (target == null || "".equals(target)) {
        target = "_blank";
      }
      // This may be null, in which case placeholder substitution is skipped and "null" is written
      // into the monitor's url attribute.
      url = (String) params.get("url");
    }

    // Each visible text line adds twice the font size to the box height. For example, font 12 with
    // total and highest shown gives 40+24+24 = 88.
    if (monitor_show_number) {
      elementHeight += 2 * monitor_font_size;
    }

    if (monitor_show_highest) {
      elementHeight += 2 * monitor_font_size;
    }

    if (monitor_show_lowest) {
      elementHeight += 2 * monitor_font_size;
    }

    if (monitor_show_metric) {
      elementHeight += 2 * monitor_font_size;
    }

    if ("histogram".equals(monitor_distribution_meter)) {
      elementHeight += 40;
    }

    // Narrow the numCols
    if (entities.size() < numCols) {
      numCols = entities.size();
    }

    // Columns are separated by 10-pixel gaps. For example, 3 columns of 130 give 3*130 + 2*10 =
    // 410.
    int width = (numCols * elementWidth) + (10 * (numCols - 1));

    int height = (elementHeight);

    // The row count is the ceiling of entities divided by columns. For example, 7 entities in 3
    // columns give q=2, r=1, so 3 rows and a height of 3*88 + 2*10 = 284 with 88-pixel boxes.
    if (entities.size() > numCols) {
      int q = entities.size() / numCols;
      int r = entities.size() % numCols;

      int numRows = q;

      numRows = (r == 0) ? numRows : numRows + 1;
      height = elementHeight * numRows;

      if (numRows > 1) {
        height += ( (numRows - 1) * 10);
      }
    }

    ParsedMapPage mapPage = new ParsedMapPage(mapName,
                                              numCols,
                                              bgImage,
                                              bgColor,
                                              width, height, "*");
    // Marks the page transient.
    mapPage.setTransient(true);

    StringBuffer mapText = new StringBuffer(255);

    int count = 0;

    for (int i = 0; i < entities.size(); i++) {
      EntityFiltered entityFiltered = (EntityFiltered) entities.get(i);
      String entityName = entityFiltered.getName();
      String view = entityFiltered.getView();
      String filter = entityFiltered.getFilterName();
      String entityDataSource = entityFiltered.getDefaultDataSource();

      String actualAction = action;

      // The default AEL action is rewritten into an "Open URL" action pointing at the event list
      // for this entity's filter, view and datasource. This branch runs for every entity, so url
      // is rebuilt for each one.
      if ("Active Event List (AEL)".equals(action) || "ael".equals(action)) {
        actualAction = "Open URL";
        url = "$(SERVER)/AELView/?filtername=" + URLEncoder.encode(filter,
            "UTF-8") + "&viewname=" +
            URLEncoder.encode(view,
                              "UTF-8") + "&datasource=" +
            URLEncoder.encode(
                entityDataSource,
                "UTF-8");

      }
      String actualURL = url;

      // Placeholders in a caller-supplied URL are replaced with the URL-encoded filter, view and
      // datasource of each entity. This lets one url parameter serve every box.
      if (actualURL != null) {
        actualURL = Utility.replaceString(url, "@FILTERNAME",
                                          URLEncoder.encode(filter,
            "UTF-8"));
        actualURL = Utility.replaceString(actualURL, "@VIEWNAME",
                                          URLEncoder.encode(view,
            "UTF-8"));
        actualURL = Utility.replaceString(actualURL, "@DATASOURCE",
                                          URLEncoder.encode(entityDataSource,
            "UTF-8"));
      }

      mapText.append(
          "monitor(name=\"" + filter + "\",label=\"" +
          entityFiltered.getDisplayName(entityDataSource) + "\"" +
          ",datasource=\"" + entityDataSource + "\"" +
          ",x=" + x + ",y=" + y +
          ",w=" + elementWidth + ",h=" + elementHeight + ",entity=\"" +
          entityName + "\"" + ",action=\"" + actualAction +
          "\",target=\"" + target + "\"" +
          ",legend=\"Label\",show entity name=\"true\"" +
          ",show total=\"" + monitor_show_number + "\"" +
          ",show metric=\"" + monitor_show_metric + "\"" +
          ",show lowest=\"" + monitor_show_lowest + "\"" +
          ",size=\"" + monitor_font_size + "\"" +
          ",font=\"" + monitor_font_name + "\"" +
          ",show highest=\"" + monitor_show_highest + "\"" +
          ",url=\"" + actualURL + "\"" + ",show lowest color=\"" +
          monitor_show_lowest_color + "\"" + ",type=\"" +
          monitor_distribution_meter + "\"" +
          ",show highest severity as border=\"" +
          monitor_show_highest_as_border + "\")");
      mapText.append("\n");

      // Once a row holds numCols boxes, x returns to 0 and y moves down by one box height plus a
      // 10-pixel gap; otherwise x moves right by one box width plus 10. For example, with 3
      // columns of 130, boxes go to x = 0, 140 and 280, and then the next row starts.
      if (++count == numCols) {
        x = 0;
        y += elementHeight + 10;
        count = 0;
      }
      else {
        x += elementWidth + 10;
      }
    }

    mapPage.setMapData(mapText.toString());

    return mapPage;
  }

  /**
   * Defaults to true only when the lookup throws. Boolean.valueOf yields false for null or any
   * text other than "true" in any case.
   */
  protected static boolean getBooleanProperty(String userName, String property) {
    UserBox userBox = UserBox.getInstance();

    boolean value = true;

    try {
      String str;
      str = userBox.getUserProperty(userName, property);
      value = Boolean.valueOf(str).booleanValue();
    }
    catch (Exception e) {
      if (Utility.debug()) {
        Utility.printStackTrace(e);
        String msg = "FilterPage.getBooleanProperty() caugbt exception getting property {0} for user {1}";
        Object []args = { property, userName };
        Utility.debug(1, MessageFormat.format(msg, args));
      }
    }
    return value;
  }

  /**
   * A missing property makes parseInt throw, so defaultVal is returned; the same happens for
   * non-numeric text.
   */
  protected static int getIntegerProperty(String userName,
                                          String property, int defaultVal) {
    UserBox userBox = UserBox.getInstance();

    int value = defaultVal;

    try {
      String str;
      str = userBox.getUserProperty(userName, property);
      value = Integer.parseInt(str);
    }
    catch (Exception e) {
      if (Utility.debug()) {
        Utility.printStackTrace(e);
        String msg = "FilterPage.getIntegerProperty() caugbt exception getting property {0} for user {1}";
        Object []args = { property, userName };
        Utility.debug(1, MessageFormat.format(msg, args));
      }
    }
    return value;
  }

  /**
   * defaultVal is used only when the lookup throws. A null returned by UserBox is passed through
   * as null.
   */
  protected static String getStringProperty(String userName,
                                            String property,
                                            String defaultVal) {
    UserBox userBox = UserBox.getInstance();

    String value = defaultVal;

    try {
      String str;
      str = userBox.getUserProperty(userName, property);
      value = str;
    }
    catch (Exception e) {
      if (Utility.debug()) {
        Utility.printStackTrace(e);
        String msg = "FilterPage.getStringProperty() caught exception getting property {0} for user {1}";
        Object []args = { property, userName };
        Utility.debug(1, MessageFormat.format(msg, args));
      }
    }
    return value;
  }

  public String getServletInfo() {
    return FilterPageInfo;
  }

  /**
   * Only users in the UserBox.NCW_USER role may build a filter map; getUserFilterMap checks this
   * before loading anything.
   */
  protected static boolean validateUser(final HttpServletRequest req) {
    return req.isUserInRole(UserBox.NCW_USER);

  }

}
