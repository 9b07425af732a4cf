package com.velvedex.wave.applets.ael;

import com.velvedex.ncw.applet.utility.ClientLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.protocol.Protocol;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

abstract public class AELLoginBase
{
    protected static String DATASOURCE_REQUEST = "/_thx1138_admin_datasources";
    protected static String FILTERS_REQUEST = "/_tb37b/ael/Filters/";
    protected static String LOGOUT_STR = "/Logout/";
    protected static String ENTITIES_REQUEST = "/_thx1138_admin_entities?OperationType=getEntitiesList";
    protected static String ENTITY_GROUP_REQUEST = "/_thx1138_admin_entities/?OperationType=getConfig";
    protected static String WEBTOP = "/webtop";
    // Constants
    static final String USERNAME_PARAM = "Username";
    static final String J_USERNAME_PARAM = "j_username";
    static final String PASSWORD_PARAM = "Password";
    static final String J_PASSWORD_PARAM = "j_password";
    static final String USERNAME_1_3_PARAM = "name";
    static final String PASSWORD_1_3_PARAM = "passwd";
    /**
     * setAELParameters uses this as a parameter name to hand the shared cookie to an AEL object,
     * not as a response header name.
     */
    static final String SET_COOKIE_PARAM = "Set-Cookie";
    static final String TEP_CLIENT_PARAM = "TEPClient";
    static final String LOCALE_PARAM = "locale";
    static final String SERVER_MAJOR_VERSION_PARAM = "server.major.version";
    static final String SERVER_MINOR_VERSION_PARAM = "server.minor.version";
    static final String SERVER_HOST_PARAM = "host";
    static final String SERVER_PORT_PARAM = "port";
    static final String ENTITY_NAME_PARAM = "EntityName";
    /**
     * Header names set on each list request; the cookie header carries the shared _cookie value.
     */
    static final String ACCEPT_PARAM = "accept";
    static final String COOKIE_PARAM = "cookie";
    static final String CONTENT_TYPE_PARAM = "Content-type";
    static final String METRIC_LABEL_PARAM = "MetricLabel";


    static final String SHOW_IN_FRAME_PARAM = "ShowInFrame";
    static final String DEBUG_PARAM = "Debug";

    static final String LOCALE_LANGUAGE_PARAM = "Locale-language";
    static final String LOCALE_COUNTRY_PARAM = "Locale-country";
    static final String LOCALE_VARIANT_PARAM = "Locale-variant";

    static final String MAYSCRIPT_PARAM = "MAYSCRIPT";

    static final String REFRESH_MODE_PARAM = "RefreshMode";

    // Parameters for passing information to the AEL servlet
    static final String VIEW_NAME_PARAM = "viewname";
    static final String DATASOURCE_PARAM = "datasource";
    static final String FILTER_NAME_PARAM = "filtername";
    static final String PLUGINS_PAGE_PARAM = "pluginspage";
    static final String LOCATION_PARAM = "Location";
    static final String SUBMIT_PARAM = "submit";
    static final String ACTION_PARAM = "action";
    static final String REQUEST_URL_PARAM = "request_url";


    // Instance variables
    protected HttpClient _hc = null;
    /**
     * Static, so a single value is shared by every instance and by the static getCookie; it stays
     * null until something assigns it.
     */
    protected static String _cookie = null;

    // http status codes
    static final int HTTP_SUCCESS = 200;
    static final int HTTP_REDIRECT = 302;
    static final int HTTP_NOT_FOUND = 404;

    //Attributes for parsing WebTop login response.....
    static final String PARAM_START = "params[\"";
    static final String PARAM_END = "] = ";

    // Various return codes
    public static final int LOGIN_FAILED_UNABLE_TO_CONNECT = 8;
    public static final int LOGIN_FAILED_INVALID_USERID_OR_PASSWORD = 7;
    public static final int LOGIN_FAILED_URL_NOT_FOUND = 6;
    public static final int LOGIN_FAILED_INVALID_HOST_OR_PORT = 5;
    public static final int LOGIN_FAILED_UNKNOWN_ERROR = 4;
    public static final int LOGIN_SUCCESSFUL = 0;

