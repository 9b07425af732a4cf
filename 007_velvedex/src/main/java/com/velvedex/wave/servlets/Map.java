package com.velvedex.wave.servlets;

import com.velvedex.ncw.i18n.I18NLocale;
import com.velvedex.ncw.i18n.NCWFileTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.map.MapBox;
import com.velvedex.wave.map.NoSuchMapException;
import com.velvedex.wave.map.ParsedMapPage;
import com.velvedex.wave.utility.BrowserProperties;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;
import com.velvedex.wave.utility.WebtopProps;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.Locale;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *  Servlet that serves the page embedding the java maplet for a map.
 */
public class Map extends NCOServlet {

  /**
   * Class-wide state shared by every Map servlet instance. The mutex is handed to the cached page
   * when it is created.
   */
  protected static Object _cacheFileMutex = null;
  protected static CachedMapPage  _cachedMapPage = null;
  MapBox mapbox = MapBox.getInstance();
  BrowserProperties bp = BrowserProperties.getInstance();

  static {
    _cacheFileMutex      = new Object();
    _cachedMapPage       = new CachedMapPage (_cacheFileMutex);
  }

  /**
   *  Initialise method for the Map servlet, which gets the servlets
   *  configuration details and calls the NCOSERVLet init method.
   *
   *@param  config               The ServletConfig used to configure the servlet
   *@exception  ServletException  thrown if the servlet encounters and error
   */
  public void init(ServletConfig config) throws ServletException {
    super.init(config);
  }

  /**
   *  doGet servlet method for uses with get method
   *
   *@param  req                   The HttpServletRequest object which is
   *      passed to the methid, this is the request object.
   *@param  res                   The HttpServletResponse object which is
   *      passed to the methid, this is the response object.
   *@exception  ServletException  Thrown if this servlet encounters difficulty
   *@exception  IOException       Thrown if this servlet encounters difficulty
   */
  public void doGet(HttpServletRequest req, HttpServletResponse res)
         throws ServletException, IOException {
    if (!validateSession(req, res))
      return;

    setNoCache(res);

    /*
     * try to get the first character encoding
     * if first char encoding is not supported or no first
     * character encoding then use the default character encoding
     * of utf-8.
     */
    String charencoding = null;
    // Takes the first entry of Accept-Charset. For "ISO-8859-1,utf-8;q=0.7" it uses "ISO-8859-1".
    // A missing header, a header with no comma or an unsupported name all throw, and the catch
    // then falls back to utf-8.
    try {
      charencoding = req.getHeader("Accept-Charset");
      int index = charencoding.indexOf(",");
      charencoding = charencoding.substring(0, index);
      req.setCharacterEncoding(charencoding);
    } catch (Exception e) {
      // This encoding is reused below to decode the map name, so the name is decoded in the same
      // charset the request declared.
      charencoding = "utf-8";
      req.setCharacterEncoding(charencoding);
    }

    Locale locale = I18NLocale.getLocale(req);
    String demo_dir = WebtopProps.getInstance().getFileProperty("file.base")+"demo2";
    NCWFileTranslator fileTranslator = 
        NCWTranslatorFactory.getInstance().getFileTranslator(locale, demo_dir);

    // get the name of the map from the doGet request
    String uri = req.getRequestURI();
    String servname = req.getServletPath();
    // The map name is the path after context path, servlet path and one slash. For
    // "/ctx/Map/Core%20Net" it gives "Core%20Net", which decodes to "Core Net".
    String mapname = uri.substring((req.getContextPath()+servname).length() +1);
    mapname = URLDecoder.decode(mapname,charencoding);

    bp.getUserAgent(req);
    bp.getBasicBrowserType(req);

    // Public maps skip the login and access checks entirely. Only non-public maps require a user
    // name and an access check.
    if (!mapbox.publicmap(mapname)) {
      // get the user name if there is one.
      String username = getUserName(req, res);
      // A null user name means getUserName has already handled the response, so this method only
      // returns.
      if(username == null)
        return;
        
      // if the map name is null or empty then redirect.
      if ( null == mapname || mapname.length() < 1) {
        doRedirect (req, res,
          fileTranslator.getPathName("MapNotSpecified.html"));
        return;
      }

      if(!mapbox.accessible(username, mapname)) {
        doRedirect(req,res,fileTranslator.getPathName("InaccessibleMap.html"));
        return;
      }
    }

    // The content type is set only after all redirects, because a redirect must not carry an HTML
    // body type.
    res.setContentType("text/html; charset=utf-8");

    try {
      ParsedMapPage map = mapbox.getParsedMapPage(mapname);
      PrintWriter out  = res.getWriter();

      MapParseDataSource mapParseDataSource = 
        new MapParseDataSource(req, map, mapname);

      // The shared static page cache renders the template, and MapParseDataSource fills in this
      // map's name and embedded applet.
      String pageContent =
        _cachedMapPage.getParsedOutput(mapParseDataSource, locale);

      out.println(pageContent);
      out.close();
    } catch (NoSuchMapException nsme) {
      Utility.debug(6, "No Such Map: " + nsme);
      LogFile.println("No Such Map");
    } catch (Exception e) {
      Utility.debug(3, "Map Servlet error: " + e);
    }
  }

  public String getServletInfo() {
    return "Map Servlet";
  }
}
