/*
 * Provides static helpers for the login servlet that decide whether a credential level may log in
 * from an address, parse a locale parameter into the session, attach a fresh connection-session
 * holder, and store the logged-in user in the session and on the DAO. processLogin calls them in
 * this order after the licence is granted, and the DAO user receives the Locale returned by
 * processUserLocale.
 */
package com.velvedex.wave.servlets;

import com.velvedex.ncw.datasource.assignment.NCWConnectionSessions;
import com.velvedex.wave.acl.AdminIP;
import com.velvedex.wave.fvbuilder.DAO;
import com.velvedex.wave.fvbuilder.WebtopUser;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.util.Locale;

import javax.servlet.http.HttpSession;

class LoginUtils
{
  private static final String DEFAULT_LANG = "en";
  private static final String DEFAULT_COUNTRY = "US";
  private static final String LOCALE_DELIM = "-";

  private LoginUtils()
  {}

  /**
   * Refuses level 0, meaning failed credentials, and any request without an address. Level 2
   * passes only from an address that AdminIP accepts; every other nonzero level passes from any
   * address.
   */
  static boolean loginDisallowed( int idlevel, String remoteAddress )
  {
    AdminIP adminip = AdminIP.getInstance();

    // administrators (level 2) may only log in from a valid admin address
    return (idlevel==0
            || remoteAddress==null
            || (idlevel==2
            && !adminip.isValidIPAddr(remoteAddress))) ? true : false;
  }

  static Locale processUserLocale( String locale, HttpSession session )
  {
    if(session==null)
      throw new NullPointerException("Null session");

    String language = DEFAULT_LANG;
    String country = DEFAULT_COUNTRY;

    // Examples: null or "" gives en-US; "fr-CA" gives fr and CA; "fr-" keeps the default country
    // and gives fr-US; "fr" gives fr with an empty country.
    if("".equals(locale) || locale==null)
    {
      LogFile.println("WARNING LoginUtils.processUserLocale() Locale not set. Falling back to en-US");
    }
    else
    {
      // assumes locale looks like en-US or en
      int delim = locale.indexOf(LOCALE_DELIM);

      if(delim != -1)
      {
        language = locale.substring(0, delim);

        if((delim+1) < locale.length())
          country = locale.substring(delim+1, locale.length());
      }
      else
      {
        language = locale;
        country = "";
      }
    }

    Locale userLocale = new Locale(language, country);
    session.setAttribute("login.locale", userLocale);
    Utility.debug(2,
                  "LoginUtils.processUserLocale() login.locale = " + userLocale);

    return userLocale;
  }

  static void storeMSDConnectionSessions( HttpSession session )
  {
    if(session==null)
      throw new NullPointerException("Null session");

     // Each login gets a new holder, replacing whatever the session held under this key.
     session.setAttribute("datasource.connectionsessions", new NCWConnectionSessions());
  }

  static void setUpDAOUser( int idlevel, String name, HttpSession session, Locale userLocale )
  {
    if(session==null)
      throw new NullPointerException("Null session");

    WebtopUser user = new WebtopUser( name );
    user.setLocale( userLocale );

    // Only level 2 gets the admin role; other levels keep the WebtopUser default.
    if( idlevel == 2 )
      user.setRole( "admin" );

    // if already DAOUSER is set then remove it
    if( session.getAttribute( "user" ) != null )
      session.removeAttribute( "user" );

    session.setAttribute( "user", user );

    // set DAO user
    DAO dao = DAO.getDAO( 1 );
    dao.setUser( user );
  }
}