    /**
     * Defaults that the constructor always overwrites; they are read only when request URLs are
     * built.
     */
    private String       hostname = "localhost";
    private int          port = 8080;
    private String       userid = null;
    private String       password = null;
    /**
     * Static, so setProtocol changes the scheme in the URLs that every instance builds.
     */
    private static String protocol = "http";
    /**
     * Filled on the first call to getEntityGroupList and reused by every later call.
     */
    private AELEntitiesXMLHandler entityHandler = null;
    /**
     * Selects whether request paths get the WEBTOP prefix.
     */
    protected boolean   _isWebTop2 = true;
    /**
     * Gates the stdout output of log() and all of dumpRequest; it defaults to on.
     */
    protected boolean  _TepDebug = true;

    //-------------------------------------------------------------------------
    // CONSTRUCTORS
    //-------------------------------------------------------------------------
    public AELLoginBase(String host, int port, String user, String password, boolean isWebTop2)
    {
        hostname = host;
        this.port = port;
        this.userid = user;
        this.password = password;

        // commons-httpclient keeps registered protocols in a static registry, so this https
        // scheme, backed by AELSSLSocketFactory with this instance's port as its default, replaces
        // any registration made by an earlier instance.
        Protocol sslProtocol = new Protocol("https",
            new AELSSLSocketFactory(),
            port);
        Protocol.registerProtocol("https", sslProtocol);

        // Each instance has its own HttpClient, while the session cookie is shared statically and
        // set by hand on every request.
        _hc = new HttpClient();
        _isWebTop2 = isWebTop2;
    }

    //-------------------------------------------------------------------------
    // ABSTRACT METHODS
    //-------------------------------------------------------------------------

    // login
    // Overridden by version specific sub classes.
    // Login to WebTop version specific
    abstract public int login();

    // getTemplateList
    // Overridden by version specific sub classes.
    abstract public HashMap getTemplateList();

    static public String getCookie()
    {
        return _cookie;
    }

    /**
     * Passes the client flag, the shared cookie and this instance's credentials to the AEL as
     * named parameters; the filter argument is not read here.
     */
    public void setAELParameters(AEL ael, AELFilterStruct filter)
    {
        ael.setParameter(TEP_CLIENT_PARAM, "true");
        ael.setParameter(SET_COOKIE_PARAM, _cookie);
        ael.setParameter(USERNAME_PARAM, getUserid());
        ael.setParameter(PASSWORD_PARAM, getPassword());
    }

    //-------------------------------------------------------------------------
    // LIST METHODS
    //-------------------------------------------------------------------------
    public HashMap getEntityGroupList()
    {
        // Fetches the entity-group configuration as XML and parses it into entityHandler with SAX,
        // making only one request over the object's lifetime.
        ClientLogger.log(3,"AELLoginBase","getEntityGroupList","started");

        // Once entityHandler exists, the request is skipped and the entities parsed earlier are
        // returned.
        if (entityHandler == null)
        {
            String entityGroupRequest = ENTITY_GROUP_REQUEST;

            if (_isWebTop2 == true)
                entityGroupRequest = WEBTOP + ENTITY_GROUP_REQUEST;

            String aelString = getProtocol() + "://" +
                getHostname() + ":" + getPort() +
                entityGroupRequest;

            ClientLogger.log(3,"AELLoginBase","getEntityGroupList",
                "request = " + aelString);

            GetMethod aMethod = new GetMethod(aelString);

            addReqHeaders(aMethod);
            aMethod.setRequestHeader(COOKIE_PARAM, _cookie);

            // The handler is created before the request runs, so after a failed first call later
            // calls return its contents without trying again.
            entityHandler = new AELEntitiesXMLHandler();

            try
            {
                int result = _hc.executeMethod(aMethod);
                if (result == HTTP_SUCCESS)
                {
                    ClientLogger.log(3,"AELLoginBase","getEntityGroupList",
                        "EntityGroupList retrieval succeeded.");

                    // Turning off external general and parameter entities keeps the parser from
                    // resolving entity references to outside resources while it reads the server's
                    // XML.
                    XMLReader parser = XMLReaderFactory.createXMLReader();
                    parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

                    parser.setContentHandler(entityHandler);

                    InputStream inputStream = aMethod.getResponseBodyAsStream();
                    // The body is always decoded as UTF-8, whatever charset the response declares.
                    InputSource inputSource =   new InputSource(new InputStreamReader(inputStream,  "UTF8"));

                    // The handler gathers entities from the SAX callbacks during this parse.
                    parser.parse(inputSource);
                } else {
                    ClientLogger.log(3,"AELLoginBase","getEntityGroupList",
                        "EntityGroupList retrieval Failed, rc=" + result);
                }
            } catch (HttpException e) {
                // Each failure path only logs and dumps the response; execution then falls through
                // to return the handler's current contents.
                ClientLogger.log(0,"AELLoginBase","getEntityGroupList",
                    "Failed retriving entity group list.");
                dumpResponse(aMethod);
                ClientLogger.logException(e);
            } catch (IOException e) {
                ClientLogger.log(0,"AELLoginBase","getEntityGroupList",
                    "Failed retriving entity group list.");
                dumpResponse(aMethod);
                ClientLogger.logException(e);
            } catch (Exception e) {
                ClientLogger.log(0,"AELLoginBase","getEntityGroupList",
                    "Failed retriving entity group list.");
                dumpResponse(aMethod);
                ClientLogger.logException(e);
            }

            ClientLogger.log(3,"AELLoginBase","getEntityGroupList","ended");
        }

        // Whatever the outcome above, the result comes from the cached handler.
        return entityHandler.getEntities();
    }

