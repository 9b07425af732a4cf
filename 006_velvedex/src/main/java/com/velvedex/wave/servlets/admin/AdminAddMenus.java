/*
 * Adds admin menus through both an HTML form flow and a redirect-only flow. doGet forwards to
 * doPost, which parses operationType as an integer, with missing or unparsable values treated as
 * 0. Types 0 and 1 go to handleStandardRequest, which draws the add form or processes the "Op"
 * submission and shows a success page. Any other type goes to handleBinaryRequest, which performs
 * the add when "Op" is present and then redirects, to the ModifyMenu page for type 2 or back to
 * this page otherwise. Both flows call doUpdateRequest, run handleCallBack after success, and
 * redraw the form through handleMenuExistsException when the name is taken.
 */
package com.velvedex.wave.servlets.admin;

import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.menus.MenuChangeResponse;
import com.velvedex.wave.menus.MenuDescription;
import com.velvedex.wave.menus.MenuExistsException;
import com.velvedex.wave.servlets.InserterConstants;
import com.velvedex.wave.utility.Utility;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public
class AdminAddMenus extends AdminChangeMenus 
{

    // INTERNATIONALIZATION 
    private NCWTranslatorFactory _tranFactory = NCWTranslatorFactory.getInstance();

    private        static final String _pageAction      = "<form name=\"menu\" action= \"./\" method=\"POST\">";
    private boolean printFailureMessage = true;
    
    public
    AdminAddMenus() 
    {
    }  // AdminAddMenu()

    
    public
    void doGet(HttpServletRequest req, 
    		HttpServletResponse res) 
        throws ServletException, IOException 
    {
        res.setContentType(InserterConstants.TEXT_HTML);
        
        //set encoding to handle i18n characters
        req.setCharacterEncoding("UTF-8");

        // GET requests follow exactly the same path as POST.
        doPost(req,res);
    }  // doGet()


    public
    void doPost(HttpServletRequest req, 
    		HttpServletResponse res) 
        throws ServletException, IOException 
    {   
        int operationIntType = 0;

        res.setContentType(InserterConstants.TEXT_HTML  );

        //set encoding to handle i18n characters
        req.setCharacterEncoding("UTF-8");

        if ( adminPageValidate(req,res,printFailureMessage) == false )
		{
			return;
		}

        String operationType =  req.getParameter("operationType");

        // Any parse failure falls back to 0, e.g. "abc" becomes 0 and "2" stays 2; 0 sends the
        // request down the standard path.
        try {
            if (operationType != null 
                    && operationType.length() != 0) {
                operationIntType = 
                    Integer.parseInt(operationType);
            } else operationIntType = 0;
        } catch (Exception Ex) {
            if (Utility.debug()) 
                Ex.printStackTrace();
            operationIntType = 0;
        }

        // Only 0 and 1 take the form flow; every other value, negatives included, takes the
        // redirect flow.
        if ((operationIntType == 0) 
            || (operationIntType == 1)) {
            handleStandardRequest(req, res);
        } else {
        	Utility.debug(8,"AdminAddMenus:handling binary request");
            handleBinaryRequest(req, res, operationIntType);
        }  // if condition-1
    }  // doPost()


    protected 
   	void handleBinaryRequest(HttpServletRequest req, 
   			HttpServletResponse res, int operationIntType) 
        throws ServletException, IOException 
    {
        // ** Process binary requests
        String operation = req.getParameter("Op");
        MenuChangeResponse response = null;
        
        String newMenuToEditName = null;
        
        
        // What server are we on?
        String server = req.getServerName();
        int port = req.getServerPort();
        
        
        // Get the URL for redirect. 
        String uri = req.getRequestURI();
        // addBase points back at this servlet's own URI, used as the non-edit redirect target.
        String addBase = buildRedirectURL(req, uri);
        // Searching from length-2 skips a trailing '/', so the last path segment is replaced, e.g.
        // "/Admin/menus/AddMenu/" becomes "/Admin/menus/ModifyMenu/".
        String page = uri.substring(0,uri.lastIndexOf("/",uri.length()-2)) + "/ModifyMenu/"; 
        String modBase = buildRedirectURL(req, page);
        
                
        // Name of the menu to edit after the add
        if (operationIntType == 2) {
            // The name to edit next is read only for type 2, the only case that redirects to the
            // modify page.
            newMenuToEditName = req.getParameter("editmenuname");
        }
        
        //but i need to get the callback name as the menu name may change
        String menuName = req.getParameter("menuname");
        
        System.out.println("Admin Add Menus : menuName =========> " + menuName);

        // Process add operation
        if (operation != null) {
            // The add runs only when Op is present; without it the request goes straight to the
            // redirect below.
            response = doUpdateRequest(req,0);
            
            if (response.getSuccessful() != true) {
                if (response.causedException()) {
                    if (Utility.debug()) {
                        response.getException().printStackTrace();
                    }
                    // A duplicate name redraws the form with an error instead of failing, and
                    // returns before any redirect.
                    if (response.getException() instanceof MenuExistsException) {
                        handleMenuExistsException(req, res, response);
                        return;
                    }
                }  // block-1
                // Every other failure, with or without an exception, ends in an HTTP 500.
                res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                return;
            } else {
                // The callback is handled only after a successful add.
                handleCallBack(req);
            }  // if response-success
        }  // if operation
        
        // Redirect for further modification or return
        if (operationIntType == 2) {
            // Without an edit name only a debug line is logged, and no redirect is sent.
            if (newMenuToEditName != null) {
                // Both values are URL-encoded as UTF-8, e.g. editmenuname "Main Menu" becomes
                // menuname=Main+Menu in the query.
                res.sendRedirect(modBase 
                    +"?"
                    +"menuname"
                    +"="
                    +URLEncoder.encode(newMenuToEditName, "UTF-8")
                    +"&"+"callbackmenuname"+"="+URLEncoder.encode(String.valueOf(menuName), "UTF-8")
                    );
            } else Utility.debug(1,"No new Menu Name to edit on action : _ACTION_ADD_EDIT_EXISTING ");
        } 
        else {
            // String.valueOf turns an absent menuname into the text "null" before encoding.
            res.sendRedirect(addBase+"?callbackmenuname="+URLEncoder.encode(String.valueOf(menuName), "UTF-8")
                
            );

        }  // if block-2

    }
    
