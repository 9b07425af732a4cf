/*
 * Serves the admin page that lists registered CGI names in a select box beside Register, Modify
 * and Unregister buttons. GET and POST both pass adminPageValidate first. GET then renders the
 * page, while POST goes to doHandlePost, which here only redirects to /Admin/. The page embeds the
 * script from getScript, and each button calls its doSubmitForm to point the single form named
 * "cgi" at an add, modify or delete path and submit it, so the selected name travels as the "cgis"
 * parameter. Names from CGIManager are sorted and HTML-escaped before output.
 */
package com.velvedex.wave.servlets.admin;

import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.servlets.CGIManager;
import com.velvedex.wave.servlets.InserterConstants;
import com.velvedex.wave.tools.ToolBox;
import com.velvedex.wave.utility.Utility;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AdminCgi extends NCOAdminServlet
{
  /**
   * Translators come from this factory on each request, using the "admincgi" bundle and the
   * session's login locale.
   */
  private NCWTranslatorFactory  _tranFactory = NCWTranslatorFactory.getInstance();
  protected CGIManager        _cgiManager;
  protected ToolBox           _toolBox;

  private static final String _pageTitle = "CGI Registration";
  private static final String _errorReturnValue = "Return to Admin Menu";
  private static final String _createValue = "Register";
  private static String       _modifyValue = "Modify";
  private static final String _deleteValue = "Unregister";
  private static final String _pageAction = "<FORM name =\"cgi\" action =\"/Admin/cgi/\" METHOD =\"POST\">";
  /**
   * Passed to adminPageValidate on both GET and POST; when the check fails the handler returns
   * without writing anything further.
   */
  boolean                   printFailureMessage = true;

  public AdminCgi()
  {
    super();
    // The CGI manager and tool box are singletons, fetched once for each servlet instance.
    _cgiManager = CGIManager.getInstance();
    _toolBox = ToolBox.getInstance();
  }

  public void doGet( HttpServletRequest req , HttpServletResponse res )
      throws
        ServletException,
          IOException
  {
    if ( !adminPageValidate( req , res , printFailureMessage ) )
      return;

    processMainPage( req , res );
  }

  public void doPost( HttpServletRequest req , HttpServletResponse res )
      throws
        ServletException,
          IOException
  {
    if ( !adminPageValidate( req , res , printFailureMessage ) )
      return;

    doHandlePost( req , res );
  }

  /**
   * Protected so a subclass can handle the form post; the base behaviour sends the browser back to
   * the admin menu.
   */
  protected void doHandlePost( HttpServletRequest req , HttpServletResponse res )
      throws
        ServletException,
          IOException
  {
    res.sendRedirect( "/Admin/" );
  }

  public void processMainPage( HttpServletRequest req , HttpServletResponse res )
      throws
        ServletException,
          IOException
  {
    // Looks up the existing session without creating one and takes its "login.locale" attribute to
    // choose the translation.
    NCWTranslator translator = _tranFactory.getTranslator((Locale)req.getSession(false).getAttribute("login.locale"), "admincgi");   

    res.setContentType( InserterConstants.TEXT_HTML );

    PrintWriter out = res.getWriter();

    pageHeading(out,
              translator.str("pagetitle.cgiregistration", _pageTitle),
              null,
              getScript() );

    out.println(_pageAction);
    out.println("<CENTER>");
    out.println("<TABLE class=\"bordersegmentTable\" cellspacing=\"0\" cellpadding=\"1\">");
    out.println( "<tr><td class=\"bordersegment\"><table border=\"1\" cellspacing=\"4\" cellpadding=\"1\" class=\"bordersegmentTable\">" );
    out.println("<TR><TD valign=\"top\" class=\"bordersegment\">");
    // Select size and width come from inherited settings; the width is written both as an
    // attribute and as inline CSS.
    out.println("<SELECT NAME =\"cgis\" SIZE=\"" + getFormSelectSize() + "\" WIDTH=\"" + getFormSelectWidth() + "\" style=\"width:" + getFormSelectWidth() + ";\">" );

    String[] cgis = _cgiManager.getRegisteredCgiNames();
    // Sorted before output, so the list order does not depend on the order the manager returns.
    cgis = Utility.sortStringArray(cgis);

    for ( int i = 0 ; i < cgis.length ; i++ )
    {
      // Escaped twice, once for the quoted value attribute and once for the option text; for
      // example, a name a"b becomes a&quot;b in both places.
      out.println("<OPTION VALUE =\"" + escapeHtml(cgis[i]) + "\">" + escapeHtml(cgis[i]) + "</OPTION>" );
    }

    out.println("</SELECT>" );
    out.println("</TD>" );
    out.println("<TD valign=\"top\" class=\"bordersegment\">");
    out.println("<TABLE WIDTH = \"100%\" cellpadding=\"0\" cellspacing=\"1\">");
    out.println("<TR><TD WIDTH = \"50%\">");
    // Each button passes its own target path with form name 'cgi'; the script replaces the form's
    // action before submitting, so the action in _pageAction is overridden on every button press.
    out.println("<INPUT TYPE = button VALUE = \"" + translator.str("registeredcginames.register", _createValue) + "\" NAME =\"Op\" WIDTH =\"150\"  style=\"width:150;\" onclick =\"doSubmitForm( '/Admin/cgi/AddCgi/' , 'cgi' ) ; \">" );
    out.println("</TD></TR><TR><TD WIDTH = \"50%\">");
    out.println("<INPUT TYPE = button VALUE = \"" + translator.str("registeredcginames.modify", _modifyValue) + "\" NAME =\"Op\" WIDTH =\"150\" style=\"width:150;\" onclick =\"doSubmitForm( '/Admin/cgi/ModifyCgi/' , 'cgi' );  \">" );
    out.println("</TD></TR><TR><TD WIDTH = \"50%\">");
    out.println("<INPUT TYPE = button VALUE = \"" + translator.str("registeredcginames.unregister", _deleteValue) + "\" NAME =\"Op\" WIDTH =\"150\" style=\"width:150;\" onclick =\"doSubmitForm( '/Admin/cgi/DeleteCgi/' , 'cgi' );\">" );
    out.println("</TD></TR>" );
    out.println("<TR><TD>&nbsp;</TD></TR><TR><TD width =\"50%\">");
    // The help cell and the nested button table are closed only inside this branch.
    if ( helpButtonRequired() )
    {
      writeHelpButton(out, "/help/webtop/nco-webtop.htm#nco_webtop/cgi_registration_register_cgi_page_overview.htm", null, 150, translator);
      out.print("</TD></TR></TABLE>");
    }

    // returnValue is inherited; this return button resubmits the form to /Admin/cgi/ itself.
    if ( returnButtonRequired() )
    {
      out.print("<TR><TD ALIGN =\"center\" COLSPAN = \"2\" class=\"bordersegment\">" );
      out.println("<INPUT TYPE =\"button\" WIDTH=\"100%\" VALUE =\"" + returnValue + "\" NAME =\"Op\" onclick =\"doSubmitForm( '/Admin/cgi/' , 'cgi');\"></TD></TR>" );
    }
    else
    {
      out.print("<TR><TD ALIGN =\"center\" COLSPAN = \"2\" class=\"bordersegment\">" );
      out.println("&nbsp;</TD></TR>" );
    }

    out.println("</TD></TR>" );
    out.println( "</table>" );
    out.println( "</td></tr></TABLE></FORM></CENTER></BODY></HTML>" );
    // Closing the writer ends the response body, so nothing can be written after this.
    out.close();
  }



  /**
   * Escapes a value for use as HTML text or inside a quoted HTML attribute.
   */
  private static String escapeHtml(String value)
  {
    // Null passes through as null rather than becoming an empty string.
    if (value == null)
    {
      return null;
    }
    StringBuffer buffer = new StringBuffer(value.length());
    for (int i = 0; i < value.length(); i++)
    {
      char c = value.charAt(i);
      switch (c)
      {
        case '&': buffer.append("&amp;"); break;
        case '"': buffer.append("&quot;"); break;
        // Single quotes are encoded as well, so the output fits inside either kind of quoted
        // attribute.
        case '\'': buffer.append("&#39;"); break;
        case '<': buffer.append("&lt;"); break;
        case '>': buffer.append("&gt;"); break;
        default: buffer.append(c);
      }
    }
    return buffer.toString();
  }

  /**
   * Returns the JavaScript placed in the page head. doSubmitForm(target, formName) sets that
   * form's action to target and submits it; for example, doSubmitForm('/Admin/cgi/AddCgi/', 'cgi')
   * posts the form to the add path.
   */
  public String getScript()
  {
    StringBuffer buffer = new StringBuffer ( "function doSubmitForm( target , formName )\n" );

    buffer.append(
      "{\n" +
      "window.document.forms[ formName ].action = target;\n" +
      "window.document.forms[ formName ].submit();\n" +
      "}\n"
    );

    return buffer.toString();
  }

}
