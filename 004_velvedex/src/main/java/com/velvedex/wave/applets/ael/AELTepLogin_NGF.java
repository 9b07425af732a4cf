/*
 * Logs a user into a portal server over HTTP through the inherited client _hc, then uses the
 * session cookies it keeps in _cookie to fetch template filters, check service instance ids and
 * request AEL views. login posts the credentials, and on a 302 keeps the first Set-Cookie, follows
 * the redirect and calls ssoLogin, which posts to the secure redirector and j_security_check and
 * appends a second cookie to _cookie. getTemplateList, isServiceId and setAELParameters all send
 * _cookie, so they depend on login having run first. Every URL is built from the current protocol,
 * which login may switch to https or take from the redirect Location.
 */
package com.velvedex.wave.applets.ael;

import com.velvedex.ncw.applet.utility.ClientLogger;
import com.velvedex.wave.utility.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;

import javax.swing.JOptionPane;

import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.ProtocolException;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Logs into the TEP portal (AEL 2.0) and keeps the session cookies, completing
 * the login with a j_security_check SSO request.
 *
 * Template filters are looked up in this order, using the first one found:
 *        protocol://host:port/webtop/tep/templates/language/country/TemplateFilters1.xml
 *        protocol://host:port/webtop/tep/templates/language/TemplateFilters1.xml
 *        protocol://host:port/webtop/tep/templates/TemplateFilters1.xml
 */

public class AELTepLogin_NGF extends AELLoginBase {
  /**
   * Tag passed to every ClientLogger call so the log lines of this class can be told apart.
   */
  private static final String CLASS_NAME = "AELTepLogin_NGF";

  /**
   * The location of the template filter xml file relative to the host and port
   * information.
   *
   * Current TEMPLATE_FILTERS_URL is: http://host:port/webtop/tep/templates/filename
   *
   */
  private static String TEMPLATE_FILTERS_PATH = "/webtop/tep/templates";
  /**
   * Always the last path segment, appended by createTemplateFiltersURL after any language and
   * country segments.
   */
  private static String TEMPLATE_FILTERS_FILENAME = "TemplateFilters1.xml";
  /**
   * Used only by the entity branch of setAELParameters; because it ends in "filter=", the quoted,
   * URL-encoded SQL is appended straight after it.
   */
  private static String AELVIEW_2_0_STR = "/webtop/AELView?filter="; // url to request aelview from
  private static String LOGIN_STR = "/portal/action/JLoginUser";
  private static String LOGOUT_STR = "/Logout/";
  private static String SSO_LOGIN_STR = "/portal/action/j_security_check";
  private static String SEC_REDIR_STR = "/portal/action/JSecureRedirector";
  /**
   * Ends with "=" so isServiceId can append the id directly as the query value.
   */
  private static String SERVICE_ID_REQUEST = "/sla/rad/checkExistenceOfInstanceID.jsp?ServiceInstanceID=";
  /**
   * Static, so the value from the last ssoLogin is held by the class and not by one instance; it
   * is also folded into _cookie.
   */
  private static String _ssoCookie = null;

  /**
   * The fifth argument to the base constructor is passed as true for every instance of this class.
   */
  public AELTepLogin_NGF(String hostname, int port, String userid, String password) {
    super(hostname, port, userid, password, true);
		    
    String debugStr = null;
    String edtDebug = null;
    // With the inherited _TepDebug flag set, the applet debug level becomes 9, parsed from the
    // string "9".
    if (_TepDebug) { 
      debugStr   = "9";
      edtDebug   = "false";
      Utility.setAppletDebug(Integer.parseInt(debugStr));
    }
  }

