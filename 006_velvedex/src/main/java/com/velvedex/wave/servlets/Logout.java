/*
 * Ends a user's login on GET and answers with a logout page. doGet logs the user name, drops the
 * session from the user monitor and removes the login, filter and view keys from the session, then
 * calls displayLogoutPage. The session itself is kept, so its login.locale still picks the page
 * language. getOutputPage reads a locale-specific logout.html found through the file translator
 * under _fileBase. If that file cannot be found or read, it builds the page from the fixed HTML
 * fragments with translated text between them.
 */
package com.velvedex.wave.servlets;

import com.velvedex.ncw.i18n.NCWFileTranslator;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.identity.Identity;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class Logout extends NCOServlet {

  /**
   * One factory serves both the file lookup and the fallback text translator in getOutputPage.
   */
  private NCWTranslatorFactory _tranFactory 
                                  = NCWTranslatorFactory.getInstance();  

  /**
   * Base directory given to the file translator when looking up the locale-specific logout.html.
   */
  protected final static String _fileBase = Utility.expandPath( 
                                        "system.directory", "%%/config/system" );  
    
  // nls tokens
  public final static String _FALL_BACK_MESSAGE1
                                = "<html> <head> <title>"
                                  + Identity.getProductRegHTML( );
  /**
   * Constants ending in t are default texts passed to the translator; the others are fixed HTML
   * placed between the translated pieces in getOutputPage.
   */
  public final static String _FALL_BACK_MESSAGE2t = "logout Page";
  public final static String _FALL_BACK_MESSAGE3
                                = "</title></head> <body> <h1>";
  public final static String _FALL_BACK_MESSAGE4t = "Logged Out";
  public final static String _FALL_BACK_MESSAGE5
                                = "</h1><p>";
  public final static String _FALL_BACK_MESSAGE6t = "You have successfully "
                                   + "logged out from ";
  public final static String _FALL_BACK_MESSAGE7
                                = Identity.getProduct( ) + ".</p> "
                                  + "<a href=\"/index.html\">";
  /**
   * The {0} is filled with Identity.getProduct() through translator.format.
   */
  public final static String _FALL_BACK_MESSAGE8t = "Return to the {0} page";
  public final static String _FALL_BACK_MESSAGE9
                                = "</a> </body></html>  ";

  protected final static String _logoutFileName ="logout.html"; 
  
  public void doGet( HttpServletRequest req, HttpServletResponse res ) throws ServletException, IOException
  { 
    res.setContentType( InserterConstants.TEXT_HTML ); 
    req.setCharacterEncoding( "UTF-8" ); 
    setNoCache( res ); 
    // Passing true creates a session if none exists, so the removals below and getSession(false)
    // in displayLogoutPage both have one to work on.
    HttpSession session = req.getSession( true );

    // Built before login.name is removed further down; if the name was never set, the message
    // reads "User:null Logged out".
    Utility.monitor( 1, 
            new StringBuffer( ).append( "User:" )
                               .append( session.getValue( "login.name" ) ) 
                               .append( " Logged out" ).toString( ) );

    _userMonitor.deleteSession( session.getId( ) ); 
    session.removeValue( "login.name"        );
    session.removeValue( "login.count"       );
    session.removeValue( "login.time"        );
    session.removeValue( "login.progress"    );
    session.removeValue( "login.target"      );
    session.removeValue( "pagelogin.target"  );
    session.removeValue( "removed.name"      );
    session.removeValue( "timedout.name"     );

    session.removeAttribute( "user"            );
    session.removeAttribute( "filterbox"       );
    session.removeAttribute( "viewbox"         );
    session.removeAttribute( "filter"          );
    session.removeAttribute( "view"            );
    displayLogoutPage( req, res );
  }

  private void displayLogoutPage( HttpServletRequest req, HttpServletResponse res ) throws IOException
  { 
    // login.locale is not among the removed keys, so the user's language survives logout; it is
    // null if it was never set.
    Locale locale = (Locale)req.getSession( false ).getAttribute( "login.locale" ); 
    PrintWriter out = res.getWriter( ); 
    out.print( getOutputPage( locale ) ); 
    out.close( ); 
  }

  /**
   * Get an output page in the requested language
   * @param locale the language of the page
   * @return the logout page content
   */
  private String getOutputPage( Locale locale ) 
  { 
    try
    { 
      NCWFileTranslator fileTranslator = _tranFactory.getFileTranslator( locale, _fileBase ); 
      return Utility.readFile( fileTranslator.getFile( _logoutFileName ).getAbsolutePath( ) ); 
    } 
    catch ( FileNotFoundException FNFE )
    { 
      // FileNotFoundException is caught before its superclass IOException. Both handlers only log,
      // then fall through to the built page.
      LogFile.println( "No log-out page found!" );
    }
    catch ( IOException IOEx )
    {
      LogFile.println( "Unable to process log-out page" ); 
    } 
    // We have hit one of the error conditions, so just return a logout page 
    // with english embedded.
    NCWTranslator translator = _tranFactory.getTranslator( locale, "login" ); 
    Object[] args = new Object[] { Identity.getProduct( ) };
    // Fixed fragments and translated pieces alternate, so the order of terms gives the page
    // structure.
    return    _FALL_BACK_MESSAGE1
            + translator.str( "logout.logoutpage", _FALL_BACK_MESSAGE2t )               
            + _FALL_BACK_MESSAGE3
            + translator.str( "logout.loggedout", _FALL_BACK_MESSAGE4t )
            + _FALL_BACK_MESSAGE5
            + translator.str( "logout.successlogout", _FALL_BACK_MESSAGE6t )
            + _FALL_BACK_MESSAGE7
            + translator.format( "logout.return", _FALL_BACK_MESSAGE8t, args )
            + _FALL_BACK_MESSAGE9;
  }
}
