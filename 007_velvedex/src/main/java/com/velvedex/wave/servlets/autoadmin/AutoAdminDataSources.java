/*
 * Sends the names of all data sources known to NCWDataSourceFactory as one plain-text line, each
 * followed by ";", to callers that already have a session.
 */
package com.velvedex.wave.servlets.autoadmin;

import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.wave.servlets.NCOServlet;
import com.velvedex.wave.utility.Utility;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class AutoAdminDataSources extends NCOServlet 
{
    public void init(ServletConfig config) throws ServletException 
    {
        super.init(config);
    }

    public String getServletInfo() { return "AutoAdmin Data Sources"; }

    public void doGet(HttpServletRequest req, HttpServletResponse res)
                    throws ServletException, IOException 
    {
        setNoCache(res);

        // Passing false means no session is created here, so a caller without one gets 403.
        HttpSession session = req.getSession(false);
            
        if (session == null) 
        {
            // Not logged in
            res.sendError(HttpServletResponse.SC_FORBIDDEN);
            return;
        }

        // User has got this far so send them the data source list
        res.setContentType("text/plain");

        try 
        {
            PrintWriter out = res.getWriter();
            StringBuffer sb = new StringBuffer();
            Collection dataSources = NCWDataSourceFactory.getInstance().getDataSourcesList();
            Iterator i = dataSources.iterator();
            while (i.hasNext()) 
            {
                NCWDataSource dataSource = (NCWDataSource) i.next();
                sb.append(dataSource.getName());
                // Every name, the last one included, is followed by a separator, e.g. "A;B;". An
                // empty collection prints a blank line.
                sb.append(";");
            }
            out.println(sb.toString());
            out.close();
        }
        catch (Exception e) 
        {
            if (Utility.debug()) {
                Utility.printStackTrace(e);
            }            
        }
    }
}
