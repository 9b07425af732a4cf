/*
 * Builds the HTML fragment that a SmartPage inserts for Active Event List applets: either an
 * applet embed tag, a grid of them, or a translated error table. The three public get*String entry
 * points each wrap the command data in parentheses, parse it into an attribute Hashtable, and pass
 * it on with the request's Cookie header and any existing session. The entity processor may first
 * register a transient entity, while the map and all-entities processors collect entity names.
 * Grids go through processAELTable, which calls getAELString once per cell. getAELString checks
 * the role, the entity and the data source, then fills an embed-parameter map that
 * Embed.getEmbedStr renders.
 */
package com.velvedex.wave.servlets;

import com.velvedex.ncw.applet.utility.Embed;
import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.i18n.I18NLocale;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.acl.UserBox;
import com.velvedex.wave.entity.EntityEngine;
import com.velvedex.wave.entity.EntityFiltered;
import com.velvedex.wave.entity.EntityNode;
import com.velvedex.wave.entity.NoSuchEntityException;
import com.velvedex.wave.entity.TransientEntityFactory;
import com.velvedex.wave.map.MapBox;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.ParsedElement;
import com.velvedex.wave.utility.Utility;
import com.velvedex.wave.view.View;
import com.velvedex.wave.view.ViewBox;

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

/**
 * Provides static methods to write the embed code for Active Event List
 * applets to the page, using parameters gathered from SmartPage command data.
 * 
 *  
 */

public class AELUtils {

    private NCWTranslatorFactory _tranFactory =
        NCWTranslatorFactory.getInstance();

    /**
     * Error tables are built in two formatting passes: the translated sentence is first formatted
     * with the *_ARG markup, then the whole table is formatted with the real values. For a missing
     * map parameter with the default text, the first pass gives "The <strong> {0} </strong>
     * parameter is missing..." and the second gives "<strong> map </strong>".
     */
    protected static final String BAD_PARAMETERS_STRING1 =
        "<table border=\"1\"><tr><th>";

    protected static final String BAD_PARAMETERS_STRING2t =
        "Unable to display AEL applet(s)";

    protected static final String BAD_PARAMETERS_STRING3 =
        "</th></tr><tr><td><p>";

    protected static final String BAD_PARAMETERS_ARG =
        "<strong> {0} </strong>";

    protected static final String BAD_PARAMETERS_STRING4t =
        "The {0} parameter is missing from the SmartPage command";

    protected static final String BAD_PARAMETERS_STRING5 =
        "</p></td></tr></table>";

    protected static final String BAD_ENTITY1 =
        "<table border=\"1\"><tr><th>";

    protected static final String BAD_ENTITY2t =
        "Unable to display AEL applet";

    protected static final String BAD_ENTITY3 = "</th></tr><tr><td><p>";

    protected static final String BAD_ENTITY_ARG =
        "<strong> {0} </strong>";

    protected static final String BAD_ENTITY4t =
        "The entity, {0} does not exist.";

    protected static final String BAD_ENTITY5 = "</p></td></tr></table>";

    protected static final String BAD_TRANSIENT1 =
        "<table border=\"1\"><tr><th>";

    protected static final String BAD_TRANSIENT2t =
        "Unable to display AEL applet";

    protected static final String BAD_TRANSIENT3 =
        "</th></tr><tr><td><p>";

    protected static final String BAD_TRANSIENT_ARG1 =
        "<br><strong>";

    protected static final String BAD_TRANSIENT_ARG2 = "{0}<br>";

    /**
     * With the default text and the two transient ARG pieces substituted in order, this becomes
     * "...incorrect.<br><strong> filter={0}<br>view". BAD_TRANSIENT5 then adds "={1}", so the
     * second pass shows the filter and the view on separate lines.
     */
    protected static final String BAD_TRANSIENT4t =
        "The filter or view is incorrect."
            + "{0} filter={1}"
            + "view";

    protected static final String BAD_TRANSIENT5 =
        "={1}</strong></p></td></tr></table>";