    public ArrayList getDatasources()
    {
        // Always returns a list, which stays empty when the request fails or returns a non-200
        // status.
        ArrayList aVect =  new ArrayList();

        ClientLogger.log(3,"AELLoginBase","getDatasources", "starting");

        String dataSourceRequest = DATASOURCE_REQUEST;
        if (_isWebTop2 == true)
            dataSourceRequest = WEBTOP + DATASOURCE_REQUEST;

        ClientLogger.log(3,"AELLoginBase","getDatasources",
            "URL: " + getProtocol() +
            "://" +
            getHostname() +
            ":" +
            getPort() +
            dataSourceRequest);

        GetMethod aMethod = new GetMethod(getProtocol() +
            "://" +
            getHostname() +
            ":" +
            getPort() +
            dataSourceRequest );

        // Only content type, accept and cookie headers are set here, not the fuller browser-like
        // set from addReqHeaders.
        aMethod.setRequestHeader(CONTENT_TYPE_PARAM, "application/x-www-form-urlencoded");
        aMethod.setRequestHeader(ACCEPT_PARAM,
                "text/xml,application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");
        aMethod.setRequestHeader(COOKIE_PARAM, _cookie);
        try
        {
            int result = _hc.executeMethod(aMethod);

            if (result == HTTP_SUCCESS)
            {
                ClientLogger.log(3,"AELLoginBase","getDatasources","Data sources successfully retrieved.");
                String response = aMethod.getResponseBodyAsString();
                // The body is read as a semicolon-separated list. StringTokenizer skips empty
                // tokens and the loop drops whitespace-only ones, so "ds1;;ds2; ;" yields [ds1,
                // ds2]; tokens that are kept are not trimmed.
                StringTokenizer st = new StringTokenizer(response, ";");

                while (st.hasMoreTokens()) {
                    String aToken = st.nextToken();
                    if (aToken.trim().length() > 0)
                        aVect.add(aToken);
                }
            } else {
                // The status is logged and the empty list is returned.
                ClientLogger.log(3,"AELLoginBase","getDatasources","Data source retrival failed, rc=" + result);
            }
        } catch (HttpException e) {
            ClientLogger.log(0,"AELLoginBase","getDatasources","Failed retrieiving datasource.");
            dumpResponse(aMethod);
            ClientLogger.logException(e);
        } catch (IOException e) {
            ClientLogger.log(0,"AELLoginBase","getDatasources","Failed retrieiving datasource.");
            dumpResponse(aMethod);
            ClientLogger.logException(e);
        } catch (Exception e) {
            ClientLogger.log(0,"AELLoginBase","getDatasources","Failed retrieiving datasource.");
            dumpResponse(aMethod);
            ClientLogger.logException(e);
        }

        ClientLogger.log(3,"AELLoginBase","getDatasources","ended");

        return aVect;
    }


