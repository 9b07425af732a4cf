/*
 * Sends the map editor the URL templates as one Java-serialized object taken from the TemplateBox
 * singleton. doGet answers 403 when the request has no session. Otherwise it writes the result of
 * getTemplates with ObjectOutputStream, so the client needs the same classes to read it.
 */
package com.velvedex.wave.servlets.autoadmin;

import com.velvedex.wave.servlets.NCOServlet;
import com.velvedex.wave.template.TemplateBox;

import java.io.IOException;
import java.io.ObjectOutputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** The map editor's URL templates: the serialized TemplateGroup of the template directory. */
public class AutoAdminTemplates extends NCOServlet {

    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

    public String getServletInfo() {
        return "AutoAdmin Templates";
    }

    public void doGet(HttpServletRequest req, HttpServletResponse res)
                       throws ServletException, IOException {
        setNoCache(res);

        if (req.getSession(false) == null) {
            res.sendError(HttpServletResponse.SC_FORBIDDEN);
            return;
        }

        res.setContentType("application/octet-stream");
        ObjectOutputStream out = new ObjectOutputStream(res.getOutputStream());
        // Nothing else is written, so the body is exactly one serialized object; closing the
        // stream also closes the response output.
        out.writeObject(TemplateBox.getInstance().getTemplates());
        out.close();
    }
}
