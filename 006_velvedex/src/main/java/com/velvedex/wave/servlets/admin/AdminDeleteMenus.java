/*
 * Confirms and carries out deletion of a menu. GET is forwarded to POST, and after admin
 * validation a request without Op shows either a confirmation page or, for a menu MenuBox reports
 * as not deletable, a reserved notice. A request with Op goes to doDeleteMenu. For a named
 * deletable menu, and only when Op equals the translated Yes label, that method sends a
 * DeleteMenuRequest to the MenuBox singleton and writes a result page. The buttons submit
 * translated text as Op, so each choice is recognised by comparing Op with translator.str of the
 * same key under the same session locale.
 */
package com.velvedex.wave.servlets.admin;

import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.menus.DeleteMenuRequest;
import com.velvedex.wave.menus.MenuBox;
import com.velvedex.wave.menus.MenuChangeResponse;
import com.velvedex.wave.menus.MenuDescription;
import com.velvedex.wave.servlets.InserterConstants;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Class AdminDeleteMenus checks the user has permissions and then asks if they really want to delete this menu. If they choose yes then a
    DeleteMenuRequest is used. */
public class AdminDeleteMenus extends AdminMenus {

    /**
     * Shared factory; each method fetches its own "AdminDeleteMenus" translator from the session
     * locale rather than passing one along.
     */
    private NCWTranslatorFactory _tranFactory = NCWTranslatorFactory.getInstance();

    /**
     * Default English texts, handed to the translator together with their keys.
     */
    private static final String _pageTitle = "Menu Editor - Delete Menu";
    private static final String heading = "Confirm Delete Tool";

    private static final String _CONFIRM_YES = "Yes";
    private static final String _CONFIRM_NO = "No";
    private static final String _CONFIRM_OK = "OK";
    private static final String _BACK = "Back";

    /**
     * The form posts back to "./", so pressing a submit button returns to doPost carrying Op.
     */
    private static final String _pageAction = "<FORM name = \"menu\" action= \"./\" METHOD = \"POST\">";
    
    /**
     * Passed to adminPageValidate as its third argument; no code here changes it.
     */
    private boolean printFailureMessage = true;

    /**
     * Used by reallyDoDelete to submit the change; the deletability checks call
     * MenuBox.getInstance() directly.
     */
    protected MenuBox _menuBox = MenuBox.getInstance();

    /**
     * The default constructor
     */
    public AdminDeleteMenus() {
    }
        
