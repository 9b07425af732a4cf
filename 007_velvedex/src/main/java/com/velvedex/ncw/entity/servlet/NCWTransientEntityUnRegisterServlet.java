/*
 * Removes transient entities from the caller's session store and answers with an XML report. doGet
 * and doPost both hand off to processRequest. It looks up the shared store for the session,
 * bundles that store, the user name and every request parameter into an NCWEntityRegisterRequest,
 * and passes it to the transient entity registry's unregister. The response is written as XML with
 * a responsetime property and an optional stylesheet. After that, an optional redirect is followed
 * only when isLocalTarget accepts it.
 */
package com.velvedex.ncw.entity.servlet;

import com.velvedex.ncoweb.nova.utils.XMLWriter;
import com.velvedex.ncw.NCWStatusConstants;
import com.velvedex.ncw.entity.NCWEntityConstants;
import com.velvedex.ncw.entity.registry.NCWEntityRegisterRequest;
import com.velvedex.ncw.entity.registry.NCWEntityRegisterResponse;
import com.velvedex.ncw.entity.registry.NCWTransientEntityRegistry;
import com.velvedex.ncw.entity.store.NCWEntityStore;
import com.velvedex.ncw.entity.store.NCWEntityStoreManager;
import com.velvedex.ncw.utility.NCWTimeProvider;
import com.velvedex.wave.servlets.NCOServlet;
import com.velvedex.wave.servlets.NCOServletConstants;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * A base servlet that can be used to remove transient entities given the
 * correct argument passed up to it.
 **/
