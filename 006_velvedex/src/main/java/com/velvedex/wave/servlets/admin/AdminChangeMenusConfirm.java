/*
 * Renders a Yes, No and Cancel confirmation dialog asking whether to save changes to a menu. GET
 * is forwarded to POST, which sets UTF-8 request decoding, checks admin access, and then calls
 * servePage. servePage writes the head, the body and the closing tag in that order. The head loads
 * one of two client scripts, chosen by whether a "createnew" parameter is present. The menu name
 * from "menuname" is carried in a hidden field of the form named "confirm", and the buttons call
 * the page functions NCOWebtopDoYes, NCOWebtopDoNo and NCOWebtopDoCancel.
 */
package com.velvedex.wave.servlets.admin;

import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.servlets.InserterConstants;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class is used to draw and control the yes, no, cancel dialog
 * window for saving menus.  The menu is given by the 'menuname'
 * request parameter.
 */
public class AdminChangeMenusConfirm extends AdminMenus
{
  /**
   * Translators come from this factory using the "adminchangemenusconfirm" bundle.
   */
  private NCWTranslatorFactory _tranFactory = NCWTranslatorFactory.getInstance();
  /**
   * The default page title.
   */
  protected static final String _PAGE_TITLE_EDIT_BASE = "Do you wish save the changes to this menu?";

  /**
   * The beginning part of a page title naming the menu.
   */
  protected static final String _PAGE_TITLE_EDIT_START = "Do you wish save the changes to menu &quot;";

  /**
   * The end part of a page title naming the menu.
   */
  protected static final String _PAGE_TITLE_EDIT_END = "&quot;?";

  /**
   * Message for the page indicating that the user is trying to leave
   * this page without saving first.
   */
  protected static final String _MESSAGE = "The changes you have made have not been saved, would you like to save these changes?"; 


  /**
   * GET and POST share one path, so a plain link can open the dialog.
   */
  public void doGet(HttpServletRequest req, HttpServletResponse res)
      throws
        ServletException,
          IOException
  {
    doPost(req, res);
  }

  public void doPost(HttpServletRequest req, HttpServletResponse res)
      throws
        ServletException,
          IOException
  {
    
    // Must run before any parameter is read, including any read during validation; otherwise the
    // container keeps its default decoding and non-ASCII menu names can arrive garbled.
    req.setCharacterEncoding("UTF-8");


    // When validation fails, nothing more is written here.
    if ( !adminPageValidate( req , res , printFailureMessage ) )
    {
      return;
    }

    servePage(req, res);
  }

  protected void servePage(HttpServletRequest req, HttpServletResponse res)
      throws
        ServletException,
          IOException
  {
    // The locale comes from the existing session's "login.locale" attribute; no new session is
    // created.
    Locale locale = (Locale)req.getSession(false).getAttribute("login.locale");
    NCWTranslator translator = _tranFactory.getTranslator(locale,"adminchangemenusconfirm");   

    res.setContentType(InserterConstants.TEXT_HTML );
    PrintWriter out = res.getWriter();
    
    String pageTitle = null;
    

    // The base admin sheet comes first, then the menu-change sheet.
    String[] styleSheets = { "/Admin/stylesheets/admin/style.css"
                             , "/Admin/stylesheets/menus/menuchange.css" };
    String[] scripts = new String[1];
    String createNew = req.getParameter("createnew");
    // The presence of createnew, not its value, picks the script: any value, even an empty one,
    // selects newmenuconfirm.js.
    if (createNew == null)
    {
      scripts[0] = "/Admin/scripts/menus/menuconfirm.js";
    }
    else
    {
      scripts[0] = "/Admin/scripts/menus/newmenuconfirm.js";
    }
    String menuName = req.getParameter("menuname");

    // The title is the fixed question, translated; the menu name is not put into it.
    pageTitle = translator.str("adminchangemenusconfirm.wishtosavechangestothismenu",
                               _PAGE_TITLE_EDIT_BASE);
    pageHeading(out, pageTitle, null, null, scripts, null, styleSheets);

    // The body follows the head; printPageTail then closes the html element and closing the writer
    // ends the response.
    printPageBody(req,menuName, out, pageTitle, translator);

    printPageTail(out);
    out.close();
  }



  /**
   * Split into head, body and tail steps so that each can be overridden on its own.
   */
  protected void printPageBody(HttpServletRequest req, String menuName, PrintWriter out, String pageTitle, NCWTranslator translator)
      throws
        ServletException,
          IOException
  {
    printBodyHead(out);
    printBodyBody(out, menuName, pageTitle, translator);
    printBodyTail(out);
  }

