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
import javax.servlet.http.HttpSession;

/**
 * 
 * This is the main window frameset that appears when a user clicks the field
 * selection button in a CGI tool dialog.  It is the only visible page through
 * which the user determines which fields will be passed to the CGI.  Other
 * "hidden" pages coordinate activity between them.<br><br>
 * 
 */
public class AdminFieldsDialog extends NCOAdminServlet
{
    /*
     * Reference to the Translator Factory
     */
    private NCWTranslatorFactory _tranFactory = NCWTranslatorFactory.getInstance();
    
    /*
     * Flag to control the printing of a local login page
     */
    private boolean printFailureMessage = true;

    

    /**
     * This should always be a GET operation.
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res)
     throws ServletException, IOException
    {
    HttpSession session = req.getSession(false);
    Locale locale = null;
        if( session != null)
           locale = (java.util.Locale)session.getAttribute("login.locale");
        else
           locale =  java.util.Locale.getDefault();

    NCWTranslator translator = _tranFactory.getTranslator(locale, "adminfieldsdialog");

      res.setContentType(InserterConstants.TEXT_HTML);
      PrintWriter out = res.getWriter();


      if(adminPageValidate(req, res, printFailureMessage))
          drawFrameset(out, translator);

      out.close();
    }


    /**
     * This method sends the HTML to draw the frameset.<br>
     * @param out Output pipe
     */
    private void drawFrameset(PrintWriter out, NCWTranslator translator)
    {
        out.println("<html><head><title>");
        out.println(translator.str("drawframe.toolseditor.selectfields", "Tools Editor - Select Fields for this Tool"));
        out.println("</title></head>");
        out.println("<frameset border=\"0\" frameborder=\"0\" rows=\"80,*,75\">");
        out.println("<frame border=\"0\" frameborder=\"0\""
            + " marginheight=\"0\" marginwidth=\"0\" name=\"top\" src=\"/Admin/tools/FieldsDialogTop/" + "\" />");
        out.println("<frame border=\"0\" frameborder=\"0\""
            + " marginheight=\"0\" marginwidth=\"0\" name=\"middle\" src=\"/Admin/tools/FieldsDialogMiddle/" + "\" />");
        out.println("<frame border=\"0\" frameborder=\"0\""
            + " marginheight=\"0\" marginwidth=\"0\" name=\"bottom\" src=\"/Admin/tools/FieldsDialogBottom/" + "\" />");
        out.println("</frameset>");
        out.println("</html>");
    }
}
