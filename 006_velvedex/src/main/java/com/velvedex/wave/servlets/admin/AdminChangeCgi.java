/*
 * Shared base for the admin pages that register or modify a CGI. It reads the posted fields
 * cginame, acls, filename and useSmartCommands into a CgiDescription. It then wraps that
 * description in an add or modify request, chosen by the action code, and hands it to the shared
 * CGIManager. For display it renders the same four fields as an HTML form table, followed by the
 * Register or Modify, Cancel and optional Help buttons. It also writes the HTML head with optional
 * scripts, styles and stylesheet links. The class is abstract and declares no request handler
 * itself.
 */
package com.velvedex.wave.servlets.admin;

import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.servlets.AddNewCgiRequest;
import com.velvedex.wave.servlets.CGIManager;
import com.velvedex.wave.servlets.CgiChangeRequest;
import com.velvedex.wave.servlets.CgiChangeResponse;
import com.velvedex.wave.servlets.CgiDescription;
import com.velvedex.wave.servlets.ModifyExistingCgiRequest;

import java.io.PrintWriter;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

public abstract class AdminChangeCgi extends NCOAdminServlet
{
  /**
   * Translators are fetched on each call with the bundle name "AdminChangeCgi" and the caller's
   * locale.
   */
  private NCWTranslatorFactory _tranFactory = NCWTranslatorFactory.getInstance();
  /**
   * Static, so every instance of every subclass shares one manager.
   */
  protected static CGIManager _cgiManager = CGIManager.getInstance();

  /**
   * Request parameter names. The same constants name the inputs that drawCgiComponents writes, so
   * the rendered form and the parsing stay in step.
   */
  protected static final String _CGI_NAME = "cginame";
  protected static final String _ACLS = "acls";
  protected static final String _FILE_NAME = "filename";
  protected static final String _USE_SMART = "useSmartCommands";


  /**
   * English button labels; printButtons declares locals of the same names that hold the translated
   * text instead.
   */
  protected static final String _CGI_ADD = "Register";
  protected static final String _CGI_MODIFY = "Modify";
  protected static final String _CGI_CANCEL = "Cancel";

  /**
   * doUpdateRequest, the name field and the action-button label treat any value other than
   * _ACTION_ADD as modify, while the help link tests for _ACTION_MODIFY instead.
   */
  protected static final int _ACTION_ADD = 0;
  protected static final int _ACTION_MODIFY = 1;


  
  /**
   * Fills a fresh description from the four request fields through the overridable setters, so a
   * subclass can change how one field is read without redoing the rest.
   */
  protected CgiDescription getCgiDescription(HttpServletRequest req)
  {
    CgiDescription description = new CgiDescription();
    setDescriptionName(description, req);
    setDescriptionAcls(description, req);
    setDescriptionFileName(description, req);
    setDescriptionUseSmart(description, req);
    return description;
  }
  
  /**
   * For example, action 0 builds an AddNewCgiRequest and action 1 builds a
   * ModifyExistingCgiRequest; the manager's response is returned as it is.
   */
  protected CgiChangeResponse doUpdateRequest(HttpServletRequest req, int action)
  {
    CgiDescription description = getCgiDescription(req); 
    CgiChangeRequest changeRequest = null;
    if (action == _ACTION_ADD)
    {
      changeRequest = new AddNewCgiRequest(description);
    }
    else
    {
      changeRequest = new ModifyExistingCgiRequest(description);
    }
    return _cgiManager.changeCgi(changeRequest);

  }
  /**
   * Any exception from the manager's lookup yields an empty description instead, so this overload
   * always returns an object.
   */
  protected CgiDescription getCgiDescription(String cgiName)
  {
    try
    {
      return  _cgiManager.getCgiDescription(cgiName);
    }
    catch (Exception Ex)
    {
      return new CgiDescription();
    }
  }
  
  protected void setDescriptionName(CgiDescription description, HttpServletRequest req)
  {
    // A missing parameter leaves the name null.
    String name = req.getParameter(_CGI_NAME);
    description.setName(name);
  }
  
