/*
 * Accepts XML-RPC POST requests, checks their HTTP Basic credentials and runs the request body
 * through the shared AutoAdminXMLRPCServer. A request goes from doPost through parseAuth, then
 * either a cached login or a fresh UserLogin plus validateAuth, then executes under a lock and is
 * written by sendRes. Refusals and login failures are answered with a single-string methodResponse
 * built by buildResponse. The login cache, the lazily read timeout and the static lock are shared
 * by all requests. init must run before doPost, because doPost uses the server it stores.
 */
package com.velvedex.wave.servlets.autoadmin;

import com.velvedex.wave.acl.UserBox;
import com.velvedex.wave.autoadmin.xml_rpc.AutoAdminXMLRPCServer;
import com.velvedex.wave.servlets.NCOServlet;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.security.auth.login.LoginException;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.xmlrpc.Base64;

public class XMLRPCHandler extends NCOServlet {
    private AutoAdminXMLRPCServer xmlrpcServer = null;
    private static String NOAUTHORISATION = "Permission denied.";
    private static String UNAUTHORISED = NOAUTHORISATION + " User {0} does not have Webtop Administrator role to execute WAAPI commands.";
    private static String AUTHENTICATION_FAILED = "Login failed for user {0}. Please check that you have entered the correct credentials.";
    /**
     * Shared by all requests to this servlet instance. An entry is written only after both the
     * login and validateAuth succeed; it is replaced on a later full login and never removed here.
     */
    private Map _waapiLoginCache = Collections.synchronizedMap(new HashMap()); // <username,WaapiLogin>
    /**
     * -1 means the property has not been read yet. getLoginTimeout stores the parsed seconds here,
     * so the property is read once per servlet instance.
     */
    private long _loginTimeout = -1L;
    /**
     * Static, so the set-properties-then-execute block is serialized across every instance of this
     * servlet class. System properties are JVM-wide, so without the lock one request could
     * overwrite another's user and host before its execute call runs.
     */
    private static final Object _waapiExecLock = new Object();


    /**
     * Cache entry holding the password and the time of the full login that created it. A cached
     * hit does not update the time, so the timeout counts from the last full login, not the last
     * request.
     */
    private class WaapiLogin
    {
        private String _password;
        private long _firstLogin;

        WaapiLogin(String password, long firstLogin)
        {
            _password = password;
            _firstLogin = firstLogin;
        }

        String getPassword()
        {
            return _password;
        }

        long getFirstLogin()
        {
            return _firstLogin;
        }
    }


    public XMLRPCHandler() {
        super();
    }


    public void init(ServletConfig config) throws ServletException {
        xmlrpcServer = AutoAdminXMLRPCServer.getInstance();
    }



    public void destroy () {
        xmlrpcServer = null;
    }

