/*
 * Base servlet with the shared gatekeeping and redirect logic for the webtop's request handlers.
 * validateSession is the main gate: it syncs the container principal into UserBox, checks
 * datasource availability, ensures a session cookie exists, then either registers a new session id
 * with UserMonitor or validates an existing one, sending timed-out or removed users to their
 * pages. Nearly every redirect goes through doRedirect, which forwards inside the web application
 * and falls back to an absolute URL from buildRedirectURL. Session attributes such as
 * login.target, pagelogin.target and the cookie target carry the originally requested page across
 * these redirects until the sign-on code reads them back.
 */
package com.velvedex.wave.servlets;

import com.velvedex.ncw.acl.NCWUserManager;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.i18n.I18NLocale;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.acl.UserBox;
import com.velvedex.wave.acl.UserException;
import com.velvedex.wave.acl.UserMonitor;
import com.velvedex.wave.fvbuilder.DAO;
import com.velvedex.wave.fvbuilder.FilterBox;
import com.velvedex.wave.utility.BrowserProperties;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpUtils;

/**
 * Subclasses call these helpers per request; the instance fields hold singletons fetched once per
 * servlet instance and shared by all requests it serves.
 */
public class NCOServlet extends HttpServlet implements NCOServletConstants
{

	/**
	 * Used only by the dump methods, to log the browser type derived from the User-Agent header.
	 */
	BrowserProperties bp = BrowserProperties.getInstance();

	protected NCWTranslatorFactory _tranFactory = NCWTranslatorFactory.getInstance();

	// Webtop constants
	protected static final boolean _showDefaultPort = Boolean.getBoolean("showdefaultport");

	/**
	 * The scheme and the two default ports are used together by buildRedirectURL to swap port 80
	 * for 443 on https requests from IE.
	 */
	protected static final String _https = "https";
	protected static final int _defaultHttpPort = 80;
	protected static final int _defaultHttpsPort = 443;
	/**
	 * Compared case-insensitively against each whitespace-separated User-Agent token; for example,
	 * "Mozilla/4.0 (compatible; MSIE 6.0;" splits into tokens that include "MSIE", which matches.
	 */
	private static final String _internetExplorer = "msie";
	/**
	 * Logged by validateSession just before it redirects to the datasource unavailable page.
	 */
	protected static String NO_DATASOURCES_ERROR_MSG = "No DataSources currently available. Webtop service unavailable.";

	/**
	 * UserBox holds user records and properties such as homepage, while UserMonitor tracks session
	 * ids and their timeout state.
	 */
	UserBox ub = UserBox.getInstance();
	UserMonitor _userMonitor = UserMonitor.getInstance();

	//////////////////////////// Set Cache Headers ///////////////////////////
	public HttpServletResponse setNoCache(final HttpServletResponse res)
	{
		if (Utility.debug())
		{
			Utility.debug(10, "Setting No Cache in Header");
		}
		// Both headers get the same setting value; the same response is returned so calls can be
		// chained.
		res.setHeader(_CACHE_CONTROL_HEADER, _CACHE_CONTROL_SETTING);
		res.setHeader(_PRAGMA_CONTROL_HEADER, _CACHE_CONTROL_SETTING);
		return res;
	}

	////////////////////////// Get User Name ///////////////////
	public String getUserName(final HttpServletRequest req, final HttpServletResponse res)
			throws ServletException, IOException
	{
		// Delegates with noredirects false, so an unauthenticated caller is forwarded to /Login.
		return getUserName(req, res, false);
	}

	/**
	 * The name comes from the container principal, not the session. When the /Login redirect
	 * fires, null is still returned, so the caller must not write to the response afterwards.
	 */
	public String getUserName(final HttpServletRequest req, final HttpServletResponse res, final boolean noredirects)
			throws ServletException, IOException
	{
		final HttpSession sess = req.getSession(true);

		// Must run before any request parameter is read, or the UTF-8 setting has no effect.
		req.setCharacterEncoding("UTF-8");
		// An unauthenticated request has no principal, so name is null and the /Login redirect
		// below runs.
		final String name = (req.getUserPrincipal() == null) ? null : req.getUserPrincipal().getName();

		if ( (name == null) && (noredirects == false))
		{
			HttpUtils.getRequestURL(req).toString();
			final String URI = req.getRequestURI().toString();
			// Remembers the requested URI so that doNormalSignOnRedirect can send the user back
			// there after login.
			sess.putValue("login.target", URI);
			doRedirect(req, res, "/Login");
		}

		return name;
	}

