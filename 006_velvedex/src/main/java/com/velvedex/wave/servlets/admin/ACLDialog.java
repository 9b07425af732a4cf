/*
 * Serves the outer page of the ACL selection dialog. After admin validation it writes a three-row
 * frameset. The top and middle frames load the ACL dialog top and middle servlets with this
 * request's query string passed on, HTML-escaped. The bottom frame gets no query. The page title
 * comes from a translator chosen by the session's login locale.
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
import javax.servlet.http.HttpSession;

public
class ACLDialog extends NCOAdminServlet 
{

	// INTERNATIONALIZATION
   	private NCWTranslatorFactory _tranFactory = NCWTranslatorFactory.getInstance();

    private boolean printFailureMessage = true;
    private static String _cssLine =
        "<link rel=\"stylesheet\" type=\"text/css\"" +
        " href=\"/Admin/stylesheets/tools/dialog.css\">";

    public
    ACLDialog() 
    {
    }


    public
    void doGet(HttpServletRequest req, 
    		HttpServletResponse res) 
        throws ServletException, IOException 
    {
    	// INTERNATIONALIZATION
    	HttpSession session = req.getSession();
    	// Left null when no session is returned, and the translator is then requested with a null
    	// locale.
    	Locale locale = null;
    	if (session != null) {
    		locale = (Locale)session.getAttribute("login.locale");
    	}
    	NCWTranslator translator = _tranFactory.getTranslator(locale, "acldialog");
    	
        res.setContentType(InserterConstants.TEXT_HTML);
        //set encoding to handle i18n characters
        req.setCharacterEncoding("UTF-8");

        PrintWriter out = res.getWriter();

        // When validation fails no frameset is drawn, and the writer is closed straight away.
        if ( adminPageValidate(req,res,printFailureMessage) == true )
        {
            String query = req.getQueryString();
            drawFrameset(out,query,translator);    // Draw the frameset
        }

        out.close();
    }  // doGet()


    private 
    void drawFrameset(PrintWriter out, 
                      String query,
                      NCWTranslator translator) 
    {
        // With no query string nothing is written and the response body is empty; the top and
        // middle frame servlets both read their dialog type from this query.
        if ( query != null )
        {
        out.println("<html><head><title>");
        
        out.println(translator.str("infomessage.title.accesscontrolist","Access Control List"));
        out.println("</title></head>");
        
        // rows="80,*,75" gives the top frame 80 pixels and the bottom frame 75, and the middle
        // frame takes the remaining height.
        out.println("<frameset border=\"0\" frameborder=\"0\" rows=\"80,*,75\">");

        // The query sits inside a double-quoted src attribute, so it is escaped. For a query such
        // as t=1&f=x the ampersand becomes &amp;, which the browser decodes back to & when it
        // requests the frame.
        out.println("<frame border=\"0\" " +
                       "frameborder=\"0\" " +
                       "marginheight=\"0\" " +
                       "marginwidth=\"0\" " +
                       "name=\"top\" " +
                       "src=\"/Admin/Dialogs/ACLDialogTop/?" + 
                           escapeHtml(query) + "\" />");
        out.println("<frame border=\"0\" " +
                       "frameborder=\"0\" " +
                       "marginheight=\"0\" " +
                       "marginwidth=\"0\" " +
                       "name=\"middle\" " +
                       "src=\"/Admin/Dialogs/ACLDialogMiddle/?" + 
                           escapeHtml(query) + "\" />");
        out.println("<frame border=\"0\" " +
                       "frameborder=\"0\" " +
                       "marginheight=\"0\" " +
                       "marginwidth=\"0\" " +
                       "name=\"bottom\" " +
                       "src=\"/Admin/Dialogs/ACLDialogBottom/\" />");
        out.println("</frameset>");
        out.println("</html>");
        }
    }  // drawFrameset()


    // Escapes text for use inside an HTML attribute value
    private static
    String escapeHtml(String text)
    {
        // Walks the text one char at a time, replacing &, <, >, double and single quotes with
        // entity references and copying every other character; an empty string gives an empty
        // result.
        StringBuffer escaped = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '&': escaped.append("&amp;"); break;
            case '<': escaped.append("&lt;"); break;
            case '>': escaped.append("&gt;"); break;
            case '"': escaped.append("&quot;"); break;
            case '\'': escaped.append("&#39;"); break;
            default: escaped.append(c);
            }
        }
        return escaped.toString();
    }  // escapeHtml()

    
}  // ACLDialog()