  /**
   * Posts the user's credentials to the portal; a redirect response means they
   * were accepted and the SSO login is then completed.
   *
   * Returns 0 on success, otherwise an error code.
   */
  public int login() {
    final String METHOD_NAME = "login";

    // Overwritten by the HTTP status, so a status other than 302, 200 or 404 is returned as is; a
    // 500 response makes login return 500.
    int result = 6;
    ClientLogger.log(3,CLASS_NAME,METHOD_NAME,"started");

    String login =  new StringBuffer().append(getProtocol()).append("://")
                                      .append(getHostname()).append(":")
                                      .append(getPort()).append(LOGIN_STR).toString();
    ClientLogger.log(3,CLASS_NAME,METHOD_NAME,"URL= " + login);
    
    // Build a login request with the given userid and passwd.
    PostMethod method = new PostMethod(login);
    // The locale value is language, a dash, then country, e.g. "en-US"; a default locale with no
    // country yields "en-".
    NameValuePair vals[] = { new NameValuePair("Username", getUserid()), 
                             new NameValuePair("Password", getPassword()),
                             new NameValuePair("submit", "Log In"),
                             new NameValuePair("action", "JLoginUser"),
                             new NameValuePair("locale", 
                                               new StringBuffer().append(Locale.getDefault().getLanguage())
                                                                 .append("-")
                                                                 .append(Locale.getDefault().getCountry()).toString())
    };	// end array


    // Only the user id and locale are logged here, never the password.
    ClientLogger.log(3,CLASS_NAME,METHOD_NAME,
                                               new StringBuffer().append("username='").append(getUserid()).append("' ").append("locale= '").append(Locale.getDefault().toString()).append("' ").toString());
    method.setRequestBody(vals);
    addReqHeaders(method);

    try {
      ClientLogger.log(3,CLASS_NAME,METHOD_NAME,"issuing Request");
      dumpRequest(method);
      try {
        // Only a ProtocolException thrown here is retried over https; one from the retry escapes
        // to the outer catch and gives 6.
        result = _hc.executeMethod(method);
      } catch (ProtocolException e) {
        // try a different protocol, we probably started from the wrong protocol.
        System.out.println("trying with https 2.0");
        // The failed method's connection is released before a new PostMethod reuses the same vals
        // array.
        method.releaseConnection();

        login =  new StringBuffer().append("https").append("://")
                                   .append(getHostname()).append(":")
                                   .append(getPort()).append(LOGIN_STR).toString();
        method = new PostMethod(login);
        method.setRequestBody(vals);
        addReqHeaders(method);

        result = _hc.executeMethod(method);
        // we found a working protocol, now save it.
        if (result == HttpStatus.SC_MOVED_TEMPORARILY)
          setProtocol("https");
        
        // After the https retry the protocol becomes https whatever status came back, so every
        // later URL uses https.
        setProtocol("https");
      }

      ClientLogger.log(3,CLASS_NAME,METHOD_NAME,"Got a result of " + result);
      // A 302 is the only status taken as accepted credentials; the portal answers a bad login
      // with its form page and a 200.
      if (result == HttpStatus.SC_MOVED_TEMPORARILY){ 
        ClientLogger.log(3,CLASS_NAME,METHOD_NAME,"Got a redirect response, that means userid and password were accepted.");
        // Set as soon as the credentials are accepted, before ssoLogin runs, so it stays set even
        // when ssoLogin later fails.
        AEL.setTepAELVersion2(true);

        // Remember the session id
        NameValuePair sessIdCookie = method.getResponseHeader("Set-Cookie");
        // remember the Location to send the next request.
        NameValuePair locationPair = method.getResponseHeader("Location");

        // Keeps only the first Set-Cookie header. Everything up to the first ';' becomes the
        // session cookie, so "JSESSIONID=abc; Path=/" leaves "JSESSIONID=abc". A header with no
        // ';' is kept whole.
        String acookie = sessIdCookie.getValue();
        // take the protocol from the redirect location
        String redirUrlStr = locationPair.getValue();
        if (redirUrlStr != null) {
          URL redirUrl = new URL(redirUrlStr);
          setProtocol(redirUrl.getProtocol());
        }
 
        int semicolonIndex = acookie.indexOf(";");
        _cookie = (semicolonIndex >= 0) ? acookie.substring(0, semicolonIndex) : acookie;
        ClientLogger.log(3,CLASS_NAME,METHOD_NAME,
                                                   new StringBuffer().append("sessIdCookie= ").append(sessIdCookie.getValue())
                                                                     .append(", session=").append(_cookie).toString());
        // The response is dumped before the redirect is followed, while its headers still belong
        // to this method.
        dumpResponse(method);
        // Follow the redirect, then finish with the SSO login
        NameValuePair redirLoc = method.getResponseHeader("Location");
        // issueRedirect logs and swallows its own failures and its status is not checked, so
        // ssoLogin runs even if this request failed.
        issueRedirect(redirLoc.getValue());
        // 0 is returned only when ssoLogin succeeds; otherwise result stays 302 and login returns
        // 302.
        if (ssoLogin())
          result = 0;
      } else { 
        ClientLogger.log(3,CLASS_NAME,METHOD_NAME,
                                                   new StringBuffer().append("@@@@ Login Failed @@@@, result= ").append(result).append(" @@@@@").toString());
        dumpResponse(method);
        // A 200 means the server sent a page back instead of redirecting, which is reported as 7.
        if (result == HttpStatus.SC_OK ) {
          ClientLogger.log(3,CLASS_NAME,METHOD_NAME,"possible bad userid or password");
          return 7;
        }
        // 404 is reported as 6, the same code as a ProtocolException.
        if (result == HttpStatus.SC_NOT_FOUND ) {
          ClientLogger.log(3,CLASS_NAME,METHOD_NAME,"URL not found, bad hostname or port?");
          return 6;
        }
      }
    } catch (ProtocolException e) {
      // ProtocolException extends HttpException, and it, UnknownHostException, HttpException and
      // ConnectException all extend IOException, so these catches must stay ahead of IOException
      // for the codes 6, 5, 4 and 8 to be reachable.
      ClientLogger.log(0,CLASS_NAME,METHOD_NAME,"caught exception: " + e);
      ClientLogger.logException(e);
      result = 6;
    } catch (UnknownHostException e) {
      ClientLogger.log(0,CLASS_NAME,METHOD_NAME,"caught exception: " + e);
      ClientLogger.logException(e);
      result = 5;
    } catch (HttpException e) {
      ClientLogger.log(0,CLASS_NAME,METHOD_NAME,"caught exception: " + e);
      ClientLogger.logException(e);
      result = 4;
    } catch (ConnectException e) {
      ClientLogger.log(0,CLASS_NAME,METHOD_NAME,"caught exception: " + e);
      ClientLogger.logException(e);
      result = 8;
    } catch (IOException e) {
      ClientLogger.log(0,CLASS_NAME,METHOD_NAME,"caught exception: " + e);
      ClientLogger.logException(e);
      result = 4;
    } catch (Exception e) {
      ClientLogger.log(0,CLASS_NAME,METHOD_NAME,"caught exception: " + e);
      ClientLogger.logException(e);
      result = 4;
    }				
    // The login method is released here after its response headers have been read on the 302 path.
    method.releaseConnection();
    return result;
  }

