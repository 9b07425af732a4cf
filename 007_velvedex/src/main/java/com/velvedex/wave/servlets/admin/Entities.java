/*
 * Admin servlet that lets an administrator browse entities by group, create and edit filtered or
 * dependent entities, delete entities and empty groups, and set the default view. doGet and doPost
 * first pass the inherited session, user-name and admin checks. doPost then dispatches on the "Op"
 * parameter by comparing it with translated button labels. Every page is one form posting back to
 * ./Entities, and its buttons copy their own translated label into a hidden Op field before
 * submitting, so a button's label key and the key doPost matches it with must stay the same.
 * Handlers either write a form page or call the shared entity engine and then redraw the browser
 * or the modify form.
 */
package com.velvedex.wave.servlets.admin;

import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.NCWRelationalDataSource;
import com.velvedex.ncw.datasource.db.NCWFieldAddress;
import com.velvedex.ncw.datasource.db.NCWFieldDes;
import com.velvedex.ncw.datasource.db.NCWTableReference;
import com.velvedex.ncw.i18n.I18NLocale;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.entity.CantModifyEntityException;
import com.velvedex.wave.entity.DeleteDependEntityException;
import com.velvedex.wave.entity.EntityEngine;
import com.velvedex.wave.entity.EntityException;
import com.velvedex.wave.entity.NoSuchEntityException;
import com.velvedex.wave.map.MapBox;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;
import com.velvedex.wave.view.ViewBox;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.util.LabelValueBean;

/**
 * Relies on inherited helpers such as validateSession, pageHeading, errorMessage, writeHelpButton,
 * writeReturnButton and getFormSelectSize, plus the inherited pageAction and errorReturnValue
 * fields.
 */
