/*
 * Filter that lets a request through only when WebtopStartServlet.isLicensed() is true and, if the
 * server.mode property equals "1", the servlet path matches a regex line from radmodepaths.lst;
 * otherwise it sends 403 Forbidden. init loads that file once into a static map, so doFilter
 * depends on init having run first.
 */
package com.velvedex.wave.servlets;

import com.velvedex.wave.server.WebtopStartServlet;
import com.velvedex.wave.utility.WebtopProps;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FeatureCheckFilter implements Filter
{
    /**
     * Static, so every instance shares it; init stores the allow list here under the key "1".
     */
    protected static java.util.Map _modeCheckLists = new HashMap();

    protected FilterConfig filterConfig = null;

    /**
     * @see javax.servlet.Filter#destroy()
     */
    public void destroy()
    {
        this.filterConfig = null;
    }

    /**
     * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
     */
    public void doFilter(ServletRequest request, ServletResponse response,
            FilterChain chain) throws IOException, ServletException
    {
        boolean permitted = WebtopStartServlet.isLicensed();

        // in server mode "1" only paths matching the allow list are permitted
        if ((permitted)
        && ("1".equals(WebtopProps.getInstance().getProperty("server.mode"))))
        {
            permitted = false;

            // String.matches needs the whole servlet path to match a line: "/foo.*" admits
            // "/foo/bar", but "/foo" does not.
            Vector allowList = (Vector) _modeCheckLists.get("1");
            String path = ((HttpServletRequest) request).getServletPath();
            for (int i = 0; i < allowList.size(); i++)
            {
                String next = (String) allowList.get(i);
                if (path.matches(next))
                {
                    permitted = true;
                    break;
                }
             }
        }

    	if (!permitted)
    	{
    		((HttpServletResponse) response).sendError(HttpServletResponse.SC_FORBIDDEN);
    		return;
    	}

        chain.doFilter(request, response);
    }

    /**
     * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
     */
    public void init(FilterConfig filterConfig) throws ServletException
    {
        this.filterConfig = filterConfig;
        // When catalina.home is not set, a fixed install path is used instead; the list file is
        // looked up under ../etc relative to that directory.
        String homedir = System.getProperty("catalina.home", "/opt/netcool/guifoundation");
        Vector allowList = getFileContents(homedir + "/../etc/webtop/system/radmodepaths.lst");
        _modeCheckLists.put("1", allowList);
    }

    public Vector getFileContents(String filename)
    {
        // Each line becomes one regex. On any read error the stack trace is printed and the lines
        // read so far are returned, possibly none, and an empty list makes mode 1 refuse every
        // path.
        Vector contentVector = new Vector();
        BufferedReader in;
        try
        {
            in = new BufferedReader(new FileReader(filename));
            String stuff = "";
            while ((stuff = in.readLine()) != null)
                contentVector.add(stuff);
            in.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return contentVector;
    }
}
