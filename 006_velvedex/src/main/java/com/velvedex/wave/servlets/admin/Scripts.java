/*
 * Serves JavaScript files from the admin scripts directory to admin users, mapping a request for
 * /Admin/scripts/name to a file under the configured base path. init sets the base path, doGet
 * checks access and takes the name from the URI, getFile confines the name to the base directory,
 * and serveFile streams the file. Each refusal, from the access check to a missing file, answers
 * with status 404 and no body.
 */
package com.velvedex.wave.servlets.admin;

import com.velvedex.wave.utility.Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Scripts extends NCOAdminServlet
{
  /**
   * Static, so the path set by the last init is shared by every instance.
   */
  private static String _fileBase = "";
  private final static String _BASE_BINDING = "/Admin/scripts/";
  /**
   * Length of /Admin/scripts/, 15 characters, stripped from the URI to get the file name.
   */
  private final static int _BASE_LEN = _BASE_BINDING.length();

  public void init(ServletConfig config) throws ServletException
  {
    super.init(config);
    // Reads the admin.scripts setting, with the given default when it is not set.
    _fileBase = Utility.expandPath("admin.scripts", "%%/config/system/scripts");
  }

  public void doGet(HttpServletRequest req, HttpServletResponse res)
                    throws ServletException, IOException
  {
    if(!validateSession(req, res))
      return;

    String username = getUserName(req, res);

    // Users without admin rights get the same 404 as a missing file.
    if ( (username == null) || (!isUserAdmin(req, res) ) )
    {
      fileNotFound(res);
      return;
    }

    // Removes the context path so the URI starts at /Admin/; /ctx/Admin/scripts/menu.js becomes
    // /Admin/scripts/menu.js, and getFileName then returns menu.js.
    String uri = req.getRequestURI().substring(req.getContextPath().length());

    // Assumes the URI within the context starts with /Admin/scripts/; a shorter URI throws
    // StringIndexOutOfBoundsException.
    String fileName = getFileName(uri);
    serveFile(req, res, fileName);
  }

  /**
   * Writes the script file to the response; outside debug mode,
   * comment lines and empty lines are left out.
   */
  private void serveFile(HttpServletRequest req, HttpServletResponse res,
                         String fileName)
                         throws ServletException, IOException
  {
    File       file = null;
    String     line = null;
    PrintWriter out = null;
    BufferedReader in = null;

    try
    {
      // Any failure to resolve the file, including the containment checks, becomes a 404.
      file = getFile(req, res, fileName);
    }
    catch (Exception Ex)
    {
      if (Utility.debug())
        Ex.printStackTrace();
      fileNotFound(res);
      return;
    }

    out = res.getWriter();

    res.setContentType("text/javascript");

    in = new BufferedReader(new FileReader(file));

    // In debug mode every line is sent; otherwise lines whose first two characters are // and
    // zero-length lines are dropped, and the rest are sent as read.
    if (Utility.debug())
    {
      while((line = in.readLine() ) !=  null)
      {
        out.println(line);
      }
    } else
    {
      while((line = in.readLine() ) !=  null)
      {
        line.trim();

        if(!line.startsWith("//") && line.length() > 0)
        {
          out.println(line);
        }
      }
    }

    in.close();
    out.close();
  }

  private File getFile(HttpServletRequest req, HttpServletResponse res,
                       String         fileName)
                       throws ServletException, IOException, FileNotFoundException
  {
    File file = null;

    Utility.debug(4,
      "Getting administration script: " +
      _fileBase + File.separator + fileName
    );

    // Rejects any name containing /.. before touching the file system.
    if (fileName.indexOf("/..") != -1)
      throw new FileNotFoundException();

    file = new File(_fileBase + File.separator + fileName);

    // Both paths are canonical, so symbolic links and .. segments are resolved before the
    // containment check.
    File baseDir = new File(_fileBase + File.separator).getCanonicalFile();

    if (!isWithin(baseDir, file.getCanonicalFile()))
      throw new FileNotFoundException();

    if (file.isDirectory())
      throw new FileNotFoundException();

    if (!file.isFile())
      throw new FileNotFoundException();

    return file;
  }

  /**
   * Adds a trailing separator before the prefix test so a sibling such as /opt/scriptsX/a.js is
   * not taken as inside /opt/scripts.
   */
  private static boolean isWithin(File baseDir, File file)
  {
    String basePath = baseDir.getPath();

    if (!basePath.endsWith(File.separator))
      basePath = basePath + File.separator;

    return file.getPath().startsWith(basePath);
  }

  private String getFileName(String uri)
  {
    return uri.substring(_BASE_LEN);
  }

  private void fileNotFound(HttpServletResponse res)
  {
    // Sets the status only; no body is written.
    res.setStatus(res.SC_NOT_FOUND);
  }
}
