/*
 * Serves the group editor admin pages, where an administrator creates groups, adds and removes
 * users, deletes groups and removes one user from every group. Both doGet and doPost check the
 * session, the user name and admin rights before doing anything else. A POST carries an Op field
 * set to the translated label of the button that was clicked, and doPost matches it against the
 * same translator strings to choose a handler. The process methods draw intermediate pages through
 * makeAclForm with an OP_ layout code and button labels. The do methods apply changes through the
 * shared ACLManager and then redraw the modify page or the main page.
 */
package com.velvedex.wave.servlets.admin;

import com.velvedex.ncw.i18n.I18NLocale;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.acl.ACLManager;
import com.velvedex.wave.acl.AclException;
import com.velvedex.wave.acl.UserBox;
import com.velvedex.wave.acl.UserException;
import com.velvedex.wave.map.MapBox;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.view.ViewBox;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Extends NCOAdminServlet, which supplies the session, admin, heading, button and error helpers
 * called throughout this class.
 */
public class Acls extends NCOAdminServlet {

	/**
	 * Translator factory shared by every request; each handler asks it for the "groups" bundle in
	 * the request's locale.
	 */
	private NCWTranslatorFactory _tranFactory = NCWTranslatorFactory.getInstance();
    /**
     * Singleton managers, fetched once when the servlet is constructed and shared by all requests
     * it serves.
     */
    UserBox            userbox    = UserBox.getInstance();
    ACLManager         aclmanager = ACLManager.getInstance();
    ViewBox            viewbox    = ViewBox.getInstance();
    MapBox             mapbox     = MapBox.getInstance();

    // use these values for the registered error params
    private static final String _errorCreate        = "Error - while creating an group";
    private static final String _errorDelete        = "Error - while deleting group";
    private static final String _errorModify        = "Error - while modifying group";
    private static final String _errorUserDelete    = "Error - while deleting user from groups";
    private static final String _problemValues      = "There was a problem reading the form values submitted.";
    private static final String pageTitle           = "Group Editor";
    /**
     * Opening form tag: registered with the superclass in init and printed at the top of every
     * page this class draws, so each button posts back to this servlet.
     */
    private static final String pageAction          = "<FORM action=./ACL METHOD=POST>";
    private static final String errorReturnValue    = "Return to Group Editor";
    /**
     * Each label from here down is paired with a key in a translator.str call. The resulting text
     * is printed as a button and also compared with Op in doPost, so a key or default changed in
     * one place must be changed in the other, or the button stops dispatching.
     */
    private static final String createValue         = "Create group";
    private static final String modifyValue         = "Modify group";
    private static final String deleteValue         = "Delete group";
    private static final String delUserAllValue     = "Delete a User from All Lists";
    private static final String creatingValue       = "Create new group";
    private static final String cancelCreateValue   = "Cancel new group";
    private static final String addUserValue        = "Add >>";
    private static final String delUserValue        = "<< Remove";
    private static final String deletingValue       = "Delete this group";
    private static final String cancelDeleteValue   = "Cancel Delete";
    private static final String deleteUserAllValue  = "Delete this User";
    private static final String cancelDeleteUserAllValue = "Cancel Delete User";
    private static final String confDelUserAllValue = "Confirm";
    private static final String cancelDelUserAllValue = "Cancel";
    
    /**
     * Layout codes for makeAclForm, one for each intermediate page that a process method draws.
     */
    static final int OP_CREATE                    = 1;
    static final int OP_MOD                       = 2;
    static final int OP_DEL                       = 3;
    static final int OP_DELUSER                   = 4;
    static final int OP_SELECT                    = 5;