  /**
   * Finish up the login with the j_security_check, this call will get us the new sessionid
   */
  private boolean ssoLogin() {
    final String METHOD_NAME = "ssoLogin";

    boolean success = false;
    ClientLogger.log(3,CLASS_NAME,METHOD_NAME,"started");
    // request the secure redirector first
    issueRedirURL();

    // now login
    try {
      // Built with the protocol as it stands after login, which may already be https.
      String login = new StringBuffer().append(getProtocol()).append("://")
                                       .append(getHostname()).append(":")
                                       .append(getPort()).append(SSO_LOGIN_STR).toString();
 
      ClientLogger.log(3,CLASS_NAME,METHOD_NAME,"URL= " + login);
      PostMethod method = new PostMethod(login);
      NameValuePair vals[] = { new NameValuePair("j_username", getUserid()),
                               new NameValuePair("j_password", getPassword()),
                               new NameValuePair("locale", new StringBuffer().append(Locale.getDefault().getLanguage())
                                                                             .append("-")
                                                                             .append(Locale.getDefault().getCountry()).toString())
      };

      ClientLogger.log(3,CLASS_NAME,METHOD_NAME,
                                                 new StringBuffer().append("username='").append(getUserid()).append("' ").append("locale= '").append(Locale.getDefault().toString()).append("' ").toString());
      method.setRequestBody(vals);
      addReqHeaders(method);
      // Redirects are not followed so that the 302 and its Location header can be read below.
      method.setFollowRedirects(false);
      // The cookie from login ties this j_security_check post to the same session.
      method.setRequestHeader("cookie", _cookie);
      dumpRequest(method);
      
      ClientLogger.log(3,CLASS_NAME,METHOD_NAME,"issuing j_security_check Request");
      int result = _hc.executeMethod(method);

      ClientLogger.log(3,CLASS_NAME,METHOD_NAME,"Got a result of " + result);
      // Any status but 302 shows a modal error dialog and returns false without following
      // anything.
      if (result != (HttpStatus.SC_MOVED_TEMPORARILY)) {
        ClientLogger.log(3,CLASS_NAME,METHOD_NAME,
                                                   new StringBuffer().append("@@@@ Login Failed @@@@, result= ").append(result).append(" @@@@@").toString());
        JOptionPane.showMessageDialog(null,"Webtop login failed to complete successfully.","Webtop Login Failed",JOptionPane.ERROR_MESSAGE);
        dumpResponse(method);
        return false;
      }
      // From here success changes only if an exception is thrown; the statuses of the later
      // redirects do not affect it.
      success = true;
      // else, continue
      ClientLogger.log(3,CLASS_NAME,METHOD_NAME,"@@@@@@@@@@ j_security_check response START @@@@@@@@@@@@@");
      dumpResponse(method);
      ClientLogger.log(3,CLASS_NAME,METHOD_NAME,"@@@@@@@@@@ j_security_check response END @@@@@@@@@@@@@");

      // Follow the redirect's location.
      NameValuePair redir_URL = method.getResponseHeader("Location");
      ClientLogger.log(3,CLASS_NAME,METHOD_NAME,
                                                 new StringBuffer().append("Redir location is: ").append(redir_URL.getValue()).append(", cookie=").append(_cookie).toString());
      GetMethod aMeth = new GetMethod(redir_URL.getValue());
      aMeth.setFollowRedirects(false);
      aMeth.setRequestHeader("cookie", _cookie); 
      // This request sets its own user-agent and does not go through addReqHeaders.
      aMeth.setRequestHeader("user-agent", "Mozilla/4.0 (compatible; Jakarta HttpClient 3.0.1)");
      dumpRequest(aMeth);
        
      //  Be sure to let go of the connection, and create a new one.
      method.releaseConnection();

      ClientLogger.log(3,CLASS_NAME,METHOD_NAME,"Issuing j_security_check redir");
      result = _hc.executeMethod(aMeth); // issue request
      dumpResponse(aMeth);

      ClientLogger.log(3,CLASS_NAME,METHOD_NAME,"Got response of " + result);
      // Only a second 302 carries the SSO cookie; any other status leaves _cookie unchanged and
      // ssoLogin still returns true.
      if (result == (HttpStatus.SC_MOVED_TEMPORARILY)) {
        ClientLogger.log(3,CLASS_NAME,METHOD_NAME,"got another redir");
        // Remember the new JSESSIONIDSSO
        NameValuePair sessIdCookie = aMeth.getResponseHeader("Set-Cookie");
        if (sessIdCookie != null) {
          String acookie = sessIdCookie.getValue();
          ClientLogger.log(3,CLASS_NAME,METHOD_NAME,
                                                     new StringBuffer().append("Got new sessionid= ").append(acookie).toString());
          int semicolonIndex = acookie.indexOf(";");
          // Trimmed like the login cookie: "JSESSIONIDSSO=xyz; Path=/" leaves "JSESSIONIDSSO=xyz".
          _ssoCookie = (semicolonIndex >= 0) ? acookie.substring(0, semicolonIndex) : acookie;
          ClientLogger.log(3,CLASS_NAME,METHOD_NAME,
                                                     new StringBuffer().append("sessIdCookie= ").append(sessIdCookie.getValue()).append(", session=").append(_ssoCookie).toString());

          redir_URL = aMeth.getResponseHeader("Location");
          // Unlike the two requests before it, this one does not turn off redirect following.
          aMeth = new GetMethod(redir_URL.getValue()); // follow redirect, BUT keep the cookie !
          addReqHeaders(aMeth);

          // Now remember both cookies!
          _cookie = new StringBuffer().append(_cookie).append("; ").append(_ssoCookie).toString();
          aMeth.setRequestHeader("cookie", _cookie);

          dumpRequest(aMeth);
          result = _hc.executeMethod(aMeth); // issue request
          ClientLogger.log(3,CLASS_NAME,METHOD_NAME,
                                                     new StringBuffer().append("Got response from last redir=").append(result).toString());
          dumpResponse(aMeth);
          // The final status is only logged; it has no effect on success.
          aMeth.releaseConnection();
        } else {
          ClientLogger.log(3,CLASS_NAME,METHOD_NAME,"Did not get JSESSIONIDSSO back!!!");
        }
      }

    } catch (HttpException e) {
      // Every failure in the sequence, including a missing header, ends here or in the catches
      // below and returns false.
      ClientLogger.log(0,CLASS_NAME,"ssologin","caught exception: " + e);
      ClientLogger.logException(e);
      success = false;
    } catch (IOException e) {
      ClientLogger.log(0,CLASS_NAME,"ssologin","caught exception: " + e);
      ClientLogger.logException(e);
      success = false;
    } catch (Exception e) {
      ClientLogger.log(0,CLASS_NAME,"ssologin","caught exception: " + e);
      ClientLogger.logException(e);
      success = false;
    }
    ClientLogger.log(3,CLASS_NAME,METHOD_NAME,"ended");
    return success;
  }

