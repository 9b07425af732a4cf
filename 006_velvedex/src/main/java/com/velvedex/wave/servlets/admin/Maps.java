/*
 * Serves the map administration pages: a GET or a POST first passes the inherited session, user
 * and admin checks, then a POST picks its page from the submitted "Op" value. The main page lists
 * non-dynamic maps, writes create, modify, delete and preview buttons, and can embed an editor
 * applet. The create, modify and delete handlers each come as a pair: a process method renders a
 * form through makeMapForm, and a do method applies that form's submission through the MapBox
 * singleton and then renders the next page. The static colour list and default backdrop colour are
 * set from the current locale on each POST and are read later by the form and modify code. The
 * JavaScript written into every page head binds document.modifyMap and document.createMap,
 * choosing between plain form submission and calls into the applet.
 */
package com.velvedex.wave.servlets.admin;

import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.abstractmap.VisualColor;
import com.velvedex.wave.acl.ACLManager;
import com.velvedex.wave.applets.utils.AppletConstants;
import com.velvedex.wave.map.MapBox;
import com.velvedex.wave.map.MapDataException;
import com.velvedex.wave.map.MapExistsException;
import com.velvedex.wave.map.NoSuchMapException;
import com.velvedex.wave.map.ParsedMapPage;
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
import javax.servlet.http.HttpSession;

/**
 * Session validation, user lookup, error pages, the help and return buttons and the returnValue
 * field used below are inherited, not defined in this class.
 */
public class Maps extends NCOAdminServlet {

    /**
     * ACL names for the selection lists come from this singleton, and every create, read, modify
     * and delete of a map goes through the MapBox singleton below.
     */
    ACLManager aclmanager = ACLManager.getInstance();

    MapBox mapbox = MapBox.getInstance();

    /**
     * System properties can override these three applet-embedding values; each is read once, when
     * the class loads. This one is the classid written by insertObject.
     */
    protected static String _classid =
        System.getProperty( "plugin.classid", "clsid:8AD9C840-044E-11D1-B3E9-00805F499D93" );

    /**
     * MIME type written into each of the applet, object and embed tags that the generated script
     * can produce.
     */
    protected static String _type =
        System.getProperty( "plugin.type", "application/x-java-applet;version=1.3.1" );

    /**
     * Written only into the pluginspage attribute of the embed tag.
     */
    protected static String _pluginpage =
        System.getProperty( "pluginpage", "http://java.sun.com/products/plugin/index.html" );

    // the possible form operations available
    static final int OP_CREATE = 1;

    /**
     * The three operations select one of the three branches in makeMapForm; any other value
     * renders only the shared surrounding table.
     */
    static final int OP_MOD = 2;

    static final int OP_DEL = 3;

    private NCWTranslatorFactory _tranFactory = NCWTranslatorFactory.getInstance();

    /**
     * This and the two strings below are fallback texts for the error context, used when the
     * translator has no entry for the key.
     */
    private final String _errorCreate = "while creating Map";

    private final String _errorModify = "while modifying Map";

    private final String _errorDelete = "while deleting Map";

    /**
     * Fallback message for any missing or unparseable form field.
     */
    private final String _problemValues = "There was a problem reading the form values submitted.";

    private final String pageTitle = "Map Editor";

    private final String errorReturnValue = "Return to Map Administration";

    /**
     * The plain, untranslated value is compared with "Op" in doPost, because the generated script
     * and the delete button submit these literal English strings.
     */
    private final String createValue = "Create Map";

    private final String modifyValue = "Modify Map";

    private final String deleteValue = "Delete Map";

    private final String previewValue = "Preview Map..";

    /**
     * Submitted as the Op value of the create form's main button, untranslated, and matched
     * untranslated in doPost.
     */
    private final String createMapValue = "Create This Map";

    private final String cancelValue = "Cancel";

    /**
     * Only ever compared after translation, so the Op the modify form submits (the translated
     * text) must equal the translation doPost computes.
     */
    private final String modifyMapValue = "OK";

    private final String deleteMapValue = "Delete This Map";

    /**
     * Opening form tag written at the top of every page. Its name "Maps" is what the generated
     * script looks up through document.forms.
     */
    private static String pageAction = "<form name=\"Maps\" action=\"./Maps\" method=\"post\">";

    // prefferences for the create and modify maps forms
    private static String[] colors;

    /**
     * Both of these fields are static, so every instance and request shares them. Each POST
     * overwrites them with the translations for its own locale, while GET requests leave them
     * untouched.
     */
    private static String DEFAULT_MAP_BACKDROPCOLOR;

    /** Get servlet information.
    * @return servlet info
    */
    public String getServletInfo() {
	return "Maps Admin Servlet";
    }

    /** Initializes the servlet.
    */
    public void init( ServletConfig config )
	throws ServletException {
	// Registering pageAction with the base class happens once per servlet instance, after the base
	// init has run.
	super.init( config );

	// register the pageAction
	super.registerAction( pageAction );
    }

    /** Handle POST requests
    */
    public void doPost( HttpServletRequest req, HttpServletResponse res)
	throws ServletException, java.io.IOException {

	// Without a session the default locale is used; a session lacking "login.locale" passes a null
	// locale to the translator factory.
	HttpSession session = req.getSession( false );
	Locale locale = ( session != null ) ? ( Locale ) session.getAttribute( "login.locale" ) : Locale.getDefault();
	NCWTranslator translator = _tranFactory.getTranslator( locale, "maps" );
	// The backdrop default and the colour list must be filled before dispatch, because makeMapForm
	// and doModifyMap read them later in the same request.
	NCWTranslator colorTranslator = _tranFactory.getTranslator( locale, "colors" );
	// default map backdrop colour
	DEFAULT_MAP_BACKDROPCOLOR = colorTranslator.str("white", "white" );

	// initialise colors list translators
	VisualColor.translator = colorTranslator;
	// Every entry is the translated colour name, falling back to the English key, and the create
	// form offers them in this order.
	colors = new String[] {
		      colorTranslator.str("white", "white" ),
		      colorTranslator.str("red", "red" ),
		      colorTranslator.str("blue", "blue" ),
		      colorTranslator.str("black", "black" ),
		      colorTranslator.str("pink", "pink" ),
		      colorTranslator.str("orange", "orange" ),
		      colorTranslator.str("yellow", "yellow" ),
		      colorTranslator.str("green", "green" ),
		      colorTranslator.str("magenta", "magenta" ),
		      colorTranslator.str("cyan", "cyan" ),
		      colorTranslator.str("lightGray", "lightGray" ),
		      colorTranslator.str("darkGray", "darkGray") };

	// register the error  return value
	super.registerErrorValue( translator.str( "errormessage.returntomapadmin" , errorReturnValue  ) );

	// The encoding has to be set before the first getParameter call, or it no longer applies to
	// the form fields read below.
	req.setCharacterEncoding( "UTF-8" );
	// The error return value has already been registered above, so error pages produced by the
	// checks below can offer the return button.
	setNoCache( res );

	// a ncoadmin valid user check
	if ( !validateSession( req, res ) )
	    return;

	req.getServletPath();
	// A null user means the base class has already answered the request, so nothing more is
	// written.
	String user = getUserName( req, res );

	if ( user == null )
	    return;

	// Failing the admin check likewise ends the request here, without further output.
	if ( !isUserAdmin( req, res ) )
	    return;

	// work out what has been requested
	String value = req.getParameter( "Op");

	// A POST without an "Op" field cannot be dispatched, so it gets a generic form error.
	if ( value == null ) {
	    errorMessage( req, res, "with form submission", translator.str("errormessage.problemreadingformvals" , _problemValues ) );
	    return;
	}

	// Some values are matched as literal English text and others after translation; each branch
	// must mirror how the submitting button or script sets "Op". For example, loadHTML sets
	// "Modify Map", which matches modifyValue as typed, while the modify form's OK button submits
	// the translated text.
	if( value.equals( createValue ) ) {
	    processCreateMap( req, res );
	} else if ( value.equals( createMapValue ) ) {
	    doCreateMap( req, res );
	} else if ( value.equals( modifyValue ) ) {
	    processModifyMap( req, res );
	} else if ( value.equals( translator.str("errormessage.ok" , modifyMapValue ) ) ) {
	    // Applies the modify form that processModifyMap rendered.
	    doModifyMap( req, res );
	} else if( value.equals( deleteValue ) ) {
	    processDeleteMap( req, res );
	} else if ( value.equals( translator.str("errormessage.deletethismap" , deleteMapValue ) ) ) {
	    doDeleteMap( req, res );
	} else if ( value.equals( returnValue ) ) {
	    gotoAdminMenuURL( req, res );
	} else if ( value.equals( translator.str( "errormessage.cancel" , cancelValue ) ) ||
		    value.equals( translator.str( "errormessage.returntomapadmin" , errorReturnValue ) ) ) {
	    // Cancel and the error page's return button both come back to the main page.
	    processMainPage( req, res );
	} else
	    errorMessage( req, res, translator.str( "errormessage.fromMapForm" , "from Map Form" ), translator.str( "errormessage.gobackresubmit" ,
													    "please go back and resubmit" ) );
    }

