/*
 * Answers one Maplet poll with a single plain-text line. It first checks the session and the
 * user's right to the map, then writes the map's modification time. Then, for each entity and data
 * source pair of the parsed map page, it writes the severity summary that EntityEngine works out
 * for that user and session. A user map is read from the session under its own name, and any other
 * map comes from MapBox. A failure on one entity writes "-1" for that entity only, and the line
 * goes on with the next pair.
 */
package com.velvedex.wave.servlets;

import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.wave.entity.EntityEngine;
import com.velvedex.wave.map.MapBox;
import com.velvedex.wave.map.ParsedMapPage;
import com.velvedex.wave.utility.DataHolder;
import com.velvedex.wave.utility.LogFile;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.Iterator;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The state of a map's entities, polled by the Maplet at /MapState/<map>: the map's modification
 * time, then for each entity/data source pair on the map "|entity\datasource:max,min,metric,flash,"
 * followed by the number of events of each severity. The Maplet reloads the map when the time
 * changes and stops polling on a reply that starts with "not auth". An entity whose data source
 * is down gets the state "-1".
 */
public class MapState extends NCOServlet {
  /**
   * Singletons are fetched once when the servlet is built and are shared by every request it
   * serves.
   */
  MapBox mapbox = MapBox.getInstance();
  EntityEngine entityengine = EntityEngine.getInstance();
  NCWDataSourceFactory dataSourceFactory = NCWDataSourceFactory.getInstance();

  public void init(ServletConfig config) throws ServletException {
    super.init(config);
  }

  public void doGet(HttpServletRequest req, HttpServletResponse res)
                       throws ServletException, IOException {
    setNoCache(res);
    res.setContentType("text/plain");

    String uri = URLDecoder.decode(req.getRequestURI(), "UTF-8");
    // The map name is everything after the servlet path and its slash; e.g. context /wave, servlet
    // /MapState and URI /wave/MapState/My%20Map decode to the name "My Map".
    String map = uri.substring((req.getContextPath() + req.getServletPath()).length() + 1);

    // getSession(false) means a poll never creates a session; a request without one gets "not
    // auth".
    HttpSession session = req.getSession(false);
    if (session == null) {
      notAuth(res);
      return;
    }
    if (!validateSession(req, res))
      return;
    String username = getUserName(req, res);

    ParsedMapPage parsedMapPage = null;
    // A user map comes only from this session, so it needs no access check; other maps must be
    // public or accessible to a known username.
    if (mapbox.isUserMap(map)) {
      parsedMapPage = (ParsedMapPage) session.getValue(map);
    } else if (mapbox.publicmap(map) || (username != null && mapbox.accessible(username, map))) {
      parsedMapPage = (ParsedMapPage) mapbox.get(map);
    }
    // A null page means either no access or a user map missing from the session; both get "not
    // auth", so the Maplet stops polling.
    if (parsedMapPage == null) {
      notAuth(res);
      return;
    }

    // The reply is encoded as UTF-8 here, whatever the response's own character encoding is.
    PrintWriter out = new PrintWriter(new BufferedWriter(
                       new OutputStreamWriter(res.getOutputStream(), "UTF-8")));
    out.print(parsedMapPage.getMapModTime());

    Iterator i = parsedMapPage.getEntityDataSourceMap().values().iterator();
    while (i.hasNext()) {
      java.util.Map description = (java.util.Map) i.next();
      String entity = (String) description.get("entity");
      String dataSource = (String) description.get("datasource");
      // A pair without a data source prints nothing after the backslash and uses the default data
      // source.
      if (dataSource == null)
        dataSource = "";
      out.print("|" + entity + "\\" + dataSource + ":");
      try {
        NCWDataSource source = "".equals(dataSource) ? dataSourceFactory.getDefaultDataSource()
                                                     : dataSourceFactory.getDataSource(dataSource);
        if (!source.isInAvailable()) {
          // continue skips the engine call, so "-1" is the whole of this entity's part.
          out.print("-1");
          continue;
        }
        DataHolder data = entityengine.getEntityDataValues(username, entity, dataSource, session);
        out.print(data.getMaxSeverity() + "," + data.getMinSeverity() + ","
                  + data.getMetric() + "," + data.getFlash());
        int[] distribution = data.getDistribution();
        // A null distribution adds nothing after the flash value.
        for (int n = 0; distribution != null && n < distribution.length; n++)
          out.print("," + distribution[n]);
      } catch (Exception e) {
        // Any exception for one entity is logged and marked "-1", and the loop carries on with the
        // other pairs.
        LogFile.println("MapState: no state for entity " + entity + " on map " + map + ": " + e.getMessage());
        out.print("-1");
      }
    }
    // One newline ends the whole reply.
    out.println();
    out.close();
  }

  private void notAuth(HttpServletResponse res) throws IOException {
    // notAuth writes through getWriter, and it is only called before the UTF-8 stream above is
    // opened.
    PrintWriter out = res.getWriter();
    out.println("not auth");
    out.close();
  }

  public String getServletInfo() {
    return "MapState Servlet";
  }
}
