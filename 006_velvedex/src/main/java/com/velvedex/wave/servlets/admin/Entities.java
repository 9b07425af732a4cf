/*
 * Serves the admin pages for editing entities, entity groups and the default view, writing each
 * page as HTML straight to the response writer. doGet and doPost resolve a translator from the
 * session locale, then check the session, the user name and admin rights in that order. doPost
 * then dispatches on the posted Op value, either to a process method that renders a form or to a
 * do method that changes the EntityEngine, saves it and renders the next page. Each form's buttons
 * put a translated label into the hidden Op field and submit, and doPost compares Op against the
 * same translated labels. The key and default pair used for a button must therefore match on both
 * sides. Entity, view and map data come from the engine, view box and map box singletons.
 */
package com.velvedex.wave.servlets.admin;

import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.NCWRelationalDataSource;
import com.velvedex.ncw.datasource.db.NCWFieldAddress;
import com.velvedex.ncw.datasource.db.NCWFieldDes;
import com.velvedex.ncw.datasource.db.NCWTableReference;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.entity.CantModifyEntityException;
import com.velvedex.wave.entity.DeleteDependEntityException;
import com.velvedex.wave.entity.EntityEngine;
import com.velvedex.wave.entity.EntityException;
import com.velvedex.wave.entity.NoSuchEntityException;
import com.velvedex.wave.map.MapBox;
import com.velvedex.wave.servlets.InserterConstants;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;
import com.velvedex.wave.view.ViewBox;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Session validation, user lookup, admin checks, error pages, headings and the help and return
 * buttons are inherited; this class adds the entity-specific pages and the dispatch between them.
 */
public class Entities extends NCOAdminServlet
{
    /**
     * Singletons shared by every request this servlet handles; all entity and group changes go
     * through entityengine and are persisted with saveEntities or saveGroup.
     */
    EntityEngine entityengine = EntityEngine.getInstance();
    ViewBox viewbox = ViewBox.getInstance();
    MapBox mapbox = MapBox.getInstance();

    /**
     * Each method asks this factory for the "Entities" bundle under the locale stored in the
     * session as "login.locale".
     */
    private NCWTranslatorFactory _tranFactory =
                                 NCWTranslatorFactory.getInstance();

    /**
     * English titles for error pages, passed as the second argument to translator.str alongside a
     * lookup key.
     */
    private static String _errorAdd = "while adding Entity";
    private static String _errorModify = "while modifying Entity";
    private static String _errorDelete = "while deleting Entity";
    private static String _errorViewModify = "while modifying View";
    private static String _errorMainPage = "while getting Entities";
    private static String _errorDeleteGroup = "while deleting Group";
    private static String _problemValues =
            "There was a problem reading the form values submitted.";
    private static final String _logFileMessage =
            "Exception in entities form: ";
    /**
     * The array index is the type code the add form posts as entitytype: 0 for filtered, 1 for
     * dependent. makeAddEntityForm writes translated labels into this shared static array before
     * printing it.
     */
    static String [] entityTypeStrings =
            { "Filtered", "Dependent" };
    static String [] addOrDelStrings =
            { "Add", "Delete" };
    private static String pageTitle = "Entity Editor";

    /**
     * Opening form tag that posts back to this servlet; it is printed after the page heading and
     * is also handed to the superclass in init.
     */
    private static String pageAction = "<FORM action=./Entities METHOD=POST>";
    private static String _ADD_VALUE = "Add Entity";
    private static String _MODIFY_VALUE = "Modify Entity";
    private static String _DELETE_VALUE = "Delete Entity";
    private static String _DELETE_GROUP_VALUE = "Delete Group";
    private static String _DEFAULT_CHANGE_VALUE = "Modify Default View";

    private static String _GROUP_FILTER_VALUE = "Select Entity Group: ";
    private static String _ALL_GROUPS = "&lt;All Entities&gt;";
    /**
     * Option value of the "all entities" entry in the group select; getGroupName turns it into
     * null and getEntities then lists every entity.
     */
    private static String _ALL_SELECTED = "ALL SELECTED";

    static String _ENTITY_VIEW_LABEL = "View";
    static String _ENTITY_NAME_LABEL = "Name";
    static String _ENTITY_TYPE_LABEL = "Type";
    static String _ENTITY_GROUP_LABEL = "Group";

    static String _ADDING_ENTITY_VALUE = "Add This Entity";
    static String _CHANGE_TYPE_VALUE = "Change " + _ENTITY_TYPE_LABEL + "";
    static String _MODIFYING_ENTITY_VALUE = "Modify This Entity";
    static String cancelValue = "Cancel";
    static String deletingEntityValue = "Delete This Entity";
    static String deletingGroupValue = "Delete This Group";
    static String errorReturnValue = "Return to Entity Editor";
    static String addButtonValue = "Add >>";
    static String deleteButtonValue = "<< Remove";
    /**
     * Option value for the default view; doModifyEntity maps it to null before saving, and
     * makeModifyEntityForm preselects the default option when the stored view equals it.
     */
    private static String _DEFAULT_STRING = "default";
    private static String _HTML_DEFAULT = "&lt;default&gt;";
    private static final String _EMPTY_STRING = "";
    /**
     * Display label only; the option it labels carries the literal value ADD_NEW_GROUP, which the
     * page script, processMainPage and doAddEntity test for.
     */
    private static String _ADD_NEW_GROUP = "&lt;Add New Group&gt;";

    /**
     * Table whose fields feed the metric "of" select, used by both getFieldNames and
     * writeMetricComponents.
     */
    private static final NCWTableReference _tableReference =
        new NCWTableReference("alerts","status");

    /**
     * Runs the superclass initialisation first, then publishes this servlet's form tag through the
     * inherited pageAction field.
     */
    public void init(ServletConfig config) throws ServletException
    {
        super.init(config);

        super.pageAction = pageAction;
    }

    /**
     * Handles GET by rendering the main entity list once the session, user and admin checks pass.
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException
    {
        // getSession(false) does not create a session; without one the JVM default locale is used
        // for the translator.
        HttpSession session = req.getSession(false);

        Locale locale = null;
        if ( session != null )
        {
            locale = (Locale)session.getAttribute("login.locale");
        }
        else
        {
            locale = Locale.getDefault();
        }

        NCWTranslator translator = _tranFactory.getTranslator(locale,"Entities");
        // The inherited error-return label is overwritten on every request, so it holds the label
        // for the locale of the most recent request.
        super.errorReturnValue = translator.str("return.entity.editor", errorReturnValue);
        // The request encoding has to be set before any parameter is read, or non-ASCII form
        // values would be decoded with the container default.
        req.setCharacterEncoding("UTF-8");
        setNoCache(res);
        
	// Checks run in order and any failing one ends the request before any page is rendered here.
	if (!validateSession(req, res)) return;

        String username = getUserName(req, res);

	if (null == username)
	    return;

        if (!isUserAdmin(req, res))
        {
            return;
        }
        processMainPage(req, res);
    } // doGet

    /**
     * Handles every form submission from these pages, choosing the action from the posted Op and
     * Change values.
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException
    {

        HttpSession session = req.getSession(false);
        // Same locale rule as doGet: the session's "login.locale" when a session exists, otherwise
        // the JVM default.
        NCWTranslator translator = _tranFactory.getTranslator(session != null ? (Locale)session.getAttribute("login.locale") : Locale.getDefault(),"Entities");
        super.errorReturnValue = translator.str("return.entity.editor", errorReturnValue);
        req.setCharacterEncoding("UTF-8");
    	setNoCache(res);
        
	if (!validateSession(req, res)) return;

        req.getServletPath();

        String username = getUserName(req, res);

	if (null == username)
	    return;


	if (!isUserAdmin(req, res))
	    return;

        // The main page carries a hidden Change field and an Op field that starts empty; the other
        // pages do not write a Change field.
        String changevalue = req.getParameter("Change");
        String value = req.getParameter("Op");

        // Taken when a select on the main page submits the form by its onChange handler, because
        // Op is still empty then. This includes the group filter select, so switching groups also
        // passes through doModifyDefault and writes back whichever view is currently selected.
        if ((changevalue != null)
            && ((value == null) || (value.equals("")))
            && (changevalue.equals(translator.str("modify.default.view", _DEFAULT_CHANGE_VALUE))))
        {
            doModifyDefault(req, res);
            return;
        }

        // A missing Op means the submission did not come from one of these forms, so an error page
        // is shown instead.
        if (value == null)
        {
            errorMessage(req, res, translator.str("error.with.form.submission", "with form submission"), translator.str("problem.reading.form", _problemValues));
            return;
        }
        else if (value.equals(translator.str("add.value", _ADD_VALUE)))
        {
            // Add button on the main page: shows the blank add form.
            processAddEntity(req, res);
        }
        else if (value.equals(translator.str("modify.value", _MODIFY_VALUE)))
        {
            // Modify button on the main page: shows the modify form for the entity selected in the
            // list.
            processModifyEntity(req, res);
        }
        else if (value.equals(translator.str("delete.entity", _DELETE_VALUE)))
        {
            // Delete button on the main page: shows the delete confirmation with maps and
            // dependents that use the entity.
            processDeleteEntity(req, res);
        }
        else if (value.equals(translator.str("delete.group", _DELETE_GROUP_VALUE)))
        {
            // First step of group deletion, which shows a confirmation page.
            checkDeleteGroup(req, res);
        }
        else if (value.equals(translator.str("delete.thisgroup", deletingGroupValue)))
        {
            // Confirmed group deletion from the confirmation page.
            doDeleteGroup(req, res);
        }
        else if (value.equals(translator.str("modify.default.view", _DEFAULT_CHANGE_VALUE)))
        {
            doModifyDefault(req, res);
        }
        else if (value.equals(returnValue))
        {
            // returnValue is an inherited label for the return button; matching it leaves the
            // editor for the admin menu.
            gotoAdminMenuURL(req, res);
            return;
        }
        else if (value.equals(translator.str("add.entity.value", _ADDING_ENTITY_VALUE)))
        {
            // Submit from the add form: validate, create and save the entity, then show its modify
            // form.
            doAddEntity(req, res);
        }
        else if (value.equals(translator.str("modify.entity.value", _MODIFYING_ENTITY_VALUE)))
        {
            // Submit from the modify form: save the filter or dependency settings, then show the
            // main page.
            doModifyEntity(req,res);
        }
        else if (value.equals(translator.str("add.action", addButtonValue)))
        {
            // Add >> and << Remove on a dependent entity's modify form change its dependencies
            // immediately and redisplay that form.
            doAddDependentEntities(req, res);
        }
        else if (value.equals(translator.str("remove.action", deleteButtonValue)))
        {
            doDeleteDependentEntities(req, res);
        }
        else if (value.equals(translator.str("delete.thisentity", deletingEntityValue)))
        {
            // Confirmed deletion from the delete confirmation page.
            doDeleteEntity(req, res);
        }
        else if ((value.equals(translator.str("cancel.value", cancelValue)))
                 || (value.equals(translator.str("return.entity.editor", errorReturnValue))))
        {
            // Cancel and the error page's return button both go back to the main list. An Op
            // matching none of these labels produces no output.
            processMainPage(req, res);
        }
    } // doPost


    public String getServletInfo()
    {
        return "Entity Admin Servlet";
    }//getServletInfo



    /**
     * Heading used only by the add form. Besides the title it writes a script that enables the
     * newGroupName text box only while the entitygroup select holds ADD_NEW_GROUP. Both elements
     * exist only on the add form.
     */
    public void addEntityPageHeading(PrintWriter out, String pageTitle, String title)
    {
        out.print("<HTML><head><TITLE>" + pageTitle);
        if (title != null)
        {
            out.print(" - " + title);
        }
        out.println("</TITLE>");
        out.println("<script language=\"JavaScript\">");
        out.println("function setSelectOptions()");
        out.println("{");
        out.println("  var groupName = document.forms[0].elements[\"newGroupName\"];");
        out.println("  var newGroup = document.forms[0].elements[\"entitygroup\"].value;");

        out.println("  if (newGroup == \"ADD_NEW_GROUP\")");
        out.println("  {");
        out.println("  groupName.disabled = false;");
	out.println("  }");
	out.println("  else");
	out.println("  {");
        out.println("  groupName.disabled = true;");
        out.println("  }");
        out.println("}");
        out.println("</script>");
        out.println("<link rel=stylesheet TYPE=\"text/css\" href=\"/Admin/stylesheets/admin/style.css\" title=\"Default\">");
        out.println("</head>");
        // Running the script on load makes the text box state match the group that the form
        // preselected.
        out.println("<body onLoad=\"setSelectOptions()\">");
        out.print("<H2>" + pageTitle);
        if (title != null)
        {
            out.print(" - " + title);
        }
        out.println("</H2>");
        out.println("<HR>");
    } // addEntityPageHeading




