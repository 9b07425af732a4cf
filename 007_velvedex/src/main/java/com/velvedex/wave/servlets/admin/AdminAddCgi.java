/*
 * Registers a new CGI entry through a POST-driven admin page. Each POST picks a translator, sets
 * the parent's return-button label and form action for this page, and runs the admin check. A
 * request with no "Op" parameter draws the registration form. An "Op" of Cancel or the return
 * label redirects to the CGI list; any other "Op" submits the entry through the parent's
 * doUpdateRequest, then either shows a translated error or redirects on success.
 */
package com.velvedex.wave.servlets.admin;

import com.velvedex.ncw.i18n.I18NLocale;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.servlets.CgiChangeResponse;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AdminAddCgi extends AdminChangeCgi {
   private NCWTranslatorFactory _tranFactory = NCWTranslatorFactory.getInstance();
   private boolean printFailureMessage = true;
	private static String _errorAdd = "while registering CGI";  
	private static String  errorReturnValue = "Return to CGI Registration";
        
	public void doPost(HttpServletRequest req, HttpServletResponse res)
		 throws ServletException, IOException {
            // The locale comes from the session's "login.locale" attribute when a session exists,
            // and from the request otherwise.
            NCWTranslator
			translator = _tranFactory.getTranslator
                        ((Locale) (req.getSession(false) != null ? req.getSession(false).getAttribute ("login.locale") : I18NLocale.getLocale(req)), "adminaddcgi");
            // These two inherited fields are reassigned on every POST before the form or the error
            // page uses them.
            super.errorReturnValue = translator.str("errorreturnvalue.returntocgiregistration",errorReturnValue);
            String pageLabel = "<form name=\"cgi\" action= ";
            super.pageAction  = pageLabel+"\""+ req.getContextPath()+"/Admin/cgi/AddCgi\"" + " method=\"POST\">";
            req.setCharacterEncoding("UTF-8");
            // Validation failure ends the request here; printFailureMessage is passed as true.
            if(super.adminPageValidate(req,res,printFailureMessage) !=true ){
                return;
            }
            String operationType = req.getParameter("Op");
            // A missing Op marks the first visit, which shows the empty form.
            if(operationType == null){
                this.doAddCgiPage(req,res);
            }else{
                this.doProcessOperation(req,res,operationType);
            }
		}

	protected void doProcessOperation(HttpServletRequest req,
		 HttpServletResponse res, String operationType)
		 throws ServletException, IOException {
		 NCWTranslator
			translator = _tranFactory.getTranslator ((Locale) req.getSession(false).getAttribute ("login.locale"), "adminaddcgi");
		 // Besides Cancel, the translated return label counts as a cancel, since that text is the
		 // value sent by the return button.
		 if(operationType.equals("Cancel") || operationType.equals(translator.str("errorreturnvalue.returntocgiregistration",errorReturnValue))){
			  res.sendRedirect(req.getContextPath() +"/Admin/cgi/");
		 }else{
			  this.doAddCgiOperation(req,res);
		 }
		 return;
	}

	protected void doAddCgiOperation(HttpServletRequest req, HttpServletResponse res)
		 throws ServletException, IOException {
		 // The 0 passed here is the same value doAddCgiPage passes to drawCgiComponents.
		 CgiChangeResponse response = this.doUpdateRequest(req, 0);

        NCWTranslator
			translator = _tranFactory.getTranslator
                        ((Locale) req.getSession(false).getAttribute
                        ("login.locale"), "adminaddcgi");
		 Exception exception = response.getException();
		 if (exception != null) {
          String error= exception.getMessage();
          // Messages containing "Invalid cgi name" are replaced by a fixed translated message; any
          // other message is shown as-is.
          if(error.indexOf("Invalid cgi name")!= -1)
				  this.errorMessage(req,res, translator.str("error.adding.cgi",_errorAdd), translator.str("name.invalid","CGI name is invalid"));
          else
				  this.errorMessage(req,res, translator.str("error.adding.cgi",_errorAdd), error);
			return;
		 }
		 res.sendRedirect(req.getContextPath() +"/Admin/cgi");

	}

	public void doAddCgiPage(HttpServletRequest req, HttpServletResponse res)
				throws ServletException, IOException {

        res.setContentType ("text/html; charset=utf-8");
		PrintWriter out = res.getWriter();
          	// These are the i18n support JSP for the "adminaddcgi" resource and the CGI edit
          	// script.
          	String[] scripts =
        {
        req.getContextPath()+ "/scripts/ncw-i18n-js-support.jsp?resourcename=adminaddcgi",
         req.getContextPath()+ "/Admin/scripts/cgi/editcgi.js" };

        String _pageTitle = "";

		 NCWTranslator
			  translator = _tranFactory.getTranslator
                       (I18NLocale.getLocale(req), "adminaddcgi");

        _pageTitle = translator.str("pagetitle.cgiregistration","Register CGI");

		 super.pageHeading(req,out, _pageTitle,null, null, scripts, null, null );
		 out.println ("<body onload=\"NCOWebtopInit();\">");
		 super.doPageHead(out,_pageTitle, null);
		 out.println(super.pageAction);
		 // The form posts an empty Op, which is not null, so doPost routes it to
		 // doProcessOperation; an empty value matches neither cancel value and reaches
		 // doAddCgiOperation.
		 out.println("<INPUT TYPE=hidden NAME=\"Op\" VALUE=\"\">");
		 // No existing CGI (null) is passed, with the same 0 that the add operation uses.
		 super.drawCgiComponents(req,out, null, 0, I18NLocale.getLocale(req));

	}
}