public class Entities
  extends NCOAdminServlet
{
  /**
   * Engine singleton shared across all requests; every entity and group read, change and save in
   * this servlet goes through it.
   */
  EntityEngine entityengine = EntityEngine.getInstance();
  /**
   * Supplies the view names listed in each VIEWS select; a null result leaves those selects
   * without view options.
   */
  ViewBox      viewbox      = ViewBox.getInstance();
  /**
   * Used only by the delete confirmation page, to list the maps that still use an entity.
   */
  MapBox       mapbox       = MapBox.getInstance();

  /**
   * Each handler asks this factory for the "entities" bundle in the request locale;
   * translateMetricLabel asks it for a different bundle.
   */
  private NCWTranslatorFactory _tranFactory = NCWTranslatorFactory
      .getInstance();

  // Error Messages

  private static String        _errorAdd            = "Error - while adding Entity";
  /**
   * These error titles and texts are only the fallback strings handed to translator.str with a
   * key, so the page shows them when no translation is found.
   */
  private static String        _errorModify         = "Error - while modifying Entity";
  private static String        _errorDelete         = "Error - while deleting Entity";
  private static String        _errorViewModify     = "Error - while modifying View";
  private static String        _errorMainPage       = "Error - while getting Entities";
  private static String        _errorDeleteGroup    = "Error - while deleting Group";
  private static String        _problemValues       = "There was a problem reading the form values submitted.";

  /**
   * Prefix for LogFile lines written when an engine call fails but the page is still drawn.
   */
  private static final String  _logFileMessage      = "Exception in entities form: ";
  /**
   * The two type labels are fallbacks for the translated option text, while the two values below
   * are what is posted in entitytype.
   */
  private static final String  ENTITY_TYPE_FILTERED_LABEL    = "Filtered";
  private static final String  ENTITY_TYPE_DEPENDENT_LABEL   = "Dependent";
  /**
   * makeModifyEntityForm and doAddEntity compare the type against the literals 0 and 1, so these
   * values cannot change on their own.
   */
  private static final int     ENTITY_TYPE_FILTERED_VALUE    = 0;
  private static final int     ENTITY_TYPE_DEPENDENT_VALUE   = 1;

  static String                addOrDelStrings[]    = {"Add", "Delete"};

  // TITLES
  private static String        pageTitle            = "Entity Browser";
  /**
   * Title of the add, modify and delete-group panels, while pageTitle heads the browser page.
   */
  private static String        pageTitle1           = "Entity Editor";

  /**
   * Printed after every page heading so that every submission returns here by POST; init also
   * copies it into the inherited field.
   */
  private static String        pageAction           = "<FORM action=./Entities METHOD=POST>";

  /**
   * Each of these strings is both a button label and an Op value that doPost checks, after
   * translation, to pick a handler.
   */
  private static String        _ADD_VALUE           = "Create Entity";
  private static String        _MODIFY_VALUE        = "Modify Entity";
  private static String        _DELETE_VALUE        = "Delete Entity";
  private static String        _DELETE_GROUP_VALUE  = "Delete Group";
  private static String        _DEFAULT_CHANGE_VALUE = "Modify Default View";
  private static String        _GROUP_FILTER_VALUE  = "Select Entity Group: ";
  /**
   * Label of the first group option, whose submitted value is "ALL SELECTED"; _ALL_SELECTED is the
   * fallback the submitted group is compared with to mean every entity.
   */
  private static String        _ALL_GROUPS          = "&lt;All Entities&gt;";
  private static String        _ALL_SELECTED        = "ALL SELECTED";

  // Labels
  static String                _ENTITY_VIEW_LABEL   = "View";
  /**
   * Fallback field labels for the add and modify forms, each looked up under its own key.
   */
  static String                _ENTITY_NAME_LABEL   = "Name";
  static String                _ENTITY_TYPE_LABEL   = "Type";
  static String                _ENTITY_GROUP_LABEL  = "Group";

  // Button values

  static String                _ADDING_ENTITY_VALUE = "Add This Entity";
  static String                _CHANGE_TYPE_VALUE   = "Change " + _ENTITY_TYPE_LABEL + "";
  static String                _MODIFYING_ENTITY_VALUE = "Modify This Entity";
  static String                cancelValue            = "Cancel";
  static String                deletingEntityValue   = "Delete This Entity";
  static String                deletingGroupValue    = "Delete This Group";
  /**
   * Default for the translated label that doGet and doPost store into the inherited
   * errorReturnValue; doPost routes that label back to the entity browser.
   */
  static String                errorReturnValue      = "Return to Entity Browser";
  /**
   * Buttons that move entities between the available list and the dependency list of a dependent
   * entity.
   */
  static String                addButtonValue       = "Add >>";
  static String                deleteButtonValue    = "<< Remove";

  // Misc
  private static String              _DEFAULT_STRING      = "default";
  /**
   * Shown as the option text for the "<default>" group in the browser's group selector.
   */
  private static String              _HTML_DEFAULT        = "&lt;default&gt;";
  /**
   * Filter text given to a new filtered entity, and the fallback filter when the stored one cannot
   * be read.
   */
  private static final String        _EMPTY_STRING        = "";
  /**
   * Option text for the ADD_NEW_GROUP entry in the add form's group select.
   */
  private static String              _ADD_NEW_GROUP       = "&lt;Add New Group&gt;";
  private static String              _EVENT_LIST          = "Event list";
  /**
   * Tooltip of the newGroupName text field that the add form's script enables.
   */
  private static String              _NEW_GROUP_NAME      = "New group name";

  /**
   * Table whose fields are listed in the metric "Field" select and whose descriptors decide which
   * fields qualify.
   */
  private static final NCWTableReference _tableReference = new NCWTableReference( "alerts", "status" );


  /**
   * super.init runs first, and only then is the shared form tag set on the inherited field, so
   * that base-class pages post to this servlet.
   */
  public void init( ServletConfig config )
    throws ServletException
  {
    super.init( config );
    super.pageAction = pageAction;
  }


  /**
   * Draws the entity browser after the same checks doPost makes; a failed check returns without
   * drawing it.
   */
  public void doGet( HttpServletRequest req, HttpServletResponse res )
    throws ServletException, IOException
  {
    String username = null;

    // The request encoding must be set before any getParameter call, or parameter values are
    // decoded with the container's default charset.
    req.setCharacterEncoding( "UTF-8" );
    setNoCache( res );
    HttpSession session = req.getSession( false );
    Locale locale = null;

    // I18NLocale.getLocale is used only when a session already exists (getSession(false) never
    // creates one); otherwise the JVM default locale picks the translator.
    if( session != null )
      locale = I18NLocale.getLocale( req );
    else
      locale = Locale.getDefault();

    NCWTranslator translator = _tranFactory.getTranslator( locale,
            "entities" );
    // Set before the checks below, so that any page a failed check produces shows the localized
    // return-to-browser label.
    super.errorReturnValue = translator.str( "return.entity.browser",
             errorReturnValue);

    if( !validateSession( req, res ) )
      return;

    username = getUserName( req, res );

    if( username == null )
      return;

    if( !isUserAdmin( req, res ) )
      return;

    processMainPage( req, res );
  }


  /**
   * Every button on every page posts here; the Op value chooses the handler, and all comparisons
   * use the request locale's translations.
   */
  public void doPost( HttpServletRequest req, HttpServletResponse res )
    throws ServletException, IOException
  {
    String changevalue;
    String value;
    String username = null;

    req.setCharacterEncoding( "UTF-8" );
    setNoCache( res );

    NCWTranslator translator = _tranFactory.getTranslator( I18NLocale
            .getLocale( req ), "entities" );

    super.errorReturnValue = translator.str( "return.entity.browser",
             errorReturnValue );

    if( !validateSession( req, res ) )
      return;

    username = getUserName( req, res );

    if( username == null )
      return;

    if( !isUserAdmin( req, res ) )
      return;

    // "Change" is a hidden field on the browser page only, so it is present on any submission from
    // that page.
    changevalue = req.getParameter( "Change" );
    value = req.getParameter( "Op" );

    // The VIEWS and group selects on the browser page submit with Op still empty. Both therefore
    // land here: the default view is set to the current VIEWS choice (unchanged for a group
    // switch) and the page is redrawn using the posted group.
    if( (changevalue != null)
        && ((value == null) || value.equals( _EMPTY_STRING ))
        && changevalue.equals( translator.str( "modify.default.view",
              _DEFAULT_CHANGE_VALUE ) ) )
      doModifyDefault( req, res );
    else if( value == null )
      errorMessage( req, res, translator.str( "error.with.form.submission",
              "Error - with form submission" ), translator.str(
              "problem.reading.form", _problemValues ) );
    else if( value.equals( translator.str( "add.value", _ADD_VALUE ) ) )
      processAddEntity( req, res );
    else if( value.equals( translator.str( "modify.value", _MODIFY_VALUE ) ) )
      processModifyEntity( req, res );
    else if( value.equals( translator.str( "delete.entity", _DELETE_VALUE ) ) )
      processDeleteEntity( req, res );
    else if( value
            .equals( translator.str( "delete.group", _DELETE_GROUP_VALUE ) ) )
      checkDeleteGroup( req, res );
    else if( value.equals( translator.str( "delete.thisgroup",
            deletingGroupValue ) ) )
      doDeleteGroup( req, res );
    else if( value.equals( translator.str( "modify.default.view",
            _DEFAULT_CHANGE_VALUE ) ) )
      doModifyDefault( req, res );
    else if( value.equals( returnValue ) )
      gotoAdminMenuURL( req, res );
    else if( value.equals( translator.str( "add.entity.value",
            _ADDING_ENTITY_VALUE ) ) )
      doAddEntity( req, res );
    else if( value.equals( translator.str( "modify.entity.value",
            _MODIFYING_ENTITY_VALUE ) ) )
      doModifyEntity( req, res );
    else if( value.equals( translator.str( "add.action", addButtonValue ) ) )
      doAddDependentEntities( req, res );
    else if( value.equals( translator.str( "remove.action", deleteButtonValue ) ) )
      doDeleteDependentEntities( req, res );
    else if( value.equals( translator.str( "delete.thisentity",
            deletingEntityValue ) ) )
      doDeleteEntity( req, res );
    else if( value.equals( translator.str( "cancel.value", cancelValue ) ) )
      processMainPage( req, res );
    else if( value.equals( translator.str( "return.entity.browser",
            errorReturnValue ) ) )
      processMainPage( req, res );
  }


  public String getServletInfo()
  {
    return "Entity Admin Servlet";
  }


  /**
   * Writes the same kind of heading as the inherited pageHeading, plus a script that the body's
   * onLoad runs. It enables the newGroupName field only while the entitygroup select holds
   * ADD_NEW_GROUP, and the add form calls it again on every change. processAddEntity alone calls
   * this, since only the add form has those two fields.
   */
  public void addEntityPageHeading( HttpServletRequest req, PrintWriter out,
          String title, String section )
  {
    out.print( "<HTML><head><TITLE>" );

    // Title and section are joined with " - " only when both are given; for example title null and
    // section "Entity Editor" gives just "Entity Editor".
    if( title != null )
      {
        out.print( title );

        if( section != null )
          out.print( " - " );
      }

    if( section != null )
      out.print( section );

    out.println( "</TITLE>" );

    out.println( "<script language=\"JavaScript\">" );
    out.println( "function setSelectOptions()" );
    out.println( "{" );
    out.println( "  var groupName = document.forms[0].elements[\"newGroupName\"];" );
    out.println( "  var newGroup = document.forms[0].elements[\"entitygroup\"].value;" );
    out.println( "  if (newGroup == \"ADD_NEW_GROUP\")" );
    out.println( "  {" );
    out.println( "  groupName.disabled = false;" );
    out.println( "  }" );
    out.println( "  else" );
    out.println( "  {" );
    out.println( "  groupName.disabled = true;" );
    out.println( "  }" );
    out.println( "}" );
    out.println( "</script>" );

    out.println( "<link rel=stylesheet TYPE=\"text/css\" href=\""
            + NCW_STYLESHEET + "\" title=\"Default\">" );

    out.println( "</head>" );

    out.println( "<body onLoad=\"setSelectOptions()\">" );

    // The visible H2 repeats the TITLE rule so that browser title and page title match.
    out.print( "<H2>" );

    if( title != null )
      {
        out.print( title );

        if( section != null )
          out.print( " - " );
      }

    if( section != null )
      out.print( section );

    out.println( "</H2>" );

    out.println( "<HR>" );
  }


  /**
   * Builds the browser page: a group selector, the default-view selector, the entity list of the
   * chosen group, and side buttons. It is also the landing page after most actions, which read
   * their own parameters from the same request and leave "group" or "entitygroup" in it so that
   * the same group is shown again.
   */
  public void processMainPage( HttpServletRequest req,
          HttpServletResponse res )
    throws ServletException, IOException
  {
    res.setCharacterEncoding( "UTF-8" );
    res.setContentType( "text/html; charset=utf-8" );
    // The response locale and the translator both come from I18NLocale, so labels and sorting
    // agree with each other.
    res.setLocale(I18NLocale.getLocale(req));

    NCWTranslator translator = _tranFactory.getTranslator( I18NLocale
            .getLocale( req ), "entities" );

    PrintWriter out = res.getWriter();
    
    String str = translator.str( "mainpage.title", pageTitle );
    pageHeading( req, out, str, null );
    out.println( pageAction );

    String[] groups = entityengine.getGroups();

    // "group" comes from the browser's own selector; the add form posts its choice as
    // "entitygroup", so Cancel from that form still reopens on a group.
    String group = req.getParameter( "group" );
    String action = req.getParameter( "Op" );

    if( group == null )
      group = req.getParameter( "entitygroup" );

    // Empty Op: a submission caused by a select's onChange reaches the Change branch in doPost.
    out.println( "<INPUT TYPE=hidden NAME=\"Op\" VALUE=\"\">" );

    out.println( "<CENTER>" );
    out
            .println( "<table border=0 cellpadding=1 cellspacing=0 class=\"\">" );
    out.println( "<tr><td class=\"\">" );

    out
            .println( "<TABLE BORDER=0 class=\"\" cellpadding=1 cellspacing=4>" );

    out.println( "<tr><td colspan=2 class=\"\"><p class=\"\"></td></tr>" );

    str = translator.str( "select.entity.group", _GROUP_FILTER_VALUE );
    out
            .println( "<tr><td align=left class=\"\"><label for=\"select_entity_group\" >"
                    + str + "</label></td><td class=\"\">" );

    
    str = translator.str( "select.entity.group", _GROUP_FILTER_VALUE );
    out.println( "<input type=hidden name=\"groupfilter\" value=\"" + str
            + "\">" );
    out
            .println( "<select name=group onChange=submit() id=\"select_entity_group\" >" );
    // The group list is fetched again and sorted by the request locale before options are built;
    // printGroupSelection marks the current group.
    if( groups != null )
      {
        groups = Utility.sortStringArray( entityengine.getGroups(),
                I18NLocale.getLocale( req ) );
        printGroupSelection( out, groups, group, translator );
      }
    out.println( "</select>" );
    out.println( "</td>" );

    out.println( "</tr>" );

    // Only the default view is changed from this page; per-entity views are
    // set from the modify entity panel.
    str = translator.str( "prompt.modify.default.view", "Modify Default View:" );
    out.println( "<TR><TD align=left class=\"\"><label for=\"prompt_modify_default_view\" >" + str + "</label></td><td class=\"\">" );
    String defaultview = entityengine.getDefaultView();

    str = translator.str( "modify.default.view", _DEFAULT_CHANGE_VALUE );
    // Paired with the empty Op above so that changing VIEWS is read as a default-view change.
    out.println( "<INPUT TYPE=HIDDEN NAME=\"Change\" VALUE=\"" + str
                + "\">" );

    out
            .println( "<SELECT NAME=VIEWS onChange=submit() id=\"prompt_modify_default_view\" >" );
    String[] views = viewbox.getViews();
    if( views != null )
      {
        String[] sortedViews = Utility.sortStringArray( views, I18NLocale
                .getLocale( req ) );
        // Views are sorted by locale, and the one equal to the engine's default view is marked
        // SELECTED.
        for( int n = 0; n < sortedViews.length; n++ )
          {
            if( sortedViews[n].equals( defaultview ) )
              out.println( "<OPTION VALUE=" + sortedViews[n] + " SELECTED>"
                      + sortedViews[n] );
            else
              out.println( "<OPTION VALUE=" + sortedViews[n] + ">"
                      + sortedViews[n] );
          }
      }
    out.println( "</SELECT>" );

    out.println( "</TD></TR>" );

    out.println( "<tr><td colspan=2 class=\"\"><p class=\"\"></td></tr>" );
    out.println( "<TR><TD class=\"\">" );

    str = translator.str( "cancel.value", cancelValue );
    // A Cancel from the add form while "add new group" was chosen would post ADD_NEW_GROUP, which
    // is no real group, so the browser falls back to "<default>".
    if( (group != null) && group.equals( "ADD_NEW_GROUP" ) )
      if( (action != null) && action.equals( str ) )
        group = "<default>";

    // Returns the names it listed, or an empty array after an EntityException, and the caller
    // counts them to choose buttons.
    String[] entities = printEntityList( out, group, req, res );

    out.println( "</TD>" );
    out.println( "<TD VALIGN=TOP class=\"\">" );
    // display buttons down the side of the select list.
    out.println( "<TABLE width=\"100%\">" );
    out.println( "<TR><TD class=\"\">" );

    str = translator.str( "add.value", _ADD_VALUE );

    // The button sets Op to its own label and then submits. Apostrophes are escaped for the
    // JavaScript string, so a label "Don't" is written as 'Don\'t', and doPost still receives the
    // unescaped label.
    out.println( "<INPUT TYPE=button class=\"submitViaHrefCmdButton\" VALUE=\"" + str +
            "\" onclick=\"document.forms[0].elements['Op'].value='" +
            str.replaceAll( "'", "\\\\'") + "'; submit();\" style=\"width:100%;\">" );

    out.println( "</TD></TR>" );

    // Delete Group replaces Modify and Delete only for a named group that the engine knows, that
    // is not "<default>", and that has no entities and no subgroups; any other group gets the
    // entity buttons.
    if( (group != null) && (entities.length == 0) &&
            !(entityengine.groupHasSubGroups( group )) &&
            !group.equals( "<default>" ) &&
            entityengine.hasGroup( group ) )
      {
        out.println( "<TR><TD class=\"\">" );

        str = translator.str( "delete.group", _DELETE_GROUP_VALUE );
        out.println( "<INPUT TYPE=button class=\"submitViaHrefCmdButton\" VALUE=\""
                + str +
                 "\" onclick=\"document.forms[0].elements['Op'].value='" +
                 str.replaceAll( "'", "\\\\'") + "'; submit();\" style=\"width:100%;\">" );
      }
    else
      {
        out.println( "<TR><TD class=\"\">" );
        str = translator.str( "modify.value", _MODIFY_VALUE );
        out.println( "<INPUT TYPE=button class=\"submitViaHrefCmdButton\" VALUE=\""
                    + str +
                    "\" onclick=\"document.forms[0].elements['Op'].value='" +
                    str.replaceAll( "'", "\\\\'") + "'; submit();\" style=\"width:100%;\">" );

        out.println( "</TD></TR>" );

        out.println( "<TR><TD class=\"\">" );
        str = translator.str( "delete.entity", _DELETE_VALUE );
        out.println( "<INPUT TYPE=button class=\"submitViaHrefCmdButton\" VALUE=\""
                + str +
               "\" onclick=\"document.forms[0].elements['Op'].value='" +
               str.replaceAll( "'", "\\\\'") + "'; submit();\" style=\"width:100%;\">" );
        out.println( "</TD></TR>" );

        // Help and return buttons appear only when the inherited settings ask for them.
        if( helpButtonRequired() )
          {
            out.println( "<TR><TD class=\"\"></TD></TR><TR><TD class=\"\">" );

            writeHelpButton( out, req.getContextPath() +
                    "/help/BACFAHJH.html#BACFEJGE", null,
                    "style=\"width:100%;\"", translator );

            out.println( "</TD></TR>" );
          }
      }
    out.println( "</TABLE>" );
    out.println( "</TD></TR>" );

    out
            .println( "<TR><TD COLSPAN=2 class=\"\">" );
    
    out.println( "&nbsp;" );
    out.println( "</TD></TR>" );

    if( returnButtonRequired() )
      {
        out.println( "<tr><td ALIGN=CENTER COLSPAN=2 class=\"\">" );
        writeReturnButton( out );
        out.println( "</td></tr>" );
      }

    out.println( "</TD></TR></TABLE>" );
    out.println( "</TABLE>" );
    out.println( "</FORM></CENTER></BODY></HTML>" );
    out.close();
  }


  /*
   * processAddEntity does all the work required to bring up the empty add an
   * Entity Page.
   */

  private void processAddEntity( HttpServletRequest req,
          HttpServletResponse res )
    throws ServletException, IOException
  {
    // processAddEntity: the "group" posted by the browser page preselects that group in the new
    // form.
    NCWTranslator translator = _tranFactory.getTranslator( I18NLocale
            .getLocale( req ), "entities" );

    res.setContentType( "text/html; charset=utf-8" );

    String group = req.getParameter( "group" );

    PrintWriter out = res.getWriter();
    // The add page needs the heading that carries the setSelectOptions script.
    addEntityPageHeading( req, out, null, translator.str( "add.page.title",
            pageTitle1 ) );
    out.println( pageAction );

    makeAddEntityForm( req, out, group, translator );

    out.close();
  }


  /**
   * Opens the modify panel for the entity chosen in the ENTITIES list. The dependency handlers
   * call it again after a change, because that panel posts the same ENTITIES name in a hidden
   * field.
   */
  private void processModifyEntity( HttpServletRequest req,
          HttpServletResponse res )
    throws ServletException, IOException
  {
    Locale locale = I18NLocale.getLocale( req );
    NCWTranslator translator = _tranFactory.getTranslator( locale,
            "entities" );

    String entity = req.getParameter( "ENTITIES" );

    String metricLabel = req.getParameter( "metric" );

    // Replaced by the engine's group for the entity before the form uses it.
    String group = " ";

    if( entity == null )
      {
        errorMessage( req, res, translator.str( "error.modifying.entity",
                _errorModify ), translator.str( "select.modify.entity",
                "Please select an entity to modify." ) );

        return;
      }

    try
      {
        // The lookup also confirms that the entity exists; a missing entity gets an error page
        // before any HTML is written.
        group = entityengine.getEntityGroup( entity, locale );
      }
    catch( NoSuchEntityException NSEntEx )
      {
        Utility.printStackTrace( NSEntEx );

        errorMessage( req, res, translator.str( "error.modifying.entity",
                _errorModify ), NSEntEx.getMessage() );

        return;
      }

    res.setContentType( "text/html; charset=utf-8" );

    PrintWriter out = res.getWriter();
    pageHeading( req, out, null, translator.str( "add.page.title", pageTitle1 ) );
    out.println( pageAction );

    // The stored type picks the layout: 0 gives the filter editor, 1 the dependency lists.
    int type = entityengine.getEntityType( entity );

    makeModifyEntityForm( req, out, entity, group, type, metricLabel,
            translator );
  }


  /**
   * Opens the centred outer table, the hidden Op field that every panel button sets, and the three
   * nested tables headed by the given text. Each panel builder must end with printPanelEndTags,
   * which closes these three tables together with the form and the document.
   */
  private void printPanelStartTags( PrintWriter out, String heading )
  {
    out.println( "<CENTER>" );
    out.println( "<input type=\"hidden\" name=\"Op\" value=\"\">" );
    out.println( "<table border=0 cellpadding=1 cellspacing=0 class=\"\">" );
    out.println( "\t<tr><td class=\"\">" );
    out
            .println( "\t\t<TABLE BORDER=0 class=\"\" cellpadding=1 cellspacing=4>" );
    out.println( "\t\t\t<tr><td class=\"\">" );
    
    out.println( "\t\t\t\t\t<table border=\"0\" class=\"\">" );
    
    out
            .println( "<TR><TH COLSPAN=\"2\" ALIGN=\"CENTER\" class=\"\"><B>"
                    + heading + "</B></TH></TR>" );

    out.println( "\t\t\t\t\t\t<TR><TD COLSPAN=2>&nbsp;</TD></TR>" );
  }


  /**
   * Closes the three tables opened by printPanelStartTags, then the form opened by pageAction, and
   * the body.
   */
  private void printPanelEndTags( PrintWriter out )
  {
    out.println( "</td></tr></table>" );

    out.println( "</td></tr></table>" );

    out.println( "</td></tr></table>" );
    out.println( "</CENTER>" );
    out.println( "</FORM></BODY></HTML>" );
  }


  /**
   * Builds the empty add panel: a name field, a type select, a group select with an add-new-group
   * entry and a text field, the view select, the default metric controls, and Add and Cancel
   * buttons. "Add This Entity" is handled by doAddEntity.
   */
  private void makeAddEntityForm( HttpServletRequest req, PrintWriter out,
          String entitygroup, NCWTranslator translator )
  {
    printPanelStartTags( out, translator.str("enter.entity.details",
          	 "Enter new entity details below" ) );

    out
            .println( "\t\t\t\t\t\t<TR><TD ALIGN=\"right\" class=\"\"><label for=\"name_label\" >"
                    + translator.str( "name.label", _ENTITY_NAME_LABEL ) + ":</label></TD>" );
    out
            .println( "\t\t\t\t\t\t<TD class=\"\"><INPUT TYPE=text class=\"textfield\" NAME=\"entityname\" id=\"name_label\" VALUE=\"\"></TD></TR>" );

    // Labels for the entity type drop-down are retrieved from the string
    // table.
    out
            .println( "\t\t\t\t\t\t<TR><TD ALIGN=\"right\" class=\"\"><label for=\"type_label\" >"
                    + translator.str( "type.label", _ENTITY_TYPE_LABEL ) + ":</label></TD>" );

    out
            .println( "\t\t\t\t\t\t<TD class=\"\"><SELECT NAME=entitytype id=\"type_label\" >" );
    // Each option's text is translated, while its value stays the numeric type that doAddEntity
    // parses.
    final LabelValueBean filteredOptionBean = new LabelValueBean(
            translator.str("entity.type.string.filtered",
                   ENTITY_TYPE_FILTERED_LABEL ), String
                    .valueOf( ENTITY_TYPE_FILTERED_VALUE ) );
    final LabelValueBean dependentOptionBean = new LabelValueBean(
            translator.str("entity.type.string.dependent",
                   ENTITY_TYPE_DEPENDENT_LABEL ), String
                    .valueOf( ENTITY_TYPE_DEPENDENT_VALUE ) );
    List entityTypeOptions = new ArrayList();
    entityTypeOptions.add( filteredOptionBean );
    entityTypeOptions.add( dependentOptionBean );
    // Default select first option after sorting by label
    {
      // The first option after sorting is the one preselected, so the default type depends on the
      // locale's ordering; with the untranslated labels, alphabetical order puts Dependent before
      // Filtered.
      entityTypeOptions = Utility.sortLabelValueBeansByLabel(
              entityTypeOptions, I18NLocale.getLocale( req ) );
      for( int n = 0; n < entityTypeOptions.size(); n++ )
        {
          final LabelValueBean bean = (LabelValueBean) entityTypeOptions
                  .get( n );
          out.print( "<option VALUE=" + bean.getValue() );
          if( n == 0 )
            out.print( " SELECTED" );
          out.print( ">" );
          out.println( bean.getLabel() );
        }
    }
    out.println( "</SELECT></TD></TR>" );

    out
            .println( "\t\t\t\t\t\t<tr><td align=\"right\" class=\"\"><label for=\"group_label\" >"
                    + translator.str( "group.label", _ENTITY_GROUP_LABEL ) + ":</label></p></td>" );

    out
            .println( "\t\t\t\t\t\t<td class=\"\"><select name=entitygroup id=\"group_label\" onChange=\"setSelectOptions()\">" );

    // Listed first so that the page script finds it; choosing it enables newGroupName, and
    // doAddEntity then takes the group from that field.
    out.println( "\t\t\t\t\t\t<option VALUE=ADD_NEW_GROUP>"
            + translator.str( "html.add.new.group", _ADD_NEW_GROUP ) );

    String[] groups = Utility.sortStringArray( entityengine.getGroups(),
            I18NLocale.getLocale( req ) );
    // With no specific group in use (null, empty, the all-entities label, "<default>" or "ALL"),
    // "<default>" is preselected. Otherwise the group equal to entitygroup is preselected, and a
    // value matching no group leaves nothing marked, so the browser shows the first option.
    for( int n = 0; n < groups.length; n++ )
      if( (entitygroup == null) || (entitygroup.length() == 0) ||
              entitygroup
                      .equals( translator.str( "all.entities", _ALL_GROUPS ) ) ||
              entitygroup.equals( "<default>" ) || entitygroup.equals( "ALL" ) )
        if( groups[n].equals( "<default>" ) )
          out.println( "<option VALUE=\"<default>\" SELECTED>&lt;" +
                  translator.str( "entitygroup.default", "default" ) +"&gt;" );
        else
          out.println( "<option VALUE=" + groups[n] + ">" + groups[n] );

      else
        {
          if( entitygroup.equals( groups[n] ) )
            out.println( "<option VALUE=\"" + escapeHtml( entitygroup ) + "\" SELECTED>" +
                    escapeHtml( entitygroup ) );
          else if( groups[n].equals( "<default>" ) )
            out.println( "<option VALUE=\"<default>\">&lt;"+
                 translator.str( "default", "default" ) + "&gt;");

          else
            out.println( "<option VALUE=" + groups[n] + ">" + groups[n] );
        }
    out.println( "</select>" );

    out
            .println( "<INPUT TYPE=text class=\"textfield\" name=newGroupName title=\""+
                translator.str( "new.group.name", _NEW_GROUP_NAME ) +"\">" );

    out.println( "</td></tr>" );

    out
            .println( "\t\t\t\t\t\t\t<TR><TD ALIGN=\"right\" class=\"\"><label for=\"view_label\" >"
                    + translator.str( "view.label", _ENTITY_VIEW_LABEL ) + ":</label></TD>" );

    out
            .println( "\t\t\t\t\t\t\t<TD class=\"\"><SELECT NAME=VIEWS id=\"view_label\" >" );

    String[] views = viewbox.getViews();

    // The literal "default" view is offered first; doModifyEntity maps that value to null.
    out.println("<OPTION VALUE=\"default\">&lt;"+
      translator.str("default", "default") + "&gt;" );     
      
    if( views != null )
      {
        String[] sortedViews = Utility.sortStringArray( views, I18NLocale
                .getLocale( req ) );
        for( int n = 0; n < sortedViews.length; n++ )
          out.println( "<OPTION VALUE=" + sortedViews[n] + ">"
                  + sortedViews[n] );
      }
    out.println( "</SELECT>" );

    out.println( "\t\t\t\t\t\t\t</TD></TR>" );

    // A null entity name makes the metric controls show their built-in defaults.
    writeMetricComponents( null, out, translator );

    out.println( "\t\t\t\t\t\t\t\t<tr><td colspan=2 class=\"\">&nbsp;</td></tr>" );

    out
            .println( "\t\t\t\t\t\t\t\t<tr><td align=center colspan=2 class=\"\"><p>" );

    out
            .println( "\t\t\t\t\t\t\t\t\t<table border=\"0\" class=\"\">" );
    out.println( "\t\t\t\t\t\t\t\t\t<TR><TD ALIGN=CENTER class=\"\">" );

    // The label placed into Op must equal the translation doPost matches for "add.entity.value".
    out.println( "<INPUT TYPE=button class=\"submitViaHrefCmdButton\" VALUE=\"" +
                     translator.str( "add.entity.value", _ADDING_ENTITY_VALUE ) +
                      "\" onclick=\"document.forms[0].elements['Op'].value='" +
                      translator.str( "add.entity.value", _ADDING_ENTITY_VALUE ) +
                      "'; submit();\" style=\"width:100%;\">" );

    out.println( "\t\t\t\t\t\t\t\t\t</TD>" );

    out
            .print( "\t\t\t\t\t\t\t\t\t\t<TD ALIGN=CENTER class=\"\">" );

    out.println( "<INPUT TYPE=button class=\"submitViaHrefCmdButton\" VALUE=\"" +
                     translator.str( "cancel.value", cancelValue ) +
                     "\" onclick=\"document.forms[0].elements['Op'].value='" +
                     translator.str( "cancel.value", cancelValue ) +
                     "'; submit();\" style=\"width:100%;\">" );

    out.println( "\t\t\t\t\t\t\t\t\t</TD>" );

    if( helpButtonRequired() )
      {
        out
                .println( "\t\t\t\t\t\t\t\t<TD align=\"center\" class=\"\">" );
        writeHelpButton( out, req.getContextPath() +
                "/help/BACFAHJH.html#xF136209244", null,
                "style=\"width:100%;\"", translator );
        out.println( "\t\t\t\t\t\t\t\t</TD>" );
      }

    out.print( "\t\t\t\t\t\t\t\t\t</TR>" );
    out.println( "\t\t\t\t\t\t\t\t</TD></table></tr>" );

    printPanelEndTags( out );
  }


  /**
   * Builds the modify panel for one entity. The entity name goes in hidden ENTITIES and entityname
   * fields and the group in a hidden entitygroup field, so neither can be edited here. Type 0 gets
   * a filter text area; type 1 gets available and current dependency lists with Add and Remove
   * buttons. The metricLabel argument is not read here, because writeMetricComponents reads the
   * stored metric settings itself.
   */
  private void makeModifyEntityForm( HttpServletRequest req, PrintWriter out,
          String entityname, String entitygroup, int type,
          String metricLabel, NCWTranslator translator )
  {
    printPanelStartTags( out, translator.str("makemodifyentityform.modifyentitydetails",
      "Modify Entity Details" ) );

    out.println( "<tr><td colspan=2 align=center><table border=0 class=\"\">" );

    out
            .println( "<TR><TD scope=\"row\" class=\"\" align=right><label for=\"name_label\" >"
                    + translator.str( "name.label", _ENTITY_NAME_LABEL ) + ":</label></TD>" );

    // ENTITIES is what the dependency and modify handlers read to know which entity this panel
    // edits.
    out
            .println( "<TD class=\"\"><INPUT TYPE=HIDDEN NAME=\"ENTITIES\" VALUE=\""
                    + escapeHtml( entityname ) + "\">" );

    out
            .println( "<INPUT TYPE=HIDDEN NAME=\"entityname\" VALUE=\"" +
                    escapeHtml( entityname ) + "\">" + escapeHtml( entityname ) + "</TD></TR>" );

    out.println( "<tr><td  scope=\"row\" class=\"\" align=right><label for=\"group_label\" >"
                    + translator.str( "group.label", _ENTITY_GROUP_LABEL ) + ":</label></td>" );
    out.print( "<td class=\"\"><input type=hidden name=\"entitygroup\"" );

    // The "<default>" group is sent raw but shown with translated text.
    if( entitygroup.equals( "<default>" ) )
      out.println( "value=\"" + escapeHtml( entitygroup ) + "\">&lt;" + translator.str("entitygroup.default", 
         "default") + "&gt;</td></tr>" );
    else
      out.println( "value=\"" + escapeHtml( entitygroup ) + "\">" + escapeHtml( entitygroup )
              + " </td></tr>" );

    out
            .println( "<TR><TD class=\"\" align=right><label for=\"view_label\" >" + translator.str( "view.label",
            		_ENTITY_VIEW_LABEL ) + ":</label></TD>" );

    out.println( "<TD class=\"\"><SELECT NAME=VIEWS id=\"view_label\" >" );
    try
      {
        // An entity whose stored view setting is "default" gets the default option marked;
        // otherwise the matching view is marked in the loop below.
        String entityview = entityengine.getEntityViewSetting( entityname );
      
        if( _DEFAULT_STRING.equals( entityview ) )
          out.println( "<OPTION VALUE=\"default\" SELECTED>&lt;" +
                  translator.str( "default", "default" ) + "&gt;");
        else
          out.println( "<OPTION VALUE=\"default\">&lt;"+
             translator.str( "default", "default") + "&gt;");


        String[] views = viewbox.getViews();
        if( views != null )
          {
            String[] sortedViews = Utility.sortStringArray( views,
                    I18NLocale.getLocale( req ) );
            for( int n = 0; n < sortedViews.length; n++ )
              if( sortedViews[n].equals( entityview ) )
                out.println( "<OPTION VALUE=" + sortedViews[n] +
                        " SELECTED >" + sortedViews[n] );
              else
                out.println( "<OPTION VALUE=" + sortedViews[n] + ">"
                        + sortedViews[n] );
          }
      }
    catch( NoSuchEntityException nsee )
      {
        Utility.printStackTrace( nsee );

        Utility.debug( 1, "Entity not found" + nsee );
      }
    out.println( "</SELECT>" );

    out.println( "</TD></TR>" );

    out.println( "<TR><TD scope=\"row\" class=\"\" align=right><label for=\"type_label\" >"
         + translator.str( "type.label", _ENTITY_TYPE_LABEL ) + ":</label></TD>" );

    out.println( "<TD class=\"\" >" );

    // Type 0 is the filtered type (ENTITY_TYPE_FILTERED_VALUE).
    if( type == 0 )
      {
        String thefilter;

        try
          {
            // get unparsed filter.
            thefilter = entityengine.getEntityFilter( entityname, null );
          }
        catch( Exception e )
          {
            // A filter that cannot be read shows as an empty text area rather than stopping the
            // page.
            thefilter = _EMPTY_STRING;
            LogFile.println( _logFileMessage + e.getMessage() );
            Utility.debug( 6, "Caught " + _logFileMessage
                    + e.toString() );
          }

        // The hidden entitytype tells doModifyEntity which branch to take, since the type cannot
        // be changed here.
        out
                .println( "<INPUT TYPE=HIDDEN NAME=\"entitytype\" VALUE=\"0\">"
                        + translator.str( "entity.type.string.filtered",
                        ENTITY_TYPE_FILTERED_LABEL ) );

        out.println( "</TD></TR>" );

        out
                .println( "<TR><TD valign=top class=\"\" align=right><label for=\"filter_filter\" >"
                        + translator.str( "filter.filter", "Filter:" ) + "</label></TD>" );

        out.println( "<TD class=\"\">" );

        // Text area size comes from the system properties entity.filterbox.columns and
        // entity.filterbox.rows, 40 by 2 when they are unset.
        out.print( "<textarea cols=" );
        out.print( System.getProperty( "entity.filterbox.columns", "40" ) );
        out.print( " rows=" );
        out.print( System.getProperty( "entity.filterbox.rows", "2" ) );
        out.print( " NAME=\"filter\" id=\"filter_filter\" VALUE=\"" + escapeHtml( thefilter ) + "\">" +
                escapeHtml( thefilter ) + "</textarea></td>" );

        out.println( "</td></tr></table>" );

        writeMetricComponents( entityname, out, translator );
      }
    else if( type == 1 )
      {
        try
          {
            String[] entities = entityengine.
                    getEntityNames();
            
            String[] entitydependencies = entityengine.
                    getEntityDependencies( entityname );

            out
                    .println( "<INPUT TYPE=HIDDEN NAME=\"entitytype\" VALUE=\"1\">"+
                            translator.str( "entity.type.string.dependent",
                                  ENTITY_TYPE_DEPENDENT_LABEL ) );

            out.println( "</TD></TR>" );

            out.println( "</td></tr></table>" );

            out.println( "<tr><td colspan=2 class=\"\">&nbsp;</td></tr>" );
            out.println( "<tr><td colspan=2 align=center class=\"\">" );
            out.println( "<table border=0 class=\"\">" );

            out
                    .println( "<TR><TD ALIGN=center class=\"\"><label for=\"available_entities_label\" >"
                            + translator.str( "available.entities.label", "Available Entities" ) + "</label></td>" );
            out.println( "<td class=\"\"></td>" );
            out
                    .println( "<TD ALIGN=CENTER class=\"\"><label for=\"current_dependencies_label\" >"
                            + translator.str( "current.dependencies.label", "Current Dependencies" ) + "</label></td>" );
            out.println( "</tr>" );
            out.println( "<tr><td class=\"\">" );

            out
                    .println( "<div id=\"available_entities\" style=\"OVERFLOW: auto;WIDTH: 200px;HEIGHT: 175px\"  onscroll=\"OnDivScroll(document.getElementById('available_entities_label'));\" >" );
            out
                    .println( "<SELECT MULTIPLE NAME=ENTITIESToAdd id=\"available_entities_label\" SIZE=\""  +
                            getFormSelectSize() + "\" style=\"width:100%;\">" );
            // An entity is listed as available unless it is this entity or already a dependency;
            // for example, with entities A, B and C, editing A that depends on B lists only C.
            if( entities != null )
              {
                for( int i = 0; i < entities.length; i++ )
                  {
                    boolean flag = true;

                    if( entitydependencies != null )
                      for( int j = 0; j < entitydependencies.length; j++ )
                        if( entities[i].equals( entitydependencies[j] ) )
                          flag = false;

                    if( !entities[i].equals( entityname ) && flag )
                      out.println( "<OPTION VALUE=\"" + entities[i] + "\">"
                              + entities[i] );
                  }
              }
            out.println( "</SELECT>" );
            out.println( "</div>" );

            out.println( "</TD>" );
            out.println( "<td valign=\"top\" class=\"\">" );
            
            // display buttons down the side of the select list.
            out.println( "<table cellpadding=\"3\">" );
            out.print( "<tr><TD ALIGN=CENTER class=\"\">" );
            out.println( "<INPUT TYPE=button class=\"submitViaHrefCmdButton\" VALUE=\"" +
                    translator.str( "add.action", addButtonValue ) +
                    "\" onclick=\"document.forms[0].elements['Op'].value='" +
                    translator.str( "add.action", addButtonValue ) +
                    "'; submit();\" style=\"width:100%;\">" );

            out.print( "</td></tr>" );
            out.print( "<tr><td class=\"\">" );
            out.println( "<INPUT TYPE=button class=\"submitViaHrefCmdButton\" VALUE=\"" +
                    translator.str( "remove.action", deleteButtonValue ) +
                    "\" onclick=\"document.forms[0].elements['Op'].value='" +
                    translator.str( "remove.action", deleteButtonValue ) +
                    "'; submit();\" style=\"width:100%;\">" );
            
            out.println( "</TD></tr>" );
            out.println( "</table></td>" );
            
            out.println( "<td class=\"\">" );

            out
                    .println( "<div id=\"dependent_entities\" style=\"OVERFLOW: auto;WIDTH: 200px;HEIGHT: 175px\"  onscroll=\"OnDivScroll(document.getElementById('current_dependencies_label'));\" >" );
            // Selections in ENTITIESToDelete are removed by doDeleteDependentEntities; selections
            // in ENTITIESToAdd are appended by doAddDependentEntities.
            out
                    .println( "<SELECT MULTIPLE NAME=ENTITIESToDelete id=\"current_dependencies_label\" SIZE=\"" +
                            getFormSelectSize() + "\" style=\"width:100%;\">" );

            if( entitydependencies != null )
              for( int i = 0; i < entitydependencies.length; i++ )
                out.println( "<OPTION VALUE=\""
                        + entitydependencies[i] + "\">"+
                        entitydependencies[i] );
            out.println( "</SELECT>" );
            out.println( "</div>" );

            out.println( "</TD></TR>" );
          }
        catch( NoSuchEntityException nsee )
          {
            Utility.printStackTrace( nsee );
            LogFile.println( _logFileMessage + nsee.getMessage() );
            Utility.debug( 6,
                    "Caught No such entity " + _logFileMessage + nsee.toString() );
          }
        out.println( "</table>" );
        out.println( "<tr><td class=\"\">&nbsp;</td></tr>" );

        writeMetricComponents( entityname, out, translator );
      }

    out.println( "</td></tr>" );

    out.println( "<tr><td align=center class=\"\" colspan=2>&nbsp;" );
    out.println( "</td></tr>" );

    out
            .println( "<tr><td align=center class=\"\" colspan=2>" );

    out.println( "<table border=\"0\" class=\"\">" );

    out.println( "<TR><TD ALIGN=CENTER class=\"\">" );

    out.println( "<INPUT TYPE=button class=\"submitViaHrefCmdButton\" VALUE=\"" +
      translator.str("modify.entity.value", _MODIFYING_ENTITY_VALUE ) +
      "\" onclick=\"document.forms[0].elements['Op'].value='" + 
      translator.str("modify.entity.value", _MODIFYING_ENTITY_VALUE ) +
      "'; submit();\" style=\"width:100%;\">" );
      
    out.println( "</TD>" );

    out.print( "<TD ALIGN=CENTER class=\"\">" );

    out.println( "<INPUT TYPE=button class=\"submitViaHrefCmdButton\" VALUE=\"" +
                translator.str("cancel.value", cancelValue) +
              "\" onclick=\"document.forms[0].elements['Op'].value='" +
              translator.str( "cancel.value", cancelValue ) +
              "'; submit();\" style=\"width:100%;\">" );

    out.println( "</TD>" );

    if( helpButtonRequired() )
      {
        out.println( "<TD align=\"center\" class=\"\">" );

        // The help anchor depends on the type, with a separate anchor for dependent entities.
        String helpAnchor = "xF189935966";
        if( type == 1 )
          helpAnchor = "xF201272208";

        writeHelpButton( out, req.getContextPath() + "/help/BACFAHJH.html#" +
                helpAnchor, null, "style=\"width:100%;\"", translator );

        out.println( "</TD>" );
      }

    out.print( "</tr>" );
    out.println( "</table></tr>" );

    printPanelEndTags( out );
  }


  /**
   * Confirmation page before deleting an entity. It lists the maps that use it and the entities
   * that depend on it, and offers "Delete This Entity" only when the map box and the engine both
   * return null for those lists.
   */
  private void makeDeleteEntityForm( HttpServletRequest req,
          PrintWriter out, String entityname, NCWTranslator translator )
  {
    printPanelStartTags( out, translator.str( "delete.entity",
                                                  _DELETE_VALUE ) );

    out.println( "<TR><TD ALIGN=CENTER COLSPAN=2 class=\"\">" );

    out.println( "<TABLE BORDER=0 CELLPADDING=3 CELLSPACING=3>" );

    out
            .println( "<TR><TD ALIGN=CENTER COLSPAN=2 class=\"\">" +
                    translator.str( "name.label", _ENTITY_NAME_LABEL ) + ": " );

    // The hidden ENTITIES field carries the name to doDeleteEntity.
    out.println( "<INPUT TYPE=hidden NAME=\"ENTITIES\" VALUE=\"" + escapeHtml( entityname ) +
            "\"><B>" + escapeHtml( entityname ) + "</B>" );

    out.println( "</TD></TR>" );

    out
            .println( "<TR><TD COLSPAN=2 ALIGN=CENTER class=\"\">" );
    out.println( "<B>" + translator.str( "entityedit.mapsusingentity", "Maps Using this Entity" ) + "</B><P class=\"\">" );

    String[] maps = null;
    maps = mapbox.getMapsUsingEntity( entityname );

    // A null map list is shown as the translated "None".
    if( maps != null )

      for( int n = 0; n < maps.length; n++ )
        out.println( escapeHtml( maps[n] ) + "<BR>" );

    else
      out.println( translator.str( "no.maps", "None" ) + "<BR>" );

    out.println( "</TD></TR>" );

    out
            .println( "<TR><TD COLSPAN=2 ALIGN=CENTER class=\"\">" );
    out.println( "<B>" + translator.str("dependent.entities", "The Entities dependent on this Entity") +
             "</B><P class=\"\">" );

    String[] dependents = entityengine.getDependentEntities( entityname );

    if( dependents != null )
      {
        for( int n = 0; n < dependents.length; n++ )
          out.println( escapeHtml( dependents[n] ) + "<BR>" );

        out.println( "</TD></TR>" );

        out.println( "</TABLE></TD></TR>" );

        out.println( "<TR><TD class=\"\">&nbsp;</TD>" );
      }
    else
      {
        out.println( translator.str( "no.dependents", "None " ) + "<BR>" );

        out.println( "</TD></TR>" );

        out.println( "</TABLE></TD></TR>" );
      }

    out.println( "<tr><td colspan=2 class=\"\"><table><tr>" );

    // With maps or dependents present, only Cancel is offered, so the entity cannot be deleted
    // from this page.
    if( (maps == null) && (dependents == null) )
      {
        out
                .println( "<TD ALIGN=\"center\" class=\"\">" );

        out.println( "<INPUT TYPE=button class=\"submitViaHrefCmdButton\" VALUE=\"" +
                        translator.str("delete.thisentity", deletingEntityValue) +
                      "\" onclick=\"document.forms[0].elements['Op'].value='" +
                      translator.str("delete.thisentity", deletingEntityValue) +
                      "'; submit();\" style=\"width:100%;\">" );

        out.println( "</TD>" );

        out
                .println( "<TD ALIGN=\"center\" class=\"\">" );

        out.println( "<INPUT TYPE=button class=\"submitViaHrefCmdButton\" VALUE=\"" +
                          translator.str("cancel.value", cancelValue) +
                      "\" onclick=\"document.forms[0].elements['Op'].value='" +
                      translator.str("cancel.value",cancelValue) +
                      "'; submit();\" style=\"width:100%;\">" );

        out.println( "</TD>" );
      }
    else
      {
        out.println( "<TR><TD class=\"\">&nbsp;</TD></TR>" );
        out.print( "<TR><TD ALIGN=CENTER class=\"\">" );
        out.println( "<INPUT TYPE=button class=\"submitViaHrefCmdButton\" VALUE=\"" +
                        translator.str("cancel.value", cancelValue) +
                     "\" onclick=\"document.forms[0].elements['Op'].value='" +
                       translator.str( "cancel.value", cancelValue ) +
                      "'; submit();\" style=\"width:100%;\">" );

        out.println( "</TD>" );
      }

    if( helpButtonRequired() )
      {
        out.println( "<TD align=\"center\" class=\"\">" );
        writeHelpButton( out, req.getContextPath() +
                "/help/BACFAHJH.html#xF213186502", null,
                "style=\"width:100%;\"", translator );
        out.println( "</TD>" );
      }

    out.println( "</tr></table></td></tr>" );

    printPanelEndTags( out );
  }


  /**
   * Asks for confirmation before deleting a group; the hidden "group" field passes the group to
   * doDeleteGroup, whose button is "Delete This Group".
   */
  private void makeDeleteEntityGroupForm( HttpServletRequest req,
          PrintWriter out, String entitygroup, NCWTranslator translator )
  {
    printPanelStartTags( out, translator.str( "delete.group",
            _DELETE_GROUP_VALUE ) );

    out.println( "<tr><td align=\"center\"" + " class=\"\">" );

    out.println( "<table align=\"center\" border=\"0\">" );

    out.println( "<tr><td align=\"center\" class=\"\">" );

    out.println( "<B>" + translator.str( "confirm.delete.group",
            "Are you sure you wish to delete this group?" ) + "</B>" );

    out.println( "</td></tr>" );

    out.println( "<tr><td align=\"center\" class=\"\">" );

    out.println( "&nbsp;" );

    out.println( "</td></tr>" );

    out.println( "<tr><td align=\"center\" class=\"\">" );

    out
            .println( "<input type=\"hidden\" name=\"group\" value =\"" + escapeHtml( entitygroup ) + "\">" + "<B>" + escapeHtml( entitygroup ) + "</B>" );

    out.println( "</td></tr>" );
    out.println( "<tr><td align=\"center\" class=\"\">" );
    out.println( "&nbsp;" );
    out.println( "</td></tr>" );

    out.println( "</table>" );
    out.println( "<CENTER><TABLE border=0 cellspacing=4>" );
    out.println( "<TR><TD ALIGN=CENTER class=\"\">" );

    out.println( "<INPUT TYPE=button class=\"submitViaHrefCmdButton\" VALUE=\"" +
                          translator.str("delete.thisgroup", deletingGroupValue) +
                    "\" onclick=\"document.forms[0].elements['Op'].value='" +
                    translator.str("delete.thisgroup", deletingGroupValue) +
                    "'; submit();\" style=\"width:100%;\">" );
    out.println( "</TD>" );

    out.println( "<TD ALIGN=CENTER class=\"\">" );
    out.println( "<INPUT TYPE=button class=\"submitViaHrefCmdButton\" VALUE=\"" +
                    translator.str("cancel.value", cancelValue) +
                   "\" onclick=\"document.forms[0].elements['Op'].value='" +
                   translator.str("cancel.value", cancelValue) +
                   "'; submit();\" style=\"width:100%;\">" );

    out.println( "</CENTER>" );
    out.println( "</TD>" );

    // Help URL is relative to the context.
    if( helpButtonRequired() )
      {
        out.println( "<TD align =center class=\"\">" );
        writeHelpButton( out, req.getContextPath() + "/help/index.html",
                null, "style=\"width:100%;\"", translator );
        out.println( "</TD>" );
      }

    out.println( "</TR>" );

    out.println( "</TABLE>" );
    out.println( "</table></td></tr>" );

    printPanelEndTags( out );
  }


  /**
   * Creates an entity from the add form. The name is trimmed and then checked in order for a
   * comma, a colon, a double quote, an apostrophe, a length under two, and an exact match with an
   * existing name; each failure shows its own error page. On success the entity is saved and its
   * modify panel is shown, so that a filter or dependencies can be entered at once.
   */
  private void doAddEntity( HttpServletRequest req, HttpServletResponse res )
    throws ServletException, IOException
  {
    NCWTranslator translator = _tranFactory.getTranslator( I18NLocale
            .getLocale( req ), "entities" );

    String newname = req.getParameter( "entityname" );
    String newtype = req.getParameter( "entitytype" );
    String newgroup = req.getParameter( "entitygroup" );
    String newview = req.getParameter( "VIEWS" );
    String newmetricLabel = req.getParameter( "metricLabel" );
    String newMetricShow = req.getParameter( "metricshow" );
    String newMetricOf = req.getParameter( "metricof" );

    String newgroupname = req.getParameter( "newGroupName" );

    // indicates whether or not the group was selected from new group
    // dropdown.
    boolean createGroup = false;

    // A null name, or a null type further down, falls through to the "problem reading the form"
    // error at the end.
    if( newname != null )
      {
        // check for names containing leading and trailing spaces and fix.
        newname = newname.trim();

        // check for names containing a comma.
        int c = newname.indexOf( "," );
        if( c > -1 )
          {
            errorMessage( req, res, translator.str( "error.adding.entity",
                    _errorAdd ), translator.str( "name.cannot.contain.comma",
                    "A name cannot contain a comma (,)" ) );
            return;
          }

        // check for names containing a colon.
        int s = newname.indexOf( ":" );
        if( s > -1 )
          {
            errorMessage( req, res, translator.str( "error.adding.entity",
                    _errorAdd ), translator.str( "name.cannot.contain.colon",
                    "A name cannot contain a colon (:)" ) );
            return;
          }

        // check for names containing a double quote.
        int dq = newname.indexOf( "\"" );
        if( dq > -1 )
          {
            errorMessage( req, res, translator.str( "error.adding.entity",
                    _errorAdd ), translator.str( "name.cannot.contain.quotes",
                    "A name cannot contain quotes (\")" ) );
            return;
          }

        // check for names containing an apostrophe.
        int apostrophe = newname.indexOf( "'" );
        if( apostrophe > -1 )
          {
            errorMessage( req, res, translator.str( "error.adding.entity",
                    _errorAdd ), translator.str(
                    "name.cannot.contain.apostrophe",
                    "A name cannot contain apostrophe (')" ) );
            return;
          }

        // check for names of length < 2 characters.
        // Do not allow these names through.
        int len = newname.length();
        if( len < 2 )
          {
            errorMessage( req, res, translator.str( "error.adding.entity",
                    _errorAdd ), translator.str( "name.too.short",
                    "A name must be more than one character long." ) );
            return;
          }

        // The duplicate test uses equals, so "Host" and "host" count as different names.
        String[] entities = entityengine.getEntityNames();
        for( int i = 0; i < entities.length; i++ )
          if( newname.equals( entities[i] ) )
            {
              errorMessage( req, res,
                      translator.str( "error.adding.entity", _errorAdd ),
                      translator.str( "entity.already.exists",
                              "An entity with this name already exists." ) );
              return;
            }

        // With the add-new-group option chosen, the typed newGroupName becomes the group and
        // createGroup selects the engine overload that also creates it.
        if( "ADD_NEW_GROUP".equals( newgroup ) )
          {
            // check if value of newgroupname contains a space.
            int space = newgroupname.indexOf( " " );
            // indexOf > 0 rejects a space at the second character or later; the remaining rules
            // are left to Utility.validateNameString.
            if( space > 0 )
              {
                errorMessage( req, res, translator.str(
                        "error.adding.entity", _errorAdd ), translator.str(
                        "group.name.cannot.contain.space",
                        "A Group name cannot contain a space." ) );
                return;
              }

            if( !Utility.validateNameString( newgroupname ) )
              {
                errorMessage( req, res,
                        translator.str( "error.adding.entity", _errorAdd ),
                        translator.str( "enter.valid.group.name",
                                "Please re-enter a valid Group name for this Entity." ) );
                return;
              }
            newgroup = newgroupname;
            createGroup = true;
          }

        if( newtype != null )
          {
            res.setContentType( "text/html; charset=utf-8" );

            PrintWriter out = res.getWriter();

            // The posted type is the option value from the type select: 0 for filtered, 1 for
            // dependent.
            int i = Integer.parseInt( newtype );

            if( i == 0 )
              try
                {
                  // A new group uses the eleven-argument addEntity and an existing group the
                  // nine-argument one; a filtered entity starts with an empty filter.
                  if( createGroup )
                    {
                      entityengine.addEntity( newgroup, newname, _EMPTY_STRING,
                              newview, newmetricLabel, newMetricShow,
                              newMetricOf, -1, true, true, false );
                      entityengine.saveEntities( newname );
                    }
                  else
                    {
                      entityengine.addEntity( newgroup, newname, _EMPTY_STRING,
                              newview, newmetricLabel, newMetricShow,
                              newMetricOf, -1, false );
                      entityengine.saveEntities( newname );
                    }

                  pageHeading( req, out, null, translator.str(
                          "add.page.title", pageTitle1 ) );
                  out.println( pageAction );

                  // The new entity's modify panel is written to this response in place of the
                  // browser page.
                  makeModifyEntityForm( req, out, newname, newgroup, 0,
                          newmetricLabel, translator );
                }
              catch( NoSuchEntityException NSEntEx )
                {
                  Utility.printStackTrace( NSEntEx );
                  errorMessage( req, res, translator.str(
                          "error.adding.entity", _errorAdd ),
                          NSEntEx.getMessage() );
                  return;
                }
              catch( EntityException EntEx )
                {
                  errorMessage( req, res, translator.str(
                          "error.adding.entity", _errorAdd ), translator.str(
                          "errormessage.illegalname", EntEx
                                  .getMessage() ) );
                  return;
                }
              catch( CantModifyEntityException e )
                {
                  errorMessage( req, res, translator.str(
                          "error.adding.entity", _errorAdd ), e.getMessage() );
                  return;
                }
            else if( i == 1 )
              try
                {
                  // A dependent entity starts with no dependencies; they are added afterwards
                  // through the Add button on its modify panel.
                  String[] dummystringarray = new String[0];
                  if( createGroup )
                    {
                      entityengine.addEntity( newgroup, newname,
                              dummystringarray, newview, newmetricLabel,
                              newMetricShow, newMetricOf, -1, true, true, false );
                      entityengine.saveEntities( newname );
                    }
                  else
                    {
                      entityengine.addEntity( newgroup, newname,
                              dummystringarray, newview, newmetricLabel,
                              newMetricShow, newMetricOf, -1, false );
                      entityengine.saveEntities( newname );
                    }

                  pageHeading( req, out, null, translator.str( "add.page.title",
                          pageTitle1 ) );
                  out.println( pageAction );
                  makeModifyEntityForm( req, out, newname, newgroup, 1,
                          newmetricLabel, translator );
                }
              catch( NoSuchEntityException NSEntEx )
                {
                  Utility.printStackTrace( NSEntEx );
                  errorMessage( req, res, translator.str(
                          "error.adding.entity", _errorAdd ),
                          NSEntEx.getMessage() );
                  return;
                }
              catch( EntityException EntEx )
                {
                  errorMessage( req, res, translator.str(
                          "error.adding.entity", _errorAdd ), translator.str(
                          "errormessage.illegalname", EntEx
                                  .getMessage() ) );
                  return;
                }
              catch( CantModifyEntityException e )
                {
                  errorMessage( req, res, translator.str(
                          "error.adding.entity", _errorAdd ), e.getMessage() );
                  return;
                }
            // Closed only after a successful branch; every error path returns before this point.
            out.close();
            return;
          }
      }
    errorMessage( req, res, translator.str( "error.adding.entity", _errorAdd ),
            translator.str( "problem.reading.form", _problemValues ) );
  }


  /**
   * Saves the modify panel. A view of "default" is stored as null. A filtered entity takes the
   * posted filter; a dependent entity keeps its current dependencies, since those are changed only
   * by the Add and Remove buttons. Both branches keep the stored store type, save the entity and
   * return to the browser page.
   */
  private void doModifyEntity( HttpServletRequest req,
          HttpServletResponse res )
    throws ServletException, IOException
  {
    Locale locale = I18NLocale.getLocale( req );
    res.setCharacterEncoding( "UTF-8" );
    res.setContentType( "text/html; charset=utf-8" );
    res.setLocale( locale );

    NCWTranslator translator = _tranFactory.getTranslator( I18NLocale
            .getLocale( req ), "entities" );

    String newname = req.getParameter( "ENTITIES" );
    String newtype = req.getParameter( "entitytype" );
    String newview = req.getParameter( "VIEWS" );
    String newmetricLabel = req.getParameter( "metricLabel" );
    String newMetricShow = req.getParameter( "metricshow" );
    String newMetricOf = req.getParameter( "metricof" );

    Utility.debug( 9, "Got view:-" + newview );

    if( _DEFAULT_STRING.equals( newview ) )
      newview = null;

    if( newtype != null )
      {
        if( newtype.equals( String
                .valueOf( ENTITY_TYPE_FILTERED_VALUE ) ) )
          {
            String newfilter = req.getParameter( "filter" );

            // A null filter leaves this branch and reaches the form error at the end.
            if( newfilter != null )
              {
                try
                  {
                    entityengine.modifyEntity( newname, newfilter, newview,
                            newmetricLabel, newMetricShow, newMetricOf,
                            entityengine.getStoreType( newname, locale ), false );
                    entityengine.saveEntities( newname );
                  }
                catch( EntityException EntEx )
                  {
                    errorMessage( req, res, translator.str(
                            "error.modifying.entity", _errorModify ), EntEx
                            .getMessage() );
                    return;
                  }
                catch( NoSuchEntityException nse )
                  {
                    Utility.printStackTrace( nse );
                    errorMessage( req, res, translator.str(
                            "error.modifying.entity", _errorModify ), nse
                            .getMessage() );
                    return;
                  }
                catch( IOException ioe )
                  {
                    LogFile.println( _logFileMessage + ioe.getMessage() );
                    Utility.debug( 6, "Caught " + _logFileMessage
                            + ioe.toString() );
                  }
                processMainPage( req, res );

                return;
              }
          }
        else if( newtype.equals( String
                .valueOf( ENTITY_TYPE_DEPENDENT_VALUE ) ) )
          {
            try
              {
                // The dependency list is read back from the engine, so only view and metric
                // settings change on this path.
                entityengine.modifyEntity( newname, entityengine
                        .getEntityDependencies( newname, locale ), newview,
                        newmetricLabel, newMetricShow, newMetricOf, entityengine
                                .getStoreType( newname, locale ), false );
                entityengine.saveEntities( newname );
              }
            catch( EntityException EntEx )
              {
                errorMessage( req, res, translator.str( "error.modifying.entity",
                        _errorModify ), EntEx.getMessage() );
                return;
              }
            catch( NoSuchEntityException nse )
              {
                Utility.printStackTrace( nse );
                errorMessage( req, res, translator.str( "error.modifying.entity",
                        _errorModify ), nse.getMessage() );
                return;
              }
            catch( CantModifyEntityException cmee )
              {
                errorMessage( req, res, translator.str( "error.adding.entity",
                        _errorAdd ), cmee.getMessage() );
                return;
              }
            catch( IOException ioe )
              {
                LogFile.println( _logFileMessage + ioe.getMessage() );
                Utility.debug( 6, "Caught " + _logFileMessage +
                        ioe.toString() );
              }
            processMainPage( req, res );

            return;
          }
      }
    errorMessage( req, res, translator.str( "error.modifying.entity",
            _errorModify ), translator.str( "problem.reading.form",
            _problemValues ) );
  }


  /**
   * doAddDependentEntities - add group of dependencies and save and reload in
   * modify entity.
   */

  private void doAddDependentEntities( HttpServletRequest req,
          HttpServletResponse res )
    throws ServletException, IOException
  {
    // doAddDependentEntities: appends the selected ENTITIESToAdd names to the current
    // dependencies, keeps every other setting by reading it back from the engine, saves, and
    // redraws the modify panel.
    NCWTranslator translator = _tranFactory.getTranslator( I18NLocale
            .getLocale( req ), "entities" );

    String entityName = req.getParameter( "ENTITIES" );

    String[] entitiesToAdd = req.getParameterValues( "ENTITIESToAdd" );

    if( entitiesToAdd == null )
      {
        errorMessage( req, res, translator.str( "error.adding.entity",
                _errorAdd ), translator.str( "select.entity.to.add",
                "You have not selected an entity to add." ) );
        return;
      }
    /*
     * Append the new entities to the old list.
     */
    try
      {
        String[] oldDependencies = entityengine
                .getEntityDependencies( entityName );
        // The new array is old plus selected; for example, dependencies [A, B] plus selection [C]
        // give [A, B, C], with i continuing from 2 in the second loop.
        int newSize = oldDependencies.length + entitiesToAdd.length;
        String[] newDependencies = new String[newSize];
        int i = 0;
        for( i = 0; i < oldDependencies.length; i++ )
          newDependencies[i] = oldDependencies[i];
        for( int j = 0; j < entitiesToAdd.length; j++ )
          {
            newDependencies[i] = entitiesToAdd[j];
            i++;
          }
        try
          {
            entityengine.modifyEntity( entityName, newDependencies, entityengine
                    .getEntityView( entityName, null ), entityengine
                    .getEntityMetricLabel( entityName, null ), entityengine
                    .getEntityMetricShowSetting( entityName ), entityengine
                    .getEntityMetricOfSetting( entityName ), entityengine
                    .getStoreType( entityName ), false );
            entityengine.saveEntities( entityName );
          }
        catch( Exception e )
          {
            LogFile.println( _logFileMessage + e.getMessage() );
            Utility.debug( 6, "Caught " + _logFileMessage +
                    e.toString() );
          }
      }
    catch( NoSuchEntityException nsee )
      {
        Utility.printStackTrace( nsee );
        LogFile.println( _logFileMessage + nsee.getMessage() );
        Utility.debug( 6, "Caught " + _logFileMessage +
                nsee.toString() );
        errorMessage( req, res, translator.str( "error.adding.entity",
                _errorAdd ), nsee.getMessage() );
        return;
      }
    processModifyEntity( req, res );
  }


  /**
   * Removes the entities selected in ENTITIESToDelete from the current dependencies and saves the
   * result with the other settings unchanged, then redraws the modify panel.
   */
  private void doDeleteDependentEntities( HttpServletRequest req,
          HttpServletResponse res )
    throws ServletException, IOException
  {
    String entityName = req.getParameter( "ENTITIES" );
    String[] list = req.getParameterValues( "ENTITIESToDelete" );

    NCWTranslator translator = _tranFactory.getTranslator( I18NLocale
            .getLocale( req ), "entities" );

    if( list == null )
      {
        errorMessage( req, res, translator.str( "error.deleting.entity",
                _errorDelete ), translator.str( "select.entity.delete",
                "You have not selected an entity for deletion." ) );
        return;
      }
    Vector entitiesToRemove = new Vector();
    for( int i = 0; i < list.length; i++ )
      entitiesToRemove.add( list[i] );

    try
      {
        String[] oldDependencies = entityengine
                .getEntityDependencies( entityName );
        // The size shrinks by the number selected and is clamped at zero; for example, [A, B, C]
        // minus [B] sizes to 2 and the loop copies A and C in order.
        int newSize = oldDependencies.length - entitiesToRemove.size();
        newSize = (newSize < 1 ? 0 : newSize);
        String[] newDependencies = new String[newSize];
        int j = 0;
        for( int i = 0; i < oldDependencies.length; i++ )
          if( !entitiesToRemove.contains( oldDependencies[i] ) )
            {
              newDependencies[j] = oldDependencies[i];
              j++;
            }
        try
          {
            entityengine.modifyEntity( entityName, newDependencies, entityengine
                    .getEntityView( entityName, null ), entityengine
                    .getEntityMetricLabel( entityName, null ), entityengine
                    .getEntityMetricShowSetting( entityName ), entityengine
                    .getEntityMetricOfSetting( entityName ),
                    entityengine.getStoreType( entityName ), false );
            entityengine.saveEntities( entityName );
          }
        catch( Exception e )
          {
            LogFile.println( _logFileMessage + e.getMessage() );
            Utility.debug( 6, "Caught " +
                    "Exception in modify entity: " + e.toString() );
          }
      }
    catch( NoSuchEntityException nsee )
      {
        Utility.printStackTrace( nsee );

        errorMessage( req, res, translator.str( "error.modifying.entity",
                _errorModify ), nsee.getMessage() );

        return;
      }
    processModifyEntity( req, res );
  }


  /**
   * Shows the delete confirmation for the entity chosen in ENTITIES, with the heading "Entity
   * Browser - Delete Entity" under the default labels.
   */
  private void processDeleteEntity( HttpServletRequest req,
          HttpServletResponse res )
    throws ServletException, IOException
  {
    NCWTranslator translator = _tranFactory.getTranslator( I18NLocale
            .getLocale( req ), "entities" );

    String entity = req.getParameter( "ENTITIES" );

    if( entity == null )
      {
        errorMessage( req, res, translator.str( "error.deleting.entity",
                _errorDelete ), translator.str( "select.entity.delete",
                "You have not selected an entity for deletion." ) );

        return;
      }

    res.setContentType( "text/html; charset=utf-8" );

    PrintWriter out = res.getWriter();
    pageHeading( req, out, translator.str( "mainpage.title", pageTitle ),
                 translator.str( "delete.entity", _DELETE_VALUE ) );
    out.println( pageAction );

    makeDeleteEntityForm( req, out, entity, translator );

    out.close();
  }


  /**
   * Deletes the entity posted by the confirmation page; an entity with dependents raises
   * DeleteDependEntityException and gets its own message, other failures a generic one.
   * processMainPage is reached on every path past the null check.
   */
  private void doDeleteEntity( HttpServletRequest req,
          HttpServletResponse res )
    throws ServletException, IOException
  {
    String entity = req.getParameter( "ENTITIES" );

    NCWTranslator translator = _tranFactory.getTranslator( I18NLocale
            .getLocale( req ), "entities" );
    if( entity == null )
      {
        errorMessage( req, res, translator.str( "error.deleting.entity",
                _errorDelete ), translator.str( "select.entity.delete",
                "You have not selected an entity for deletion." ) );
        return;
      }

    try
      {
        entityengine.deleteEntity( entity );
      }
    catch( DeleteDependEntityException ddee )
      {
        errorMessage( req, res, translator.str( "error.deleting.entity",
                _errorDelete ), translator.str(
                "delete.entity.has.dependencies",
                "The Entity selected for deletion has dependencies." ) );
      }
    catch( Exception Ex )
      {
        errorMessage( req, res, translator.str( "error.deleting.entity",
                _errorDelete ), translator.str(
                "error.corrupted.deleting.entity", "Entity data corrupt." ) );
      }
    processMainPage( req, res );
  }


  /**
   * checkDeleteGroup - Ensures that a group has been selected
   */

  private void checkDeleteGroup( HttpServletRequest req,
          HttpServletResponse res )
    throws ServletException, IOException
  {
    // checkDeleteGroup: the browser posts the selected group as "group"; the all-entities entry,
    // whose value matches the all.selected translation, is refused as a system group.
    String group = req.getParameter( "group" );
    NCWTranslator translator = _tranFactory.getTranslator( I18NLocale
            .getLocale( req ), "entities" );

    if( group == null )
      errorMessage( req, res, translator.str( "error.deleting.group",
              _errorDeleteGroup ), translator.str( "group.not.selected",
              "A group has not been selected" ) );
    else if( !group.equals( translator.str( "all.selected", _ALL_SELECTED ) ) )
      {
        res.setContentType( "text/html; charset=utf-8" );

        PrintWriter out = res.getWriter();
        pageHeading( req, out, null, translator.str( "delete.group",
                _DELETE_GROUP_VALUE ) );
        out.println( pageAction );

        makeDeleteEntityGroupForm( req, out, group, translator );

        out.close();
      }
    else
      errorMessage( req, res, translator.str( "error.deleting.group",
              _errorDeleteGroup ), translator.str( "cant.delete.system.group",
              "This system group cannot be deleted." ) );
  }


  /**
   * Deletes the confirmed group through the engine, printing any exception. The browser is
   * redrawn, and getGroupName turns this Op into "<default>" so the removed group is not
   * reselected.
   */
  private void doDeleteGroup( HttpServletRequest req,
          HttpServletResponse res )
    throws ServletException, IOException
  {
    NCWTranslator translator = _tranFactory.getTranslator( I18NLocale
            .getLocale( req ), "entities" );

    String group = req.getParameter( "group" );

    if( group == null )
      {
        errorMessage( req, res, translator.str( "error.deleting.group",
                _errorDeleteGroup ), translator.str( "group.not.selected",
                "A group has not been selected" ) );
        return;
      }

    try
      {
        entityengine.processDeleteGroup( group );
      }
    catch( Exception nsee )
      {
        Utility.printStackTrace( nsee );
      }
    processMainPage( req, res );
  }


  /**
   * Sets the engine's default view to the VIEWS choice and persists it with saveGroup before
   * redrawing the browser.
   */
  private void doModifyDefault( HttpServletRequest req,
          HttpServletResponse res )
    throws ServletException, IOException
  {
    String view = req.getParameter( "VIEWS" );
    NCWTranslator translator = _tranFactory.getTranslator( I18NLocale
            .getLocale( req ), "entities" );

    if( view == null )
      {
        errorMessage( req, res, translator.str( "error.modifying.view",
                _errorViewModify ), translator.str( "choose.view.for.modify",
                "You have not selected an View to modify." ) );
        return;
      }

    entityengine.setDefaultView( view );
    entityengine.saveGroup();
    processMainPage( req, res );
  }


  /**
   * Writes one table row of metric inputs: a text label, a function select and a field select.
   * When an entity name is given and found, the stored label, function and field are shown;
   * otherwise "Metric:", "Average" and "Severity" are used. The posted names metricLabel,
   * metricshow and metricof are what the add and modify handlers read.
   */
  protected void writeMetricComponents( String entityName, PrintWriter out,
          NCWTranslator translator )
  {
    String[] showValues = new String[] {"Average", "Count", "Sum", "Minimum",
                                        "Maximum"};
    // The map's keys are the translated function names, looked up under keys starting with
    // "metric.value.", and its values are the untranslated names that are posted and compared.
    Map metricShowMap = Utility.getSortedMap( showValues, translator,
            "metric.value." );

    String entityMetricLabel = "Metric:";
    String entityMetricShow = "Average";
    String entityMetricOf = "Severity";

    // only do this if we have been passed an entityName and
    // an entity of that name is in the entityengine.
    if( entityName != null )
      try
        {
          entityMetricLabel = entityengine.getEntityMetricLabel( entityName,
                  null );

          entityMetricShow = entityengine.
                  getEntityMetricShowSetting( entityName );
          entityMetricOf = entityengine.
                  getEntityMetricOfSetting( entityName );
        }
      catch( NoSuchEntityException nsee )
        {
          Utility.printStackTrace( nsee );
          Utility.debug( 1, "Entities.writeMetricComponents() Entity not found" + nsee );
        }

    // The stored or default "Metric:" label is shown in translation, while any custom label is
    // shown as stored.
    entityMetricLabel = translateMetricLabel( entityMetricLabel, "Metric:",
            translator.getLocale() );

    String labelStyle = "background-color: #F7F3F7;border: 1px solid #ddd;color: #333;";
    out
            .println( "<TR><TD NOWRAP class=\"\" valign=\"top\" align=\"right\"> "+
                    translator.str( "label.metric", "Metric:" ) + "</TD>" );

    out
            .println( "<TD><TABLE cellspacing=\"0\" border=\"0\" style=\"border: 1px solid #ccc;\"><TR>" );
    out
            .println( "<TD style=\"" + labelStyle +
                    "\"><label for=\"label_metric\" >"
                    + translator.str( "form.metric.label", "Label" ) + "</label></TD>" );
    out
            .println( "<TD style=\"" + labelStyle +
                    "\"><label for=\"label_label\" >"
                    + translator.str( "form.metric.function", "Function" ) + "</label></TD>" );
    out
            .println( "<TD style=\"" + labelStyle +
            "\"><label for=\"label_of\" >"
                    + translator.str( "form.metric.ofField", "Field" ) + "</label></TD>" );

    out.println( "</TR><TR>" );
    out
            .print( "<TD><input type=\"text\" class=\"textfield\" name=\"metricLabel\" id=\"label_metric\" value=\"" + escapeHtml( entityMetricLabel ) + "\" size=\"12\" maxlength=\"50\"></TD>" );

    out.println( "<TD>" );
    out.println( "<SELECT NAME=\"metricshow\" id=\"label_label\" >" );

    // The option whose untranslated value equals the stored function is marked SELECTED.
    for( Iterator it = metricShowMap.keySet().iterator(); it
            .hasNext(); )
      {
        String translatedShowValue = (String) it.next();
        String showValue = (String) metricShowMap
                .get( translatedShowValue );

        if( showValue.equals( entityMetricShow ) )
          out.print( "<OPTION VALUE=" + showValue + " SELECTED >" +
                  translatedShowValue );
        else
          out.print( "<OPTION VALUE=" + showValue + ">" +
              translatedShowValue );

        out.print( "</OPTION>\n" );
      }

    out.println( "</SELECT></TD>" );

    out.println( "<TD><SELECT NAME=metricof id=\"label_of\">" );

    NCWDataSource os = NCWDataSourceFactory.getInstance()
            .getDefaultDataSource();

    String[] fieldnames = getFieldNames();

    // A field is offered only when the data source has a descriptor for it and its type is 0, 1 or
    // 6; fields without a descriptor are skipped.
    for( int n = 0; n < fieldnames.length; n++ )
      {
        int fieldType;

        // The default data source is cast to NCWRelationalDataSource so that descriptors can be
        // read by table and field name.
        NCWFieldDes fieldDes = ((NCWRelationalDataSource) os)
                .getFieldDescriptor( new NCWFieldAddress( _tableReference,
                        fieldnames[n] ) );

        if( fieldDes != null )
          {
            fieldType = fieldDes.getFieldType();

            // only numerical field types are offered.
            if( (fieldType == 0) ||
                    (fieldType == 1) ||
                    (fieldType == 6) )
              {
                if( fieldnames[n].equals( entityMetricOf ) )
                  out.print( "<OPTION VALUE=" + fieldnames[n] + " SELECTED >" +
                          fieldnames[n] );
                else
                  out.print( "<OPTION VALUE=" + fieldnames[n] + ">" +
                          fieldnames[n] );

                out.print( "</OPTION>\n" );
              }
          }
      }

    out.println( "</SELECT></TD>" );

    out.println( "</TR></TABLE>" );

    out.println( "</TD></TR>" );
  }


  /**
   * Only a label equal to defaultLabel is replaced by its translation from another bundle; for
   * example "Metric:" is translated, while "Load" is returned unchanged.
   */
  private String translateMetricLabel( String label, String defaultLabel,
      Locale locale )
  {
    NCWTranslator translator = _tranFactory.getTranslator( locale, "ael.uiresources" );

    if( defaultLabel.equals(label) )
      {
        return translator.str( "monitor.metric.label", defaultLabel );
      }

    return label;
  }


  /**
   * Writes the group options; with no group chosen, getGroupSelectionAll marks "<default>".
   */
  protected void printGroupSelection( PrintWriter out, String[] groupList,
          String selectedGroup, NCWTranslator translator )
    throws ServletException, IOException
  {
    String[] options = null;
    int size = 0;

    if( selectedGroup != null )
      options = getGroupSelectionSelected( out, groupList, selectedGroup,
              translator );

    else
      options = getGroupSelectionAll( out, groupList, translator );

    size = options.length;

    for( int i = 0; i < size; i++ )
      out.println( options[i] );
  }


  /**
   * Returns one option per group plus a leading all-entities option with value "ALL SELECTED",
   * which is never marked. The first "<default>" is shown with the translated default text, and
   * only the first group equal to selectedGroup is marked. For example, groups [<default>, Net,
   * Web] with "Net" selected give All, <default>, Net (selected), Web. A selection of "ALL
   * SELECTED" matches no group, so nothing is marked and the browser shows the first option.
   */
  private String[] getGroupSelectionSelected( PrintWriter out,
          String[] groupList, String selectedGroup, NCWTranslator translator )
    throws ServletException, IOException
  {
    int size = groupList.length + 1;
    boolean selectedDone = false;
    boolean defaultDone = false;
    String name = null;
    String value = null;
    String[] options = new String[size];
    int i = 1;
    int j = 0;

    // The "ALL SELECTED" value is matched elsewhere against the
    // all.selected translation.
    options[0] = getOption( "ALL SELECTED", translator.str( "all.entities",
            _ALL_GROUPS ), false );

    while( i < size )
      {
        value = groupList[j];

        // Once the default group has been renamed, later entries keep their raw names.
        if( defaultDone )
          name = groupList[j];

        else if( "<default>".equals( value ) )
          {
            name = translator.str( "html.default", _HTML_DEFAULT );
            defaultDone = true;
          }
        else
          name = groupList[j];

        // After the first match, selectedDone keeps every later option unmarked.
        if( selectedDone )
          options[i] = getOption( value, name, false );
        else
          {
            if( selectedGroup.equals( value ) )
              selectedDone = true;

            options[i] = getOption( value, name, selectedDone );
          }
        i++;
        j++;
      }

    return options;
  }


  /**
   * getGroupSelectionAll - builds the group options with the default group
   * selected.
   */

  private String[] getGroupSelectionAll( PrintWriter out, String[] groupList,
          NCWTranslator translator )
    throws ServletException, IOException
  {
    String selectedGroup = "<default>";

    return getGroupSelectionSelected( out, groupList, selectedGroup, translator );
  }


  /**
   * Replaces the five characters that are special in HTML text and quoted attributes and returns
   * null for null; for example a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
   */
  private static String escapeHtml( String text )
  {
    if( text == null )
      return null;

    StringBuffer sb = new StringBuffer( text.length() );
    for( int i = 0; i < text.length(); i++ )
      {
        char c = text.charAt( i );
        switch( c )
          {
            case '&': sb.append( "&amp;" ); break;
            case '<': sb.append( "&lt;" ); break;
            case '>': sb.append( "&gt;" ); break;
            case '"': sb.append( "&quot;" ); break;
            case '\'': sb.append( "&#39;" ); break;
            default: sb.append( c );
          }
      }
    return sb.toString();
  }


  /**
   * Builds one option string with value and text inserted as given; the marked form adds
   * "selected".
   */
  private String getOption( String value, String name, boolean selected )
  {
    if( selected )
      return "<option VALUE=\"" + value + "\" selected>" + name;
    else
      return "<option VALUE=\"" + value + "\">" + name;
  }


  /**
   * Writes the ENTITIES select for the resolved group and returns the names it listed, sorted by
   * the translator's locale. After an EntityException it returns an empty array so that the
   * caller's length check still works.
   */
  private String[] printEntityList( PrintWriter out, String group,
          HttpServletRequest req, HttpServletResponse res )
    throws ServletException, IOException
  {
    NCWTranslator translator = _tranFactory.getTranslator( I18NLocale
            .getLocale( req ), "entities" );

    out.println( "<SELECT NAME=\"ENTITIES\" title=\""+
            translator.str( "events.list", _EVENT_LIST ) + "\" SIZE=\"" +
            getFormSelectSize() + "\" >" );

    // The group is normalised first, so the list may show "<default>" or every entity rather than
    // the posted value.
    group = getGroupName( group, req );

    String[] entities;

    try
      {
        entities = getEntities( group, translator );

        entities = Utility.sortStringArray( entities, translator.getLocale() );
      }
    catch( EntityException EntEx )
      {
        Utility.printStackTrace( EntEx );

        errorMessage( req, res, translator.str( "error.getting.entity",
                _errorMainPage ), EntEx.getMessage() );

        return new String[0];
      }

    if( entities != null )
      printEntityOptions( out, entities );

    else
      {
        Utility.debug( 6,
                " Entities.java: processMainPage: unable to get entity names " );

        errorMessage( req, res,
                translator.str( "error.getting.entity", _errorMainPage ),
                        translator.str( "cant.get.entity.names",
                                "Unable to get entity names" ) );
      }
    out.println( "</SELECT>" );

    return entities;
  }


  /**
   * Normalises the group for the entity list. After "Delete This Group" it always gives
   * "<default>", and a null or empty group also becomes "<default>". The translated all-selected
   * value becomes null, meaning every entity; any other name is returned unchanged.
   */
  private String getGroupName( String group, HttpServletRequest req )
  {
    Locale locale = I18NLocale.getLocale( req );
    NCWTranslator translator = _tranFactory.getTranslator( locale,
            "entities" );

    String operationType = req.getParameter( "Op" );

    if( translator.str( "delete.thisgroup", deletingGroupValue ).equals(
            operationType ) )
      {
        group = "<default>";
        return group;
      }
    else if( (group == null) || (group.length() == 0) )
      group = "<default>";

    else if( translator.str( "all.selected", _ALL_SELECTED ).equals( group ) )
      return null;

    return group;
  }


  /**
   * Writes each entity name, escaped, as both the option value and the option text.
   */
  private String[] printEntityOptions( PrintWriter out, String[] entities )
  {
    int size = entities.length;

    for( int i = 0; i < size; i++ )
      out.println( "<OPTION VALUE=\"" + escapeHtml( entities[i] ) + "\">" + escapeHtml( entities[i] ) );

    return entities;
  }


  /**
   * A null group or the all-selected value lists every entity; any other group lists only that
   * group's entities.
   */
  private String[] getEntities( String group, NCWTranslator translator )
    throws EntityException
  {
    if( (group != null) &&
            !group.equals( translator.str( "all.selected", _ALL_SELECTED ) ) )
      return entityengine.getEntitiesInGroup( group );

    else
      return entityengine.getEntityNames();
  }


  /**
   * Reads the field names of the alerts status table from the default data source, sorted. Any
   * failure leaves an empty array, with the stack trace printed only in debug mode, so the metric
   * field select then has no options.
   */
  protected String[] getFieldNames()
  {
    String[] fieldNames = new String[0];
    try
      {
        NCWDataSource os = NCWDataSourceFactory.getInstance()
                .getDefaultDataSource();

        fieldNames = ((NCWRelationalDataSource) os).getFieldNames( _tableReference);
      }
    catch( Exception osFE )
      {
        if( Utility.debug() )
          Utility.printStackTrace( osFE );
      }

    return Utility.sortStringArray( fieldNames );
  }
}
