/*
 * Servlet that, on GET, checks the session, then removes dynamic maps from the shared MapBox
 * according to the action parameter and writes a localized count message as UTF-8 HTML. Action
 * remove deletes the map named by mapname, removeall deletes all of them, and any other or missing
 * action writes the unsuccessful message with a count of zero. Each branch closes the writer and
 * returns, so only one message is written per request.
 */
package com.velvedex.wave.servlets;

import com.velvedex.ncw.i18n.I18NLocale;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.map.MapBox;
import com.velvedex.wave.map.ParsedMapPage;
import com.velvedex.wave.utility.BrowserProperties;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This Servlet removes dynamic maps from the map box, either a single map
 * named by the request or all of them.
 *<p>
 *
 */

public class DynamicMap extends NCOServlet
{
    private NCWTranslatorFactory _tranFactory = NCWTranslatorFactory.getInstance();
    MapBox mapbox = MapBox.getInstance();

    BrowserProperties bp = BrowserProperties.getInstance();

    protected static Object _cacheFileMutex = null;

    /**
     * Static initializers run in source order, so this block runs before _cachedMapPage is created
     * and hands it a non-null mutex.
     */
    static
    {
        _cacheFileMutex = new Object();
    }

    protected static CachedMapPage _cachedMapPage = new CachedMapPage(
            _cacheFileMutex);

    public void init(ServletConfig config) throws ServletException
    {
    }

    protected static String PARAMETERNAME_MAPNAME = "mapname";

    protected static String PARAMETERNAME_ACTION = "action";

    protected static String PARAMETERNAME_MAPBASEURL = "mapbaseurl";

    public void doGet(final HttpServletRequest req,
            final HttpServletResponse res) throws ServletException, IOException
    {
        if (!validateSession(req, res))
            return;

        final NCWTranslator trans = _tranFactory.getTranslator(I18NLocale
                .getLocale(req), "dynamicmap");
        // The encoding is set before any getParameter call, since request parameters are decoded
        // on first read.
        req.setCharacterEncoding("UTF-8");
        // Set before getWriter so the writer encodes its output as UTF-8.
        res.setContentType("text/html; charset=utf-8");
        final PrintWriter out = res.getWriter();

        // Prevent page caching by the proxy and browser
        setNoCache(res);

        // Absent parameters become empty strings so the case-insensitive comparisons below never
        // meet null.
        String mapname = "";
        if (req.getParameter(PARAMETERNAME_MAPNAME) != null)
        {
            mapname = req.getParameter(PARAMETERNAME_MAPNAME);
        }

        String action = "";
        if (req.getParameter(PARAMETERNAME_ACTION) != null)
        {
            action = req.getParameter(PARAMETERNAME_ACTION);
        }

        if (action.equalsIgnoreCase("remove"))
        {
            final ParsedMapPage removedMap = mapbox.deleteDynamicMap(mapname);
            // A non-null result means the named map was found and removed, reported as a count of
            // one; otherwise the count is zero.
            if (removedMap != null)
            {
                out.println(trans.format("dynamicmap.mapremoved", REMOVE_SUCESS,
                        new Object[]
                        {
                            "1" }));
            }
            else
            {
                out.println(trans.format("dynamicmap.mapremoved", REMOVE_SUCESS,
                        new Object[]
                        {
                            "0" }));
            }

            out.close();

            return;
        }

        if (action.equalsIgnoreCase("removeall"))
        {
            final ParsedMapPage[] removedMaps = mapbox.deleteAllDynamicMaps();

            // The count is the length of the array of removed maps, passed as text.
            out.println(trans.format("dynamicmap.mapremoved", REMOVE_SUCESS,
                    new Object[]
                    {
                        removedMaps.length + "" }));

            out.close();

            return;
        }

        out.println(trans.format("dynamicmap.mapremoved", REMOVE_UNSUCESS,
                new Object[]
                {
                    "0" }));

        out.close();
    }

    protected static final String REMOVE_SUCESS = "{0} map(s) removed.";

    protected static final String REMOVE_UNSUCESS = "No map removed. Please check action parameter";

    public String getServletInfo()
    {
        return "DynamicMap Servlet";
    }
}