  /**
   * Returns the template filters, trying the most locale specific location first.
   */
  public HashMap getTemplateList() {

    // With a default locale of en_US the URLs tried are .../templates/en/us/TemplateFilters1.xml,
    // then .../templates/en/TemplateFilters1.xml, then .../templates/TemplateFilters1.xml; each
    // later one is tried only when the one before returned null.
    HashMap templates = getTemplateList(createTemplateFiltersURL(true, true));

    if(templates == null) {
      templates = getTemplateList(createTemplateFiltersURL(true, false));
    }

    if(templates == null) {
      templates = getTemplateList(createTemplateFiltersURL(false, false));
    }

    // Never returns null, so callers get an empty map when no location answered.
    if(templates == null) {
      templates = new HashMap(0);
    }

    return(templates);

  }

  /**
   * Builds the template filters URL, optionally with the default locale's
   * language and country as path segments.
   */
  private String createTemplateFiltersURL(boolean includeLanguageCode, boolean includeCountryCode) {

    // Uses the current protocol, so the result depends on what login settled on.
    StringBuffer url = new StringBuffer(getProtocol());

    url.append("://");
    url.append(getHostname());
    url.append(":");
    url.append(getPort());
    url.append(TEMPLATE_FILTERS_PATH);

    // With both flags false no locale lookup is done and the file sits directly under the
    // templates path.
    if(includeLanguageCode || includeCountryCode) {
      Locale locale = Locale.getDefault();
      if(includeLanguageCode) {
        String language = locale.getLanguage();
        // An empty language adds no segment, so the URL never gets "//"; with no country the first
        // two lookups build the same URL.
        if(language.length() > 0) {
          url.append("/");
          url.append(language);
        }
      }
      if(includeCountryCode) {
        String country = locale.getCountry();
        if(country.length() > 0) {
          url.append("/");
          // The country is lowercased but the language is not, so US becomes "us".
          url.append(country.toLowerCase());
        }
      }
    }

    // The separator is always added before the file name, whether or not locale segments were
    // added.
    url.append("/");
    url.append(TEMPLATE_FILTERS_FILENAME);

    return(url.toString());

  }