    /**
     * Entry point for a grid of applets for every entity on the map named by the "map" attribute.
     */
    public static String getTableViewString(String commandData, HttpServletRequest req) {

        // The Cookie header is only passed along; getSession(false) does not create a session, so
        // session may be null here and in the two sibling entry points.
        String cookie = req.getHeader("Cookie");

        HttpSession session = req.getSession(false);

        // Each entry point wraps the raw command data in parentheses in the same way before
        // ParsedElement reads its attributes, so each call works on a freshly parsed table.
        String peStr =
            new String("(" + commandData + ")");

        ParsedElement parsedElement = new ParsedElement(peStr);

        Hashtable params = parsedElement.getAttribs();

        return processTableViewParams(req, params, cookie, session);

    }

    /**
     * Entry point for a grid covering every entity the engine knows, with no filtering.
     */
    public static String getEntitiesViewString(String commandData, HttpServletRequest req) {

        String cookie = req.getHeader("Cookie");

        HttpSession session = req.getSession(false);

        String peStr =
            new String("(" + commandData + ")");

        ParsedElement parsedElement = new ParsedElement(peStr);

        Hashtable params = parsedElement.getAttribs();

        return processEntitiesViewParams(req, params, cookie, session);

    }

    /**
     * Entry point for one entity, a comma list of entities, or a transient entity built from
     * filter/view or filtername attributes.
     */
    public static String getEntityViewString(String commandData, HttpServletRequest req) {

        String cookie = req.getHeader("Cookie");

        HttpSession session = req.getSession(false);

        String peStr =
            new String("(" + commandData + ")");

        ParsedElement parsedElement = new ParsedElement(peStr);

        Hashtable params = parsedElement.getAttribs();

        return processEntityViewParams(req, params, cookie, session);

    }

    /**
     * Returns a String to be used by a Smart Page for an AEL applet.
     * <P>
     * Provides an applet reference string like: 
     *    <applet code="com.velvedex.wave.applets.ael.AEL.class" 
     *    codebase="/ncw/classes/" 
     *    archive="/ncw/classes/ael.jar,/ncw/classes/nova.jar,..." 
     *    width="130" 
     *    height="165"> 
     *    <param name="EntityName" val="entity_1" /> 
     *    <param name="MetricLabel" val="<MetricLabel>" /> 
     *    ...
     *    </applet> 
     * or an error message if the user is not logged in
     * an error message  if the parameters are invalid,
     * or an error message if the entity is invalid.
     * <P>
     * The returned String will check the
     * Request to determine if the current 
     * user is the NCW_USER role.
     * 
     * If it is not it will send a message 
     * saying that the user is not logged on.
     */

