/*
 * Base for login strategies that talk to an AEL backend over HTTP or HTTPS through a commons
 * HttpClient. The constructor stores host, port and credentials, registers an "https" protocol
 * backed by AELSSLSocketFactory and gives the client those credentials for any auth scope.
 * Subclasses supply login() and getTemplateList(); the fetch methods here build URLs from the
 * static protocol, host, port and a request path, prefixed with WEBTOP when _isWebTop2 is set, and
 * send the static _cookie, which this class reads but never assigns. Responses become a list of
 * names, an entity map, or a Hashtable of page parameters; HTTP errors and exceptions are logged
 * and give empty results rather than thrown exceptions.
 */
package com.velvedex.wave.applets.ael;

import com.velvedex.ncw.applet.utility.ClientLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.lang.StringEscapeUtils;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * This class forms the basis for the different login strategies.
 */
public abstract class AELLoginBase
{

/* AEL Request Constants */
protected static String DATASOURCE_REQUEST    = "/_thx1138_admin_datasources";
protected static String FILTERS_REQUEST       = "/_tb37b/ael/Filters/";
protected static String LOGOUT_STR            = "/Logout/";
protected static String ENTITIES_REQUEST      = "/_thx1138_admin_entities?OperationType=getEntitiesList";
protected static String ENTITY_GROUP_REQUEST  = "/_thx1138_admin_entities/?OperationType=getConfig";
/**
 * Prefix placed in front of the datasource, entity and entity-group paths when _isWebTop2 is true.
 */
protected static String WEBTOP                = "/webtop";


/* Paramaters used when logging in */

final static String USERNAME_PARAM     = "Username";
final static String J_USERNAME_PARAM   = "j_username";
final static String PASSWORD_PARAM     = "Password";
final static String J_PASSWORD_PARAM   = "j_password";
final static String USERNAME_1_3_PARAM = "name";
final static String PASSWORD_1_3_PARAM = "passwd";
/**
 * Used as an AEL parameter name whose value is the session cookie, not as an HTTP header here.
 */
final static String SET_COOKIE_PARAM   = "Set-Cookie";
final static String TEP_CLIENT_PARAM   = "TEPClient";
final static String LOCALE_PARAM       = "locale";
final static String SERVER_MAJOR_VERSION_PARAM = "server.major.version";
final static String SERVER_MINOR_VERSION_PARAM = "server.minor.version";
final static String SERVER_HOST_PARAM  = "host";
final static String SERVER_PORT_PARAM  = "port";
final static String ENTITY_NAME_PARAM  = "EntityName";
final static String ACCEPT_PARAM       = "accept";
/**
 * Header name under which _cookie is sent on every data request.
 */
final static String COOKIE_PARAM       = "cookie";
final static String CONTENT_TYPE_PARAM = "Content-type";

final static String METRIC_LABEL_PARAM = "MetricLabel";
final static String SHOW_IN_FRAME_PARAM = "ShowInFrame";

final static String DEBUG_PARAM        = "Debug";
final static String MAYSCRIPT_PARAM    = "MAYSCRIPT";
final static String REFRESH_MODE_PARAM = "RefreshMode";
final static String VIEW_NAME_PARAM    = "viewname";
final static String DATASOURCE_PARAM   = "datasource";
final static String FILTER_NAME_PARAM  = "filtername";
final static String PLUGINS_PAGE_PARAM = "pluginspage";



final static String LOCATION_PARAM     = "Location";

final static String SUBMIT_PARAM       = "submit";

final static String ACTION_PARAM       = "action";

final static String REQUEST_URL_PARAM  = "request_url";

 
/** HttpClient used for all requests. */
protected HttpClient _hc = null;

/** Cookie received on first login, and used on subsequent requests. */
protected static String _cookie = null;

/* HTTP api codes */
final static int HTTP_SUCCESS   = 200;
final static int HTTP_REDIRECT  = 302;
final static int HTTP_NOT_FOUND = 404;

/* Text used in response parsing */
final static String PARAM_START   = "params[\"";
/**
 * Markers parseResponse scans for: a parameter looks like params["name"] = "value", so PARAM_START
 * is the text before the name and PARAM_END the text before the quoted value.
 */
final static String PARAM_END     = "] = ";

/* Various Login failed messages */
public final static int LOGIN_FAILED_UNABLE_TO_CONNECT = 8;
/**
 * Result codes declared for login: 0 means success and the failure codes run from 4 to 8.
 */
public final static int LOGIN_FAILED_INVALID_USERID_OR_PASSWORD  = 7;
public final static int LOGIN_FAILED_URL_NOT_FOUND =  6;
public final static int LOGIN_FAILED_INVALID_HOST_OR_PORT = 5;
public final static int LOGIN_FAILED_UNKNOWN_ERROR = 4;
public final static int LOGIN_SUCCESSFUL = 0;

/**
 * Defaults that the constructor always overwrites.
 */
private String hostname = "localhost";
private int port = 8080; 
private String userid = null;
private String password = null;

// Protocol WebTop and the Application Server are reached with, either HTTP or HTTPS.
private static String protocol = "http";

/** XML handler for the entities data. */
private AELEntitiesXMLHandler _entityHandler = null;

/**
 * Chooses whether request paths get the WEBTOP prefix; the constructor overwrites this default.
 */
protected boolean _isWebTop2 = true;

// This variable is used during login for error reporting purposes. 
protected boolean _TepDebug = true;