    public void doPost(HttpServletRequest req,
                       HttpServletResponse res) throws ServletException, IOException {
        String auth = req.getHeader("Authorization");
        String user = "";
        String password = "";
        java.io.OutputStream output = null;
        byte[] result = null;
        // A request without an Authorization header gets the permission-denied response, and
        // nothing is executed.
        if (auth == null) {
            result = buildResponse(NOAUTHORISATION).getBytes();
            sendRes(res, output, result);
            LogFile.println("WAAPI: " + NOAUTHORISATION);
        }
        else
        {
            Vector parts = parseAuth(auth);
            user = (String) parts.get(0);
            password = (String) parts.get(1);

            boolean loginNotExpired = false;
            UserLogin userLogin = null;
            boolean loginSuccessful = false;

            try
            {
                boolean authorised = false;
                // A hit skips a new login when the same password is resent within the timeout; a
                // miss, an expiry or a different password falls through to a full login.
                WaapiLogin login = (WaapiLogin)_waapiLoginCache.get(user);
                if(login == null)
                {
                    userLogin = new UserLogin(user, password);
                    loginSuccessful = userLogin.login();
                    if(loginSuccessful)
                        authorised = validateAuth(user,password, req.getRemoteAddr());
                    if(authorised)
                    {
                        long time = System.currentTimeMillis();
                        _waapiLoginCache.put(user, new WaapiLogin(password, time));
                        Utility.debug(1,"WAAPI new login. User: " + user + ", time: " + time);
                    }
                }
                else
                {
                    long firstLogin = login.getFirstLogin();
                    long currTime = System.currentTimeMillis();
                    long timeout = getLoginTimeout();
                    // Elapsed seconds use integer division: with the default 300 and a first login
                    // at 0 ms, a request at 300999 ms still gives 300 and is accepted, while one
                    // at 301000 ms gives 301 and forces a relogin.
                    if(((currTime - firstLogin) / 1000) <= timeout
                       && passwordMatches(password, login.getPassword()))
                    {
                        authorised = true;
                        // Marks the cached path so the finally block does not log out a session
                        // this request never opened.
                        loginNotExpired = true;
                        Utility.debug(1,"WAAPI user " + user + " login not expired.");
                    }
                    else
                    {
                        userLogin = new UserLogin(user, password);
                        loginSuccessful = userLogin.login();
                        if(loginSuccessful)
                            authorised = validateAuth(user,password, req.getRemoteAddr());
                        if(authorised)
                        {
                            _waapiLoginCache.put(user, new WaapiLogin(password, currTime));
                            Utility.debug(1,"WAAPI relogin. User: " + user + ", time: " + currTime);
                        }
                    }
                }

                // Sets the properties for this request and runs the XML-RPC body while holding the
                // lock, then writes the response outside it.
                if (authorised) {
                    LogFile.println("Executing WAAPI commands for " + user + " ...");
                    synchronized (_waapiExecLock) {
                        System.setProperty("waapiuser",user);
                        System.setProperty("waapipassword",password);
                        System.setProperty("ngfhost", req.getServerName());
                        System.setProperty("ngfport", ""+req.getServerPort());
                        result = xmlrpcServer.execute(req.getInputStream());
                    }
                    sendRes(res, output, result);
                    LogFile.println("WAAPI commands for " + user + " executed.");
                } else {
                    // Reached both when login returned false without throwing and when
                    // validateAuth refused, so such a failed login gets the role message rather
                    // than the login-failed one. {0} takes the user name, so user bob reads "User
                    // bob does not have ...".
                    Object[] args = new Object[1];
                    args[0] = user;
                    String msg = MessageFormat.format(UNAUTHORISED, args);
                    result = buildResponse(msg).getBytes();
                    sendRes(res, output, result);
                    LogFile.println("WAAPI: " + msg);
                }
            }
            catch (LoginException le)
            {
                LogFile.println("Error while trying to authenticate user for waapi request - " + le.getMessage());
                Object[] args = new Object[1];
                args[0] = user;
                String msg = MessageFormat.format(AUTHENTICATION_FAILED, args);
                result = buildResponse(msg).getBytes();
                sendRes(res, output, result);
            }
            finally
            {
                try
                {
                    // Only a login this request performed is logged out. On the cached path
                    // userLogin is null and loginSuccessful stays false, so logout is never called
                    // on null.
                    if(loginSuccessful && !loginNotExpired)
                    {
                        userLogin.logout();
                        Utility.debug(1,"WAAPI user " + user + " logged out.");
                    }
                }
                catch (LoginException le)
                {
                    LogFile.println("Error during user log out after finishing waapi request - " + le.getMessage());
                }
            }
        }
    }

    /**
     * Either value null gives false. Otherwise both strings are digested with SHA-256 over their
     * UTF-8 bytes and the two 32-byte results are compared with MessageDigest.isEqual; any
     * exception while hashing also gives false.
     */
    private static boolean passwordMatches(String supplied, String cached)
    {
        if(supplied == null || cached == null)
            return false;
        try
        {
            byte[] a = MessageDigest.getInstance("SHA-256").digest(supplied.getBytes("UTF-8"));
            byte[] b = MessageDigest.getInstance("SHA-256").digest(cached.getBytes("UTF-8"));
            return MessageDigest.isEqual(a, b);
        }
        catch (Exception e)
        {
            return false;
        }
    }