	public String getPossibleUserName(final HttpServletRequest req, final HttpServletResponse res)
			throws ServletException, IOException
	{
		final HttpSession sess = req.getSession(true);

		// Reads the name doSignOn stored under _LOGIN_NAME. The result is null before sign-on or
		// after removeSessionValues, and unlike getUserName no redirect is made.
		final String name = (String) sess.getValue(_LOGIN_NAME);
		return name;
	}

	public boolean isUserAdmin(final HttpServletRequest req, final HttpServletResponse res)
			throws ServletException, IOException
	{
		req.getSession(true);
		final String remoteAddress = req.getRemoteAddr();
		if (remoteAddress == null)
		{
			return false;
		}

		// Admin status comes only from the container role; the address check just rejects requests
		// whose remote address is null.
		if (req.isUserInRole(Login.NCW_ADMIN))
		{
			return true;
		}

		return false;
	}

	// This is slightly misleading. It actually does all the security stuff.
	public boolean validateSession(final HttpServletRequest req, final HttpServletResponse res)
			throws ServletException, IOException
	{
		// As in getUserName, a missing principal gives a null name, and the checks below still
		// run.
		final String name = (req.getUserPrincipal() == null) ? null : req.getUserPrincipal().getName();
		if (name != null)
		{
			// Makes sure a container-authenticated user has a UserBox record before any session
			// checks run.
			checkUserExistsInternally(name);
		}

		/* First check that datasources are available */
		if (NCWDataSourceFactory.getInstance().noDataSourceAvailable())
		{
			LogFile.println(NO_DATASOURCES_ERROR_MSG);
			doRedirect(req, res, "/Unavailable/?code=datasource");
			return false;
		}

		/* Then we have to check that cookies are enabled */
		if (CheckCookie(req, res) == false)
		{
			return false;
		}

		/* OK now we need to look at the user session */
		final HttpSession session = req.getSession(false);

		String useragent = null;
		String URL = null;
		String URI = null;

		// URL and URI are computed only for debug logging.
		if (Utility.debug())
		{
			URL = HttpUtils.getRequestURL(req).toString();
			URI = req.getRequestURI();

			Utility.debug(7, "URL=" + URL + "  URI=" + URI + "  scheme=" + req.getScheme());
		}

		// Is this a fresh, first login ??

		final String sessionid = session.getId();

		if (Utility.debug())
		{
			useragent = req.getHeader(_USER_AGENT);

			URL = HttpUtils.getRequestURL(req).toString();
			URI = req.getRequestURI();
			primaryDump(sessionid, useragent, req, URL, URI);
		}

		// A session id UserMonitor has not seen is registered. Any exception during that is logged
		// and counted as failure, with no redirect.
		if (_userMonitor.isNewSession(sessionid))
		{
			try
			{
				return attemptNewSessionAdd(req, res, session, sessionid);
			} catch (final Exception e)
			{
				Utility.printStackTrace(e);
				return false;
			}
		}
		/* Now validate the existing session */
		return processExistingSession(session, sessionid, req, res);
	}

	/**
	 * Adds a user that is missing from UserBox, using the password from NCWUserManager. The
	 * OS-user check only changes the log message. An add failure is logged and not thrown, so
	 * validation continues.
	 */
	private void checkUserExistsInternally(String username)
	{
		UserBox userBox = UserBox.getInstance();

		if (!userBox.userExists(username))
		{
			if (userBox.isOSUser(username))
				Utility.monitor(1, "NCOServlet.checkUserExistInternally(): Adding OS-validated user: "
						+ username);
			else
				Utility.monitor(1, "NCOServlet.checkUserExistInternally(): Adding local user: "
						+ username);
			try
			{
				userBox.addUser(username, NCWUserManager.getUser(username).getPassword());
			} catch (UserException ue)
			{
				LogFile.println("ERROR NCOServlet.processWebtopUser() Problem adding user: " + username + " - "
						+ ue.getMessage());
			}
		}
	}