    public static String getAELString(HttpServletRequest req, String entity, Hashtable params, String cookie, HttpSession session) {

        // The role check comes before any entity lookup, so an unauthorised user only gets the
        // warning, formatted with the context path.
        if (!AELUtils.isAuthorised(req)) {
            String args[] = { req.getContextPath()};
            String warningMsg =
                MessageFormat.format(InserterConstants._APPLET_UNAUTHORISED_STRING, args);
            return warningMsg;
        }
        // A null entity yields an empty string, which leaves an empty cell when called from a
        // grid.
        if (entity == null)
            return "";
            NCWTranslator _translator = NCWTranslatorFactory.getInstance().getTranslator(I18NLocale.getLocale(req), "aelutils");

            // An entity is accepted if it exists in the engine or as a user entity in this
            // session; the error is returned only when both lookups fail.
            if (
                (!EntityEngine.getInstance().entityExists(entity))
                    &&
                        (EntityEngine.getInstance().getUserEntity(
                            entity,
                            session)
                            == null)) {
                // The entity name is HTML-escaped before formatting, so markup in command data
                // appears as text in the message.
                Object[] args = { escapeHtml(entity) };
                Object[] args2 = { BAD_ENTITY_ARG };
                String badEntity =
                    BAD_ENTITY1
                        + _translator.str(
                            "aelutils.unabledisplayaelapplets",
                            BAD_ENTITY2t)
                        + BAD_ENTITY3
                        + _translator.format("aelutils.entitydoesnotexist",
                            BAD_ENTITY4t, args2)
                        + BAD_ENTITY5;
                return MessageFormat.format(badEntity, args);
            }

            NCWDataSourceFactory dataSourceFactory =
                NCWDataSourceFactory.getInstance();

	    // When no data source is given, the one named by the entity's view is used, then the
	    // factory default; the chosen name is written into a copy of params so the applet receives
	    // it too.
	    String dataSource = (String)params.get("datasource"); 
	    if( dataSource == null || "".equals(dataSource) ) {
		NCWDataSource ds = null;
		try {
		    // Any failure in the view lookup, including a missing view, is logged and falls
		    // through to the factory default below.
		    String viewName = EntityEngine.getInstance().getEntityView(entity, session);
		    ViewBox viewbox = ViewBox.getInstance();
		    View v = (View)viewbox.getView(viewName);
		    dataSource = v.getOS();
		} 
	catch (Exception ex) {
		    LogFile.println("Error attempting to get the datasource name:" + ex.getMessage());
		}
	if( dataSource == null || "".equals(dataSource) ) {
		ds = dataSourceFactory.getDefaultDataSource();
		dataSource = ds.getName();
	    }
	    // The copy matters because processAELTable passes one params table to every cell; writing
	    // into it would make the first entity's resolved data source apply to all later entities.
	    params = (Hashtable) params.clone();
	    params.put("datasource", dataSource);
	}
	NCWDataSource ds = null;
	try {
	    // An unknown data source name returns a translated message with the escaped name instead
	    // of an applet.
	    ds = dataSourceFactory.getDataSource(dataSource);
	} catch(Exception e) {
	    Object[] args = { escapeHtml(dataSource) };
	    return MessageFormat.format(
		_translator.str("datasource.message.unknown" ,
				InserterConstants._DATASOURCE_UNKNOWN_STRING),
		args);				
	}

	// The applet is built only when the data source reports itself available; otherwise the else
	// branch at the end returns the unavailable message.
	if( ds != null && ds.isInAvailable() ) {
		try{
		    // Integer.getInteger reads the system property ael.refresh.mode and falls back to 1.
		    // Because RefreshMode is not a standard parameter, it reaches the applet through
		    // writeAppletParameters.
		    Integer refreshMode = Integer.getInteger("ael.refresh.mode", 1);
		    params.put("RefreshMode", refreshMode);
		}catch(Exception e){
		    Utility.printStackTrace(e);
		}

	try {
	    // When the eventlist.oslist.enabled property is "true", the names of the available data
	    // sources are joined with a trailing comma, for example "A,B,", and passed on as
	    // datasourcenames.
	    String optionValue = System.getProperty("eventlist.oslist.enabled", "false");
	    if(optionValue.equals("true")){
		String dataSourceNames = "";	    
            Collection dataSources = dataSourceFactory.getDataSourcesList();
            Iterator it = dataSources.iterator();
            while(it.hasNext()){
             // This loop reuses ds; the availability check above has already been made, so only
             // the list contents depend on it.
             ds = (NCWDataSource)it.next();
             String dataSourceName = ds.getName();
	     if(ds.isInAvailable()){
		 dataSourceNames += dataSourceName;
		 dataSourceNames += ",";
	     }
	 }
	 params.put("datasourcenames", dataSourceNames);
	    }
	}catch (Exception ex) {
		    Utility.printStackTrace(ex);
		}

            // The label is resolved per entity, so each grid cell can show a different metric
            // label.
            String metricLabel = getLabel(entity, session);

            // The lowercase command attributes are read here and written below under the applet's
            // own names. Defaults are a 130 by 165 applet, shown in a frame, without debug output,
            // with black foreground.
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

            // Background has no default and is only added when given.
            String background = (String) params.get("background");

            java.util.Map embedParams = Embed.getStandardParams();
            String codebasePage = Embed._pluginIEDownload;
            if (req.isSecure() && Embed._pluginIEDownload.startsWith("http://") && Embed._pluginIEDownload.length() > 7) {
            	codebasePage = new String("https://" + Embed._pluginIEDownload.substring(7));
            }
            embedParams.put("object.codebase", codebasePage);
            embedParams.put("EntityName", entity);
            embedParams.put("width", width);
            embedParams.put("height", height);
            embedParams.put(
                "code",
                "com.velvedex.wave.applets.ael.AEL.class");

            String contextPath = req.getContextPath();

            // Every jar is addressed under the web application's context path, so the tag works
            // regardless of where the application is deployed.
            embedParams.put(
                "archive",
                    contextPath + "/classes/ael.jar," + contextPath + "/classes/maplet.jar," + contextPath + "/classes/nova.jar,"
                       + contextPath + "/classes/jctableK.jar,"
                       + contextPath + "/classes/oromatcher.jar,"             
                       + contextPath + "/classes/jaxen-core.jar,"             
                       + contextPath + "/classes/icu4j-3_6.jar," 
                       + contextPath + "/classes/saxpath.jar"
            );

            embedParams.put(
                "codebase", contextPath + "/classes/");
            
            embedParams.put("java_codebase", contextPath + "/classes/");
            
            embedParams.put("context", contextPath);
            
            embedParams.put("ShowInFrame", showInFrame);
            embedParams.put("Debug", debug);
            embedParams.put("MetricLabel", metricLabel);
            embedParams.put("mayscript", "true");
            embedParams.put("Foreground", foreground);
            embedParams.put("name", "ael");
            if (background != null)
                embedParams.put("Background", background);

            // The request locale is split into its three parts so the applet can rebuild it.
            Locale locale = I18NLocale.getLocale(req);
            if (locale != null) {
                embedParams.put("Locale-language", locale.getLanguage());
                embedParams.put("Locale-country", locale.getCountry());
                embedParams.put("Locale-variant", locale.getVariant());
            }

            //finish the embed params
            writeAppletParameters(params, embedParams);

            // The plug-in messages are set after the pass-through step, so command data cannot
            // replace them.
            embedParams.put(
                "plugin.message",
                _translator.str(
                    "getpluginunsupportedpage.java2needed",
                    "The Java 2 plug-in is required to run this Active Event List applet."));
            embedParams.put(
                "plugin.downloadmessage",
                _translator.str("getpluginunsupportedpage.download",
                "Plug-in"));

            // processEntityViewParams stores Boolean.TRUE under this key. The pass-through copies
            // that object, and this line replaces it with the string "true".
            if(params.containsKey("refreshtransiententities")){
                embedParams.put("refreshtransiententities", "true");
            }
            
            return Embed.getEmbedStr(embedParams);
        } else { //if isInAvailable
            Object[] args = { escapeHtml(dataSource) };
            return MessageFormat.format(
                _translator.str("datasource.message.unavailable", 
                                InserterConstants._DATASOURCE_UNAVAILABLE_STRING),
                args);            
        } //if isInAvailable

    }