    public ArrayList getEntities()
    {
        ClientLogger.log(3,"AELLoginBase","getEntities","started");

        // Uses the same request pattern as getDatasources, and the returned list is empty on any
        // failure.
        ArrayList aVect =  new ArrayList();

        String entitiesRequest = ENTITIES_REQUEST;

        if (_isWebTop2 == true)
            entitiesRequest = WEBTOP + ENTITIES_REQUEST;

        ClientLogger.log(3,"AELLoginBase","getEntities",
            "URL: " + getProtocol() +
            "://" +
            getHostname() +
            ":" +
            getPort() +
            entitiesRequest);

        GetMethod aMethod = new GetMethod(getProtocol() +
            "://" +
            getHostname() +
            ":" +
            getPort() +
            entitiesRequest);

        aMethod.setRequestHeader(CONTENT_TYPE_PARAM, "application/x-www-form-urlencoded");
        aMethod.setRequestHeader(ACCEPT_PARAM,
                "text/xml,application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");
        aMethod.setRequestHeader(COOKIE_PARAM, _cookie);
        try {
            int result = _hc.executeMethod(aMethod);
            // A non-200 status is not logged here; the caller just gets an empty list.
            if (result == HTTP_SUCCESS)
            {
                String response = aMethod.getResponseBodyAsString();
                // Unlike getDatasources, whitespace-only tokens are kept, so "a; ;b" yields ["a",
                // " ", "b"].
                StringTokenizer st = new StringTokenizer(response, ";");

                while (st.hasMoreTokens()) {
                    String aToken = st.nextToken();
                    aVect.add(aToken);
                }
            }
        } catch (HttpException e) {
            ClientLogger.log(0,"AELLoginBase","getEntities","Failed retrieving entities.");
            dumpResponse(aMethod);
            ClientLogger.logException(e);
        } catch (IOException e) {
            ClientLogger.log(0,"AELLoginBase","getEntities","Failed retrieving entities.");
            dumpResponse(aMethod);
            ClientLogger.logException(e);
        } catch (Exception e) {
            ClientLogger.log(0,"AELLoginBase","getEntities","Failed retrieving entities.");
            dumpResponse(aMethod);
            ClientLogger.logException(e);
        }

        ClientLogger.log(3,"AELLoginBase","getEntities","ended");

        return aVect;
    }

    //-------------------------------------------------------------------------
    // PROPERTY METHODS
    //-------------------------------------------------------------------------

    public String getHostname()
    {
        return hostname;
    }

    /**
     * Each setter returns the value it just stored.
     */
    public String setHostname(String host)
    {
        hostname = host;
        return hostname;
    }

    public int getPort()
    {
        return port;
    }

    public int setPort(int port)
    {
        this.port = port;
        return this.port;
    }

    public String getUserid()
    {
        return userid;
    }

    public String setUserid(String userid)
    {
        this.userid = userid;
        return this.userid;
    }

    public String getPassword()
    {
        return password;
    }

    public String setPassword(String password)
    {
        this.password = password;
        return this.password;
    }

    /**
     * Static accessors for the scheme used by every instance's URLs.
     */
    public static String getProtocol()
    {
        return protocol;
    }

    public static void setProtocol(String prot)
    {
        protocol = prot;
    }