	/**
	 * Debug helper that prints every parameter name and each of its values to standard error.
	 */
	protected void dumpParameters(final HttpServletRequest req)
	{
		final Enumeration elements = req.getParameterNames();
		String[] values = null;
		String paramName = null;

		System.err.println("NCOServlet:dumpParameters: ...starting");
		while (elements.hasMoreElements())
		{
			paramName = (String) elements.nextElement();
			System.err.println("NCOServlet:dumpParameters: found parameter: " + paramName);
			values = req.getParameterValues(paramName);

			final int size = values.length;
			System.err.println("NCOServlet:dumpParameters: ...number of elements: " + size);

			System.err.println("NCOServlet:dumpParameters: ...");
			for (int i = 0; i < size; i++)
			{
				System.err.println("NCOServlet:dumpParameters: for : " + paramName + " number : " + i
						+ " has value : " + values[i]);
			}
		}
		System.err.println("NCOServlet:dumpParameters: ...done..");
	}

	/*
	 * Forwards the request to the given path within this web application. If
	 * forwarding fails, the client is sent a redirect to the full URL instead.
	 */

	public void doRedirect(final HttpServletRequest req, final HttpServletResponse res, String endofurl) throws IOException
	{
		final ServletContext context = getServletContext();
		final String realpath = context.getRealPath(endofurl);

		// Only paths that are not real files are normalised. For example "Login/" becomes
		// "/Login", while "/Unavailable/?code=datasource" is left unchanged.
		if (new File(realpath).isFile() == false)
		{ // not a file: normalise the leading and trailing slash
			if (endofurl.startsWith("/") == false)
				endofurl = "/" + endofurl;

			if (endofurl.endsWith("/") == true)
				endofurl = endofurl.substring(0, endofurl.length() - 1);
		}

		Utility.debug(0, "NCOServlet: doRedirectURL endofurl " + endofurl + " real path " + realpath
				+ " is file " + (new File(realpath).isFile()) );

		try
		{
			final RequestDispatcher requestDispatcher = context.getRequestDispatcher(endofurl);
			// A server-side forward keeps the browser's URL; if the dispatcher is null, calling
			// forward throws and the catch below handles it.
			requestDispatcher.forward(req, res);

		} catch (final Exception se)
		{
			// Fallback: send the client an absolute redirect to the same path.
			final String url = buildRedirectURL(req, endofurl);
			res.sendRedirect(url);
		}
	}

	public String buildRedirectURL(final HttpServletRequest req, String endofurl)
	{
		final int serverport = req.getServerPort();
		final String scheme = req.getScheme();
		final String server = req.getServerName();

		final String contextPath = req.getContextPath();

		String url;
		if (endofurl.startsWith(contextPath))
		{
			url = (scheme + "://" + server + ":" + serverport + endofurl);

			// When the container reports port 80 for an https request from IE, 443 is written
			// instead.
			if ( (serverport == _defaultHttpPort) && scheme.equals(_https) && isIEUserAgent(req))
			{
				url = (scheme + "://" + server + ":" + _defaultHttpsPort + endofurl);
			}
		} else
		{
			url = (scheme + "://" + server + ":" + serverport + contextPath + "/" + endofurl);

			if ( (serverport == _defaultHttpPort) && scheme.equals(_https) && isIEUserAgent(req))
			{
				url = (scheme + "://" + server + ":" + _defaultHttpsPort + contextPath + "/" + endofurl);
			}
		}
		return url;
	}

	/**
	 * Returns false when there is no User-Agent header; otherwise it returns true on the first
	 * token equal to "msie", ignoring case.
	 */
	protected boolean isIEUserAgent(final HttpServletRequest req)
	{
		final String agentHeaders = req.getHeader(_USER_AGENT);
		if (agentHeaders == null)
			return false;

		final StringTokenizer st = new StringTokenizer(agentHeaders);
		while (st.hasMoreTokens())
		{
			final String nextString = st.nextToken();
			if (nextString.equalsIgnoreCase(_internetExplorer))
				return true;
		}

		return false;
	}