  /**
   * Protocol.registerProtocol is a JVM-wide static registry in commons HttpClient, so each
   * construction replaces the "https" handler for every client, with this instance's port as the
   * default https port.
   */
  public AELLoginBase(String host,
                      int port,
                      String userid,
                      String password,
                      boolean isWebTop2)
  {
    this.hostname   = host;
    this.port       = port;
    this.userid     = userid;
    this.password   = password;

    Protocol.registerProtocol("https", new Protocol("https", 
                                                    new AELSSLSocketFactory(),
                                                    port));
    // Each instance gets its own client and thus its own connection state, while _cookie and
    // protocol are static and shared by all instances.
    _hc = new HttpClient();
    // The container's sign-on asks for the user and password signed in with.
    _hc.getState().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(userid, password));
    _isWebTop2 = isWebTop2;
  }


  public abstract int login();

  public abstract HashMap getTemplateList();

  /**
   * Static, so it returns the cookie shared by every login instance; null until something assigns
   * it.
   */
  public static String getCookie()
  {
    return _cookie;
  }

  /**
   * Sets the AEL parameters that are needed to successfully communicate
   * with the AEL backend Servlet.
   * @see AELView
   */ 
  public void setAELParameters(AEL ael, AELFilterStruct filter)
  {
    // Set parameters that are always required.
    ael.setParameter(TEP_CLIENT_PARAM,"true");
    // Passes the current static cookie, which may still be null.
    ael.setParameter(SET_COOKIE_PARAM,_cookie);

    // Credentials come from the getters, so values changed with the setters after construction are
    // used here.
    ael.setParameter(USERNAME_PARAM,getUserid());
    ael.setParameter(PASSWORD_PARAM,getPassword());

    // Each part of the JVM default locale goes as its own parameter; a part the locale lacks is
    // sent as an empty string.
    ael.setParameter("locale-country", java.util.Locale.getDefault().getCountry());
    ael.setParameter("locale-language",java.util.Locale.getDefault().getLanguage());
    ael.setParameter("locale-variant", java.util.Locale.getDefault().getVariant());
  }

  /**
   * Requests the entity group configuration from the AEL servlet.
   * The result is cached after the first request.
   * @return Returns a <code>HashMap</code> of the entities.
   */
  public HashMap getEntityGroupList()
  {
    // Only the first call sends a request; later calls reuse _entityHandler.
    ClientLogger.log(3,"AELLoginBase","getEntityGroupList","started");

    // The handler is assigned before the request runs, so even after a non-200 reply or an
    // exception it stays set and later calls return its entities without another request.
    if (_entityHandler == null)
    {
      String ENG_REQ = ENTITY_GROUP_REQUEST;

      if (_isWebTop2) 
      {
        ENG_REQ = new StringBuffer().append(WEBTOP).append(ENTITY_GROUP_REQUEST).toString();
      }

      String request = new StringBuffer().append(getProtocol())
                                         .append("://")
                                         .append(getHostname())
                                         .append(":")
                                         .append(getPort())
                                         .append(ENG_REQ).toString();

      ClientLogger.log(3,"AELLoginBase","getEntityGroupList", new StringBuffer().append("request = ").append(request).toString());

      GetMethod aMethod = new GetMethod(request);
      // Standard headers first, then the cookie header on top.
      addReqHeaders(aMethod);
      aMethod.setRequestHeader(COOKIE_PARAM, _cookie);
      _entityHandler = new AELEntitiesXMLHandler();

      try
      {

        int result = _hc.executeMethod(aMethod);

        if (result == HTTP_SUCCESS)
        {
          ClientLogger.log(3,"AELLoginBase","getEntityGroupList","EntityGroupList retrieval succeeded.");

          // A new SAX reader per fetch; it is configured before parse so the settings apply to
          // this response.
          XMLReader parser = XMLReaderFactory.createXMLReader();

          // Turns off external general and parameter entities and external DTD loading; a reader
          // that rejects a feature is logged and left as is.
          disableParserFeature(parser, "http://xml.org/sax/features/external-general-entities");
          disableParserFeature(parser, "http://xml.org/sax/features/external-parameter-entities");
          disableParserFeature(parser, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
          // Any entity the reader still tries to resolve gets empty input in place of the external
          // resource.
          parser.setEntityResolver(new EntityResolver()
          {
            public InputSource resolveEntity(String publicId, String systemId)
            {
              return new InputSource(new StringReader(""));
            }
          });

          parser.setContentHandler(_entityHandler);

          InputStream inputStream = aMethod.getResponseBodyAsStream(); 
          // The body is always decoded as UTF-8, whatever charset the response headers name.
          InputSource inputSource = new InputSource(new InputStreamReader(inputStream, "UTF8"));   

          // Parsing fills _entityHandler through its content callbacks; getEntities at the end
          // reads that result.
          parser.parse(inputSource);
        }
        else
        { 
          // On a non-200 status nothing is parsed.
          ClientLogger.log(3,"AELLoginBase","getEntityGroupList","EntityGroupList retrieval Failed, rc=" + result);
        }

      }
      catch (HttpException e)
      {
        // All three branches log, dump the response and log the exception; the last one also
        // catches SAXException from parse.
        ClientLogger.log(0,"AELLoginBase","getEntityGroupList","Failed retriving entity group list.");
        dumpResponse(aMethod);
        ClientLogger.logException(e);
      }
      catch (IOException e)
      {
        ClientLogger.log(0,"AELLoginBase","getEntityGroupList","Failed retriving entity group list.");
        dumpResponse(aMethod);
        ClientLogger.logException(e);
      }
      catch (Exception e)
      {
        ClientLogger.log(0,"AELLoginBase","getEntityGroupList","Failed retriving entity group list.");
        dumpResponse(aMethod);
        ClientLogger.logException(e);
      }

      ClientLogger.log(3,"AELLoginBase","getEntityGroupList","ended");

    }
    // Returned on every path, including after a failed fetch.
    return _entityHandler.getEntities();
  }

  /**
   * SAXNotRecognizedException and SAXNotSupportedException both extend SAXException, so either
   * rejection is logged at level 3 and the parse still goes ahead.
   */
  private static void disableParserFeature(XMLReader parser, String feature)
  {
    try
    {
      parser.setFeature(feature, false);
    }
    catch (SAXException e)
    {
      ClientLogger.log(3,"AELLoginBase","disableParserFeature","Feature not supported: " + feature);
    }
  }

  /**
   * Requests the list of DataSources from the AEL servlet.
   * @return Returns an <code>ArrayList</code> of DataSource names.
   */
  public ArrayList getDatasources()
  {
    // The body is split on ";" and whitespace-only tokens are dropped, but kept tokens are not
    // trimmed: "a; b; ;" gives ["a", " b"].
    ArrayList aVect = new ArrayList();

    ClientLogger.log(3,"AELLoginBase","getDatasources","starting");

    String DS_REQ = DATASOURCE_REQUEST;

    if (_isWebTop2) 
    {
      DS_REQ = new StringBuffer().append(WEBTOP).append(DATASOURCE_REQUEST).toString();
    }

    ClientLogger.log(3,"AELLoginBase","getDatasources", new StringBuffer().append("URL: ").append(getProtocol()).append("://").append(getHostname()).append(":").append(getPort()).append(DS_REQ).toString());

    GetMethod aMethod = new GetMethod(new StringBuffer().append(getProtocol()).append("://")
                             .append(getHostname())
                             .append(":").append(getPort())
                             .append(DS_REQ).toString());

    // Headers are set directly rather than through addReqHeaders, so this request carries a
    // different accept list and no accept-language.
    aMethod.setRequestHeader(CONTENT_TYPE_PARAM, "application/x-www-form-urlencoded");
    aMethod.setRequestHeader(ACCEPT_PARAM, "text/xml,application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");
    aMethod.setRequestHeader(COOKIE_PARAM, _cookie);

    try
    {
        int result = _hc.executeMethod(aMethod);

        if (result == HTTP_SUCCESS)
        {
          ClientLogger.log(3,"AELLoginBase","getDatasources","Data sources successfully retrieved.");

          String response = aMethod.getResponseBodyAsString();

          StringTokenizer st = new StringTokenizer(response, ";");

          while (st.hasMoreTokens())
          {
              String aToken = st.nextToken();

              if (aToken.trim().length() > 0) aVect.add(aToken);
          }
        }
        else
        { 
          ClientLogger.log(3,"AELLoginBase","getDatasources","Data source retrival failed, rc=" + result);
        }

    }
    catch (HttpException e)
    {
      ClientLogger.log(0,"AELLoginBase","getDatasources","Failed retrieiving datasource.");
      dumpResponse(aMethod);
      ClientLogger.logException(e);
    }
    catch (IOException e)
    {
      ClientLogger.log(0,"AELLoginBase","getDatasources","Failed retrieiving datasource.");
      dumpResponse(aMethod);
      ClientLogger.logException(e);
    }
    catch (Exception e)
    {
      ClientLogger.log(0,"AELLoginBase","getDatasources","Failed retrieiving datasource.");
      dumpResponse(aMethod);
      ClientLogger.logException(e);
    }

    ClientLogger.log(3,"AELLoginBase","getDatasources","ended");
    // Empty when the status is not 200 or any exception was caught.
    return aVect;
  }

  /**
   * Requests the list of Entities from the AEL servlet.
   * @return Returns an <code>ArrayList</code> of entity names.
   */
  public ArrayList getEntities()
  {
    // Same request pattern as getDatasources, but every token is kept, including whitespace-only
    // ones, and a non-200 status is not logged.
    ClientLogger.log(3,"AELLoginBase","getEntities","started");

    // StringTokenizer skips empty tokens between adjacent delimiters, so "x;;y" gives ["x","y"]
    // while "x; ;y" gives ["x"," ","y"].
    ArrayList aVect = new ArrayList();

    String ENT_REQ = ENTITIES_REQUEST;

    if (_isWebTop2) 
    {
      ENT_REQ = new StringBuffer().append(WEBTOP).append(ENTITIES_REQUEST).toString();
    }

    ClientLogger.log(3,"AELLoginBase","getEntities", new StringBuffer().append("URL: ").append(getProtocol()).append("://").append(getHostname()).append(":").append(getPort()).append(ENT_REQ).toString());

    GetMethod aMethod = new GetMethod(new StringBuffer().append(getProtocol()).append("://")
                             .append(getHostname())
                             .append(":").append(getPort())
                             .append(ENT_REQ).toString());

    aMethod.setRequestHeader(CONTENT_TYPE_PARAM, "application/x-www-form-urlencoded");
    aMethod.setRequestHeader(ACCEPT_PARAM, "text/xml,application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");
    aMethod.setRequestHeader(COOKIE_PARAM, _cookie);

    try
    {

      int result = _hc.executeMethod(aMethod);

        // Any other status leaves the list empty without a log entry.
        if (result == HTTP_SUCCESS)
        {
          String response = aMethod.getResponseBodyAsString();

          StringTokenizer st = new StringTokenizer(response, ";");

          while (st.hasMoreTokens())
          {
              String aToken = st.nextToken();
              aVect.add(aToken);
          }

        }

    }
    catch (HttpException e)
    {
      ClientLogger.log(0,"AELLoginBase","getEntities","Failed retrieving entities.");
      dumpResponse(aMethod);
      ClientLogger.logException(e);
    }
    catch (IOException e)
    {
      ClientLogger.log(0,"AELLoginBase","getEntities","Failed retrieving entities.");
      dumpResponse(aMethod);
      ClientLogger.logException(e);
    }
    catch (Exception e)
    {
      ClientLogger.log(0,"AELLoginBase","getEntities","Failed retrieving entities.");
      dumpResponse(aMethod);
      ClientLogger.logException(e);
    }

    ClientLogger.log(3,"AELLoginBase","getEntities","ended");

    return aVect;
  }


  /**
   * Returns the name of the AEL server to login to.
   */
  public String getHostname()
  {
    // Read each time a URL is built, so setHostname affects later requests.
    return hostname;
  }

  /**
   * Returns the value just stored; later URLs use it, but the https registration made in the
   * constructor is not redone.
   */
  public String setHostname(String _hostname)
  {
    this.hostname = _hostname;
    return this.hostname;
  }

  /**
   * Returns the port of the AEL server to login to.
   */
  public int getPort()
  {
    // Read each time a URL is built.
    return port;
  }

  /**
   * Changes the port in later URLs only; the default port of the registered https protocol stays
   * the constructor's value.
   */
  public int setPort(int _port)
  {
    this.port = _port;
    return this.port;
  }

  /**
   * Returns the userid used to login to the AEL server.
   */
  public String getUserid()
  {
    return userid;
  }

  /**
   * Changes what setAELParameters sends, but not the credentials already given to _hc in the
   * constructor.
   */
  public String setUserid(String _userid)
  {
    this.userid = _userid;
    return this.userid;
  }

  /**
   * Returns the password used to login to the AEL server.
   */
  public String getPassword()
  {
    return password;
  }

  /**
   * Like setUserid, leaves the client's stored credentials untouched.
   */
  public String setPassword(String _password)
  {
    this.password = _password;
    return password;
  }

  /**
    * Returns the protocol WebTop and or Application Server is listening
    * to, either HTTP or HTTPS.
    */
  public static String getProtocol()
  {
    // Static, so one scheme applies to every instance; "http" unless setProtocol changed it.
    return protocol;
  }

  public static void setProtocol(String _protocol)
  {
    protocol=_protocol;
  }

  
  /**
   * <p>This method parses the response generated by the HttpClient 
   * <code>executeMethod</code> method into <code>Hashtable</code> values.
   * </p>
   * <b>parseResponse</b>
   *
   */
  protected Hashtable parseResponse(String respString)
  {
     // Returns null for null input, and otherwise a table that is empty when no params[" marker
     // occurs.
     Hashtable ht = new Hashtable();

     if (respString != null)
     {
	 // startIndex is where the next marker search begins; it only moves forward.
	 int startIndex  = 0, foundParam = 0, foundValue = 0;
         boolean done = false;

         ClientLogger.log(3,"AELLoginBase","parseResponse","####### Parsing string....");

         while (!done)
         {
             // Find the start of the next parameter.
             foundParam = respString.indexOf(PARAM_START,startIndex);

             // No more markers ends the scan.
             if (foundParam == -1)
             {
               done = true;
               break;
             }
             else
             {
               // The first quote after the marker is the one inside params[", so the name runs
               // from just after it to the next quote.
               int quoteVal = respString.indexOf("\"",foundParam);

               // For params["port"] = "8080"; this gives port.
               String aName  = respString.substring(quoteVal+1,respString.indexOf("\"",quoteVal+1));

               // The value section is found from the marker onward, so the match belongs to this
               // parameter's "] = ".
               foundValue = respString.indexOf(PARAM_END,foundParam);

               // quoteVal now points at the value's opening quote.
               quoteVal = respString.indexOf("\"",foundValue);

               // The page writes each value as a JavaScript string (Embed escapes "/" as "\/"):
               // the value is the text it stands for.
               String aValue = StringEscapeUtils.unescapeJavaScript(
                   respString.substring(quoteVal+1,respString.indexOf("\"",quoteVal+1)));

               // Logs each pair at level 3.
               ClientLogger.log(3,"AELLoginBase","parseResponse",new StringBuffer().append("Param Name= ").append(aName).append("\t\t Param value=").append(aValue).toString());

               // A name seen twice keeps its last value, since put replaces the earlier entry.
               ht.put(aName,aValue);

               // Resuming at the value's opening quote, past this marker, lets the next search
               // find only later parameters; e.g. params["a"] = "1"; params["b"] = "2" yields a=1
               // and b=2.
               startIndex = quoteVal;
             }
         }

     }
     else
     {
       // Null input gives null rather than an empty table, so callers must tell the two apart.
       ht = null;
     }
     return ht;
  }

  /**
   * Writes to standard output only while _TepDebug is true, which is its default.
   */
  protected void log(String data)
  {
    if (_TepDebug)
    {
      System.out.println(data);
    }
  }
  
  /* Adds standard headers to a request. */
  protected void addReqHeaders(HttpMethodBase aMeth)
  {
      // Content type and accept list go on every request that uses these standard headers.
      aMeth.setRequestHeader(CONTENT_TYPE_PARAM, "application/x-www-form-urlencoded");
      aMeth.setRequestHeader(ACCEPT_PARAM, "image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, application/x-shockwave-flash, application/msword, application/vnd.ms-excel, application/vnd.ms-powerpoint, */*");

      // Built from the JVM default locale: language "en" and country "US" give "en-US", a language
      // alone gives "en", both empty give "".
      String acceptLanguage = "";

      java.util.Locale locale = java.util.Locale.getDefault();

      String language = locale.getLanguage();

      if (language.length() > 0)
      {
	 acceptLanguage = language;
      }

      String country = locale.getCountry();

      // A country without a language yields a leading dash, e.g. "-US".
      if (country.length() > 0)
      {
	 acceptLanguage = new StringBuffer().append(acceptLanguage).append("-").toString();
         acceptLanguage = new StringBuffer().append(acceptLanguage).append(country).toString();
      }

      // A lowercase content-type is set as well as the Content-type header above, with the same
      // value.
      aMeth.setRequestHeader("accept-language", acceptLanguage);
      aMeth.setRequestHeader("content-type", "application/x-www-form-urlencoded");
      aMeth.setRequestHeader("user-agent", "Mozilla/4.0 (compatible; Jakarta HttpClient 3.0.1)");
      aMeth.setRequestHeader("plugin.classic", "true");
  }

  /* Logs the Response string and headers. */
  protected void dumpResponse(HttpMethod method)
  {
    // Header lines go through log(), so they appear only while _TepDebug is true, while the
    // markers and body go to ClientLogger at level 3.
    try
    {
      // Display response headers
      Header[] headers = method.getResponseHeaders();

      ClientLogger.log(3,"AELLoginBase","dumpResponse",">>> Response Headers:");

      for(int i = 0; i < headers.length; i++)
      {
        log(headers[i].toString());
      }

      ClientLogger.log(3,"AELLoginBase","dumpResponse","<<< End Response Headers");
      ClientLogger.log(3,"AELLoginBase","dumpResponse",">>> Response String:");

      // Flushes standard output, where log() wrote the header lines, before the body is logged.
      System.out.flush();
      // Any failure reading the body is caught below and logged at level 0 with the exception.
      ClientLogger.log(3,"AELLoginBase","dumpResponse",method.getResponseBodyAsString());
      ClientLogger.log(3,"AELLoginBase","dumpResponse","<<< End Response String");

    }
    catch (Exception ex)
    {
      ClientLogger.log(0,"AELLoginBase","dumpResponse",new StringBuffer().append("Caught exception = ").append(ex).append(",  ").append(ex.getMessage()).toString());
      ClientLogger.logException(ex);
    }
  }

  /* Logs the Request headers. */
  protected void dumpRequest(HttpMethod method)
  {
    // Does nothing unless _TepDebug is true; each request header is logged at level 3 between
    // markers.
    if (_TepDebug)
    {
       try
       {
          // Display request headers
          Header[] headers = method.getRequestHeaders();

          ClientLogger.log(3,"AELLoginBase","dumpRequest",">>>>>>>> Request Headers:");

          for(int i = 0; i < headers.length; i++)
          {
            ClientLogger.log(3,"AELLoginBase","dumpRequest",headers[i].toString());
          }

          ClientLogger.log(3,"AELLoginBase","dumpRequest","<<<<<<<< End Request Headers");
       }
       catch (Exception ex)
       {
          // Failures are logged and swallowed, so dumping never interrupts the request path that
          // called it.
          ClientLogger.log(0,"AELLoginBase","dumpRequest",new StringBuffer().append("Caught exception = ").append(ex).append(",  ").append(ex.getMessage()).toString());
          ClientLogger.logException(ex);
       }
    }
  }


}