    protected Hashtable parseResponse(String respString)
    {
        // Maps each params["name"] = "value" entry in a login page to name -> value. For example,
        // params["port"] = "9080"; yields port -> 9080.
        Hashtable ht = new Hashtable();

        // Null input gives null, while text with no entries gives an empty table.
        if (respString != null)
        {
            int startIndex = 0;
            int foundParam;
            int quoteVal;
            boolean done = false;
            String aName;
            String aValue;

            int foundValue;

            ClientLogger.log(3,"AELLoginBase","parseResponse","####### Parsing string....");
            while (!done) {
                // The only way out of the loop is the return when no further PARAM_START is found.
                foundParam = respString.indexOf(PARAM_START, startIndex);

                if (foundParam == -1)
                {
                    done = true;
                    return ht;
                }

                // The first quote after the match is the one in [", so the name runs from just
                // after it to the next quote: "port" in the example.
                quoteVal = respString.indexOf("\"", foundParam);
                aName = respString.substring(quoteVal + 1, respString.indexOf("\"", quoteVal + 1));
                // The value is the text between the first pair of quotes after "] = ", which is
                // 9080 in the example.
                foundValue = respString.indexOf(PARAM_END, foundParam);
                quoteVal = respString.indexOf("\"", foundValue);
                aValue = respString.substring(quoteVal + 1, respString.indexOf("\"", quoteVal + 1));

                ClientLogger.log(3,"AELLoginBase","parseResponse","Param Name= " + aName +
                    "\t\t " + "Param value=" + aValue);

                // If a name appears more than once, the later value replaces the earlier one.
                ht.put(aName, aValue);
                // The next search starts at the value's opening quote, so the entry just read is
                // not matched again.
                startIndex = quoteVal;
            }
        } else {
            ht = null;
        }
        return ht;
    }

    /**
     * Writes to standard output only while _TepDebug is set.
     */
    protected void log(String data)
    {
        if (_TepDebug)
            System.out.println(data);
    }

    /**
     * Browser-like request headers; getEntityGroupList applies them and then adds the cookie
     * header.
     */
    protected void addReqHeaders(HttpMethodBase aMeth)
    {
        aMeth.setRequestHeader(CONTENT_TYPE_PARAM, "application/x-www-form-urlencoded");
        aMeth.setRequestHeader(ACCEPT_PARAM, "image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, application/x-shockwave-flash, application/msword, application/vnd.ms-excel, application/vnd.ms-powerpoint, */*");
        aMeth.setRequestHeader("accept-language", "en-us");
        aMeth.setRequestHeader("content-type", "application/x-www-form-urlencoded");
        aMeth.setRequestHeader("user-agent", "Mozilla/4.0 (compatible; Jakarta HttpClient 3.0.1)");
        aMeth.setRequestHeader("plugin.classic", "true");
    }

    /**
     * Header lines go through log(), so they reach stdout only when _TepDebug is set, while the
     * body always goes to ClientLogger. Any exception is caught, so the catch blocks that call
     * this still finish their own logging.
     */
    protected void dumpResponse(HttpMethod method)
    {
        try {
            Header[] headers =  method.getResponseHeaders();
            ClientLogger.log(3,"AELLoginBase","dumpResponse",">>> Response Headers:");
            for (int i = 0; i < headers.length; i++)
            {
                log(headers[i].toString());
            }

            ClientLogger.log(3,"AELLoginBase","dumpResponse","<<< End Response Headers");
            ClientLogger.log(3,"AELLoginBase","dumpResponse",">>> Response String:");
            // Flushes header lines already written to standard output before the body is logged.
            System.out.flush();
            ClientLogger.log(3,"AELLoginBase","dumpResponse",method.getResponseBodyAsString());
            ClientLogger.log(3,"AELLoginBase","dumpResponse",  "<<< End Response String");
        } catch (Exception ex) {
            ClientLogger.log(0,"AELLoginBase","dumpResponse","Caught exception = " + ex + ",  " + ex.getMessage());
            ClientLogger.logException(ex);
        }
    }

    /**
     * Logs the request's headers through ClientLogger, and only while _TepDebug is set.
     */
    protected void dumpRequest(HttpMethod method)
    {
        if (_TepDebug)
        {

            try {
                Header[] headers =  method.getRequestHeaders();
                ClientLogger.log(3,"AELLoginBase","dumpRequest",  ">>>>>>>> Request Headers:");
                for (int i = 0; i < headers.length; i++)
                    ClientLogger.log(3,"AELLoginBase","dumpRequest",headers[i].toString());

                ClientLogger.log(3,"AELLoginBase","dumpRequest",  "<<<<<<<< End Request Headers");
            } catch (Exception ex) {
                ClientLogger.log(0,"AELLoginBase","dumpRequest","Caught exception = " + ex + ",  " + ex.getMessage());
                ClientLogger.logException(ex);
            }
        }
    }
    //END of AELLoginBase
}
