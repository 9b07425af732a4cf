/*
 * Handles GET requests for alert information: after disabling caching and checking the session, it
 * passes the "serials" request parameter to an InformationHandler built from the request, which
 * writes to the response. If that handler throws, a one-line text message naming the serials is
 * written instead.
 */
package com.velvedex.wave.servlets.ael;

import com.velvedex.wave.utility.Utility;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AlertSummary extends AelServlet {
    
    /**
     * Handle a GET request.
     */

    @Override
    public void doGet(HttpServletRequest req, HttpServletResponse resp)
    throws IOException, ServletException {

        setNoCache(resp);
        // Stops here when the inherited session check fails.
        if(!validateSession(req, resp)) return;

        String ids = req.getParameter("serials");
        
        // Without a serials parameter, nothing is written to the response.
        if (ids != null) {
            InformationHandler ih = new InformationHandler(req);

            try {
                ih.fetchInformation(resp, ids);
            } catch(Exception e) {
              Utility.printStackTrace(e);
                PrintWriter out = resp.getWriter();
                // The serials text goes through Utility.convertToEntities before it is echoed
                // back.
                out.println("Caught exception processing alert information for serials " + Utility.convertToEntities(ids));
            }
        }
    }
}
