package com.velvedex.wave.servlets;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.i18n.I18NLocale;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.utility.Utility;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet to save user properties
 */
public class UserProperties extends NCOServlet {


    private NCWTranslatorFactory _tranFactory = NCWTranslatorFactory.
                                                getInstance();

    protected com.velvedex.wave.utility.UserDefaultsProperties _properties =
            com.velvedex.wave.utility.UserDefaultsProperties.getInstance();

    public UserProperties() {}

    /**
     * Servlet initialiser
     * @param config The servlet configuration
     * @exception ServletException if fails to init
     */
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

    /**
     * Performs the GET HTTP request, retrieves all the properties for the
     * calling user and returns them.
     * @param req The request
     * @param resp The response
     * @exception ServletException
     * @exception IOException
     */
    public void doGet(HttpServletRequest req, HttpServletResponse resp)
                                              throws ServletException,
            IOException {

        // Set character encoding to UTF-8
        req.setCharacterEncoding("UTF-8");

        setNoCache(resp);

        // try and get the user name from the Cookie and security
        String username = getUserName(req, resp);
        if (username == null) {
            Utility.debug(1, "Hello.doGet() username is null!");
            resp.sendError(HttpServletResponse.SC_UNAUTHORIZED,
                           "Access only through published URL");
            // note we don't rethrow exception, just return now.
            return;
        }
        HttpSession session = req.getSession(false); // user should have session
        if (session == null) {
            Utility.debug(1, "Hello.doGet() session is null!");
            return;
        } //if

        // Create transaction nova
        Nova transaction = new Nova("transaction");
        Nova sessionNova = new Nova("session");
        sessionNova.setProperty("username", username);

        boolean readOnly = false;

        if (req.isUserInRole(com.velvedex.wave.servlets.Login.NCW_DT) == false &&
            req.isUserInRole(com.velvedex.wave.servlets.Login.NCW_RO))
            readOnly = true;

        String userType = null;

        Nova preferences = new Nova("preferences");
        addUserPreferences(username, preferences);

        if (readOnly)
            userType = com.velvedex.wave.servlets.Login.NCW_READ_ONLY_USER;
        else
            userType = com.velvedex.wave.servlets.Login.NCW_DESKTOP_USER;

        preferences.setProperty("ael_user_type", userType);

        sessionNova.addNova(preferences);
        transaction.addNova(sessionNova);

        try {
            OutputStream os = resp.getOutputStream();
            if (os != null) {
                // Use an ObjectOutputStream to write the transaction nova out
                ObjectOutputStream obos =
                        new ObjectOutputStream(new BufferedOutputStream(os));
                obos.writeObject(transaction);
                obos.flush();
                obos.close();
            } else {
                Utility.debug(1, "Hello.handleRequest() outputstream is null!");
            } //if
        } catch (IllegalStateException e) {
            Utility.printStackTrace(e);
            Utility.debug(1,
                          "Hello.handleRequest() caught IllegalStateException " +
                          e.getMessage());
        } catch (Throwable t) {
            Utility.printStackTrace(t);
            Utility.debug(1,
                          "Hello.handleRequest() caught Throwable " +
                          t.getMessage());
        } //try
    }

    /**
     * perform the POST HTTP reqeust and save all the properties for the calling
     * user
     * @param req The request
     * @param resp The response
     * @exception IOException
     * @exception ServletException
     */
    public void doPost(HttpServletRequest req, HttpServletResponse resp)
                                               throws IOException,
            ServletException {
        // Set character encoding to UTF-8
        req.setCharacterEncoding("UTF-8");

        // try and get the user name from the Cookie and security
        String username = getUserName(req, resp);
        if (username == null) {
            Utility.debug(1, "Hello.doPost() username is null!");
            resp.sendError(HttpServletResponse.SC_UNAUTHORIZED,
                           "Access only through published URL");
            // note we don't rethrow exception, just return now.
            return;
        }

        // This method is invoked to save ncw user preferences
        // by saving the names/values of the request parameters as user properties
        Enumeration names = req.getParameterNames();

        if (names != null) {
            try {
                processFormData(req, resp, username);
            } catch (com.velvedex.wave.acl.UserException e) {
                Utility.debug(1,
                              "Failed to save user preferences. " +
                              e.getMessage());
            }
        } else {
            PrintWriter out = resp.getWriter();
            Utility.debug(2,
                    "Preferences.doPost() getParameterNames() returned null!");
            out.println("Failed to save user preferences.");
        }
    }

    /**
     * Process the form data for the given user, set necessary properties and write
     * a page back.
     */
    protected void processFormData(HttpServletRequest req,
                                   HttpServletResponse resp, String user)
                                   throws IOException, ServletException,
            com.velvedex.wave.acl.UserException {

        NCWTranslator translator = _tranFactory.getTranslator(I18NLocale
                .getLocale(req), "userproperties");

        com.velvedex.wave.acl.UserBox ub = com.velvedex.wave.acl.UserBox.
                                            getInstance();
        Enumeration i = req.getParameterNames();
        while (i.hasMoreElements()) {
            String name = (String) i.nextElement();
            String value = req.getParameter(name);
            ub.setUserProperty(user, name, value);
        }
        PrintWriter out = resp.getWriter();

        out.println(translator.str("processformdata.userprefsupdated", "User preferences updated ") + user);
        Utility.debug(2, "UserProperties.processFormData() saved user preferences for " + user);
    }

    /**
     * Puts all the user properties for the given user name into the given nova
     * @param username The name of the user whose properties will be added
     * @param nova The nova to place the properties into.
     */
    protected void addUserPreferences(String username, Nova nova) {
        Enumeration e = _properties.propertyNames();
        // Loop over the default preference names and look for the user's
        // the user's perference.
        while (e.hasMoreElements()) {
            String name = (String) e.nextElement();
            addPreference(username, name, _properties.getProperty(name), nova);
        }
    }

    /**
     * Adds a user preference to a nova.
     * @param username The name of the user whose properties you wish to add
     * @param preference The name of the property to add
     * @param defaultValue The default value of the property
     */
    protected void addPreference(String username, String preference,
                                 String defaultValue, Nova nova) {
        com.velvedex.wave.acl.UserBox userBox = com.velvedex.wave.acl.
                                                 UserBox.getInstance();
        String value = userBox.getUserProperty(username, preference);
        if (value != null)
            nova.setProperty(preference, value);
        else
            nova.setProperty(preference, defaultValue);
    }

    /**
     * Gets the servlet info
     * @return String containing info about this Servlet
     */
    public String getServletInfo() {
        return "User Properties Servlet";
    }
}
