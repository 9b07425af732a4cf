/*
 * Serves the map editor's requests for map names, map text and resource duplication, and saves map
 * text that it receives. Both handlers answer 403 when the request has no session. Otherwise they
 * read and write through the MapBox singleton, or through ResourceBox when duplicating. doGet
 * picks its action from OperationType and ParameterName, and any other combination gets 400.
 */
package com.velvedex.wave.servlets.autoadmin;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.wave.map.MapBox;
import com.velvedex.wave.map.NoSuchMapException;
import com.velvedex.wave.map.ResourceBox;
import com.velvedex.wave.servlets.NCOServlet;
import com.velvedex.wave.utility.StreamCopier;
import com.velvedex.wave.utility.Utility;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.URLDecoder;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The map editor's maps: GET with OperationType getMapList (a serialized Nova whose children have
 * the property "mapname"), getMap (the map's text) or duplicateMapResources (ParameterName
 * "old,new"; "saved" on success); PUT of the URL-encoded map text saves the map.
 */
public class AutoAdminMaps extends NCOServlet {

    /**
     * Taken once, in the constructor, and shared by every request this servlet handles.
     */
    MapBox mapbox;

    public AutoAdminMaps()
    {
      mapbox = MapBox.getInstance();
    }

    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

    public String getServletInfo() {
        return "AutoAdmin Maps";
    }

    public void doGet(HttpServletRequest req, HttpServletResponse res)
                       throws ServletException, IOException {
        // Parameters are decoded as UTF-8; this call must come before the first getParameter.
        req.setCharacterEncoding("UTF-8");
        setNoCache(res);

        HttpSession session = req.getSession(false);
        String opType = req.getParameter("OperationType");
        String paramName = req.getParameter("ParameterName");

        // getSession(false) creates no session, so a client that has not logged in gets 403 before
        // any action runs.
        if (session == null) {
            res.sendError(HttpServletResponse.SC_FORBIDDEN);
            return;
        }

        if ("getMapList".equals(opType)) {
            Nova maps = new Nova("maps");
            String[] names = mapbox.getMaps();
            for (int i = 0; i < names.length; i++) {
                Nova map = new Nova("map");
                map.setProperty("mapname", names[i]);
                maps.addNova(map);
            }
            // The client must read this body with ObjectInputStream and the same Nova class.
            res.setContentType("application/octet-stream");
            ObjectOutputStream out = new ObjectOutputStream(res.getOutputStream());
            out.writeObject(maps);
            out.close();
        } else if ("getMap".equals(opType) && paramName != null) {
            try {
                // A map that MapBox does not know gives 404, not 400.
                String text = mapbox.getMapText(paramName);
                res.setContentType("text/plain; charset=UTF-8");
                Writer out = new BufferedWriter(new OutputStreamWriter(res.getOutputStream(), "UTF-8"));
                out.write(text);
                out.close();
            } catch (NoSuchMapException nsme) {
                res.sendError(HttpServletResponse.SC_NOT_FOUND);
            }
        } else if ("duplicateMapResources".equals(opType) && paramName != null) {
            String saveindicator = "failed to save";
            // ParameterName is split at its first comma, so "a,b" copies the resources of a to b,
            // and "a,b,c" gives old "a" and new "b,c". Without a comma nothing is tried and the
            // answer is "failed to save".
            int comma = paramName.indexOf(',');
            if (comma != -1) {
                try {
                    ResourceBox.getInstance().duplicateResources(paramName.substring(0, comma),
                                                                paramName.substring(comma + 1));
                    saveindicator = "saved";
                } catch (Exception e) {
                    if (Utility.debug())
                        e.printStackTrace();
                }
            }
            res.setContentType("text/plain");
            PrintWriter out = res.getWriter();
            out.println(saveindicator);
            out.close();
        } else {
            res.sendError(HttpServletResponse.SC_BAD_REQUEST);
        }
    }

    public void doPut(HttpServletRequest req, HttpServletResponse res)
                       throws ServletException, IOException {
        setNoCache(res);
        if (req.getSession(false) == null) {
            res.sendError(HttpServletResponse.SC_FORBIDDEN);
            return;
        }
        // The whole body is buffered, turned into text as UTF-8 and then URL-decoded, so a '+'
        // becomes a space and each %XX escape becomes its character.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        StreamCopier.copy(req.getInputStream(), body);
        String page = URLDecoder.decode(body.toString("UTF-8"), "UTF-8");
        // When saveMap returns false, the answer is 400 with no text body.
        if (!mapbox.saveMap(page)) {
            res.sendError(HttpServletResponse.SC_BAD_REQUEST);
            return;
        }
        res.setContentType("text/plain");
        PrintWriter out = res.getWriter();
        out.println("saved");
        out.close();
    }
}