	/**
	 * The result of addSession decides the outcome: 0 and 1 accept the session, with 0 also
	 * logging a new-session dump, while -1 or any other value sends the user to /Unavailable. A
	 * null id or session returns false with no redirect.
	 */
	private boolean attemptNewSessionAdd(final HttpServletRequest req, final HttpServletResponse res,
			final HttpSession session, final String sessionid) throws IOException, IllegalStateException
	{
		if ( (sessionid == null) || (session == null))
		{
			return false;
		}

		String useragent;
		String URL;
		String URI;
		final int sessionState = _userMonitor.addSession(sessionid, session);

		switch (sessionState)
		{
			case -1 :
				doRedirect(req, res, "/Unavailable");
				return false;
			case 0 :
				if (Utility.debug())
				{
					useragent = req.getHeader(_USER_AGENT);
					URL = HttpUtils.getRequestURL(req).toString();
					URI = req.getRequestURI();

					newSessionDump(sessionid, useragent, req, URL, URI);
				}
				return true;
			case 1 :
				return true;
			default :
				doRedirect(req, res, "/Unavailable");
				return false;
		}
	}

	// checkCookie checks if a session ID has been established. If not then a
	// session ID is set and tested on the next request. This way we can determine
	// whether the user is cookie enabled.
	public boolean CheckCookie(final HttpServletRequest req, final HttpServletResponse res) throws IOException
	{
		if ( (req == null) || (res == null))
		{
			return false;
		}

		HttpSession session;

		session = req.getSession(false);

		if (session == null)
		{
			String sessionid = null;
			String URI = req.getRequestURI();
			final String queryString = req.getQueryString();

			// The query is appended only when it is non-empty; for example, "/webtop/app" with
			// "x=1" is stored as "/webtop/app?x=1".
			if ( (queryString != null) && (queryString.length() > 0))
				URI += "?" + queryString;

			// The new session is what the /Cookie page can test on the next request; this call
			// returns false so the caller stops.
			session = req.getSession(true);
			sessionid = session.getId();
			session.putValue(_COOKIE_TARGET, URI);

			if (Utility.debug())
				Utility.monitor(9, "Setting Session ID:" + sessionid);

			doRedirect(req, res, "/Cookie");
			return false;
		}

		return true;
	}

	/**
	 * Records the login state in the session, marks admins (idlevel 2) under _LOGIN_ADMIN, then
	 * redirects. removed.name and timedout.name are not cleared by removeSessionValues, so they
	 * outlive a sign-out.
	 */
	protected boolean doSignOn(final HttpSession session, final HttpServletRequest req, final HttpServletResponse res, int idlevel, final String name)
			throws IOException
	{
		req.setCharacterEncoding("UTF-8");

		session.putValue(_LOGIN_NAME, name);
		session.putValue("login.count", new Integer(0));
		session.putValue("login.time", new Date());

		I18NLocale.setLocale(session, new Locale("en-US"));		

		session.putValue("removed.name", name);
		session.putValue("timedout.name", name);

		if (idlevel == 2)
		{
			session.putValue(_LOGIN_ADMIN, name);
		}

		Utility.monitor(3, "User:" + name + " Logged in");

		return (doNormalSignOnRedirect(session, req, res));
	}

	protected boolean doNormalSignOnRedirect(final HttpSession session, final HttpServletRequest req,
			final HttpServletResponse res) throws IOException
	{
		try
		{
			// pagelogin.target, set by setLoginTarget after a timeout re-login, takes priority
			// over login.target, which getUserName sets.
			String target = (String) session.getValue("pagelogin.target");

			Utility.monitor(6, "Session ID:" + session.getId());
			Utility.monitor(6, "Redirect back to:" + target);

			if (target == null)
			{
				target = (String) session.getValue("login.target");
			}

			session.removeValue("pagelogin.target");

			if (target != null)
			{
				session.removeValue(_LOGIN_PROGRESS);
				session.removeValue("pagelogin.target");
				Utility.debug(11, "LOGIN: redirecting to pagelogin target");

				res.sendRedirect(target);
				return true;
			}
		} catch (final Exception ignorable)
		{
			LogFile.println("Unexpected exception in Login");
			Utility.debug(1, "Unexpected exception in Login: " + ignorable.getMessage());
		}

		doPossibleGoToHomePage(session, req, res);

		return true;
	}

	protected boolean doSingleSignOnRedirect(final HttpSession session, final HttpServletRequest req, final HttpServletResponse res) throws IOException
	{
		// The root URI goes to the user's home page; any other URI is forwarded to itself.
		final String uri = req.getRequestURI();
		req.getQueryString();

		if ("/".equals(uri))
			doPossibleGoToHomePage(session, req, res);
		else
			doRedirect(req, res, uri);

		return true;
	}