    protected 
    	void handleStandardRequest(HttpServletRequest req, 
    		HttpServletResponse res) 
        throws ServletException, IOException 
    {
        String operationType =  req.getParameter("Op");

        // Without Op the blank add form is shown; any Op value is treated as a submission.
        if (operationType == null) {
            doAddMenuPage(req, res);
        } else {
            doProcessOperation(req, res, operationType);
        }  // if condition-1
    }  // handleStandardRequest()
    

    protected
    void doProcessOperation(HttpServletRequest req, 
                            HttpServletResponse res, 
                            String operationType) 
        throws ServletException, IOException 
    {
        // Cancel returns without writing anything to the response.
        if (operationType.equals("Cancel")) return;
        doAddMenuOperation(req, res);
    }  // doProcessOperation()


    protected
    void doAddMenuOperation(HttpServletRequest req, 
                            HttpServletResponse res) 
        throws ServletException, IOException 
    {
        MenuChangeResponse response = 
            doUpdateRequest(req,0);
        Locale loc = (Locale)req.getSession(false).getAttribute("login.locale");
        if (response.getSuccessful()) {
            
            // The callback runs before the success page is written, using the same request.
            handleCallBack(req);
            doSuccessfulPage(response.getName(), true, res, loc);
            return;
        } else if (response.causedException()) {
            Exception x = response.getException();
            if (Utility.debug()) 
                x.printStackTrace();
            // A duplicate name is shown to the user on the form; any other exception only reaches
            // the debug output.
            if ( x instanceof MenuExistsException ) {
            	handleMenuExistsException ( req, res, response );
            	return;
            } else if (Utility.debug()) x.printStackTrace();
        }
        // Reached for every failure except a duplicate name.
        res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    
    }  // doAddMenuOperation()
    
    
    protected 
    void handleMenuExistsException(HttpServletRequest req,
    		HttpServletResponse res,
    		MenuChangeResponse response) 
    	throws ServletException, IOException
    {
        String existingName = response.getName();
        // The submitted description is kept so the redrawn form is prefilled with what the user
        // entered.
        MenuDescription menu = response.getMenuDescription();
        
        Locale locale = (Locale)req.getSession(false).getAttribute("login.locale");
        
        NCWTranslator translator = _tranFactory.getTranslator(locale, "adminaddmenus");
        
        StringBuffer messageBuild = new StringBuffer();
     	Object[] args = {existingName};
            
        // The message is built as a table cell with a red background and is handed to
        // drawMenuFormComponents as the form's error message.
        messageBuild.append( "<td bgcolor=\"red\"><h3><font color=\"black\">" );
        // The existing name fills placeholder {0}, e.g. "Tools" gives 'A menu with the name
        // "Tools" already exists please choose another.'
        messageBuild.append( translator.format("menu.name.exists","A menu with the name \"{0}\" already exists please choose another.",args) );
        messageBuild.append( "</font></h3></td>" );
                                
                
    	String message = messageBuild.toString();
    	
        res.setContentType(InserterConstants.TEXT_HTML);

        PrintWriter out = res.getWriter();
        
        String[] styleSheets = { "/Admin/stylesheets/menus/menuchange.css" };
        String[] scripts = { "/Admin/scripts/menus/menuchange.js",
        		"/scripts/ncw-i18n-js-support.jsp?resourcename=adminaddmenus"};
        
        String _pageTitle = translator.str("pagetitle.menuseditor","Menus Editor - Add New Menu");
        
     	// The heading, scripts and stylesheet match doAddMenuPage, so the error page looks like
     	// the normal add form.
     	pageHeading ( out,  _pageTitle, null, getScript(null, req), scripts, null, styleSheets);

     	drawMenuFormComponents (req, out, menu, true, message );
    	
    	
    }
    

    public
    void doAddMenuPage(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {

        res.setContentType(InserterConstants.TEXT_HTML);
        
        //set encoding to handle i18n
        req.setCharacterEncoding("UTF-8");

        PrintWriter out = res.getWriter();

        String[] styleSheets = { "/Admin/stylesheets/menus/menuchange.css" };
        String[] scripts = { "/Admin/scripts/menus/menuchange.js",
        		"/scripts/ncw-i18n-js-support.jsp?resourcename=adminaddmenus"};
        
        MenuDescription menu = null;
        
        NCWTranslator translator = _tranFactory.getTranslator(
        		(Locale)req.getSession(false).getAttribute("login.locale"), "adminaddmenus");
        
        String _pageTitle = translator.str("pagetitle.menuseditor","Menus Editor - Add New Menu");
        
     	// getScript is given null, as in the duplicate-name path, so both pages get the same
     	// inline script argument.
     	pageHeading ( out,  _pageTitle, null, getScript(null, req), scripts, null, styleSheets);

     	// No menu and no message are passed, so the form is drawn empty for a new menu.
     	drawMenuFormComponents (req, out, null, true, null);

    } // doAddMenuPage ()

    
}  // AdminAddMenus()
