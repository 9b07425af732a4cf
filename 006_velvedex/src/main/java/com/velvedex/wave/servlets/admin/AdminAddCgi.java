/*
 * Registers a new CGI entry through an admin form. doPost sets UTF-8 request decoding and checks
 * admin access; without an "Op" parameter it draws the registration form, otherwise
 * doProcessOperation redirects to the CGI list on "Cancel" or submits through the inherited
 * doUpdateRequest. A successful registration redirects one level up, and a failed one sends an
 * HTTP 500 with a short message.
 */
package com.velvedex.wave.servlets.admin;

import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.servlets.CgiChangeResponse;
import com.velvedex.wave.servlets.InserterConstants;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AdminAddCgi extends AdminChangeCgi
{
	// INTERNATIONALIZATION 
	private NCWTranslatorFactory _tranFactory = NCWTranslatorFactory.getInstance();

    /**
     * The form posts back to "./", so the submission returns to this servlet's doPost.
     */
    private        static final String _pageAction      = "<form name=\"cgi\" action= \"./\" method=\"POST\">";
    /**
     * Passed to adminPageValidate on every request; it is never changed.
     */
    private boolean printFailureMessage = true;
    
    public AdminAddCgi () {
    }

    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
    	
    	//set encoding to handle i18n characters
    	req.setCharacterEncoding("UTF-8");
    	
        if ( adminPageValidate(req,res,printFailureMessage) == false )
            return;

        String operationType =  req.getParameter("Op");

        // A missing Op means a first visit, so the empty form is drawn.
        if (operationType == null) {
            doAddCgiPage(req, res);
        }
        else {
            doProcessOperation(req, res, operationType);
       }
    } // doPost()

     

    protected
        void doProcessOperation (HttpServletRequest req, HttpServletResponse res, String operationType)
                                throws ServletException, IOException {

        // Cancel leaves without registering anything.
        if (operationType.equals( "Cancel" ) == true){
            res.sendRedirect("/Admin/cgi/");
            return;
        }

        doAddCgiOperation(req, res);

   } // doProcessOperation ()

   
    protected
        void doAddCgiOperation (HttpServletRequest req, HttpServletResponse res)
                                throws ServletException, IOException {
        // The outcome is read only through getSuccessful; there is no check for a cause, unlike
        // the menu variant.
        CgiChangeResponse response = doUpdateRequest(req,0);
        if (response.getSuccessful() == true) {
            res.sendRedirect("../");
            return;
        }
        
        res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "CGI registration failed");
    }  // doAddCgiOperation ()


    public
        void doAddCgiPage (HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {

        res.setContentType(InserterConstants.TEXT_HTML);
        
        PrintWriter out = res.getWriter();

        String[] scripts = { "/Admin/scripts/cgi/editcgi.js" };
        
        NCWTranslator translator = _tranFactory.getTranslator(
        		(Locale)req.getSession(false).getAttribute("login.locale"), "adminaddcgi");
        
        String _pageTitle = translator.str("pagetitle.cgiregistration","CGI Registration - Register CGI");
        
     	pageHeading ( out,  _pageTitle, null, null, scripts, null, null);
     	
    	    out.println("<body onload=\"NCOWebtopInit();\">");  // OnLoad handler
        
        doPageHead(out,_pageTitle,null);

        // Write out Add CGI Form
        out.println(_pageAction);
        // The hidden Op field is sent as an empty string when the form posts, which is not null,
        // so the post reaches doProcessOperation instead of redrawing the form.
        out.println("<INPUT TYPE=hidden " +
                        "NAME=\"Op\"" +
                        " VALUE=\"\">"
                    );
        
        // No existing CGI is passed, so the components are drawn for a new entry using the
        // session's login locale.
        drawCgiComponents (out, null, 0, (Locale)req.getSession(false).getAttribute("login.locale"));
            
    } // doAddCgiPage ()

}  // AdminAddCgi ()