    //////////////////////  MAIN FORM
    public void processMainPage(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException
    {
        // need to set ContentType
        NCWTranslator translator = _tranFactory.getTranslator((Locale)req.getSession(false).getAttribute("login.locale"),"Entities");
        // Renders the main page: group filter, default-view select, entity list and action
        // buttons. getSession(false) above assumes the session already checked by doGet or doPost.
        res.setContentType(InserterConstants.TEXT_HTML);

        PrintWriter out = res.getWriter();
        pageHeading(out, translator.str("page.title", pageTitle), null);
        out.println(pageAction);
        String[] entities = null;
        // Group names for the filter select; printGroupSelection is called only when this is
        // non-null.
        String[] groups = entityengine.getGroups();
        // "group" comes from the main page filter; "entitygroup" is the name of the add form's
        // select, used when Cancel on that form leads here.
        String group = req.getParameter("group");
        String action = req.getParameter("Op");
        if (group == null)
            group = req.getParameter("entitygroup");

        // Empty Op, so an onChange submit of either select reaches the Change branch of doPost,
        // while the buttons below fill Op before submitting.
        out.println("<INPUT TYPE=hidden NAME=\"Op\" VALUE=\"\">");
        out.println("<CENTER>");
        out.println("<table border=0 cellpadding=1 cellspacing=0 class=\"bordersegmentTable\">");
	out.println("<tr><td class=\"borderSegment\">");
	out.println("<TABLE BORDER=1 class=\"bordersegmentTable\" cellpadding=1 cellspacing=4>");

        out.println("<tr><td colspan=2 class=\"borderSegment\"><p class=\"borderSegment\"></td></tr>");

        out.println("<tr><td align=left class=\"borderSegment\">" + translator.str("select.entity.group", _GROUP_FILTER_VALUE) + "</td><td class=\"borderSegment\">");
        out.println("<input type=hidden name=\"groupfilter\" value=\"" + translator.str("select.entity.group", _GROUP_FILTER_VALUE) + "\">");
        // Changing the group submits the whole form, which redraws this page with the chosen group
        // as the "group" parameter.
        out.println("<select name=group onChange=submit() WIDTH=\"150\" style=\"width:150;\">");

        if (groups != null)
        {
            printGroupSelection(out, groups, group, translator);
        }

        out.println("</select>");
	out.println("</td>");

        out.println("</tr>");
        out.println("<TR><TD align=left class=\"borderSegment\">" + translator.str("prompt.modify.default.view", "Modify Default View:") + "</td><td class=\"borderSegment\">");

        // The view equal to this name is preselected in the VIEWS select below.
        String defaultview = entityengine.getDefaultView();

        // Present on every submit of this page; doPost only acts on it when Op is still empty.
        out.println("<INPUT TYPE=HIDDEN NAME=\"Change\" VALUE=\"" + translator.str("modify.default.view", _DEFAULT_CHANGE_VALUE) + "\">");
        out.println("<SELECT NAME=VIEWS onChange=submit() WIDTH=\"150\" style=\"width:150;\">");
        String[] views = viewbox.getViews();


        if (views != null)
            for (int n = 0; n < views.length; n++)
            {
                // Option values are written unquoted, with the view name used as both value and
                // label.
                if (views[n].equals(defaultview))
                {
                    out.println("<OPTION VALUE=" + views[n] + " SELECTED>" + views[n]);
                }
                else
                {
                    out.println("<OPTION VALUE=" + views[n] + ">" + views[n]);
                }
            }

        out.println("</SELECT>");
        out.println("</TD></TR>");
        out.println("<tr><td colspan=2 class=\"borderSegment\"><p class=\"borderSegment\"></td></tr>");
        out.println("<TR><TD class=\"borderSegment\">");
        // Cancelling the add form while "Add New Group" was chosen posts ADD_NEW_GROUP as the
        // group, which names no real group, so the list falls back to the default group.
        if (group != null && group.equals("ADD_NEW_GROUP")
            && action != null && action.equals(translator.str("cancel.value", cancelValue)))
        {
            group = "<default>";
        }
        // printEntityList writes the entity select and returns the names it listed; an empty
        // result here can trigger the group-delete button below.
        entities = printEntityList(out, group, req, res);
        out.println("</TD>");
        out.println("<TD VALIGN=TOP class=\"borderSegment\">");
	out.println("<TABLE width=\"100%\">");
        out.println("<TR><TD class=\"borderSegment\">");   // Add button
        out.println("<INPUT TYPE=button VALUE=\"" + translator.str("add.value", _ADD_VALUE) + "\" onclick=\"document.forms[0].elements['Op'].value='" + translator.str("add.value", _ADD_VALUE) + "'; submit();\" WIDTH=\"150\" style=\"width:150;\">");
        out.println("</TD></TR>");
        // An empty, existing group without sub-groups only offers deletion
	if ( (group != null && entities.length == 0)
	&&   !(entityengine.groupHasSubGroups(group))
	&&   !(group.equals("<default>"))
	&&   (entityengine.hasGroup(group)))
        {
            // The Delete Group button leads to checkDeleteGroup, which only shows a confirmation
            // page, so nothing is removed from here directly.
            out.println("<TR><TD width=\"50%\" class=\"borderSegment\">");
            out.println("<INPUT TYPE=button VALUE=\"" + translator.str("delete.group", _DELETE_GROUP_VALUE) + "\" onclick=\"document.forms[0].elements['Op'].value='" + translator.str("delete.group", _DELETE_GROUP_VALUE) + "'; submit();\" WIDTH=\"150\" style=\"width:150;\">");
	}
	else
	{
	    out.println("<TR><TD width=\"50%\" class=\"borderSegment\">");
	    out.println("<INPUT TYPE=button VALUE=\"" + translator.str("modify.value", _MODIFY_VALUE) + "\" onclick=\"document.forms[0].elements['Op'].value='" + translator.str("modify.value", _MODIFY_VALUE) + "'; submit();\" WIDTH=\"150\" style=\"width:150;\">");
            out.println("</TD></TR><TR><TD class=\"borderSegment\">");
	    out.println("<INPUT TYPE=button VALUE=\"" + translator.str("delete.entity", _DELETE_VALUE) + "\" onclick=\"document.forms[0].elements['Op'].value='" + translator.str("delete.entity", _DELETE_VALUE) + "'; submit();\" WIDTH=\"150\" style=\"width:150;\">");
            out.println("</TD></TR>");
            // Help and return buttons appear only when the inherited settings ask for them.
            if (helpButtonRequired())
            {
                out.println("<TR><TD class=\"borderSegment\"></TD></TR><TR><TD class=\"borderSegment\">");
                writeHelpButton(out, "/help/webtop/nco-webtop.htm#nco_webtop/introduction_entity_editor.htm", null, 150, translator);
                out.println("</TD></TR>");
            }
	}

	out.println("</TABLE>");
        out.println("</TD></TR>");
        out.println("<TR><TD COLSPAN=2 class=\"borderSegment\">");
        out.println("&nbsp;");
        out.println("</TD></TR>");
        if (returnButtonRequired())
        {
            out.println("<tr><td ALIGN=CENTER COLSPAN=2 class=\"borderSegment\">");
            writeReturnButton(out);
            out.println("</td></tr>");
        }
	out.println("</TD></TR></TABLE>");
	out.println("</TABLE>");
        out.println("</FORM></CENTER></BODY></HTML>");
        // Closing the writer ends the response, so nothing may be written after this method
        // returns.
        out.close();
    }


    //////////// ADDFORM STUFF ////////
    private void processAddEntity(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException
    {
        // Renders the blank add form, preselecting the group that was chosen on the main page.
        NCWTranslator translator = _tranFactory.getTranslator((Locale)req.getSession(false).getAttribute("login.locale"),"Entities");
        res.setContentType(InserterConstants.TEXT_HTML);
        String group = req.getParameter("group");
        PrintWriter out = res.getWriter();
        // Uses addEntityPageHeading rather than pageHeading because this form needs the group text
        // box script.
        addEntityPageHeading(out, translator.str("page.title", pageTitle), translator.str("add.value", _ADD_VALUE));
        out.println(pageAction);
        makeAddEntityForm(out, group, translator);
        out.close();
    } // processAddEntity



    ////////////   MODIFYFORM STUFF
    private void processModifyEntity(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException
    {
        // Renders the modify form for the entity named in ENTITIES. It is reached from the main
        // page and again after Add >> or << Remove have changed a dependent entity's list.
        NCWTranslator translator = _tranFactory.getTranslator((Locale)req.getSession(false).getAttribute("login.locale"),"Entities");
        // ENTITIES is the main page list selection, or the hidden field the modify form writes, so
        // both routes name the entity the same way.
        String entity = req.getParameter("ENTITIES");
        String metricLabel = req.getParameter("metric");
        String group = " ";

        // No entity selected in the main list gives an error page before any output is written.
        if (entity == null)
        {
            errorMessage(req, res, translator.str("error.modifying.entity", _errorModify), translator.str("select.modify.entity", "Please select an entity to modify."));
            return;
        }
        try
        {
            // An unknown entity name ends here with the engine's message shown on an error page.
            group = entityengine.getEntityGroup(entity);
        }
        catch (NoSuchEntityException NSEntEx)
        {
            NSEntEx.printStackTrace();
            errorMessage(req, res, translator.str("error.modifying.entity", _errorModify), NSEntEx.getMessage());
            return;
        }

        res.setContentType(InserterConstants.TEXT_HTML);
        PrintWriter out = res.getWriter();

        pageHeading(out, translator.str("page.title", pageTitle), translator.str("modify.value", _MODIFY_VALUE));
        out.println(pageAction);

        // The type code chooses the filter layout (0) or the dependency layout (1) in
        // makeModifyEntityForm.
        int type = entityengine.getEntityType(entity);
        String view = "default";
        String operationType = req.getParameter("Op");
        // Coming from the main page's Modify button, the stored view is shown. On a redisplay
        // after Add >> or << Remove, the view posted in VIEWS is kept, so an unsaved choice
        // survives the round trip.
        if (translator.str("modify.value", _MODIFY_VALUE).equals(operationType))
        {
            try
            {
                view = entityengine.getEntityViewSetting(entity);
            }
            catch (Exception e)
            {
                    errorMessage(req, res, translator.str("error.modifying.entity", _errorModify), e.getMessage());
            }
        }
        else
        {
            view = req.getParameter("VIEWS");
        }

        // No close here; makeModifyEntityForm ends the page with printPanelEndTags.
        makeModifyEntityForm(out, entity, group, type, metricLabel, translator, view);
    } // processModifyEntity




    /**
     * Opens the centred panel of three nested tables used by the add, modify and delete forms;
     * printPanelEndTags closes the same three tables plus the form, body and html.
     */
    private void printPanelStartTags(PrintWriter out, String heading)
    {
        out.println("<CENTER>");
        // Each form gets its own empty Op field, which its buttons fill through
        // document.forms[0].elements['Op'] before submitting.
        out.println("<input type=\"hidden\" name=\"Op\" value=\"\">");
        out.println("<table border=0 cellpadding=1 cellspacing=0 class=\"bordersegmentTable\">");
	out.println("\t<tr><td class=\"borderSegment\">");
	out.println("\t\t<TABLE BORDER=1 class=\"bordersegmentTable\" cellpadding=1 cellspacing=4>");
	out.println("\t\t\t<tr><td class=\"borderSegment\">");

	out.println("\t\t\t\t\t<table border=\"0\" class=\"bordersegmentTable\">");
        out.println("<TR><TH COLSPAN=\"2\" ALIGN=\"CENTER\" class=\"borderSegment\"><B>" + heading + "</B></TH></TR>");
        out.println("\t\t\t\t\t\t<TR><TD COLSPAN=2>&nbsp;</TD></TR>");
    }

    /**
     * Must be paired with printPanelStartTags, since it closes exactly the three tables that
     * method opens.
     */
    private void printPanelEndTags(PrintWriter out)
    {
        out.println("</td></tr></table>");
        out.println("</td></tr></table>");
        out.println("</td></tr></table>");
        out.println("</CENTER>");
        out.println("</FORM></BODY></HTML>");

    }


    /**
     * Writes the add form's fields: name, type, group with a new-group box, view, metric settings,
     * and then the Add, Cancel and optional Help buttons.
     */
    private void makeAddEntityForm(PrintWriter out, String entitygroup, NCWTranslator translator)
    {

        printPanelStartTags(out, translator.str("enter.entity.details", "Enter new entity details below"));


        out.println("\t\t\t\t\t\t<TR><TD ALIGN=\"right\" class=\"borderSegment\">" + translator.str("name.label", _ENTITY_NAME_LABEL) + ":</TD>");
        out.println("\t\t\t\t\t\t<TD class=\"borderSegment\"><INPUT TYPE=text class=\"textfield\" NAME=\"entityname\" VALUE=\"\"></TD></TR>");

        out.println("\t\t\t\t\t\t<TR><TD ALIGN=\"right\" class=\"borderSegment\">" + translator.str("type.label", _ENTITY_TYPE_LABEL) + ":</TD>");
        out.println("\t\t\t\t\t\t<TD class=\"borderSegment\"><SELECT NAME=entitytype>");

        // Option values are the indexes 0 and 1, which doAddEntity parses back with
        // Integer.parseInt; "Filtered" (0) is preselected.
        for (int n = 0; n < entityTypeStrings.length; n++)
        {

            // Both labels are refreshed on each pass, so the static array ends up holding the
            // labels of the current locale.
            entityTypeStrings[0] = translator.str("entity.type.string.filtered", "Filtered");
            entityTypeStrings[1] = translator.str("entity.type.string.dependent", "Dependent");

            out.print("<option VALUE=" + n);
            if (n == 0)
            {
                out.print(" SELECTED");
            }
            out.print(">");
            out.println(entityTypeStrings[n]);
        }
        out.println("</SELECT></TD></TR>");

        out.println("\t\t\t\t\t\t<tr><td align=\"right\" class=\"borderSegment\">" + translator.str("group.label", _ENTITY_GROUP_LABEL) + ":</p></td>");
        out.println("\t\t\t\t\t\t<td class=\"borderSegment\"><select name=entitygroup onChange=\"setSelectOptions()\">");
        // Listed first so a new group can be chosen; its value is what the page script and
        // doAddEntity test for.
        out.println("\t\t\t\t\t\t<option VALUE=ADD_NEW_GROUP>" + translator.str("html.add.new.group", _ADD_NEW_GROUP));
        String[] groups = entityengine.getGroups();
        for (int n = 0; n < groups.length; n++)
        {
            // When no specific group was chosen (null, empty, the all-entities label, "<default>"
            // or "ALL"), the default group is preselected. Otherwise the group equal to
            // entitygroup is preselected and every other group is listed unselected.
            if ((entitygroup == null)
                || (entitygroup.length() == 0)
                || (entitygroup.equals(translator.str("all.entities", _ALL_GROUPS)))
                || (entitygroup.equals("<default>"))
                || (entitygroup.equals("ALL")))
            {
               if ( groups[n].equals("<default>") )
               {
                    out.println("<option VALUE=\"<default>\" SELECTED>&lt;" + translator.str("entitygroup.default", "default") + "&gt;");
            }
            else
               {
                    out.println("<option VALUE=" + groups[n] + ">" + groups[n]);
                }
            }
            else if (entitygroup.equals(groups[n]))
            {
                // The chosen group is written with its quoted value and marked SELECTED.
                out.println("<option VALUE=\"" + entitygroup + "\" SELECTED>" + entitygroup);
            }
            else
            {
                if (groups[n].equals("<default>"))
                {
                    out.println("<option VALUE=\"<default>\">&lt;" + translator.str("default", "default") + "&gt;");
                }
                else
                {
                    out.println("<option VALUE=" + groups[n] + ">" + groups[n]);
                }
            }
        }
        out.println("</select>");
        // Only read by doAddEntity when ADD_NEW_GROUP is chosen; the page script disables it
        // otherwise, and disabled fields are not posted.
        out.println("<INPUT TYPE=text class=\"textfield\" name=newGroupName>");
        out.println("</td></tr>");


        out.println("\t\t\t\t\t\t\t<TR><TD ALIGN=\"right\" class=\"borderSegment\">" + translator.str("view.label", _ENTITY_VIEW_LABEL) + ":</TD>");
        out.println("\t\t\t\t\t\t\t<TD class=\"borderSegment\"><SELECT NAME=VIEWS>");
        String[] views = viewbox.getViews();

        // The default view is posted as the literal "default"; doAddEntity passes the posted value
        // on to the engine unchanged.
        out.println("<OPTION VALUE=\"default\">&lt;" + translator.str("default","default&gt;"));

        if (views != null)
        {
            for (int n = 0; n < views.length; n++)
            {
                out.println("<OPTION VALUE=" + views[n] + ">" + views[n]);
            }
        }
        out.println("</SELECT>");
        out.println("\t\t\t\t\t\t\t</TD></TR>");
        // A null entity name makes writeMetricComponents fall back to its built-in metric
        // defaults.
        writeMetricComponents(null, out, translator);
        out.println("\t\t\t\t\t\t\t\t<tr><td colspan=2 class=\"borderSegment\">&nbsp;</td></tr>");
	out.println("\t\t\t\t\t\t\t\t<tr><td align=center colspan=2 class=\"borderSegment\"><p>");
	out.println("\t\t\t\t\t\t\t\t\t<table border=\"0\" class=\"bordersegmentTable\">");
        out.println("\t\t\t\t\t\t\t\t\t<TR><TD ALIGN=CENTER class=\"borderSegment\">");
        // The button's label is the Op value doPost matches to reach doAddEntity.
        out.println("<INPUT TYPE=button VALUE=\"" + translator.str("add.entity.value", _ADDING_ENTITY_VALUE) + "\" onclick=\"document.forms[0].elements['Op'].value='" + translator.str("add.entity.value", _ADDING_ENTITY_VALUE) + "'; submit();\" WIDTH=\"150\" style=\"width:150;\">");
        out.println("\t\t\t\t\t\t\t\t\t</TD>");
        out.print  ("\t\t\t\t\t\t\t\t\t\t<TD ALIGN=CENTER class=\"borderSegment\">");
        out.println("<INPUT TYPE=button VALUE=\"" + translator.str("cancel.value", cancelValue) + "\" onclick=\"document.forms[0].elements['Op'].value='" + translator.str("cancel.value", cancelValue) + "'; submit();\" WIDTH=\"150\" style=\"width:150;\">");
        out.println("\t\t\t\t\t\t\t\t\t</TD>");
        if (helpButtonRequired())
        {
            out.println("\t\t\t\t\t\t\t\t<TD align=\"center\" class=\"borderSegment\">");
            writeHelpButton(out, "/help/webtop/nco-webtop.htm#nco_webtop/entity_editor_page_add_entity_button.htm", null, 150, translator);
            out.println("\t\t\t\t\t\t\t\t</TD>");
        }
        out.print  ("\t\t\t\t\t\t\t\t\t</TR>");
	out.println("\t\t\t\t\t\t\t\t</TD></table></tr>");

        printPanelEndTags(out);
    } // makeAddEntityForm


    /**
     * Writes the modify form. Name and group are shown read-only with hidden copies, and the view
     * is selectable. A filter text area (type 0) or two dependency lists with Add/Remove buttons
     * (type 1) follow, then metric settings and the Modify, Cancel and optional Help buttons.
     */
    private void makeModifyEntityForm(PrintWriter out, String entityname, String entitygroup, int type, String metricLabel, NCWTranslator translator, String entityview)
    {


        printPanelStartTags(out, translator.str("makemodifyentityform.modifyentitydetails", "Modify Entity Details"));
        out.println("<tr><td colspan=2 align=center><table border=0 class=\"borderSegmentTable\">");

	out.println("<TR><TD  class=\"borderSegment\" align=right>" + translator.str("name.label", _ENTITY_NAME_LABEL) + ":</TD>");
        // Both hidden fields carry the entity name: doModifyEntity and the dependency handlers
        // read ENTITIES, and entityname matches the add form's field name.
        out.println("<TD class=\"borderSegment\"><INPUT TYPE=HIDDEN NAME=\"ENTITIES\" VALUE=\"" + htmlEncode(entityname) + "\">");
        out.println("<INPUT TYPE=HIDDEN NAME=\"entityname\" VALUE=\"" + htmlEncode(entityname) + "\">" + htmlEncode(entityname) + "</TD></TR>");

        out.println("<tr><td class=\"borderSegment\" align=right>" + translator.str("group.label", _ENTITY_GROUP_LABEL) + ":</td>");
        // The group cannot be changed here; it is only carried as a hidden value, and "<default>"
        // is shown as an escaped &lt;default&gt; label.
        out.print  ("<td class=\"borderSegment\"><input type=hidden name=\"entitygroup\"");
        if (entitygroup.equals("<default>"))
        {
            out.println("value=\"" + htmlEncode(entitygroup) + "\">&lt;default&gt;</td></tr>");
        }
        else
        {
            out.println("value=\"" + htmlEncode(entitygroup) + "\">" + htmlEncode(entitygroup) + " </td></tr>");
        }

	out.println("<TR><TD class=\"borderSegment\" align=right>" + translator.str("view.label", _ENTITY_VIEW_LABEL) + ":</TD>");
        out.println("<TD class=\"borderSegment\"><SELECT NAME=VIEWS>");

        // The default option is selected when the entity's view is "default"; otherwise the
        // matching named view is selected in the loop below.
        if ((_DEFAULT_STRING.equals(entityview)))
        {
            	out.println("<OPTION VALUE=\"default\" SELECTED>&lt;" + translator.str("default", "default") + "&gt;");
        }
        else
        {
            	out.println("<OPTION VALUE=\"default\">&lt;" + translator.str("default", "default") + "&gt;");
        }

	String[] views = viewbox.getViews();

	if (views != null)
            for (int n = 0; n < views.length; n++)
            {
		if (views[n].equals(entityview))
		{
		    out.println("<OPTION VALUE=" + views[n] + " SELECTED >" + views[n]);
		}
		else
		{
		    out.println("<OPTION VALUE=" + views[n] + ">" + views[n]);
            }
	    }

        out.println("</SELECT>");
        out.println("</TD></TR>");

        out.println("<TR><TD class=\"borderSegment\" align=right>" + translator.str("type.label", _ENTITY_TYPE_LABEL) + ":</TD>");

        // The rest of the form depends on the entity type: 0 = filtered, 1 = dependent
        out.println("<TD class=\"borderSegment\" >");
        // Type 0 shows the stored filter in an editable text area; the posted "filter" field is
        // what doModifyEntity saves.
        if (type == 0)
        {
            String thefilter = "";
            try
            {
                // If the filter cannot be read, the form still renders with an empty filter and
                // the problem is logged.
                thefilter = entityengine.getEntityFilter(entityname, null);
            }
            catch (Exception e)
            {
                thefilter = "";
                LogFile.println(_logFileMessage + e.getMessage());
                Utility.debug(6, "Caught " + _logFileMessage + e.toString());
            }

            // The hidden type value steers doModifyEntity into its filter branch.
            out.println("<INPUT TYPE=HIDDEN NAME=\"entitytype\" VALUE=\"0\">filtered");
            out.println("</TD></TR>");
            out.println("<TR><TD valign=top class=\"borderSegment\" align=right>" + translator.str("filter.filter", "Filter:") + "</TD>");
            out.println("<TD class=\"borderSegment\">");

            // Text area size comes from the system properties entity.filterbox.columns and
            // entity.filterbox.rows, defaulting to 40 columns and 2 rows.
            out.print("<textarea cols=");
            out.print(System.getProperty("entity.filterbox.columns", "40"));
            out.print(" rows=");
            out.print(System.getProperty("entity.filterbox.rows", "2"));
            out.print(" NAME=\"filter\" VALUE=\"" + htmlEncode(thefilter) + "\">" + htmlEncode(thefilter) + "</textarea></td>");
            out.println("</td></tr></table>");


            writeMetricComponents(entityname, out, translator);
        }

        else if (type == 1)
        {
            // Type 1 shows two multi-select lists: entities that could be added as dependencies,
            // and the current dependencies.
            try
            {
                // A missing entity raises NoSuchEntityException, handled below by logging; the
                // lists are then left unfinished.
                String[] entities = entityengine.getEntityNames();
                String[] entitydependencies = entityengine.getEntityDependencies(entityname);

                out.println("<INPUT TYPE=HIDDEN NAME=\"entitytype\" VALUE=\"1\">dependent");
                out.println("</TD></TR>");
                out.println("</td></tr></table>");
                out.println("<tr><td colspan=2 class=\"borderSegment\">&nbsp;</td></tr>");
                out.println("<tr><td colspan=2 align=center class=\"borderSegment\">");
                out.println("<table border=0 class=\"bordersegmentTable\">");

                out.println("<TR><TD ALIGN=center class=\"borderSegment\">" + translator.str("available.entities.label", "Available Entities") + "</td>");
                out.println("<td class=\"borderSegment\"></td>");
                out.println("<TD ALIGN=CENTER class=\"borderSegment\">" + translator.str("current.dependencies.label", "Current Dependencies") + "</td>");
                out.println("</tr>");
                out.println("<tr><td class=\"borderSegment\">");
                out.println("<SELECT MULTIPLE NAME=ENTITIESToAdd SIZE=\"" + getFormSelectSize() + "\" width=\"" + getFormSelectWidth() + "\" style=\"width:" + getFormSelectWidth() + ";\">");
                // An entity is offered for adding unless it is the edited entity itself or already
                // a dependency. Example: entities A, B and C, editing A whose dependencies are B,
                // offers only C, while B appears in the right-hand list.
                if (entities != null)
                {
                    for (int i = 0; i < entities.length; i++)
                    {
                        boolean notDependency = true;
                        if (entitydependencies != null)
                        {
                            for (int j = 0; j < entitydependencies.length; j++)
                            {
                                if (entities[i].equals(entitydependencies[j]))
                                {
                                    notDependency = false;
                                }
                            }
                        }
                        if ((!entities[i].equals(entityname)) && (notDependency == true))
                        {
                    out.println("<OPTION VALUE=\"" + entities[i] + "\">" + entities[i]);
                }
                    }
                }
                out.println("</SELECT>");
                out.println("</TD>");

                // Add / Remove buttons
                out.println("<td valign=\"top\" class=\"borderSegment\">");
                out.println("<table cellpadding=\"3\">");

                out.print("<tr><TD ALIGN=CENTER class=\"borderSegment\">");
                // Add >> posts the ENTITIESToAdd selection to doAddDependentEntities, which saves
                // straight away.
                out.println("<INPUT TYPE=button VALUE=\"" + translator.str("add.action", addButtonValue) + "\" onclick=\"document.forms[0].elements['Op'].value='" + translator.str("add.action", addButtonValue) + "'; submit();\" WIDTH=\"100\" style=\"width:100;\">");
                out.print("</td></tr>");

                out.print("<tr><td class=\"borderSegment\">");
                out.println("<INPUT TYPE=button VALUE=\"" + translator.str("remove.action", deleteButtonValue) + "\" onclick=\"document.forms[0].elements['Op'].value='" + translator.str("remove.action", deleteButtonValue) + "'; submit();\" WIDTH=\"100\" style=\"width:100;\">");
                out.println("</TD></tr>");
                out.println("</table></td>");

                out.println("<td class=\"borderSegment\">");
                // The names selected here are what doDeleteDependentEntities removes, so this list
                // has to hold exactly the current dependencies.
                out.println("<SELECT MULTIPLE NAME=ENTITIESToDelete SIZE=\"" + getFormSelectSize() + "\" width=\"" + getFormSelectWidth() + "\" style=\"width:" + getFormSelectWidth() + ";\">");
                if (entitydependencies != null)
                {
                    for (int i = 0; i < entitydependencies.length; i++)
                    {
                        out.println("<OPTION VALUE=\"" + entitydependencies[i] + "\">" + entitydependencies[i]);
                    }
                }

                out.println("</SELECT>");
                out.println("</TD></TR>");
            }

            catch (NoSuchEntityException nsee)
            {
                nsee.printStackTrace();
                LogFile.println(_logFileMessage + nsee.getMessage());
                Utility.debug(6, "Caught No such entity " + _logFileMessage + nsee.toString());
            }
        out.println("</table>");

            out.println("<tr><td class=\"borderSegment\">&nbsp;</td></tr>");
            // Metric settings are prefilled from the entity's stored values.
            writeMetricComponents(entityname, out, translator);
	} // type == DEPENDENT

	out.println("</td></tr>");

	out.println("<tr><td align=center class=\"borderSegment\" colspan=2>&nbsp;");
	out.println("</td></tr>");
	out.println("<tr><td align=center class=\"borderSegment\" colspan=2>");
	out.println("<table border=\"0\" class=\"borderSegment\">");

        out.println("<TR><TD ALIGN=CENTER class=\"borderSegment\">");
        // This button's label is the Op value that routes to doModifyEntity.
        out.println("<INPUT TYPE=button VALUE=\"" + translator.str("modify.entity.value", _MODIFYING_ENTITY_VALUE) + "\" onclick=\"document.forms[0].elements['Op'].value='" + translator.str("modify.entity.value", _MODIFYING_ENTITY_VALUE) + "'; submit();\" WIDTH=\"150\" style=\"width:150;\">");
        out.println("</TD>");
        out.print("<TD ALIGN=CENTER class=\"borderSegment\">");
        out.println("<INPUT TYPE=button VALUE=\"" + translator.str("cancel.value", cancelValue) + "\" onclick=\"document.forms[0].elements['Op'].value='" + translator.str("cancel.value", cancelValue) + "'; submit();\" WIDTH=\"150\" style=\"width:150;\">");
        out.println("</TD>");
        if (helpButtonRequired())
        {
            out.println("<TD align=\"center\" class=\"borderSegment\">");
            writeHelpButton(out, "/help/webtop/nco-webtop.htm#nco_webtop/entity_editor_page_modify_entity_button.htm", null, 150, translator);
            out.println("</TD>");
        }
        out.print("</tr>");
	out.println("</table></tr>");

        printPanelEndTags(out);


    } // makeModifyEntityForm


    /**
     * Writes the delete confirmation: the entity name, the maps using it and the entities
     * dependent on it. The Delete button is offered only when nothing refers to the entity.
     */
    private void makeDeleteEntityForm(PrintWriter out, String entityname, NCWTranslator translator)
    {

        printPanelStartTags(out, translator.str("delete.group", translator.str("delete.entity", _DELETE_VALUE)));


        out.println("<TR><TD ALIGN=CENTER COLSPAN=2 class=\"borderSegment\">");
	out.println("<TABLE BORDER=0 CELLPADDING=3 CELLSPACING=3>");

        out.println("<TR><TD ALIGN=CENTER COLSPAN=2 class=\"borderSegment\">" + translator.str("name.label", _ENTITY_NAME_LABEL) + ": ");
	// Hidden ENTITIES carries the name to doDeleteEntity when the confirm button is pressed.
	out.println("<INPUT TYPE=hidden NAME=\"ENTITIES\" VALUE=\"" + htmlEncode(entityname) + "\"><B>" + htmlEncode(entityname) + "</B>");
	out.println("</TD></TR>");


        out.println("<TR><TD COLSPAN=2 ALIGN=CENTER class=\"borderSegment\">");
        out.println("<B>" + translator.str("entityedit.mapsusingentity", "Maps Using this Entity") + "</B><P class=\"borderSegment\">");

        String[] maps = null;
        // A null result from the map box is printed as the "None" label.
        maps = mapbox.getMapsUsingEntity(entityname);

        if (maps != null)
        {
            for (int n = 0; n < maps.length; n++)
                out.println(htmlEncode(maps[n]) + "<BR>");
        }
        else
            out.println(translator.str("no.maps", "None") + "<BR>");

        out.println("</TD></TR>");
        out.println("<TR><TD COLSPAN=2 ALIGN=CENTER class=\"borderSegment\">");
        out.println("<B>" + translator.str("dependent.entities", "The Entities dependent on this Entity") + "</B><P class\"borderSegment\">");

        // Names from getDependentEntities are listed; a null result prints "None".
        String[] dependents = entityengine.getDependentEntities(entityname);

        if (dependents != null)
        {
            for (int n = 0; n < dependents.length; n++)
                out.println(htmlEncode(dependents[n]) + "<BR>");
            out.println("</TD></TR>");
            out.println("</TABLE></TD></TR>");
            out.println("<TR><TD class=\"borderSegment\">&nbsp;</TD>");
        }
        else
        {
            out.println(translator.str("no.dependents", "None ") + "<BR>");
        out.println("</TD></TR>");
            out.println("</TABLE></TD></TR>");
        }

        out.println("<tr><td colspan=2 class=\"borderSegment\"><table><tr>");


        // Deletion is offered only when both lookups returned null; otherwise only Cancel is
        // shown, so the entity cannot be deleted from this page while it is referenced.
        if ((maps == null) && (dependents == null))
        {
            out.println("<TD ALIGN=\"center\" class=\"borderSegment\">");
            out.println("<INPUT TYPE=button VALUE=\"" + translator.str("delete.thisentity", deletingEntityValue) + "\" onclick=\"document.forms[0].elements['Op'].value='" + translator.str("delete.thisentity", deletingEntityValue) + "'; submit();\" WIDTH=\"150\" style=\"width:150;\">");
            out.println("</TD>");
            out.println("<TD ALIGN=\"center\" class=\"borderSegment\">");
            out.println("<INPUT TYPE=button VALUE=\"" + translator.str("cancel.value", cancelValue) + "\" onclick=\"document.forms[0].elements['Op'].value='" + translator.str("cancel.value", cancelValue) + "'; submit();\" WIDTH=\"150\" style=\"width:150;\">");
            out.println("</TD>");
        }
        else
        {
            out.println("<TR><TD class=\"borderSegment\">&nbsp;</TD></TR>");
            out.print("<TR><TD ALIGN=CENTER class=\"borderSegment\">");
            out.println("<INPUT TYPE=button VALUE=\"" + translator.str("cancel.value", cancelValue) + "\" onclick=\"document.forms[0].elements['Op'].value='" + translator.str("cancel.value", cancelValue) + "'; submit();\" WIDTH=\"150\" style=\"width:150;\">");
            out.println("</TD>");
        }

        if (helpButtonRequired())
        {
            out.println("<TD align=\"center\" class=\"borderSegment\">");
            writeHelpButton(out, "/help/webtop/nco-webtop.htm#nco_webtop/entity_editor_page_delete_entity_button.htm", null, 150, translator);
            out.println("</TD>");
        }

	out.println("</tr></table></td></tr>");

        printPanelEndTags(out);
    }

    /**
     * Writes the group delete confirmation, carrying the group name in a hidden "group" field for
     * doDeleteGroup.
     */
    private void makeDeleteEntityGroupForm(PrintWriter out, String entitygroup, NCWTranslator translator)
    {
	printPanelStartTags(out, translator.str("delete.group", _DELETE_GROUP_VALUE));

        out.println("<tr><td align=\"center\" class=\"borderSegment\">");
        out.println("<table align=\"center\" border=\"0\">");
        out.println("<tr><td align=\"center\" class=\"borderSegment\">");
        out.println("<B>" + translator.str("confirm.delete.group", "Are you sure you wish to delete this group?") + "</B>");
        out.println("</td></tr>");
        out.println("<tr><td align=\"center\" class=\"borderSegment\">");
        out.println("&nbsp;");
        out.println("</td></tr>");
        out.println("<tr><td align=\"center\" class=\"borderSegment\">");
        // doDeleteGroup reads this field; processMainPage later finds Op set to the delete label
        // and falls back to the default group.
        out.println("<input type=\"hidden\" name=\"group\" value =\"" + htmlEncode(entitygroup) + "\"><B>" + htmlEncode(entitygroup) + "</B>");
        out.println("</td></tr>");
        out.println("<tr><td align=\"center\" class=\"borderSegment\">");
        out.println("&nbsp;");
        out.println("</td></tr>");
        out.println("</table>");
        out.println("<CENTER><TABLE border=0 cellspacing=4>");
        out.println("<TR><TD ALIGN=CENTER class=\"borderSegment\">");
        // The label matches the delete.thisgroup branch in doPost.
        out.println("<INPUT TYPE=button VALUE=\"" + translator.str("delete.thisgroup", deletingGroupValue) + "\" onclick=\"document.forms[0].elements['Op'].value='" + translator.str("delete.thisgroup", deletingGroupValue) + "'; submit();\" WIDTH=\"150\" style=\"width:150;\">");
        out.println("</TD>");
        out.println("<TD ALIGN=CENTER class=\"borderSegment\">");
        out.println("<INPUT TYPE=button VALUE=\"" + translator.str("cancel.value", cancelValue) + "\" onclick=\"document.forms[0].elements['Op'].value='" + translator.str("cancel.value", cancelValue) + "'; submit();\" WIDTH=\"150\" style=\"width:150;\">");
        out.println("</CENTER>");
        out.println("</TD>");
        if (helpButtonRequired())
        {
            out.println("<TD align =center class=\"borderSegment\">");
            writeHelpButton(out, "/help/webtop/nco-webtop.htm#/nco_webtop/entity_editor_page.htm", null, 150, translator);
            out.println("</TD>");
        } // if
        out.println("</TR>");
        out.println("</TABLE>");
        out.println("</table></td></tr>");

        printPanelEndTags(out);
    } // makeDeleteEntityGroupForm

    /**
     * Validates the add form, creates the entity with an empty filter or an empty dependency list,
     * saves it and shows its modify form so the filter or dependencies can be filled in.
     */
    private void doAddEntity(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException
    {
        NCWTranslator translator = _tranFactory.getTranslator((Locale)req.getSession(false).getAttribute("login.locale"),"Entities");
        // Fields come from the add form: entityname, entitytype, entitygroup, VIEWS, the metric
        // fields and newGroupName.
        String newname = req.getParameter("entityname");
        String newtype = req.getParameter("entitytype");
        String newgroup = req.getParameter("entitygroup");
        String newview = req.getParameter("VIEWS");
        String newmetricLabel = req.getParameter("metricLabel");
        String newMetricShow = req.getParameter("metricshow");
        String newMetricOf = req.getParameter("metricof");
        String newgroupname = req.getParameter("newGroupName");
        boolean createGroup = false;
        // A missing name skips everything below and falls through to the generic form-error page
        // at the end.
        if (newname != null)
        {
            // The checks run in order and stop at the first failure, each with its own message.
            // Example: "ab,c" passes the space check but fails the comma check.
            int v = newname.indexOf(" ");
            if (v > 0)
            {
                errorMessage(req, res, translator.str("error.adding.entity", _errorAdd), translator.str("name.cannot.contain.space", "A name cannot contain a space"));
                return;
            }
            int c = newname.indexOf(",");
            if (c > -1)
            {
                errorMessage(req, res, translator.str("error.adding.entity", _errorAdd), translator.str("name.cannot.contain.comma", "A name cannot contain a comma (,)"));
                return;
            }
            int s = newname.indexOf(":");
            if (s > -1)
            {
                errorMessage(req, res, translator.str("error.adding.entity", _errorAdd), translator.str("name.cannot.contain.colon", "A name cannot contain a colon (:)"));
                return;
            }
            int dq = newname.indexOf("\"");
            if (dq > -1)
            {
                errorMessage(req, res, translator.str("error.adding.entity", _errorAdd), translator.str("name.cannot.contain.quotes", "A name cannot contain quotes (\")"));
                return;
            }
            // Rejects an empty or one-character name, for example "x".
            if (newname.length() < 2)
            {
                errorMessage(req, res, translator.str("error.adding.entity", _errorAdd), translator.str("name.too.short", "A name must be more than one character long."));
                return;
            }


            // Utility.validateNameString decides whether the metric label is acceptable; a
            // rejected label ends the add with an error page.
            if (!Utility.validateNameString(newmetricLabel))
            {
                errorMessage(req, res, translator.str("error.adding.entity", _errorAdd), translator.str("please.reenter.metric.label", "Please re-enter a metric label for this Entity."));
                return;
            }

            // An exact, case-sensitive match against any existing entity name rejects the new one.
            String[] entities = entityengine.getEntityNames();
            for (int i = 0; i < entities.length; i++)
            {
                if (newname.equals(entities[i]))
                {
                    errorMessage(req, res, translator.str("error.adding.entity", _errorAdd), translator.str("entity.already.exists", "An entity with this name already exists."));
                    return;
                }
            }

	    // With "Add New Group" chosen, the typed group name is checked and then used as the group,
	    // and createGroup selects the addEntity call with the extra flags.
	    if ((newgroup != null) && "ADD_NEW_GROUP".equals(newgroup))
            {
                int space = newgroupname.indexOf(" ");
                if (space > 0)
                {
                    errorMessage(req, res, translator.str("error.adding.entity", _errorAdd), translator.str("group.name.cannot.contain.space", "A Group name cannot contain a space."));
                    return;
                }

                if (!Utility.validateNameString(newgroupname))
                {
                    errorMessage(req, res, translator.str("error.adding.entity", _errorAdd), translator.str("enter.valid.group.name", "Please re-enter a valid Group name for this Entity."));
                    return;
                }

                // From here on newgroup holds the typed name, which is also what the modify form
                // shows afterwards.
                newgroup = newgroupname;
                createGroup = true;
	    }

            // A missing type also ends in the generic form-error page.
            if (newtype != null)
            {
                res.setContentType(InserterConstants.TEXT_HTML);
                PrintWriter out = res.getWriter();
                // The posted value is the index from the add form's type select; 0 and 1 each have
                // a branch, and the response gets nothing written for any other value.
                int i = Integer.parseInt(newtype);
                if (i == 0)
                {
                    try
                    {
                        // Both calls pass an empty filter string and -1; the variant with three
                        // trailing booleans is used only when a new group was requested.
                        if (createGroup)
                        {
                            entityengine.addEntity(newgroup, newname, "", newview, newmetricLabel, newMetricShow, newMetricOf, -1, true, true, false);
                            entityengine.saveEntities(newname);
                        }
                        else
                        {
                            entityengine.addEntity(newgroup, newname, "", newview, newmetricLabel, newMetricShow, newMetricOf, -1, false);
                            entityengine.saveEntities(newname);
                        }

                        pageHeading(out, translator.str("page.title", pageTitle), translator.str("add.value", _ADD_VALUE));

                        out.println(pageAction);
                        // The stored view is read back after saving so the modify form shows what
                        // the engine recorded.
                        String view = entityengine.getEntityViewSetting(newname);
                        makeModifyEntityForm(out, newname, newgroup, 0, newmetricLabel, translator, view);
                    }
                    catch (NoSuchEntityException NSEntEx)
                    {
                        NSEntEx.printStackTrace();
                        errorMessage(req, res, translator.str("error.adding.entity", _errorAdd), NSEntEx.getMessage());
                        return;
                    }
                    catch (EntityException EntEx)
                    {
                        // The engine's message is passed as the default text for the
                        // errormessage.illegalname key.
                        errorMessage(req, res, translator.str("error.adding.entity", _errorAdd), translator.str("errormessage.illegalname", (EntEx.getMessage())));
                        return;
                    }
                    catch (CantModifyEntityException e)
                    {
                        errorMessage(req, res, translator.str("error.adding.entity", _errorAdd), e.getMessage());
                        return;
                    }
                }
                else if (i == 1)
                {
                    try
                    {
                        // A new dependent entity starts with no dependencies; they are added later
                        // on the modify form.
                        String[] dummystringarray = new String[0];
                        if (createGroup)
                        {
                            entityengine.addEntity(newgroup, newname, dummystringarray, newview, newmetricLabel, newMetricShow, newMetricOf, -1, true, true, false);
                            entityengine.saveEntities(newname);
                        }
                        else
                        {
                            entityengine.addEntity(newgroup, newname, dummystringarray, newview, newmetricLabel, newMetricShow, newMetricOf, -1, false);
                            entityengine.saveEntities(newname);
                        }
                        pageHeading(out, translator.str("page.title", pageTitle), translator.str("add.value", _ADD_VALUE));
                        out.println(pageAction);
                        String view = entityengine.getEntityViewSetting(newname);
                        makeModifyEntityForm(out, newname, newgroup, 1, newmetricLabel, translator, view);
                    }
                    catch (NoSuchEntityException NSEntEx)
                    {
                        NSEntEx.printStackTrace();
                        errorMessage(req, res, translator.str("error.adding.entity", _errorAdd), NSEntEx.getMessage());
                        return;
                    }
                    catch (EntityException EntEx)
                    {
                        errorMessage(req, res, translator.str("error.adding.entity", _errorAdd), EntEx.getMessage());
                        return;
                    }
                    catch (CantModifyEntityException e)
                    {
                        errorMessage(req, res, translator.str("error.adding.entity", _errorAdd), e.getMessage());
                        return;
                    }
                } // else if
                // Reached after either type branch succeeds; the error paths have already
                // returned.
                out.close();
                return;
            }
        }
        // Reached when the name or the type was not posted.
        errorMessage(req, res, translator.str("error.adding.entity", _errorAdd), translator.str("problem.reading.form", _problemValues));
    } // doAddEntity



    /**
     * Saves the modify form. A filtered entity's posted filter is stored; a dependent entity keeps
     * the dependencies already in the engine. The view and metric settings are updated in both
     * cases and the main page is shown afterwards.
     */
    private void doModifyEntity(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException
    {
        NCWTranslator translator = _tranFactory.getTranslator((Locale)req.getSession(false).getAttribute("login.locale"),"Entities");
        // The entity name comes from the hidden ENTITIES field written by makeModifyEntityForm.
        String newname = req.getParameter("ENTITIES");
        String newtype = req.getParameter("entitytype");
        String newview = req.getParameter("VIEWS");
        req.getParameter("entitygroup");
        String newmetricLabel = req.getParameter("metricLabel");
        String newMetricShow = req.getParameter("metricshow");
        String newMetricOf = req.getParameter("metricof");

        Utility.debug(9, "Got view:-" + newview);
        // The "default" option is stored as a null view.
        if (_DEFAULT_STRING.equals(newview))
	{
            newview = null;
	}

        // The metric label is checked with the same rule used when adding.
        if (!Utility.validateNameString(newmetricLabel))
        {
            errorMessage(req, res, translator.str("error.modifying.entity", _errorModify), translator.str("please.reenter.metric.label", "Please re-enter a metric label for this Entity."));
            return;
        }

        if (newtype != null)
        {
            res.getWriter();
            // A type 0 form without a filter field falls through to the generic form-error page.
            if (newtype.equals("0"))
            {
                String newfilter = req.getParameter("filter");
                if (newfilter != null)
                {
                    try
                    {
                        // getStoreType is read from the engine and passed back, so the store type
                        // is carried over unchanged.
                        entityengine.modifyEntity(newname, newfilter, newview, newmetricLabel, newMetricShow, newMetricOf, entityengine.getStoreType(newname), false);
                        entityengine.saveEntities(newname);
                    }
                    catch (EntityException EntEx)
                    {
                        errorMessage(req, res, translator.str("error.modifying.entity", _errorModify), EntEx.getMessage());
                        return;
                    }
                    catch (NoSuchEntityException nse)
                    {
                        nse.printStackTrace();
                        errorMessage(req, res, translator.str("error.modifying.entity", _errorModify), nse.getMessage());
                        return;
                    }
                    catch (IOException ioe)
                    {
                        // An IOException while saving is only logged, and the main page is still
                        // rendered.
                        LogFile.println(_logFileMessage + ioe.getMessage());
                        Utility.debug(6, "Caught " + _logFileMessage + ioe.toString());
                    }
                    processMainPage(req, res);
                    return;
                }
            }
            else if (newtype.equals("1"))
            {
                try
                {
                    // Dependencies are taken from the engine rather than the form, because Add >>
                    // and << Remove already saved them.
                    entityengine.modifyEntity(newname, entityengine.getEntityDependencies(newname), newview, newmetricLabel, newMetricShow, newMetricOf, entityengine.getStoreType(newname), false);
                    entityengine.saveEntities(newname);
                }
                catch (EntityException EntEx)
                {
                    errorMessage(req, res, translator.str("error.modifying.entity", _errorModify), EntEx.getMessage());
                    return;
                }
                catch (NoSuchEntityException nse)
                {
                    nse.printStackTrace();
                    errorMessage(req, res, translator.str("error.modifying.entity", _errorModify), nse.getMessage());
                    return;
                }
                catch (CantModifyEntityException cmee)
                {
                    errorMessage(req, res, translator.str("error.adding.entity", _errorAdd), cmee.getMessage());
                    return;
                }
                catch (IOException ioe)
                {
                    LogFile.println(_logFileMessage + ioe.getMessage());
                    Utility.debug(6, "Caught " + _logFileMessage + ioe.toString());
                }
                processMainPage(req, res);
                return;
            } // if type==DEPENDENT
        }

        // Reached when entitytype is missing or names neither type.
        errorMessage(req, res, translator.str("error.modifying.entity", _errorModify), translator.str("problem.reading.form", _problemValues));
    } //doModifyEntity


    /**
     * Appends the selected entities to the dependency list, saves at once and redisplays the
     * modify form.
     */
    private void doAddDependentEntities(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException
    {
        NCWTranslator translator = _tranFactory.getTranslator((Locale)req.getSession(false).getAttribute("login.locale"),"Entities");
        String entityName = req.getParameter("ENTITIES");
        String[] entitiesToAdd = req.getParameterValues("ENTITIESToAdd");

	// An empty selection in a multi-select posts no values, so the array is null.
	if (entitiesToAdd == null)
        {
            errorMessage(req, res, translator.str("error.adding.entity", _errorAdd), translator.str("select.entity.to.add", "You have not selected an entity to add."));
            return;
        }

	try
        {
            // New list is the old list followed by the selection. Example: old [A, B] plus
            // selected [C] gives size 3 and [A, B, C].
            String[] oldDependencies = entityengine.getEntityDependencies(entityName);
            int newSize = oldDependencies.length + entitiesToAdd.length;
            String[] newDependencies = new String[newSize];
            int i = 0;
            for (i = 0; i < oldDependencies.length; i++)
            {
                newDependencies[i] = oldDependencies[i];
            }


            for (int j = 0; j < entitiesToAdd.length; j++, i++)
            {
                newDependencies[i] = entitiesToAdd[j];
            }

            try
            {
                // View, metric and store settings are read back from the engine, so only the
                // dependency list changes in this save.
                entityengine.modifyEntity(entityName, newDependencies, entityengine.getEntityView(entityName, null), entityengine.getEntityMetricLabel(entityName, null), entityengine.getEntityMetricShowSetting(entityName), entityengine.getEntityMetricOfSetting(entityName), entityengine.getStoreType(entityName), false);
                entityengine.saveEntities(entityName);
            }
            catch (Exception e)
            {
                // A failed save is only logged; the form is redisplayed and shows whatever the
                // engine now holds.
                LogFile.println(_logFileMessage + e.getMessage());
                Utility.debug(6, "Caught " + _logFileMessage + e.toString());
            }
        }
        catch (NoSuchEntityException nsee)
        {
            nsee.printStackTrace();
            LogFile.println(_logFileMessage + nsee.getMessage());
            Utility.debug(6, "Caught " + _logFileMessage + nsee.toString());
            errorMessage(req, res, translator.str("error.adding.entity", _errorAdd), nsee.getMessage());
            return;
        }


	// Op is the Add >> label here, so processModifyEntity keeps the posted VIEWS choice instead of
	// reloading the stored view.
	processModifyEntity(req, res);

    } //doAddDependentEntities


    /**
     * Removes the selected dependencies, saves at once and redisplays the modify form.
     */
    private void doDeleteDependentEntities(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException
    {
        String entityName = req.getParameter("ENTITIES");
        String[] list = req.getParameterValues("ENTITIESToDelete");
        NCWTranslator translator = _tranFactory.getTranslator((Locale)req.getSession(false).getAttribute("login.locale"),"Entities");

        if (list == null)
        {
            errorMessage(req, res, translator.str("error.deleting.entity", _errorDelete), translator.str("select.entity.delete", "You have not selected an entity for deletion."));
            return;
        }

        // Kept in a Vector so each old dependency can be tested with contains.
        Vector entitiesToRemove = new Vector();
        for (int i = 0; i < list.length; i++)
        {
            entitiesToRemove.add(list[i]);
        }

        try
        {
            String[] oldDependencies = entityengine.getEntityDependencies(entityName);
            // The new size assumes every selected name is a current dependency, as it is when the
            // list comes from the ENTITIESToDelete select. Example: old [A, B, C] minus [B] gives
            // size 2 and [A, C]. A negative size is raised to 0.
            int newSize = oldDependencies.length - entitiesToRemove.size();
            newSize = newSize < 1 ? 0 : newSize;
            String[] newDependencies = new String[newSize];
            int j = 0;
            for (int i = 0; i < oldDependencies.length; i++)
            {
                if (!(entitiesToRemove.contains(oldDependencies[i])))
                {
                    newDependencies[j] = oldDependencies[i];
                    j++;
                }
            }

            try
            {
                entityengine.modifyEntity(entityName, newDependencies, entityengine.getEntityView(entityName, null), entityengine.getEntityMetricLabel(entityName, null), entityengine.getEntityMetricShowSetting(entityName), entityengine.getEntityMetricOfSetting(entityName), entityengine.getStoreType(entityName), false);
                entityengine.saveEntities(entityName);
            }
            catch (Exception e)
            {
                LogFile.println(_logFileMessage + e.getMessage());
                Utility.debug(6, "Caught Exception in modify entity: " + e.toString());
            }
        }
	catch (NoSuchEntityException nsee)
        {
            nsee.printStackTrace();
            errorMessage(req, res, translator.str("error.modifying.entity", _errorModify), nsee.getMessage());
            return;
        }

        // Op is the << Remove label, so the redisplay keeps the posted view selection.
        processModifyEntity(req, res);
    } // doDeleteDependentEntities




    ///////////////////////////// DELETE STUFF
    private void processDeleteEntity(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException
    {
        // Shows the delete confirmation for the entity selected on the main page.
        NCWTranslator translator = _tranFactory.getTranslator((Locale)req.getSession(false).getAttribute("login.locale"),"Entities");
        String entity = req.getParameter("ENTITIES");
        req.getParameter("entitygroup");

        // An empty list selection posts no ENTITIES value and gives an error page.
        if (entity == null)
        {
            errorMessage(req, res, translator.str("error.deleting.entity", _errorDelete), translator.str("select.entity.delete", "You have not selected an entity for deletion."));
            return;
        }

        res.setContentType(InserterConstants.TEXT_HTML);
        PrintWriter out = res.getWriter();
        pageHeading(out, translator.str("page.title", pageTitle), translator.str("delete.entity", _DELETE_VALUE));
        out.println(pageAction);

        entityengine.getEntityType(entity);
        // The confirmation page decides from maps and dependents whether deletion is offered.
        makeDeleteEntityForm(out, entity, translator);
        out.close();
    } // processDeleteEntity

//////////////////////////// DODELETE STUFF
    private void doDeleteEntity(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException
    {
        // Deletes the confirmed entity and returns to the main list.
        String entity = req.getParameter("ENTITIES");
        NCWTranslator translator = _tranFactory.getTranslator((Locale)req.getSession(false).getAttribute("login.locale"),"Entities");

        if (entity == null)
        {
            errorMessage(req, res, translator.str("error.deleting.entity", _errorDelete), translator.str("select.entity.delete", "You have not selected an entity for deletion."));
            return;
        }
        try
        {
            // The engine refuses to delete an entity that other entities depend on by throwing
            // DeleteDependEntityException.
            entityengine.deleteEntity(entity);
        }
        catch (DeleteDependEntityException ddee)
        {
            // After either error the method still goes on to render the main page.
            errorMessage(req, res, translator.str("error.deleting.entity", _errorDelete), translator.str("delete.entity.has.dependencies", "The Entity selected for deletion has dependencies."));
        }
        catch (Exception Ex)
        {
            errorMessage(req, res, translator.str("error.deleting.entity", _errorDelete), translator.str("error.corrupted.deleting.entity", "Entity data corrupt."));
        }
        processMainPage(req, res);
    } // doDeleteEntity


    /**
     * Checks the group chosen on the main page and, unless it is missing or the all-entities
     * entry, shows the confirmation page.
     */
    private void checkDeleteGroup(HttpServletRequest req, HttpServletResponse res)
            throws ServletException,  IOException
    {
        String group = req.getParameter("group");
        req.getParameter("ENTITIES");
        NCWTranslator translator = _tranFactory.getTranslator((Locale)req.getSession(false).getAttribute("login.locale"),"Entities");

        if (group == null)
        {
            errorMessage(req, res, translator.str("error.deleting.group", _errorDeleteGroup), translator.str("group.not.selected", "A group has not been selected"));
        }
        else if (group.equals(translator.str("all.selected", _ALL_SELECTED)))
        {
            // The all-entities entry is not a real group and is refused here.
            errorMessage(req, res, translator.str("error.deleting.group", _errorDeleteGroup), translator.str("cant.delete.system.group", "This system group cannot be deleted."));
        }
        else
        {
            res.setContentType(InserterConstants.TEXT_HTML);
            PrintWriter out = res.getWriter();

            pageHeading(out, translator.str("page.title", pageTitle), translator.str("delete.group", _DELETE_GROUP_VALUE));
            out.println(pageAction);
            int type = 0;
            makeDeleteEntityGroupForm(out, group, translator);
            out.close();
        }
    } // checkDeleteGroup


    /**
     * Removes the confirmed group through the engine and returns to the main list.
     */
    private void doDeleteGroup(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException
    {
        NCWTranslator translator = _tranFactory.getTranslator((Locale)req.getSession(false).getAttribute("login.locale"),"Entities");
        String group = req.getParameter("group");


        if (group == null)
        {
            errorMessage(req, res, translator.str("error.deleting.group", _errorDeleteGroup), translator.str("group.not.selected", "A group has not been selected"));
            return;
        }

        try
        {
            // Any failure is only printed; the main page is rendered either way.
            entityengine.processDeleteGroup(group);
        }
        catch (Exception nsee)
        {
            Utility.printStackTrace(nsee);
        }

        // With Op set to the delete-group label, getGroupName switches the list to the default
        // group instead of the one just deleted.
        processMainPage(req, res);
    } // doDeleteGroup

    /**
     * Sets the engine's default view from the VIEWS select and saves the group data before
     * redrawing the main page.
     */
    private void doModifyDefault(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException
    {
        String view = req.getParameter("VIEWS");
        NCWTranslator translator = _tranFactory.getTranslator((Locale)req.getSession(false).getAttribute("login.locale"),"Entities");
        // A missing VIEWS value gives an error page and leaves the default unchanged.
        if (view == null)
        {
            errorMessage(req, res, translator.str("error.modifying.view", _errorViewModify), translator.str("choose.view.for.modify", "You have not selected an View to modify."));
            return;
        }
        entityengine.setDefaultView(view);
        // saveGroup is what stores the new default; without it the change would exist only in the
        // engine.
        entityengine.saveGroup();
        processMainPage(req, res);

    } // doModifyDefault

     /**
      * Writes the metric row: a label text box, an aggregate select and a select of numeric-type
      * fields from the status table. Values come from the named entity, or from built-in defaults
      * when the name is null or the entity is not found.
      */
     protected void writeMetricComponents(String entityName, PrintWriter out, NCWTranslator translator)
    {
        // Option values are posted as metricshow; each label is looked up under "metric.value."
        // followed by the value.
        String [] showValues = {
        				  "Average",
        				  "Count",
        				  "Sum",
        				  "Minimum",
        				  "Maximum"
        				 };

        // Defaults for a new entity, kept if the engine lookup below fails.
        String entityMetricLabel = "Metric:";
        String entityMetricShow = "Average";
        String entityMetricOf = "Severity";

        if (entityName != null)
        {
            try
            {
                entityMetricLabel = entityengine.getEntityMetricLabel(entityName, null);
                entityMetricShow = entityengine.getEntityMetricShowSetting(entityName);
                entityMetricOf = entityengine.getEntityMetricOfSetting(entityName);
            }
            catch (NoSuchEntityException nsee)
            {
                nsee.printStackTrace();
                Utility.debug(1, "Entities.writeMetricComponents() Entity not found" + nsee);
            }
        }

        out.println("<TR><TD colspan=\"2\" class=\"bordersegment\" align=center>");
        out.println("<table>");

        // Only the untouched default label "Metric:" is translated; a label the user set is shown
        // as stored.
        entityMetricLabel = translateMetricLabel(entityMetricLabel, "Metric:", translator.getLocale());
        out.print("<tr><td class=\"bordersegment\">" + translator.str("label.metric", "Metric:") + "&nbsp");
			// The text box posts as metricLabel, which doAddEntity and doModifyEntity validate;
			// the browser limits it to 50 characters.
			out.print("<input type=\"text\" class=\"textfield\" name=\"metricLabel\" value=\"" + htmlEncode(entityMetricLabel) + "\" size=\"12\" maxlength=\"50\">");
			out.print(translator.str("label.label", "(label)") + "</td>");

        out.println("<td class=\"bordersegment\">");
        out.println("<SELECT NAME=\"metricshow\">");
        // The stored aggregate is preselected by an exact match against the English option value.
        for (int i = 0; i < showValues.length; i++)
        {
            if (showValues[i].equals(entityMetricShow))
            {
                out.println("<OPTION VALUE=" + showValues[i] + " SELECTED +>" + translator.str("metric.value." + showValues[i], showValues[i]));
            }
            else
		{
                out.println("<OPTION VALUE=" + showValues[i] + ">" + translator.str("metric.value." + showValues[i], showValues[i]));
            }
        }
        out.println("</SELECT>");

        out.print  (" &nbsp" + translator.str("label.of", " of ") + "</td>");
        out.println("<td class=\"bordersegment\"><SELECT NAME=metricof>");

        // The default data source is cast to a relational source to read field descriptors for the
        // status table.
        NCWDataSource os = NCWDataSourceFactory.getInstance().getDefaultDataSource();

        // getFieldNames returns an empty array on failure, which leaves this select with no
        // options.
        String [] fieldnames = getFieldNames();
        for (int n = 0; n < fieldnames.length; n++)
        {
            int fieldType;

            NCWFieldDes fieldDes =
                ((NCWRelationalDataSource)os).getFieldDescriptor(
                    new NCWFieldAddress(_tableReference, fieldnames[n]));

            // Fields without a descriptor are left out of the select.
            if(fieldDes != null)
            {
                fieldType = fieldDes.getFieldType();
            }
            else
            {
                continue;
            }

            // Only these field types are offered as a metric
            if ((fieldType == 0) || (fieldType == 1)
                || (fieldType == 6))
            {
                // The field stored as the entity's "metric of" setting is preselected.
                if (fieldnames[n].equals(entityMetricOf))
                {
                    out.println("<OPTION VALUE=" + fieldnames[n] + " SELECTED >" + fieldnames[n]);
                }
                else
                {
                    out.println("<OPTION VALUE=" + fieldnames[n] + ">" + fieldnames[n]);
                }
            }
        }
        out.println("</SELECT></td>");
        out.println("</tr></table>");
        out.println("</TD></TR>");
    } // writeMetricComponents

    /**
     * Translates a label only when it equals the default, using the "ael.uiresources" bundle.
     * Example: "Metric:" is looked up under monitor.metric.label, while "Load" is returned
     * unchanged.
     */
    private String translateMetricLabel(String label, String defaultLabel, Locale locale)
    {
        NCWTranslator translator = _tranFactory.getTranslator(locale, "ael.uiresources");
        if (defaultLabel.equals(label))
        {
            return translator.str("monitor.metric.label", defaultLabel);
        }
        else
        {
            return label;
        }
    }

    /**
     * Writes the option lines for the main page group filter, highlighting selectedGroup, or the
     * default group when nothing was chosen.
     */
    protected void printGroupSelection(
        PrintWriter out,
        String[] groupList,
        String selectedGroup,
	NCWTranslator translator)
    throws ServletException, IOException
    {
        String[] options = null;
	int size = 0;
	if(selectedGroup != null)
        {
            options = getGroupSelectionSelected(
                   out, groupList, selectedGroup, translator);
        }
	else
        {
            options = getGroupSelectionAll(out, groupList, translator);
        }
	size = options.length;
	for(int i=0;i<size;i++)
        {
            out.println(options[i]);
        }
    }

    /**
     * Builds one option per group plus a leading all-entities option, so the result has
     * groupList.length + 1 entries. Example: groups [<default>, ops, net] with "ops" selected
     * gives the all option, <default> under its translated label, ops selected, then net.
     */
    private String[] getGroupSelectionSelected(
        PrintWriter out,
        String[] groupList,
	String selectedGroup,
	NCWTranslator translator)
    throws ServletException, IOException
    {
        int size = groupList.length + 1;
	boolean selectedDone = false;
	boolean defaultDone = false;
	String name = null;
	String value = null;
	String [] options = new String[size];

	int i=1;
	int j=0;
	// The all-entities option is never marked selected here, even when it was the choice.
	options[0] =
            getOption("ALL SELECTED", translator.str("all.entities",_ALL_GROUPS),false);
	while(i<size)
        {
            value = groupList[j];

            // Only the first "<default>" entry gets the translated label; once defaultDone is set,
            // later entries show their raw names.
            if(defaultDone)
            {
		name = groupList[j];
            }
	    else if("<default>".equals(value))
		{
                name = translator.str("html.default",_HTML_DEFAULT);
                defaultDone = true;
		}
	    else
		{
                name = groupList[j];
		}

	    // After the first match every later option is written unselected, so at most one option
	    // carries the selected mark.
	    if(selectedDone)
		{
		options[i] = getOption(value,name,false);
		}
	    else
		{
		if(selectedGroup.equals(value))
		    selectedDone = true;
		options[i] = getOption(value,name,selectedDone);
		}
	    i++;
	    j++;
	}
	return options;
    }

    /**
     * With no group chosen, the default group is the one highlighted.
     */
    private String[] getGroupSelectionAll(
        PrintWriter out,
        String[] groupList,
	NCWTranslator translator)
        throws ServletException, IOException
    {
	return getGroupSelectionSelected(out,groupList,"<default>", translator);
    }

    /**
     * Builds one option line with a quoted value; the label follows without a closing tag.
     */
    private String getOption(String value, String name, boolean selected)
    {
        if(selected)
        {
            return "<option VALUE=\"" + value + "\" selected>" + name;
        }
        else
        {
            return "<option VALUE=\"" + value + "\">" + name;
        }
    }

    /**
     * Escapes the five HTML-special characters for use in text and quoted attributes. Example:
     * a<b"c becomes a&lt;b&quot;c. Null is returned as null.
     */
    private static String htmlEncode(String text)
    {
        if (text == null)
        {
            return null;
        }
        StringBuffer sb = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }





    ///////////////////////// UTIL METHODS
    private String[]
    printEntityList(PrintWriter out,
                    String group,
                    HttpServletRequest req,
                    HttpServletResponse res)
            throws ServletException, IOException
    {
        // Writes the ENTITIES select for the group chosen on the main page and returns the names
        // listed. It returns an empty array when the engine throws.
        NCWTranslator translator = _tranFactory.getTranslator((Locale)req.getSession(false).getAttribute("login.locale"),"Entities");
        out.println("<SELECT NAME=\"ENTITIES\" SIZE=\"" + getFormSelectSize() + "\" WIDTH=\"" + getFormSelectWidth() + "\" style=\"width:" + getFormSelectWidth() + ";\">");

        // Maps the request's group to the one to list: null for all entities, or "<default>" when
        // nothing usable was posted.
        group = getGroupName(group, req);

        String[] entities;
        try
        {
            entities = getEntities(group, translator);
        }
        catch (EntityException EntEx)
        {
            // On an engine error an error page is written in the middle of the main page, and the
            // empty result keeps processMainPage's length test working.
            EntEx.printStackTrace();
            errorMessage(req, res, translator.str("error.getting.entity", _errorMainPage), EntEx.getMessage());
            return new String[0];
        }

        if (entities != null)
        {
            entities = printEntityOptions(out, entities);
        }
        else
        {
            Utility.debug(6, " Entities.java: processMainPage: unable to get entity names ");
            errorMessage(req, res, translator.str("error.getting.entity", _errorMainPage), translator.str("cant.get.entity.names", "unable to get entity names"));
        }

        // The select is closed on every path that reaches here.
        out.println("</SELECT>");
        return entities;
    } // printEntityList




    /**
     * Chooses which group to list. Right after a group deletion, or when no group was posted, it
     * is "<default>"; the all-entities value becomes null; any other value is returned as it is.
     */
    private String getGroupName(String group, HttpServletRequest req)
    {
        Locale locale =
            (Locale)req.getSession(false).getAttribute("login.locale");
        NCWTranslator translator = _tranFactory.getTranslator(locale,"entities");
        String operationType = req.getParameter("Op");
        // On a first GET with no group parameter this falls to the default group, so the list
        // starts with the default group's entities rather than all of them.
        if(!translator.str("delete.thisgroup",deletingGroupValue)
            .equals(operationType))
        {
            if (group != null
            && !group.equals(""))
            {
                // null selects all entities
                if(translator.str("all.selected",_ALL_SELECTED)
                    .equals(group) )
		{
                    return null;
		}
                return group;
            }
	}
	// Covers both the post-deletion case and a missing or empty group.
	group = "<default>";
	return "<default>";
    }

    /**
     * Writes one escaped option per entity and returns the same array, so the caller gets the
     * names that were listed.
     */
    private String[] printEntityOptions(PrintWriter out,
                                        String[] entities)
        {
        int size = entities.length;
        for (int i = 0; i < size; i++)
            out.println("<OPTION VALUE=\"" + htmlEncode(entities [i]) + "\">" + htmlEncode(entities [i]));
	    return entities;
        }

    /**
     * A null group or the all-entities value lists every entity; otherwise only the group's
     * members are listed.
     */
    private String[] getEntities(String group,
                                 NCWTranslator translator) throws EntityException
        {
	String[] names;
	if( (group==null)
	     || (group.equals(translator.str("all.selected",_ALL_SELECTED))) )
		names = entityengine.getEntityNames();
	else
	    names = entityengine.getEntitiesInGroup(group);
	return names;
       }

    /**
     * getFieldNames - Get a list of Field names available in the datasource
     *
     * @return String[] of Field names.
     */

    protected String[] getFieldNames()
    {
        // Starts as an empty array so that any failure below yields no field names instead of
        // null.
        String[] fieldNames = new String[0];

        try
        {
            NCWDataSource os =
                NCWDataSourceFactory.getInstance().getDefaultDataSource();

            // Reads the names for the status table; any exception is swallowed and printed only in
            // debug mode.
            fieldNames =
                ((NCWRelationalDataSource)os).getFieldNames(_tableReference);
        }
        catch(Exception osFE)
        {
            if(Utility.debug())
            {
                osFE.printStackTrace();
            }
        }
        return fieldNames;
    }

} // Entities