    /**
     * super.init runs first so the superclass is set up before pageAction is registered with it.
     */
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        super.registerAction(pageAction);
    }



    public void doPost(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException {

		// Set locale info.
		Locale locale = I18NLocale.getLocale(req);
		// The translator is rebuilt from the request's locale in each method rather than passed
		// along, so the labels a page prints match the labels doPost compares on the next request
		// in the same locale.
		NCWTranslator translator = _tranFactory.getTranslator(locale,"groups");	
		// Registers the translated "Return to Group Editor" label before any path can call
		// errorMessage. The same label later matches the cancel branch below, which leads back to
		// the main page.
		registerErrorValue(translator.str("printbutton.return2acleditor", errorReturnValue));
		// Set before Op and the form fields are read, because the servlet API applies a request
		// encoding only to parameters that have not yet been parsed.
		req.setCharacterEncoding("UTF-8");

        setNoCache(res);

        // Guards run in order: session, user name, then admin rights. Each one ends the request
        // with a bare return when it fails.
        if (!validateSession(req, res)) {
            return;
        }

        req.getServletPath();
        String username = getUserName(req, res);
        if (username == null) {
            return;
        }

        if (!isUserAdmin(req, res)) {
            return;
        }

        // Op holds the text of the clicked button, copied into the hidden field by that button's
        // onclick script.
        String value = req.getParameter("Op");

        // A missing Op, for example from a post that did not come from one of these forms, gets
        // the generic form error.
        if (value == null) {
            errorMessage(req, res, 
				translator.str("errormessage.fromform", "Error - from Form"), 
				translator.str("errormessage", "please go back and resubmit."));

        } else if (value.equals(translator.str("value.createacl", createValue))) {         // "Create group"
            processCreateACL(req, res);

        } else if (value.equals(translator.str("value.modifyacl", modifyValue))) {        // "Modify group"
            processModifyACL(req, res);

        } else if (value.equals(translator.str("value.deleteacl", deleteValue))) {      // "Delete group"
            processDeleteACL(req, res);

        } else if (value.equals(translator.str("printbutton.deleteuserfromalllists", delUserAllValue))) {          // "Delete a User from All Lists"
            processSelectUser(req, res);

        } else if (value.equals(translator.str("value.deletethisuser", deleteUserAllValue))) {      // "Delete this User"
            processDelUserAllACLs(req, res);

        } else if (value.equals(returnValue)) {                                 // "Return"
            gotoAdminMenuURL(req, res);

        } else if (value.equals(translator.str("value.createnewacl", creatingValue))) {            // "Create new group"
            doCreateACL(req, res);

        } else if (value.equals(translator.str("printbutton.add", addUserValue))) {                    // "Add >>"
            doAddUserACL(req, res);

        } else if (value.equals(translator.str("printbutton.remove", delUserValue))) {                // "<< Remove"
            doDelUserACL(req, res);

        } else if (value.equals(translator.str("value.confdeluserallvalue.confirm", confDelUserAllValue))) {        // "Confirm"
            doDelUserAllACL(req, res);

        } else if (value.equals(translator.str("value.deletethisacl", deletingValue))) {            // "Delete this group"
            doDeleteACL(req, res);

        } else if (value.equals(translator.str("printbutton.cancelnewacl", cancelCreateValue))
				|| value.equals(translator.str("value.canceldelete", cancelDeleteValue))
                || value.equals(translator.str("value.confdeluserallvalue.cancel", cancelDelUserAllValue))
                || value.equals(translator.str("value.canceldeleteuser", cancelDeleteUserAllValue))
                || value.equals(translator.str("printbutton.return2acleditor", errorReturnValue)) ) {    // "Cancel new group", "Cancel Delete", "Cancel",
                                                                        // "Cancel Delete User" or "Return to Group Editor"
            processMainPage(req, res);

        } else {
            // Any Op text that matches none of the labels above, such as a label rendered under a
            // different locale, ends up here.
            errorMessage(req, res, 
				translator.str("errormessage.fromform", "Error - from Form"), 
				translator.str("errormessage", "please go back and resubmit."));
        }
    }


    /**
     * Unlike doPost, the session is checked before the translator is built and the encoding is
     * set.
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException {
        if (!validateSession(req, res)) {
            return;
        }

		// Set locale info.
		Locale locale = I18NLocale.getLocale(req);
		NCWTranslator translator = _tranFactory.getTranslator(locale,"groups");	
		registerErrorValue(translator.str("printbutton.return2acleditor", errorReturnValue));
		
		req.setCharacterEncoding("UTF-8");

        setNoCache(res);
        String username = getUserName(req, res);
        if (username == null) {
            return;
        }

        if (!isUserAdmin(req, res)) {
            return;
        }

        // A GET always shows the main page. Every change goes through doPost.
        processMainPage(req, res);
    }


    /**
     * Draws the main page: a list of all groups, the create, modify and delete buttons that act on
     * the selected group, and the delete-user-from-all-groups button. Used for GET requests,
     * cancels and the end of every delete.
     */
    public void processMainPage(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException {

			
		// Set locale info.
		Locale locale = I18NLocale.getLocale(req);
		NCWTranslator translator = _tranFactory.getTranslator(locale,"groups");		

	
        // The content type is set before getWriter so that the UTF-8 charset applies to the
        // writer.
        res.setContentType("text/html; charset=utf-8");
        PrintWriter out = res.getWriter();

        pageHeading(req, out, 
			translator.str("page.title.accesscontrollisteditor", pageTitle), 
			null);
	
		out.println(pageAction);

        out.println("<INPUT TYPE=hidden NAME=\"Op\" NAME=\"\">");
        out.println("<CENTER>");

        out.println("<table border=0 cellpadding=1 cellspacing=0 class=\"bordersegmentTable\">");
        out.println("<tr><td class=\"borderSegment\">");

        out.println("<TABLE BORDER=1 class=\"bordersegmentTable\" cellpadding=1 cellspacing=4>");
        out.println("<TR><TD ALIGN=CENTER class=\"borderSegment\">");
        // The select's size and width come from inherited settings; the name ACLS is what
        // processModifyACL and processDeleteACL read.
        out.println("<SELECT NAME=ACLS SIZE=\"" + getFormSelectSize() + "\" WIDTH=\"" + getFormSelectWidth() + "\" style=\"width:" + getFormSelectWidth() + ";\">");
        // Each group name is escaped for both the option value and its visible text. If no option
        // is selected, ACLS is absent from the post and the modify or delete handler shows its
        // selection error.
        String[] acls = aclmanager.getAcls();
        for (int n = 0; n < acls.length; n++) {
            out.println("<OPTION VALUE=\"" + htmlEscape(acls[n]) + "\">" + htmlEscape(acls[n]) + "</OPTION>");
        }
        out.println("</SELECT>");
        out.println("</TD>");
        out.println("<TD valign=top class=\"borderSegment\">");
        out.println("<TABLE>");
        out.println("<TR><TD ALIGN=CENTER WIDTH=\"50%\" class=\"borderSegment\">");

        // Button pattern used on every page: onclick puts the translated label into the Op field
        // of document.forms[0] and submits the form. The label itself is the command, so the value
        // written here must equal the string doPost compares.
        out.println("<INPUT TYPE=button VALUE=\"" + translator.str("value.createacl", createValue) + "\""
			+ " onclick=\"document.forms[0].elements['Op'].value='" + translator.str("value.createacl", createValue) + "'; submit();\" WIDTH=\"150\" style=\"width:150;\">");
        out.println("</TD></TR><TR><TD ALIGN=CENTER width=\"50%\" class=\"borderSegment\">");
        out.println("<INPUT TYPE=button VALUE=\"" + translator.str("value.modifyacl", modifyValue) + "\""
			+ " onclick=\"document.forms[0].elements['Op'].value='" + translator.str("value.modifyacl", modifyValue) + "'; submit();\" WIDTH=\"150\" style=\"width:150;\">");
        out.println("</TD></TR><TR><TD ALIGN=CENTER width=\"50%\" class=\"borderSegment\">");
        out.println("<INPUT TYPE=button VALUE=\"" + translator.str("value.deleteacl", deleteValue) + "\""
			+ " onclick=\"document.forms[0].elements['Op'].value='" + translator.str("value.deleteacl", deleteValue) + "'; submit();\" WIDTH=\"150\" style=\"width:150;\">");
            out.println("</TD></TR>");
            // The help row is added only when the superclass asks for a help button.
            if (helpButtonRequired()) {
                out.println("<TR><TD class=\"borderSegment\">&nbsp;</TD></TR>"
                    + "<TR><TD align=center class=\"borderSegment\" width =\"50%\">");
                writeHelpButton(out, req.getContextPath() + "/help/index.html", null, 150, translator);
                out.print("</TD></TR>");
            }
        out.println("</TABLE>");
        out.println("</TD></TR>");
        out.println("<tr><td colspan=2 class=\"borderSegment\"><p></td></tr>");
        out.println("<TR><TD COLSPAN=2 ALIGN=CENTER valign=middle class=\"borderSegment\">");
        // Opens the user-selection page through processSelectUser; this button does not use the
        // ACLS selection.
        out.println("<INPUT TYPE=button VALUE=\"" + translator.str("printbutton.deleteuserfromalllists", delUserAllValue) + "\""
				+ " onclick=\"document.forms[0].elements['Op'].value='" + translator.str("printbutton.deleteuserfromalllists", delUserAllValue) + "'; submit();\">");
        out.println("</TD></TR>");
        if (returnButtonRequired()) {
            out.println("<TR><TD COLSPAN=2 ALIGN=CENTER class=\"borderSegment\">");
            writeReturnButton(out);
            out.println("</TD></TR>");
        }

        out.println("</td></tr></TABLE>");  
        out.println("</TABLE>");
        out.println("</FORM></CENTER></BODY></HTML>");

        // Closing the writer finishes the response, so nothing may be written after this method
        // returns.
        out.close();
    }


    /**
     * Draws the create form with an empty group-name field. Its "Create new group" button leads to
     * doCreateACL and its cancel button leads back to the main page.
     */
    private void processCreateACL(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {

		// Set locale info.
		Locale locale = I18NLocale.getLocale(req);
		NCWTranslator translator = _tranFactory.getTranslator(locale,"groups");	
	
        res.setContentType("text/html; charset=utf-8");
        PrintWriter out = res.getWriter();

        pageHeading(req, out, 
			translator.str("page.title.accesscontrollisteditor", pageTitle), 
			translator.str("pageheading.createacl", createValue));

		out.println(pageAction);

        // No group name exists yet, so null is passed as the name.
        makeAclForm(req, OP_CREATE, out, null, 
			translator.str("formheading.enternewacldetails", "Enter new group details below"), 
			translator.str("value.createnewacl", creatingValue), 
			translator.str("printbutton.cancelnewacl", cancelCreateValue),
			translator);
        out.close();
    }


    /**
     * Draws the membership page for the group named in ACLS. ACLS can come from the main-page
     * list, the create form's text field or the modify page's own hidden field, which keeps the
     * group across repeated Add and Remove posts.
     */
    private void processModifyACL(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException {
	
		Locale locale = I18NLocale.getLocale(req);
		NCWTranslator translator = _tranFactory.getTranslator(locale,"groups");	

        String acl = req.getParameter("ACLS");

        // Reached from the main page when no group was selected.
        if (acl == null) {
            errorMessage(req, res, 
				translator.str("errormessage.whilemodifyingacl", _errorModify), 
				translator.str("errormessage.needtoselectacl", "You need to select a group to modify."));
        } else {
            res.setContentType("text/html; charset=utf-8");
            PrintWriter out = res.getWriter();

            pageHeading(req, out, 
				translator.str("page.title.accesscontrollisteditor", pageTitle), 
				translator.str("pageheading.modifyacl", modifyValue));

			out.println(pageAction);

            // basebutton is null because the OP_MOD layout does not print it. The cancel slot
            // carries the "Return to Group Editor" label, which doPost routes to the main page.
            makeAclForm(req, OP_MOD, out, acl, 
				translator.str("makeaclform.modify.acl.details", "Modify Group Details"),
                	null, 
					translator.str("printbutton.return2acleditor", errorReturnValue),
					translator);
            out.close();
        }
    }


    /**
     * Draws the delete confirmation for the selected group. The confirm button leads to
     * doDeleteACL and the cancel button leads back to the main page.
     */
    private void processDeleteACL(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException {

        String acl = req.getParameter("ACLS");

		Locale locale = I18NLocale.getLocale(req);
		NCWTranslator translator = _tranFactory.getTranslator(locale,"groups");	
	
        if (acl == null) {
            errorMessage(req, res, 
				translator.str("errormessage.whiledeletingacl", _errorDelete), 
				translator.str("errormessage.havenotselectedaclfordeletion", "You have not selected a group for deletion."));
        } else {
            res.setContentType("text/html; charset=utf-8");
            PrintWriter out = res.getWriter();

            pageHeading(req, out,	
				translator.str("page.title.accesscontrollisteditor", pageTitle), 
				translator.str("pageheading.deleteacl", "Delete_ACL"));

			out.println(pageAction);

            makeAclForm(req, OP_DEL, out, acl, 
				translator.str("makeaclform.confirmdelete", "Please confirm you want to delete this group") , 
				translator.str("value.deletethisacl", deletingValue),
				translator.str("value.canceldelete", cancelDeleteValue),
				translator);
            out.close();
        }
    }


    /**
     * Second step of removing a user from every group. It reads the single user chosen on the
     * selection page and draws a confirmation that lists that user's groups.
     */
    private void processDelUserAllACLs(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException {

        // USERS is the name of the single-choice list written by the OP_SELECT layout.
        String user = req.getParameter("USERS");

		Locale locale = I18NLocale.getLocale(req);
		NCWTranslator translator = _tranFactory.getTranslator(locale,"groups");	

        if (user == null) {
            errorMessage(req, res, 
					translator.str("errormessage.whiledeletinguserfromacls", _errorUserDelete), 
					translator.str("errormessage.havenotselecteduser", "You have not selected a User."));
		} else {
            res.setContentType("text/html; charset=utf-8");
            PrintWriter out = res.getWriter();

            pageHeading(req, out, 
				translator.str("page.title.accesscontrollisteditor", pageTitle), 
				translator.str("pageheading.deleteuserfromallacls", "Delete User from all groups"));

			out.println(pageAction);

            // The user name travels in the aclname slot. The OP_DELUSER layout writes it into a
            // hidden USER field for doDelUserAllACL.
            makeAclForm(req, OP_DELUSER, out, user, 
				translator.str("makeaclform.confirmyouwantdeletethisuserfromallacls", "Please confirm you want to delete this User from all groups") , 
				translator.str("value.confdeluserallvalue.confirm", confDelUserAllValue),
				translator.str("value.confdeluserallvalue.cancel", cancelDelUserAllValue),
				translator);
            out.close();
        }
    }


    /**
     * First step of removing a user from every group: draws a list of all users. Its "Delete this
     * User" button leads to processDelUserAllACLs and its "Cancel" button leads back to the main
     * page.
     */
    private void processSelectUser(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException {
        res.setContentType("text/html; charset=utf-8");

		Locale locale = I18NLocale.getLocale(req);
		NCWTranslator translator = _tranFactory.getTranslator(locale,"groups");	

        PrintWriter out = res.getWriter();

        pageHeading(req, out, 
			translator.str("page.title.accesscontrollisteditor", pageTitle), 		
			translator.str("pageheading.selectusertoremove", "<BR>Select User to remove from all groups"));

		out.println(pageAction);

        makeAclForm(req, OP_SELECT, out, null, 
			translator.str("makeacleform.selectusertodeletefromallacls", "Please select the user to delete from all groups") , 
			translator.str("value.deletethisuser", deleteUserAllValue),
			translator.str("value.confdeluserallvalue.cancel", cancelDelUserAllValue),
			translator);
        out.close();
    }


    /**
     * Writes the body of an intermediate page after the caller has printed the heading and the
     * opening form tag. The layout is chosen by operation, and aclname means a group name, or a
     * user name for OP_DELUSER. The method finishes the HTML document but leaves closing the
     * writer to the caller.
     */
    private void makeAclForm(HttpServletRequest req, 
		int operation, 
		PrintWriter out, 
		String aclname, 
		String heading, 
		String basebutton, 
		String cancelbutton,
		NCWTranslator translator) {

        out.println("<CENTER>");

        // Hidden Op field that each button's onclick fills in before submitting.
        out.println("<INPUT TYPE=hidden NAME=\"Op\" VALUE=\"\">");

        if (operation == OP_CREATE) {

			// Create a new ACL

            out.println("<table border=0 cellpadding=1 cellspacing=0 class=\"bordersegmentTable\">");
            out.println("<tr><td class=\"borderSegment\">");
            out.println("<TABLE BORDER=1 class=\"bordersegmentTable\" cellpadding=1 cellspacing=4>");
            out.println("<tr><td class=\"borderSegment\">");
            out.println("<TABLE BORDER=0 class=\"bordersegmentTable\" cellpadding=1 cellspacing=4>");
            out.println("<TR><TD COLSPAN=3 class=\"borderSegment\"><P ALIGN=CENTER class=\"borderSegment\"><B>"
				+ heading + "</B></TD></TR>");
            out.println("<TR><TD COLSPAN=3 class=\"borderSegment\"><P class=\"borderSegment\"></TD></TR>");

            out.println("<tr><td colspan=3 align=center class=\"borderSegment\">");
            out.println("<table border=0><tr><td align=center class=\"borderSegment\">");
			out.print("<TR><TD class=\"borderSegment\"><P ALIGN=right class=\"borderSegment\">");
			out.print( translator.str("tableheader.aclname", "Group Name:"));
			out.println("</TD>");
            
            // Text field named ACLS, so doCreateACL and then processModifyACL read the typed name
            // under the same parameter as a list selection.
            out.println("<TD class=\"borderSegment\"><INPUT TYPE=text class=\"textfield\" NAME=\"ACLS\" VALUE=\"\">");


            out.println("</td></tr></table>");
            out.println("</TD></TR>");

            out.println("<TR><TD COLSPAN=3 class=\"borderSegment\"><P class=\"borderSegment\"></TD></TR>");

            out.println("<TR><TD class=\"borderSegment\"><CENTER>");
            out.println("<INPUT TYPE=button VALUE=\"" + basebutton + "\""
            					+ " onclick=\"document.forms[0].elements['Op'].value='" + basebutton + "'; submit();\" WIDTH=\"150\" style=\"width:150;\">");
            out.println("</TD>");
            out.print("<TD class=\"borderSegment\"><CENTER>");

            out.println("<INPUT TYPE=button VALUE=\"" + cancelbutton + "\""
            					+ " onclick=\"document.forms[0].elements['Op'].value='" + cancelbutton + "'; submit();\" WIDTH=\"150\" style=\"width:150;\">");
            out.println("</TD>");
            if (helpButtonRequired()) {
                out.println("<TD align=center class=\"borderSegment\">");
                writeHelpButton(out, req.getContextPath() + "/help/index.html", null, 150, translator);
                out.print("</TD>");
            }
            out.println("</TR>");
            out.println("</TABLE>");
            out.println("</td></TR>");
            out.println("</TABLE>");
            out.println("</td></TR>");
            out.println("</TABLE>");
        } else if (operation == OP_MOD) {

            out.println("<table border=0 cellpadding=1 cellspacing=0 class=\"bordersegmentTable\">");
            out.println("<tr><td class=\"borderSegment\">");
            out.println("<TABLE BORDER=1 class=\"bordersegmentTable\" cellpadding=1 cellspacing=4>");
            out.println("<tr><td class=\"borderSegment\">");
            out.println("<TABLE BORDER=0 class=\"bordersegmentTable\" cellpadding=1 cellspacing=4>");
            
            out.println("<TR><TD COLSPAN=3 align=center class=\"borderSegment\"><b>"
					+ heading + "</b></TD></TR>");
            out.println("<TR><TD COLSPAN=3 class=\"borderSegment\"><P class=\"borderSegment\"></TD></TR>");
            out.println("<TR><TD COLSPAN=3 ALIGN=CENTER class=\"borderSegment\">");
			out.println(translator.str("tableheader.aclname", "Group Name: "));
            // The hidden ACLS field carries the group name into the next Add or Remove post, since
            // the page has no group list of its own.
            out.println("<INPUT TYPE=hidden NAME=\"ACLS\" VALUE=\"" + htmlEscape(aclname) + "\">" + htmlEscape(aclname));
			
            out.println("</TD></TR>");

	   		out.println("<TR><TH ALIGN=CENTER class=\"borderSegment\">");
	   		out.println(translator.str("tableheader.allusers", "All Users"));
            out.println("</TH><th>&nbsp;</th><TH ALIGN=CENTER>");
	   		out.println(translator.str("tableheader.aclusers", "Group Users"));
            out.println("</TH></TR>");
            out.println("<TR><TD WIDTH=50% ALIGN=CENTER class=\"borderSegment\">");

            // Left list: users who are not yet in the group. Its selected values post as USERS to
            // doAddUserACL.
            out.println("<SELECT multiple SIZE=10 NAME=\"USERS\" WIDTH=\"180\" style=\"width:180;\">");
            // users and userNames are read as parallel arrays: userNames[n] is the value compared
            // and posted, and users[n] is the text shown for it.
            String[] users = userbox.getUsers(translator);
            String[] userNames =  userbox.getUserNames(translator);
            String[] aclusers = aclmanager.getUsers(aclname);

            // Each candidate is checked against every member. With userNames {a, b, c} and members
            // {b}, only a and c are offered.
            for (int n = 0; n < userNames.length; n++) {
                boolean found = false;
                String user = userNames[n];
                /** 
				 * Do not display or add users already in list
                 */
                for (int i = 0; i < aclusers.length; i++) {
                    // The inner loop does not stop at a match, so a repeated member name only sets
                    // found again.
                    if (aclusers[i].equals(user)) {
                        found = true;
                    }
                }
                if (!found) {
					
                    // The option value is the plain user name, which doAddUserACL passes to
                    // addUserToACL.
                    out.println("<OPTION VALUE=\"" + user + "\">" + users[n]);
                }
            }
            out.println("</SELECT>");

            out.println("</TD>");
            out.println("<TD valign=top class=\"borderSegment\">");
            out.println("<table border=0 cellspacing=3>");
            out.println("<tr><TD ALIGN=CENTER class=\"borderSegment\">");
            out.println("<INPUT TYPE=button VALUE=\""
					+ translator.str("printbutton.add", addUserValue) + "\""
					+ " onclick=\"document.forms[0].elements['Op'].value='" 
					+ translator.str("printbutton.add", addUserValue) + "'; submit();\" WIDTH=\"100\" style=\"width:100;\">");
            out.println("</td></tr>");
            out.println("<tr><TD ALIGN=CENTER class=\"borderSegment\">");
            out.println("<INPUT TYPE=button VALUE=\""
					+ translator.str("printbutton.remove", delUserValue) + "\""
					+ " onclick=\"document.forms[0].elements['Op'].value='" 
					+ translator.str("printbutton.remove", delUserValue) + "'; submit();\" WIDTH=\"100\" style=\"width:100;\">");
            out.println("</td></tr>");
            out.println("</table></td>");

            out.println("<TD WIDTH=50% ALIGN=CENTER>");
            // Right list: current members, posted as ACLUSERS to doDelUserACL.
            out.println("<SELECT  multiple SIZE=10 NAME=\"ACLUSERS\" WIDTH=\"180\" style=\"width:180;\">");
            for (int n = 0; n < aclusers.length; n++) {
                // These options have no value attribute, so under HTML form rules the browser
                // posts the option's text. That text decodes back to the member name as stored.
                out.println("<OPTION>" + htmlEscape(aclusers[n]));
            }
            out.println("</SELECT>");
            out.println("</TD></tr>");

            out.println("<tr><td colspan=2 class=\"borderSegment\"><p class=\"borderSegment\"></td></tr>");
            out.println("<tr><td colspan=3 align=center class=\"borderSegment\"><table cellspacing=3>");

            out.println("<tr><TD ALIGN=CENTER class=\"borderSegment\">");

            // Only a return button is drawn here. Add and Remove apply their changes at once and
            // redraw this page.
            out.println("<INPUT TYPE=button VALUE=\"" + cancelbutton + "\""
            					+ " onclick=\"document.forms[0].elements['Op'].value='" + cancelbutton + "'; submit();\" WIDTH=\"180\" style=\"width:180;\">");
            out.println("</td>");
            if (helpButtonRequired()) {
                out.println("<TD align=center class=\"borderSegment\">");
                writeHelpButton(out, req.getContextPath() + "/help/index.html", null, 180, translator);
                out.print("</TD>");
            }
            out.println("</tr></table>");
            out.println("</td></TR>");
            out.println("</TABLE>");
            out.println("</td></TR>");
            out.println("</TABLE>");
            out.println("</td></TR>");
            out.println("</TABLE>");
        } else if (operation == OP_DEL) {

            out.println("<table border=0 cellpadding=1 cellspacing=0 class=\"bordersegmentTable\">");
            out.println("<tr><td class=\"borderSegment\">");
            out.println("<TABLE BORDER=1 class=\"bordersegmentTable\" cellpadding=1 cellspacing=4>");
            out.println("<tr><td class=\"borderSegment\">");
            out.println("<TABLE BORDER=0 class=\"bordersegmentTable\" cellpadding=1 cellspacing=4>");

            out.println("<TR><TD COLSPAN=3 align=center class=\"borderSegment\"><B class=\"borderSegment\">"
				+ heading + "</B></TD></TR>");
            out.println("<TR><TD COLSPAN=3 class=\"borderSegment\"><P class=\"borderSegment\"></TD></TR>");
			out.print("<TR><TD COLSPAN=3 class=\"borderSegment\" ALIGN=CENTER>");
			out.print(translator.str("tableheader.aclname", "Group Name:"));
            out.println(" <B>");
            out.println(htmlEscape(aclname) + "</B>" 
                + "<INPUT TYPE=hidden NAME=\"ACLS\" VALUE=\""
                + htmlEscape(aclname) + "\"</TD></TR>");
            out.println("<TR><TD COLSPAN=3 class=\"borderSegment\"><P class=\"borderSegment\"></TD></TR>");
            out.println("<TR><TD COLSPAN=3 class=\"borderSegment\" ALIGN=CENTER>");

            out.println("<TABLE BORDER=1 class=\"bordersegmentTable\" CELLSPACING=2 CELLPADDING=2>");

			out.print("<TR><TD VALIGN=TOP ALIGN=CENTER class=\"borderSegment\"><B>");
			out.print(translator.str("makeaclform.usersonthisacl", "Users on this group"));
            out.println("</B></td>");
			out.print("<TD VALIGN=TOP ALIGN=CENTER class=\"borderSegment\"><B>");
			out.print(translator.str("makeaclform.viewsusingthisacl", "Views using this group"));
            out.println("</B></td>");
			out.print("<TD VALIGN=TOP ALIGN=CENTER class=\"borderSegment\"><B>");
			out.print(translator.str("makeaclform.mapsusingthisacl", "Maps using this group"));
            out.println("</B></td>");
            out.println("</tr>");

            out.println("<tr><td class=\"bordersegmentTable\">");

            // get users for list & only print out valid ones
            String[] users = aclmanager.getUsers(aclname);
            // An empty member list prints "None"; otherwise only members for which isValid returns
            // true are listed.
            if (users.length == 0) {
				out.println(translator.str("users.none", "None"));
                out.println("<BR>");
            } else {
                for (int n = 0; n < users.length; n++) {
                    if (aclmanager.isValid(aclname, users[n])) {
                        out.println(htmlEscape(users[n]) + "<BR>");
                    }
                }
            }

            out.println("</td><td class=\"bordersegmentTable\">");
            // get views for list
            String[] views = viewbox.getViewsUsingACL(aclname);
            // A null result from viewbox prints "None". A non-null array prints its entries, and
            // an empty array prints nothing.
            if (views != null) {
                for (int n = 0; n < views.length; n++) {
                    out.println(views[n] + "<BR>");
                }
            } else {
				out.println(translator.str("views.none", "None "));
                out.println("<BR>");
            }
            out.println("</td><td class=\"bordersegmentTable\">");
            // get maps for list
            String[] maps = mapbox.getMapsUsingACL(aclname);
            // Maps follow the same rule as views: null prints "None".
            if (maps != null) {
                for (int n = 0; n < maps.length; n++) {
                    out.println(maps[n] + "<BR>");
                }
            } else {
				out.println(translator.str("maps.none", "None "));
                out.println("<BR>");
            }
            out.println("</TD></TR></TABLE>");
            out.println("</TD></TR>");
            out.println("<TR><TD COLSPAN=3><P></TD></TR>");

            // The confirm-delete button is drawn only when both lookups returned null. Any
            // non-null result, even an empty array, replaces it with a request to remove the group
            // from maps and views first.
            if ((maps == null) && (views == null)) {
                out.println("<TR><TD ALIGN=CENTER class=\"borderSegment\">");
                out.println("<INPUT TYPE=button VALUE=\"" + basebutton + "\""
					+ " onclick=\"document.forms[0].elements['Op'].value='" + basebutton + "'; submit();\" WIDTH=\"150\" style=\"width:150;\">");
            out.println("</TD>");
            } else {
                out.println("<TR><TD class=\"borderSegment\">");
                out.println(translator.str("maps.removeaclfrommaps", "Please remove group from all Maps and Views before Deletion"));
            out.println("</TD>");
            }
            out.print("<TD ALIGN=CENTER class=\"borderSegment\">");

            out.println("<INPUT TYPE=button VALUE=\"" + cancelbutton + "\""
					+ " onclick=\"document.forms[0].elements['Op'].value='" + cancelbutton + "'; submit();\" WIDTH=\"150\" style=\"width:150;\">");
		out.println("</TD>");

            if (helpButtonRequired()) {
                out.println("<TD align=center class=\"borderSegment\">");
                writeHelpButton(out, req.getContextPath() + "/help/index.html", null, 150, translator);
                out.print("</TD>");
            }
            out.println("</TR>");
            out.println("</TABLE>");
            out.println("</td></tr></table>");
            out.println("</td></tr></table>");
        } else if (operation == OP_DELUSER) {

            // In this layout aclname carries a user name, not a group name.
            String user = aclname;
            String[] acls = aclmanager.getAcls();

            out.println("<table border=0 cellpadding=1 cellspacing=0 class=\"bordersegmentTable\">");
            out.println("<tr><td class=\"borderSegment\">");
            out.println("<TABLE BORDER=1 class=\"bordersegmentTable\" cellpadding=1 cellspacing=4>");
            out.println("<tr><td class=\"borderSegment\">");
            out.println("<TABLE BORDER=0 class=\"bordersegmentTable\" cellpadding=1 cellspacing=4>");

            out.println("<TR><TD COLSPAN=2 align=center class=\"borderSegment\"><B>"
				+ heading + "</B></TD></TR>");
            out.println("<TR><TD COLSPAN=2 class=\"borderSegment\"><P class=\"borderSegment\"></TD></TR>");
            out.println("<TR><TD COLSPAN=2 ALIGN=CENTER class=\"borderSegment\">");

            out.println("<TABLE BORDER=1 CELLPADDING=2 CELLSPACING=2>");
            out.println("<TR><TH class=\"borderSegment\">"); 

            // The escaped user name fills placeholder {0} in the translated heading.
            Object[] userarg = { htmlEscape(user) };
			out.println("<INPUT TYPE=hidden NAME=\"USER\" VALUE=\""
                + htmlEscape(user) + "\">");
            out.println(translator.format("acls.containinguser", "Groups containing user {0}", userarg)	
                + "</TH></TR>");
            out.println("<TR><TD ALIGN=CENTER class=\"borderSegment\">");

            // Lists every group for which isValid(group, user) is true, so the administrator sees
            // what Confirm will affect.
            for (int n = 0; n < acls.length; n++) {
                if (aclmanager.isValid(acls[n], user)) {
                    out.println(htmlEscape(acls[n]) + "<BR>");
                }
            }
            out.println("</TD></TR></TABLE>");

            out.println("<TR><TD COLSPAN=2 class=\"borderSegment\"><P class=\"borderSegment\"></TD></TR>");
            out.println("<tr><td align=center class=\"borderSegment\"><table>");
            out.println("<TR><TD ALIGN=CENTER class=\"borderSegment\">");

            out.println("<INPUT TYPE=button VALUE=\"" + basebutton + "\""
					+ " onclick=\"document.forms[0].elements['Op'].value='" + basebutton + "'; submit();\" WIDTH=\"100\" style=\"width:100;\">");
		out.println("</TD>");
            out.print("<TD ALIGN=CENTER class=\"borderSegment\">");

            out.println("<INPUT TYPE=button VALUE=\"" + cancelbutton + "\""
					+ " onclick=\"document.forms[0].elements['Op'].value='" + cancelbutton + "'; submit();\" WIDTH=\"100\" style=\"width:100;\">");
		out.println("</TD>");
            if (helpButtonRequired()) {
                out.println("<TD align=center class=\"borderSegment\">");
                writeHelpButton(out, req.getContextPath() + "/help/index.html", null, 100, translator);
                out.print("</TD>");
            }
            out.println("</TR>");
            out.println("</tr></td></table>");
            out.println("</TABLE>");
            out.println("</tr></td></table>");
            out.println("</tr></td></table>");
        } else if (operation == OP_SELECT) {

            out.println("<table border=0 cellpadding=1 cellspacing=0 class=\"bordersegmentTable\">");
            out.println("<tr><td class=\"borderSegment\">");
            out.println("<TABLE BORDER=1 class=\"bordersegmentTable\" cellpadding=1 cellspacing=4>");
            out.println("<tr><td class=\"borderSegment\">");
            out.println("<TABLE BORDER=0 class=\"bordersegmentTable\" cellpadding=1 cellspacing=4>");

            out.println("<TR><TD COLSPAN=2 align=center class=\"borderSegment\" ><B>"
				+ heading + "</B></TD></TR>");
            out.println("<TR><TD COLSPAN=2 class=\"borderSegment\"><P class=\"borderSegment\"></TD></TR>");
            out.println("<TR>");
            // Single-choice list named USERS, read by processDelUserAllACLs. Submitting with
            // nothing selected leads to its "not selected a User" error.
            out.println("<TD ALIGN=CENTER COLSPAN=2 class=\"borderSegment\"><SELECT SIZE=10 NAME=\"USERS\">");

            String[] users = userbox.getUsers(translator);
            String[] userNames = userbox.getUserNames(translator);
            // Uses the same parallel arrays as the OP_MOD list: the value is userNames[n] and the
            // visible text is users[n].
            for (int n = 0; n < userNames.length; n++) {
                out.println(
                    "<OPTION value =\"" + userNames[n] + "\">" + users[n]);
            }
            out.println("</SELECT></TD></TR>");
            out.println("<TR><TD COLSPAN=2 class=\"borderSegment\"><P class=\"borderSegment\"></TD></TR>");
            out.println("<tr><td align=center class=\"borderSegment\"><table>");
            out.println("<TR><TD ALIGN=CENTER class=\"borderSegment\">");

            out.println("<INPUT TYPE=button VALUE=\"" + basebutton + "\""
					+ " onclick=\"document.forms[0].elements['Op'].value='" + basebutton + "'; submit();\" WIDTH=\"120\" style=\"width:120;\">");
		out.println("</TD>");
            out.print("<TD ALIGN=CENTER class=\"borderSegment\">");

            out.println("<INPUT TYPE=button VALUE=\"" + cancelbutton + "\""
					+ " onclick=\"document.forms[0].elements['Op'].value='" + cancelbutton + "'; submit();\" WIDTH=\"120\" style=\"width:120;\">");
		out.println("</TD>");
            if (helpButtonRequired()) {
                out.println("<TD align=center class=\"borderSegment\">");
                writeHelpButton(out, req.getContextPath() + "/help/index.html", null, 120, translator);
                out.print("</TD>");
            }
            out.println("</TR>");
            out.println("</tr></td></table>");
            out.println("</TABLE>");
            out.println("</tr></td></table>");
            out.println("</tr></td></table>");
        } else {

            out.println("<TD class=\"borderSegment\">" + htmlEscape(aclname)
                + "<INPUT TYPE=hidden NAME=\"aclname\" VALUE=\""
                + htmlEscape(aclname) + "\"</TD></TR>");

            out.println("<TR><TD COLSPAN=2 class=\"borderSegment\"><P class=\"borderSegment\"></TD></TR>");
            out.println("<TR><TD ALIGN=CENTER class=\"borderSegment\">");
            out.println("<INPUT TYPE=button VALUE=\"" + basebutton + "\""
					+ " onclick=\"document.forms[0].elements['Op'].value='" + basebutton + "'; submit();\" WIDTH=\"120\" style=\"width:120;\">");
		out.println("</TD>");
            out.print("<TD ALIGN=CENTER class=\"borderSegment\">");

            out.println("<INPUT TYPE=button VALUE=\"" + cancelbutton + "\""
					+ " onclick=\"document.forms[0].elements['Op'].value='" + cancelbutton + "'; submit();\" WIDTH=\"120\" style=\"width:120;\">");

	out.println("</TD></TR>");

            out.println("</TABLE>");
        }
        out.println("</CENTER>");
        out.println("</FORM></BODY></HTML>");
    }

    // Escapes request-supplied text for HTML content and attribute values
    private static String htmlEscape(String text) {
        // A null input returns null; a caller that concatenates the result would print the text
        // "null".
        if (text == null) {
            return null;
        }
        // The buffer starts at the input length and grows when entities expand, for example a<"b"
        // becomes a&lt;&quot;b&quot;.
        StringBuffer buf = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            switch (ch) {
                case '&': buf.append("&amp;"); break;
                case '<': buf.append("&lt;"); break;
                case '>': buf.append("&gt;"); break;
                case '"': buf.append("&quot;"); break;
                case '\'': buf.append("&#39;"); break;
                default: buf.append(ch);
            }
        }
        return buf.toString();
    }


    /**
     * Validates a new group name from the create form, creates the group, and opens the modify
     * page for it.
     */
    private void doCreateACL(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException {

        String newname = req.getParameter("ACLS");
		Locale locale = I18NLocale.getLocale(req);
		NCWTranslator translator = _tranFactory.getTranslator(locale,"groups");	

        // A null name means the post did not include the create form's field; that case gets the
        // form-values error in the else branch.
        if (newname != null) {
            // Checks run in a fixed order and the first failure wins: space, then comma, then
            // double quote, then length. For example, "a b" reports the space, and "x" passes the
            // first three checks and fails the length check.
            int spaceIndex = newname.indexOf(" ");
            if (spaceIndex > -1) {
                errorMessage(req, res, 
						translator.str("errormessage.whilecreatingacl", _errorCreate), 
						translator.str("errormessage.aclnamecantcontainspace", "A group name cannot contain a space."));
                return;
            }

            int commaIndex = newname.indexOf(",");
            if (commaIndex > -1) {
                errorMessage(req, res, 
						translator.str("errormessage.whilecreatingacl", _errorCreate), 
						translator.str("errormessage.aclnamecantcontaincomma", "A group name cannot contain a comma (,)."));
                return;
            }

            int quoteIndex = newname.indexOf("\"");
            if (quoteIndex > -1) {
                errorMessage(req, res, 
						translator.str("errormessage.whilecreatingacl", _errorCreate), 
						translator.str("errormessage.aclnamecannotcontainquotes", "A group name cannot contain quotes (\")."));
                return;
            }

            // The empty string passes the character checks and is rejected here, as is any
            // one-character name.
            if (newname.length() < 2) {
                errorMessage(req, res, 
						translator.str("errormessage.whilecreatingacl", _errorCreate), 
						translator.str("errormessage.requestedaclnamemustbemorethanonechar", "The requested group name must be more than 1 character long."));
                return;
            }

            // A failure from createACL shows the exception's message as the error detail, and the
            // modify page is not drawn.
            try {
                aclmanager.createACL(newname);
            } catch (AclException e) {
                errorMessage(req, res, 
						translator.str("errormessage.whilecreatingacl", _errorCreate), 
						e.getMessage());
                return;
            }
            // processModifyACL reads the same ACLS parameter, so it opens the membership page for
            // the group just created.
            processModifyACL(req, res);
        }else{
	        errorMessage(req, res, 
				translator.str("errormessage.whilecreatingacl", _errorCreate), 
					translator.str("errormessage.problemreadingtheformvaluessubmitted", _problemValues ));
		}
    }


    /**
     * Adds every user selected in the left list of the modify page to the group in the hidden ACLS
     * field, then redraws that page.
     */
    private void doAddUserACL(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException {

		Locale locale = I18NLocale.getLocale(req);
		NCWTranslator translator = _tranFactory.getTranslator(locale,"groups");	
	
        String name      = req.getParameter("ACLS");
        // getParameterValues returns null when no user was selected, which leads to the
        // form-values error rather than a redraw.
        String[] users   = req.getParameterValues("USERS");


        if ((name != null) && (users != null)) {

            // Users are added one at a time. A failure for one user is only logged and the loop
            // goes on, so part of a selection can be added while the rest fails.
            for (int i = 0; i < users.length; i++) {
                String username = users[i];
                try {
                    aclmanager.addUserToACL(name, username);
                } catch (UserException ufe) {
                    LogFile.println(username + " already in " + name);
                } catch (IOException ioe) {
                    LogFile.println("Error: Acls: " + name 
                        + " caused IOException when saving");
                }
            }
            // The redraw reads fresh membership from aclmanager, so added users move from the left
            // list to the right one.
            processModifyACL(req, res);
        }else{
	        errorMessage(req, res, 
				translator.str("errormessage.whilemodifyingacl", _errorModify), 
					translator.str("errormessage.problemreadingtheformvaluessubmitted", _problemValues));
		}
    }


    /**
     * Removes every user selected in the right-hand ACLUSERS list from the group, then redraws the
     * modify page in the same way as doAddUserACL.
     */
    private void doDelUserACL(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException {

		Locale locale = I18NLocale.getLocale(req);
		NCWTranslator translator = _tranFactory.getTranslator(locale,"groups");	

        String name = req.getParameter("ACLS");
        String[] users = req.getParameterValues("ACLUSERS");
        if (name != null && users != null) {

            // Each removal is attempted on its own. A user who is not found, or a failed save, is
            // logged, and the remaining names are still processed.
            for (int i = 0; i < users.length; i++) {
                String token = users[i];
                try {
                    aclmanager.removeUserFromACL(name, token);
                } catch (UserException unfe) {
                    LogFile.println("Error: Acls: " + name 
                        + " user not found when removing");
                } catch (IOException ioe) {
                    LogFile.println("Error: Acls: " + name 
                        + " caused IOException when saving after removing User");
                }
            }
            processModifyACL(req, res);
        }else{
	        errorMessage(req, res, 
				translator.str("errormessage.whilemodifyingacl", _errorModify), 
					translator.str("errormessage.problemreadingtheformvaluessubmitted", _problemValues));
		}
    }


    /**
     * Final step of removing a user from every group, reached from the Confirm button on the
     * OP_DELUSER page.
     */
    private void doDelUserAllACL(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException {

		Locale locale = I18NLocale.getLocale(req);
		NCWTranslator translator = _tranFactory.getTranslator(locale,"groups");	

        // USER is the hidden field written by the confirmation page. It is a different parameter
        // from USERS on the selection page.
        String user = req.getParameter("USER");

        if (user != null) {
            // Exceptions from this call are not caught here and propagate out of doPost.
            aclmanager.removeUserFromAllACLs(user);
			
            processMainPage(req, res);
        }else{
	        errorMessage(req, res, 
				translator.str("errormessage.whilemodifyingacl", _errorModify), 
					translator.str("errormessage.problemreadingtheformvaluessubmitted", _problemValues));
		}
    }

    /**
     * Deletes the group named in the hidden ACLS field of the confirmation page, then returns to
     * the main page.
     */
    private void doDeleteACL(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException {
	
		Locale locale = I18NLocale.getLocale(req);
		NCWTranslator translator = _tranFactory.getTranslator(locale,"groups");	
		
        String delname = req.getParameter("ACLS");
        if (delname != null) {
            aclmanager.deleteACL(delname);
            processMainPage(req, res);
        }else{
	        errorMessage(req, res, 
				translator.str("errormessage.whiledeletingacl", _errorDelete), 
					translator.str("errormessage.problemreadingtheformvaluessubmitted", _problemValues));
		}
    }

    /** Get Servlet information
     *
     * @return java.lang.String
     */
    public java.lang.String getServletInfo() {
        // Fixed description string returned to the servlet container.
        return "Group Admin Servlet";
    }

}
