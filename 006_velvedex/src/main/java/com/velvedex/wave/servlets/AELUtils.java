/*
 * Turns SmartPage command text or parsed parameter tables into HTML that embeds the Active Event
 * List applet, or into an HTML error table when something is missing or wrong. The three public
 * get...ViewString methods wrap the command data in parentheses, parse it into a Hashtable and
 * pass it to a private process method. That method picks one entity, a transient entity built from
 * a filter and view, a comma-separated list of entities, or the entities on a map, and
 * getAELString produces the markup for each one. The params Hashtable travels along this whole
 * path and is changed on the way, gaining datasource, RefreshMode, datasourcenames and, for user
 * transients, viewname. Each route reads the login.locale session attribute for its translator,
 * and getAELString admits only sessions whose login.name user is in licence band 1.
 */
package com.velvedex.wave.servlets;

import com.velvedex.ncw.applet.utility.Embed;
import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.acl.UserBox;
import com.velvedex.wave.applets.utils.AppletConstants;
import com.velvedex.wave.entity.EntityEngine;
import com.velvedex.wave.entity.EntityFiltered;
import com.velvedex.wave.entity.EntityNode;
import com.velvedex.wave.entity.NoSuchEntityException;
import com.velvedex.wave.entity.TransientEntityFactory;
import com.velvedex.wave.map.MapBox;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.ParsedElement;
import com.velvedex.wave.utility.Utility;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class AELUtils
{

  private NCWTranslatorFactory _tranFactory = NCWTranslatorFactory.getInstance();

  /**
   * Each error message is a one-row HTML table built from fixed markup pieces and one translatable
   * text; the constants ending in t are the English fallbacks handed to the translator, and their
   * placeholders are filled in two passes, first by the translator and then by
   * MessageFormat.format.
   */
  protected final static String BAD_PARAMETERS_STRING1 =
      "<table border=\"1\"><tr><th>";
  protected final static String BAD_PARAMETERS_STRING2t = "Unable to display AEL applet(s)"; //i18n
  protected final static String BAD_PARAMETERS_STRING3 = "</th></tr><tr><td><p>";
  protected final static String BAD_PARAMETERS_ARG = "<strong> {0} </strong>";
  /**
   * The translator fills {0} with BAD_PARAMETERS_ARG, whose own {0} the final MessageFormat.format
   * call fills with the missing parameter's name, so a missing map yields the bold text map inside
   * the sentence.
   */
  protected final static String BAD_PARAMETERS_STRING4t = "The {0} parameter is missing from the SmartPage command"; //i18n
  protected final static String BAD_PARAMETERS_STRING5 = "</p></td></tr></table>";

  protected final static String BAD_ENTITY1 =
      "<table border=\"1\"><tr><th>";
  protected final static String BAD_ENTITY2t = "Unable to display AEL applet"; //i18n
  protected final static String BAD_ENTITY3 = "</th></tr><tr><td><p>";
  protected final static String BAD_ENTITY_ARG = "<strong> {0} </strong>";
  protected final static String BAD_ENTITY4t = "The entity, {0} does not exist."; //i18n
  protected final static String BAD_ENTITY5 = "</p></td></tr></table>";

  protected final static String BAD_TRANSIENT1 =
      "<table border=\"1\"><tr><th>";
  protected final static String BAD_TRANSIENT2t = "Unable to display AEL applet"; //i18n
  protected final static String BAD_TRANSIENT3 = "</th></tr><tr><td><p>";
  protected final static String BAD_TRANSIENT_ARG1 = "<br><strong>";
  protected final static String BAD_TRANSIENT_ARG2 = "{0}<br>";
  /**
   * The translator fills {0} with BAD_TRANSIENT_ARG1 and {1} with BAD_TRANSIENT_ARG2, leaving a
   * new {0} that, with the {1} in BAD_TRANSIENT5, the final format call fills with the escaped
   * filter and view, e.g. a filter Severity>3 shows as Severity&gt;3.
   */
  protected final static String BAD_TRANSIENT4t =
      "The filter or view is incorrect.{0} filter={1}view"; //i18n
  protected final static String BAD_TRANSIENT5 = "={1}</strong></p></td></tr></table>";


  /**
   * Wraps the command data in parentheses before parsing; the resulting attributes drive a table
   * of applets for the entities on one map.
   */
  public static String
      getTableViewString(String commandData, HttpServletRequest req)
  {
    String peStr =
        new String("(" + commandData + ")");
    ParsedElement parsedElement = new ParsedElement(peStr);
    Hashtable params = parsedElement.getAttribs();
    return processTableViewParams(params, req);
  }

  /**
   * Same parse as getTableViewString, but the table lists every entity known to the entity engine.
   */
  public static String getEntitiesViewString(String commandData,
                                             HttpServletRequest req)
  {
    String peStr = new String("(" + commandData + ")");
    ParsedElement parsedElement = new ParsedElement(peStr);
    Hashtable params = parsedElement.getAttribs();
    return processEntitiesViewParams(params, req);
  }

  /**
   * Same parse, then processEntityViewParams chooses between the entity, entities, filter and
   * view, and filtername attributes.
   */
  public static String getEntityViewString(String commandData,
                                           HttpServletRequest req)
  {
    String peStr =
        new String("(" + commandData + ")");
    ParsedElement parsedElement = new ParsedElement(peStr);
    Hashtable params = parsedElement.getAttribs();
    return processEntityViewParams(req, params);
  }

  /**
   * Builds the applet embed markup for one entity, checking in order: session authorisation, a
   * null entity (returns an empty string), entity existence, then data source lookup and
   * availability. Each failure returns translated HTML instead of throwing, so callers can place
   * the result straight into a page or table cell. The authorisation check must come first because
   * the later steps read the session without a null check.
   */
  public static String getAELString(HttpServletRequest req,
                                    String entity,
                                    Hashtable params)
  {

    // The raw Cookie header is read here and forwarded to the applet as its Set-Cookie parameter;
    // it is null when the request carried no cookies.
    String cookie = req.getHeader("Cookie");
    // Only authorise if we have the correct session
    HttpSession session = req.getSession(false);
    if (!isAuthorised(session))
      return InserterConstants._APPLET_UNAUTHORISED_STRING;

    if (entity == null)
      return "";

    // A local factory is fetched because a static method cannot reach the instance field of the
    // same name.
    NCWTranslatorFactory _tranFactory = NCWTranslatorFactory.getInstance();
    NCWTranslator translator = _tranFactory.getTranslator(
        (Locale) session.getAttribute("login.locale"),
        "aelutils");

    // See if the entity exists in the entity engine
    // or if it's a user defined entity in the user's session
    if (!EntityEngine.getInstance().entityExists(entity) &&
        EntityEngine.getInstance().getUserEntity(entity, session) == null)
    {
      // An entity passes if either the engine knows it or the session holds a user entity of that
      // name; otherwise the escaped name fills the error table, so a<b is shown as a&lt;b.
      Object[] args =
          new Object[]
          {
          escapeHtml(entity)};
      Object[] args2 =
          new Object[]
          {
          BAD_ENTITY_ARG};
      String badEntity =
          BAD_ENTITY1 +
          translator.str("aelutils.unabledisplayaelapplets", BAD_ENTITY2t) +
          BAD_ENTITY3 +
          translator.format("aelutils.entitydoesnotexist",
                            BAD_ENTITY4t,
                            args2) +
          BAD_ENTITY5;
      return MessageFormat.format(badEntity, args);
    }

    NCWDataSourceFactory dataSourceFactory = NCWDataSourceFactory.getInstance();

    // A missing or empty datasource falls back to the factory default, and the name is written
    // back into params; since datasource is not a standard parameter it also reaches the applet
    // through writeAppletParameters.
    String dataSource = (String) params.get("datasource");

    if (dataSource == null || "".equals(dataSource))
    {
      NCWDataSource ds = dataSourceFactory.getDefaultDataSource();
      dataSource = ds.getName();
      params.put("datasource", dataSource);
    }

    NCWDataSource ds = null;

    // Any lookup exception becomes the translated unknown-data-source message with the escaped
    // name; a lookup that returns null without throwing falls through to the unavailable message
    // at the end.
    try
    {

      ds = dataSourceFactory.getDataSource(dataSource);

    }
    catch (Exception e)
    {
      String message = translator.str("datasource.message.unknown",
                               InserterConstants._DATASOURCE_UNKNOWN_STRING);

      Object[] args =
                             new Object[]
        {
        escapeHtml(dataSource)};
      return MessageFormat.format(message, args);

    }

    // Only a data source that is present and reports isInAvailable gets the applet; otherwise the
    // else branch returns the unavailable message.
    if (ds != null && ds.isInAvailable())
    {
      AppletConstants.get(AppletConstants.PORTAL_PREFIX_PARAMETER, "NCO");

      try
      {
        // The ael.refresh.mode system property, 0 when unset or not an integer, is stored as an
        // Integer under RefreshMode and passed on to the applet with the other non-standard
        // params.
        Integer RefreshMode = Integer.getInteger("ael.refresh.mode", 0);
        params.put("RefreshMode",    RefreshMode);
      }
      catch (Exception oslist)
      {
      }

      try
      {

        // Only when the eventlist.oslist.enabled system property is exactly true are the names of
        // available data sources joined with a trailing comma, so A and B give A,B, and stored as
        // datasourcenames; an exception here is printed and the applet is still built.
        if (System.getProperty("eventlist.oslist.enabled",
                               "false").equals("true"))
        {
          // write out data source attributes to the arg hashtable
          String dataSourceNames = "";

          NCWDataSource ns;
          Collection dataSources = dataSourceFactory.getDataSourcesList();

          for (Iterator it = dataSources.iterator(); it.hasNext(); )
          {
            ns = (NCWDataSource) it.next();
            String dataSourceName = ns.getName();
            if (ns.isInAvailable())
            {
              dataSourceNames += dataSourceName;
              dataSourceNames += ",";
            }
          }
          params.put("datasourcenames", dataSourceNames);

        }
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }

      // Absent options default to a 130 by 165 size, showinframe true, debug false and a black
      // foreground; background has no default and is only set when given.
      String metricLabel = getLabel(entity, session);
      String width = (String) params.get("width");
      if (width == null)
        width = "130";

      String height = (String) params.get("height");

      if (height == null)
        height = "165";

      String showInFrame = (String) params.get("showinframe");

      if (showInFrame == null)
        showInFrame = "true";

      String debug = (String) params.get("debug");

      if (debug == null)
        debug = "false";

      String foreground = (String) params.get("foreground");

      if (foreground == null)
        foreground = "#000000";

      // just pass it straight through
      String background = (String) params.get("background");

      // Starts from the standard embed parameters and adds the applet class, the jar archive list
      // and the codebase, all rooted at the request's context path, so a context of /app gives
      // /app/classes/.
      java.util.Map embedParams = Embed.getStandardParams();
      embedParams.put("EntityName", entity);
      embedParams.put("width", width);
      embedParams.put("height", height);
      embedParams.put("code", "com.velvedex.wave.applets.ael.AEL.class");

      String contextPath = req.getContextPath();
      embedParams.put("archive",
                      contextPath + "/classes/ael.jar," +
                      contextPath + "/classes/nova.jar," +
                      contextPath + "/classes/jctableK.jar," +
                      contextPath + "/classes/oromatcher.jar," +
                      contextPath + "/classes/jaxen-core.jar," +
                      contextPath + "/classes/saxpath.jar");
      embedParams.put("codebase", contextPath + "/classes/");
      embedParams.put("java_codebase", contextPath + "/classes/");

      embedParams.put("ShowInFrame", showInFrame);
      embedParams.put("Debug", debug);
      embedParams.put("MetricLabel", metricLabel);
      embedParams.put("mayscript", "true");
      embedParams.put("Foreground", foreground);
      if (background != null)
      {
        embedParams.put("Background", background);
      }

      // pass locale
      Locale locale = (Locale) session.getValue("login.locale");
      // Locale parts are sent only when the session holds a login.locale; otherwise the applet
      // gets no locale entries.
      if (locale != null)
      {
        embedParams.put("Locale-language", locale.getLanguage());
        embedParams.put("Locale-country", locale.getCountry());
        embedParams.put("Locale-variant", locale.getVariant());
      }

      // Runs after the fixed entries, so a passed-through key with the same name replaces them;
      // Set-Cookie and the plug-in messages are put afterwards and keep their values.
      writeAppletParameters(params, embedParams);
      embedParams.put("Set-Cookie", cookie);

      embedParams.put("plugin.message",
                      translator.str("getpluginunsupportedpage.java2needed",
          "The Java 2 plug-in is required to run this Active Event List applet."));
      embedParams.put("plugin.downloadmessage",
                      translator.str("getpluginunsupportedpage.download", "Plug-in"));

      return Embed.getEmbedStr(embedParams);
    }
    else
    {
      String message = translator.str("datasource.message.unavailable",
                               InserterConstants._DATASOURCE_UNAVAILABLE_STRING);
      Object[] args =
                             new Object[]
        {
        escapeHtml(dataSource)};
      return MessageFormat.format(message, args);
    }

  }

  /**
   * Copies each params entry whose key isStandardParameter rejects into the embed map under the
   * same key and value; keys are cast to String, so params must hold only String keys.
   */
  public static void writeAppletParameters(Hashtable params, java.util.Map
                                           embedParams)
  {
    Enumeration keys = params.keys();
    while (keys.hasMoreElements())
    {
      String key = (String) keys.nextElement();
      if (!isStandardParameter(key))
      {
        embedParams.put(key, params.get(key));
      }
    }
  }

  /**
   * Case-insensitive match against a fixed list, so Width or ENTITY also count as standard;
   * matching keys are kept out of the applet parameters by writeAppletParameters.
   */
  protected static boolean isStandardParameter(String name)
  {
    String[] standardParams =
        new String[]
    {
        "width",
        "height",
        "debug",
        "showinframe",
        "entityname",
        "entity",
        "entities",
        "foreground",
        "background",
        "filter",
        "view",
        "transientname"};
    for (int i = 0; i < standardParams.length; i++)
    {
      if (standardParams[i].compareToIgnoreCase(name) == 0)
        return true;
    }
    return false;
  }

  /**
   * Resolves the metric label for an entity, using Metric: when the entity is null or the engine
   * throws NoSuchEntityException. Whenever the label ends up equal to that default, by fallback or
   * because the engine returned it, the ael.uiresources translation of monitor.metric.label
   * replaces it. The session must be non-null because its locale is read.
   */
  private static String getLabel(String entity, HttpSession session)
  {
    String metricLabel;
    String defaultLabel = "Metric:";

    if (entity == null)
    {
      metricLabel = defaultLabel;
    }
    else
    {
      try
      {
        metricLabel = EntityEngine.getInstance().getEntityMetricLabel(entity,
            session);
      }
      catch (NoSuchEntityException nsee)
      {
        // user's don't have entity definitions
        // defined at the same time their AEL portlets
        // are loaded so this is not an exceptional condition
        Utility.debug(9,
                      "AELUtils.getLabel(): NoSuchEntityException for entity " +
                      entity);
        metricLabel = defaultLabel;
      }
    }

    NCWTranslator translator = NCWTranslatorFactory.getInstance().
        getTranslator(
            (Locale) session.getAttribute("login.locale"),
            "ael.uiresources");

    if (defaultLabel.equals(metricLabel))
      metricLabel = translator.str("monitor.metric.label", defaultLabel);

    return metricLabel;
  }

  /**
   * Chooses what to show in priority order: filter with view creates a dynamic transient entity,
   * else filtername registers a user transient entity, else the entity parameter, else the
   * comma-separated entities list. A failed transient registration returns the filter-or-view
   * error table at once, and having neither entity nor entities returns the missing-parameter
   * table naming entities.
   */
  private static String processEntityViewParams(HttpServletRequest req, Hashtable
                                         params)
  {

    String cookie = req.getHeader("Cookie");
    HttpSession session = req.getSession(false);
    if (session == null)
      return InserterConstants._APPLET_UNAUTHORISED_STRING;
    NCWTranslatorFactory _tranFactory = NCWTranslatorFactory.getInstance();
    NCWTranslator translator = _tranFactory.getTranslator((Locale) session.
        getAttribute("login.locale"), "aelutils");

    String entities = (String) params.get("entities");
    String entity = (String) params.get("entity");

    String filter = (String) params.get("filter");
    String view = (String) params.get("view");
    // The label is looked up from the entity parameter before any transient replaces it, and is
    // then handed to the dynamic transient.
    String metricLabel = getLabel(entity, session);
    String metricShow = (String) params.get("metric");
    String metricOf = (String) params.get("metricof");
    String transientName = (String) params.get("transientname");
    String dataSource = (String) params.get("datasource");

    String filterName = (String) params.get("filtername");
    String viewName = (String) params.get("viewname");

    // Both filter and view are needed for this route; the returned transient name replaces any
    // entity parameter.
    if (filter != null && view != null)
    {
      try
      {
        entity = createDynamicTransientEntity(transientName,
                                              filter, metricShow, metricOf,
                                              metricLabel, view, session,
                                              dataSource);
      }
      catch (Exception e)
      {
        e.printStackTrace();
        LogFile.println(
            "AELUtils.processEntityViewParams() caught exception registering transient entity.\n" +
            "filter:" + filter
            + "\n" + "view:" + view);
        Object[] args =
            new Object[]
        {
        escapeHtml(filter),
            escapeHtml(view)};
        Object[] args2 =
            new Object[]
        {
        BAD_TRANSIENT_ARG1, BAD_TRANSIENT_ARG2};

        String badTransient = BAD_TRANSIENT1 +
            translator.str("aelutils.unabledisplayaelapplets",
                           BAD_TRANSIENT2t) +
            BAD_TRANSIENT3 +
            translator.format("aelutils.filterorviewincorrect",
                              BAD_TRANSIENT4t,
                              args2) +
            BAD_TRANSIENT5;
        return MessageFormat.format(badTransient, args);
      }
    }
    else if (filterName != null)
    {

      EntityNode  entNode = null;

      try
      {
        // viewname takes priority, with the view parameter as fallback, so filtername=F with only
        // view=V registers F with V.
        if (viewName == null)
        {
          viewName = view;
        }

        // The node's view and default data source are written into params so getAELString and the
        // applet use them; the cast assumes an EntityFiltered node, and any failure, a
        // ClassCastException included, goes to the catch below.
        entNode = TransientEntityFactory.getInstance().
          registerUserTransientEntity(filterName, viewName, session, dataSource);
        entity = entNode.getName();
        // pass on the entity's view and default data source to the applet
        params.put("viewname",    entNode.getView());
        params.put("datasource",  ((EntityFiltered)entNode).getDefaultDataSource());


      }
      catch (Exception e)
      {
        LogFile.println(
            "AELUtils.processEntityViewParams() caught exception registering transient entity.\n" +
            "filter:" + filterName
            + "\n" + "view:" + viewName);
        Object[] args2 =
            new Object[]
        {
        BAD_TRANSIENT_ARG1, BAD_TRANSIENT_ARG2};

        String badTransient = BAD_TRANSIENT1 +
            translator.str("aelutils.unabledisplayaelapplets",
                           BAD_TRANSIENT2t) +
            BAD_TRANSIENT3 +
            translator.format("aelutils.filterorviewincorrect",
                              BAD_TRANSIENT4t,
                              args2) +
            BAD_TRANSIENT5;

        Object[] args =
            new Object[]
        {
        escapeHtml(filterName),
            escapeHtml(viewName)};

        return MessageFormat.format(badTransient, args);
      }

    }

    StringBuffer sb = new StringBuffer(256);
    // When both are present, entity wins over entities.
    if (entity == null && entities == null)
    {
      // out of luck
      Object[] args =
          new Object[]
      {
      "entities"};
      Object[] args2 =
          new Object[]
      {
      BAD_PARAMETERS_ARG};
      String badParms = BAD_PARAMETERS_STRING1 +
          translator.str("aelutils.unabledisplayaelapplets2",
                         BAD_PARAMETERS_STRING2t) +
          BAD_PARAMETERS_STRING3 +
          translator.format("aelutils.parammissing",
                            BAD_PARAMETERS_STRING4t,
                            args2) +
          BAD_PARAMETERS_STRING5;

      sb.append(MessageFormat.format(badParms, args));
    }
    else if (entity != null)
    {
      // an entity has been supplied or
      // an entity has been created from the filter and view parms
      sb.append(getAELString(req, entity, params));
    }
    else if (entities != null)
    {
      // StringTokenizer drops empty tokens but keeps spaces, so a,,b gives a and b, while a, b
      // gives a and " b".
      StringTokenizer st = new StringTokenizer(entities, ",");

      Vector entityNames = new Vector();

      while (st.hasMoreTokens())
      {
        String nextEntity = st.nextToken();
        entityNames.add(nextEntity);
      }

      sb.append(processAELTable(entityNames, params, req));
    }

    return sb.toString();

  }

  /**
   * Lays out one applet per cell in rows of cols cells, using 4 when the cols parameter is absent
   * or not a number. The row break happens before adding a cell once currentCol reaches cols, so
   * six entities with cols 4 give a row of four then a row of two, and an empty list gives one
   * empty row. A cols of 0 or below can match only before the first cell, so all cells share one
   * row.
   */
  private static String processAELTable(Vector entities, Hashtable params, HttpServletRequest req)
  {
    int cols = 4;
    String numColumns = (String) params.get("cols");
    if (numColumns != null)
    {
      try
      {
        cols = Integer.parseInt(numColumns);
      }
      catch (NumberFormatException e)
      {
        cols = 4;
      }
    }

    StringBuffer sb = new StringBuffer(256);
    sb.append("<TABLE CELLSPACING=5>\n");
    sb.append("<TR>\n");
    int currentCol = 0;
    for (int i = 0; i < entities.size(); i++)
    {
      if (currentCol == cols)
      {
        sb.append("</TR>\n");
        sb.append("<TR>\n");
        currentCol = 0;
      }

      sb.append("<TD ALIGN=CENTER>\n");
      sb.append(getAELString(req, (String) entities.get(i), params));
      sb.append("</TD>\n");
      currentCol++;
    }
    sb.append("</TR>\n");
    sb.append("</TABLE>\n");

    return sb.toString();
  }

  /**
   * Needs a map parameter; with one, it keeps each entity-engine name that MapBox says the map
   * contains, in engine order, and lays them out with processAELTable.
   */
  private static String processTableViewParams(Hashtable params, HttpServletRequest req)
  {
    HttpSession session = req.getSession(false);
    if (session == null)
      return InserterConstants._APPLET_UNAUTHORISED_STRING;
    NCWTranslatorFactory _tranFactory = NCWTranslatorFactory.getInstance();
    NCWTranslator translator = _tranFactory.getTranslator((Locale) session.
        getAttribute("login.locale"), "aelutils");

    StringBuffer sb = new StringBuffer(256);

    String map = (String) params.get("map");
    Vector matchedEntities = new Vector();
    if (map == null)
    {
      // out of luck
      Object[] args =
          new Object[]
      {
      "map"};
      Object[] args2 =
          new Object[]
      {
      BAD_PARAMETERS_ARG};
      String badParms = BAD_PARAMETERS_STRING1 +
          translator.str("aelutils.unabledisplayaelapplets2",
                         BAD_PARAMETERS_STRING2t) +
          BAD_PARAMETERS_STRING3 +
          translator.format("aelutils.parammissing",
                            BAD_PARAMETERS_STRING4t,
                            args2) +
          BAD_PARAMETERS_STRING5;

      sb.append(MessageFormat.format(badParms, args));
    }
    else
    {
      String[] entities = EntityEngine.getInstance().getEntityNames();

      for (int i = 0; i < entities.length; i++)
      {
        if (MapBox.getInstance().mapContainsEntity(map, entities[i]))
        {
          matchedEntities.add(entities[i]);
        }
      }

      sb.append(processAELTable(matchedEntities, params, req));
    }
    return sb.toString();
  }

  /**
   * Lists every entity-engine name with no session check of its own; each cell's getAELString
   * still checks authorisation, so an unauthorised session gets one unauthorised string per cell.
   */
  private static String processEntitiesViewParams(Hashtable params, HttpServletRequest req)
  {

    StringBuffer sb = new StringBuffer(256);

    String[] entities = EntityEngine.getInstance().getEntityNames();
    Vector ents = new Vector(entities.length);

    for (int i = 0; i < entities.length; i++)
    {
      ents.add(entities[i]);
    }
    sb.append(processAELTable(ents, params, req));

    return sb.toString();
  }



  /**
   * Checks the filter, fills metric defaults, picks a name, registers the transient with the
   * factory and returns its name. A filter containing a semicolon is not registered; in that case
   * the filter-or-view error markup is returned in place of a name. Other registration failures
   * propagate as exceptions to the caller.
   */
  private static String createDynamicTransientEntity(
      String transientName,
      String filter,
      String metricShow,
      String metricOf,
      String metricLabel,
      String view,
      HttpSession session,
      String dataSource)
      throws Exception
  {
    NCWTranslatorFactory _tranFactory = NCWTranslatorFactory.getInstance();
    NCWTranslator translator = _tranFactory.getTranslator((Locale) session.
        getAttribute("login.locale"), "aelutils");

    if (filter.indexOf(";") != -1)
    {
      LogFile.println(
          " AELUtils: createDynamicTransientEntity: failed to create transient with filter '" +
          filter + "'");
      Object[] args =
          new Object[]
      {
      escapeHtml(filter),
          escapeHtml(view)};
      Object[] args2 =
          new Object[]
      {
      BAD_TRANSIENT_ARG1, BAD_TRANSIENT_ARG2};

      String badTransient = BAD_TRANSIENT1 +
          translator.str("aelutils.unabledisplayaelapplets",
                         BAD_TRANSIENT2t) +
          BAD_TRANSIENT3 +
          translator.format("aelutils.filterorviewincorrect", BAD_TRANSIENT4t,
                            args2) +
          BAD_TRANSIENT5;

      return MessageFormat.format(badTransient, args);
    }

    // Missing metric settings default to Average of Severity.
    if (metricShow == null)
      metricShow = "Average";

    if (metricOf == null)
      metricOf = "Severity";

    // A null or empty transientName is derived by the factory from filter, view and data source;
    // dataSource is used here only for this naming and is not passed to the registration call.
    if (transientName == null || "".equals(transientName))
    {
      transientName =
          TransientEntityFactory.getTransientEntityName(filter, view, dataSource);
    }

    LogFile.println(" AELUtils: createDynamicTransientEntity: creating transient entity " +
                    transientName);

    TransientEntityFactory.getInstance().registerDynamicTransientEntity(
      transientName, filter, metricShow,
        metricOf, metricLabel, view, session);

    return transientName;
  }

  /* ---------- static AEL page authorization mechanism ---------- */

  public static boolean isAuthorised(HttpSession session)
  {
    // Grants access only when a session exists, it holds a login.name, and UserBox gives that user
    // licence band 1; a missing name or any other band denies.
    if (session == null)
      return false;

    String user = (String) session.getValue("login.name");
    if (user != null)
    {
      UserBox ub = UserBox.getInstance();
      int licenceBand = ub.getLicenceBand(user);
      // only users in licence band 1 may display the applet
      if (licenceBand == 1)
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Replaces the five HTML-special characters with entities and copies the rest, so a<b & "c"
   * becomes a&lt;b &amp; &quot;c&quot;; null stays null, and the extra 16 characters only pre-size
   * the buffer.
   */
  private static String escapeHtml(String s)
  {
    if (s == null)
      return null;
    StringBuffer sb = new StringBuffer(s.length() + 16);
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      switch (c)
      {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }


}
