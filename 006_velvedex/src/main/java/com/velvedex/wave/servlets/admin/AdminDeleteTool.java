/*
 * Shows a confirmation dialog for deleting a tool, deletes the tool once the user confirms, and
 * then reports the result in a small OK dialog. Both `doGet` and `doPost` check admin access, then
 * route by the `Op` request parameter. Without `Op`, they draw the confirmation form. With `Op`,
 * `doDeleteTool` compares it against the translated button labels to choose between deleting and
 * redirecting to the tool list. A confirmed delete sends a `DeleteToolRequest` to the inherited
 * `_toolBox`, and `okWindowContents` draws the success or failure message.
 */
package com.velvedex.wave.servlets.admin;

import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.servlets.InserterConstants;
import com.velvedex.wave.tools.DeleteToolRequest;
import com.velvedex.wave.tools.ToolChangeResponse;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/********************************************************************
 *    Class:     AdminDeleteTool
 *   Extends:    AdminTool
 *    Purpose:    This servlet displays a confirmation dialog, and upon
 *                receipt of the submit event, deletes the indicated tool.
 ********************************************************************/
public class AdminDeleteTool extends AdminTool {
  /**
   * One translator factory serves every handler, and each handler asks it for the
   * `AdminDeleteTool` bundle in the locale stored in the session.
   */
  private NCWTranslatorFactory _tranFactory = NCWTranslatorFactory.getInstance();






  private static final String pageTitle = "Tool Editor";
	/**
	 * The form posts back to this servlet, so submitting Yes comes back through `doPost` with `Op`
	 * set.
	 */
	private static final String pageAction = "<form name=\"tooldelete\""
																	 + "action=\""
																	 + "/Admin/tools/DeleteTool/\""
																	 + " method=\"POST\">";
	private static final String heading    = "Confirm Delete Tool";

  /**
	 *
	 * Local Language Constants---------------------------------
	 *
	 */
	private static final String _CONFIRM_YES                  = "Yes";
	/**
	 * These defaults are used both to label the buttons and to recognise the `Op` value sent back,
	 * so a label and its comparison always use the same key.
	 */
	private static final String _CONFIRM_NO                  = "No";
	private static final String _CONFIRM_OK                  = "OK";


