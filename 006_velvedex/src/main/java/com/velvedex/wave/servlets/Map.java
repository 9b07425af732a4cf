/*
 * Serves the HTML page for one named map. doGet checks the session, takes the map name from the
 * request URI and decodes it, and requires a user with access unless the map is public. It then
 * renders the parsed map through one static CachedMapPage, given a MapParseDataSource built per
 * request. Failures are only logged, which leaves the response without a body.
 */
package com.velvedex.wave.servlets;

import com.velvedex.wave.map.MapBox;
import com.velvedex.wave.map.NoSuchMapException;
import com.velvedex.wave.map.ParsedMapPage;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.Locale;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Map extends NCOServlet {
     MapBox mapbox = MapBox.getInstance();
     /**
      * Static, so every instance of this servlet shares one cached page and one lock object.
      */
     protected static Object _cacheFileMutex = null;
     protected static CachedMapPage _cachedMapPage = null;
  
     static
     {
       _cacheFileMutex = new Object();
       _cachedMapPage = new CachedMapPage( _cacheFileMutex );
     }

     public void init(ServletConfig config) throws ServletException {
       super.init(config);
     }
   
   public void doGet(HttpServletRequest req, HttpServletResponse res) 
                        throws ServletException, IOException {
     // A false result ends the request here before anything else is written.
     if(!validateSession(req, res)) return;

     setNoCache( res );

     req.setCharacterEncoding("UTF-8");
     // Null when the session never stored a locale; it is passed unchanged to the cached page
     // renderer.
     Locale locale = (Locale) req.getSession(false)
                                 .getAttribute("login.locale");
 
     String uri = req.getRequestURI();

     String servname = req.getServletPath();
     // The map name is the part of the URI after the context and servlet paths and a slash, e.g.
     // "/webtop/Map/net%20a" gives "net%20a", decoded to "net a".
     String mapname = uri.substring((req.getContextPath() + servname).length() + 1);

     // Decode the mapname
     mapname = URLDecoder.decode(mapname, "UTF-8");

     // Public maps skip the user lookup. Any other map needs a user name, and a null name stops
     // the request.
     if(!mapbox.publicmap(mapname)) {
       String username = getUserName(req, res);
       if(username == null) return;

       if(!mapbox.accessible(username, mapname)) {
         doRedirect( req, res, "/InaccessibleMap.html" );
         return;
       }
     }

     res.setContentType( InserterConstants.TEXT_HTML );

     ParsedMapPage map;
     try {
       map = mapbox.getParsedMapPage(mapname);
       PrintWriter out = res.getWriter();
       MapParseDataSource mapParseDataSource = new MapParseDataSource( map, mapname, req.getContextPath( ) );
       // The data source answers the page's map-name and embedded-applet tokens, using this
       // request's context path.
       String pageContent = _cachedMapPage.getParsedOutput( mapParseDataSource, locale );
       out.println(pageContent);
       out.close();
     } catch (NoSuchMapException nsme) {
         // A missing map leaves the content type set but writes no body.
         Utility.debug(6, new StringBuffer().append("No Such Map: ")
                                              .append(nsme).toString());

         LogFile.println("No Such Map");
 
     } catch (Exception e) {
       // Any other failure is only sent to debug output at level 3.
       Utility.debug(3, new StringBuffer().append("Map Servlet error: ")
                                          .append(e).toString());
     }
   }      
   public String getServletInfo() {
     return "Map Servlet";
   }
}