  /**
   * Fetches and parses the template filters at the given URL; returns null
   * when the URL is not found.
   */
  private HashMap getTemplateList(String url) {
    final String METHOD_NAME = "getTemplateList";
    ClientLogger.log(3,CLASS_NAME,METHOD_NAME,"started");
    ClientLogger.log(3,CLASS_NAME,METHOD_NAME,"request = " + url); 
    GetMethod aMethod = new GetMethod(url);
    addReqHeaders(aMethod);
    // The session cookie from login is needed for the server to serve the file.
    aMethod.setRequestHeader("cookie", _cookie);

    AELTemplateXMLHandler_2_0 templateHandler = new AELTemplateXMLHandler_2_0();

    try {
      int result = _hc.executeMethod(aMethod);

      // 404 is the only status that gives null and moves the lookup on; any other status has its
      // body handed to the parser.
      if(result == HttpStatus.SC_NOT_FOUND) {
        return null;
      }

      // Uses the platform's default SAX reader, configured below before anything is parsed.
      XMLReader parser = XMLReaderFactory.createXMLReader();
      try {
        // do not resolve external entities in the server response
        parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      } catch (SAXException e) {
        ClientLogger.log(3,CLASS_NAME,METHOD_NAME,"external entity features not supported");
      }
      parser.setContentHandler(templateHandler);
      InputStream inputStream = aMethod.getResponseBodyAsStream();
      // The body is always decoded as UTF-8, whatever charset the response declares.
      InputSource inputSource = new InputSource(new InputStreamReader(inputStream, "UTF8"));
      // The handler collects templates while parsing; after a parse error it returns what it had
      // collected.
      parser.parse(inputSource);

    } catch (HttpException e) {
      ClientLogger.log(0,CLASS_NAME,METHOD_NAME,"caught exception: " + e);
      ClientLogger.logException(e);
    } catch (IOException e) {
      ClientLogger.log(0,CLASS_NAME,METHOD_NAME,"caught exception: " + e);
      ClientLogger.logException(e);
    } catch (Exception e) {
      ClientLogger.log(0,CLASS_NAME,METHOD_NAME,"caught exception: " + e);
      ClientLogger.logException(e);
    } finally {
      // Runs on every path, including the 404 return above.
      aMethod.releaseConnection();
    }

    ClientLogger.log(3,CLASS_NAME,METHOD_NAME,"ended");
    return(templateHandler.getTemplateList());
  }