  protected void setDescriptionUseSmart(CgiDescription description, HttpServletRequest req)
  {
    String useSmart = req.getParameter(_USE_SMART);
    // Browsers send a checkbox only when it is ticked, so presence alone means true, whatever the
    // value, even an empty one.
    description.setUseSmartCommands(useSmart != null);
  }
  
  protected void setDescriptionAcls(CgiDescription description, HttpServletRequest req)
  {
    // Never null: an absent or empty field gives an empty array.
    String acls[] = getAclsFromRequest(req);
    description.setAcls(acls);
  }

  protected void setDescriptionFileName(CgiDescription description, HttpServletRequest req)
  {
    String fileName = req.getParameter(_FILE_NAME);
    description.setFileName(fileName);
  }

  protected String[] getAclsFromRequest(HttpServletRequest req)
  {
    
    String aclString = req.getParameter(_ACLS);
    String acls[] = null; 
    StringTokenizer tokens = null;
    int i = 0;

    if (aclString == null || aclString.length() == 0)
    {
      return new String[0];
    }

    // StringTokenizer skips empty tokens and keeps surrounding spaces; for example, "a,,b" gives
    // {"a","b"} and "a, b" gives {"a"," b"}. countTokens sizes the array to fit exactly.
    tokens = new StringTokenizer(aclString, ",");
    acls = new String[tokens.countTokens()];
    while (tokens.hasMoreTokens())
    {
      acls[i++] = tokens.nextToken();
    }

    return acls;
  }
  
  
  /**
   * Writes the nested tables of the change form, then the buttons, then closes the document and
   * the writer, so it must be the last output of the response. When adding, the name is a text
   * box; when modifying, it is a hidden input plus grey read-only text, so the name still posts
   * back.
   */
  protected void drawCgiComponents(PrintWriter out, CgiDescription description, int action, Locale locale)
  {
    NCWTranslator translator = _tranFactory.getTranslator(locale, "AdminChangeCgi");

    out.println("<center>");
    out.println("<table border=0 cellpadding=1 cellspacing=4 class=\"bordersegmentTable\">");
    out.println("<tr><td class=\"borderSegment\">");
    out.println("<TABLE BORDER=1 class=\"bordersegmentTable\" cellpadding=1 cellspacing=4>");
    
    out.println("<tr><td class=\"borderSegment\">");
    out.println("<table border=0 cellpadding=1 cellspacing=4 class=\"bordersegmentTable\">");
    // CGI Name:
    out.println("<tr>");
    // When adding, the name box starts empty whatever the description holds.
    if (action ==  _ACTION_ADD)
    {
      out.println("<td align=\"left\" class=\"borderSegment\">" + translator.str("printlabel.cginame", "CGI Name: "));  
      out.println("</td>");
      out.print("<td align=\"left\" class=\"borderSegment\"><input type=\"text\" class=\"textfield\" name=\"");
      out.print(_CGI_NAME);
      out.print("\" value=\"\" size=\"40\">");
    }
    else
    {
      out.println("<td align=\"left\" class=\"borderSegment\">" + translator.str("printlabel.cginame", "CGI Name: "));
      out.println("</td>");
      out.println("<td align=\"left\" class=\"borderSegment\" bgcolor=\"lightgrey\" style=\"background-color:lightgrey;color:black;\">");
      out.print("<input type=\"hidden\" name=\"");
      out.print(_CGI_NAME);
      out.print("\" value=\"");
      // Escaped because the name goes into a quoted attribute here and into page text just below.
      out.print(escapeHtml(description.getName()));
      out.println("\" >");
      out.println("<font color=\"black\">");
      out.print(escapeHtml(description.getName()));
      out.print("</font>");
    }
    out.println("</td>");
    out.println("</tr>");
    
    
    // Use Smart Commands:
    out.println("<tr>");
    out.println("<td class=\"borderSegment\"> ");
    out.println(translator.str("description.usesmartcards", "Use Smart Commands:"));
    out.println("</td>");
    out.println("<td align=\"left\" class=\"borderSegment\">");
    out.print("<input type=\"checkbox\" class=\"checkbox\" name=\"");
    out.print(_USE_SMART);
    out.print("\" ");
    // The box is ticked only when a description is given and its smart-command flag is set.
    if ((description != null) && (description.useSmartCommands()))
    {
      out.print(" checked ");
    }
    out.print("> </td> </tr>");

    // File Name: 
    out.println("<tr>");
    out.println("<td class=\"borderSegment\">");
    out.println(translator.str("description.filename", "File Name:"));
    out.println("</td>");
    out.println("<td align=\"left\" class=\"borderSegment\">");
    out.print("<input type=\"text\" class=\"textfield\" name=\"");
    out.print(_FILE_NAME);
    out.print("\" value=\"");
    if (description != null)
    {
      out.print(escapeHtml(description.getFileName()));
    }
    out.print("\" size=\"40\"> </td> </tr>");

    // ACL
    out.println("<tr>");
    out.println("<td class=\"borderSegment\">");
    out.println(translator.str("description.accesscontrollistsforthiscgi", "Access Control Lists for this CGI:"));
    out.println("</td>");
    out.println("<td align=\"left\" class=\"borderSegment\">");
    // The ACL list travels in a hidden field holding the description's ACL string, which
    // getAclsFromRequest later splits on commas. The button calls the page function
    // NCOWebtopShowAclsDialog.
    out.println("<input type=\"button\" name=\"openAclWindow\" value=\"" + translator.str("description.acls", "ACLs...") + "\" onclick=\"NCOWebtopShowAclsDialog();\">");
    out.print("<input type=\"hidden\" name=\"");
    out.print(_ACLS);
    out.print("\" value=\"");
    if (description != null)
    {
      out.print(escapeHtml(description.getAclsString()));
    }
    out.print("\" > </td> </tr>");


   
    // print the Register or Modify button and the Cancel button
    out.println("<tr>"); 
    printButtons(out, action, locale);
    out.println("</tr>");
    out.println("</table>");
    out.println("</td></tr>"); 
    out.println("</table>");
    out.println("</td></tr>"); 
    out.println("</table>");
    out.println("</center><body></html>");
    // Closing the writer ends the response.
    out.close();
  }
  
