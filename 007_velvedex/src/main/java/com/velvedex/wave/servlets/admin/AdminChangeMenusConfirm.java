package com.velvedex.wave.servlets.admin;

import com.velvedex.ncw.i18n.I18NLocale;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AdminChangeMenusConfirm extends AdminMenus
{
  private NCWTranslatorFactory _tranFactory             = NCWTranslatorFactory.getInstance();

  protected static final String _PAGE_TITLE_EDIT_BASE  = "Do you wish save the changes to this menu?";
  protected static final String _PAGE_TITLE_EDIT_START = "Do you wish save the changes to menu &quot;";
  protected static final String _PAGE_TITLE_EDIT_END   = "&quot;?";

  protected static final String _MESSAGE = "The changes you have made have not been saved, would you like to save these changes?";

  /**
   * The entry point to this servlet of a GET request. This method delegates to the
   * doPost method the handling of the request.
   *
   * @param req The HTTP Servlet Request containing the values to act upon.
   * @param res The HTTP Servlet Response containing the response information
   * for the browser.
   *
   * @exception ServletException Thrown when a servlet specific problem occurs.
   * @exception IOException      Thrown when a I/O problem occurs.
   */
  public void doGet(HttpServletRequest req, HttpServletResponse res)
          throws ServletException, IOException
  {
    doPost(req, res);
  }

  /**
   * The entry point to this servlet of a POST request.
   *
   * @param req The HTTP Servlet Request containing the values to act upon.
   * @param res The HTTP Servlet Response containing the response information
   * for the browser.
   *
   * @exception ServletException Thrown when a servlet specific problem occurs.
   * @exception IOException      Thrown when a I/O problem occurs.
   */
  public void doPost(HttpServletRequest req, HttpServletResponse res)
          throws ServletException, IOException
  {
    req.setCharacterEncoding("UTF-8");

    if (!adminPageValidate(req, res, printFailureMessage))
      return;

    servePage(req, res);
  }

  /**
   * This method handles the the logic to display the desired page.
   *
   * @param req The HTTP Servlet Request containing the values to act upon.
   * @param res The HTTP Servlet Response containing the response information
   * for the browser.
   *
   * @exception ServletException Thrown when a servlet specific problem occurs.
   * @exception IOException      Thrown when a I/O problem occurs.
   */
  protected void servePage(HttpServletRequest req, HttpServletResponse res)
          throws ServletException, IOException
  {
    Locale locale = I18NLocale.getLocale(req);

    NCWTranslator translator = _tranFactory.getTranslator(locale, "adminchangemenusconfirm");

    res.setContentType("text/html; charset=utf-8");
    PrintWriter out = res.getWriter();

    String pageTitle = null;
    String styleSheets[] =
    {
      NCW_STYLESHEET,
      req.getContextPath() + "/Admin/stylesheets/menus/menuchange.css"
    };

    String scripts[] =
            new String[1];

    String createNew = req.getParameter("createnew");
    if (createNew == null)
    {
      scripts[0] = req.getContextPath() + "/Admin/scripts/menus/menuconfirm.js";
    }
    else
    {
      scripts[0] = req.getContextPath() + "/Admin/scripts/menus/newmenuconfirm.js";
    }
    String menuName = req.getParameter("menuname");

    pageTitle = translator.str("adminchangemenusconfirm.wishtosavechangestothismenu", _PAGE_TITLE_EDIT_BASE);

    pageHeading(req, out, pageTitle, null, null, scripts, null, styleSheets);

    printPageBody(req, menuName, out, pageTitle, translator);

    printPageTail(out);

    out.close();
  }

  /**
   * This method handles placing the HTML into the output buffer of the request.
   *
   * @param req        The HTTP Servlet Request containing the values to act upon.
   * @param menuName   The menu selected
   * @param out        The output of the request response
   * @param pageTitle  The title shown in the page body
   * @param translator The appropriate language translations for the page
   *
   * @exception ServletException Thrown when a servlet specific problem occurs.
   * @exception IOException      Thrown when a I/O problem occurs.
   */
  protected void printPageBody(HttpServletRequest req, String menuName, PrintWriter out, String pageTitle, NCWTranslator translator)
          throws ServletException, IOException
  {
    printBodyHead(out);

    printBodyBody(out, menuName, pageTitle, translator);

    printBodyTail(out);
  }

  /**
   * Print the HTML into the output buffer of the request for the start of the
   * body of the page.
   *
   * @param out     The output of the request response
   */
  protected void printBodyHead(PrintWriter out)
  {
    out.println("<body onload=\"" + "NCOWebtopInit();" + "\">");
  }

  /**
   * This method is responsible for printing the form elements into the output request stream
   *
   * @param out        The output of the request response
   * @param menuName   The menu selected
   * @param pageTitle  The title shown above the message
   * @param translator The appropriate language translations for the page
   */
  protected void printBodyBody(PrintWriter out, String menuName, String pageTitle, NCWTranslator translator)
  {
    out.println("<form name=\"confirm\">");

    out.println("<input type=\"hidden\" name=\"" + "menuname" + "\" value=\"" + escapeHtml(menuName) + "\">");

    out.println("<div align=\"center\">");
    out.println("<table width=\"100%\" style=\"width:100%;\" border=\"0\" cellpadding=\"5\" cellspacing=\"0\" >");
    out.println("<tr><td align=\"center\" valign=\"middle\">");
    out.println("<h3><div class=\"confirmHeader\">");
    out.println(pageTitle);
    out.println("</div></h3>");
    out.println("</td></tr>");

    out.println("<tr><td align=\"center\">");
    printMessage(out, menuName, translator);
    out.println("</td></tr>");

    out.println("<tr><td> </td></tr>");

    out.println("<tr><td align=\"center\">");
    printYesNoCancel(out, translator);
    out.println("</td></tr>");

    out.println("</table>");
    out.println("</div>");
    out.println("</form>");
  }

  /**
   * Display the Yes, No and Cancel buttons.
   * @param out        The <code>PrintWriter</code> pointing at the output stream.
   * @param translator The appropriate language translations for the page
   */
  protected void printYesNoCancel(PrintWriter out, NCWTranslator translator)
  {
    out.println("<table width=\"100%\" style=\"width:100%\" border=\"0\" cellpadding=\"5\" cellspacing=\"0\">");
    out.println("<tr>");

    printButton(out, translator.str("yesnocancel.yes", "Yes"), "YesButton", "NCOWebtopDoYes();", "yesNoCancelButton", "width:120;>");
    printTableSpacer(out);
    printButton(out, translator.str("yesnocancel.no", "No"), "NoButton", "NCOWebtopDoNo();", "yesNoCancelButton", "width:120;>");
    printTableSpacer(out);
    printButton(out, translator.str("yesnocancel.cancel", "Cancel"), "CancelButton", "NCOWebtopDoCancel();", "yesNoCancelButton", "width:120;>");

    out.println("</tr>");
    out.println("</table>");
  }

  /**
   * Print an empty table cell used to separate the buttons.
   *
   * @param out     The output of the request response
   */
  protected void printTableSpacer(PrintWriter out)
  {
    out.println("<td>&nbsp;</td>");
  }

  /**
   * Print a button in its own table cell.
   *
   * @param out      The output of the request response
   * @param label    The text shown on the button
   * @param name     The name of the button
   * @param onClick  The script run when the button is clicked
   * @param ssClass  The stylesheet class, or null for none
   * @param style    The inline style, or null for none
   */
  protected void printButton(PrintWriter out, String label, String name, String onClick, String ssClass, String style)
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
   * Print the message asking whether the changes should be saved.
   *
   * @param out        The output of the request response
   * @param menuName   The menu selected
   * @param translator The appropriate language translations for the page
   */
  protected void printMessage(PrintWriter out, String menuName, NCWTranslator translator)
  {
    out.println("<div class=\"message\">");
    out.println(translator.str("admin.changemenus.confirm.save", _MESSAGE));
    out.println("</div>");
  }

  /**
   * Print the end of the HTML document for the body.
   *
   * @param out     The output of the request response
   */
  protected void printBodyTail(PrintWriter out)
  {
    out.println("</body>");
  }

  /**
   * Print the end of the HTML document.
   *
   * @param out     The output of the request response
   */
  protected void printPageTail(PrintWriter out)
  {
    out.println("</html>");
  }

  /**
   * Escape the HTML special characters of a value written into the page.
   * A null value is returned unchanged.
   */
  private static String escapeHtml(String value)
  {
    if (value == null)
      return null;
    StringBuffer escaped = new StringBuffer(value.length());
    for (int i = 0; i < value.length(); i++)
    {
      char c = value.charAt(i);
      switch (c)
      {
        case '&':  escaped.append("&amp;");  break;
        case '<':  escaped.append("&lt;");   break;
        case '>':  escaped.append("&gt;");   break;
        case '"':  escaped.append("&quot;"); break;
        case '\'': escaped.append("&#39;");  break;
        default:   escaped.append(c);
      }
    }
    return escaped.toString();
  }
}