  //
  // Asks the server whether the service instance id exists; the response
  // ends with the id if it was found.
  //
  public boolean isServiceId(String serviceId) {
    final String METHOD_NAME = "isServiceId";

    boolean isService = false;
    ClientLogger.log(3,CLASS_NAME,METHOD_NAME,"started");
    
    String aelString = new StringBuffer().append(getProtocol()).append("://")
                                         .append(getHostname()).append(":")
                                         .append(getPort()).append(SERVICE_ID_REQUEST).append(serviceId).toString();
    ClientLogger.log(3,CLASS_NAME,METHOD_NAME,"request = " + aelString);
    GetMethod aMethod = new GetMethod(aelString);
    addReqHeaders(aMethod);
    aMethod.setRequestHeader("cookie", _cookie);

    try {
      // The status is ignored; only the body text decides the result.
      _hc.executeMethod(aMethod);

      String serviceStream = aMethod.getResponseBodyAsString().trim();
      // The body is trimmed first, so a body of "found S1\n" with id "S1" gives true.
      if (serviceStream != null && serviceStream.endsWith(serviceId)) {
        isService = true; 
      }
    } catch (HttpException e) {
      ClientLogger.log(0,CLASS_NAME,METHOD_NAME,"caught exception: " + e);
      ClientLogger.logException(e);
    } catch (IOException e) {
      ClientLogger.log(0,CLASS_NAME,METHOD_NAME,"caught exception: " + e);
      ClientLogger.logException(e);
    } catch (Exception e) {
      ClientLogger.log(0,CLASS_NAME,METHOD_NAME,"caught exception: " + e);
      ClientLogger.logException(e);
    }
    aMethod.releaseConnection();
    ClientLogger.log(3,CLASS_NAME,METHOD_NAME,"ended");
    return isService;
  }
  
  

