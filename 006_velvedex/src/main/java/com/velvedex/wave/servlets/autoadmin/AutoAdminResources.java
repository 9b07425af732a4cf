/*
 * Serves and stores the map editor's image files through the shared ResourceBox and the Resource
 * lookup. Both doGet and doPut first refuse a request with no existing session, then dispatch on
 * OperationType. A GET either joins the map's resource names or streams one file found by
 * resourceFile. A PUT splits "map/name", reads the whole body into memory, makes sure the map's
 * resource directory exists and then adds the bytes.
 */
package com.velvedex.wave.servlets.autoadmin;

import com.velvedex.wave.map.ResourceBox;
import com.velvedex.wave.servlets.NCOServlet;
import com.velvedex.wave.servlets.Resource;
import com.velvedex.wave.utility.StreamCopier;
import com.velvedex.wave.utility.Utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The map editor's images: GET with OperationType getMapResourceList (the map's and the common
 * resource names, separated by ';') or getMapResource (ParameterName "map,name": the file, with
 * its content type); PUT with OperationType PutImage (ParameterName "map/name", the file as body)
 * stores an image in the map's resources and answers "1".
 */
public class AutoAdminResources extends NCOServlet {

    /**
     * Taken once in the constructor; the list in doGet and the store in doPut both go through it.
     */
    ResourceBox resbox;

    public AutoAdminResources()
    {
      resbox = ResourceBox.getInstance();
    }

    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

    public String getServletInfo() {
        return "AutoAdmin Resources";
    }

    public void doGet(HttpServletRequest req, HttpServletResponse res)
                       throws ServletException, IOException {
        req.setCharacterEncoding("UTF-8");
        setNoCache(res);

        String opType = req.getParameter("OperationType");
        String paramName = req.getParameter("ParameterName");

        // getSession(false) never creates a session, so a caller that has not signed in gets 403
        // before any resource is read.
        if (req.getSession(false) == null) {
            res.sendError(HttpServletResponse.SC_FORBIDDEN);
            return;
        }

        try {
            if ("getMapResourceList".equals(opType) && paramName != null) {
                String[] resources = resbox.getResources(paramName);
                StringBuffer sb = new StringBuffer();
                // Joins with ';' between names only: {"a.gif","b.png"} gives "a.gif;b.png", and an
                // empty array gives an empty line.
                for (int i = 0; i < resources.length; i++) {
                    if (i != 0)
                        sb.append(";");
                    sb.append(resources[i]);
                }
                res.setContentType("text/plain; charset=UTF-8");
                PrintWriter out = res.getWriter();
                out.println(sb.toString());
                out.close();
            } else if ("getMapResource".equals(opType) && paramName != null && paramName.indexOf(',') != -1) {
                // Splits at the first comma: "Network,logo.gif" gives map "Network" and name
                // "logo.gif"; any later commas stay in the name.
                String map = paramName.substring(0, paramName.indexOf(','));
                String name = paramName.substring(paramName.indexOf(',') + 1);
                File file = resourceFile(map, name);
                if (file == null) {
                    res.sendError(HttpServletResponse.SC_NOT_FOUND);
                    return;
                }
                // The type comes from the name's extension as the servlet context maps it; an
                // unknown one is sent as application/octet-stream.
                String mimetype = getServletContext().getMimeType(name);
                res.setContentType(mimetype == null ? "application/octet-stream" : mimetype);
                InputStream in = new FileInputStream(file);
                try {
                    StreamCopier.copy(in, res.getOutputStream());
                } finally {
                    in.close();
                }
            } else {
                res.sendError(HttpServletResponse.SC_BAD_REQUEST);
            }
        } catch (Exception e) {
            if (Utility.debug())
                e.printStackTrace();
            // Any failure in either branch, including one from ResourceBox or the copy, is
            // answered as 404; the stack trace is printed only in debug mode.
            res.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
    }

    public void doPut(HttpServletRequest req, HttpServletResponse res)
                       throws ServletException, IOException {
        setNoCache(res);

        String opType = req.getParameter("OperationType");
        String target = req.getParameter("ParameterName");

        if (req.getSession(false) == null) {
            res.sendError(HttpServletResponse.SC_FORBIDDEN);
            return;
        }
        if (!"PutImage".equals(opType) || target == null) {
            res.sendError(HttpServletResponse.SC_BAD_REQUEST);
            return;
        }

        String result = "0";
        // Takes the last separator of either kind: "Network/logo.gif" gives slash 7, map "Network"
        // and name "logo.gif". "a/b/c.gif" leaves "a/b" as the map, which holds a separator and is
        // refused, and a target with no separator is refused too; both answer "0".
        int slash = Math.max(target.lastIndexOf('/'), target.lastIndexOf('\\'));
        String map = slash == -1 ? "" : target.substring(0, slash);
        if (slash != -1 && map.indexOf('/') == -1 && map.indexOf('\\') == -1 && !map.equals("..")
            && !target.substring(slash + 1).equals("..")) {
            String name = target.substring(slash + 1);
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            // The body is read in full before anything is stored, so a failed read ends the
            // request without touching the map's directory.
            StreamCopier.copy(req.getInputStream(), content);
            try {
                // makes the map's resource directory if it has none yet
                resbox.getResources(map, true);
                resbox.addResource(map, name, content.toByteArray());
                // Set only when addResource returns normally; a thrown exception still answers 200
                // with "0".
                result = "1";
            } catch (Exception e) {
                if (Utility.debug())
                    e.printStackTrace();
            }
        }
        res.setContentType("text/plain");
        PrintWriter out = res.getWriter();
        out.println(result);
        out.close();
    }

    /** The map's file of that name, else the common one; null when there is none. */
    private File resourceFile(String map, String name) {
        // A name or map holding a separator, an empty name or either being ".." gives null, which
        // doGet answers as 404.
        if (name.length() == 0 || name.indexOf('/') != -1 || name.indexOf('\\') != -1
            || map.indexOf('/') != -1 || map.indexOf('\\') != -1 || name.equals("..") || map.equals(".."))
            return null;
        return Resource.getResourceFile(map, name);
    }
}