	protected void doPossibleGoToHomePage(final HttpSession session, final HttpServletRequest req, final HttpServletResponse res)
			throws IOException
	{
		req.setCharacterEncoding("UTF-8");

		// Requires an authenticated principal. The homepage property is looked up in UserBox under
		// that name.
		final String name = req.getUserPrincipal().getName();
		String homePage = ub.getUserProperty(name, "homepage");

		if ( (homePage == null) || (homePage.length() == 0))
		{
			Utility.debug(11, "LOGIN: redirecting to base dir");
			doRedirect(req, res, "");
		}
		else
		{
			Utility.debug(11, "LOGIN: redirecting to user's home page");
			// The leading slash is stripped, but doRedirect adds it back for non-file paths; for
			// example "/apps/mail" becomes "apps/mail" and then "/apps/mail" again.
			if(homePage.startsWith("/"))
				homePage = homePage.substring(1, homePage.length());
			doRedirect(req, res, homePage);
		}

	}


	/**
	 * Redirects first and logs afterwards; always returns false.
	 */
	protected boolean doSingleSignOnFailPage(final String name, final HttpServletRequest req, final HttpServletResponse res)
			throws IOException
	{
		doRedirect(req, res, "/Unavailable");

		Utility.monitor(3, "Single-Sign-On fail for user: " + name);
		return false;
	}

	protected int allowUser(final String user, final String passwd)
	{
		// The int result from UserBox is passed through unchanged.
		return ub.allowUser(user, passwd);
	}

	private boolean processExistingSession(final HttpSession session, final String sessionid, final HttpServletRequest req,
			final HttpServletResponse res) throws IOException
	{
		int status = 0;

		// A status of 0 means the session is valid. 1 means it timed out, and any other non-zero
		// value leads to the UserRemoved page with removed.target set.
		if ((status = _userMonitor.updateSession(sessionid, req)) != 0)
		{
			// Slightly wasteful but the user cant be logged in so one way or
			// another we will be going to the login page
			removeSessionValues(session);

			if (status == 1) // ie timed out
			{
				return processTimedOutSession(session, sessionid, req, res);
			}

			session.putValue("removed.target", req.getRequestURI());
				
			doRedirect(req, res, "/UserRemoved");
			return false;
		}
		// A valid session clears the login-in-progress marker and is accepted.
		session.removeValue(_LOGIN_PROGRESS);
		return true;
	}

	/**
	 * Timeouts are handled in two steps. The first request after a timeout sets the aware flag,
	 * stores timedout.target and shows /Timedout. The next request re-registers the session: 0
	 * accepts it, 1 sends the user to /Login with pagelogin.target set, and -1 or any other value
	 * leads to /Unavailable.
	 */
	protected boolean processTimedOutSession(final HttpSession session, final String sessionid, final HttpServletRequest req,
			final HttpServletResponse res) throws IOException
	{
		int sessionState = 0;

		getTargetPage(req);

		if (_userMonitor.isAwareOfTimeOut(sessionid))
		{
			sessionState = _userMonitor.addSession(sessionid, session); // Add as a
			// new User

			switch (sessionState)
			{
				case -1 :
					doRedirect(req, res, "/Unavailable");
					return false;
				case 0 :
					return true;
				case 1 :
					setLoginTarget(req, session);
					doRedirect(req, res, "/Login");
					return false;
				default :
					doRedirect(req, res, "/Unavailable");
					return false;
			}
		}
		else
		{
			_userMonitor.setAwareOfTimeOut(sessionid, true);
			session.putValue("timedout.target", req.getRequestURI());

			doRedirect(req, res, "/Timedout");
			return false;
		}
	}

	/**
	 * Clears only the login state. removed.name, timedout.name, removed.target, timedout.target
	 * and the cookie target are kept.
	 */
	protected void removeSessionValues(final HttpSession session)
	{
		session.removeValue(_LOGIN_NAME);
		session.removeValue("login.count");
		session.removeValue("login.time");
		session.removeValue(_LOGIN_ADMIN);
		session.removeValue(_LOGIN_PROGRESS);
		session.removeValue("login.target");
		session.removeValue("pagelogin.target");
	}

	/*
	 * Debugging only - logs some default info on the session.
	 */

