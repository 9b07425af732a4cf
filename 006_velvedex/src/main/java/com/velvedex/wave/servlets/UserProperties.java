package com.velvedex.wave.servlets;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.acl.UserBox;
import com.velvedex.wave.acl.UserException;
import com.velvedex.wave.utility.UserDefaultsProperties;
import com.velvedex.wave.utility.Utility;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Locale;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet for processing user properties
 */
public class UserProperties extends NCOServlet {
	private NCWTranslatorFactory _tranFactory =
		NCWTranslatorFactory.getInstance();
/**
	 * Stores all the default properties
	 */
	protected UserDefaultsProperties _properties;

	public UserProperties() {
		super();
		_properties = UserDefaultsProperties.getInstance();
	}

	/**
	 * Initialization for servlet.
	 */
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}

	// doGet overwrites the superclass.
	/**
	 * Services the Http Get request from a user web-browser.
	 * It builds a transaction object holding the user's preferences
	 * for the respective username of the request, and sends the object
	 * across
	 * the network in serialized form
	 *
	 * @param       req 	The HTTP servlet request sent from the user webbrowser
	 * @param				resp   The HTTP servlet respose
	 */
	 public void doGet(HttpServletRequest req, HttpServletResponse resp)
		throws ServletException, java.io.IOException {

		req.setCharacterEncoding("UTF-8");
		setNoCache(resp);
		String username = getPossibleUserName(req, resp);

		if (username == null) {
			Utility.debug(
				1,
				"Hello.doGet() username is null!");
			resp.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Access only through published URL");
			return;
		}

		HttpSession session = req.getSession(false);
		if (session == null) { // no session is available -- no service.
			Utility.debug(
				1,"Hello.doGet() session is null!");
			return;
		}
		Nova transaction = new Nova("transaction");
		Nova sessionNova = new Nova("session");
			transaction.addNova(sessionNova);

		sessionNova.setProperty("username", username);

		Nova preferences = new Nova("preferences");
		addUserPreferences(username, preferences);
		sessionNova.addNova(preferences);

		try {
			OutputStream os = resp.getOutputStream();
			if (os != null) {

				ObjectOutputStream obos = new ObjectOutputStream(os);
				obos.writeObject(transaction);
				obos.flush();
				obos.close();

			} else {
				Utility.debug(1,"Hello.handleRequest() outputstream is null!");
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
			Utility.debug(1,
				"Hello.handleRequest() caught IllegalStateException "
					+ e.getMessage());
		} catch (Throwable t) {
			t.printStackTrace();
			Utility.debug(1,
				"Hello.handleRequest() caught Throwable "+ t.getMessage());
		}

	}

	 /** Handle a POST request.
	 *
	 * <p>
	 * Saves each submitted parameter as a property of the user.
	 *
	 * @param req 				request object from the user's browser
	 * @param resp 				response object for replying to the user's browser
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse resp)
		throws IOException, ServletException {

		req.setCharacterEncoding("UTF-8");

		String username = getPossibleUserName(req, resp);

		if (username == null) {
			Utility.debug(
				1,
				"Hello.doPost() username is null!");
			resp.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Access only through published URL");
			return;
		}

		// save the submitted preferences
		if (req.getParameterNames() != null) {
			try {
				processFormData(req, resp, username);
			} catch (UserException e) {
				Utility.debug(1,
					"Failed to save user preferences. " + e.getMessage());
			}
		} else { // shouldn't happen
			PrintWriter out = resp.getWriter();
			Utility.debug(2,
				"Preferences.doPost() getParameterNames() returned null!");
			out.println("Failed to save user preferences.");

		}
	}
	// Process the form data
	protected void processFormData(
		HttpServletRequest req,
		HttpServletResponse resp,
		String user)
		throws IOException, ServletException, UserException {

		NCWTranslator translator = _tranFactory.getTranslator((Locale)req.getSession(false).getAttribute("login.locale"), "UserProperties");
		UserBox ub = UserBox.getInstance();

		for (Enumeration i = req.getParameterNames();
			i.hasMoreElements();
			) { // cycle through elements

			String name = (String) i.nextElement();
			String value = req.getParameter(name);
			ub.setUserProperty(user, name, value);

		}

		PrintWriter out = resp.getWriter();
		out.println(translator.str("processformdata.userprefsupdated", "User preferences updated ") + user );

		Utility.debug(
			2,
	 "UserProperties.processFormData() saved user preferences for "
					+ user);

	}

	protected void addUserPreferences(String username, Nova nova) {
		for (Enumeration e = _properties.propertyNames(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			addPreference(
				username,
				name,
				_properties.getProperty(name),
				nova);
		}
	}

	// adds the specified user's preference setting, or the default if unset.
	protected void addPreference(
		String username,
		String preference,
		String defaultValue,
		Nova nova) {

		UserBox userBox = UserBox.getInstance();

		String value =
			 userBox.getUserProperty(
				 username,
				 preference);

		if (value != null ) {

			nova.setProperty(preference, value);

		} else { // put in default value

			nova.setProperty(preference, defaultValue);
		}

	}

	/**
	 * Returns the description of the servlet obj.
	 */
	public String getServletInfo() {
		return "User Properties Servlet";

	}

}
