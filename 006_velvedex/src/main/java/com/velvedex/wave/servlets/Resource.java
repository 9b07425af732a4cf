package com.velvedex.wave.servlets;

import com.velvedex.wave.map.MapBox;
import com.velvedex.wave.utility.StreamCopier;
import com.velvedex.wave.utility.WebtopProps;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves a map's resource files (the Maplet's images) at /Resources/<map>/<name>, from the map's
 * directory in the resources directory or else from the common resources. The resources of the
 * map "__free" are served without a session.
 */
public class Resource extends NCOServlet {
  protected static final String FREE_MAP = "__free";
  MapBox mapbox = MapBox.getInstance();

  public void init(ServletConfig config) throws ServletException {
    super.init(config);
  }

  public void doGet(HttpServletRequest req, HttpServletResponse res)
                       throws ServletException, IOException {
    String uri = URLDecoder.decode(req.getRequestURI(), "UTF-8");
    String path = uri.substring(Math.min(uri.length(), (req.getContextPath() + req.getServletPath()).length() + 1));
    int slash = path.indexOf('/');
    String map = (slash == -1) ? path : path.substring(0, slash);
    String name = (slash == -1) ? "" : path.substring(slash + 1);
    if (!isPlainName(map) || !isPlainName(name)) {
      res.sendError(HttpServletResponse.SC_NOT_FOUND);
      return;
    }

    if (!FREE_MAP.equals(map)) {
      if (!validateSession(req, res))
        return;
      if (!mapbox.isUserMap(map) && !mapbox.publicmap(map)) {
        String username = getUserName(req, res);
        if (username == null)
          return;
        if (!mapbox.accessible(username, map)) {
          res.sendError(HttpServletResponse.SC_FORBIDDEN);
          return;
        }
      }
    }

    File file = getResourceFile(map, name);
    if (file == null) {
      res.sendError(HttpServletResponse.SC_NOT_FOUND);
      return;
    }

    String mimetype = getServletContext().getMimeType(name);
    res.setContentType(mimetype == null ? "application/octet-stream" : mimetype);
    res.setContentLength((int) file.length());
    res.setDateHeader("Last-Modified", file.lastModified());
    InputStream in = new FileInputStream(file);
    try {
      StreamCopier.copy(in, res.getOutputStream());
    } finally {
      in.close();
    }
  }

  /** The map's resource file of that name, else the common one; null when there is none. */
  public static File getResourceFile(String map, String name) {
    WebtopProps props = WebtopProps.getInstance();
    File file = new File(props.getFileProperty("resources.directory") + map + File.separator + name);
    if (!file.isFile())
      file = new File(props.getFileProperty("resources.directory.common") + name);
    return file.isFile() ? file : null;
  }

  /** A name of one path segment: not empty, ".", ".." and without '/' or '\\'. */
  private static boolean isPlainName(String name) {
    return name.length() > 0 && !name.equals(".") && !name.equals("..")
      && name.indexOf('/') == -1 && name.indexOf('\\') == -1;
  }

  public String getServletInfo() {
    return "Resource Servlet";
  }
}
