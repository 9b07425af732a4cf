/*
 * Serves an admin-only web editor for access control lists, built from HTML forms that post back
 * to the same servlet. doGet checks the session and admin rights and shows the main page. doPost
 * dispatches on the hidden "Op" field, which each button's onclick script fills with that button's
 * translated label before submitting. The process methods render a page through makeAclForm with
 * an operation code. The do methods change the lists through the shared ACLManager and then render
 * the modify page or the main page again. Rendering and dispatch must use the same translation
 * keys for each button, or a click stops matching any branch.
 */
package com.velvedex.wave.servlets.admin;

import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.acl.ACLManager;
import com.velvedex.wave.acl.AclException;
import com.velvedex.wave.acl.UserBox;
import com.velvedex.wave.acl.UserException;
import com.velvedex.wave.map.MapBox;
import com.velvedex.wave.servlets.InserterConstants;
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
 * Extends NCOAdminServlet, which supplies session validation, the admin check, page headings,
 * error pages and the help and return buttons. The fields are only assigned in the constructor, so
 * all per-request data lives in local variables.
 */
public class Acls
        extends NCOAdminServlet {
    /**
     * Gives each request a translator built from the session locale and the "acls" bundle; every
     * label, heading and message below goes through it.
     */
    private NCWTranslatorFactory _tranFactory;
    /**
     * Supplies two parallel arrays of users, display names and submitted names, for the modify and
     * user-selection pages.
     */
    UserBox userbox;
    /**
     * Holds the access control lists themselves; every read and change of ACL membership in this
     * class goes through it.
     */
    ACLManager aclmanager;
    /**
     * Consulted only on the delete-confirmation page, to find views that still use an ACL and so
     * block its deletion.
     */
    ViewBox viewbox;
    /**
     * Consulted only on the delete-confirmation page, to find maps that still use an ACL and so
     * block its deletion.
     */
    MapBox mapbox;
    /**
     * These four are English default texts for the context argument of errorMessage, each paired
     * with its own translation key.
     */
    private final static String _errorCreate = "while creating an ACL";
    private final static String _errorDelete = "while deleting ACL";
    private final static String _errorModify = "while modifying ACL";
    /**
     * Default context when a confirmed removal of a user from all lists cannot start because no
     * user was selected.
     */
    private final static String _errorUserDelete =
                                    "while deleting user from ACLs";

    /**
     * Default detail shown when a required form parameter comes back null, for example when no
     * users were selected before pressing Add or Remove.
     */
    private final static String _problemValues =
                                    "There was a problem reading the form values submitted.";

    /**
     * Default title text shared by every page heading this servlet writes.
     */
    private final static String pageTitle = "Access Control List Editor";
    /**
     * Opens every page's form; it posts to ./ACL, and init registers it with the superclass as
     * this servlet's action.
     */
    private final static String pageAction = "<FORM action=./ACL METHOD=POST>";
    /**
     * Default label of the button on error pages; doPost registers its translation as the error
     * value and maps a click on it back to the main page.
     */
    private final static String errorReturnValue = "Return to ACL Editor";
    /**
     * Each label constant here is the default text for one translation key. The same key and
     * default are used both to write the button and to match "Op" in doPost, so a change to either
     * must be made in both places.
     */
    private final static String createValue = "Create ACL";
    private final static String modifyValue = "Modify ACL";
    private final static String deleteValue = "Delete ACL";
    /**
     * Main-page button that leads to the user-selection page, not to a deletion.
     */
    private final static String delUserAllValue =
                                    "Delete a User from All Lists";
    private final static String creatingValue = "Create new ACL";
    private final static String cancelCreateValue = "Cancel new ACL";
    private final static String addUserValue = "Add >>";
    private final static String delUserValue = "<< Remove";
    private final static String deletingValue = "Delete this ACL";
    private final static String cancelDeleteValue = "Cancel Delete";
    private final static String deleteUserAllValue = "Delete this User";
    /**
     * Default label for cancelling a user deletion; doPost maps it to the main page.
     */
    private final static String cancelDeleteUserAllValue =
                                    "Cancel Delete User";
    /**
     * Confirm and Cancel belong to the delete-user-from-all-lists flow; only Confirm performs the
     * removal.
     */
    private final static String confDelUserAllValue = "Confirm";
    private final static String cancelDelUserAllValue = "Cancel";

    /**
     * Operation codes passed to makeAclForm to choose the page layout: 1 create, 2 modify, 3
     * delete confirmation, 4 user-removal confirmation, 5 user selection. Any other value falls
     * into its last branch.
     */
    static final int OP_CREATE = 1;
    static final int OP_MOD = 2;
    static final int OP_DEL = 3;
    static final int OP_DELUSER = 4;
    static final int OP_SELECT = 5;

    /**
     * Fetches the translator factory and the four singletons once, so requests share them instead
     * of looking them up each time.
     */
    public Acls() {
        super();
        _tranFactory = NCWTranslatorFactory.getInstance();

        userbox = UserBox.getInstance();
        aclmanager = ACLManager.getInstance();
        viewbox = ViewBox.getInstance();
        mapbox = MapBox.getInstance();
    }

    /**
     * super.init runs first so the superclass has its configuration before the form action is
     * registered with it.
     */
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        super.registerAction(pageAction);
    }

    /**
     *
     * @param req HttpServletRequest
     * @param res HttpServletResponse
     * @exception ServletException
     * @exception IOException
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        // doPost reads the session before validateSession runs; getSession(false) returns null
        // when there is none, and the locale then falls back to en_US until validateSession has run.
        Locale locale = req.getSession(false) == null ? null :
                (Locale) req.getSession(false).getAttribute("login.locale");
        // The locale may be null here when there is no session yet; the translator is chosen from
        // it before any check, because error pages need translated text.
        NCWTranslator translator = _tranFactory.getTranslator(locale, "acls");
        // Registered on every request before any errorMessage call, so an error page in this
        // request shows the translated return-to-editor label, which then dispatches back to the
        // main page.
        super.registerErrorValue(
                translator.str("printbutton.return2acleditor", errorReturnValue));

        // Must run before the first getParameter call, so that ACL and user names containing
        // non-ASCII characters decode as UTF-8.
        req.setCharacterEncoding("UTF-8");

        //has browser cached page ?
        setNoCache(res);

        // Three guards run in order: a valid session, a known user name, admin rights. When one
        // fails, this method writes nothing more and returns.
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

        // Holds the translated label of the clicked button, copied into the hidden Op field by the
        // button's onclick script; the chain below compares it with the same translations.
        String opvalue = req.getParameter("Op");

        // A missing Op, for example from a form submitted without the button script, gets the
        // generic resubmit error.
        if (opvalue == null) {
            this.errorMessage(req, res, translator.str("errormessage.fromform", "from Form"), translator.str("errormessage", "please go back and resubmit."));
        } else if (opvalue.equals(translator.str("value.createacl", createValue))) {
            this.processCreateACL(req, res);
        } else if (opvalue.equals(translator.str("value.modifyacl", modifyValue))) {
            this.processModifyACL(req, res);
        } else if (opvalue.equals(translator.str("value.deleteacl", deleteValue))) {
            this.processDeleteACL(req, res);
        } else if (opvalue.equals(translator.str("printbutton.deleteuserfromalllists", delUserAllValue))) {
            // This label opens the user-selection page; nothing is deleted yet.
            this.processSelectUser(req, res);
        } else if (opvalue.equals(translator.str("value.deletethisuser", deleteUserAllValue))) {
            // Pressed on the selection page, this opens the confirmation page for the chosen user;
            // the removal happens only at the Confirm branch below.
            this.processDelUserAllACLs(req, res);
        } else if (opvalue.equals(returnValue)) {
            this.gotoAdminMenuURL(req, res);
        } else if (opvalue.equals(translator.str("value.createnewacl", creatingValue))) {
            // The create form's submit: validates the typed name and creates the ACL.
            this.doCreateACL(req, res);
        } else if (opvalue.equals(translator.str("printbutton.add", addUserValue))) {
            // Add and Remove come from the modify page; each applies the change and then renders
            // the same page again.
            this.doAddUserACL(req, res);
        } else if (opvalue.equals(translator.str("printbutton.remove", delUserValue))) {
            this.doDelUserACL(req, res);
        } else if (opvalue.equals(translator.str("value.confdeluserallvalue.confirm", confDelUserAllValue))) {
            // The last step of the delete-user flow, reached only from the confirmation page's
            // hidden USER field.
            this.doDelUserAllACL(req, res);
        } else if (opvalue.equals(translator.str("value.deletethisacl", deletingValue))) {
            // Reached only when the confirmation page offered the delete button, which it does
            // when no views or maps use the ACL.
            this.doDeleteACL(req, res);
        } else if (opvalue.equals(translator.str("printbutton.cancelnewacl", cancelCreateValue)) ||
                opvalue.equals(translator.str("value.canceldelete", cancelDeleteValue)) ||
                opvalue.
                        equals(translator.str("value.confdeluserallvalue.cancel",
                cancelDelUserAllValue)) ||
                opvalue.
                        equals(translator.str("value.canceldeleteuser",
                cancelDeleteUserAllValue)) ||
                opvalue.
                        equals(translator.str("printbutton.return2acleditor",
                "Return to ACL Editor"))) {
            // Every cancel button and the error page's return button end here, so all of them
            // return to the main list.
            this.processMainPage(req, res);
        } else {
            // Any label that matches no branch, such as one translated under a different locale
            // than this request's, gets the generic resubmit error.
            this.errorMessage(req, res, translator.str("errormessage.fromform", "from Form"), translator.str("errormessage", "please go back and resubmit."));
        }
    }

    /**
     *
     * @param req HttpServletRequest
     * @param res HttpServletResponse
     * @exception ServletException
     * @exception IOException
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        // Unlike doPost, the session is read only after validateSession has passed, and only then
        // is the locale taken from it.
        if (!validateSession(req, res)) {
            return;
        }

        Locale locale =
                (Locale) req.getSession(false).getAttribute("login.locale");
        NCWTranslator translator = _tranFactory.getTranslator(locale, "acls");
        // Registered here too, because an error page can follow a GET as well.
        super.registerErrorValue(
                translator.str("printbutton.return2acleditor", errorReturnValue));

        // doGet reads no parameters itself, but any later getParameter call in this request will
        // decode as UTF-8.
        req.setCharacterEncoding("UTF-8");

        //has browser cached page ?
        setNoCache(res);

        // The same user and admin guards as doPost; a GET always lands on the main page.
        String username = getUserName(req, res);

        if (username == null) {
            return;
        }

        if (!isUserAdmin(req, res)) {
            return;
        }

        processMainPage(req, res);
    }

    /**
     *
     * @param req HttpServletRequest to get details
     * @param res HttpServletResponse
     * @exception ServletException
     * @exception IOException
     */
    public void processMainPage(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        Locale locale =
                (Locale) req.getSession(false).getAttribute("login.locale");
        NCWTranslator translator = _tranFactory.getTranslator(locale, "acls");

        // The content type is set before getWriter so the writer uses the encoding it implies.
        res.setContentType(InserterConstants.TEXT_HTML);
        PrintWriter out = res.getWriter();
        pageHeading(out, translator.str("page.title.accesscontrollisteditor", pageTitle), null);
        out.println(pageAction);
        out.println("<INPUT TYPE=hidden NAME=\"Op\" NAME=\"\">");
        out.println("<CENTER>");

        out.println(
                "<table border=0 cellpadding=1 cellspacing=0 class=\"bordersegmentTable\">");
        out.println("<tr><td class=\"borderSegment\">");

        out.println(
                "<TABLE BORDER=1 class=\"bordersegmentTable\" cellpadding=1 cellspacing=4>");
        out.println("<TR><TD ALIGN=CENTER class=\"borderSegment\">");
        // The list is named ACLS; processModifyACL and processDeleteACL read the selected entry
        // under that name and report an error when nothing was selected.
        out.println("<SELECT NAME=ACLS SIZE=\"" + getFormSelectSize() +
                "\" WIDTH=\"" + getFormSelectWidth() +
                "\" style=\"width:" + getFormSelectWidth() + ";\">");
        // Names are escaped in both the value and the text; for example a&b is written as a&amp;b,
        // and the browser decodes it, so the submitted value is a&b again.
        String[] acls = aclmanager.getAcls();
        for (int n = 0; n < acls.length; n++) {
            out.println("<OPTION VALUE=\"" + escapeHtml(acls[n]) + "\">" + escapeHtml(acls[n]) +
                    "</OPTION>");
        }
        out.println("</SELECT>");
        out.println("</TD>");
        out.println("<TD valign=top class=\"borderSegment\">");
        out.println("<TABLE>");

        out.println("<TR><TD ALIGN=CENTER WIDTH=\"50%\" class=\"borderSegment\">");
        // The onclick script sets Op to the translated label and submits form 0; doPost matches
        // the label with the same key and default.
        out.println(
                "<INPUT TYPE=button VALUE=\"" +
                translator.str("value.createacl", createValue) +
                "\" onclick=\"document.forms[0].elements['Op'].value='" +
                translator.str("value.createacl", createValue) +
                "'; submit();\" WIDTH=\"150\" style=\"width:150;\">");
        out.println("</TD></TR><TR><TD ALIGN=CENTER width=\"50%\" class=\"borderSegment\">");
        out.println(
                "<INPUT TYPE=button VALUE=\"" +
                translator.str("value.modifyacl", modifyValue) +
                "\" onclick=\"document.forms[0].elements['Op'].value='" +
                translator.str("value.modifyacl", modifyValue) +
                "'; submit();\" WIDTH=\"150\" style=\"width:150;\">");
        out.println("</TD></TR><TR><TD ALIGN=CENTER width=\"50%\" class=\"borderSegment\">");
        out.println(
                "<INPUT TYPE=button VALUE=\"" +
                translator.str("value.deleteacl", deleteValue) +
                "\" onclick=\"document.forms[0].elements['Op'].value='" +
                translator.str("value.deleteacl", deleteValue) +
                "'; submit();\" WIDTH=\"150\" style=\"width:150;\">");
        out.println("</TD></TR>");

        // The help row appears only when the superclass asks for it.
        if (this.helpButtonRequired()) {
            out.println("<TR><TD class=\"borderSegment\">&nbsp;</TD></TR><TR><TD align=center class=\"borderSegment\" width =\"50%\">");
            writeHelpButton(out, "/help/webtop/nco-webtop.htm#nco_webtop/introduction_access_control_editor.htm",
                            null, 150, translator);
            out.print("</TD></TR>");
        }
        out.println("</TABLE>");
        out.println("</TD></TR>");

        out.println(
                "<tr><td colspan=2 class=\"borderSegment\"><p></td></tr>");
        out.println(
                "<TR><TD COLSPAN=2 ALIGN=CENTER valign=middle class=\"borderSegment\">");
        // Opens the user-selection page via processSelectUser; the label is matched in doPost
        // under printbutton.deleteuserfromalllists.
        out.println(
                "<INPUT TYPE=button VALUE=\"" +
                translator.str("printbutton.deleteuserfromalllists",
                delUserAllValue) +
                "\" onclick=\"document.forms[0].elements['Op'].value='" +
                translator.str("printbutton.deleteuserfromalllists", delUserAllValue) +
                "'; submit();\">");
        out.println("</TD></TR>");

        // The return button, when required, submits the inherited returnValue, which doPost routes
        // to the admin menu.
        if (returnButtonRequired()) {
            out.println("<TR><TD COLSPAN=2 ALIGN=CENTER class=\"borderSegment\">");
            this.writeReturnButton(out);
            out.println("</TD></TR>");
        }

         out.println("</td></tr></TABLE>");

        out.println("</TABLE>");
        out.println("</FORM></CENTER></BODY></HTML>");
        // Closing the writer ends the response; callers write nothing after this method.
        out.close();
    }

    /** Start Creating an ACL (only create page is returned) */
    private void processCreateACL(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        Locale locale =
                (Locale) req.getSession(false).getAttribute("login.locale");
        NCWTranslator translator = _tranFactory.getTranslator(locale, "acls");

        res.setContentType(InserterConstants.TEXT_HTML);
        PrintWriter out = res.getWriter();
        // The second heading argument is the sub-heading for this step; the main page passes null
        // there.
        pageHeading(out, translator.str("page.title.accesscontrollisteditor", pageTitle), translator.str("pageheading.createacl", createValue));
        out.println(pageAction);
        this.makeAclForm(OP_CREATE, out, null, translator.str("formheading.enternewacldetails", "Enter new ACL details below"), translator.str("value.createnewacl", creatingValue), translator.str("printbutton.cancelnewacl", cancelCreateValue), translator);
        out.close();
    }

    /** Start Editing the users on the ACL */
    private void processModifyACL(HttpServletRequest req,
                                  HttpServletResponse res)
            throws ServletException, IOException {
        Locale locale =
                (Locale) req.getSession(false).getAttribute("login.locale");
        NCWTranslator translator = _tranFactory.getTranslator(locale, "acls");

        String acl = req.getParameter("ACLS");
        // No ACL was selected in the main list, so there is nothing to edit.
        if (acl == null) {
            this.errorMessage(req, res, translator.str("errormessage.whilemodifyingacl", _errorModify), translator.str("errormessage.needtoselectacl", "You need to select an ACL to modify."));
            return;
        }

        res.setContentType(InserterConstants.TEXT_HTML);
        PrintWriter out = res.getWriter();
        pageHeading(out, translator.str("page.title.accesscontrollisteditor", pageTitle), translator.str("pageheading.modifyacl", modifyValue));
        out.println(pageAction);

        // No base button is passed, because the modify layout writes its own Add and Remove
        // buttons; the cancel slot gets the return-to-editor label, which doPost maps to the main
        // page.
        this.makeAclForm(OP_MOD, out, acl, translator.str("makeaclform.modify.acl.details", "Modify ACL Details"), null, translator.str("printbutton.return2acleditor", errorReturnValue), translator);
        out.close();
    }

    /** Confirm ACL Deletion */
    private void processDeleteACL(HttpServletRequest req,
                                  HttpServletResponse res)
            throws ServletException, IOException {
        String acl = req.getParameter("ACLS");
        Locale locale =
                (Locale) req.getSession(false).getAttribute("login.locale");
        NCWTranslator translator = _tranFactory.getTranslator(locale, "acls");

        if (acl == null) {
            this.errorMessage(req, res, translator.str("errormessage.whiledeletingacl", _errorDelete), translator.str("errormessage.havenotselectedaclfordeletion", "You have not selected an ACL for deletion."));
            return;
        }

        // From here to the end of makeAclForm the page is built, so no error page can be written
        // afterwards in this request.
        res.setContentType(InserterConstants.TEXT_HTML);
        PrintWriter out = res.getWriter();
        pageHeading(out, translator.str("page.title.accesscontrollisteditor", pageTitle), translator.str("pageheading.deleteacl", "Delete_ACL"));
        out.println(pageAction);

        this.makeAclForm(OP_DEL, out, acl, translator.str("makeaclform.confirmdelete", "Please confirm you want to delete this ACL"), translator.str("value.deletethisacl", deletingValue), translator.str("value.canceldelete", cancelDeleteValue), translator);
        out.close();
    }

    /** Confirm deletion of a user from all ACLS
     */
    private void processDelUserAllACLs(HttpServletRequest req,
                                       HttpServletResponse res)
            throws ServletException, IOException {
        // The selection page uses a single-choice list named USERS, so one user name is read; with
        // nothing chosen it is null.
        String user = req.getParameter("USERS");
        Locale locale =
                (Locale) req.getSession(false).getAttribute("login.locale");
        NCWTranslator translator = _tranFactory.getTranslator(locale, "acls");

        if (user == null) {
            this.errorMessage(req, res, translator.str("errormessage.whiledeletinguserfromacls", _errorUserDelete), translator.str("errormessage.havenotselecteduser", "You have not selected a User."));
            return;
        }

        res.setContentType(InserterConstants.TEXT_HTML);
        PrintWriter out = res.getWriter();
        pageHeading(out, translator.str("page.title.accesscontrollisteditor", pageTitle), translator.str("pageheading.deleteuserfromallacls", "Delete User from all ACLs"));
        out.println(pageAction);

        // The user name goes into makeAclForm's aclname slot; the OP_DELUSER branch treats it as a
        // user and writes it back as the hidden USER field.
        this.makeAclForm(OP_DELUSER, out, user, translator.str("makeaclform.confirmyouwantdeletethisuserfromallacls", "Please confirm you want to delete this User from all ACLs"), translator.str("value.confdeluserallvalue.confirm", confDelUserAllValue), translator.str("value.confdeluserallvalue.cancel", cancelDelUserAllValue), translator);
        out.close();
    }

    /**
     *  Pops up user selection menu for delete all Users
     */
    private void processSelectUser(HttpServletRequest req,
                                   HttpServletResponse res)
            throws ServletException, IOException {
        res.setContentType(InserterConstants.TEXT_HTML);
        Locale locale =
                (Locale) req.getSession(false).getAttribute("login.locale");
        NCWTranslator translator = _tranFactory.getTranslator(locale, "acls");

        PrintWriter out = res.getWriter();
        pageHeading(out, translator.str("page.title.accesscontrollisteditor", pageTitle), translator.str("pageheading.selectusertoremove", "<BR>Select User to remove from all ACLs"));
        out.println(pageAction);

        // The cancel label here is the same key as on the confirmation page; both route to the
        // main page.
        this.makeAclForm(OP_SELECT, out, null, translator.str("makeacleform.selectusertodeletefromallacls", "Please select the user to delete from all ACLs"), translator.str("value.deletethisuser", deleteUserAllValue), translator.str("value.confdeluserallvalue.cancel", cancelDelUserAllValue), translator);
        out.close();
    }

    /** Escapes HTML special characters in a value written into the page. */
    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        // The buffer is sized to the input length as a starting capacity. It grows when entities
        // are added, so for example "a&b" of length 3 becomes "a&amp;b" of length 7.
        StringBuffer escaped = new StringBuffer(text.length());
        // Each character is examined once; only the five listed cases are replaced and every other
        // character, including non-ASCII text, is copied unchanged.
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            switch (ch) {
                case '&':
                    escaped.append("&amp;");
                    break;
                case '<':
                    escaped.append("&lt;");
                    break;
                case '>':
                    escaped.append("&gt;");
                    break;
                case '"':
                    escaped.append("&quot;");
                    break;
                case '\'':
                    escaped.append("&#39;");
                    break;
                default:
                    escaped.append(ch);
            }
        }
        return escaped.toString();
    }

    /**  This method deals with creating/modifying/deleting ACLS
     *
     * @param operation determines operation.
     * @param out Output stream for the Page
     * @param aclname Name of the ACL
     * @param heading Heading to be used for Page
     * @param basebutton a button to be created
     * @param cancelbutton the cancel button shown next to basebutton
     */
    private void makeAclForm(int operation, PrintWriter out, String aclname,
                             String heading, String basebutton,
                             String cancelbutton, NCWTranslator translator) {
        out.println("<CENTER>");
        // Every layout submits through this hidden field, which the button scripts fill before
        // calling submit.
        out.println("<INPUT TYPE=hidden NAME=\"Op\" VALUE=\"\">");
        // Create layout: one empty ACLS text field, the base and cancel buttons, and an optional
        // help button.
        if (operation == OP_CREATE) {
            out.println(
                    "<table border=0 cellpadding=1 cellspacing=0 class=\"bordersegmentTable\">");
            out.println("<tr><td class=\"borderSegment\">");

            out.println(
                    "<TABLE BORDER=1 class=\"bordersegmentTable\" cellpadding=1 cellspacing=4>");

            out.println("<tr><td class=\"borderSegment\">");

            out.println(
                    "<TABLE BORDER=0 class=\"bordersegmentTable\" cellpadding=1 cellspacing=4>");

            // heading
            out.println(
                    "<TR><TD COLSPAN=3 class=\"borderSegment\"><P ALIGN=CENTER class=\"borderSegment\"><B>" +
                    heading + "</B></TD></TR>");
            out.println("<TR><TD COLSPAN=3 class=\"borderSegment\"><P class=\"borderSegment\"></TD></TR>");

            // task specific input
            out.println("<tr><td colspan=3 align=center class=\"borderSegment\">");
            out.println("<table border=0><tr><td align=center class=\"borderSegment\">");
            out.print(
                    "<TR><TD class=\"borderSegment\"><P ALIGN=right class=\"borderSegment\">");
            out.print(translator.str("tableheader.aclname", "ACL Name:"));

            out.println(
                    "</TD>");
            // Submitted as ACLS, the same name the other pages use for the selected ACL, so after
            // doCreateACL succeeds processModifyACL can open the new ACL without another
            // parameter.
            out.println(
                    "<TD class=\"borderSegment\"><INPUT TYPE=text class=\"textfield\" NAME=\"ACLS\" VALUE=\"\">");
            out.println("</td></tr></table>");
            out.println("</TD></TR>");
            out.println("<TR><TD COLSPAN=3 class=\"borderSegment\"><P class=\"borderSegment\"></TD></TR>");

            // buttons
            out.println("<TR><TD class=\"borderSegment\"><CENTER>");

            out.println(
                    "<INPUT TYPE=button VALUE=\"" + basebutton +
                    "\" onclick=\"document.forms[0].elements['Op'].value='" +
                    basebutton +
                    "'; submit();\" WIDTH=\"150\" style=\"width:150;\">");
            out.println("</TD>");
            out.print("<TD class=\"borderSegment\"><CENTER>");
            out.println(
                    "<INPUT TYPE=button VALUE=\"" + cancelbutton +
                    "\" onclick=\"document.forms[0].elements['Op'].value='" +
                    cancelbutton +
                    "'; submit();\" WIDTH=\"150\" style=\"width:150;\">");
            out.println("</TD>");
            if (this.helpButtonRequired()) {
                out.println("<TD align=center class=\"borderSegment\">");
                writeHelpButton(out, "/help/webtop/nco-webtop.htm#nco_webtop/access_control_list_editor_page_create_acl_button.htm", null, 150, translator);
                out.print("</TD>");
            }
            out.println("</TR>");
            out.println("</TABLE>");
            out.println("</td></TR>");
            out.println("</TABLE>");
            out.println("</td></TR>");
            out.println("</TABLE>");

        } else if (operation == OP_MOD) {
            out.println(
                    "<table border=0 cellpadding=1 cellspacing=0 class=\"bordersegmentTable\">");
            out.println("<tr><td class=\"borderSegment\">");
            out.println(
                    "<TABLE BORDER=1 class=\"bordersegmentTable\" cellpadding=1 cellspacing=4>");

            out.println("<tr><td class=\"borderSegment\">");
            out.println(
                    "<TABLE BORDER=0 class=\"bordersegmentTable\" cellpadding=1 cellspacing=4>");

            // heading
            out.println(
                    "<TR><TD COLSPAN=3 align=center class=\"borderSegment\"><b>" +
                    heading + "</b></TD></TR>");
            out.println(
                    "<TR><TD COLSPAN=3 class=\"borderSegment\"><P class=\"borderSegment\"></TD></TR>");
            // Display the ACL we're editing
            out.println(
                    "<TR><TD COLSPAN=3 ALIGN=CENTER class=\"borderSegment\">");

            out.println(translator.str("tableheader.aclname", "ACL Name: "));

            // The hidden ACLS field lets Add and Remove, and the re-rendered page after them, know
            // which ACL is being edited.
            out.println(
                    "<INPUT TYPE=hidden NAME=\"ACLS\" VALUE=\"" + escapeHtml(aclname) +
                    "\">" + escapeHtml(aclname));
            out.println("</TD></TR>");

            // column headings
            out.println("<TR><TH ALIGN=CENTER class=\"borderSegment\">");
            out.println(translator.str("tableheader.allusers", "All Users"));
            out.println(
                    "</TH><th>&nbsp;</th><TH ALIGN=CENTER>");
            out.println(translator.str("tableheader.aclusers", "ACL Users"));
            out.println(
                    "</TH></TR>");
            // select box
            out.println(
                    "<TR><TD WIDTH=50% ALIGN=CENTER class=\"borderSegment\">");
            // A multi-select named USERS; doAddUserACL reads every chosen value with
            // getParameterValues.
            out.println("<SELECT multiple SIZE=10 NAME=\"USERS\" WIDTH=\"" +
                        180 + "\" style=\"width:" + 180 + ";\">");
            // users holds the display texts and userNames the submitted names; both are indexed by
            // n below, so the two arrays must have the same length and order.
            String[] users = userbox.getUsers(translator);
            String[] userNames = userbox.getUserNames(translator);
            String[] aclusers = aclmanager.getUsers(aclname);
            // Lists only users not already on the ACL. For example, with userNames [alice, bob]
            // and ACL members [bob], only alice is offered on the left.
            for (int n = 0; n < userNames.length; n++) {
                boolean found = false;
                String user = userNames[n];
                // The inner scan over all members is done for each user, so the cost grows with
                // users times members.
                for (int i = 0; i < aclusers.length; i++) {
                    if (aclusers[i].equals(user)) {
                        found = true;
                    }
                }
                if (found == false) {
                    out.println("<OPTION VALUE=\"" + escapeHtml(user) + "\">" + escapeHtml(users[n]));
                }
            }
            out.println("</SELECT>");

            out.println("</TD>");
            out.println("<TD valign=top class=\"borderSegment\">");
            out.println("<table border=0 cellspacing=3>");
            out.println("<tr><TD ALIGN=CENTER class=\"borderSegment\">");
            // The Add and Remove labels use the same keys and defaults as doPost, so clicks on
            // them are dispatched correctly.
            out.println(
                    "<INPUT TYPE=button VALUE=\"" +
                    translator.str("printbutton.add", "Add >>") +
                    "\" onclick=\"document.forms[0].elements['Op'].value='" +
                    translator.str("printbutton.add", "Add >>") +
                    "'; submit();\" WIDTH=\"100\" style=\"width:100;\">");
            out.println("</td></tr>");
            out.println("<tr><TD ALIGN=CENTER class=\"borderSegment\">");
            out.println(
                    "<INPUT TYPE=button VALUE=\"" +
                    translator.str("printbutton.remove", "<< Remove") +
                    "\" onclick=\"document.forms[0].elements['Op'].value='" +
                    translator.str("printbutton.remove", "<< Remove") +
                    "'; submit();\" WIDTH=\"100\" style=\"width:100;\">");
            out.println("</td></tr>");
            out.println("</table></td>");
            out.println("<TD WIDTH=50% ALIGN=CENTER>");
            // Named ACLUSERS and read by doDelUserACL. Its options have no value attribute, so the
            // browser submits each option's text, which after entity decoding is the member name.
            out.println("<SELECT  multiple SIZE=10 NAME=\"ACLUSERS\" WIDTH=\"" +
                        180 + "\" style=\"width:" + 180 + ";\">");

            for (int n = 0; n < aclusers.length; n++) {
                out.println("<OPTION>" + escapeHtml(aclusers[n]));
            }
            out.println("</SELECT>");
            out.println("</TD></tr>");

            // cancel Button
            out.println(
                    "<tr><td colspan=2 class=\"borderSegment\"><p class=\"borderSegment\"></td></tr>");
            out.println(
                    "<tr><td colspan=3 align=center class=\"borderSegment\"><table cellspacing=3>");
            out.println("<tr><TD ALIGN=CENTER class=\"borderSegment\">");
            // This cancel slot receives the return-to-editor label from processModifyACL, which
            // doPost routes to the main page.
            out.println(
                    "<INPUT TYPE=button VALUE=\"" + cancelbutton +
                    "\" onclick=\"document.forms[0].elements['Op'].value='" +
                    cancelbutton +
                    "'; submit();\" WIDTH=\"180\" style=\"width:180;\">");
            out.println("</td>");

            if (this.helpButtonRequired()) {
                out.println("<TD align=center class=\"borderSegment\">");
                writeHelpButton(out, "/help/webtop/nco-webtop.htm#nco_webtop/access_control_list_editor_page_modify_acl_button.htm", null, 180, translator);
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
            out.println(
                    "<table border=0 cellpadding=1 cellspacing=0 class=\"bordersegmentTable\">");
            out.println("<tr><td class=\"borderSegment\">");
            out.println(
                    "<TABLE BORDER=1 class=\"bordersegmentTable\" cellpadding=1 cellspacing=4>");
            out.println("<tr><td class=\"borderSegment\">");
            out.println(
                    "<TABLE BORDER=0 class=\"bordersegmentTable\" cellpadding=1 cellspacing=4>");

            // heading
            out.println(
                    "<TR><TD COLSPAN=3 align=center class=\"borderSegment\"><B class=\"borderSegment\">" +
                    heading + "</B></TD></TR>");
            out.println("<TR><TD COLSPAN=3 class=\"borderSegment\"><P class=\"borderSegment\"></TD></TR>");
            out.print(
                    "<TR><TD COLSPAN=3 class=\"borderSegment\" ALIGN=CENTER>");
            out.print(translator.str("tableheader.aclname", "ACL Name:"));
            out.println(" <B>");
            out.println(escapeHtml(aclname) +
                        "</B><INPUT TYPE=hidden NAME=\"ACLS\" VALUE=\"" +
                        escapeHtml(aclname) + "\"</TD></TR>");

            // column headings
            out.println("<TR><TD COLSPAN=3 class=\"borderSegment\"><P class=\"borderSegment\"></TD></TR>");
            out.println(
                    "<TR><TD COLSPAN=3 class=\"borderSegment\" ALIGN=CENTER>");
            // Add a table for listing views, maps and users
            out.println(
                    "<TABLE BORDER=1 class=\"bordersegmentTable\" CELLSPACING=2 CELLPADDING=2>");
            out.print("<TR><TD VALIGN=TOP ALIGN=CENTER class=\"borderSegment\"><B>");
            out.print(translator.str("makeaclform.usersonthisacl",
                                     "Users on this ACL"));
            out.println("</B></td>");
            out.print(
                    "<TD VALIGN=TOP ALIGN=CENTER class=\"borderSegment\"><B>");
            out.print(translator.str("makeaclform.viewsusingthisacl",
                                     "Views using this ACL"));
            out.println("</B></td>");
            out.print(
                    "<TD VALIGN=TOP ALIGN=CENTER class=\"borderSegment\"><B>");
            out.print(translator.str("makeaclform.mapsusingthisacl", "Maps using this ACL"));
            out.
                    println("</B></td>");
            out.println("</tr>");
            // Add the users
            out.println("<tr><td class=\"bordersegmentTable\">");
            // An empty member array prints None; otherwise members are listed only when isValid
            // still confirms them on this ACL.
            String[] users = aclmanager.getUsers(aclname);
            if (users.length == 0) {
                out.println(translator.str("users.none", "None"));
                out.println("<BR>");
            } else {
                for (int n = 0; n < users.length; n++) {
                    // list only users still valid on this ACL
                    if (aclmanager.isValid(aclname, users[n])) {
                        out.println(escapeHtml(users[n]) + "<BR>");
                    }
                }
            }
            // Add the views
            out.println("</td><td class=\"bordersegmentTable\">");
            // A null result prints None; a non-null array is listed name by name.
            String[] views = viewbox.getViewsUsingACL(aclname);
            if (views != null) {
                for (int n = 0; n < views.length; n++) {
                    out.println(escapeHtml(views[n]) + "<BR>");
                }
            } else {
                out.println(translator.str("views.none", "None ") );
                out.println("<BR>");
            }
            // Add the maps
            out.println("</td><td class=\"bordersegmentTable\">");
            // Handled in the same way as the views above: null prints None, otherwise each map
            // name is listed.
            String[] maps = mapbox.getMapsUsingACL(aclname);
            if (maps != null) {
                for (int n = 0; n < maps.length; n++) {
                    out.println(escapeHtml(maps[n]) + "<BR>");
                }
            } else {
                out.println(translator.str("maps.none", "None "));
                out.println("<BR>");
            }
            // End the table
            out.println("</TD></TR></TABLE>");

            out.println("</TD></TR>");
            out.println("<TR><TD COLSPAN=3><P></TD></TR>");

            // The delete button appears only when both lookups returned null; otherwise the text
            // asks for the ACL to be removed from maps and views first, and only cancel is
            // offered.
            if ((maps == null) && (views == null)) {
                out.println(
                        "<TR><TD ALIGN=CENTER class=\"borderSegment\">");
                out.println(
                        "<INPUT TYPE=button VALUE=\"" + basebutton +
                        "\" onclick=\"document.forms[0].elements['Op'].value='" +
                        basebutton +
                        "'; submit();\" WIDTH=\"150\" style=\"width:150;\">");
                out.println("</TD>");

            } else {
                out.println("<TR><TD class=\"borderSegment\">");
                out.println(
                        translator.str("maps.removeaclfrommaps", "Please remove ACL from all Maps and Views before Deletion"));
                out.println("</TD>");
            }

            // The cancel button is written in both cases, so the user can always get back to the
            // main page.
            out.print("<TD ALIGN=CENTER class=\"borderSegment\">");
            out.println(
                    "<INPUT TYPE=button VALUE=\"" + cancelbutton +
                    "\" onclick=\"document.forms[0].elements['Op'].value='" +
                    cancelbutton +
                    "'; submit();\" WIDTH=\"150\" style=\"width:150;\">");
            out.println("</TD>");
            if (this.helpButtonRequired()) {
                out.println("<TD align=center class=\"borderSegment\">");
                writeHelpButton(out, "/help/webtop/nco-webtop.htm#nco_webtop/access_control_list_editor_page_delete_acl_button.htm", null, 150, translator);

                out.print("</TD>");
            }
            out.println("</TR>");
            out.println("</TABLE>");
            out.println("</td></tr></table>");

             out.println("</td></tr></table>");
        } else if (operation == OP_DELUSER) {
            // Show the user name and list of ACLs it is on
            String user = aclname;
            // All ACLs are fetched and each is tested below for membership of this user.
            String[] acls = aclmanager.getAcls();

            out.println(
                    "<table border=0 cellpadding=1 cellspacing=0 class=\"bordersegmentTable\">");
            out.println("<tr><td class=\"borderSegment\">");
            out.println(
                    "<TABLE BORDER=1 class=\"bordersegmentTable\" cellpadding=1 cellspacing=4>");

            out.println("<tr><td class=\"borderSegment\">");
            out.println(
                    "<TABLE BORDER=0 class=\"bordersegmentTable\" cellpadding=1 cellspacing=4>");
            // heading
            out.println(
                    "<TR><TD COLSPAN=2 align=center class=\"borderSegment\"><B>" +
                    heading + "</B></TD></TR>");
            out.println("<TR><TD COLSPAN=2 class=\"borderSegment\"><P class=\"borderSegment\"></TD></TR>");
            out.println(
                    "<TR><TD COLSPAN=2 ALIGN=CENTER class=\"borderSegment\">");
            out.
                    println(
                            "<TABLE BORDER=1 CELLPADDING=2 CELLSPACING=2>");
            // column headings
            out.println("<TR><TH class=\"borderSegment\">");
            // The name is escaped before it fills the {0} placeholder of the translated heading,
            // since format inserts it as it is.
            Object[] userarg = {escapeHtml(user)};
            // The hidden field is named USER, singular, and is what doDelUserAllACL reads; the
            // selection page's list was named USERS.
            out.println(
                    "<INPUT TYPE=hidden NAME=\"USER\" VALUE=\"" + escapeHtml(user) +
                    "\">");
            out.println(
                    translator.format("acls.containinguser",
                     "ACLs containing user {0}",
                      userarg) +
                    "</TH></TR>");
            out.println("<TR><TD ALIGN=CENTER class=\"borderSegment\">");
            // list every ACL the user is on
            for (int n = 0; n < acls.length; n++) {
                // An ACL is listed only when isValid reports the user on it; a user on no ACL gets
                // an empty cell.
                if (aclmanager.isValid(acls[n], user)) {
                    out.println(escapeHtml(acls[n]) + "<BR>");
                }
            }
            out.println("</TD></TR></TABLE>");

            out.println("<TR><TD COLSPAN=2 class=\"borderSegment\"><P class=\"borderSegment\"></TD></TR>");

            // buttons
            out.println("<tr><td align=center class=\"borderSegment\"><table>");
            out.println("<TR><TD ALIGN=CENTER class=\"borderSegment\">");
            // The base button carries the Confirm label, which doPost sends to doDelUserAllACL.
            out.println(
                    "<INPUT TYPE=button VALUE=\"" + basebutton +
                    "\" onclick=\"document.forms[0].elements['Op'].value='" +
                    basebutton +
                    "'; submit();\" WIDTH=\"100\" style=\"width:100;\">");
            out.println("</TD>");
            out.print("<TD ALIGN=CENTER class=\"borderSegment\">");
            out.println(
                    "<INPUT TYPE=button VALUE=\"" + cancelbutton +
                    "\" onclick=\"document.forms[0].elements['Op'].value='" +
                    cancelbutton +
                    "'; submit();\" WIDTH=\"100\" style=\"width:100;\">");
            out.println("</TD>");
            if (this.helpButtonRequired()) {
                out.println("<TD align=center class=\"borderSegment\">");
                writeHelpButton(out, "/help/webtop/nco-webtop.htm#nco_webtop/select_user_to_remove_from_all_acls_page_deleting_a_user_from_all_lists.htm", null, 100, translator);

                out.print("</TD>");
            }
            out.println("</TR>");
            out.println("</tr></td></table>");

            out.println("</TABLE>");
            out.println("</tr></td></table>");

            out.println("</tr></td></table>");
        } else if (operation == OP_SELECT) {
            // put up a list of all of the Users to remove
            out.println(
                    "<table border=0 cellpadding=1 cellspacing=0 class=\"bordersegmentTable\">");
            out.println("<tr><td class=\"borderSegment\">");
            out.println(
                    "<TABLE BORDER=1 class=\"bordersegmentTable\" cellpadding=1 cellspacing=4>");
            out.println("<tr><td class=\"borderSegment\">");
            out.println(
                    "<TABLE BORDER=0 class=\"bordersegmentTable\" cellpadding=1 cellspacing=4>");

            // heading
            out.println(
                    "<TR><TD COLSPAN=2 align=center class=\"borderSegment\" ><B>" +
                    heading + "</B></TD></TR>");
            out.println("<TR><TD COLSPAN=2 class=\"borderSegment\"><P class=\"borderSegment\"></TD></TR>");

            // show population to be selected *
            out.println("<TR>");
            out.println(
                    "<TD ALIGN=CENTER COLSPAN=2 class=\"borderSegment\"><SELECT SIZE=10 NAME=\"USERS\">");
            // The same parallel arrays as in the modify layout: userNames becomes the submitted
            // value and users the visible text at the same index.
            String[] users = userbox.getUsers(translator);
            String[] userNames = userbox.getUserNames(translator);
            for (int n = 0; n < userNames.length; n++) {
                out.println("<OPTION value =\"" + escapeHtml(userNames[n]) + "\">" + escapeHtml(users[n]));
            }
            out.println("</SELECT></TD></TR>");

            out.println("<TR><TD COLSPAN=2 class=\"borderSegment\"><P class=\"borderSegment\"></TD></TR>");

            // buttons
            out.println("<tr><td align=center class=\"borderSegment\"><table>");
            out.println("<TR><TD ALIGN=CENTER class=\"borderSegment\">");
            // The base button carries the "Delete this User" label, which doPost sends to
            // processDelUserAllACLs.
            out.println(
                    "<INPUT TYPE=button VALUE=\"" + basebutton +
                    "\" onclick=\"document.forms[0].elements['Op'].value='" +
                    basebutton +
                    "'; submit();\" WIDTH=\"120\" style=\"width:120;\">");
            out.println("</TD>");
            out.print("<TD ALIGN=CENTER class=\"borderSegment\">");
            out.println(
                    "<INPUT TYPE=button VALUE=\"" + cancelbutton +
                    "\" onclick=\"document.forms[0].elements['Op'].value='" +
                    cancelbutton +
                    "'; submit();\" WIDTH=\"120\" style=\"width:120;\">");
            out.println("</TD>");
            if (this.helpButtonRequired()) {
                out.println("<TD align=center class=\"borderSegment\">");
                this.writeHelpButton(out, "/help/webtop/nco-webtop.htm#nco_webtop/access_control_list_editor_page_delete_a_user_from_all_lists_button.htm", null, 120, translator);

                out.print("</TD>");
            }
            out.println("</TR>");
            out.println("</tr></td></table>");

            out.println("</TABLE>");
             out.println("</tr></td></table>");

            out.println("</tr></td></table>");
        } else {
            // Any other operation code writes the name, a hidden aclname field and the two buttons
            // in a minimal row.
            out.println(
                    "<TD class=\"borderSegment\">" + escapeHtml(aclname) +
                    "<INPUT TYPE=hidden NAME=\"aclname\" VALUE=\"" + escapeHtml(aclname) +
                    "\"</TD></TR>");
            out.println("<TR><TD COLSPAN=2 class=\"borderSegment\"><P class=\"borderSegment\"></TD></TR>");
            // buttons
            out.println("<TR><TD ALIGN=CENTER class=\"borderSegment\">");
            out.println(
                    "<INPUT TYPE=button VALUE=\"" + basebutton +
                    "\" onclick=\"document.forms[0].elements['Op'].value='" +
                    basebutton +
                    "'; submit();\" WIDTH=\"120\" style=\"width:120;\">");
            out.println("</TD>");
            out.print("<TD ALIGN=CENTER class=\"borderSegment\">");
            out.println(
                    "<INPUT TYPE=button VALUE=\"" + cancelbutton +
                    "\" onclick=\"document.forms[0].elements['Op'].value='" +
                    cancelbutton +
                    "'; submit();\" WIDTH=\"120\" style=\"width:120;\">");
            out.println("</TD></TR>");
            out.println("</TABLE>");
        }

        // Every branch ends here, so callers only need to close the writer after this method
        // returns.
        out.println("</CENTER>");
        out.println("</FORM></BODY></HTML>");
    }

    /** This completes the creation of the ACL */
    private void doCreateACL(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        String newname = req.getParameter("ACLS");
        Locale locale =
                (Locale) req.getSession(false).getAttribute("login.locale");
        NCWTranslator translator = _tranFactory.getTranslator(locale, "acls");
        // A null name means the form field was missing, which is reported as a form-reading
        // problem rather than as an invalid name.
        if (newname != null) {
            // Space, comma and double quote are checked in that order, and the first one found
            // decides the message; for example "my,acl x" is rejected for the space.
            int v = newname.indexOf(" ");
            if (v > -1) {
                this.errorMessage(req, res, translator.str("errormessage.whilecreatingacl", _errorCreate), translator.str("errormessage.aclnamecantcontainspace", "An ACL name cannot contain a space."));
                return;
            }
            v = newname.indexOf(",");
            if (v > -1) {
                this.errorMessage(req, res, translator.str("errormessage.whilecreatingacl", _errorCreate), translator.str("errormessage.aclnamecantcontaincomma", "An ACL name cannot contain a comma (,)."));
                return;
            }
            v = newname.indexOf("\"");
            if (v > -1) {
                this.errorMessage(req, res, translator.str("errormessage.whilecreatingacl", _errorCreate), translator.str("errormessage.aclnamecannotcontainquotes", "An ACL name cannot contain quotes (\")."));
                return;
            }
            // Checked after the character tests, so an empty string, which contains none of them,
            // is rejected here with length 0; "a" is rejected and "ab" passes.
            if (newname.length() < 2) {
                this.errorMessage(req, res, translator.str("errormessage.whilecreatingacl", _errorCreate), translator.str("errormessage.requestedaclnamemustbemorethanonechar", "The requested ACL name must be more than 1 character long."));
                return;
            }
            try {
                // The manager may still refuse a name that passed these checks; its exception
                // message is shown to the user as the error detail.
                aclmanager.createACL(newname);
            } catch (AclException acle) {
                this.errorMessage(req, res, translator.str("errormessage.whilecreatingacl", _errorCreate), acle.getMessage());
                return;
            }
        } else {
            this.errorMessage(req, res, translator.str("errormessage.whilecreatingacl", _errorCreate), translator.str("errormessage.problemreadingtheformvaluessubmitted", _problemValues));
            return;
        }
        // processModifyACL reads the same ACLS parameter, so the newly created, still empty ACL
        // opens in the membership editor.
        processModifyACL(req, res);
    }

    /** This attaches users to and ACL when adding Users*/
    private void doAddUserACL(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {

        Locale locale =
                (Locale) req.getSession(false).getAttribute("login.locale");
        NCWTranslator translator = _tranFactory.getTranslator(locale, "acls");
        String name = req.getParameter("ACLS");
        String[] users = req.getParameterValues("USERS");
        // getParameterValues returns null when no option was chosen, so pressing Add with nothing
        // selected ends in the form-reading error.
        if ((name == null) || (users == null)) {
            this.errorMessage(req, res, translator.str("errormessage.whilemodifyingacl", _errorModify), translator.str("errormessage.problemreadingtheformvaluessubmitted", _problemValues));
            return;
        }
        // Each user is added separately, and a failure for one is logged without stopping the
        // rest. A user already on the ACL is logged as such, and a save failure is logged with the
        // ACL name.
        for (int i = 0; i < users.length; i++) {
            String username = users[i];
            try {
                aclmanager.addUserToACL(name, username);
            } catch (UserException ufe) {
                LogFile.
                        println(username + " already in " + name);
            } catch (IOException io) {
                LogFile.
                        println("Error: Acls: " + name +
                                " caused IOException when saving");
            }
        }
        // The page is rendered again even when some additions failed; the failures appear only in
        // the log file.
        processModifyACL(req, res);
    }

    /** This deletes users from ACL list*/
    private void doDelUserACL(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {

        Locale locale =
                (Locale) req.getSession(false).getAttribute("login.locale");
        NCWTranslator translator = _tranFactory.getTranslator(locale, "acls");
        String name = req.getParameter("ACLS");
        String[] users = req.getParameterValues("ACLUSERS");
        // With no member selected, ACLUSERS is absent and the request ends in the form-reading
        // error.
        if ((name == null) || (users == null)) {
            this.errorMessage(req, res, translator.str("errormessage.whilemodifyingacl", _errorModify), translator.str("errormessage.problemreadingtheformvaluessubmitted", _problemValues));
            return;
        }
        // As with adding, each removal is attempted on its own; a missing user or a save failure
        // is logged and the loop continues.
        for (int i = 0; i < users.length; i++) {
            String token = users[i];
            try {
                aclmanager.removeUserFromACL(name, token);
            } catch (UserException unfe) {
                LogFile.
                        println("Error: Acls: " + name +
                                " user not found when removing");
            } catch (IOException io) {
                LogFile.
                        println("Error: Acls: " + name +
                                " caused IOException when saving after removing User");
            }
        }
        // The page is rendered again after the loop, even when some removals failed, so it shows
        // the membership as stored.
        processModifyACL(req, res);
    }

    /** This deletes user from all ACLs */
    private void doDelUserAllACL(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        Locale locale =
                (Locale) req.getSession(false).getAttribute("login.locale");
        NCWTranslator translator = _tranFactory.getTranslator(locale, "acls");
        String user = req.getParameter("USER");
        // A missing USER field means the request did not come from the confirmation page, so
        // nothing is removed.
        if (user == null) {
            this.errorMessage(req, res, translator.str("errormessage.whilemodifyingacl", _errorModify), translator.str("errormessage.problemreadingtheformvaluessubmitted", _problemValues));
            return;
        }
        // One manager call removes the user from every list; the main page is shown afterwards.
        aclmanager.removeUserFromAllACLs(user);
        processMainPage(req, res);
    }

    /** This completes the deletion of an ACL*/
    private void doDeleteACL(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        Locale locale =
                (Locale) req.getSession(false).getAttribute("login.locale");
        NCWTranslator translator = _tranFactory.getTranslator(locale, "acls");
        String delname = req.getParameter("ACLS");
        // The views-and-maps check is made only when the confirmation page is rendered; this
        // method deletes the named ACL directly.
        if (delname != null) {
            aclmanager.deleteACL(delname);
        } else {
            this.errorMessage(req, res, translator.str("errormessage.whiledeletingacl", _errorDelete), translator.str("errormessage.problemreadingtheformvaluessubmitted", _problemValues));
            return;
        }
        processMainPage(req, res);
    }

    /**
     *
     * @return String
     */
    public String getServletInfo() {
        return "ACL Admin Servlet";
    }

}
