/*
 * Servlet that checks whether the request already has a session. Without one it writes the
 * localized cookie.html from the system directory, or, when that file cannot be read, a translated
 * fallback HTML page built from the fields below. With one it redirects to the path stored in the
 * session, on the request's scheme, host and port, switching port 80 to 443 for IE over https.
 */
package com.velvedex.wave.servlets;

import com.velvedex.ncw.i18n.NCWFileTranslator;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.identity.Identity;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;
import com.velvedex.wave.utility.WebtopProps;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class Cookie extends NCOServlet
{
	private NCWTranslatorFactory _tranFactory = NCWTranslatorFactory.getInstance();

	/* base directory of the system files */

	protected static final String _fileBase = WebtopProps.getInstance().getFileProperty("system.directory");

	/* page shown when no cookie session exists */
	protected static final String _cookieFileName = "cookie.html";
    
	/**
	 * The t-suffixed strings go to the translator together with a key; the others are fixed HTML
	 * that wraps the translated text into the fallback page.
	 */
	protected String _FALL_BACK_MESSAGE1 = "<HTML><HEAD><TITLE>";

	protected String _FALL_BACK_MESSAGE2t = "Browser problem";
	
	protected String _FALL_BACK_MESSAGE3 = "</TITLE></HEAD><BODY><H2>";

	protected String _FALL_BACK_MESSAGE4t = "Service Unavailable";
	
	protected String _FALL_BACK_MESSAGE5 = "</H2><HR>";

	protected String _FALL_BACK_MESSAGE_Arg1 = "<P>";
	
	protected String _FALL_BACK_MESSAGE_Arg2 = "<a href=\"/\">";
	
	/**
	 * getPage fills the placeholders: {0} with the product name, {1} with the paragraph tag, and
	 * {2} with the opening link to the site root.
	 */
	protected String _FALL_BACK_MESSAGE6t = "{0} is only available to browsers capable of handling Cookies{1}Please allow cookies, if possible and use the link below{1}Back to the {2}Front Page";
	
	protected String _FALL_BACK_MESSAGE7 = "</a></BODY></HTML>";

	/**
	 *  if a cookie exists go to the tree, if not try to enable cookies.
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
	{
		setNoCache(res);
		// Passing false means this call never creates a session, so the null branch covers
		// requests that have no session yet.
		HttpSession sess = req.getSession(false);
		if (sess == null)
		{

            // The page language follows the server's default locale, not the locale of the
            // request.
            Locale loc = Locale.getDefault();
            final NCWTranslator trans = _tranFactory.getTranslator(loc, "cookie");
            final NCWFileTranslator trandfile = _tranFactory.getFileTranslator(loc, _fileBase);

            Utility.debug(9, "No Session found");

            res.setContentType("text/html; charset=utf-8");
            PrintWriter out = res.getWriter();
            out.print(getPage(trans, trandfile));
            out.close();
            return;
		}
		else
		{
		    boolean WindowsCase = false;
            // The target path is whatever was stored in the session under checkcookie.target, and
            // it is appended directly after the host and port.
            String targetpage = (String)sess.getValue("checkcookie.target");

            String scheme = req.getScheme();
			String server = req.getServerName();
            int portNumber = req.getServerPort();
            String target =
						scheme
                        + "://"
                        + server
                        + ":"
                        + portNumber
                        + targetpage;
			// IE over https reported on port 80: redirect to port 443
			if ((portNumber == 80) && (scheme.equals("https")) && (isIEUserAgent(req)))
			{
    			portNumber = 443;
    			target =
						scheme
                        + "://"
                        + server
                        + ":"
                        + portNumber
                        + targetpage;
			}

			res.sendRedirect(target);
			if (Utility.debug())
				Utility.debug(9, "Cookie found, returning to:" + target);
		}

	}

    private String getPage(final NCWTranslator trans,
            final NCWFileTranslator trandfile)
    {
        String fallBackMessage;
        // FileNotFoundException must be caught before IOException, its superclass; both branches
        // build the same fallback page and differ only in the line they log.
        try
        {
            // Reads the locale-specific cookie.html that the file translator resolves under the
            // system directory.
            return Utility.readFile(trandfile.getFile(_cookieFileName).getAbsolutePath());
        }
        catch (final FileNotFoundException FNFE)
        {
            LogFile.println("No Cookie page found!");
            final Object[] args =
            {
                    Identity.getProduct(), _FALL_BACK_MESSAGE_Arg1,
                    _FALL_BACK_MESSAGE_Arg2 };
            // Layout: the title from cookie.browserproblem, the heading from
            // cookie.serviceunavailable, then the formatted message, ending with the tag that
            // closes the link.
            fallBackMessage = _FALL_BACK_MESSAGE1
                    + trans.str("cookie.browserproblem",
                            _FALL_BACK_MESSAGE2t) + _FALL_BACK_MESSAGE3
                    + trans.str("cookie.serviceunavailable",
                            _FALL_BACK_MESSAGE4t) + _FALL_BACK_MESSAGE5
                    + trans.format(
                            "cookie.productonlyavailablewithcookies",
                            _FALL_BACK_MESSAGE6t, args)
                    + _FALL_BACK_MESSAGE7;
            return fallBackMessage;
        }
        catch (final IOException IOEx)
        {
            LogFile.println("Unable to process Cookie page");
            final Object[] args =
            {
                    Identity.getProduct(), _FALL_BACK_MESSAGE_Arg1,
                    _FALL_BACK_MESSAGE_Arg2 };
            fallBackMessage = _FALL_BACK_MESSAGE1
                    + trans.str("cookie.browserproblem",
                            _FALL_BACK_MESSAGE2t) + _FALL_BACK_MESSAGE3
                    + trans.str("cookie.serviceunavailable",
                            _FALL_BACK_MESSAGE4t) + _FALL_BACK_MESSAGE5
                    + trans.format(
                            "cookie.productonlyavailablewithcookies",
                            _FALL_BACK_MESSAGE6t, args)
                    + _FALL_BACK_MESSAGE7;
            return fallBackMessage;
        }
    }

}