  protected void printBodyHead(PrintWriter out)
  {
    // Runs the page function NCOWebtopInit when the page loads.
    out.println("<body onload=\"NCOWebtopInit();\">");
  }

  protected void printBodyBody(PrintWriter out, String menuName, String pageTitle, NCWTranslator translator)
  {
    out.println("<form name=\"confirm\">");
    // Escaped because the menu name is placed inside a double-quoted attribute.
    out.println("<input type=\"hidden\" name=\"menuname\" value=\"" + escapeAttribute(menuName) + "\">");
    out.println("<div align=\"center\">");
    out.println("<table width=\"100%\" style=\"width:100%;\" border=\"0\" cellpadding=\"5\" cellspacing=\"0\" >");
    out.println("<tr><td align=\"center\" valign=\"middle\">");
    out.println("<h3><div class=\"confirmHeader\">");
    // The title is written as given, without escaping.
    out.println(pageTitle);
    out.println("</div></h3>");
    out.println("</td></tr>");
    out.println("<tr><td align=\"center\">");
    printMessage(out, menuName, translator);
    out.println("</td></tr>");
    out.println("<tr><td align=\"center\">");
    printYesNoCancel(out, translator);
    out.println("</td></tr>");
    out.println("</table>");
    out.println("</div>");
    out.println("</form>");
    
  }

  /**
   * Escapes a value for use inside a double-quoted HTML attribute.
   */
  private static String escapeAttribute(String value)
  {
    // Null is returned as null. Four characters become entities; for example, a"b&c becomes
    // a&quot;b&amp;c. Single quotes are left as they are, so the result fits only double-quoted
    // attributes.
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
        case '<': buffer.append("&lt;"); break;
        case '>': buffer.append("&gt;"); break;
        default: buffer.append(c);
      }
    }
    return buffer.toString();
  }

  /**
   * Writes one table row of three button cells with spacer cells between them; all three buttons
   * use the yesNoCancelButton class and no inline style.
   */
  protected void printYesNoCancel(PrintWriter out, NCWTranslator translator)
  {
    out.println("<table width=\"100%\" style=\"width:100%\" border=\"0\" cellpadding=\"5\" cellspacing=\"0\">");
    out.println("<tr>");


    printButton(out,
                translator.str("yesnocancel.yes", "Yes"),
                "YesButton",
                "NCOWebtopDoYes();",
                "yesNoCancelButton",
                null);
    printTableSpacer(out);

    printButton(out,
                translator.str("yesnocancel.no", "No"),
                "NoButton",
                "NCOWebtopDoNo();",
                "yesNoCancelButton",
                null);  
    printTableSpacer(out);

    printButton(out,
                translator.str("yesnocancel.cancel", "Cancel"),
                "CancelButton",
                "NCOWebtopDoCancel();",
                "yesNoCancelButton",
                null);
    out.println("</tr>");
    out.println("</table>");

  }


  protected void printTableSpacer(PrintWriter out)
  {
    out.println("<td>&nbsp;</td>");
  }

  /**
   * Builds one button cell. Each optional attribute is added by first closing the previous quote;
   * for example, class "c" with a null style gives onclick="f();" class="c" >. The label, name and
   * onClick are written without escaping.
   */
  protected void printButton(PrintWriter out,
                             String label,
                             String name,
                             String onClick,
                             String ssClass,
                             String style)
  {
    out.println("<td align=\"center\">");
    out.print("<input width=\"100\" type=\"button\" value=\"");
    out.print(label);
    out.print("\" name=\"");
    out.print(name);
    out.print("\" onclick=\"");
    out.print(onClick);
    if (ssClass != null)
    {
      out.print("\" class=\"");
      out.print(ssClass);
    }
    if (style != null)
    {
      out.print("\" style=\"");
      out.print(style);
    }
    out.println("\" >");
    out.println("</td>");
  }

  /**
   * Wraps the translated unsaved-changes notice in a div with class "message".
   */
  protected void printMessage(PrintWriter out,
                              String menuName,
                              NCWTranslator translator)
  {
    out.println("<div class=\"message\">");
    out.println(translator.str("admin.changemenus.confirm.save",
                               _MESSAGE));
    out.println("</div>");
  }



  protected void printBodyTail(PrintWriter out)
  {
    out.println("</body>");
  }


  /**
   * Closes the html element opened by the page heading.
   */
  protected void printPageTail(PrintWriter out)
  {
    out.println("</html>");
  }


}
