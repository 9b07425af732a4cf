package com.velvedex.wave.servlets;

import com.velvedex.ncw.i18n.I18NLocale;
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

/**
 *  AELView Servlet.<p>
 *  This Servlet interprets URL content as AELView command content.
 *  It parses the AEL page for the entity specified in the URL and
 *  writes the output to the client's browser.
 *  It is important that the output from the view is valid HTML otherwise
 *  the client will not be able to interpret it correctly.
 */
public class AELView extends NCOServlet {
  /* Get the instance of the translator factory */
  private NCWTranslatorFactory _tranFactory = NCWTranslatorFactory.getInstance();

  /**
   * One mutex and one page cache are shared by every instance of this servlet, so parsed AEL pages
   * are reused across requests.
   */
  protected static Object _cacheFileMutex = null;
  protected static CachedAELPage _cachedAELPage = null;

  static {
    _cacheFileMutex = new Object();
    _cachedAELPage = new CachedAELPage (_cacheFileMutex);
  }

  /**
   * Processes a HTTP GET request.
   *
   * @param req the HTTP servlet request.
   * @param res the HTTP servlet response.
   */
  public void doGet (
    HttpServletRequest req,
    HttpServletResponse res) throws ServletException, IOException
    {

    if (!validateSession (req, res))
      return;

    Locale locale = I18NLocale.getLocale (req);

    /* Get the translator for the aelview context */
    NCWTranslator translator = _tranFactory.getTranslator (locale, "aelview");
    // make sure all pages are immediately expired
    setNoCache(res);
    // The request encoding only takes effect before any parameter is read, so this must stay ahead
    // of getQueryString and getParameter calls.
    req.setCharacterEncoding ("UTF-8");
    res.setContentType ("text/html; charset=utf-8");
    res.setLocale (locale);
    String uri = req.getRequestURI();
    String servname = req.getServletPath();
    PrintWriter out = res.getWriter();

    // With no query string the entity comes from the path; with one, the whole request is passed
    // to the parser and no entity name is used.
    if (req.getQueryString() == null) {
      /*
      This is standard AEL View engine usage -  tokenize to get the entity
      */
      StringTokenizer st = new StringTokenizer(
        uri.substring(Math.min(req.getContextPath()
                         .concat(servname)
                         .length() + 1, uri.length())), "/");
      // The path after the servlet, e.g. "/Host%20A/x", gives the tokens "Host%20A" and "x"; only
      // the first is used as the entity.
      Vector parameters = new Vector();

      while (st.hasMoreTokens())
        parameters.add(st.nextToken());

      // A bare servlet path, or one followed only by slashes, yields no tokens and gets a message
      // instead of a page.
      if (parameters.size() < 1) {
        String noEntitySpecified = "<center>" +
                                   translator.str("doget.noentityspecified",
                                                  "No entity was specified in the URL.")
                                                          + "</center>";

        out.println(noEntitySpecified);

        return;
      }

      String entityName = (String)parameters.get(0);
      // decode the entity
      entityName = URLDecoder.decode(entityName, "UTF-8");


      AELParseDataSource dataSource = new AELParseDataSource(entityName,
                                                                    req);

      String content = _cachedAELPage.getParsedOutput(dataSource, locale);
      out.print(content);

    } else {
    
	    // Authorisation of queries is handled separately and is off by default
	    if (!authoriseQuery(req))
	    {			
			out.println("<h2>");
			out.println(translator.str("doget.authorisationfailed",
							 "Authorisation Failed"));
			out.println("</h2>");
			out.println(translator.str("doget.unabletoauthorisequery",
							 "Unable to authorise the query \""));
			// The rebuilt URL includes the raw query string, so it is escaped below before being
			// written into the page.
			String requestedPage = req.getScheme() + "://" + req.getServerName() +
								":" + req.getServerPort() + 
								uri + "?" + req.getQueryString();
			out.print(escapeHtml(requestedPage) + "\"");
			UserBox ub = UserBox.getInstance();
			String user = getUserName(req, res);
			if (user != null)
			{
					/* attempt to get the homepage */
					String line = 
						ub.getUserProperty(user, "homepage");
	
					// An empty user homepage falls back to the default homepage property.
					if (line.length() > 0)
					{
					} else
					/* attempt to get the default homepage */
						line = ub.getDefaultProperty("homepage");
	
					// The link is written only when a homepage value is found, and never for a
					// request without a user name.
					if (line != null) {
					out.println("<p><a href=\"" + line + "\">");
					out.println(translator.str("doget.home", "Home"));
					out.println("</a>");
				}
			}			
	        } 
	        else 
		{
		      /*
			This is query type usage - use the request to
			parse the data (i.e. pass through the data)
		      */
		      AELParseDataSource dataSource = new AELParseDataSource(null,
											     req);

		      String content = _cachedAELPage.getParsedOutput(dataSource, locale);
		      out.print(content);					
		}
    }
    // Closing the writer ends the response on every path except the early session failure and the
    // empty-entity return.
    out.close();
  }

  /**
   * Escapes the HTML special characters of a string.
   * @param s the text to escape.
   * @return the escaped text.
   */
  private static String escapeHtml (String s)
  {
	// Each of the five HTML special characters becomes an entity, e.g. a<b"c becomes
	// a&lt;b&quot;c; other characters pass through unchanged.
	StringBuffer sb = new StringBuffer();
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
   * Queries using a filter are refused unless the system property
   * aelview.queries.enabled is set to true.
   * @param req the HTTP servlet request.
   * @return true if the query is authorised.
   */
  protected boolean authoriseQuery (HttpServletRequest req)
  {
	// Boolean.getBoolean reads a JVM system property, so queries are refused unless the server
	// starts with -Daelview.queries.enabled=true.
	boolean queriesEnabled = Boolean.getBoolean("aelview.queries.enabled");
	// Only requests carrying a filter parameter are refused; other query strings are always
	// authorised.
	if (!queriesEnabled && req.getParameter("filter") != null)
		return false;

	return true;
  }

  /**
   * Get the servlet info. A simple descriptor of the servlet.
   * @return the description of the servlet.
   */
  public String getServletInfo () {
    return "AELView Servlet";
  }
}
