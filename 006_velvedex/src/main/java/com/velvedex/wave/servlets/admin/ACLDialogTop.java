/*
 * Renders the heading frame of the ACL dialog. The dialog type comes from the digit after the
 * first "=" in the query string. A translated heading is written for the user editor (0), CGI
 * registration (1) or tools editor (2). For the user editor the heading also depends on whether
 * ACLManager returns any ACLs. The locale comes from the session's login locale.
 */
package com.velvedex.wave.servlets.admin;

import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.acl.ACLManager;
import com.velvedex.wave.servlets.InserterConstants;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public
class ACLDialogTop extends NCOAdminServlet 
{

	// INTERNATIONALIZATION
   	private NCWTranslatorFactory _tranFactory = NCWTranslatorFactory.getInstance();
	
    public
    ACLDialogTop() 
    {
    }

    public
    void doGet(HttpServletRequest req, 
    		HttpServletResponse res) 
        throws ServletException, IOException 
    {
    	// INTERNATIONALIZATION.
    	Locale locale = null;
    	// The JVM default locale is used only when no session object is returned.
    	HttpSession session = req.getSession();
    	if (session != null) {
    	    locale = (Locale)session.getAttribute("login.locale");
    	} else {
    	    locale = Locale.getDefault();
    	}
    	NCWTranslator translator = _tranFactory.getTranslator(locale, "ACLDialogTop");
    	
    	// No-cache headers are set before the writer is taken and content is written.
    	setNoCache(res);
        res.setContentType(InserterConstants.TEXT_HTML);
        //set encoding to handle i18n characters
        req.setCharacterEncoding("UTF-8");

        PrintWriter out = res.getWriter();

        String query = req.getQueryString();
        
        drawTopFrame(out,query,translator);      
        
        out.close();
    }  // doGet()


    protected
    void drawTopFrame(PrintWriter out, 
                      String query,
                      NCWTranslator translator) 
    {
        ACLManager aclManager = ACLManager.getInstance();
        // Only the count is used here: zero makes the user editor heading show the "only default
        // ACL" text instead of the selection prompt.
        int len = aclManager.getAcls().length;

        int caseType = getCaseType(query);
        
        // Write out heading and start tages, etc.
        out.println("<html><head>");
        out.println("<link rel=\"stylesheet\" " +
            "type=\"text/css\" " +
            "href=\"/Admin/stylesheets/admin/style.css\">");
        out.println("<link rel=\"stylesheet\" " +
            "type=\"text/css\" " +
            "href=\"/Admin/stylesheets/acls/dialog.css\">");
        out.println("</head><body>");

        out.println("<table " +
                        "border=\"0\" " +
                        "cellspacing=\"0\" " +
                        "cellpadding=\"3\" " +
                        "width=\"100%\"><tr><td>");

        // A type other than 0, 1 or 2, such as -1 from a punctuation character, matches no case
        // and leaves the table cell without a heading.
        switch (caseType) {
        case 0: 
            out.println("<h2 class=\"" +
                "dialogHeading\">");
            
            
            out.println( 
                    translator.str("dialogheading.usereditor","User Editor - ")                    
                    +
                    (len == 0 ? 
                            
                            translator.str("dialogheading.onlydefaultaclavailable","Only default ACL available")
                            :
                        
                            translator.str("dialogheading.selectaclsforthisuser","Please select ACLs for this user"))
                    
                    );
            out.println("</h2>");
            break;
           
        case 1:
            out.println("<h2 class=\"" +
                "dialogHeading\">");
            out.println(translator.str("dialogheading.cgiregistration","CGI Registration - Please select ACLs for this CGI"));           
            out.println("</h2>");
            break;
           
        case 2:
            out.println("<h2 class=\"" +
                "dialogHeading\">");
            out.println(             
                translator.str("dialogheading.toolseditor","Tools Editor - Please select ACLs for this tool"));            
            out.println("</h2>");
            break;
        }
        out.println("</td></tr></table>");
        out.println("</form></body></html>");
    }  // drawTopFrame()


    private
    int getCaseType(String query) 
    {
        // Example: for query x=1 the index is 1, the char at 2 is '1' and the result is 1, which
        // selects the CGI heading.
        int index = query.indexOf("=");
        char thisChar = query.charAt(index+1);
        Character character = new Character(thisChar);
        int caseType = Character.getNumericValue(thisChar);
        
        return caseType;
    }  // getCaseType()

}