    /**
     * Handles GET requests by passing them to doPost.
     * @param req  The user request
     * @param res The user response
     * @throws ServletException
     * @throws IOException
     */
    public void doGet (HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
         // GET and POST are handled alike, so Op and menuname can also arrive in the query string.
         doPost(req, res);
    }
    /**
     * The general post method handling the request 
     * @param req  The user request
     * @param res The user response
     * @throws ServletException
     * @throws IOException
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
                    
        // Set before the first getParameter call, so non-ASCII menu names are decoded as UTF-8.
        req.setCharacterEncoding("UTF-8");            

        String                           menuName = null;
        String                           operation = null;
        
        // Check that this user has permissions for this page
        if (!adminPageValidate(req, res, printFailureMessage)){
	  // When validation fails nothing more is done here, and no deletion is attempted.
	  return;
        }
        
        // The presence of Op separates the second round, a button press from the confirmation
        // page, from the first round, which shows that page.
        if ( (operation = req.getParameter("Op")) != null){
	  doDeleteMenu(req, res, operation);
        }
        else{
	  displayDeletePage(req, res);
        }
        res.setContentType(InserterConstants.TEXT_HTML);   
        PrintWriter out = res.getWriter();        
    }
    
    /**
     * This method generates the display for the are you sure pop up
     * @param req  The user request
     * @param res The user response
     * @throws ServletException
     * @throws IOException
     */
    public void displayDeletePage(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        
        // Relies on an existing session: getSession(false) returns null when there is none, and
        // calling getAttribute on it would then throw.
        NCWTranslator             translator = _tranFactory.getTranslator((Locale)req.getSession(false).getAttribute("login.locale"), "AdminDeleteMenus");        
        res.setContentType(InserterConstants.TEXT_HTML);
        PrintWriter out = res.getWriter();

	pageHeading(out, translator.str("pagetitle.menueditor.deletemenu", _pageTitle), null, getScript());
        String                           menuName = req.getParameter("menuname");

        // Without a menuname parameter only the heading is written before the writer is closed.
        if (menuName != null){
	  // A reserved menu gets only a notice and a Back button, with no hidden menuname. Pressing
	  // Back therefore posts Op without a name, and doDeleteMenu ignores it.
	  if(!(MenuBox.getInstance()).isMenuDeleteable (menuName)){
            
	    out.println(_pageAction);
                
	    out.println("<TABLE BORDER=\"0\" WIDTH=\"100%\" STLYE=\"width:100%;\">");
	    out.println("<TR>");
	    out.println("<TD ALIGN=\"center\" COLSPAN=\"8\" STYLE=\"align:center;\" >");
	    out.println("<h1>");
                
	   
	    // The name is entity-encoded before being substituted into the message, so markup in a
	    // menu name is shown as text.
	    String convertedName = Utility.convertToEntities (menuName);
	    Object [] args = {convertedName};
	    out.println(translator.format("displaydelpage.menuisreserved", "The menu \"{0}\" is reserved and may not be deleted!", args));
	    out.println(" </h1>");
	    out.println("</TD>");
	    out.println("</TR>");
	    out.println("<TR>");
	    out.println("<TD COLSPAN=\"3\" WIDTH=\"30%\" STYLE=\"width:30%;\">&nbsp;<p></p>");  
	    out.println("</TD>");
	    out.println("<TD ALIGN=\"center\" STYLE=\"align:center;\">");
	    out.print("<INPUT WIDTH=\"120\" STYLE=\"width:120;\" TYPE=\"submit\" NAME=\"Op\" value=\"");
	    out.print(translator.str("back.back", _BACK));
	    out.println("\" >");
	    out.println("</TD>");
	    out.println("<TD COLSPAN=\"3\" WIDTH=\"30%\" STYLE=\"width:30%;\">&nbsp;<p></p>");     
	    out.println("</TD>");

	    out.println("</TR>");
	    out.println("</TABLE>");
		    
	    out.println("</CENTER></FORM></BODY></HTML>");
	  }
	  else{
            
	    out.println(_pageAction);
	    out.println("<CENTER>");	
	    // The hidden menuname carries the name to the second round, where doDeleteMenu reads it.
	    out.print("<INPUT TYPE=\"hidden\" NAME=\"menuname\" VALUE= \"");
	    String convertedName = Utility.convertToEntities (menuName) ;
	    out.print(convertedName);
	    out.println("\">");
		   
	    out.println("<TABLE BORDER=\"0\" WIDTH=\"100%\" STLYE=\"width:100%;\">");
	    out.println("<TR>");
	    out.println("<TD ALIGN=\"center\" COLSPAN=\"8\" STYLE=\"align:center;\" >");
	    out.println("<H1>");
	    Object [] args = {convertedName};
	    out.println(translator.format("displaydelpage.suretodelete", "Are you sure you really want to delete the menu: \"{0}\" ?", args));
	    out.println("</H1>");
	    out.println("</TD>");
	    out.println("</TR>");
	    out.println("<TR>");
	    out.println("<TD COLSPAN=\"3\" WIDTH=\"30%\" STYLE=\"width:30%;\">&nbsp;<p></p>");  
	    out.println("</TD>");
	    out.println("<TD ALIGN=\"center\" STYLE=\"align:center;\">");
	    out.print("<INPUT WIDTH=\"120\" STYLE=\"width:120;\" TYPE=\"submit\" NAME=\"Op\" value=\"");
	    // This button's value is the translated Yes label, which is the exact string doDeleteMenu
	    // compares Op against.
	    out.print(translator.str("confirm.yes", _CONFIRM_YES));
	    out.println("\" >");
	    out.println("</TD>");
	    out.println("<TD ALIGN=\"center\" STYLE=\"align:center;\">");
	    out.print("<INPUT WIDTH=\"120\" STYLE=\"width:120;\" TYPE=\"submit\" NAME=\"Op\" value=\"");
	    out.print(translator.str("confirm.no", _CONFIRM_NO));
	    // The No button closes the window and returns false, so it never submits and no request
	    // reaches doDeleteMenu.
	    out.println("\" onclick=\"window.close();return false;\">");
	    out.println("</TD>");
	    out.println("<TD COLSPAN=\"3\" WIDTH=\"30%\" STYLE=\"width:30%;\">&nbsp;<p></p>");     
	    out.println("</TD>");
	    out.println("</TR>");
	    out.println("</TABLE>");
	    out.println("</CENTER></FORM></BODY></HTML>");
		        
	  }
        }
        out.close();
    }
    
    /**
     * The method handling the acting out of the menu deletion
     * @param req  The user request
     * @param res The user response
     * @throws ServletException
     * @throws IOException
     */
    protected void doDeleteMenu(HttpServletRequest req, HttpServletResponse res, String operation) throws ServletException, IOException{
    
        
        // The translator uses the same bundle and session locale as the confirmation page, so the
        // Yes label compared here matches the button text the user saw.
        NCWTranslator             translator = _tranFactory.getTranslator((Locale)req.getSession(false).getAttribute("login.locale"), "AdminDeleteMenus");        
        res.setContentType(InserterConstants.TEXT_HTML);
        
        String                    menuName = req.getParameter("menuname");
        // An absent or empty menu name skips deletion entirely.
        if(operation != null && menuName != null && menuName.length() != 0 ){
	  // Deletability is checked again here, so a request that names a reserved menu with Op set to
	  // Yes still deletes nothing and is only logged.
	  if(!(MenuBox.getInstance()).isMenuDeleteable (menuName)){
	    LogFile.println ("Deletion of reserved Menu"+menuName+" was prevented.");
			
	  }
	  else{
	    // Only an exact match with the translated Yes label deletes. Any other value, such as the
	    // No label, leaves the menu in place and writes nothing.
	    if(translator.str("confirm.yes", _CONFIRM_YES).equals(operation))
	      reallyDoDelete(menuName, req, res);
	  }
			
        }
        else if(translator.str("confirm.ok", _CONFIRM_OK).equals(operation)){
	  
        }
    }

