package com.velvedex.wave.servlets.admin;

import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.servlets.CGIManager;
import com.velvedex.wave.servlets.CgiChangeResponse;
import com.velvedex.wave.servlets.CgiDescription;
import com.velvedex.wave.servlets.DeleteCgiRequest;
import com.velvedex.wave.servlets.InserterConstants;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Class AdminDeleteCgi checks the user has permissions and then asks if they really want to unregister this CGI.
 * If they choose yes then a DeleteCgiRequest is used.
*/
public class AdminDeleteCgi extends NCOAdminServlet {
    private NCWTranslatorFactory _tranFactory = NCWTranslatorFactory.getInstance();
    private static final String pageTitle = "Cgi Registration";    

    private static final String _CONFIRM_YES            = "Yes";
    private static final String _CONFIRM_NO             = "No";

    private static final String heading = "Confirm Unregister CGI";
    /**
     * Form opening tag handed to the parent in init; displayDeletePage writes the same tag itself.
     */
    private static final String pageAction = "<form name=\"cgi\" action= \"/Admin/cgi/DeleteCgi/\" method=\"POST\">";
    
    protected CGIManager _cgiManager = CGIManager.getInstance();
    private final String _errorDelete                   = "while unregistering CGI";

    /**
     * The default constructor
     */
    public AdminDeleteCgi() {
    }
    /**
     * The initialiser method for the servlet
     * Sets the form action used by this page
     * @throws ServletException
     */
    public void init(ServletConfig config) throws ServletException{
        super.init(config);
        
        // Must run after super.init so the parent's setup does not overwrite this page's form
        // action.
        super.pageAction = pageAction;
    }
        
    /**
     * The general post method handling the request 
     * @param req  The user request
     * @param res The user response
     * @throws ServletException
     * @throws IOException
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {       
      
      NCWTranslatorFactory      tranFactory = NCWTranslatorFactory.getInstance();
      // getSession(false) returns null without a session; the locale is then null, and the
      // session check in adminPageValidate turns the request away.
      NCWTranslator             translator = tranFactory.getTranslator(req.getSession(false) == null ? null : (Locale)req.getSession(false).getAttribute("login.locale"), "admindeletecgi");

      // Set before the first getParameter call, because the body is decoded with the encoding in
      // force at that point.
      req.setCharacterEncoding("UTF-8");            
      String                    cgiName = null;
      String                    action = null;
      
      // Check that this user has permissions for this page
      if (!adminPageValidate(req, res, true)){
	return;
      }
      // An "Op" value means one of the confirmation buttons was pressed; with no "Op" this is the
      // first request and the confirmation page is shown.
      if ( (action = req.getParameter("Op")) != null){
	if("Return to Administration".equals(action)){
	  res.sendRedirect("/Admin/cgi/");       
	}
	else
	  doDeleteCgi(req, res, action, translator);
      }
      else
      {
        displayDeletePage(req, res, translator);
      }
            
    }

    /**
     * The method handling the acting out of the CGI unregistration
     * @param req  The user request
     * @param res The user response
     * @throws ServletException
     * @throws IOException
     */
    protected void doDeleteCgi(HttpServletRequest req, HttpServletResponse res, String action, NCWTranslator translator) throws ServletException, IOException{
       
      // The confirmation page posts the name back as "cginame"; the first request sends it as
      // "cgis".
      String cgiName = req.getParameter("cginame");

      if(cgiName == null)
	errorMessage(req, res, translator.str("errormessage.unregisteringcgi", _errorDelete), translator.str("errormessage.noCGIforunregistration", "You have not selected a CGI for unregistration."));
      else{
	// Only the translated Yes label deletes; "No" or any other value just redirects, so the button
	// text and this comparison must come from the same translator key.
	if(translator.str("cgi.regisration.yes", _CONFIRM_YES).equals(action))
	  reallyDoDelete(cgiName);
	res.sendRedirect("/Admin/cgi/");       
      }
    }
    