  /**
   * Escapes a value for use as HTML text or inside a quoted HTML attribute.
   */
  private static String escapeHtml(String value)
  {
    if (value == null)
    {
      return null;
    }
    // Five characters become entities; for example, Tom & "Jerry" becomes Tom &amp;
    // &quot;Jerry&quot;. Every other character, including non-ASCII, passes through unchanged.
    StringBuffer buffer = new StringBuffer(value.length());
    for (int i = 0; i < value.length(); i++)
    {
      char c = value.charAt(i);
      switch (c)
      {
        case '&': buffer.append("&amp;"); break;
        case '"': buffer.append("&quot;"); break;
        case '\'': buffer.append("&#39;"); break;
        case '<': buffer.append("&lt;"); break;
        case '>': buffer.append("&gt;"); break;
        default: buffer.append(c);
      }
    }
    return buffer.toString();
  }

  /**
   * Writes one cell holding the action button, Cancel and optional Help. Each button stores its
   * own label in the first form's 'Op' element before submitting, so the value sent as Op is the
   * translated label, not the English constant.
   */
  protected void printButtons (PrintWriter out, int action, Locale locale)
  {
    NCWTranslator translator = _tranFactory.getTranslator(locale, "AdminChangeCgi");

    // These locals shadow the static constants, so the translated text is what the buttons show
    // and send.
    String _CGI_ADD = translator.str("adminchangecgi.register", "Register");
    String _CGI_MODIFY = translator.str("adminchangecgi.modify", "Modify");
    String _CGI_CANCEL = translator.str("adminchangecgi.cancel", "Cancel");

    
    out.println("<td colspan=\"2\" align=\"center\" class=\"borderSegment\" >");
    out.println("<table width=\"100%\" >");
    out.println("<tr>");
    out.println("<td align=\"center\" class=\"borderSegment\">");
    String buttonLabel;
    if (action ==  _ACTION_ADD)
    {
      buttonLabel = _CGI_ADD;
    }
    else
    {
      buttonLabel = _CGI_MODIFY;
    }
    out.println("<INPUT TYPE=button VALUE=\"" + buttonLabel + "\" onclick=\"document.forms[0].elements['Op'].value='" + buttonLabel + "'; submit();\" WIDTH=\"150\" style=\"width:150;\">");
    out.println("</td><td>");
    out.println("<INPUT TYPE=button VALUE=\"" + _CGI_CANCEL + "\" onclick=\"document.forms[0].elements['Op'].value='" + _CGI_CANCEL + "'; submit();\" WIDTH=\"150\" style=\"width:150;\">");
    out.println("</td><td>");
    // The help URL depends on the action, and this cell is closed only when the help button is
    // written.
    if (helpButtonRequired())
    {
      String helpUrl = null;

      if (action == _ACTION_MODIFY)
      {
        helpUrl = "/help/webtop/nco-webtop.htm#nco_webtop/cgi_registration_page_modify_button.htm";
      }
      else
      {
        helpUrl = "/help/webtop/nco-webtop.htm#nco_webtop/cgi_registration_page_register_button.htm";
      }
      writeHelpButton(out, helpUrl, null, 150, translator);
      out.print("</td>");
    }

    out.println("</tr>");
    out.println("</table>");

  }