    /**
     * Provide parameters to the applet embed params that are
     * not standard parameters. This allows users to pass
     * AEL alerts in as parameters  (like SeverityImages) and
     * to override any of the default or hard-coded  applet parameters.
     */
    public static void writeAppletParameters(Hashtable params, java.util.Map embedParams) {

        // Keys are copied with their original case, while the standard-name check ignores case.
        // For example, "Width" is treated as width and is not copied, but "SeverityImages" is
        // copied as is.
        Enumeration keys = params.keys();

        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();

            if (!isStandardParameter(key))
                //write any alert params to the applet tag
                embedParams.put(key, params.get(key));
        }
    }

    /**
     * Tells you if the name reffers  to a parameter that
     * is handled differently by AELUtils or AEL. The Standard
     * parameters are parameters that have pre or post processing
     * where as AEL parameters are all optional and simply piped
     * through by AELUtils.java
     * @param name the name of the parameter to check
     * @return true if the name is a standard parameter
     */
    protected static boolean isStandardParameter(String name) {
        // These names are consumed by AELUtils itself and are never copied to the applet.
        // "datasource", "cols", "map" and "metric" are not in the list, so they do reach the
        // applet.
        String standardParams[] =
            { "width",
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
                "transientname"
};
        // A linear, case-insensitive scan; the first match returns true.
        for (int i = 0; i < standardParams.length; i++)
            if (standardParams[i].compareToIgnoreCase(name) == 0)
                return true;
        return false;
    }

    /**
     * Gets the label for the metic represented in the table. 
     * The value is an entity attribute, but if this is 
     * not defined, then the translated default "Metric:" label is returned.
     */

    private static String getLabel(String entity, HttpSession session) {

        // The label stays untranslated unless it equals this default. A stored label that is
        // literally "Metric:" is therefore translated too, while a null label from the engine is
        // returned as null.
        String defaultLabel = "Metric:";

        String metricLabel = null;

        if (entity == null)
            metricLabel = defaultLabel;
        else {
            try {
                metricLabel =
                    EntityEngine.getInstance().getEntityMetricLabel(
                        entity,
                        session);
            } catch (NoSuchEntityException nsee) {
                // A missing entity is logged only at debug level 9 and falls back to the default
                // label.
                Utility.debug(9, "AELUtils.getLabel(): NoSuchEntityException for entity "+ entity);
                metricLabel = defaultLabel;
            }
        }

        // This uses the session locale rather than the request locale used by getAELString.
        NCWTranslator _tran = NCWTranslatorFactory.getInstance().getTranslator(I18NLocale.getLocale(session), "ael.uiresources");

        //if metricLabel equals defaultLabel then translate
        // metricLabel before updating the html table
        if (defaultLabel.equals(metricLabel)) {
            metricLabel = _tran.str("monitor.metric.label", defaultLabel);
        }

        return (metricLabel);
    }

    private static String processEntityViewParams(HttpServletRequest req, Hashtable params, String cookie, HttpSession session) {

        NCWTranslator _translator = NCWTranslatorFactory.getInstance().getTranslator(I18NLocale.getLocale(session), "aelutils");

        String entities = (String) params.get("entities");
        String entity = (String) params.get("entity");

        String filter = (String) params.get("filter");
        String view = (String) params.get("view");

        // The label comes from the original entity attribute, before a transient entity may
        // replace entity below.
        String metricLabel = getLabel(entity, session);
        String metricShow = (String) params.get("metric");
        String metricOf = (String) params.get("metricof");
        String transientName = (String) params.get("transientname");
        String dataSource = (String) params.get("datasource");
	String filterName = (String) params.get("filtername");
	String viewName = (String) params.get("viewname");

        // create transient entity from filter and view
        if ((filter != null) && (view != null)) {
            try {
                entity =
                    createDynamicTransientEntity(
                        transientName,
                        filter,
                        metricShow,
                        metricOf,
                        metricLabel,
                        view,
                        session,
			dataSource);
                // The flag is put into the parsed table so that getAELString later adds
                // refreshtransiententities to the embed tag.
                params.put("refreshtransiententities", Boolean.TRUE);
            } catch (Exception e) {
                Utility.printStackTrace(e);
                LogFile.println(
                    "AELUtils.processEntityViewParams() caught exception"
                        + " registering transient entity.\nfilter:"
                        + filter
                        + "\nview:"
                        + view);

                // Filter and view are escaped here before being placed in the error table; the
                // first pass fills in the markup, the second pass fills in these values.
                Object[] args = { escapeHtml(filter), escapeHtml(view) };
                Object[] args2 = { BAD_TRANSIENT_ARG1, BAD_TRANSIENT_ARG2};

                String badTransient =
                    BAD_TRANSIENT1
                        + _translator.str(
                            "aelutils.unabledisplayaelapplets",
                            BAD_TRANSIENT2t)
                        + BAD_TRANSIENT3
                        + _translator.format("aelutils.filterorviewincorrect",
                            BAD_TRANSIENT4t, args2)
                        + BAD_TRANSIENT5;

                return MessageFormat.format(badTransient, args);
            }
        } else if (filterName != null) {
            try {
		// viewname falls back to the view attribute, which may also be null.
		if( viewName == null ) {
		    viewName = view; 
		}
		
		EntityNode entNode;

		TransientEntityFactory.getInstance();
                entNode =
                    TransientEntityFactory.registerUserTransientEntity(
                        filterName,
                        viewName,
                        session,
			dataSource);
		// The registered node's name, view and default data source replace the request values.
		// Because datasource is now set, getAELString uses it instead of resolving one from the
		// view.
		entity = entNode.getName();
		params.put("viewname", entNode.getView());
		// The cast assumes a filtered entity; if it fails, the exception is handled by the catch
		// below, which returns the same filter-or-view error.
		params.put("datasource", ((EntityFiltered)entNode).getDefaultDataSource());
            } catch (Exception e) {
                LogFile.println(
                    "AELUtils.processEntityViewParams() caught exception"
                        + " registering transient entity.\nfilter:"
                        + filterName
                        + "\nview:"
                        + viewName);

                Object[] args = { escapeHtml(filterName), escapeHtml(viewName) };
                Object[] args2 = { BAD_TRANSIENT_ARG1, BAD_TRANSIENT_ARG2};

                String badTransient =
                    BAD_TRANSIENT1
                        + _translator.str(
                            "aelutils.unabledisplayaelapplets",
                            BAD_TRANSIENT2t)
                        + BAD_TRANSIENT3
                        + _translator.format("aelutils.filterorviewincorrect",
                            BAD_TRANSIENT4t, args2)
                        + BAD_TRANSIENT5;

                return MessageFormat.format(badTransient, args);
            }
	}

        StringBuffer sb = new StringBuffer(256);

        // Having neither entity nor entities is reported as a missing "entities" parameter. When
        // both are present, entity wins.
        if (entity == null && entities == null) {
            Object[] args = { "entities"};

            Object[] args2 = { BAD_PARAMETERS_ARG };

            String badParms =
                BAD_PARAMETERS_STRING1
                    + _translator.str(
                        "aelutils.unabledisplayaelapplets2",
                        BAD_PARAMETERS_STRING2t)
                    + BAD_PARAMETERS_STRING3
                    + _translator.format("aelutils.parammissing",
                        BAD_PARAMETERS_STRING4t, args2)
                    + BAD_PARAMETERS_STRING5;
            sb.append(MessageFormat.format(badParms, args));
        } else if (entity != null) {
            sb.append(
                getAELString(req, entity, params, cookie, session));
        } else if (entities != null) {
            // StringTokenizer skips empty tokens and keeps spaces, so "a,,b" gives "a" and "b",
            // while "a, b" gives "a" and " b".
            StringTokenizer st = new StringTokenizer(entities, ",");

            Vector entityNames = new Vector();

            while (st.hasMoreTokens()) {

                String nextEntity = st.nextToken();

                entityNames.add(nextEntity);
            }

            sb.append(
                processAELTable(
                    req,
                    entityNames,
                    params,
                    cookie,
                    session));
        }

        return sb.toString();
    }

    private static String processAELTable(
        HttpServletRequest req,
        Vector entities,
        Hashtable params,
        String cookie,
        HttpSession session) {

        // The cols attribute sets cells per row; a missing or non-numeric value gives 4.
        int cols = 4;

        String numColumns = (String) params.get("cols");

        if (numColumns != null) {
            try {
                cols = Integer.parseInt(numColumns);
            } catch (NumberFormatException e) {
                cols = 4;
            }
        }

        StringBuffer sb = new StringBuffer(256);

        sb.append("<TABLE CELLSPACING=5>\n");
        sb.append("<TR>\n");

        int currentCol = 0;

        // A row is closed only before a cell that would exceed cols. For example, 6 entities with
        // cols 4 give a row of 4 and a row of 2. With cols 0, an empty row comes first and all
        // cells follow in one row; a negative value puts every cell in one row. An empty list
        // gives a table with one empty row.
        for (int i = 0; i < entities.size(); i++) {
            if (currentCol == cols) {
                sb.append("</TR>\n");
                sb.append("<TR>\n");
                currentCol = 0;
            }

            sb.append("<TD ALIGN=CENTER>\n");
            // Every cell receives the same params table; getAELString copies it before adding a
            // resolved datasource.
            sb.append(
                    
                getAELString(
                    req,
                    (String) entities.get(i),
                    params,
                    cookie,
                    session));
            sb.append("</TD>\n");

            ++currentCol;
        }

        // Close out the current row
        sb.append("</TR>\n");
        sb.append("</TABLE>\n");

        return sb.toString();
    }

    private static String processTableViewParams(HttpServletRequest req, Hashtable params, String cookie, HttpSession session) {

        NCWTranslator _translator = NCWTranslatorFactory.getInstance().getTranslator(I18NLocale.getLocale(session), "aelutils");

        StringBuffer sb = new StringBuffer(256);

        String map = (String) params.get("map");

        Vector matchedEntities = new Vector();

        // Without a map name nothing is looked up and only the missing-parameter table is
        // returned.
        if (map == null) {
            Object[] args = { "map"};

            Object[] args2 = { BAD_PARAMETERS_ARG };

            String badParms =
                BAD_PARAMETERS_STRING1
                    + _translator.str(
                        "aelutils.unabledisplayaelapplets2",
                        BAD_PARAMETERS_STRING2t)
                    + BAD_PARAMETERS_STRING3
                    + _translator.format("aelutils.parammissing",
                        BAD_PARAMETERS_STRING4t, args2)
                    + BAD_PARAMETERS_STRING5;
            sb.append(MessageFormat.format(badParms, args));
        } else {
            // Every known entity is tested against the map, and matches keep the engine's order.
            String[] entities = EntityEngine.getInstance().getEntityNames();
            for (int i = 0; i < entities.length; i++)
                if (MapBox.getInstance().mapContainsEntity(map, entities[i]))
                    matchedEntities.add(entities[i]);

            sb.append(
                processAELTable(
                    req,
                    matchedEntities,
                    params,
                    cookie,
                    session));
        }

        return sb.toString();
    }

    private static String processEntitiesViewParams(HttpServletRequest req, Hashtable params, String cookie, HttpSession session) {

        StringBuffer sb = new StringBuffer(256);

        // The array is copied into a Vector only because processAELTable takes one.
        String[] entities = EntityEngine.getInstance().getEntityNames();

        Vector ents = new Vector(entities.length);

        for (int i = 0; i < entities.length; i++)
            ents.add(entities[i]);

        sb.append(processAELTable(req, ents, params, cookie, session));

        return sb.toString();
    }

    /**
     *  Register a Dynamic Transient Entity (if transientName is null or empty,
     * then register one with a name based on the filter/view).
     */
    private static String createDynamicTransientEntity(String transientName, String filter, String metricShow, String metricOf, String metricLabel, String view, HttpSession session, String dataSource) throws Exception {

        NCWTranslator _translator = NCWTranslatorFactory.getInstance().getTranslator(I18NLocale.getLocale(session), "aelutils");

        // A filter containing a semicolon is logged and is not registered.
        if (filter.indexOf(";") != -1) {
            LogFile.println(
                " AELUtils: createDynamicTransientEntity: failed to create transient with filter '"
                    + filter
                    + "'");
            Object[] args = { filter, view };
            Object[] args2 = { BAD_TRANSIENT_ARG1, BAD_TRANSIENT_ARG2};

            String badTransient =
                BAD_TRANSIENT1
                    + _translator.str(
                        "aelutils.unabledisplayaelapplets",
                        BAD_TRANSIENT2t)
                    + BAD_TRANSIENT3
                    + _translator.format("aelutils.filterorviewincorrect",
                        BAD_TRANSIENT4t, args2)
                    + BAD_TRANSIENT5;

            return MessageFormat.format(badTransient, args);
        }

        // Missing metric settings default to "Average" of "Severity".
        if (metricShow == null)
            metricShow = "Average";

        if (metricOf == null)
            metricOf = "Severity";

        // Without an explicit name, TransientEntityFactory derives one from filter, view and data
        // source, so the same request yields the same name.
        if (transientName == null || ("".equals(transientName)))
            transientName =
                TransientEntityFactory.getTransientEntityName(
                    filter,
                    view,
		    dataSource);

        LogFile.println(
            " AELUtils: createDynamicTransientEntity: creating transient entity "
                + transientName);

        TransientEntityFactory.getInstance();
        TransientEntityFactory.registerDynamicTransientEntity(
            transientName,
            filter,
            metricShow,
            metricOf,
            metricLabel,
            view,
            session);

        return transientName;

    }

    /**
     * The check is delegated to the servlet container's role mapping for the NCW_USER role.
     */
    public static boolean isAuthorised(HttpServletRequest req) {
        return (req.isUserInRole(UserBox.NCW_USER));
    }

    /**
     * Null passes through. Only &, <, >, double quote and single quote are replaced; for example,
     * "a<b" becomes "a&lt;b". The extra 16 in the buffer size is only the starting capacity.
     */
    private static String escapeHtml(String s) {
        if (s == null)
            return null;
        StringBuffer out = new StringBuffer(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

}