    /**
     * This method handles the invoking of the CGI unregistration after the answer
     * to the are you sure question
     */
    protected void reallyDoDelete(String cgiName){
        
      DeleteCgiRequest                 request = null;
        
      CgiDescription td = new CgiDescription(cgiName);
      request = new DeleteCgiRequest(td);
      CgiChangeResponse response = _cgiManager.changeCgi(request);
      // A failed unregistration is only logged; the user is still redirected to the CGI list with
      // no error shown.
      if(!response.getSuccessful()){
	Exception Ex = response.getException();
	LogFile.println("Unregistration  of Cgi "+cgiName+" failed.");
	if(Ex != null) LogFile.println(Ex.getMessage());
      }
    }

    /**
     * This method generates the display for the are you sure pop up
     * @param req  The user request
     * @param res The user response
     * @throws ServletException
     * @throws IOException
     */
    protected void displayDeletePage(HttpServletRequest req, HttpServletResponse res, NCWTranslator translator)
         throws ServletException, IOException {
        
        res.setContentType(InserterConstants.TEXT_HTML);        
        String                           cgiName = req.getParameter("cgis");
        String                           action = req.getParameter("Op");
        // The first request must select a CGI through "cgis"; this page only opens without one
        // when Op is "Return to Administration".
        if(cgiName == null && !"Return to Administration".equals(action) )
	  errorMessage(req, res, translator.str("errormessage.unregisteringcgi", _errorDelete), translator.str("errormessage.noCGIforunregistration", "You have not selected a CGI for unregistration."));
        else{
	  PrintWriter out = res.getWriter();
	  // Entity-encoded once and reused for both the hidden field and the prompt, so the name
	  // cannot break out of the attribute or inject markup.
	  String convertedName = (cgiName == null) ? null : Utility.convertToEntities (cgiName);
	  pageHeading(out, translator.str("cgi.registration", pageTitle), translator.str("heading.confirmunregistercgi", heading));
	  out.println("<form name=\"cgi\" action= \"/Admin/cgi/DeleteCgi/\" method=\"POST\">");
	  out.println("<center>");	
	  out.print("<input type=\"hidden\" name=\"cginame\" value=\"");
	  out.print (convertedName);
	  out.println("\">");

   
	  out.println("<table border=0 cellpadding=1 cellspacing=4" +  " class=\"bordersegmentTable\">");
	  out.println("\t<tr><td class=\"borderSegment\">");// main table
	  out.println("\t\t<TABLE BORDER=1" + " class=\"bordersegmentTable\"" + " cellpadding=1" + " cellspacing=4" + "" + ">");
	  out.println("\t\t\t<tr><td class=\"borderSegment\">");
	  out.println("\t\t\t\t\t<table border=\"0\" class=\"bordersegmentTable\">");
	  out.println("<tr>");
	  out.println("<td align=\"center\" class=\"bordersegment\" colspan=\"2\" style=\"align:center;\" >");
	  out.println("<h3>");
	  Object [] args = {convertedName};
	  out.println(translator.format("prompt.surewanttounregisterCGI", "Are you sure you really want to unregister the CGI {0}? ", args));
	  out.println("</h3>");
	  out.println("</td>");
	  out.println("</tr>");
	  out.println("<tr>");
	  out.println("<td class=\"bordersegment\" colspan=2 align=\"center\" style=\"align:center;\" class=\"bordersegment\">");	
	  out.println("<table border=0 class=\"bordersegmenttable\">");
	  out.println("<tr><td class=\"bordersegment\">");
	  out.print("<input width=\"120\" style=\"width:120;\" type=\"submit\" name=\"Op\" value=\"");
	  out.print(translator.str("cgi.regisration.yes", _CONFIRM_YES));
	  out.println("\" >");
	  out.println("</td>");
	  out.println("<td align=\"center\" style=\"align:center;\" class=\"bordersegment\">");
	  out.print("<input width=\"120\" style=\"width:120;\" type=\"submit\" name=\"Op\" value=\"");
	  out.print(translator.str("cgi.registration.no", _CONFIRM_NO));
	  out.println("\" >");
	  out.println("</td></tr></table>");
	  out.println("</td></tr></table>");
	  out.println("</td></tr></table>");
	  out.println("</td></tr></table>");
	  out.println("</center></form></body></html>");      
	  out.close();
	}
    }
}
