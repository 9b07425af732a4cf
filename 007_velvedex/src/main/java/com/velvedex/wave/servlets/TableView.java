/*
 * Serves an HTML table view of one entity. doGet takes the map, entity and datasource names from
 * the path after the servlet or from request parameters, and fills a missing datasource from the
 * entity's view. validateView then checks access and availability; on any failure it writes its
 * own error page and returns null. generatePage loads a locale-specific template file, or builds a
 * built-in page when the file cannot be read, asks TableViewHandler for the table markup, and
 * replaces each "<!-- INSERT:NAME -->" marker line by line through getProcessedPage, checkLine,
 * processLine and insertData. An unknown marker in the template makes the whole page be rebuilt
 * from the built-in page, whose title and heading depend on a static flag set once in init.
 */
package com.velvedex.wave.servlets;

import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.i18n.I18NLocale;
import com.velvedex.ncw.i18n.NCWFileTranslator;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.acl.UserBox;
import com.velvedex.wave.entity.EntityEngine;
import com.velvedex.wave.entity.NoSuchEntityException;
import com.velvedex.wave.identity.Identity;
import com.velvedex.wave.map.MapBox;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;
import com.velvedex.wave.utility.WebtopProps;
import com.velvedex.wave.view.View;
import com.velvedex.wave.view.ViewBox;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Handle requests for views.
 *
 */
