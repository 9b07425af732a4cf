/*
 * Logs in to a version 1.3 server over HTTP and then asks it for the launch parameters of one AEL
 * view. login posts the credentials and retries over https after a ProtocolException. It keeps the
 * session cookie and the redirect's protocol from a 302 reply. setAELParameters builds a filter
 * query from the chosen entity and ITM resources, and requestAEL sends it with that cookie. login
 * must therefore succeed before setAELParameters.
 */
package com.velvedex.wave.applets.ael;

import com.velvedex.ncw.applet.utility.ClientLogger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;

import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.ProtocolException;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;

public class AELTepLogin_1_3
    extends AELLoginBase {

  /**
   * Appended directly after host and port; the quoted, encoded query and its view and datasource
   * arguments follow filter=.
   */
  private static String AELVIEW_STR = "/AELView/?filter=";
  private static String LOGIN_STR = "/Login/";

  public AELTepLogin_1_3(String host, int port, String user, String password) {
      super(host, port, user, password, false);
  }

  public int login() {
    // Default return code, also returned for 404; a 302 turns it into 0, and any other status is
    // returned as the raw HTTP code.
    int result = 6;

    ClientLogger.log(3, "AELTepLogin_1_3", "login", "started");

    PostMethod method = new PostMethod(getProtocol() + "://" + getHostname() + ":" + getPort() + LOGIN_STR);
    // The locale is sent as language-country from the JVM default, for example en-US.
    NameValuePair vals[] =
        new NameValuePair[]
        { new NameValuePair("name", getUserid()),
        new NameValuePair("passwd", getPassword()),
        new NameValuePair("locale", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry())};

    method.setRequestBody(vals);
    method.setRequestHeader("Content-type", "application/x-www-form-urlencoded");
    method.setRequestHeader("accept", "text/xml,application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");

    try {
      try {
        result = _hc.executeMethod(method);        
      }
      catch(ProtocolException exc) {
        // Retry the login over https
        method.releaseConnection();
        // The retry reuses the same form values and headers but forces the https scheme; protocol
        // is switched to https only if this retry gets a 302.
        String login = "https://" + getHostname() + ":" + getPort() + LOGIN_STR;
        method = new PostMethod(login);

        method.setRequestBody(vals);
        method.setRequestHeader("Content-type", "application/x-www-form-urlencoded");
        method.setRequestHeader("accept", "text/xml,application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");
        result = _hc.executeMethod(method);
        if (result == HttpStatus.SC_MOVED_TEMPORARILY) {
          setProtocol("https");
        } 
      }
      
      ClientLogger.log(3, "AELTepLogin_1_3", "login", "Got a result of " + result);
      
      // A 302 is taken as an accepted login that redirects into a session.
      if (result == HttpStatus.SC_MOVED_TEMPORARILY) {
          NameValuePair sessIdCookie = method.getResponseHeader("Set-Cookie");
          NameValuePair locationPair = method.getResponseHeader("Location");
          String acookie = sessIdCookie.getValue();
          String redirUrlStr = locationPair.getValue();
          if (redirUrlStr != null){
              URL redirUrl = new URL(redirUrlStr);
              // The redirect's scheme becomes the protocol for later requests such as requestAEL.
              setProtocol(redirUrl.getProtocol());
          }

          // Keeps only the name=value part before the first ';', e.g. "SID=abc; Path=/" gives
          // "SID=abc"; a cookie without ';' makes substring throw, which the last catch turns into
          // 4.
          int val2 = acookie.indexOf(";");
          _cookie = acookie.substring(0, val2);
          result = 0;
          ClientLogger.log(3, "AELTepLogin_1_3", "login", "session cookie received");
      }
      else {
        // A 200 means the login form came back instead of a redirect, so it is reported as code 7.
        if (result == HttpStatus.SC_OK) {
            ClientLogger.log(3, "AELTepLogin_1_3", "login", "@@@@ Login Failed @@@@, result= "+ result + " @@@@@, invalid userid and password?");
            return 7;
        }
        else if (result == HttpStatus.SC_NOT_FOUND) {
          return 6;
        }
      }

    }
    catch (UnknownHostException e) {
      // UnknownHostException and ConnectException extend IOException, so they must be caught
      // before it to keep their own codes 5 and 8.
      ClientLogger.log(0, "AELTepLogin_1_3", "login", "caught exception: " + e);
      e.printStackTrace(System.out);
      result = 5;
    }
    catch (HttpException e) {
      ClientLogger.log(0, "AELTepLogin_1_3", "login", "caught exception: " + e);
      e.printStackTrace(System.out);
      result = 4;
    }
    catch (ConnectException e) {
      ClientLogger.log(0, "AELTepLogin_1_3", "login", "caught exception: " + e);
      ClientLogger.logException(e);
      result = 8;
    }
    catch (IOException e) {
      ClientLogger.log(0, "AELTepLogin_1_3", "login", "caught exception: " + e);
      e.printStackTrace(System.out);
      result = 4;
    }
    catch (Exception e) {
      ClientLogger.log(0, "AELTepLogin_1_3", "login", "caught exception: " + e);
      e.printStackTrace(System.out);
      result = 4;
    }

    // Release the connection.
    method.releaseConnection();

    return result;
  }

  /**
   * Returns a new empty map on every call.
   */
  public HashMap getTemplateList() {

    ClientLogger.log(3, "AELTepLogin_1_3", "getTemplateList", "started");

    ClientLogger.log(3, "AELTepLogin_1_3", "getTemplate", "ended");

    HashMap list = new HashMap();

    return list;
  }

  public void setAELParameters(AEL aelObject, AELFilterStruct filter) {

    ClientLogger.log(3, "AELTepLogin_1_3", "setAELParameters", "started");

    super.setAELParameters(aelObject, filter);
    
    String sql = null;
    String filterByItm = null;

    // Builds a clause such as "(Node like 'a' or Node like 'b' ) and " that is placed in front of
    // the entity's SQL.
    if (filter.getItmResources() != null) {
      StringBuffer list = new StringBuffer();
      list.append("(");

      ArrayList itmList = filter.getItmResources();
      int size = itmList.size();
      for (int i = 0; i < size; i++) {
        list.append("Node like '");
        list.append(itmList.get(i));
        list.append("' ");

        // Once the clause passes 4000 characters no more resources are added and no trailing or is
        // written, so the ") and " below still closes it.
        if (list.length() > 4000) {
          break;
        }

        if (i < size - 1) {
          list.append("or ");
        }
      }

      list.append(") and ");
      filterByItm = list.toString();
    }

    if (filter.getEntityName() != null) {
      String entity = filter.getEntityName();
      String entitygroup = filter.getEntityGroup();
      String datasource = filter.getDatasource();

      StringBuffer newTemplate = new StringBuffer();
      newTemplate.append("%22");

      // The group's entities are looked up by group name; only the first entity whose name matches
      // is used.
      ArrayList entities = (ArrayList) getEntityGroupList().get(entitygroup);

      /*************************************
       * go through list of entities in the group.
       * if name matched then build its query.
       *************************************/

      for (int i = 0; i < entities.size(); i++) {
        AELEntityStruct struct = (AELEntityStruct) entities.get(i);

        if (struct.getName().equals(entity)) {
          try {
            String tempSQL = null;
            if(filterByItm != null)
            {
              tempSQL = filterByItm + struct.getSQL();
            }
            else
            {
               tempSQL = struct.getSQL();
            }
            
            // The %22 on each side is an encoded double quote, so the server receives the encoded
            // SQL wrapped in quotes.
            String encodedString = URLEncoder.encode(tempSQL, "UTF-8");
            
            newTemplate.append(encodedString);
          }
          catch (UnsupportedEncodingException exc) {
            // don't bother
          }
          // If encoding fails the SQL is left out, but the quotes, view and datasource are still
          // appended.
          newTemplate.append("%22");
          newTemplate.append("&view=");
          newTemplate.append(struct.getView());
          newTemplate.append("&datasource=");
          newTemplate.append(datasource);

          // sql stays null when no entity is set or none in the group matches.
          sql = newTemplate.toString();
          break;
        }
      }
    }

    String responseBody = requestAEL(sql);
    Hashtable ht = parseResponse(responseBody);

    // Each key and value from the parsed response becomes an AEL parameter.
    if (ht != null) {
      Enumeration keys = ht.keys();
      
      while (keys.hasMoreElements()) {
        String aKey = (String) keys.nextElement();
        String aValue = (String) ht.get(aKey);
        aelObject.setParameter(aKey, aValue);
      }
    }

    // Set after the response values, so these keys always hold the server version, host and port,
    // overriding any same-named response entries.
    aelObject.setParameter("server.major.version", "1");
    aelObject.setParameter("server.minor.version", "3");

    aelObject.setParameter("host", getHostname());
    aelObject.setParameter("port", "" + getPort());

    ClientLogger.log(3, "AELTepLogin_1_3", "setAELParameters", "ended");
  }

  /**
   * Sends a GET for the filter and returns the body only on 200; any other status or any exception
   * gives null.
   */
  private String requestAEL(String sql) {
    String resultStr = null;
    ClientLogger.log(3, "AELTepLogin_1_3", "requestAEL",
					  "About to issue request.");

    String aelString = getProtocol() + "://" + getHostname() + ":" + getPort() + AELVIEW_STR
                       + sql;

    try {
      ClientLogger.log(3, "AELTepLogin_1_3", "requestAEL", "request = " + aelString);

      GetMethod aMethod = new GetMethod(aelString);
      addReqHeaders(aMethod);
      // _cookie is what login stored from the 302 reply, so login must have run first.
      aMethod.setRequestHeader("cookie", _cookie);

      int result = _hc.executeMethod(aMethod);

      ClientLogger.log(3, "AELTepLogin_1_3", "requestAEL", "Got a result of " + result);

      if (result == HttpStatus.SC_OK) {
        resultStr = aMethod.getResponseBodyAsString();
      }
    
      // Release the connection.
      aMethod.releaseConnection();
    }
    catch (HttpException e) {
      ClientLogger.log(0, "AELTepLogin_1_3", "requestAEL", "caught exception: " + e);
      ClientLogger.logException(e);
    }
    catch (IOException e) {
      ClientLogger.log(0, "AELTepLogin_1_3", "requestAEL", "caught exception: " + e);
      ClientLogger.logException(e);
    }
    catch (Exception e) {
      ClientLogger.log(0, "AELTepLogin_1_3", "requestAEL", "caught exception: " + e);
      ClientLogger.logException(e);
    }

    return resultStr;
  }

}
