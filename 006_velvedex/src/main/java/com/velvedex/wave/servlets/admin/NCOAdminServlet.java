/*
 * Supplies the shared groundwork for the admin servlets: an access check built on the session,
 * user and admin tests inherited from Inserter, HTML writers for headings, error pages and
 * buttons, and a generator of JavaScript that swaps field lists per data source. Subclasses
 * configure the error page through registerAction and registerErrorValue before calling
 * errorMessage, which opens its form with pageAction and labels its submit button with
 * errorReturnValue. The select width and size are static, so the values read in init are shared by
 * every instance and the last init to run wins. Button visibility is read from system properties
 * on each call, not cached.
 */
package com.velvedex.wave.servlets.admin;

import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.NCWRelationalDataSource;
import com.velvedex.ncw.datasource.db.NCWTableReference;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.identity.Identity;
import com.velvedex.wave.servlets.Inserter;
import com.velvedex.wave.servlets.InserterConstants;
import com.velvedex.wave.servlets.NCOServletConstants;
import com.velvedex.wave.utility.Utility;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class NCOAdminServlet extends Inserter implements NCOServletConstants
{
  /**
   * Translator factory used to localise page text; a subclass may hide it with its own field, as
   * Report does.
   */
  protected NCWTranslatorFactory _tranFactory = NCWTranslatorFactory.getInstance();
  String errorReturnValue = "Return to Administration";
  String returnValue = "Return to Administration Menu";
  /**
   * Opening FORM tag written by errorMessage, which closes it with </FORM>, so any value passed to
   * registerAction must open a form; by default the form posts to ./Login.
   */
  String pageAction = "<FORM ACTION=./Login METHOD=POST>";

  /**
   * Defaults used until init reads the html.form.select.* system properties.
   */
  private static int _formSelectWidth = 200;
  private static int _formSelectSize = 10;


  public NCOAdminServlet()
  {
  }

  /**
   * Logs every servlet context attribute name to standard output, then loads the select settings.
   */
  public void init(ServletConfig config) throws ServletException
  {
    super.init(config);

    Enumeration listNames = ((config.getServletContext())).getAttributeNames();
    System.out.println("NCOAdminServlet Listing out Attribute Names");
    while (listNames.hasMoreElements())
    {
      System.out.println(listNames.nextElement());
    }
    System.out.println("NCOAdminServlet Finished listing out Attribute Names");

    // Integer.getInteger returns the default when the property is absent or not a valid integer,
    // so html.form.select.width=abc still yields 200.
    _formSelectWidth = Integer.getInteger("html.form.select.width", 200).intValue();
    _formSelectSize = Integer.getInteger("html.form.select.size", 10).intValue();
  }

  public int getFormSelectWidth()
  {
    return _formSelectWidth;
  }

  public int getFormSelectSize()
  {
    return _formSelectSize;
  }

  /**
   * Returns the same response it was given so the call can be chained.
   */
  public HttpServletResponse setNoCache(HttpServletResponse res)
  {
    super.setNoCache(res);
    return res;
  }

  public void registerAction(String action)
  {
    pageAction = action;
  }

  /**
   * Returns true only when the session is valid, a user name is present and that user is an admin;
   * every other path returns false. With printFailureMessage false nothing is written here,
   * leaving the response to the caller.
   */
  public boolean adminPageValidate(HttpServletRequest req, HttpServletResponse res,
                                   boolean printFailureMessage)
                                   throws ServletException, IOException
  {
    setNoCache(res);

    // A failed session check returns false before any failure page can be written.
    if (! validateSession(req, res))
    {
      return false;
    }

    String username = getUserName(req, res);

    if (username == null)
    {
      if (! printFailureMessage)
      {
        return false;
      }

      // printAdminError writes its page only when isUserAdmin is false, so this branch depends on
      // that test too.
      printAdminError(req, res);
      return false;
    }

    if (isUserAdmin(req, res))
    {
      return true;
    }

    if (! printFailureMessage)
    {
      return false;
    }

    printAdminError(req, res);
    return false;
  }

  protected void pageHeadingFail(PrintWriter out, String title,
                                 String section)
  {
    pageHeading(out, title, section);

    // Closes a table row and table after the standard heading, then adds a rule.
    out.println("</TR></TABLE>");

    out.println("<HR>");
  }

  /**
   * Once the user has been validated, writes an error page
   * if he/she is not a Super User / Admin user.
   *
   * @exception ServletException
   * @exception IOException
   */
  private void printAdminError(HttpServletRequest req, HttpServletResponse res)
                               throws ServletException, IOException
  {
    // getSession(false) returns null when no session exists, so this line expects one already;
    // without it the getAttribute call throws NullPointerException.
    NCWTranslator translator = _tranFactory.getTranslator((Locale) req.getSession(false).getAttribute("login.locale"), "NCOAdminServlet");

    res.setContentType(InserterConstants.TEXT_HTML);

    PrintWriter out = res.getWriter();

    // The page is written only for non-admin users; for admins the method sets the content type
    // and fetches the writer but writes nothing.
    if (! isUserAdmin(req, res))
    {
      String pageTitle = Identity.getProductRegHTML() + translator.str( "pageheading.serveradministration", " Server Administration" );

      pageHeadingFail(out, pageTitle, null);
      out.println(translator.str("useradmin.adminonlyavaliabletosu", "Administration is only available to superusers"));
      out.println("<P>");
      out.println(translator.str("useradmin.backtofrontpage", "Back to the <a href=\"/\">Front Page</A>"));
      out.println("<HR>");
      out.println("</BODY></HTML>");
      out.close();
      return;
    }
  }

  /**
   * The value of the submit button placed on an errorMessage page.
   */
  public void registerErrorValue(String errorvalue)
  {
    errorReturnValue = errorvalue;
  }

  /**
   * Stores the servlet path within the session under the given
   * property name.
   *
   * @exception ServletException
   * @exception IOException
   */
  protected void setSessionRequestURL(HttpServletRequest req, String propertyName)
                                      throws ServletException, IOException
  {
    // Without an existing session nothing is stored; no new session is created.
    HttpSession session = req.getSession(false);

    if (session == null)
    {
      return;
    }

    String servname = req.getServletPath();

    // putValue is the older servlet name for setAttribute; only the servlet path is stored,
    // without query string or path info.
    session.putValue(propertyName, servname);
  }

  /**
   * Redirects to the address saved under admin.menuurl, for example by setSessionRequestURL(req,
   * "admin.menuurl"); with no saved value it redirects to /Admin/. It needs an existing session,
   * since getValue is called on the result of getSession(false).
   */
  public void gotoAdminMenuURL(HttpServletRequest req, HttpServletResponse res)
                               throws ServletException, IOException
  {
    HttpSession session = req.getSession(false);
    String servname = (String) session.getValue("admin.menuurl");

    if (servname == null)
    {
      res.sendRedirect("/Admin/");
      return;
    }

    res.sendRedirect(servname);
  }

  /**
   * Writes a complete error page: a heading "Error - heading", the message in bold, then a form
   * whose submit button named Op carries errorReturnValue, plus a second Op button when
   * returnButtonRequired is true. Heading and message go into the HTML as given. The writer is
   * closed at the end, so nothing can be written afterwards.
   */
  public void errorMessage(HttpServletRequest req, HttpServletResponse res, String heading, String message)
                           throws ServletException, IOException
  {
    NCWTranslator translator = _tranFactory.getTranslator((Locale) req.getSession(false).getAttribute("login.locale"), "NCOAdminServlet");
    res.setContentType(InserterConstants.TEXT_HTML);

    PrintWriter out = res.getWriter();

    pageHeading(out, translator.str( "pageheading.error", "Error" ), heading);

    out.println("<CENTER><H2><B>" + message + "</B></H2></CENTER>");
    out.println(pageAction);
    out.print("<HR><CENTER>");
    out.println("<TABLE>");
    out.println("<TR><TD ALIGN=CENTER>");
    out.println("<INPUT TYPE=submit VALUE=\"" + errorReturnValue + "\" NAME=\"Op\">");
    out.println("</TD></TR>");

    // Reads the same system property as writeReturnButton, so the "or" row and the button appear
    // together.
    if(returnButtonRequired())
    {
      out.println("<TR><TD ALIGN=CENTER>or</TD></TR> ");
      out.println("<TR><TD ALIGN=CENTER>");

      writeReturnButton(out);

      out.println("<P></CENTER>");
      out.println("</TD></TR>");
    }

    out.println("</TABLE>");

    out.println("</FORM></BODY></HTML>");
    out.close();
  }

  /**
   * Same as the four-argument form with no script block.
   */
  public void pageHeading(PrintWriter out, String title, String section)
  {
    pageHeading(out, title, section, null);
  }

  /**
   * Title and section appear twice, in the browser title and in the H2 heading, joined by " - ";
   * title "Error" with section "Users" gives "Error - Users". A non-null script is placed in a
   * JavaScript script tag in the head. The body tag is left open for the caller to fill and close.
   */
  public void pageHeading(PrintWriter out, String title, String section, String script)
  {
    out.print("<HTML><head><TITLE>" + title);

    if (section != null)
    {
      out.print(" - " + section);
    }

    out.println("</TITLE>");

    if (script != null)
    {
      out.println("<script language=\"JavaScript\">");
      out.println(script);
      out.println("</script>");
    }

    out.println("<link rel=stylesheet TYPE=\"text/css\" href=\"/Admin/stylesheets/admin/style.css\" title=\"Default\">");
    out.println("</head>");
    out.println("<body class=\"base\">");

    out.print("<H2>" + title);

    if (section != null)
    {
      out.print(" - " + section);
    }

    out.println("</H2>");
    out.println("<HR>");
  }




  /**
   * Writes the Return to Administration Menu button and returns true only when
   * admin.showreturntoadminbutton is exactly "true"; a missing property or any other value, such
   * as "TRUE", writes nothing.
   */
  protected boolean writeReturnButton(PrintWriter out)
  {
    String target = System.getProperty("admin.showreturntoadminbutton");

    if(target != null && target.length() > 0 && target.equals("true"))
    {
      out.println("<INPUT TYPE=submit VALUE=\"" + returnValue + "\" NAME=\"Op\">");
      return true;
    }

    return false;
  }

  protected boolean returnButtonRequired()
  {
    String target = System.getProperty("admin.showreturntoadminbutton");

    if(target != null && target.length() > 0 && target.equals("true"))
    {
      return true;
    }

    return false;
  }



  /**
   * Emits the showHelp function and a Help button that opens helpurl in a window named help, with
   * the label taken from the translator. The script is written on every call, so two buttons on
   * one page define the function twice. Writes nothing and returns false when helpButtonRequired
   * is false.
   */
  protected boolean writeHelpButton(PrintWriter out, String helpurl, String className, int width, NCWTranslator translator)
  {
    if(helpButtonRequired())
    {
      out.println("<script language=\"JavaScript\">\n" +
                  "function showHelp(topic)\n" +
                  "{\n" +
                  "window.open(topic,\"help\");\n" +
                  "}" +
                  "</script>"
                  );

      // A non-empty className becomes an attribute whose name and value are both className,
      // written straight after the onClick attribute; otherwise the button gets name="Help".
      if(className != null && className.length() != 0)
      {
        out.print("<INPUT TYPE=button value=\"" + translator.str( "printbutton.help", "Help" ) + "\"width=\"" + width + "\" style=\"width:" + width + ";\" onClick=\"showHelp('" + helpurl + "')\"" + className + "=\"" + className + "\">");
      } else
      {
        out.print("<INPUT TYPE=button value=\"" + translator.str( "printbutton.help", "Help" ) + "\" name=\"Help\"" + " width=\"" + width + "\" style=\"width:" + width + ";\" onClick=\"showHelp('" + helpurl + "')\">");
      }
      return true;
    }
    return false;
  }

  /**
   * Same output as the translator variant, but with the fixed English label Help.
   */
  protected boolean writeHelpButton(PrintWriter out, String helpurl, String className, int width)
  {
    if(helpButtonRequired())
    {
      out.println("<script language=\"JavaScript\">\n" +
                  "function showHelp(topic)\n" +
                  "{\n" +
                  "window.open(topic,\"help\");\n" +
                  "}" +
                  "</script>"
                  );

      if(className != null && className.length() != 0)
      {
        out.print("<INPUT TYPE=button value=\"Help\" width=\"" + width + "\" style=\"width:" + width + ";\" onClick=\"showHelp('" + helpurl + "')\"" + className + "=\"" + className + "\">");
      } else
      {
        out.print("<INPUT TYPE=button value=\"Help\" name=\"Help\" width=\"" + width + "\" style=\"width:" + width + ";\" onClick=\"showHelp('" + helpurl + "')\">");
      }
      return true;
    }
    return false;
  }

  /**
   * Unlike the return button, the help button is on by default: the property defaults to "true"
   * and only a different value turns it off.
   */
  protected boolean helpButtonRequired()
  {
    String target = System.getProperty("admin.showhelpbutton", "true");

    if(target != null && target.length() > 0 && target.equals("true"))
    {
      return true;
    }

    return false;
  }


  /**
   * Writes a table row holding OK and Cancel buttons, so it must be called inside an open table;
   * the buttons call NCOWebtopDoOK and NCOWebtopDoCancel, which the page has to define.
   */
  protected void printOKAndCancelButtons(PrintWriter out, NCWTranslator translator)
  {
    out.println("<tr>");
    out.println("<td align=\"right\">");
    out.println("<table border=\"0\" cellpadding=\"2\">");
    out.println("<tr>");
    out.println("<td valign=\"center\" align=\"center\">");
    out.println("<input type=\"button\" name=\"okButton\" class=\"okCancelButton\" value=\"" + translator.str("printbutton.ok", "Ok")+"\" width=\"120\"  onclick=\"NCOWebtopDoOK();\">");
    out.println("</td>");
    out.println("<td>&nbsp;</td>");
    out.println("<td valign=\"center\" align=\"center\" >");
    out.println("<input type=\"button\" name=\"cancelButton\" class=\"okCancelButton\" value=\"" + translator.str("printbutton.cancel", "Cancel")+"\" onclick=\"NCOWebtopDoCancel();\" width=\"120\">");
    out.println("</td>");
    out.println("</tr>");
    out.println("</table></td></tr>");
  }

  /**
   * Builds JavaScript for two linked selects: choosing a data source in selectOSName refills the
   * select with id selectFieldId with the field names of that source's alerts.status table.
   */
  public static String getDataSourceSwapScript( String formName, String selectOSName, String selectFieldName, String selectFieldId )
  {
    StringBuffer sb = new StringBuffer() ;

    // Only works one field table reference
    Collection dataSources = NCWDataSourceFactory.getInstance().getDataSourcesList();
    NCWTableReference tableRef = new NCWTableReference( "alerts", "status" );

    // Emits one array per data source, named after it; a source named OS1 with sorted fields Node
    // and Severity gives var OS1= new Array (new Array("Node","Node"),new
    // Array("Severity","Severity));
    Iterator it = dataSources.iterator();
    while ( it.hasNext() )
    {
      NCWDataSource dataSource = (NCWDataSource) it.next();
      String osName = dataSource.getName();
      // Any exception, including a source that fails the cast to a relational source, skips the
      // rest of that source and is printed only in debug mode.
      try
      {
        // get field names for table reference
        String [] fields = ((NCWRelationalDataSource) dataSource).getFieldNames( tableRef ) ;

        // sort fields into alphabetical order
        fields = Utility.sortStringArray( fields ) ;

        // create javascript dynamic arrays taken from datasource os / table reference passed to method.
        sb.append( "\nvar " ).append( osName ).append( "= new Array (" );
        for ( int i = 0 ; i < fields.length ; i++ )
        {
          sb.append( "new Array(\"" ).append( fields[ i ] ).append( "\",\"" ).append( fields[ i ] ).append( "\")" );
          // Commas go between entries only, none after the last.
          if ( i != fields.length - 1 )
          {
            sb.append( "," );
          }
        }
        sb.append( ");\n" );
      }
      catch( Exception ex )
      {
        if ( Utility.debug() )
        {
          ex.printStackTrace();
        }
      }
    }


    // javascript functions that swap the field options for the selected data source
    sb.append( "\nfunction swapOptions()" );
    sb.append( "\n{" );
    sb.append( "\nvar index = document.forms[ \"" ).append( formName ).append( "\" ].elements[ \"" ).append( selectOSName ).append( "\" ].options.selectedIndex;" );
    sb.append( "\nvar the_array_name = document.forms[ \"" ).append( formName ).append( "\" ].elements[ \"" ).append( selectOSName ).append( "\" ].options[ index ].value;" );
    sb.append( "\nvar numbers_select = window.document.forms[\"" ).append( formName ).append( "\"].elements[\"" ).append( selectFieldName ).append( "\"];" );
    // The selected option's value is evaluated as a variable name, so option values in
    // selectOSName must equal the data source names used for the arrays above.
    sb.append( "\nvar the_array = eval(the_array_name);" );
    sb.append( "\nsetOptionText(the_array);" );
    sb.append( "\n}" );

    sb.append( "\nfunction setOptionText(the_array)" );
    sb.append( "\n{" );
    // Setting length resizes the option list to the array size before each option's text and value
    // are filled.
    sb.append( "\ndocument.getElementById( \"" ).append( selectFieldId ).append( "\" ).length = the_array.length;" );
    sb.append( "\nfor (loop=0; loop < the_array.length; loop++)" );
    sb.append( "\n{" );
    sb.append( "\ndocument.getElementById( \"" ).append( selectFieldId ).append( "\" ).options[loop].text = the_array[loop][0];" );
    sb.append( "\ndocument.getElementById( \"" ).append( selectFieldId ).append( "\" ).options[loop].value = the_array[loop][1];" );
    sb.append( "\n}" );
    sb.append( "\n}" );

    return sb.toString();
  }


}