public class TableView
    extends NCOHandlerServlet
     implements InserterConstants
{

     /**
      * Translator factory used for every localized string here and for building the built-in page;
      * fetched once per servlet instance.
      */
     private NCWTranslatorFactory _tranFactory = NCWTranslatorFactory.
	  getInstance();

     /**
      * Common prefix of every insertion marker; processLine searches an upper-cased copy of each
      * line for it, so lower-case markers such as those in the built-in page match too.
      */
     protected static final String _INSERT_START_PART = "<!-- INSERT:";
     /**
      * Full markers; only their lengths are used, as the distance from a marker's start to just
      * past its closing "-->".
      */
     protected static final String _TABLEVIEW_PAGE_TITLE =
	  "<!-- INSERT:TABLEVIEW_PAGE_TITLE -->";
     protected static final String _VIEWNAME         =
	  "<!-- INSERT:VIEWNAME -->";
     protected static final String _ENTITYNAME       =
	  "<!-- INSERT:ENTITYNAME -->";
     protected static final String _DATASOURCE       =
	  "<!-- INSERT:DATASOURCE -->";
     protected static final String _PRODUCTID        =
	  "<!-- INSERT:PRODUCTID -->";
     protected static final String _TABLEVIEW        =
	"<!-- INSERT:TABLEVIEW -->";

     /**
      * Suffixes that insertData compares at the position right after the prefix; each includes "
      * -->", so "TABLEVIEW -->" cannot match the start of "TABLEVIEW_PAGE_TITLE -->" and the order
      * of the checks does not matter.
      */
     protected static final String _TABLEVIEW_PAGE_TITLE_PART =
     "TABLEVIEW_PAGE_TITLE -->";
     protected static final String _VIEWNAME_PART         =
	  "VIEWNAME -->";
     protected static final String _ENTITYNAME_PART       =
	  "ENTITYNAME -->";
     protected static final String _DATASOURCE_PART       =
	  "DATASOURCE -->";
     protected static final String _PRODUCTID_PART        =
	  "PRODUCTID -->";
     protected static final String _TABLEVIEW_PART        =
	"TABLEVIEW -->";

    /**
     * Example: "<!-- INSERT:VIEWNAME -->" has 24 characters, so a marker found at index 2 is
     * skipped up to index 26.
     */
    protected static final int _TABLEVIEW_PAGE_TITLE_LEN =
     _TABLEVIEW_PAGE_TITLE.length();
     protected static final int _VIEWNAME_LEN         =
	  _VIEWNAME.length();
     protected static final int _ENTITYNAME_LEN       =
	  _ENTITYNAME.length();
     protected static final int _DATASOURCE_LEN       =
	  _DATASOURCE.length();
     protected static final int _PRODUCTID_LEN        =
	  _PRODUCTID.length();
     protected static final int _TABLEVIEW_LEN        =
	_TABLEVIEW.length();
      /**
       * Prefix length, 12, added to a marker's start to get the point where insertData reads the
       * marker name.
       */
      protected static final int _INSERT_START_LEN  = _INSERT_START_PART.length();

     /**
      * Directory that the template lookup in getBasePage is rooted at; read once when the class
      * loads.
      */
     protected static final String _fileBase           =
	  WebtopProps.getInstance().getFileProperty("system.directory");
     protected static final String _tableviewFileName = "tableview.html";

     /**
      * Singletons cached per servlet instance for map, entity, view and user lookups; the product
      * id fills PRODUCTID markers and the entity error messages.
      */
     EntityEngine ee           = EntityEngine.getInstance();
     MapBox      mapbox        = MapBox.getInstance();
     ViewBox     viewbox       = ViewBox.getInstance();
     UserBox     _userBox      = UserBox.getInstance();
     String      _productId      = Identity.getProduct();
     protected NCWDataSourceFactory _dataSourceFactory =
	  NCWDataSourceFactory.getInstance();
     /**
      * Default texts for translator keys in validateView; MessageFormat fills {0} and {1} with the
      * map, view or entity name and the product id.
      */
     protected String _viewErrorMessage =
	  "Either you do not have the required access permissions to view this table, " +
	  "or the required view for this table is invalid.";

     protected String _viewBaseErrorMessage =
	  "Either you do not have the required access permissions to view this table, " +
	  "or the view '{0}' required for this table is invalid.";

     protected String _mapErrorMessage =
	  "Either you do not have the required access permissions to view this table, " +
	  "or the map name associated with this table is invalid.";

     protected String _mapBaseErrorMessage =
	  "Either you do not have the required access permissions to view this table, " +
	  "or the map name '{0}' associated with this table is invalid";

     protected String _entityErrorMessage =
	  "{0} was unable " +
	  "to display the requested table as this requires access to an inaccessible enitity.";

     protected String _entityBaseErrorMessage =
	  "{0} was unable " +
	  "to display the requested table as this requires access to an inaccessible entity '{1}'.";

    /**
     * Defaults for the page title and heading keys, where {0} is the view, {1} the entity and {2}
     * the datasource.
     */
    private String defaultTitle = "View {0} of entity {1} at datasource {2}";

    private String defaultHeader = "View {0} of entity {1}";

    /**
     * Static, so one value is shared by every instance; only setPrintTableHeader sets it, and
     * nothing here resets it to false.
     */
    protected static boolean _printTableTitle = false;

    protected static boolean _useFile = false;

     public TableView()
	  {
	  }

     public synchronized void init( ServletConfig config )
	  throws ServletException
	  {
	       // Passes the config to the superclass, as an overriding init(ServletConfig) must,
	       // before reading the header flag.
	       super.init( config );
	       setPrintTableHeader();
	  }

     // returns the fallback page if the template file cannot be read
     protected String getBasePage( Locale locale )
	  {
	       String fileContent = null;
	       try
		    {

                         // Picks the locale-specific copy of tableview.html under the system
                         // directory; it is read as one string that getProcessedPage later splits
                         // into lines.
                         NCWFileTranslator fileTranslator =
			      NCWTranslatorFactory.getInstance().getFileTranslator( locale, _fileBase );

			 fileContent = Utility.readFile(fileTranslator.getFile( _tableviewFileName ).getAbsolutePath());

	       return fileContent;

               } catch( FileNotFoundException FNFE )
                           {
                             LogFile.println( "No table-view file." + FNFE.getMessage() );
                           } catch( IOException IOEx )
                                       {
                                        LogFile.println( "Unable to read table-view file." + IOEx.getMessage() );
                               }

                    // Reached only when the read failed; the built-in page still holds the
                    // TABLEVIEW marker, so the table is shown anyway.
                    return getFallBackPage(locale);
	  }

     // chooses the verbiage for the given locale
     protected String getFallBackPage( Locale locale )
	  {
               // Builds the page as one line, so getProcessedPage handles it as a single token;
               // its markers are lower case and still match because processLine searches an
               // upper-cased copy.
               NCWTranslator translator =
		 _tranFactory.getTranslator(locale,"tableview");
	    StringBuffer buffer = new StringBuffer();

        //output the table header if it has been requested
		if (_printTableTitle){
		buffer.append("<html><head><title>");
		// MessageFormat puts markers into the translated title so a later pass replaces them; with
		// the default text this gives "View <!-- insert:viewname --> of entity <!--
		// insert:entityname --> at datasource <!-- insert:datasource -->".
		buffer.append(MessageFormat.format(translator.str("tableview.page.title",defaultTitle),
						   "<!-- insert:viewname -->",
						   "<!-- insert:entityname -->",
						   "<!-- insert:datasource -->"));
		buffer.append("</title>");
        buffer.append("</head><body>");
		buffer.append("<h2>");
		buffer.append(MessageFormat.format(translator.str("tableview.page.header",defaultHeader),
										"<!-- insert:viewname -->",
										"<!-- insert:entityname -->"));
		buffer.append("</h2>");
		}else{
			// Without the flag only a product-id title and a plain body are written; the TABLEVIEW
			// marker follows in both cases.
			buffer.append("<html><head><title>");
			buffer.append("<!-- insert:productid --> ");
			buffer.append(translator.str("getfallbackpage.tableview",
						     " Table View"));
        	buffer.append("</title></head>");
        	buffer.append("<body>");
		}
		buffer.append("<!-- insert:tableview --></body></html>");

	       return buffer.toString();

    }


	/**
	 * attempt to set flag that will allow the table header to printed
	 */
	 protected void setPrintTableHeader()
    {
     	// Starts at 0, so a missing or non-numeric property leaves the flag unchanged.
     	int printTabTit = 0;
     	String tableTitle = System.getProperty("printtabletitle","0");
     	try{
		printTabTit = Integer.parseInt(tableTitle);
     	}catch (NumberFormatException NFE){
			LogFile.println( "Error while parsing System property printtabletitle." + NFE.getMessage() );
		}
		// Only exactly 1 turns the header on; values such as "2" or "true" have no effect.
		if (printTabTit == 1) _printTableTitle = true;
    }


     public void doGet( HttpServletRequest req, HttpServletResponse res )
	  throws ServletException, IOException
	  {
	    // On a failed session check this method writes nothing more.
	    if(!validateSession(req,res))
	     {
		return;
	     }

	    Locale locale = I18NLocale.getLocale(req);

	    // Set before any parameter is read, since the servlet API applies it only to parameters
	    // not yet parsed.
	    req.setCharacterEncoding("UTF-8");

	       setNoCache( res );

	       String username = getUserName( req, res );
	       // A null user name ends the request with no further output from this method.
	       if (username == null){
		   return;
	       }
	       String uri = req.getRequestURI();
	       String servname = req.getServletPath();
	       // Strips context path and servlet path, leaving for example "/map1/ent/ds" for a
	       // request to ".../TableView/map1/ent/ds".
	       String fullname =
		    uri.substring( ( req.getContextPath() + servname ).length() );

	       String viewname   = "";
	       String mapname    = "";
	       String entityname = "";
	       String datasource = "";
	       java.util.Map columnEntities = null;

	       // Remove leading slash, if necessary
	       if( !"".equals( fullname ) && fullname.charAt( 0 ) == '/' )
	       {
		    fullname = fullname.substring( 1 );
	       }

	       // Test whether a map has been supplied in the path
	       int slashIndex = fullname.indexOf( '/' );
	       // With no slash left, all three names come from parameters; the map is not decoded and
	       // may be null, which validateView reports with its default map message.
	       if( slashIndex == -1 )
	       {
		  mapname    = req.getParameter( "map" );
		  entityname = x_www_form_decode( req.getParameter( "entity" ));
            datasource = x_www_form_decode( req.getParameter( "datasource" ));
	       }
	       else
	       {
		    // Get the map name from the request
                   mapname = fullname.substring( 0, slashIndex );

		    // Find the next slash
		    int nextSlashIndex = fullname.substring( slashIndex + 1 ).indexOf( '/' );
		    // This index is relative to the text after the first slash; with no second slash the
		    // rest is the entity and the datasource stays empty.
		    if( nextSlashIndex == -1 )
		    {
                        entityname = x_www_form_decode(fullname.substring( slashIndex + 1 ));
		    }
		    else
		    {
			 // Get the entity name from the request, taking account of the initial slash
			 nextSlashIndex = slashIndex + nextSlashIndex;
			 // Example: "map1/ent/ds" gives slashIndex 4 and a relative second slash at 3, made 7
			 // above; so the entity is substring(5, 8), "ent", and the datasource is substring(9),
			 // "ds".
			 entityname = x_www_form_decode(fullname.substring( slashIndex + 1,
							nextSlashIndex + 1 ));

			 // Then get the datasource from the rest of the request
			 datasource = x_www_form_decode( fullname.substring(nextSlashIndex+2));
		    }
	       }

//It is the responsibility of the client to supply this required parameter.
//The reason for this is because the datasource is needed to retrieve the view.
//Up until this point the information retrieved from the URL and the parametes can be
//considered as just parameters that have been passed in to the servlet. So there
//is no guarantee that there is a current relationship between them.
//This is a fall back point to allow the table to be viewed in case the user has not
//supplied the datasource.

	if (datasource == null || "".equals(datasource)){
	// Takes the datasource from the OS of the entity's view; any failure is only logged and leaves
	// it empty, so the later checks report the problem.
	try{
		String viewName = ee.getEntityView(entityname,req.getSession(false));
		View view = viewbox.getView(viewName);
		datasource = view.getOS();
	}catch (Exception ex){
	    LogFile.println( "Error attempting to set the datasource name:" + ex.getMessage() );
	}
	}

	       // Returns the entity's view name, or null after an error page was written, in which
	       // case nothing more may be written.
	       if ((viewname = validateView(req, username, mapname, entityname,
                   datasource, res, locale))  == null)
	       {
		    return;
	       }

	       // Map from entity name to int[] column indexes, read by getTableView; may be null.
	       columnEntities = getEntityColumns( req );

	       generatePage( mapname, viewname, entityname, datasource, res, username, columnEntities, req );

	  }

     protected void generatePage( String mapname,
                                  String viewname,
				  String entityname,
				  String dataSource,
				  HttpServletResponse res,
				  String username,
				  java.util.Map columnEntities,
				  HttpServletRequest req ) throws java.io.IOException
	  {
	      Locale locale = I18NLocale.getLocale(req);
	       // The request locale decides both which template file and which translations are used.
	       String page = getBasePage( locale );


	      // Creates a session if none exists; getTableView takes its locale from it.
	      HttpSession session = req.getSession();

	       res.setContentType( "text/html; charset=utf-8" );

	       // -1 means no limit; only a positive value is passed on, so "0", negatives and
	       // non-numbers all mean no row limit.
	       int maxRows = -1;

	       String maxRowsParam = req.getParameter("maxrows");

	       if(maxRowsParam != null) {
		   try {
		       maxRows = Integer.parseInt(maxRowsParam);
		   } catch(Exception e) {
		       maxRows = -1;
		   }
	       }

	       String tableViewOptions = req.getParameter("tableviewoptions");


	       PrintWriter out = res.getWriter();

	       // The table markup is built completely before output so it can go wherever the
	       // TABLEVIEW marker sits.
	       String table = getTableView( mapname, entityname, username, columnEntities, session, dataSource, tableViewOptions, maxRows );
           String processedPage = getProcessedPage(table, viewname, entityname, dataSource, page, locale);
           out.print(processedPage);

	       // Closing the writer ends the response; nothing may be written after generatePage.
	       out.close();
	  }

    /**
     * Fills the insertion points of the page template; falls back to the
     * built-in page if the template holds an unknown insertion.
     * @param table
     * @param viewname
     * @param entityname
     * @param dataSource
     * @param page
     * @param locale
     * @return String
     */
    protected String getProcessedPage(String table, String viewname, String entityname,
			      String dataSource, String page, Locale locale) {

	String line = null;
	StringBuffer buffer = new StringBuffer(1024);
	// Splitting on CR and LF drops line breaks and empty lines, so the page is written as
	// concatenated lines without newlines.
	StringTokenizer tokeniser = new StringTokenizer(page,"\n\r");

	try{

	    while (tokeniser.hasMoreTokens()) {
		line = tokeniser.nextToken();
		line = checkLine(line, table, viewname, entityname,
				 dataSource, locale);
		buffer.append(line);
	    }
	}
	catch(IOException IOEx){
	    // An unknown marker anywhere discards everything built so far and restarts from the
	    // built-in page.
	    Utility.printStackTrace(IOEx);
	    page = getFallBackPage(locale);

	    tokeniser = new StringTokenizer(page,"\n\r");
	    buffer = new StringBuffer(1024);

	    while (tokeniser.hasMoreTokens()) {
		line = tokeniser.nextToken();
		try{

		 // Here a failing line is kept as its raw text, since line still holds the token, so one
		 // bad line cannot stop the page.
		 line = checkLine(line, table, viewname, entityname,
			   dataSource, locale);
		}
		catch(IOException Ex){
		    LogFile.println("Error while parsing line of tableview template. Unknown inserter command." + Ex.getMessage());

		}
		buffer.append(line);
	    }

	}
	return buffer.toString();
    }
     private String checkLine(String line,
		      String table,
		      String viewName,
		      String entityName,
		      String dataSource,
		      Locale locale) throws IOException
     {
	int startIndex = -1;

	// Lines without "<!--" are returned untouched, without making an upper-cased copy.
	if ((startIndex = line.indexOf("<!--")) == -1) return line;
	return processLine(line, table, viewName, entityName, dataSource, locale);
     }

     private String processLine(String line,
		      String table,
		      String viewName,
		      String entityName,
		      String dataSource,
		      Locale locale) throws IOException

     {
	// The search runs on the upper-cased copy while text is copied from the original line at the
	// same indexes, so text between markers keeps its case.
	String uline = line.toUpperCase();
	StringBuffer buffer     = new StringBuffer(256);
	int location  = 0;
	int lastLocation = 0;
	int insertLength = 0;

	while((location = uline.indexOf(_INSERT_START_PART, lastLocation)) >= 0){
	    buffer.append(line.substring(lastLocation, location));
	    insertLength = insertData(uline, location + _INSERT_START_LEN,
                 buffer, table, viewName, entityName,
				      dataSource, locale);
	    // insertData returns the whole marker length, so adding it to the marker start skips the
	    // marker; "ab<!-- INSERT:VIEWNAME -->cd" gives location 2, lastLocation 26, and "cd" is
	    // appended after the loop.
	    lastLocation = location + insertLength;
        }

	buffer.append(line.substring(lastLocation));
	return buffer.toString();
     }


     private int insertData(String uline,
	  		    int startPoint,
	  		    StringBuffer buffer,
	  		    String table,
	  		    String viewName,
	  		    String entityName,
	  		    String dataSource,
	  		    Locale locale) throws IOException
     {
	// Each check compares the line at startPoint, just past "<!-- INSERT:", with one suffix; the
	// first match appends its value and returns that marker's full length.
	if (uline.startsWith(_TABLEVIEW_PAGE_TITLE_PART, startPoint)){
        buffer.append (generatePageTitle(viewName, entityName, dataSource, locale));
	    return _TABLEVIEW_PAGE_TITLE_LEN;
    }
	if (uline.startsWith(_VIEWNAME_PART, startPoint)){
	    buffer.append (viewName);
	    return _VIEWNAME_LEN;
	}
	if (uline.startsWith(_ENTITYNAME_PART, startPoint)){
	    buffer.append (escapeHtml(entityName));
	    return _ENTITYNAME_LEN;
	}
	if (uline.startsWith(_DATASOURCE_PART, startPoint)){
	    // An empty datasource name falls back to the factory's default datasource name; if that
	    // lookup throws, the trace is printed and nothing is inserted.
	    if (dataSource != null && !"".equals(dataSource)){
		buffer.append(escapeHtml(dataSource));
	    }else{
		try{
		    NCWDataSource ds = _dataSourceFactory.getDefaultDataSource();
		    buffer.append(ds.getName());
		}catch (Exception e)
		    {Utility.printStackTrace (e);
		}
	    }
	    return _DATASOURCE_LEN;
	}
	if (uline.startsWith(_PRODUCTID_PART, startPoint)){
	    buffer.append (_productId);
	    return _PRODUCTID_LEN;
	}
	if (uline.startsWith(_TABLEVIEW_PART, startPoint)){
	    buffer.append (table);
	    return _TABLEVIEW_LEN;
        }
	// Unknown names are logged and raised as IOException, which getProcessedPage takes as the
	// signal to use the built-in page.
	LogFile.println("TableView:Invalid insertion command:"+ uline.substring(startPoint));
	throw new IOException("Invalid insertion in line " + uline);
     }

     /**
      * generate the correct text for the page title
      * @return String
      * @param viewName String
      * @param entityName String
      * @param dataSource String
      * @param locale Locale
      */
     private String generatePageTitle(String viewName,
                                      String entityName,
				      String dataSource,
				      Locale locale)
     {
	// Same title key and default as the built-in page, but filled with the actual names.
	NCWTranslator translator  = _tranFactory.getTranslator(locale,"tableview");
	return MessageFormat.format(translator.str("tableview.page.title", defaultTitle),
										viewName,
										escapeHtml(entityName),
										escapeHtml(dataSource));
     }

     protected String getTableView( String mapname, String entityname, String username, java.util.Map columnEntities, HttpSession session, String dataSource, String tableViewOptions, int maxRows )
	  {
	       // Command string for TableViewHandler, such as
	       // "map1/ent/maxrows=50/tableviewoptions=x"; maxrows is added only when positive and
	       // options only when non-empty.
	       String commandData = mapname + "/" + entityname;

		   int[] columns = null;
	       
	       if(maxRows > 0) {
		   commandData = commandData + "/maxrows=" + maxRows;
	       }
		   if (tableViewOptions != null && !"".equals( tableViewOptions ))
		   {
			    commandData = commandData + "/tableviewoptions=" + tableViewOptions;
		   }

	       // Create the TableViewHandlerRequest object
	       TableViewHandlerRequest
		    request = new TableViewHandlerRequest
		    ( commandData, //map name, entity name and options
		      username,
		      dataSource,
		      -1,
		      -1,
		      session );

	       // Columns are set only when the map exists and holds an entry for this entity name.
	       if((columnEntities != null) && ((columns =
		     (int[])columnEntities.get(entityname)) != null)) {
		   request.setColumns(columns);
	       }

	       // Get the table view from the table view handler
	       Locale locale = null;
	       String responseString = null;
			// Locale comes from the session when there is one, otherwise from the JVM default.
			if (session != null){
			    locale = I18NLocale.getLocale(session);
			}else{
			    locale = Locale.getDefault();
			}

	       TableViewHandlerResponse handlerResponse =
		 TableViewHandler.getTableView( request, locale);
	       // A null handler response is shown as the datasource-unavailable text in place of the
	       // table.
	       if (handlerResponse != null) {
			responseString = handlerResponse.getResponseString();
	       }else{
		   responseString = getDataSourceUnavilableMessage(locale,
                              dataSource);
	       }

			return responseString;
	  }

    protected String getDataSourceUnavilableMessage(Locale locale, String datasourceName ) {
	NCWTranslator translator  = _tranFactory.getTranslator(locale,"tableview");
	// The name is escaped before it enters the HTML message.
	Object[] args = { escapeHtml(datasourceName) };
	String errorString = MessageFormat.format(translator.str("datasource.message.unavailable",TableViewHandler.DATASOURCE_UNAVAILABLE_STRING),args);
	return errorString;
    }

    public String getServletInfo()
	  {
	       return "TableView Servlet";
	  }

	/**
	 * Performs manual decoding of a string that has been x-www-form-urlencoded.
	 * @param  input The input string.
	 * @return A decoded string.
	 */
     protected String x_www_form_decode( String input )
	  {
	       // Null input, such as an absent parameter, becomes "", so callers never hold a null
	       // entity or datasource name.
	       if( input == null )
	       {
		    return( "" );
	       }


	       StringBuffer sb   = null;
	       int          index    = 0;
	       int          oldindex = 0;
	       ByteArrayOutputStream bytes = new ByteArrayOutputStream();

	       // First: get rid of "+" in the string
	       input = input.replace('+',' ');

	       // find the first occurence of "%"
	       index = input.indexOf('%', 0);
	       // Without any '%' the string with '+' replaced is returned as is.
	       if( index == -1 )
	       {
		  Utility.debug(8, "No conversion required for " + input);
		  return input;
	       }

	       // Consecutive escapes are collected as bytes and decoded together, so "a%C3%A9b"
	       // appends "a", collects 0xC3 and 0xA9, and at the end decodes them to "é" and appends
	       // "b"; a '%' followed by fewer than two characters or non-hex digits throws from
	       // substring or parseInt and is not caught here.
	       do
	       {
		  // Create a new string buffer.
		  if( sb == null ) sb = new StringBuffer();

		  // Decode any bytes collected before plain text follows
		  if( index > oldindex ) { sb.append(utf8String(bytes)); bytes.reset(); }

		  // Append the string (before %) to our new string
		  sb.append(input.substring(oldindex, index));

		  // get the 2 characters forming the hex number
		  String ss = input.substring(index + 1, index + 3);

		  // convert that hex number to a byte value
		  char c = (char)Integer.parseInt(ss, 16);

		  // diagnostic message
		  if (Utility.debug())
		  {
		   Utility.debug(8,
			       "Converted \"%"+ss+"\" to:'"+c+"'");
		  } // if debug

		  // Collect that byte; consecutive bytes are decoded together as UTF-8
		  bytes.write(c);

		  // Move the index behind the converted string
		  oldindex = index + 3;

		  // Find the next "%"..
		  index = input.indexOf('%', oldindex);

		// repeat for the remaining parts
  	      } while (index != -1 || index >= input.length());

            // Append the remaining part too.
  	    sb.append(utf8String(bytes));
  	    // Flushes bytes still collected, then the plain text after the last escape.
  	    sb.append(input.substring(oldindex));

            // The new string has the "+" and '%' sequences converted
	    return sb.toString();
          } // x_www_form_decode

     // Decodes the collected bytes as UTF-8
     private static String utf8String( ByteArrayOutputStream bytes )
	  {
	       try
	       {
		    // UTF-8 is a charset every Java platform must support, so the default-charset branch
		    // is not expected to run.
		    return bytes.toString( "UTF-8" );
	       }
	       catch( UnsupportedEncodingException e )
	       {
		    return bytes.toString();
	       }
	  }

     // Escapes HTML special characters in text taken from the request
     private static String escapeHtml( String text )
	  {
	       // Null stays null; MessageFormat then shows it as "null".
	       if( text == null )
	       {
		    return null;
	       }
	       // Replaces the five HTML special characters, so "a<b" becomes "a&lt;b"; all other
	       // characters are copied.
	       StringBuffer escaped = new StringBuffer( text.length() );
	       for( int pos = 0; pos < text.length(); pos++ )
	       {
		    char ch = text.charAt( pos );
		    switch( ch )
		    {
		    case '<':  escaped.append( "&lt;" ); break;
		    case '>':  escaped.append( "&gt;" ); break;
		    case '&':  escaped.append( "&amp;" ); break;
		    case '"':  escaped.append( "&quot;" ); break;
		    case '\'': escaped.append( "&#39;" ); break;
		    default:   escaped.append( ch );
		    }
	       }
	       return escaped.toString();
	  }

     /**
      * Writes a complete error page: the heading with title and section, then the message as an
      * H2, after setting the UTF-8 HTML content type.
      */
     protected void printHtmlErrorMessage(HttpServletRequest req, HttpServletResponse response, String message, String title, String section, NCWTranslator translator)
	  throws IOException
	  {
	       // Set the content type for the response
	       response.setContentType("text/html; charset=utf-8");

	       // Get the writer for the servlet page
	       PrintWriter out = response.getWriter();

	       // Output the title and any error message
          pageHeading(req, out, title, section, translator);

	       out.println( "<H2>" + message + "</H2>" );
	       out.println( "</BODY></HTML>" );
	  }

    protected void pageHeading(HttpServletRequest req,
                               PrintWriter out,
                               String title,
                               String section,
                               NCWTranslator translator)
	  {
		   // A non-null section is appended after " - " both in the window title and in the H1.
		   out.print("<HTML><TITLE>" + title);

		   if(section != null)
		   {
			    out.print(" - " + section);
		   }

		   out.println("</TITLE><BODY>");
		   out.println("<TABLE WIDTH=100%>");
		   out.println("<TR><TD ALIGN=LEFT>");
		   out.print("<H1>" + title);
		   if(section != null)
		   {
			    out.print(" - " + section);
		   }
		   out.println("</H1>");
		   out.println("</TD>");
		   out.println("<TD ALIGN=RIGHT>");
		   // The logo path starts with the context path so it resolves under the deployed
		   // application; its alt text is translated.
		   out.println("<IMG SRC=\"" + req.getContextPath() + "/Resources/__free/logo.gif\"" +
                               " WIDTH=71 HEIGHT=29 ALT=\"" + translator.str("tableview.logo.alt","Logo") + "\">");
		   out.println("</TD>");
		   out.println("</TR></TABLE>");
		   out.println("<HR>");
	  }

	/**
	 * Checks, in this order, map access, entity view, view access, datasource lookup and
	 * availability; the first failure writes one error page and returns null, and success returns
	 * the view name.
	 */
	protected String validateView(HttpServletRequest req, String username,
	    String mapname, String entityname, String datasourceName, HttpServletResponse res, Locale locale) throws IOException
	{
	    String viewname = null;
        NCWTranslator translator =
		 _tranFactory.getTranslator(locale,"tableview");
		String err = translator.str("validateview.err","Error");
		String unableAccessTable = translator.str("validateview.unableaccesstable",
							  "Unable to access table");
	// Validate map

        if (!mapbox.accessible(username, mapname)) {
	    // Message names the escaped map when one was given, otherwise uses the default text.
	    String errorMessage = "";
		if (mapname != null){
            errorMessage = MessageFormat.format(translator.str("tableview.mapnameis",_mapBaseErrorMessage),
					escapeHtml(mapname));
		}else{
            errorMessage =  translator.str("tableview.mapnameinvalid.default",_mapErrorMessage);
        }

	    printHtmlErrorMessage(req, res, errorMessage, err,
                        unableAccessTable, translator);
	    return null;
	}
	// Validate the entity's view
	try
	{
	    Utility.debug(8,
		"Creating table for entity \""+entityname+"\"");

	    // An unknown entity surfaces from this block as NoSuchEntityException, handled below.
	    viewname = ee.getEntityView(entityname, req.getSession(false));

	    if(!viewbox.accessible(username, viewname)) {
		String errorMessage = "";
		if (viewname != null){
                    errorMessage = MessageFormat.format(translator.str("tableview.reqviewis",_viewBaseErrorMessage),
					     viewname);
		}else{
                    errorMessage =  translator.str("tableview.reqviewinvalid.default",_viewErrorMessage);
        }


                printHtmlErrorMessage(req, res, errorMessage, err,
                        unableAccessTable, translator);

		return null;
	    }
	}
	catch( NoSuchEntityException nsee )
	{
              String errorMessage =  "";
		// A null or empty entity name uses the message without a name; both forms name the
		// product.
		if (entityname != null && entityname.length() != 0){
                  errorMessage = MessageFormat.format(translator.str("tableview.inaccessibleentity",_entityBaseErrorMessage),
              	                       _productId, escapeHtml(entityname));
		}else{
				errorMessage = MessageFormat.format(translator.str("tableview.inaccessibleentity.default",
					    _entityErrorMessage), _productId);
			}

	    printHtmlErrorMessage(req, res, errorMessage, err,
                        unableAccessTable, translator);

	    return null;
	}


	// look up the NCWDataSource
	NCWDataSource dataSource = null;
	try
	{
	    // Any exception from the lookup is reported as an unknown datasource.
	    dataSource =	_dataSourceFactory.getDataSource(datasourceName);

        }
	catch( Exception e )
	{
	    if( Utility.debug() )
		{Utility.printStackTrace( e );}

            Object[] args = {escapeHtml(datasourceName)};
	    printHtmlErrorMessage(req, res, MessageFormat.format(
               translator.str("datasource.message.unknown",
                                    TableViewHandler.DATASOURCE_UNKNOWN_STRING),args), err,
                        unableAccessTable, translator);


	    return null;
	}

	try
	{
	    // A null datasource, one whose isInAvailable returns false, or an exception from that
	    // check all give the same unavailable message.
	    if (dataSource == null || !dataSource.isInAvailable())
	    {

                Object[] args = {escapeHtml(datasourceName)};
		printHtmlErrorMessage(req, res,
               MessageFormat.format(translator.str("datasource.message.unavailable",
			TableViewHandler.DATASOURCE_UNAVAILABLE_STRING), args),
			err, unableAccessTable, translator);

		return null;

	    }
	}
	catch (Exception e)
	{
            Object[] args = {escapeHtml(datasourceName)};
	    printHtmlErrorMessage(req, res,
			    MessageFormat.format(translator.str("datasource.message.unavailable",
		    TableViewHandler.DATASOURCE_UNAVAILABLE_STRING), args),
                            err, unableAccessTable, translator);

	    return null;
        }

       // doGet passes this view name to generatePage for the VIEWNAME marker and the page title.
       return viewname;


	}
}