  /*
   * The POST method does not distinguish between a delete invocation from
   * AdminTools or from the screen that is launched from the Delete button
   * in the tool editor (AdminTool).
   */
  public void doPost(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException {
    // The encoding must be set before any parameter is read, or a non-ASCII tool name would be
    // decoded wrongly.
    req.setCharacterEncoding("UTF-8");

    String   toolName = null;
    String  action   = null;

    res.setContentType(InserterConstants.TEXT_HTML);

    // If the admin check fails, the request ends here with nothing deleted and no dialog drawn.
    if (!adminPageValidate(req, res, true)) {
      return;
    }


    // No `Op` means this is the first visit, so the confirmation is shown. A value means a dialog
    // button was pressed.
    if ( (action = req.getParameter("Op")) != null) {
      doDeleteTool(req, res, action);
    }
    else {
      displayDeletePage(req, res);
    }
  }

 /**
  * This method handles the dialog's submit: it deletes the tool when the
  * user confirms, or redirects to the tool list when the user presses "OK".
  */
  protected void doDeleteTool(HttpServletRequest req, HttpServletResponse res, String action)
    throws ServletException, IOException {
    NCWTranslator translator = _tranFactory.getTranslator((java.util.Locale)req.getSession(false).getAttribute("login.locale"), "AdminDeleteTool");
    String toolName = req.getParameter("toolname");


    // A missing action or an empty tool name ends the request without writing any response.
    if ( (action == null) || (toolName == null) || (toolName.length() == 0)) {
      return;
    }
    // The submitted value is the translated label, so the match uses the same key and default.
    // With no translation, the action must equal "Yes". Any other value, such as "No", falls
    // through and does nothing.
    if (translator.str("admindeletetool.confirmyes", _CONFIRM_YES).equals(action)) {
      reallyDoDelete(toolName, req, res);
    } else if (translator.str("admindeletetool.confirmok", _CONFIRM_OK).equals(action)) {
      // The OK button of the result dialog returns the user to the tool list.
      res.sendRedirect("/Admin/tools/");
    }
  }

 /**
  * Once the user has confirmed that they really want the delete to go
  * through, this method actually removes the indicated tool from the ToolBox.
  */
  protected void reallyDoDelete(String toolName, HttpServletRequest req, HttpServletResponse res) throws IOException {
    DeleteToolRequest Request = null;
    ToolChangeResponse Response = null;
    Request = new DeleteToolRequest(toolName);
    // The response carries a success flag and, on failure, possibly the exception that caused it.
    Response = _toolBox.changeTool(Request);
    // The name is converted to entities only for the HTML message. The log lines below receive the
    // raw name.
    String convertedToolName = Utility.convertToEntities(toolName);
    // On failure, the exception text is added to the dialog message only when an exception was
    // returned.
    if (!Response.getSuccessful()) {
      Exception Ex = Response.getException();
      LogFile.println("Deletion of Tool " + toolName + " failed.");
      if (Ex != null) {
        LogFile.println(Ex.getMessage());
        okWindowContents("Failed to delete tool " + convertedToolName + " ( " + Ex.getMessage() + " )", req, res);
      } else {
        okWindowContents("Failed to delete tool " + convertedToolName, req, res);
      }
    } else {
      okWindowContents("Successfully deleted tool " + convertedToolName, req, res);
    }
  }

  protected void displayNoTool(HttpServletRequest req, HttpServletResponse res, PrintWriter out)
    throws ServletException, IOException {

  }

 /**
  * This method puts up the pop up dialog that allows the user to back out of
  * the delete operation after choosing it from within the other tool editor
  * screens.
  */
  protected void displayDeletePage(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException {
    NCWTranslator translator = _tranFactory.getTranslator((java.util.Locale)req.getSession(false).getAttribute("login.locale"), "AdminDeleteTool");
    res.setContentType(InserterConstants.TEXT_HTML);

    // The escaped name goes into the hidden field and the question text. The browser decodes the
    // entities in the attribute, so the posted `toolname` is the original name.
    String toolName = Utility.convertToEntities(req.getParameter("toolname"));
    PrintWriter out = res.getWriter();

    // `displayNoTool` has an empty body, so this path writes nothing more.
    if (toolName == null) {
      displayNoTool(req, res, out);
      return;
    }

    pageHeading(out, translator.str("admindeletetool.tool.editor",pageTitle),translator.str("admindeletetool.confirmdeletetool",heading));
		out.println(pageAction);
		out.println("<center>");
		out.print("<input type=\"hidden\" name=\"toolname\" value=\"");
		out.print(toolName);
		out.println("\">");
		out.println("<table border=\"0\" width=\"100%\" style=\"width:100%;\">");
		out.println("<tr>");
    Object[] args = {toolName};
		out.println("<td align=\"center\" colspan=\"8\" style=\"align:center;\">" + "<h1>"
		+ translator.format("pageheading.areyousuretodelete", "Are you sure you really want to delete the tool: \"{0}\" ?", args)
                + "</h1>" + "</td>");
		out.println("</tr>");
		out.println("<tr>");
		out.println("<td colspan=\"3\" width=\"30%\" style=\"width:30%;\">&nbsp;" + "<p></p>" + "</td>");
		out.println("<td align=\"center\" style=\"align:center;\">");
		// This is the only submit button. It posts `Op` with the translated Yes label plus the
		// hidden `toolname`, and that leads to `reallyDoDelete`.
		out.print("<input width=\"120\" style=\"width:120;\" type=\"submit\" name=\"Op\" value=\"");
		out.print(translator.str("admindeletetool.confirmyes", _CONFIRM_YES));
		out.println("\" >");
		out.println("</td>");
		out.println("<td align=\"center\" style=\"align:center;\" >");
		// As a plain button this sends no request, so choosing No just closes the pop-up.
		out.print("<input width=\"120\" style=\"width:120;\" type=\"button\" name=\"Op\" value=\"");
		out.print(translator.str("admindeletetool.confirmno", _CONFIRM_NO));
		out.println("\" onClick=\"window.close()\">");
		out.println("</td>");
		out.println("<td colspan=\"3\" width=\"30%\" style=\"width:30%;\">&nbsp;" + "<p></p>" + "</td>");
		out.println("</tr>");
		out.println("</table>");
		out.println("</center></form></body></html>");
		out.close();
  }

	/**
	 * A GET without `Op` is handled exactly as a POST and draws the confirmation. A GET never
	 * deletes directly: Yes shows the dialog again, and any other `Op` goes to `doDeleteTool`,
	 * where only OK has an effect.
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse res)
		throws ServletException, IOException {
		req.setCharacterEncoding("UTF-8");
		String action = req.getParameter("Op");
		// The admin check for this branch is made inside `doPost`.
		if (action == null) {
			doPost(req, res);
			return;
		}

		res.setContentType(InserterConstants.TEXT_HTML);

		if (!adminPageValidate(req, res, true)) {
			return;
		}

		NCWTranslator translator = _tranFactory.getTranslator((java.util.Locale)req.getSession(false).getAttribute("login.locale"), "AdminDeleteTool");
		// Matching uses the translated Yes label, the same way `doDeleteTool` does.
		if (translator.str("admindeletetool.confirmyes", _CONFIRM_YES).equals(action)) {
			// a delete requested through a link is confirmed through the dialog's POST
			displayDeletePage(req, res);
		} else {
			doDeleteTool(req, res, action);
		}
	}


 /**
  * This method draws a small dialog box with a message to the user
  */
  protected void okWindowContents(String message, HttpServletRequest req, HttpServletResponse res)
    throws IOException {
    NCWTranslator translator = _tranFactory.getTranslator((java.util.Locale)req.getSession(false).getAttribute("login.locale"), "AdminDeleteTool");
    String[] Scripts = new String[1];
    // The result page loads this script and stylesheet. Its body onload and OK button call
    // `NCOWebtopInit` and `NCOWebtopDoOK`.
    Scripts[0] = "/Admin/scripts/tools/tooldeleted.js";
    String[] stylescripts = new String[1];
    stylescripts[0] = "/Admin/stylesheets/tools/tool.css";
    res.setContentType("text/html");
    req.setCharacterEncoding("utf-8");
    //Get the writer

    PrintWriter out = res.getWriter();
    // The tool name is read again from the request so the result form carries it in a hidden
    // field.
    String toolName = Utility.convertToEntities(req.getParameter("toolname"));
    pageHeading(out, translator.str("admindeletetool.tool.editor",pageTitle), null, getScript(), Scripts, null, stylescripts);

		out.println("<body onload=\"NCOWebtopInit();\">");
    doPageHead(out, translator.str("admindeletetool.tool.editor", pageTitle),null);
    out.println(pageAction);
    out.println("<input type=\"hidden\" name=\"toolname\" value=\"" +toolName +"\">");
    out.println("<CENTER>");
	  out.println("<TABLE BORDER=\"0\" WIDTH=\"100%\" STLYE=\"width:100%;\">");
    out.println("<TR>");
    out.println("<TD ALIGN=\"center\" COLSPAN=\"8\" STYLE=\"align:center;\" >");
    // The message is printed as given. `reallyDoDelete` builds it with the entity-converted tool
    // name.
    out.println("<H1>" + message + "</H1>");
    out.println("</TD>");
    out.println( "</TR>");
    out.println("<TR>");
    out.println("<TD COLSPAN=\"3\" WIDTH=\"30%\" STYLE=\"width:30%;\">&nbsp;" + "<p></p>");
    out.println("</TD>");
    out.println("<TD ALIGN=\"center\" STYLE=\"align:center;\">");
    // The OK button is a plain button that runs `NCOWebtopDoOK` instead of submitting the form
    // itself.
    out.print("<INPUT WIDTH=\"120\" STYLE=\"width:120;\" TYPE=\"button\" onclick=\"NCOWebtopDoOK();\" NAME=\"Op\" value=\"");
    out.print(translator.str("admindeletetool.confirmok", _CONFIRM_OK));
    out.println("\" >");
    out.println("</TD>");
    out.println("<TD COLSPAN=\"3\" WIDTH=\"30%\" STYLE=\"width:30%;\">&nbsp;" + "<p></p>");
    out.println("</TD>");
    out.println("</TR>");
    out.println("</TABLE>");
    out.println("</CENTER></FORM></BODY></HTML>");
    out.close();
  }
}