  /**
   * Fill in the ael object's parameters from a login initiated connection,
   * sending the session cookies with the request.
   */
  public void setAELParameters(AEL ael, AELFilterStruct filter) {
    final String METHOD_NAME = "setAELParameters";
    ClientLogger.log(3,CLASS_NAME,METHOD_NAME,"started");
    // The base class fills in its parameters first; the parameters set at the end of this method
    // may overwrite any of them with the same key.
    super.setAELParameters(ael, filter);
        
    String sql = null;
    String filterByItm = null;

    // For resources a and b this builds "(Node like 'a' or Node like 'b' ) and ", which is put in
    // front of the SQL in both branches below.
    if (filter.getItmResources() != null) { // add filter by itm name
      StringBuffer newTemplate = new StringBuffer();
      newTemplate.append("(");
      ArrayList itmResources = filter.getItmResources();
      int size = itmResources.size();
      for (int i = 0; i < size; i++) {
        newTemplate.append("Node like '");
        newTemplate.append(itmResources.get(i));
        newTemplate.append("' ");
        // The check runs after each resource, so the text can go a little past 4000 characters. It
        // runs before the "or " is appended, so no trailing "or " remains before ")".
        if (newTemplate.length() > 4000) { // stop once the filter exceeds 4000 chars
          // no exception, just show what we have
          break;
        }
        if (i < (size-1))
          newTemplate.append("or ");
      }

      newTemplate.append(") and ");
      filterByItm = newTemplate.toString();


    } // done with itmResources
    // A template URL takes precedence; the entity branch runs only when there is none, and with
    // neither sql stays null.
    if (filter.getTemplateURL() != null) {
      ClientLogger.log(3,CLASS_NAME,METHOD_NAME,"TemplateURL=" + filter.getTemplateURL());
      StringBuffer newTemplate = new StringBuffer(filter.getTemplateURL());

      String tempSQL = null;  
      if (filter.getTemplateSQL() != null) {
        ClientLogger.log(3,CLASS_NAME,METHOD_NAME,"TemplateSQL=" + filter.getTemplateSQL());
        // The SQL and the double quotes around it are URL-encoded.
        newTemplate.append("?filter=%22");
        // The resource prefix is joined to the SQL before encoding, so both are encoded together.
        if (filterByItm != null) 
          tempSQL = new StringBuffer().append(filterByItm).append(filter.getTemplateSQL()).toString();
        else
          tempSQL = filter.getTemplateSQL();
        try {
          // URLEncoder turns spaces into '+' and '>' into %3E: "Severity > 2" becomes
          // "Severity+%3E+2", giving ?filter=%22Severity+%3E+2%22&.
          String encodedString = URLEncoder.encode(tempSQL, "UTF-8");
          newTemplate.append(encodedString);
        } catch (UnsupportedEncodingException exc) {}   //ignore
        newTemplate.append("%22&");
      } else { 
        // Without SQL the view parameter comes straight after "?".
        newTemplate.append("?");
      }

      // The view is appended as stored; only the service-name case below decodes and re-encodes
      // it.
      String encodedView = filter.getTemplateView();
      ClientLogger.log(3,CLASS_NAME,METHOD_NAME,"TemplteView=" + filter.getTemplateView());

      if (filter.getServiceName() != null) { 
        // we are dealing with a serviceid, not a normal template filter:
        // decode the view and put the service name into it.
        try {
          ClientLogger.log(3,CLASS_NAME,METHOD_NAME,"B4 decode=" + encodedView);
          // A service-instance view is decoded before __ServiceInstanceID__ is replaced, so the id
          // is put in as plain text, and the result is encoded again for the URL.
          encodedView = URLDecoder.decode(encodedView, "UTF-8");
          ClientLogger.log(3,CLASS_NAME,METHOD_NAME,"After decode=" + encodedView);
        } catch (UnsupportedEncodingException exc) {/*ignore*/}
        // replaceAll swaps every occurrence of the placeholder, not just the first.
        encodedView =  encodedView.replaceAll("__ServiceInstanceID__", filter.getServiceName());
        try {
          encodedView = URLEncoder.encode(encodedView, "UTF-8");
        } catch (UnsupportedEncodingException exc) {/*ignore*/}
      }

      // add the actual view to it
      newTemplate.append("view=");
      newTemplate.append(encodedView);
      newTemplate.append("&");
      // The result is a path and query such as "/x/AELView?filter=%22...%22&view=V&", with a
      // trailing '&'.
      sql = newTemplate.toString();
      ClientLogger.log(3,CLASS_NAME,METHOD_NAME,"SQL call: " + sql);
    } else if (filter.getEntityName() != null) {
      // build the full string to request by combining group and entity
      String entity = filter.getEntityName();
      String entitygroup = filter.getEntityGroup();
      String datasource = filter.getDatasource();

      StringBuffer newTemplate = new StringBuffer(AELVIEW_2_0_STR);
      newTemplate.append("%22");

      // Only the first entity in the group whose name equals the requested one is used; if none
      // matches, sql stays null.
      ArrayList entities = (ArrayList) getEntityGroupList().get(entitygroup);
      for (int i = 0; i < entities.size(); i++) {
        AELEntityStruct struct = (AELEntityStruct) entities.get(i);
        if (struct.getName().equals(entity)) {
          try {
            String tempSQL = null;
            if (filterByItm != null)
              tempSQL = new StringBuffer().append(filterByItm).append(struct.getSQL()).toString();
            else
              tempSQL = struct.getSQL();
            String encodedString = URLEncoder.encode(tempSQL, "UTF-8");
            newTemplate.append(encodedString);
          } catch (UnsupportedEncodingException exc) {}   //ignore
          newTemplate.append("%22");
          newTemplate.append("&view=");
          // The view and the datasource are appended without encoding, unlike the SQL.
          newTemplate.append(struct.getView());
          newTemplate.append("&datasource=");
          newTemplate.append(datasource);
          newTemplate.append("&");
          sql = newTemplate.toString();
          break;
        }
      }
    }

    // Request AEL 
    String responseBody = requestAEL(sql);
    // parse response
    Hashtable ht = parseResponse(responseBody);
    // insert into AEL
    if (ht != null) {
      Enumeration keys = ht.keys();
      while (keys.hasMoreElements()) {
        String aKey = (String)keys.nextElement();
        String aValue = (String)ht.get(aKey);
        ael.setParameter(aKey, aValue);
      }
    }
    // Set after the response values, so these four always win over keys of the same name from the
    // server.
    ael.setParameter("server.major.version", "2");
    ael.setParameter("server.minor.version", "0");
    ael.setParameter("host", getHostname());
    ael.setParameter("port", ""+getPort());
  
    ClientLogger.log(3,CLASS_NAME,METHOD_NAME,"ended");
  }