	protected void primaryDump(final String sessionId, final String useragent, final HttpServletRequest req, final String URL,
			final String URI)
	{
		// Prints only when monitoring is on; the IP and URL lines use level 6 and the user agent
		// uses level 8.
		if (Utility.monitor())
		{
			Utility.monitor(6, "Session:" + sessionId + " URL request:" + URL);
			Utility.monitor(6, "Session:" + sessionId + " URI request:" + URI);
			Utility.monitor(6, "Session:" + sessionId + " IP Address:" + req.getRemoteAddr());
			Utility.monitor(6, "Session:" + sessionId + " IP Name:" + req.getRemoteHost());

			Utility.monitor(8, "Session:" + sessionId + " UserAgent:" + useragent);

			Utility.monitor(6, "Session:" + sessionId + " Browser Type:"
					+ bp.getAdvBrowserType(useragent));
		}
	}

	protected void newSessionDump(final String sessionId, final String useragent, final HttpServletRequest req, final String URL,
			final String URI)
	{
		// Same as primaryDump, but logs new sessions at level 3.
		if (Utility.monitor())
		{
			Utility.monitor(3, "New Session:" + sessionId + " URL request:" + URL);
			Utility.monitor(3, "New Session:" + sessionId + " IP Address:" + req.getRemoteAddr());
			Utility.monitor(3, "New Session:" + sessionId + " IP Name:" + req.getRemoteHost());

			Utility.monitor(8, "New Session:" + sessionId + " UserAgent:" + useragent);

			Utility.monitor(6, "New Session:" + sessionId + " Browser Type:"
					+ bp.getAdvBrowserType(useragent));
		}
	}

	/**
	 * Parses only the query string, not a POST body; with no query an empty table is returned. The
	 * values in the table are String arrays, as HttpUtils.parseQueryString returns them.
	 */
	protected Hashtable getGetParams(final HttpServletRequest req) throws IllegalArgumentException
	{
		final String queryString = req.getQueryString();
		if (queryString == null)
			return new Hashtable(0);
		return HttpUtils.parseQueryString(queryString);
	}

	private void setLoginTarget(final HttpServletRequest req, final HttpSession session)
	{
		final String requestedPage = getTargetPage(req);

		// Nothing is stored when getTargetPage rejects the page as an index or blank page.
		if (requestedPage != null)
		{
			session.putValue("pagelogin.target", requestedPage);
		}

		if (Utility.debug())
		{
			Utility.debug(9, "Setting users login target page to " + requestedPage);
		}
	}

	private String getTargetPage(final HttpServletRequest req)
	{
		final String uri = req.getRequestURI();
		String requestedPage = null;

		try
		{
			req.setCharacterEncoding("UTF-8");
		} catch (final UnsupportedEncodingException e)
		{
			Utility.debug(5, "NCOServlet:getTargetPage:UTF-8 encoding not supported:  ");
		}

		String indexPage = "";
		final int idx = uri.lastIndexOf("/");

		if (idx != -1)
		{
			indexPage = uri.substring(idx);
		}

		if ( (uri == null) || (uri.length() == 0) || indexPage.equals("/") || indexPage.equals("/index.html"))
		{
			// Dont put in index or blank pages.
		}
		else
		{
			if (Utility.debug())
			{
				Utility.debug(11, "Setting URI in request page: " + uri);
			}
			requestedPage = req.getScheme() + "://" + req.getServerName() + ":" + req.getServerPort() + uri;
			final String queryString = req.getQueryString();

			if (queryString != null)
			{
				requestedPage += "?" + queryString;
			}
		}
		return requestedPage;
	}

	/**
	 * Checks the DAO's cached filters first, loads the user's "filter"/"users" data on a miss, and
	 * looks again. It returns null, after logging, if nothing is found; exceptions from the DAO
	 * propagate to the caller.
	 */
	public static FilterBox getFilterBox(final String userName) throws Exception
	{
		final DAO fm = DAO.getDAO(1);
		FilterBox filterBox = fm.getFilterBox(userName);
		if (filterBox == null)
		{
			fm.load("filter", "users", userName);
			filterBox = fm.getFilterBox(userName);
		}
		if (filterBox == null)
			Utility.debug(1, "NCOServlet.processRequest() no user filters found " + userName);
		return filterBox;
	}
}