  /**
   * Writes a full-width H2 holding the title, plus " - section" when a section is given, followed
   * by a rule; both strings are written as given.
   */
  protected void doPageHead(PrintWriter out, String pageTitle, String section)
  {
    out.println("<TABLE WIDTH=\"100%\">");
    out.println("<TR><TD ALIGN=\"LEFT\">");
    out.print(new StringBuffer("<H2>")
      .append(pageTitle)
      .toString());
    if (section != null)
    {
      out.print(new StringBuffer(" - ").append(section).toString());
    }
    out.println("</H2>");
    out.println("</TD>");
    out.println("</TR></TABLE>");
    out.println("<HR>");
  }


  /**
   * Opens html and head, then writes in order: the title with optional section, an inline script,
   * included script files, an inline style block and linked stylesheets, each skipped when null.
   * The admin style.css is always linked last, after the caller's sheets. The head is closed but
   * no body is opened; the caller writes that.
   */
  protected void pageHeading(PrintWriter out, String pageTitle, String section, String script, String[] includeJSFiles, String embededStyle, String[] linkedSSFiles)
  {
    out.println("<html><head><title>");
    out.println(pageTitle);
    if (section != null)
    {
      out.print(new StringBuffer(" - ").append(section).toString());
    }
    out.println("</title>");
    if (script != null)
    {
      out.println("<script language=\"JavaScript1.2\">");
      out.println(script);
      out.println("</script>");
    }
  
    if (includeJSFiles != null)
    {
	appendJSIncludeFiles(out, includeJSFiles);
    }


    if (embededStyle != null)
    {
      out.println("<style>");
      out.println(embededStyle);
      out.println("</style>");
    }
  
    if (linkedSSFiles != null)
    {
      appendCSSIncludeFiles(out, linkedSSFiles);
    }
  
  
    out.println("<link rel=stylesheet type=\"text/css\" href=\"/Admin/stylesheets/admin/style.css\">");
    out.println("</head>");
        
  }

  /**
   * Writes one script element per path, in array order; callers must pass a non-null array, which
   * pageHeading checks before calling.
   */
  protected void appendJSIncludeFiles(PrintWriter out, String[] includeFiles)
  {
      int size = includeFiles.length;
      for (int i = 0; i < size; i++)
      {
	  out.println("<script language=\"JavaScript1.2\" src=\"" + includeFiles[i] + "\">");
	  out.println("</script>");
      }
  }

  /**
   * Writes one stylesheet link per path, in array order.
   */
  protected void appendCSSIncludeFiles(PrintWriter out, String[] includeFiles)
  {
      int size = includeFiles.length;
      for (int i = 0; i < size; i++)
      {
 	  out.println("<link rel=stylesheet type=\"text/css\" href=\"" + includeFiles[i] + "\">");
      }
  }



}