    /** Handle GET requests
    */
    public void doGet( HttpServletRequest req, HttpServletResponse res )
	throws ServletException, java.io.IOException
    {
	// A GET runs the same encoding, no-cache and admin checks as a POST but always shows the main
	// page.
	req.setCharacterEncoding( "UTF-8" );
	setNoCache( res );

	// a ncoadmin valid user check
	if ( !validateSession( req, res ) )
	    return;

	String user = getUserName( req, res );

	if ( user == null )
	    return;

	if ( !isUserAdmin( req, res ) )
	    return;

	// Unlike doPost, this path sets neither colors nor DEFAULT_MAP_BACKDROPCOLOR; the main page
	// does not read them.
	processMainPage( req, res );
    }

    /**
     * Writes everything up to the horizontal rule, including the preview script in the head, so
     * every page gets the client-side functions. The page and heading become "text - text2" when
     * text2 is given and just text when it is null.
     */
    public void pageHeading( PrintWriter out, String text, String text2, String script, NCWTranslator translator )
    {
	out.println("<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">");
	out.print("<html><head>");
	out.print("<meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\">");
	// The script goes in the head because the body's buttons and the applet insertion call its
	// functions.
	printPreviewScript( out, translator );
	out.println("<title>"+text);

	// The same optional suffix is applied to both the title and the h2 heading.
	if( text2 != null )
	    out.print( " - "+text2 );

	out.println("</title>");

	out.println("<link rel=\"stylesheet\" type=\"text/css\" href=\"/Admin/stylesheets/admin/style.css\" title=\"Default\">");
	out.println("</head>");
	out.println("<body>");
	out.print("<h2>"+text);
	if( text2 != null )
	    out.print( " - "+text2 );
	out.println("</h2>");
	out.println("<hr>");
    }

    /**
       * Method to generate the main Maps Administration page
       */
    private void processMainPage( HttpServletRequest req, HttpServletResponse res )
	throws ServletException, java.io.IOException
    {
	// Both this and the other handlers below call req.getSession(false) directly, so they rely on
	// the session that validateSession has already checked.
	NCWTranslator translator = _tranFactory.getTranslator(( Locale ) req.getSession( false).getAttribute( "login.locale" ), "maps" );

	res.setContentType( InserterConstants.TEXT_HTML );
	// Re-registered so that error pages reached from this page return to map administration.
	super.registerErrorValue( translator.str( "errormessage.returntomapadmin" , errorReturnValue  ) );
	PrintWriter out = res.getWriter();

	pageHeading( out, translator.str( "errormessage.mapeditor" , pageTitle ), null, null, translator );

	out.println( pageAction );
	out.println( "<center>" );
	out.println("<table border=\"0\" cellpadding=\"1\" cellspacing=\"0\" class=\"bordersegmentTable\">");
	out.println("<tr><td class=\"borderSegment\">");
	out.println("<table border=\"1\" class=\"bordersegmentTable\" cellpadding=\"1\" cellspacing=\"4\">");
	out.println("<tr><td valign=\"top\" class=\"borderSegment\">");

	// The map list's field name is "MAPS", the same field the modify and delete handlers read the
	// selected map name from.
	out.println( "<select name=\"MAPS\" size=\""+getFormSelectSize()+"\" width=\""+getFormSelectWidth()+"\" style=\"width:" + getFormSelectWidth()+";\">" );
	// Each name is looked up again to read its parsed page; a name that has gone missing in
	// between is logged and skipped rather than failing the page.
	String[] maps = mapbox.getMaps();

	for( int n = 0; n < maps.length; n++ ) {
	    try {
		ParsedMapPage pmp = mapbox.getParsedMapPage( maps[n] );

		if ( pmp != null ) {
		    // Only maps whose parsed page is not dynamic are listed, so dynamic maps cannot be
		    // chosen here.
		    if ( !pmp.getDynamic() ) {
			HttpSession session = req.getSession();
			Locale locale = ( Locale ) session.getValue( "login.locale" );
			out.println( "<option>"+maps[n] );
		    }
		}
	    } catch ( NoSuchMapException nsme ) {
		// Absent maps are written to the log file only; the user sees a list without them.
		LogFile.println( "-------> DEBUG: Maps.java no map called:"+ maps[n] );
	    }
	}
	out.println( "</select>" );
	out.println("</td>");
	out.println("<td valign=\"top\" class=\"borderSegment\">");
	out.println("<table width=\"100%\">");
	out.println( "<tr><td width=\"50%\" class=\"borderSegment\">" );
	// Empty until a button's script fills it in before submitting.
	out.println( "<input type=\"hidden\" value=\"\" name=\"Op\" >");
	// The create button calls document.createMap, which only exists once insertEditorApplet has
	// bound it to newReflect, newPoll or newHTML.
	out.println( "<input type=\"button\" value=\"" + translator.str( "errormessage.createmap" , createValue ) + "\" name=\"b\" style=\"width:150;\" width=\"150\" onclick=\"document.createMap( );\" >" );
	out.println( "</td></tr><tr><td width=\"50%\" class=\"borderSegment\">" );
	insertModifyButton( out, translator );
	out.println( "</td></tr><tr><td width=\"50%\" class=\"borderSegment\">" );
	// The untranslated deleteValue is submitted as Op so doPost matches it literally, while the
	// button label is translated.
	out.println( "<input type=\"button\" value=\"" + translator.str( "errormessage.deletemap" , deleteValue ) + "\" name=\"b\" style=\"width:150;\" width=\"150\" onclick=\"submitOp( '" + deleteValue + "');\">" );
	out.println( "</td></tr><tr><td class=\"borderSegment\">&nbsp;</td></tr><tr><td width=\"50%\" class=\"borderSegment\">" );
	// preview() opens the selected map in a new window; it does not submit the form.
	out.println( "<input type=\"button\" value=\""+ translator.str( "errormessage.previewmap" , previewValue ) + "\" name=\"b\" style=\"width:150;\" width=\"150\" onclick=\"preview()\">" );
	out.println("</td></tr>");

	if ( helpButtonRequired()) {
	    out.println("<tr><td class=\"borderSegment\">");
	    writeHelpButton( out, "/help/webtop/nco-webtop.htm#nco_webtop/introduction_map_editor.htm", null, 150, translator);
	    out.print("</td></tr>");
	}

	out.println("<tr><td align=\"center\" valign=\"middle\" width=\"50%\" class=\"borderSegment\">");

	// The raw Cookie header is handed to the applet insertion, which escapes it for both HTML and
	// script before writing it.
	String cookie = req.getHeader("Cookie");
	insertMapEditorApplet( out, cookie );

	out.println("</td></tr>");
	out.println("</table>");
	out.println("</td></tr>");
	out.println("<tr><td colspan=\"2\" align=\"center\" class=\"borderSegment\">");

	if ( returnButtonRequired()) {
	    writeReturnButton( out );
	} else {
	    out.println("&nbsp;");
	}
	out.println("</td></tr></table>");
	out.println("</td></tr>");
	out.println("</table>");
	out.println("</center></form></body></html>");
	// Closing the writer ends the response; nothing may be written after this.
	out.close();
    }

    /**
    * Generate the make map form
    */
    private void processCreateMap( HttpServletRequest req, HttpServletResponse res )
	throws ServletException, java.io.IOException
    {
	// Renders the empty create form; the actual creation happens later in doCreateMap, when the
	// form posts back with "Create This Map".
	NCWTranslator translator = _tranFactory.getTranslator(( Locale ) req.getSession( false).getAttribute( "login.locale" ), "maps" );

	res.setContentType( InserterConstants.TEXT_HTML );
	PrintWriter out = res.getWriter();

	pageHeading( out, translator.str( "errormessage.mapeditor" ,  pageTitle  ), translator.str( "makemapform.createmapform" , "Create Map" ) );
	out.println( pageAction );

	// The base Op stays the untranslated createMapValue, matched literally in doPost, while the
	// button shows the translated label.
	makeMapForm( req,
		     OP_CREATE,
		     out,
		     null,
		     translator.str( "makemapform.EnternewMapdetails" , "Enter new Map details below" ),
		     createMapValue,
		     translator.str( "errormessage.createthismap" , "Create This Map" ),
		     translator.str( "errormessage.cancel" , "Cancel"),
		     translator.str( "errormessage.cancel" , "Cancel" ) );

	out.close();
    }

    /**
       * Method to actually do the creation of a new map
       */
    private void doCreateMap( HttpServletRequest req, HttpServletResponse res )
	throws ServletException, java.io.IOException
    {
	// Validates the create form and creates the map; any failure sends an error page and returns
	// before MapBox is called.
	NCWTranslator translator = _tranFactory.getTranslator(( Locale	) req.getSession( false).getAttribute( "login.locale" ), "maps" );

	String newname = req.getParameter( "MAPS" );
	String aclname = req.getParameter( "ACL" );

	String bgImage = req.getParameter( "BACKDROPIMAGE" );
	String bgColor = req.getParameter( "BACKDROPCOLOR" );
	String height = req.getParameter( "HEIGHT" );
	String width = req.getParameter( "WIDTH" );

	// Width and height are parsed before anything else, so a missing or non-numeric size fails
	// even when the name is fine; Integer.parseInt(null) also throws NumberFormatException. For
	// example, "256" and "abc" fail at the second field.
	int w, h;
	try {
	    w = Integer.parseInt( width );
	    h = Integer.parseInt( height );
	} catch ( NumberFormatException nfe ) {
	    errorMessage( req, res, translator.str( "errormessage.creatingmaps" , _errorCreate  ), translator.str( "errormessage.problemreadingformvals" , _problemValues ) );
	    return;
	}

	// A missing "MAPS" field skips every check and falls through to the form-values error at the
	// end.
	if ( newname != null ) {
	    // check validity of map's name
	    int v = newname.indexOf( " " );

	    // "my map" has its space at index 2, so it is rejected here before the comma and quote
	    // checks.
	    if ( v > 0 ) {
		errorMessage( req, res,
			      translator.str( "errormessage.creatingmaps" ,	_errorCreate ),
			      translator.str( "errormessage.Mapnamecannotcontainspace" , "A Map name cannot contain a space." ) );
		return;
	    }

	    int c = newname.indexOf( "," );

	    // Commas and double quotes are rejected at any position, including the first.
	    if ( c > -1 ) {
		errorMessage( req, res,
			      translator.str( "errormessage.creatingmaps" ,	_errorCreate ),
			      translator.str( "errormessage.Mapnamecannotcontaincomma" , "A Map name cannot contain a comma (,).") );
		return;
	    }

	    int dq = newname.indexOf( "\"" );

	    if ( dq > -1 ) {
		errorMessage( req, res,
			      translator.str( "errormessage.creatingmaps" ,	_errorCreate ),
			      translator.str( "errormessage.Mapnamecannotcontainquotes", "A Map name cannot contain quotes (\")." ) );
		return;
	    }

	    // check map text length
	    if ( newname.length() < 2 ) {
		// Length is checked after the character checks: "a" fails here, while "ab" passes on to
		// validateNameString.
		errorMessage( req, res,
			      translator.str( "errormessage.creatingmaps" ,	_errorCreate ),
			      translator.str( "errormessage.Mapnamemustbemorethan1char" ,  "A Map name must be more than 1 character long." ) );
		return;
	    }

	    // The final character-set rule is decided by the shared Utility method; its message states
	    // what is allowed.
	    if ( ! Utility.validateNameString( newname ) ) {
		errorMessage( req, res,
			      translator.str( "errormessage.creatingmaps" ,	_errorCreate ),
			      translator.str( "errormessage.illegalname", "A Map name can only contain alpha-numeric, '_' and '.' characters." ) );
		return;
	    }

	    // The create form always preselects "*", so a null ACL here means the field was not sent
	    // at all.
	    if ( aclname == null ) {
		errorMessage( req, res,
			      translator.str( "errormessage.creatingmaps" , _errorCreate  ),
			      translator.str( "errormessage.selectACLformap." ,
					      "You need to select an ACL for this map." ) );
		return;
	    }

	    try {
		// Width is passed before height here, matching the order w, h parsed above.
		mapbox.createMap( newname, bgImage, bgColor, w, h, aclname );
	    } catch ( MapExistsException e ) {
		// The existing name becomes the argument substituted into the translated "name exists"
		// message, with the exception text as its fallback.
		Object[] namearg = new Object[] { newname };
		errorMessage( req, res,
			      translator.str( "errormessage.creatingmaps" , _errorCreate  ),
			      translator.format( "errormessage.nameexists" ,
						 e.getMessage(),
						 namearg ) );
		return;
	    } catch ( java.io.IOException e ) {
		errorMessage( req, res, translator.str( "errormessage.creatingmaps" , _errorCreate  ), e.getMessage() );
		return;
	    } catch ( MapDataException e ) {
		errorMessage( req, res, translator.str( "errormessage.creatingmaps" , _errorCreate  ), e.getMessage() );
		return;
	    }

	    // and modify this new map.
	    processModifyMap( req, res );

	} else
	    errorMessage( req, res, translator.str( "errormessage.creatingmaps" , _errorCreate  ), translator.str( "errormessage.problemreadingformvals" , _problemValues ) );
    }

    /**
       * Method to generate the page to modify a map
       */
    private void processModifyMap( HttpServletRequest req, HttpServletResponse res )
	throws ServletException, java.io.IOException
    {
	// Also reached from doCreateMap, where "MAPS" holds the name just created, so the new map
	// opens straight away in this form.
	NCWTranslator translator = _tranFactory.getTranslator(( Locale ) req.getSession( false).getAttribute( "login.locale" ), "maps" );

	String name = req.getParameter( "MAPS");

	// The name is checked before the content type is set or the writer is taken, so the error page
	// can still own the response.
	if ( name == null ) {
	    errorMessage( req, res,
			  translator.str( "errormessage.modifyingmaps" , _errorModify ),
			  translator.str( "errormessage.noMapformodification" ,
					  "You have not selected a Map for modification." ) );
	    return;
	}

	res.setContentType( InserterConstants.TEXT_HTML );
	PrintWriter out = res.getWriter();

	pageHeading( out, translator.str("errormessage.mapeditor" ,pageTitle	), translator.str( "pageheadding.ModifyMap" , "Modify Map" ) );
	out.println( pageAction );

	// Both the Op value and the label of the OK button are the translated modifyMapValue, which
	// doPost compares after translation.
	makeMapForm( req, OP_MOD, out,
		     name,
		     translator.str( "makeMapForm.ModifyMapbelow" , "Modify the Map below" ),
		     translator.str( "errormessage.ok" , modifyMapValue ),
		     translator.str( "errormessage.ok" , modifyMapValue ),
		     translator.str( "errormessage.cancel" , cancelValue ),
		     translator.str( "errormessage.cancel" , cancelValue ) );

	out.close();
    }

    /**
       * Method to actually do the modification of a Map
       */
    private void doModifyMap( HttpServletRequest req, HttpServletResponse res )
	throws ServletException, java.io.IOException
    {
	// Reads the modify form, normalises the backdrop colour, stores everything in a single MapBox
	// call, then returns to the main page.
	String mapname = req.getParameter( "MAPS" );
	HttpSession session = req.getSession();
	Locale locale = ( Locale ) session.getValue( "login.locale" );

	NCWTranslator translator= _tranFactory.getTranslator( locale, "maps" );

	if ( mapname == null ) {
	    errorMessage( req, res,
			  translator.str( "errormessage.modifyingmaps" , _errorModify ),
			  translator.str( "errormessage.noMapformodification" ,
					  "You have not selected a Map for modification." ) );
	    return;
	}

	req.getParameter( "ORGNAME" );
	String aclname = req.getParameter( "ACL" );
	String backdropimage = req.getParameter( "BACKDROPIMAGE" );
	String backdropcolor = req.getParameter( "BACKDROPCOLOR" );
	String str_height = req.getParameter( "HEIGHT" );
	String str_width = req.getParameter( "WIDTH" );
	int height, width;
	// Both sizes must be plain integers; a failure here stops before any change is stored.
	try {
	    height = Integer.parseInt( str_height );
	    width = Integer.parseInt( str_width );
	} catch ( NumberFormatException nfe ) {
	    errorMessage( req, res, translator.str( "errormessage.modifyingmaps" , _errorModify ), translator.str( "errormessage.problemreadingformvals" , _problemValues ) );
	    return;
	}
	// MAPDATA is the full map text from the form's text area, passed through unchanged.
	String mapdata = req.getParameter( "MAPDATA" );

	// normalise the backdrop color before storing it
	try {

	    // For example, an empty field or null becomes DEFAULT_MAP_BACKDROPCOLOR, the translated
	    // "white" set in doPost.
	    if ( backdropcolor != null && ! backdropcolor.equals("") ) {
		// Parsing a string that cannot name a colour shows which colour VisualColor falls back to,
		// and that is used to detect unrecognised input.
		String defaultVisualColorStr = VisualColor.parseColorString( "thisisjustrubbishtogetdefaultcolor" ).colorString();

		String backdropVisualColorStr = VisualColor.parseColorString( backdropcolor ).colorString();

		// an unrecognised color parses to the default color, so use the default map backdrop color then
		if ( backdropVisualColorStr.equals( defaultVisualColorStr ) && ! backdropcolor.equals( defaultVisualColorStr) ) {

		    // The input parsed to the fallback colour but is not the fallback's own name, so it is
		    // taken as unrecognised and replaced by the map default. Input that is exactly the
		    // fallback name is kept through the else branch.
		    backdropcolor = DEFAULT_MAP_BACKDROPCOLOR;
		} else
		    backdropcolor = VisualColor.parseColorString( backdropcolor ).colorString();
	    } else
		// null or no color indicate yields default map backdrop color
		backdropcolor = DEFAULT_MAP_BACKDROPCOLOR;

	    // Unlike createMap, this call takes height before width, matching the local variables
	    // parsed above.
	    mapbox.modifyMap( mapname, aclname, backdropimage, backdropcolor, height, width, mapdata );
	} catch ( MapDataException e ) {
	    errorMessage( req, res, translator.str( "errormessage.modifyingmaps" , _errorModify ), e.getMessage() );
	    return;
	}

	// Only a MapDataException is turned into an error page; on success the main page is rendered
	// into the same response.
	processMainPage( req, res );
    }

    /**
       * Method to generate the page to choose confirm the deletion of a map
       */
    private void processDeleteMap( HttpServletRequest req, HttpServletResponse res )
	throws ServletException, java.io.IOException
    {
	// Renders a confirmation page only; nothing is deleted until the form posts back with the
	// delete-this-map Op.
	NCWTranslator translator = _tranFactory.getTranslator(( Locale ) req.getSession( false).getAttribute( "login.locale" ), "maps" );

	String name = req.getParameter( "MAPS" );

	if ( name == null ) {
	    errorMessage( req, res, translator.str( "errormessage.deletingmaps" , _errorDelete ),
			  translator.str( "errormessage.notselectedMapfordeletion." ,
					  "You have not selected a Map for deletion." ) );
	    return;
	}

	res.setContentType( InserterConstants.TEXT_HTML );
	PrintWriter out = res.getWriter();

	pageHeading( out, translator.str( "errormessage.mapeditor" , pageTitle ), translator.str( "errormessage.deletemap" , deleteValue ), null );
	out.println( pageAction );

	// The translated deleteMapValue serves as both Op and label, matching the translated
	// comparison in doPost.
	makeMapForm( req, OP_DEL, out,
		     name,
		     translator.str( "makeMapFrom.DeleteMapbelow" , "Delete Map below" ),
		     translator.str( "errormessage.deletethismap" , deleteMapValue ),
		     translator.str( "errormessage.deletethismap" , deleteMapValue ),
		     translator.str( "errormessage.cancel" , cancelValue ),
		     translator.str( "errormessage.cancel" , cancelValue ) );

	out.close();
    }

    /**
       * Method to actually del a map
       */
    private void doDeleteMap( HttpServletRequest req, HttpServletResponse res )
	throws ServletException, java.io.IOException
    {
	// On success the deletion is followed by the main page, so the list no longer shows the map.
	NCWTranslator translator = _tranFactory.getTranslator(( Locale ) req.getSession( false).getAttribute( "login.locale" ), "maps" );

	String name = req.getParameter( "MAPS" );

	if ( name != null ) {

	    try {
		// If deleteMap throws, processMainPage is not reached and one of the two error pages below
		// is sent instead.
		mapbox.deleteMap( name );
		processMainPage( req, res );
		return;
	    } catch ( java.io.IOException ioe ) {
		// An I/O failure gets a translated prefix followed by the exception's own message.
		errorMessage( req, res, translator.str( "errormessage.deletingmaps" , _errorDelete ),
			      new StringBuffer().append( translator.str( "errormessage.problemaccesssingresourcefiles" ,"A problem has occurred accesssing the resource files ") ).append(ioe.getMessage() ).toString() );
		return;
	    } catch ( MapDataException md ) {
		errorMessage( req, res, translator.str( "errormessage.deletingmaps" , _errorDelete ), md.getMessage() );
		return;
	    }
	} else

	    errorMessage( req, res, translator.str( "errormessage.deletingmaps" , _errorDelete ),
			  translator.str( "errormessage.notselectedMapfordeletion." ,
					  "You have not selected a Map for deletion." ) );
    }

    /**
       * Generate a make map form
       *
       * @param operation defines the form option
       * @param mapname map to be used with the modify and delete forms
       * @param heading heading to precede form input
       * @param basebutton value that the base form button has
       * @param basebuttonlabel label that will be on the base form button
       * @param cancelbutton value that the cancel form button has
       * @param cancelbuttonlabel label that will be on the cancel form button
       */
    private void makeMapForm( HttpServletRequest req, int operation, PrintWriter out,
			      String mapname, String heading, String basebutton, String basebuttonlabel,
			      String cancelbutton, String cancelbuttonlabel )
    {
	// Writes the form body after pageAction and closes the body and html tags; callers must have
	// written the page heading and the opening form tag first.
	NCWTranslator translator = _tranFactory.getTranslator(( Locale ) req.getSession( false).getAttribute( "login.locale" ), "maps" );

	// put the default op in
	out.println("<INPUT TYPE=hidden NAME=\"Op\" VALUE=\"\">" );
	out.println("<CENTER>");
	out.println("<table border=0 cellpadding=1 cellspacing=0 class=\"bordersegmentTable\">");
	out.println("<tr><td class=\"borderSegment\">");
	out.println("<TABLE BORDER=1 class=\"bordersegmentTable\" cellpadding=1 cellspacing=4>");
	out.println("<tr><td class=\"borderSegment\">");
	// Only the create branch shows basebuttonlabel as the button text; the modify and delete
	// branches show basebutton and never read the label parameters.
	if( operation == OP_CREATE ) {
	    /**  ================================================================================================== 	  **/
	    /** 										CREATE MAPS 																						       **/
	    /**  ================================================================================================== 	  **/
	    out.println("<TABLE BORDER=0 CELLPADDING=3 CELLSPACING=3>");
	    out.println("<TR><TD COLSPAN=2 ALIGN=CENTER class=\"borderSegment\"><B>" + heading + "</B></TD></TR>");
	    out.println("<TR><TD ALIGN=RIGHT class=\"borderSegment\">" + translator.str( "printlabel.mapname" , "Map Name:" ) + "</TD>" );
	    out.println("<TD class=\"borderSegment\"><INPUT TYPE=text class=\"textfield\"  class=\"textfield\"  NAME=\"MAPS\" VALUE=\"\">" );
	    out.println("</TD></TR>");
	    out.println("<TR><TD ALIGN=RIGHT valign=top class=\"borderSegment\">" + translator.str( "printlabel.aclname" , "ACL Name:" ) + "</TD>" );
	    out.println("<TD class=\"borderSegment\"><SELECT SIZE=5 NAME=\"ACL\">");
	    // "*" is always offered first and preselected, so a create form submitted untouched sends
	    // ACL "*".
	    out.println("<OPTION VALUE=\"*\" selected>*");

	    // and list every ACL in the selection list
	    String[] acls = aclmanager.getAcls();
	    for( int n = 0; n < acls.length; n++ )
		out.println( "<OPTION VALUE=\"" + acls[n] + "\">" + acls[n] );

	    out.println("</SELECT>");
	    out.println("</TD></TR>");
	    out.println("<TR><TD ALIGN=RIGHT class=\"borderSegment\">" + translator.str( "maps.background.image" , "Background Image:" ) + "</TD>" );
	    out.println("<TD class=\"borderSegment\"><INPUT TYPE=text class=\"textfield\"  NAME=\"BACKDROPIMAGE\" VALUE=\"\">" );
	    out.println("</TD></TR>");

	    out.println("<TR><TD ALIGN=RIGHT class=\"borderSegment\">" + translator.str( "maps.background.color" , "Background Color:" ) + "</TD>" );
	    out.println("<TD class=\"borderSegment\"><SELECT NAME=\"BACKDROPCOLOR\" VALUE=\"\">" );

	    // Each option's value and label is the colors entry passed through the colour translator
	    // once more, with the entry itself as the fallback.
	    for ( int n = 0; n < colors.length; n++ ) {
		NCWTranslator colorTranslator = _tranFactory.getTranslator(( Locale ) req.getSession( false).getAttribute( "login.locale" ), "colors" );
		out.println( "<OPTION VALUE=\"" + colors[n] + "\">"  + colorTranslator.str( colors[n], colors[n] ) );
	    }
	    out.println("</SELECT></TD></TR>");
	    out.println("<TR><TD ALIGN=RIGHT class=\"borderSegment\">" + translator.str( "printlabel.height" , "Height:" ) + "</TD>" );
	    // New maps default to 256 by 256 unless the user changes these fields.
	    out.println("<TD class=\"borderSegment\"><INPUT TYPE=text class=\"textfield\"  NAME=\"HEIGHT\" VALUE=\"256\">" );
	    out.println("</TD></TR>");
	    out.println("<TR><TD ALIGN=RIGHT class=\"borderSegment\">" + translator.str( "printlabel.width" , "Width:" ) + "</TD>" );
	    out.println("<TD class=\"borderSegment\"><INPUT TYPE=text class=\"textfield\"  NAME=\"WIDTH\" VALUE=\"256\">" );
	    out.println("</TD></TR>");
	    // The hidden MAPDATA is empty, so the create form posts no map contents.
	    out.println("<INPUT TYPE=HIDDEN NAME=\"MAPDATA\" VALUE=\"\">" );
	    out.println("</TD></TR>");
	    out.println("<tr><td colspan=2 class=\"borderSegment\"><p></td></tr>");
	    out.println("<tr><td align=center colspan=2 class=\"borderSegment\"><table cellspacing=3>");

	    out.println("<TR><TD class=\"borderSegment\">");
	    // Each button writes its value into the hidden Op field of the first form and submits,
	    // which is how doPost tells the actions apart.
	    out.println("<CENTER><INPUT TYPE=button VALUE=\"" + basebuttonlabel + "\" onclick=\"document.forms[0].elements['Op'].value='" + basebutton + "'; submit();\" WIDTH=\"150\" style=\"width:150;\"></TD>" );

	    out.println("<TD class=\"borderSegment\">");
	    out.println("<CENTER><INPUT TYPE=button VALUE=\"" + cancelbuttonlabel + "\" onclick=\"document.forms[0].elements['Op'].value='" + cancelbutton + "'; submit();\" WIDTH=\"150\" style=\"width:150;\"></TD>" );
	    if ( helpButtonRequired() ) {
		out.println("<TD class=\"borderSegment\">");
		writeHelpButton( out, "/help/webtop/nco-webtop.htm#nco_webtop/create_map_page_html_creating_a_map.htm", null, 150, translator);
		out.print("</TD>");
	    }
	    out.println("</TR></td></table></tr>");
	    out.println("</TABLE>");

	} else if( operation == OP_MOD ) {
	    /**  ================================================================================================== 	  **/
	    /** 										MODIFY MAPS 																						       **/
	    /**  ================================================================================================== 	  **/

	    try {

		HttpSession session = req.getSession();
		Locale locale = ( Locale ) session.getValue( "login.locale" );

		String[] acls = aclmanager.getAcls();
		// Every stored value of the map is fetched before any markup is written, so a lookup
		// failure reaches the catch before this branch writes its table.
		String mapacl = mapbox.getMapACL( mapname );
		String mapbackimage = mapbox.getMapBackdropImage( mapname );
		String mapbackcolor = mapbox.getMapBackdropColor( mapname );

		// A stored backdrop colour that is null or empty is shown as the locale's default.
		if ( mapbackcolor == null || mapbackcolor.equals("") )
		    mapbackcolor =  DEFAULT_MAP_BACKDROPCOLOR ;

		int height = mapbox.getMapHeight( mapname );
		int width = mapbox.getMapWidth( mapname );
		out.println("<TABLE BORDER=0 CELLPADDING=3 CELLSPACING=3>");
		out.println("<TR><TD COLSPAN=4 align=center class=\"borderSegment\"><B >" + heading + "</B></TD></TR>" );
		out.println("<TR><TD COLSPAN=4 ALIGN=CENTER class=\"borderSegment\">" + translator.str( "maps.map.name" , "Map Name:" ) );
		// The name travels as a hidden field, so the modify submission posts the same MAPS value;
		// it is HTML-escaped both as an attribute and as visible text.
		out.println("<INPUT TYPE=HIDDEN NAME=\"MAPS\" VALUE=\"" + escapeHtml( mapname ) + "\">" + escapeHtml( mapname ) );
		out.println("</TD></TR>" );
		out.println("<TR><TD VALIGN=top ROWSPAN=4 align=right class=\"borderSegment\">" + translator.str( "maps.acl.name" , "ACL Name:" ) + "</TD>" );

		out.println("<TD VALIGN=TOP ROWSPAN=4 class=\"borderSegment\"><SELECT SIZE=5 NAME=\"ACL\">" );

		// "*" is marked selected only when it is the map's own ACL; otherwise the loop marks the
		// matching ACL name.
		if( mapacl.equals( "*" ) )
		    out.println("<OPTION SELECTED VALUE=\"*\">*");
		else
		    out.println("<OPTION VALUE=\"*\">*");

		for( int n = 0; n < acls.length; n++ ) {
		    if ( mapacl.equals( acls[n] ) )
			out.println( "<OPTION SELECTED VALUE=\""+ acls[n]+"\">" + acls[n] );
		    else
			out.println( "<OPTION VALUE=\""+ acls[n] + "\">" + acls[n] );
		}
		out.println("</SELECT>" );
		out.println("</TD>" );

		out.println( "<TD ALIGN=RIGHT class=\"borderSegment\">" + translator.str( "map.backgroundimage" , "Map Background Image:" ) + "</TD>" );
		out.println("<TD class=\"borderSegment\"><INPUT TYPE=text class=\"textfield\"  NAME=\"BACKDROPIMAGE\" VALUE=\""+ escapeHtml( mapbackimage ) + "\">");
		out.println("</TD></TR>" );
		out.println( "<TR><TD ALIGN=RIGHT class=\"borderSegment\">" + translator.str( "map.backgroundcolor" , "Map Background Color:" ) + "</TD>" );
		out.println("<TD class=\"borderSegment\"><INPUT TYPE=text class=\"textfield\"  NAME=\"BACKDROPCOLOR\" VALUE=\""+ escapeHtml( mapbackcolor ) + "\">");
		out.println("</TD></TR>" );
		out.println( "<TR><TD ALIGN=RIGHT class=\"borderSegment\">" + translator.str( "map.mapheight" , "Map Height:" ) + "</TD>" );
		out.println("<TD><INPUT TYPE=text class=\"textfield\"  NAME=\"HEIGHT\" VALUE=\""+ height + "\">");
		out.println("</TD></TR>" );
		out.println( "<TR><TD ALIGN=RIGHT class=\"borderSegment\">" + translator.str( "map.mapwidth" , "Map Width:" ) + "</TD>" );
		out.println("<TD class=\"borderSegment\"><INPUT TYPE=text class=\"textfield\"  NAME=\"WIDTH\" VALUE=\""+ width + "\">");
		out.println("</TD></TR>" );
		out.println("<TR><TD COLSPAN=4 class=\"borderSegment\"><TEXTAREA COLS=80 ROWS=10 NAME=MAPDATA WRAP=\"OFF\">" );
		// The stored map text is escaped so that markup inside it cannot end the text area early.
		out.println( escapeHtml( mapbox.getMapData( mapname ) ) );
		out.println("</TEXTAREA>" );
		out.println("</TD></TR>" );

		out.println("<TR><TD COLSPAN=4 ALIGN=CENTER class=\"borderSegment\">");

		out.println("<TABLE cellspacing=3>");
		out.println("<TR><TD class=\"borderSegment\">");
		// The button shows its translated Op text, which is also what doPost compares.
		out.println("<CENTER><INPUT TYPE=button VALUE=\"" + basebutton + "\" onclick=\"document.forms[0].elements['Op'].value='" + basebutton + "'; submit();\" WIDTH=\"150\" style=\"width:150;\"></TD>" );
		out.println("<TD class=\"borderSegment\">");
		out.println("<CENTER><INPUT TYPE=button VALUE=\"" + cancelbutton + "\" onclick=\"document.forms[0].elements['Op'].value='" + cancelbutton + "'; submit();\" WIDTH=\"150\" style=\"width:150;\"></TD>" );
		if ( helpButtonRequired() ) {
		    out.println("<TD class=\"borderSegment\">");
		    writeHelpButton( out, "/help/webtop/nco-webtop.htm#nco_webtop/modify_map_page_html_modifying_a_map.htm", null, 150, translator);
		    out.print("</TD>");
		}
		out.println("</TR>");
		out.println("</TABLE>");
		out.println("</TD></TR></TABLE>");

	    } catch ( Exception e ) {
		// Any exception in this branch ends the method at once, without writing the closing markup
		// below.
		return;
	    }

	} else if ( operation == OP_DEL ) {
	    /**  ================================================================================================== 	  **/
	    /** 										DELETE MAPS 																						       **/
	    /**  ================================================================================================== 	  **/

	    out.println("<TABLE BORDER=0 CELLPADDING=3 CELLSPACING=3>");
	    // The delete page shows only the name and the two buttons, with the name sent back as a
	    // hidden MAPS field.
	    out.println("<TR><TD COLSPAN=2 ALIGN=CENTER class=\"borderSegment\"><B>" + heading + "</B></TD></TR>" );
	    out.println("<TR><TD COLSPAN=2 ALIGN=CENTER class=\"borderSegment\">" + translator.str( "maps.map.name" , "Map Name: " ) );
	    out.println("<INPUT TYPE=hidden NAME=\"MAPS\" VALUE=\"" + escapeHtml( mapname ) + "\">" + escapeHtml( mapname ) );
	    out.println("</TD></TR>" );

	    out.println ("<tr><td colspan=2 class=\"borderSegment\"><p></td></tr>" );

	    out.println("<tr><td colspan=2 class=\"borderSegment\"><table>");

	    // Same button pattern as the other branches: set Op, then submit the first form.
	    out.println( "<TR><TD ALIGN=CENTER class=\"borderSegment\"><INPUT TYPE=button VALUE=\"" + basebutton + "\" onclick=\"document.forms[0].elements['Op'].value='" + basebutton + "'; submit();\" WIDTH=\"150\" style=\"width:150;\"></TD>" );
	    out.print( "<TD ALIGN=CENTER class=\"borderSegment\"><INPUT TYPE=button VALUE=\"" + cancelbutton + "\" onclick=\"document.forms[0].elements['Op'].value='" + cancelbutton + "'; submit();\" WIDTH=\"150\" style=\"width:150;\"></td>" );
	    if ( helpButtonRequired() ) {
		out.println("<TD class=\"borderSegment\">");
		writeHelpButton( out, "/help/webtop/nco-webtop.htm#nco_webtop/map_editor_page_delete_map_button.htm", null, 150, translator);
		out.print("</TD>");
	    }
	    out.println("</TR></TABLE></td></TR></TABLE>");
	}
	// These closing tags match the two tables opened at the top of this method.
	out.println( "</td></tr></table>" );
	out.println( "</td></tr></table>" );
	out.println( "</CENTER>" );
	out.println("</FORM></BODY></HTML>");
    }

    // escape text for use in HTML content and attribute values
    private static String escapeHtml( String text ) {
	// Null passes straight through as null. Otherwise the five special characters become entities,
	// for example a<"b" becomes a&lt;&quot;b&quot;.
	if ( text == null )
	    return null;
	// Sized to the input length; each escaped character grows the buffer as needed.
	StringBuffer buf = new StringBuffer( text.length() );
	for ( int i = 0; i < text.length(); i++ ) {
	    char ch = text.charAt( i );
	    switch ( ch ) {
	    case '&': buf.append( "&amp;" ); break;
	    case '<': buf.append( "&lt;" ); break;
	    case '>': buf.append( "&gt;" ); break;
	    case '"': buf.append( "&quot;" ); break;
	    case '\'': buf.append( "&#39;" ); break;
	    default: buf.append( ch );
	    }
	}
	return buf.toString();
    }

    // escape text for use inside a JavaScript string literal
    private static String escapeScript( String text ) {
	if ( text == null )
	    return null;
	StringBuffer buf = new StringBuffer( text.length() );
	for ( int i = 0; i < text.length(); i++ ) {
	    char ch = text.charAt( i );
	    if ( ch == '\\' || ch == '"' || ch == '\'' || ch == '<' || ch == '>' || ch < 0x20 )
		buf.append( "\\u" ).append( Integer.toHexString( 0x10000 | ch ).substring( 1 ) );
	    else
		buf.append( ch );
	}
	return buf.toString();
    }


    /**
     * Writes the page-wide JavaScript: preview, map-name lookups for the applet, and the functions
     * that document.modifyMap and document.createMap are bound to. insertEditorApplet chooses
     * between applet, object and embed tags using flags that the sniffer script sets.
     */
    private void printPreviewScript( PrintWriter out, NCWTranslator translator ) {
	String portalPrependParamName = AppletConstants.get(AppletConstants.PORTAL_PREFIX_PARAMETER, "NCO");
	out.println( "<script language=\"JavaScript\" src=\"/plugin/sniffer.js\">" );
	out.println( "</script>" );
	out.println("<script language=\"JavaScript\" >" );
	out.println( "var currentMapName;" );
	out.println( "var editorAvailable = false;" );

	// Uses the selected option's visible text as the map name, appended to the URL from getUrl.
	out.println( "function preview()" );
	out.println( "{" );
	out.println( " var maps= document.forms[\"Maps\"].elements[\"MAPS\"]" );
	out.println( " var selectedIndex = maps.selectedIndex;" );

	out.println( " if (selectedIndex != -1)" );
	out.println( " {" );
	out.println( "  var map = maps[selectedIndex].text;" );
	out.println( "  var url = getUrl();" );
	out.println( "  var displayParams = \"directories=no,location=no,number=no,toolbar=no,status=yes,resizable=yes,width=650,height=450\";" );
	out.println( "  newWindow  = window.open (url+map, \"MapPreviewWindow\", displayParams,true);" );
	out.println( " }" );
	out.println( " else {" );
	out.println( "  alert(\"" + translator.str( "errormessage.selectMapPreview", "Please select a map to preview first.") +"\")" );
	out.println( " }" );
	out.println( "}" );

	// build the map url from the components of the current location string
	out.println( " function getUrl()" );
	out.println( " {" );
	// The preview URL uses the current page's protocol and host, with the map name after "/Map/".
	out.println( "  var baseLoc = window.location;" );
	out.println( "  var base = baseLoc.protocol + \"//\" + baseLoc.host;" );

	out.println( "  return base + \"/Map/\";" );
	out.println( " }" );

	// return the current name, setting current name to null

	out.println( " function getCurrentMapName()" );
	// Hands the pending name to the applet once: each read clears it, so a second call before the
	// next poll returns null.
	out.println( " {" );
	out.println( "   var currName;" );
	out.println( "   currName = currentMapName;" );
	out.println( "   currentMapName = null;" );
	out.println( "   return currName;" );
	out.println( " }" );

	out.println( "function getMapName()\n{" );
	out.println( "var maps= document.forms[\"Maps\"].elements[\"MAPS\"]" );
	out.println( " var selectedIndex = maps.selectedIndex;" );
	out.println( " if (selectedIndex != -1)" );
	out.println( "{");
	out.println( "   return maps[selectedIndex].text;" );
	out.println( " }" );
	out.println( " else" );
	out.println( "{");
	out.println( "   return null;" );
	out.println( " }" );
	out.println( " }" );

	// map functions accessible from java plugin applet
	out.println( "document.getMapName = getMapName;" );
	// These assignments run as the script loads, so until insertEditorApplet runs, modify falls
	// back to a plain form submission.
	out.println( "document.getCurrentMapName = getCurrentMapName;" );
	out.println( "document.appletEnabled = appletEnabled;" );
    // The main page's modify button calls document.modifyMap, which stays bound to loadHTML unless
    // insertEditorApplet rebinds it.
    out.println( "document.modifyMap = loadHTML;" );

	// editor applet is available
	out.println( "function appletEnabled( running )\n{" );
	out.println( "editorAvailable = running;" );
	out.println( "\n}" );

	// polling code for load button onclick
	out.println( "function loadPoll()" );
	out.println( "{" );
	// In poll mode, a running editor with a map selected gets the name through currentMapName and
	// the form is not submitted; otherwise the page falls back to submission.
	out.println( "currentMapName = getMapName();" );
	out.println( "if( ! editorAvailable || " + "currentMapName == null)\n{" );
	out.println( "return loadHTML();\n}\nelse {\n" );
	// The name is re-read and false is returned, so no form submission happens while the applet
	// picks the name up.
	out.println( "currentMapName = getMapName();" + "return false;" );
	out.println( "\n}\n}" );

	// load in editor code for load button onclick
	out.println( "function loadReflect()" );
	out.println( "{" );
	out.println( "if ( editorAvailable )\n" );
	out.println( "  {" );

	// Reflect mode calls the applet named "editor" directly instead of leaving a value for it to
	// poll.
	out.println( "document.applets.editor.setMap( getMapName() );" );
	out.println( "  } else\n  {\n" );
	out.println( "  return loadHTML();" + "}" );
	out.println( "return false;" + "}" );

	// submit code for normal html approach
	out.println( "function loadHTML()" );
	out.println( "{" );
	// "Modify Map" here must stay equal to modifyValue, which doPost compares untranslated.
	out.println( "document.forms[\"Maps\"].elements[\"Op\"].value = \"Modify Map\";" );
	out.println( "document.forms[\"Maps\"].submit();" );
	out.println( "return true;" + "\n}" );

	// create button poll code
	out.println( "function newPoll()" );
	out.println( "{" );
	out.println( "currentMapName = getMapName();" );
	out.println( "if( ! editorAvailable )\n{" );
	out.println( "return newHTML();\n}\nelse {\n" );
	// A single space marks a create request for a polling applet, unlike the null that means
	// nothing is pending.
	out.println( "currentMapName = \" \";" + "return false;" );
	out.println( "\n}\n}" );

	// create button editor applet reflect
	out.println( "function newReflect()" );
	out.println( "{" );
	// Here the test is whether any applet exists at all, not the editorAvailable flag used by the
	// other functions.
	out.println( "if ( document.applets.length != 0 )" );
	out.println( "  {" );
	out.println( "document.applets.editor.newMap( );" );
	out.println( "  } else\n  {\n" );
	out.println( "  return newHTML();" + "}" );
	out.println( "return false;" + "}" );

	// create map html code
	out.println( "function newHTML()" );
	out.println( "{" );
	out.println( "document.forms[\"Maps\"].elements[\"Op\"].value = \"Create Map\";" );
	out.println( "document.forms[\"Maps\"].submit();" );
	out.println( "return true;" + "\n}" );

	// delete button handler
	out.println( "function submitOp( opvalue )\n{" );
	// The delete button passes its Op text through this function.
	out.println( "document.forms[\"Maps\"].elements[\"Op\"].value = opvalue;" );
	out.println( "document.forms[\"Maps\"].submit();" );
	out.println( "\n}" );

	// embed the correct type of object for the environment

	out.println( "function insertEditorApplet( cookie )" );
	out.println( "{" );
	// Reset first, then set to true only in the branch that inserts the applet tag directly.
	out.println( "editorAvailable = false;" );

	// is navigator 6
	out.println( "if( is_nav6up )" );
	// The applet tag is given poll "false", so this branch pairs with the reflect functions that
	// call the applet directly.
	out.println( "{" );
	out.println( "editorAvailable = true;" );

	// load or create button appropriately change to poll or html mode
	out.println( "document.modifyMap = loadReflect;" );
	out.println( "document.createMap = newReflect;" );

	out.println( "insertApplet();" );
	out.println( "}" );

	// is navigator 4
	out.println( "else if( is_nav4 )" );
	out.println( "{" );
	// The embed and object branches pass poll "true" to the editor, so they use the poll
	// functions.
	out.println( "document.modifyMap = loadPoll;" );
	out.println( "document.createMap = newPoll;" );

	out.println( "insertEmbed( cookie );" );
	out.println( "}" );

	// is internet explorer
	out.println( "else if( is_ie4up )" );
	out.println( "{" );
	out.println( "document.modifyMap = loadPoll;" );
	out.println( "document.createMap = newPoll;" );

	// getCurrentMapName available to editor applet
	out.println( "document.getCurrentMapName = getCurrentMapName;" );

	// This branch also re-exports getCurrentMapName before writing the object tag.
	out.println( "insertObject();" );
	out.println( "}" );

	// no supported browser buttons must be html and middle tier
	out.println( "else" );
	out.println( "{" );
	// With none of the sniffer flags set, no applet is inserted and both buttons submit the form.
	out.println( "document.modifyMap = loadHTML;" );
	out.println( "document.createMap = newHTML;" );
	out.println( "}" );
	out.println( "}" );

	// insert applet for netscape 6
	out.println( "function insertApplet()" );
	out.println( "{" );
	// Each document.write emits one piece of the tag, with quotes escaped twice: once for the Java
	// literal and once for the JavaScript string.
	out.println("  document.write( \"<applet width=\\\"150\\\" name=\\\"editor\\\" " + "height=\\\"60\\\" align=\\\"baseline\\\" " + "code=\\\""
		     + "com.velvedex.wave.applets.editor.EditorApplet.class" + "\\\" codebase=\\\""
		     + "/classes/" + "\\\" archive=\\\"" + "/classes/nova.jar, /classes/editor.jar, /classes/jcelementsK.jar" + "\\\" mayscript=\\\"true\\\" MAYSCRIPT > \");" );
	// Tells the applet to expect direct calls, matching the reflect functions bound in this
	// branch.
	out.println ("  document.write( \"<param name=\\\"poll\\\" value=\\\"false\\\">\" );");
	out.print ("  document.write( \"<param name=\\\"type\\\" value=\\\"");
	out.print(_type);
	out.println("\\\">\" );" );
	out.println ("  document.write( \"<param name=\\\"mayscript\\\" value=\\\"true\\\">\" );");
	// Only when the system property is exactly "true" does an extra empty parameter get added,
	// named by AppletConstants with "NCO" as the fallback.
	if(System.getProperty("netcool.portal.enabled","false").equals("true")){        
	    out.println ("  document.write( \"<param name=\\\""+portalPrependParamName+"\\\" value=\\\"\\\"> \");");
	}
	out.println ("  document.write( \"</applet> \");");
	out.println( "}" );

	// insert object for internet explorer
	out.println( "function insertObject()" );
	out.println( "{" );
	// The object form carries code, archive and codebase as param elements instead of attributes.
	out.println("  document.write( \"<object classid=\\\"" + _classid + "\\\" width=\\\"150\\\" " + "height=\\\"60\\\" align=\\\"baseline\\\"> \");");
	out.println ("  document.write( \"<param name=\\\"code\\\" " + " value=\\\"" + "com.velvedex.wave.applets.editor.EditorApplet" + "\\\">\");");
	out.println ("  document.write( \"<param name=\\\"archive\\\"" + " value=\\\"" + "/classes/editor.jar, /classes/jcelementsK.jar, /classes/nova.jar" + "\\\">\");");
	out.println ("  document.write( \"<param name=\\\"codebase\\\"" + " value=\\\"" + "/classes/" + "\\\"> \");");
	out.println ("  document.write( \"<param name=\\\"mayscript\\\" value=\\\"true\\\">\" );");
	out.print ("  document.write( \"<param name=\\\"type\\\" value=\\\"");out.print(_type);out.println("\\\">\" );");
	// Poll mode matches the loadPoll and newPoll functions bound in this branch.
	out.println( "  document.write( \"<param name=\\\"poll\\\" value=\\\"true\\\">\" );");
	if(System.getProperty("netcool.portal.enabled","false").equals("true")){
	    out.println ("  document.write( \"<param name=\\\""+portalPrependParamName+"\\\" value=\\\"\\\"> \");");
	}
	out.println ("  document.write( \"</object> \");");
	out.println( " }" );

	// insert html embed for netscape 4
	out.println( "function insertEmbed( cookie )" );
	out.println( "{" );
	// The embed form puts every applet setting into attributes of a single tag, so the parts below
	// are appended before it is closed.
	out.println(" document.write(\"<embed type=\\\"" + _type + "\\\"  "
		    + "width=\\\"150\\\" height=\\\"60\\\" align=\\\"baseline\\\" "
		    + "code=\\\"com.velvedex.wave.applets.editor.EditorApplet.class"
		    + "\\\" codebase=\\\""
		    + "/classes/"
		    + "\\\" archive=\\\"/classes/nova.jar, /classes/jcelementsK.jar /classes/editor.jar"
		    + "\\\" poll=\\\"true\\\" mayscript=\\\"true\\\" MAYSCRIPT \");" );
	if(System.getProperty("netcool.portal.enabled","false").equals("true")){                
	    out.println(" document.write(\"" + portalPrependParamName + "=\\\"\\\"\");" );
	}
	// The cookie string passed to insertEditorApplet becomes the value of a Set-Cookie attribute
	// on the embed tag.
	out.println(" document.write(\"Set-Cookie=\\\"\");" );
	out.println(" document.write( cookie );" );
	out.println(" document.write( \"\\\" \");" );
	out.println(" document.write( \"pluginspage=\\\""
		    + _pluginpage
		    + "\\\"></embed>\");" );
	out.println("}" );
	out.println("</script>" );
    }

    /**
     * Writes the call to insertEditorApplet only when the system property is "true", which is also
     * its default.
     */
    private void insertMapEditorApplet( PrintWriter out, String cookie ) {
        if ( "true".equals( System.getProperty("admin.mapeditor.applet", "true" ) ) ) {
            out.print( "<script>\ninsertEditorApplet(\"" );
            out.print( escapeScript( escapeHtml( cookie ) ) );
            out.print( "\");\n</script> " );
        }
    }

    private void insertModifyButton( PrintWriter out, NCWTranslator translator ) {
	// The modify button goes through document.modifyMap so the same button can submit the form or
	// drive the applet, depending on how the script bound it.
	out.println( "<input type=\"button\" name=\"b\" value=\""+ translator.str( "errormessage.modifymap" , modifyValue ) + "\" style=\"width:150;\" width=\"150\" onclick=\"document.modifyMap();\">" );
    }
}