    /**
     * This method handles the invoking of the menu deletion after the answer
     * to the are you sure question
     */
    protected void reallyDoDelete(String menuName, HttpServletRequest req, HttpServletResponse res) throws IOException {
        
      NCWTranslator             translator = _tranFactory.getTranslator((Locale)req.getSession(false).getAttribute("login.locale"), "AdminDeleteMenus");                
      // The delete request identifies the menu by name alone, through a MenuDescription built from
      // menuName.
      MenuDescription           td = new MenuDescription(menuName);
      DeleteMenuRequest         request = new DeleteMenuRequest(td);
      // The response reports success with getSuccessful and may carry the exception that caused a
      // failure.
      MenuChangeResponse        response = _menuBox.handleChangeRequest(request);
		
      if(!response.getSuccessful()){
	Exception Ex = response.getException();
	if(Ex != null) {
	  // When an exception is present, its message is added in brackets after the menu name.
	  okWindowContents(translator.str("reallydodelete.failedtodeletemenu", "Failed to delete menu ")+menuName+" ( "+Ex.getMessage()+" )", req, res, false, menuName);
	}
	 
	okWindowContents(translator.str("reallydodelete.failedtodeletemenu", "Failed to delete menu ")+menuName, req, res, false, menuName);	
      }	      
      else{            
	// The success message is the translated prefix followed by the raw menu name; okWindowContents
	// encodes it.
	okWindowContents(translator.str("reallydodelete.successfullydeletedmenu", "Succesfully deleted menu ")+menuName, req, res, true, menuName);	
      }
    } 
    /**
     * This method generates the notification of deletion window
     */
    protected void okWindowContents(String message, HttpServletRequest req, HttpServletResponse res, boolean success, String menuName) throws IOException {
      
      NCWTranslator             translator = _tranFactory.getTranslator((Locale)req.getSession(false).getAttribute("login.locale"), "AdminDeleteMenus");                
      
      PrintWriter out = res.getWriter();
      
      // menudeleted.js is included on the result page, which also holds the deleted menu's name in
      // a hidden input.
      String[] scripts = { "/Admin/scripts/menus/menudeleted.js" };
      pageHeading(out, translator.str("pagetitle.menueditor.deletemenu", _pageTitle ), null, null, scripts, null, null);
      
      out.println(_pageAction);
      out.println("<body onload=\"NCOWebtopInit();\">");
      // The menu name is entity-encoded before it goes into the hidden field's value attribute.
      out.println("<input name=\"menuDeleted\" type=\"hidden\" value=\"" + Utility.convertToEntities (menuName) + "\">");
      out.println("<CENTER>");  
      out.println("<TABLE BORDER=\"0\" WIDTH=\"100%\" STYLE=\"width:100%;\">");
      out.println("<TR>");
      out.println("<TD ALIGN=\"center\" COLSPAN=\"8\" STYLE=\"align:center;\" >");
	    
      
      // The whole message is encoded, so both the translated prefix and the menu name appear as
      // text and not as markup.
      out.println("<H1>" + Utility.convertToEntities (message) +"</H1>");
      
      out.println("</TD>");
      out.println("</TR>");
      out.println("<TR>");
      out.println("<TD COLSPAN=\"3\" WIDTH=\"30%\" STYLE=\"width:30%;\">&nbsp;<p></p>"); 
      out.println("</TD>");
      out.println("<TD ALIGN=\"center\" STYLE=\"align:center;\">");
      out.print("<INPUT WIDTH=\"120\" STYLE=\"width:120;\" TYPE=\"submit\" NAME=\"Op\" value=\"");
      out.print(translator.str("confirm.ok", _CONFIRM_OK));
      // The OK button closes the window and returns false, so it does not post back.
      out.println("\" onclick=\"window.close();return false;\">");
      out.println("</TD>");
      out.println("<TD COLSPAN=\"3\" WIDTH=\"30%\" STYLE=\"width:30%;\">&nbsp;<p></p>");     
      out.println("</TD>");
      out.println("</TR>");
      out.println("</TABLE>");

      out.println("</CENTER></FORM></BODY></HTML>");
      // Closing the writer ends the response; no output can follow.
      out.close();      
      
    }


}