  /**
   * Issues the AEL request; returns the response body on 200, otherwise null.
   */ 
  private String requestAEL(String sql) {
    ClientLogger.log(3,CLASS_NAME,"requestAEL","About to issue request.");
    String resultStr = null;
      
    String aelString = new StringBuffer().append(getProtocol()).append("://")
                                         .append(getHostname()).append(":")
                                         .append(getPort()).append(sql).toString();
    try {
      ClientLogger.log(3,CLASS_NAME,"requestAEL","request = " + aelString);
      GetMethod aMethod = new GetMethod(aelString);
      addReqHeaders(aMethod);
      aMethod.setRequestHeader("cookie", _cookie);

      int result = _hc.executeMethod(aMethod);

      ClientLogger.log(3,CLASS_NAME,"requestAEL","Got a result of " + result);
      // Only a 200 yields a body; every other status or exception returns null.
      if (result ==  HttpStatus.SC_OK) {
        resultStr = aMethod.getResponseBodyAsString();
      } 
      dumpResponse(aMethod);
      aMethod.releaseConnection();
    } catch (HttpException e) {
      ClientLogger.log(0,CLASS_NAME,"requestAEL","caught exception: " + e);
      ClientLogger.logException(e);
    } catch (IOException e) {
      ClientLogger.log(0,CLASS_NAME,"requestAEL","caught exception: " + e);
      ClientLogger.logException(e);
    } catch (Exception e) {
      ClientLogger.log(0,CLASS_NAME,"requestAEL","caught exception: " + e);
      ClientLogger.logException(e);
    } 
    return resultStr;
  }

  // Follows the login redirect with the session cookie to finalize the login sequence.
  private void issueRedirect(String redirURL) {
    // redirURL is the absolute Location value from the login response.
    GetMethod gm = new GetMethod(redirURL);  
    gm.setRequestHeader("cookie", _cookie);
    int result;
    ClientLogger.log(3,CLASS_NAME,"issueRedir","issuing redirect URL=" + redirURL);
    dumpRequest(gm);
    try {
      // The status is only logged; callers cannot tell whether the redirect succeeded.
      result = _hc.executeMethod(gm);
      ClientLogger.log(3,CLASS_NAME,"issueRedirect","result=" + result);
      dumpResponse(gm);
    } catch (Exception e) {
      ClientLogger.log(0,CLASS_NAME,"issueRedir","caught exception: " + e);
      ClientLogger.logException(e);
    } finally {
      // Released in finally so the shared client's connection is freed on both success and
      // failure.
      gm.releaseConnection();
    }
  }
  
  /**
   * Posts the request_url form value to the secure redirector with the login session cookie,
   * before j_security_check is posted.
   */
  private void issueRedirURL() {
    final String METHOD_NAME = "issueRedirURL";

    String login = new StringBuffer().append(getProtocol()).append("://")
                                     .append(getHostname()).append(":")
                                     .append(getPort()).append(SEC_REDIR_STR).toString();
    ClientLogger.log(3,CLASS_NAME,METHOD_NAME,"Secure Redir URL= " + login);

    // Post the request_url to the secure redirector.
    PostMethod gMeth = new PostMethod(login);
    gMeth.setRequestHeader("cookie", _cookie); 
    // With protocol https, host srv and port 9443 the value is "https%3A/srv%3A9443".
    NameValuePair requestVals[] = { 
      new NameValuePair("request_url", new StringBuffer().append(getProtocol()).append("%3A/")
                                                      .append(getHostname()).append("%3A")
                                                      .append(getPort()).toString())
    };
    gMeth.setRequestBody(requestVals);
    dumpRequest(gMeth);
    try {
      ClientLogger.log(3,CLASS_NAME,"issueRedirURL","issuing sec redir Request");
      // Any status, and any exception in the catch below, is only logged; ssoLogin goes on
      // regardless.
      int result = _hc.executeMethod(gMeth);
      ClientLogger.log(3,CLASS_NAME,"issueRedirURL","Got a result of " + result);
    } catch (Exception e) {
      ClientLogger.log(0,CLASS_NAME,METHOD_NAME,"caught exception " + e);
      ClientLogger.logException(e);
    } finally {
      gMeth.releaseConnection();
    }
  }
} // end class AELTepLogin_NGF