public class NCWTransientEntityUnRegisterServlet extends NCOServlet implements
    NCWEntityConstants, NCWStatusConstants, NCOServletConstants
{
    /**
     * Creates new NCWTransientEntityUnRegisterServlet
     **/
    public NCWTransientEntityUnRegisterServlet()
    {
    }


    /**
     * Any Throwable from processRequest is logged here and not rethrown, including the
     * ServletException for a missing user name, so the container never sees the failure.
     */
    public void doGet(HttpServletRequest req, HttpServletResponse resp)
        throws IOException
    {
        try
        {
            processRequest(req, resp);
        }
        catch (Throwable t)
        {
            Utility.printStackTrace(t);

            LogFile.println("TransientEntityUnRegisterServlet.doGet() " +
                "caught exception registering transient entity: '" +
                t.getMessage() + "'");
        }
    }


    /**
     * POST takes the same path as GET, so the two handlers must be kept in step.
     */
    public void doPost(HttpServletRequest req, HttpServletResponse resp)
        throws IOException
    {
        try
        {
            processRequest(req, resp);
        }
        catch (Throwable t)
        {
            Utility.printStackTrace(t);

            LogFile.println("TransientEntityUnRegisterServlet.doPost() " +
                "caught exception registering transient entity: '" +
                t.getMessage() + "'");
        }
    }


    private void processRequest(HttpServletRequest req,
            HttpServletResponse resp)
        throws ServletException, IOException
    {
        // Taken before any work, so responsetime covers the store lookup and the unregister call
        // but not the XML serialization done after the end time is read.
        long startTime = NCWTimeProvider.getInstance().getCurrentTime();

        // Under the servlet API the encoding has to be set before any parameter is read, or it has
        // no effect on how parameters are decoded.
        req.setCharacterEncoding("UTF-8");
        resp.setContentType("text/xml");
        setNoCache(resp);

        HttpSession session = req.getSession();
        String userName = getUserName(req, resp);

        // The request is rejected here, before any store is created or touched.
        if (userName == null)
        {
            throw new ServletException(
                "TransientEntityUnRegisterServlet.processRequest() " +
                "unable to create transient entity.\n" +
                "No username found in HttpSession");
        }

        // The redirect is read now but only acted on after the XML has been printed.
        String redirect = req.getParameter("redirect");
        // An empty default, so an XML document is still written if the lookup or unregister throws
        // below.
        NCWEntityRegisterResponse erResponse =
            new NCWEntityRegisterResponse();
        PrintWriter out = resp.getWriter();

        try
        {
            // The MASTERJSESSIONIDSSO attribute is the parent key and this session's id is the
            // child. getStore creates the store on first use and records the child against the
            // parent.
            NCWEntityStore transientEntities = NCWEntityStoreManager
                .getInstance().getStore(
                    session.getAttribute("MASTERJSESSIONIDSSO"),
                    session.getId());
            NCWEntityRegisterRequest erRequest =
                new NCWEntityRegisterRequest();
            erRequest.put("container", transientEntities);
            erRequest.put("username", userName);

            // Every parameter is copied in, redirect and stylesheet included; getParameter yields
            // only the first value of a multi-valued parameter.
            Enumeration en = req.getParameterNames();
            while (en.hasMoreElements())
            {
                String name = (String) en.nextElement();
                erRequest.put(name, req.getParameter(name));
            }
            erResponse = NCWTransientEntityRegistry.getInstance().
                unregister(erRequest);
        }
        catch (Exception e)
        {
            // A failure leaves erResponse as the empty default, which is still sent to the client.
            Utility.printStackTrace(e);

            LogFile.println(
                "TransientEntityUnRegisterServlet.processRequest() " +
                "caught exception registering transient entity: '" +
                e.getMessage() + "'");
        }

        XMLWriter xmlWriter = new XMLWriter();

        if (req.getParameter("stylesheet") != null)
        {
            xmlWriter.setStyleSheet(req.getParameter("stylesheet"));
        }
        long endTime = NCWTimeProvider.getInstance().getCurrentTime();
        // The elapsed time is stored as a string, in whatever unit the time provider reports.
        erResponse.setProperty("responsetime", "" + (endTime - startTime));

        out.println(xmlWriter.getXML(erResponse, null));

        if (null != redirect)
        {
            // Only targets judged local are followed; any other redirect is logged and dropped,
            // and the XML body stays the whole reply.
            if (isLocalTarget(req, redirect))
            {
                doRedirect(req, resp, redirect);
            }
            else
            {
                LogFile.println(
                    "TransientEntityUnRegisterServlet.processRequest() " +
                    "ignoring redirect to another host: '" + redirect + "'");
            }
        }
        out.close();
    }


    /**
     * Decides whether a redirect target stays on this server. The target is trimmed, control
     * characters and DEL are dropped, and backslashes become slashes, so "/\host/x" turns into
     * "//host/x" and is checked as a network path. A target with neither a scheme nor a leading
     * "//" counts as local.
     */
    private static boolean isLocalTarget(HttpServletRequest req,
            String target)
    {
        StringBuffer sb = new StringBuffer();
        String trimmed = target.trim();
        for (int i = 0; i < trimmed.length(); i++)
        {
            char c = trimmed.charAt(i);
            if (c >= ' ' && c != 0x7f)
            {
                sb.append(c == '\\' ? '/' : c);
            }
        }
        String t = sb.toString();

        // A colon counts as a scheme separator only if it comes before the first '/', '?' or '#'.
        // For "/a:b" the colon is at 2 but end is 0, so there is no scheme; for "page?x=a:b" the
        // colon comes after '?'.
        int colon = t.indexOf(':');
        int end = t.length();
        String delims = "/?#";
        for (int i = 0; i < delims.length(); i++)
        {
            int idx = t.indexOf(delims.charAt(i));
            if (idx >= 0 && idx < end)
            {
                end = idx;
            }
        }
        boolean hasScheme = colon >= 0 && colon < end;

        if (!hasScheme && !t.startsWith("//"))
        {
            return true;
        }

        try
        {
            URI uri = new URI(t);
            String scheme = uri.getScheme();
            // Any scheme other than http or https, such as mailto, is rejected. A scheme-less
            // "//host/x" has a null scheme and goes on to the host check.
            if (scheme != null && !"http".equalsIgnoreCase(scheme) &&
                !"https".equalsIgnoreCase(scheme))
            {
                return false;
            }
            String host = uri.getHost();
            // The host must match the request's server name, ignoring case. An opaque form like
            // "http:foo" has a null host and is rejected.
            return host != null && host.equalsIgnoreCase(req.getServerName());
        }
        catch (URISyntaxException e)
        {
            // A target that java.net.URI cannot parse is treated as not local.
            return false;
        }
    }
}
