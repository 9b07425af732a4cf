package com.velvedex.ncw.tools;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.ParseException;
import com.velvedex.ncoweb.nova.WAVEDataParser;
import com.velvedex.wave.servlets.ael.AelServlet;
import com.velvedex.wave.utility.Utility;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet that hands tool manager requests from the web client to the NCWToolsManager.
 *
 * GET, POST and PUT requests are all handled the same way; the request is read
 * as a Nova from the request body.
 */
public class NCWToolManagerServlet extends AelServlet {

	/**
	 * Process incoming HTTP GET requests.
	 *
	 * @param req Object that encapsulates the request to the servlet
	 * @param resp Object that encapsulates the response from the servlet
	 * @exception IOException any IO errors.
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException {
		try {
			if (validateSession(req, resp))
				processRequest(req, resp); //throws IOException, ServletException handled locally
		}
		catch (IOException ioe) {
			ioe.printStackTrace();
			throw ioe;
		}
		catch (ServletException se) {
			se.printStackTrace();
			throw se;
		}
		catch (Throwable t) {
			t.printStackTrace();
			throw new IOException();
		}
	}

	/**
	 * Process incoming HTTP POST requests.
	 *
	 * @param req Object that encapsulates the request to the servlet
	 * @param resp Object that encapsulates the response from the servlet
	 * @exception IOException any IO errors.
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException {
		doGet(req, resp);
	}

	/**
	 * Process incoming HTTP PUT requests.
	 *
	 * @param req Object that encapsulates the request to the servlet
	 * @param resp Object that encapsulates the response from the servlet
	 * @exception IOException any IO errors.
	 */
	public void doPut(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException {
		doGet(req, resp);
	}

	/**
	 * The user and the locale are put on the request before NCWToolsManager sees it.
	 */
	protected void processRequest(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException {
		String username;
		// Check if user is allowed on
		username = super.getUserName(req, resp);

		if (username == null) {
			Utility.debug(1, "NCWToolManagerServlet.processRequest() username is null");
			resp.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Access only through published URL");
			return;
		}
		super.setNoCache(resp);
		NCWToolsManager toolsManager = NCWToolsManager.getInstance();
		// Only a Nova of type "request" gets past this call; anything else is an IOException.
		Nova transaction = readNovaRequestObject(req);

		// Inject the username into the request nova so that we don't have to
		// call alienHttpServletRequest.getRemoteUser again
		transaction.setProperty(NCWTCommConst.PARAM_USER, username);

        try {
        // Without a session, or with a non-Locale value, the exception is logged and no locale is
        // set. The manager then works with whatever the property holds.
        Locale loc = (Locale)(req.getSession(false).getAttribute("login.locale"));
        transaction.setProperty(NCWTCommConst.PARAM_LOCALE, loc);
        }
        catch (Exception t) {
          t.printStackTrace();
        }

        Nova response = toolsManager.processTransaction(transaction);
		// An error result here becomes HTTP 400 carrying the description text.
		if (NCWToolsManager.RESPONSE_RESULT_ERROR_VALUE.
			equals(response.getAttributeValueByName(NCWToolsManager.RESPONSE_RESULT_PARAM))) {
			String data = (String) response.getAttributeValueByName(NCWToolsManager.RESPONSE_COMMENT_PARAM);
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST, data);
		}
		super.writeObjectToClient(resp, response);
		return;
	}

	private Nova readNovaRequestObject(HttpServletRequest req) throws IOException {
		Nova transaction;
		WAVEDataParser parser = new WAVEDataParser();
		try {
			// The body is read as UTF-8.
			transaction = parser.parseReader(new InputStreamReader(req.getInputStream(), "UTF-8"));
			Utility.debug(1, "NCWToolManagerServlet.readNovaRequestObject() - transaction:\n" + transaction);
		}
		catch (ParseException pe) {
			pe.printStackTrace();
			throw new IOException("NCWToolManagerServlet.readNovaRequestObject():ParseException: " + pe.getMessage());
		}

		if (!(NCWToolsManager.REQUEST_TRANSACTION.equals(transaction.getType())))
			throw new IOException("Invalid request type( badly formatted request)");
		return transaction;
	}
}