    private long getLoginTimeout()
    {
        if(_loginTimeout > -1)
            return _loginTimeout;

        // Seconds, default 300. A non-numeric value throws NumberFormatException, which is an
        // IllegalArgumentException, so it lands in the same catch with timeout still 300; a
        // negative value is reset to 300 and thrown to reach that catch as well.
        String timeoutStr = System.getProperty("waapi.login.timeout", "300").trim();
        long timeout = 300;
        try
        {
            timeout = Long.parseLong(timeoutStr);
            if(timeout < 0 || timeout > Long.MAX_VALUE)
            {
                timeout = 300;
                throw new IllegalArgumentException("Invalid waapi.login.timeout value: " + timeout);
            }
        }
        catch (IllegalArgumentException nfe)
        {
            LogFile.println("WARNING Invalid waapi.login.timeout property value: " + timeoutStr + ". Using default value: 300");
        }
        Utility.debug(1,"waapi.login.timeout = " + timeout);
        _loginTimeout = timeout;
        return _loginTimeout;
    }
    public String getServletInfo()
	{
		return "XMLRPCHandler XMLRPC requests";
	}

    private void sendRes(HttpServletResponse res,
                        java.io.OutputStream output,
                        byte[] result)
    throws IOException {
            // The content length is the byte count of the body, so callers pass bytes that are
            // already encoded.
            res.setContentType("text/xml");
            res.setContentLength(result.length);
            output = res.getOutputStream();
            output.write(result);
            output.flush();
    }

    private Vector parseAuth(String line) {
        // Drops the first six characters, the length of the Basic scheme prefix, before Base64
        // decoding the rest.
        byte[] bytes = Base64.decode(line.substring(6).toCharArray());
        String credentials = new String(bytes);
        // Splits at the first colon, so the password may itself contain colons: user:pa:ss gives
        // user and pa:ss. A decoded value with no colon makes substring(0, -1) throw.
        int colon = credentials.indexOf(":");
        Vector parts = new Vector();
        parts.add(credentials.substring(0, colon));
        parts.add(credentials.substring(colon + 1));
        return parts;
    }

    private boolean validateAuth (String user, String password, String remoteAddress) {
        UserBox userBox = UserBox.getInstance();
        // Authorised only when allowUser returns 2 and the request has a remote address.
        return userBox.allowUser(user, password) == 2 &&
               remoteAddress != null;
    }

    /**
     * & is replaced first so the entities produced by the later replacements are not escaped
     * again: "a<b & c" becomes "a&lt;b &amp; c".
     */
    private String buildResponse (String message) {
        // Escape markup so that user supplied text cannot alter the XML
        String escaped = message.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        String response = "<?xml version='1.0'?>" +
                          "<methodResponse><params>" +
                          "<param><value><string>" +
                          escaped +
                          "</string></value>" +
                          "</param></params></methodResponse>";
        return response ;
    }

    /**
     * Loads the login context class by name and calls it through reflection. If the class or its
     * constructor is unavailable, the constructor leaves the fields null, and login then returns
     * false.
     */
    private class UserLogin
    {
        private Class loginContextClass; 
        private Object loginContext; 
        private Method method;
        
        private UserLogin(String user, String password)
        {
            try
            {
                loginContextClass = Class.forName("com.velvedex.ncgf.security.mapping.ncsm.NCSMLoginContext");
                loginContext = loginContextClass.getConstructor(new Class[]{String.class, String.class}).newInstance(new Object[]{user, password});
            }
            catch (Exception e)
            {
                // should be ok
            }
        }
        
        public boolean login() throws LoginException
        {
            boolean loginSuccessful = false;
            try
            {
                method = loginContextClass.getMethod("login");
                // invoke wraps an exception thrown by login in InvocationTargetException, so the
                // cause is checked and a LoginException is rethrown to doPost. Any other failure,
                // including the NullPointerException from a null class, yields false.
                loginSuccessful = ((Boolean)method.invoke(loginContext,null)).booleanValue();
            }
            catch (Exception e)
            {
                if(e.getCause() instanceof LoginException)
                    throw (LoginException)e.getCause();
            }
            return loginSuccessful;
        }
        
        public void logout() throws LoginException
        {
            try
            {
                // Uses the same unwrapping as login; failures other than a LoginException are
                // ignored.
                method = loginContextClass.getMethod("logout");
                method.invoke(loginContext,null);
            }
            catch (Exception e)
            {
                if(e.getCause() instanceof LoginException)
                    throw (LoginException)e.getCause();
            }
        }
    }
}
