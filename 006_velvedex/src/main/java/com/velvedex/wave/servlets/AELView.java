/*
 * Serves Active Event List pages for GET requests after session validation, taking the entity from
 * the first path segment when there is no query string and otherwise passing the whole request on.
 * Both routes wrap the request in an AELParseDataSource and get the page text from one static
 * CachedAELPage shared by every servlet instance, built with a single shared mutex. A query string
 * is first checked by authoriseQuery, and a refused one gets a translated failure notice with the
 * escaped request URL and, when the user has one, a link to their homepage.
 */
package com.velvedex.wave.servlets;

import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.acl.UserBox;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AELView extends NCOServlet
{
    /* ---------- Servlet methods ---------- */


  private NCWTranslatorFactory _tranFactory = NCWTranslatorFactory.getInstance();

  /**
   * Both statics are created once in the static block, and the mutex is handed to the cache's
   * constructor.
   */
  protected static Object _cacheFileMutex = null;
  protected static CachedAELPage _cachedAELPage = null;
  static
  {
    // only one mutex needs to be shared between all instances of AELView
    _cacheFileMutex = new Object();
    _cachedAELPage = new CachedAELPage(_cacheFileMutex);
  }

  /**
   * Received a GET request.
   *
   * @param req Capture properties about the HTTP request.
   * @param res Capture properties about the HTTP response.
   */
  public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
  {
    // When validation fails the method returns at once; the code below then reads the session's
    // locale with no null check.
    if (!validateSession(req, res))
    {
        return;
    }

    Locale locale   = (Locale)(req.getSession(false).getAttribute("login.locale"));
    NCWTranslator translator = _tranFactory.getTranslator(locale, "aelview");

    setNoCache(res);

    // The encoding is set before any parameter is read, which authoriseQuery does later; a servlet
    // container ignores a new request encoding once parameters have been parsed.
    req.setCharacterEncoding("UTF-8");

    String uri = req.getRequestURI();

    String servname = req.getServletPath();

    res.setContentType(InserterConstants.TEXT_HTML);

    PrintWriter out = res.getWriter();

    if (req.getQueryString() == null)
    {
      // The entity path starts one character after context path plus servlet path, and Math.min
      // keeps that index within the URI when nothing follows. With context /app, servlet /ael and
      // URI /app/ael/Foo%20Bar, the single segment Foo%20Bar is decoded to Foo Bar; later segments
      // are ignored.
      StringTokenizer st = new StringTokenizer(uri.substring(Math.min((req.getContextPath() + servname).length() + 1, uri.length())), "/");

      Vector parameters = new Vector();

      while (st.hasMoreTokens())
      {
        parameters.add(st.nextToken());
      }

      if (parameters.size() < 1)
      {
        String noEntitySpecified =
            "<center>" +
            translator.str("doget.noentityspecified",
                           "No entity was specified in the URL.") +
            "</center>";
        out.println(noEntitySpecified);
        return;
      }

      String entityName = (String) parameters.get(0);
      // NB it is the responsibility of the client
      // to decode the URL
      entityName = URLDecoder.decode(entityName, "UTF-8");
      AELParseDataSource dataSource = new AELParseDataSource(entityName,req);
      String content = _cachedAELPage.getParsedOutput(dataSource, locale);
      out.print(content);
    }
    else if (!authoriseQuery(req))
    {
        out.println("<h2>");
        out.println(translator.str("doget.authorisationfailed",
                                   "Authorisation Failed"));
        out.println("</h2>");
        out.println(translator.str("doget.unabletoauthorisequery",
                                   "Unable to authorise the query \""));
        String requestedPage =
        req.getScheme() + "://" +
        req.getServerName() + ":" +
        req.getServerPort() + uri +
        req.getQueryString();
        // The requested URL is escaped before output because it echoes the client's query string
        // into the page.
        out.print("" + escapeHtml(requestedPage) + "\"");
        UserBox ub = UserBox.getInstance();
        String user = getUserName(req, res);
        if (user != null)
        {
            String line = ub.getUserProperty(user, "homepage");
            if (line != null)
            {
            out.println("<p><a href=\"" + line + "\">");
            out.println(translator.str("doget.home", "Home"));
            out.println("</a>");
            }
        }
    }
    else
    {
      // With a permitted query string no entity name is given, so the page is built from the
      // request alone.
      AELParseDataSource dataSource = new AELParseDataSource(null,req);
      String content = _cachedAELPage.getParsedOutput(dataSource, locale);
      out.print(content);
    }

    out.close();
  }

  /**
   * Check to see whether a query is to be allowed.
   */
  protected boolean authoriseQuery(HttpServletRequest req)
  {

    // if queries are not enabled, then don't allow query string
    // param
    boolean queriesEnabled =
        Boolean.getBoolean("aelview.queries.enabled");
    // Boolean.getBoolean reads the aelview.queries.enabled system property, false unless set to
    // true; while it is false, only queries carrying a filter parameter are refused and all others
    // pass.
    if (!queriesEnabled && (req.getParameter("filter") != null))
    {
      return false;
    }
    else
    {
      return true;
    }
  }

  /**
   * The same escaping as in AELUtils: the five HTML-special characters become entities and null
   * stays null.
   */
  private static String escapeHtml(String s)
  {
    if (s == null)
      return null;
    StringBuffer sb = new StringBuffer(s.length() + 16);
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      switch (c)
      {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * @return java.lang.String
   */
  public String getServletInfo()
  {
    return "AELView Servlet";
  }
}
