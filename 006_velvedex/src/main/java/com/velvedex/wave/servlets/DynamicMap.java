/*
 * Serves GET requests that delete dynamic maps from the shared MapBox, either one map named by the
 * "mapname" parameter or every dynamic map, chosen by the "action" parameter. Each reply is a
 * single localised text line that begins with the number of maps removed. Any other action value,
 * including a missing one, removes nothing and returns a fixed message. A static mutex and
 * CachedMapPage are built once when the class loads and are shared by every instance.
 */
package com.velvedex.wave.servlets;

import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.map.MapBox;
import com.velvedex.wave.map.ParsedMapPage;
import com.velvedex.wave.utility.BrowserProperties;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet allows the deletion of a dynamic map of a given
 * name or all dynamic maps from the map box.
 */
public class DynamicMap extends NCOServlet
{
    /**
     * Source of the translator that localises the reply text for the caller's locale.
     */
    private NCWTranslatorFactory _tranFactory =
        NCWTranslatorFactory.getInstance();

    /**
     * Created in the static block below and handed to the CachedMapPage, so both static objects
     * refer to the same lock object across all requests.
     */
    protected static Object _cacheFileMutex = null;

    protected static CachedMapPage _cachedMapPage = null;

    // Static initialiser for objects that should be shared between requests
    static
    {
        _cacheFileMutex = new Object();

        _cachedMapPage = new CachedMapPage(_cacheFileMutex);
    }

    /**
     * Singleton map store; every instance works on the same dynamic maps.
     */
    MapBox mapbox = MapBox.getInstance();

    BrowserProperties bp = BrowserProperties.getInstance();

    /**
     * Request parameter names; an absent parameter is treated as the empty string rather than
     * null.
     */
    static protected String PARAMETERNAME_MAPNAME = "mapname";
    static protected String PARAMETERNAME_ACTION = "action";
    static protected String PARAMETERNAME_MAPBASEURL="mapbaseurl";

    /**
     * Suffix appended after the numeric count, so the reply reads like "2 map(s) removed."
     */
    final static protected String REMOVE_SUCESS = " map(s) removed.";
    final static protected String REMOVE_UNSUCESS =
        "No map removed. Please check action parameter";

    //Contructor takes no args
    public DynamicMap()
    {
    }

    public void init(ServletConfig config)
        throws ServletException
    {
    }

    /**
     * Checks the session, reads the two parameters, then runs at most one branch, each of which
     * writes one line, closes the writer and returns.
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException
    {
        // Ensure that the request has a valid session, if not redirect
        if (!validateSession(req, res))
        {
            return;
        }

        // The locale comes from the "login.locale" attribute of the existing session.
        NCWTranslator translator =
            _tranFactory.getTranslator((Locale)req.getSession(false)
                .getAttribute("login.locale"),
                "dynamicmap");
        req.setCharacterEncoding("UTF-8");

        res.setContentType(InserterConstants.TEXT_HTML);

        PrintWriter out = res.getWriter();
        setNoCache(res);

        String removedMessage;

        // first get paramaters
        String mapname = "";
        String action = "";

        if (req.getParameter(PARAMETERNAME_MAPNAME) != null)
        {
            mapname = req.getParameter(PARAMETERNAME_MAPNAME);
        }
        if (req.getParameter(PARAMETERNAME_ACTION) != null)
        {
            action = req.getParameter(PARAMETERNAME_ACTION);
        }

        // The action match ignores case, so "Remove" and "REMOVE" both select this branch; an
        // absent mapname is passed on as the empty string.
        if (action.equalsIgnoreCase("remove"))
        {
            //Remove a map of mapname
            ParsedMapPage removedMap = mapbox.deleteDynamicMap(mapname);

            if (removedMap != null)
            {
                // A non-null result means a map of that name existed and was deleted, giving "1
                // map(s) removed."
                removedMessage =
                    1
                        + translator.str("dynamicmap.mapremoved",
                            REMOVE_SUCESS);

                out.println(removedMessage);
            }
            else
            {
                // Nothing matched the name, so the same message is sent with a count of 0 instead
                // of an error.
                removedMessage =
                    0
                        + translator.str("dynamicmap.mapremoved",
                            REMOVE_SUCESS);

                out.println(removedMessage);
            }

            out.close();

            return;
        }

        // The length of the returned array gives the count; for example, three deleted maps give
        // "3 map(s) removed."
        if (action.equalsIgnoreCase("removeall"))
        {
            //Remove all map
            ParsedMapPage[] removedMaps = mapbox.deleteAllDynamicMaps();

            removedMessage =
                removedMaps.length
                    + translator.str("dynamicmap.mapremoved",
                        REMOVE_SUCESS);

            out.println(removedMessage);

            out.close();

            return;
        }

        // Reached for any action other than remove or removeall, and for no action at all.
        out.println(translator.str("dynamicmap.mapremoved",
            REMOVE_UNSUCESS));

        out.close();
    }

    public String getServletInfo()
    {
        return "DynamicMap Servlet";
    }

}
