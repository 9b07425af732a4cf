/*
 * Serves a map to the client as UTF-8 plain text, after checking the session and the user's right
 * to see the map. doGet resolves the map name from the request path and loads the parsed map and
 * its text, from the session for user maps or from MapBox otherwise. From the parsed map it
 * collects the names of the data sources the map's entities use. It then writes fixed sections of
 * '#'-prefixed lines: colours, severity conversions, entity metric labels, entity labels and user
 * preferences, each closed by its own #END marker, followed by the raw map text. The colour and
 * conversion sections hold entries for each matching data source plus one set for the default data
 * source, written without a name.
 */
package com.velvedex.wave.servlets;

import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceException;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.config.NCWColor;
import com.velvedex.ncw.datasource.config.NCWColors;
import com.velvedex.ncw.datasource.config.NCWConversion;
import com.velvedex.ncw.datasource.config.NCWConversionKey;
import com.velvedex.ncw.datasource.config.NCWConversions;
import com.velvedex.ncw.datasource.config.NCWConvertOn;
import com.velvedex.ncw.datasource.config.NCWOSConfig;
import com.velvedex.ncw.i18n.I18NLocale;
import com.velvedex.wave.acl.UserBox;
import com.velvedex.wave.entity.EntityEngine;
import com.velvedex.wave.entity.NoSuchEntityException;
import com.velvedex.wave.map.MapBox;
import com.velvedex.wave.map.NoSuchMapException;
import com.velvedex.wave.map.ParsedMapPage;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.ResourceBundleManager;
import com.velvedex.wave.utility.ResourceBundleSource;
import com.velvedex.wave.utility.UserDefaultsProperties;
import com.velvedex.wave.utility.Utility;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Set;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 *  The main handler class for the map presentation.
 *
 */
public class MapPage extends NCOServlet {

  /**
   * Resource base name used to translate severity conversion values.
   */
  static final String RESOURCE_FILE_COMMONS_BASENAME = "common";

  /**
   * Resource base name holding the localized entity labels written in the metric and label
   * sections.
   */
  private static final String RESOURCE_FILE_MAP = "map";

  /**
   *  Handle to the internal list of maps available through the Webtop
   */
  MapBox mapbox = MapBox.getInstance();

  /**
   * Supplies the property names whose per-user values are written in the user preferences section.
   */
  protected UserDefaultsProperties _properties = 
                                    UserDefaultsProperties.getInstance();

  /**
   *  Initialise method for the MapPage servlet, which gets the servlets
   *  configuration details and calls the NCOSERVLet init method.
   *
   *@param  config               The ServletConfig used to configure the servlet
   *@exception  ServletException  thrown if the servlet encounters and error
   */
  public void init(ServletConfig config) throws ServletException {
    super.init(config);
  }

  /**
   * Writes colour lines only for registered data sources named in mapDataSourceNames; a source
   * whose colours cannot be read is logged and skipped so the others are still written.
   */
  private void outputColours(PrintWriter out, Collection dataSources, Vector mapDataSourceNames) throws IOException {
    NCWDataSource dataSource= null;
    Iterator it= null;
    String dataSourceName= "";
    it= dataSources.iterator();
    while (it.hasNext()) {
      dataSource= (NCWDataSource)it.next();
      // Reset before each lookup so that, if getName throws, the log message does not name the
      // previous source.
      dataSourceName= "";
      try {
        dataSourceName = dataSource.getName();
        if (mapDataSourceNames.contains(dataSourceName)) {
	      NCWColors colors = ((NCWOSConfig)dataSource.getDataSourceConfig()).getColors();
	      writeColorString(colors, dataSourceName, out);
        }
      } catch (Exception e) {
        Utility.printStackTrace(e);
        LogFile.println(new StringBuffer().append("MapPage.outputColors() Unable to get Colors for data source'").append(dataSourceName).append("'").toString());
      }
    }
    // The default data source's colours are written with an empty name even when that source was
    // already written by name above.
    try {	
    	// write out default colours
    	NCWColors colors = ((NCWOSConfig)NCWDataSourceFactory.getInstance().getDefaultDataSource().getDataSourceConfig()).getColors();
    	writeColorString(colors, "", out);
    	
    } catch (Exception e) {
        Utility.printStackTrace(e);
    }    
    out.println("#ENDCOLOURS");
  }

  /**
   * Writes the colour string for the specified data source
   * defaulting to wave colors if necessary
   */
  protected void writeColorString(NCWColors colors, String dataSourceName, PrintWriter out) throws Exception {
	// Loops from 0 to the max severity colour's value inclusive, so a max of 5 gives six lines,
	// each using the unacknowledged colour, for example "#2,255,200,0,sourceName".
	NCWColor ncwColor;
  	Color color; 
    ncwColor = colors.getMaxSeverityColor();
    int maxColorSeverity = ncwColor.getNumericValue();
    for (int i = 0; i <maxColorSeverity+1; i++) {
      ncwColor= colors.getColor(i);
      color= ncwColor.getUnacknowledgedColor();
      out.print("#");
      out.print(i);
      out.print(",");
      out.print(color.getRed());
      out.print(",");
      out.print(color.getGreen());
      out.print(",");
      // An empty or null name marks the default set, whose lines end after the blue value, for
      // example "#2,255,200,0".
      if (dataSourceName != null && !"".equals(dataSourceName)) {
	      out.print(color.getBlue());
	      out.print(",");
	      out.println(dataSourceName);
      } else
	      out.println(color.getBlue());
    }  	
  }

  /**
   * Get unique data sources in Map.
   * @param parsedMapPage the parsed map page
   * @return the names of the data sources used by the map's entities
   */
  protected Vector getUniqueDataSources(ParsedMapPage parsedMapPage) {  	
    NCWDataSource defaultDataSource= NCWDataSourceFactory.getInstance().getDefaultDataSource();
	defaultDataSource.getName();
  	
  	// Holds each data source name once, in the order it is first met among the map's entities.
  	Vector mapDataSourceNames = new Vector();  	
  	java.util.Map entityDetails = null;
  	java.util.Map entityDataSourceMap= parsedMapPage.getEntityDataSourceMap();
  	String dataSourceName = "";
  	if (entityDataSourceMap != null) {
      Set keys = entityDataSourceMap.keySet();
      for (Iterator i = keys.iterator(); i.hasNext();) {
        try { 
	      // Each key of the entity data source map is used to fetch that entity's description,
	      // whose "datasource" entry names its source.
	      entityDetails= parsedMapPage.getEntityDescription((String)i.next());
		  dataSourceName = (String) entityDetails.get("datasource");
		  if (!mapDataSourceNames.contains(dataSourceName))
		    mapDataSourceNames.add(dataSourceName);
        } catch (Exception e) {
	      // A failing entity is logged and skipped; the loop carries on with the remaining
	      // entities.
	      if (Utility.debug())
	        Utility.printStackTrace(e);
	      LogFile.println(new StringBuffer().append("MapPage.getUniqueDataSources() caught exception ").append(e.getMessage()).toString());
        }
      }
    }
  	// Empty when the map has no entity data source map, in which case the colour and conversion
  	// sections hold only the default entries.
  	return mapDataSourceNames;
  }

  private void outputSeverityConversions(PrintWriter out, Locale locale, Collection dataSources, Vector mapDataSourceNames) throws IOException {
   // Conversions are looked up on the "Severity" field; the same NCWConvertOn is reused for every
   // source and for the default.
   NCWConvertOn convertOn= new NCWConvertOn();
   convertOn.setField("Severity");
   Iterator it=null;
   NCWDataSource dataSource= null;
   String dataSourceName= "";
   NCWConversions dataSourceConversions;
    it= dataSources.iterator();
    while (it.hasNext()) {
      dataSource= (NCWDataSource)it.next();
      dataSourceName= dataSource.getName();
      if (mapDataSourceNames.contains(dataSourceName)) {
        dataSourceConversions= ((NCWOSConfig)dataSource.getDataSourceConfig()).getConversions();
	    // A matching source with no conversions is logged and left out of the section.
	    if (dataSourceConversions == null) {
	      LogFile.println(new StringBuffer().append("MapPage.outputSeverityConversions() Unable to get Conversions for data source'").append(dataSourceName).append("'").toString());
	      continue;
        }
        try {	
	      writeSeverityConversionString(dataSourceConversions, dataSourceName, locale, out, convertOn);
        } catch (Exception e) {
  	      Utility.printStackTrace(e);
        }
      }
    }  	
  
    // Default conversions follow the per-source ones and carry an empty name, then the section
    // marker is written.
    try {
      // write out default severity conversions
      dataSourceConversions = ((NCWOSConfig)NCWDataSourceFactory.getInstance().getDefaultDataSource().getDataSourceConfig()).getConversions();
      writeSeverityConversionString(dataSourceConversions, "", locale, out, convertOn);
    } catch (Exception e) {
        Utility.printStackTrace(e);
    }
    out.println("#ENDSEVERITYCONVERSIONS");
  }

  /**
   * Write out converted severity string for specified data source
   * Defaults to wave if none specified
   */
  protected void writeSeverityConversionString(NCWConversions dataSourceConversions, String dataSourceName, Locale locale, PrintWriter out, NCWConvertOn convertOn) throws NCWDataSourceException, IOException {
  	ResourceBundleSource rbs;
 	NCWConversion conversion=null;
	String field= null;
  	// The highest converted value bounds the loop inclusively, so every index from 0 up gets a
  	// line even where no conversion is defined.
  	int maxConversionValue = dataSourceConversions.getMaxConvertedValue(convertOn);
  	field= convertOn.getField();
  	for (int i=0; i<maxConversionValue+1; i++) {
      conversion= null;
   	  // "#i," is printed before the lookup, so it stays on the line even when the lookup fails
   	  // below.
   	  out.print("#");
  	  out.print(i);
  	  out.print(",");
  	  try {
	    NCWConversionKey key= new NCWConversionKey(field, i);
	    conversion = dataSourceConversions.getConversion(key);
	    String value = conversion.getConversion();
	    // The conversion value is used as a key into the common bundle; if that key is missing,
	    // the untranslated value is kept.
	    rbs= getResourceBundleSrc(RESOURCE_FILE_COMMONS_BASENAME, locale);
        if (rbs != null && value != null && !"".equals(value)) {
	      try {
	        value = rbs.getString(value);
	      } catch(MissingResourceException mRE) {
	        Utility.debug(9, "Error: MapPage: outputSeverityConversions:" + mRE.getMessage() +" conversion="+i);
	      } 
        }
 	    // The name is appended only for a named source with a non-empty value; the default set or
 	    // an empty value gets just the encoded value.
 	    if (dataSourceName != null && !"".equals(dataSourceName) && !"".equals(value)) {
 	      out.print(encodeStr(value));
 	      out.print(",");
 	      out.println(dataSourceName);
 	    } else 
  	      out.println(encodeStr(value));
   	  } catch (Exception e) {
        // Any failure in the block writes the index as the value, so index 4 with no conversion
        // gives the line "#4,4".
        out.println(i);
   	  }
    } // end for	
  }

  /**
   * Writes one "#entity,label" line per key of the entity data source map, then the section
   * marker.
   */
  private void outputEntityMetricInfo(PrintWriter out, ParsedMapPage parsedMapPage, HttpSession session) throws IOException {
    EntityEngine ee = EntityEngine.getInstance();
    java.util.Map entityDetails = null;

    // determine metric label
    java.util.Map entityDataSourceMap= parsedMapPage.getEntityDataSourceMap();
    if (entityDataSourceMap != null) {
      Set keys = entityDataSourceMap.keySet();
      for (Iterator i = keys.iterator(); i.hasNext();) {
        // The default label is kept whenever the entity engine lookup fails, and is then replaced
        // by the localized map label.
        String metricLabel="Metric:";
        // The '#' is written before the lookup, so a failed description still yields a line
        // starting "#," with the label.
        out.print("#");
        try { 		
    	  entityDetails= parsedMapPage.getEntityDescription((String)i.next());
	      String entity = (String) entityDetails.get("entity");
	      out.print(entity);
	      metricLabel= ee.getEntityMetricLabel(entity, session);		
        } catch (NoSuchEntityException e) {
	      if (Utility.debug()) 
	        Utility.printStackTrace(e);
  		} catch (Exception e) {
	      if (Utility.debug()) 
	        Utility.printStackTrace(e);
		}
        out.print(",");
	    // Only the unchanged default label is localized; a label supplied by the entity engine is
	    // written as it is.
	    if ("Metric:".equals(metricLabel)) {
  	      Locale locale = I18NLocale.getLocale(session);
	  	  ResourceBundleSource rbs = getResourceBundleSrc(RESOURCE_FILE_MAP, locale);
	      if (rbs != null) {
		    metricLabel = rbs.str("entity.metric.label","Metric:");
	      }
        }
        // URL-encoding turns commas in a label into %2C, so they cannot be read as a field
        // separator.
        out.println(encodeStr(metricLabel));
      }
    }	
    out.println("#ENDENTITYMETRICINFO");
  }

  /**
   * Writes "#name,value" for each property name in the user defaults, with the value read for this
   * user and written unencoded; a property whose lookup throws is left out.
   */
  private void outputUserPreferences(PrintWriter out, String username) throws IOException {
    UserBox userBox = UserBox.getInstance();
    for (Enumeration e = _properties.propertyNames(); e.hasMoreElements();) {
  	  String name = (String) e.nextElement();
   	  try {
  	    String value = userBox.getUserProperty(username, name);
  	    out.print(new StringBuffer().append("#").append(name).toString());
  	    out.print(",");
   	    out.println(value);
  	  } catch (Exception ex) {
        Utility.printStackTrace(ex);
  	  }
    }
    out.println("#ENDUSERINFO");
  }

  /**
   *  doGet servlet method for uses with get method
   *
   *@param  req                   The HttpServletRequest object which is
   *      passed to the methid, this is the request object.
   *@param  res                   The HttpServletResponse object which is
   *      passed to the methid, this is the response object.
   *@exception  ServletException  Thrown if this servlet encounters difficulty
   *@exception  IOException       Thrown if this servlet encounters difficulty
   */
  public void doGet(HttpServletRequest req, HttpServletResponse res)
         throws ServletException, IOException {

    // No-cache headers are set before session validation, so they also apply to any response
    // validateSession produces.
    setNoCache(res);
    // When validation fails nothing more is written here.
    if (!validateSession(req, res))
      return;

    // Sets the request character encoding to UTF-8.
    req.setCharacterEncoding("UTF-8");

    // get the map name by stripping off the first slash.

    String uri             = req.getRequestURI();

    // UTF-8 decode the url
    uri = URLDecoder.decode(uri,"UTF-8");

    String servname = req.getServletPath();
    // The map name is the decoded URI after context path, servlet path and one slash: context
    // "/app", servlet "/map" and URI "/app/map/Core%20Net" give "Core Net".
    String map = uri.substring((req.getContextPath()+servname).length() +1 );

    boolean isUserMap   = mapbox.isUserMap(map);

    HttpSession session = req.getSession();

    // get the user name if there is one.
    String  username        = getUserName(req, res);

    // check that the user is logged on
    // and that the map can be accessed by the user.
    if (!mapbox.publicmap(map) && !isUserMap )      {
      // Maps that are neither public nor user maps need a logged-in user who has access to that
      // map; otherwise a 401 is sent.
      if(username == null) {
        res.sendError(HttpServletResponse.SC_UNAUTHORIZED,"Access only through published URL");
        return;
      }
       
      if(!mapbox.accessible(username,map)) {         
        res.sendError(HttpServletResponse.SC_UNAUTHORIZED,"Access Denied");
        return;
      }
    }

    String maptext = null;
    ParsedMapPage parsedMapPage= null;
    // Content type is set before the writer is opened and any body is written.
    res.setContentType("text/plain");

    // get the text of the map from the session or the map box.
    if (isUserMap) {
      // User maps are held in the session under the map name; if none is there, the request ends
      // after logging, with no body written.
      parsedMapPage = (ParsedMapPage) session.getValue(map);	
      if (parsedMapPage == null) {
        LogFile.println("MapPage.doGet() no user map in session: " + map);
        return;
      }
      maptext = parsedMapPage.getMapPage();
    } else {
      try {
          // Both the raw text and the parsed form come from MapBox; an unknown map is logged and
          // ends the request with no body.
          maptext   = mapbox.getMapText(map);   
          parsedMapPage= mapbox.getParsedMapPage(map);	          
     } catch (NoSuchMapException nsme) {
        if (Utility.debug())
          Utility.printStackTrace(nsme);
        LogFile.println(new StringBuffer().append("MapPage.doGet() caught NoSuchMapException.").append(nsme.getMessage()).toString());
        return;
      } 
    }

    // The body is written through a buffered UTF-8 writer; the sections below follow in a fixed
    // order, each ended by its #END marker.
    PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(res.getOutputStream(), "UTF-8")));

    NCWDataSourceFactory dataSourceFactory = NCWDataSourceFactory.getInstance();
    Collection dataSources= dataSourceFactory.getDataSourcesList();
  
    // The names found here limit the colour and conversion sections to sources the map's entities
    // use.
    Vector mapDataSourceNames = getUniqueDataSources(parsedMapPage);  

    // Get all the colours from the registered data sources
    outputColours (out,dataSources,mapDataSourceNames);

    //Get the severity convertions for each data source
    Locale locale = I18NLocale.getLocale(session);
    // Uses the same session locale as the entity label section below.
    outputSeverityConversions(out, locale, dataSources, mapDataSourceNames);
    
    // Get the entity Metric info
    outputEntityMetricInfo(out, parsedMapPage, session);

    // Get the entity labels, e.g. Total: Highest: Lowest: Metric:
    outputEntityLabels(out, locale);

    // Get the user preferences
    outputUserPreferences(out, username);
    
    // Get the actual map text
    out.println(maptext);

    // Closing flushes the buffered writer; without it buffered output could stay unsent.
    out.close();
  }

  /**
   * If the map bundle cannot be loaded, all four labels stay empty, giving lines such as
   * "#entity.total.label,".
   */
  private void outputEntityLabels(PrintWriter out, Locale locale) {
    String tlabel="", hlabel="", llabel="", metlabel="";
    ResourceBundleSource rbs = getResourceBundleSrc(RESOURCE_FILE_MAP, locale);	
  	if (rbs != null) {
	  tlabel= rbs.str("entity.total.label","Total:");
	  hlabel= rbs.str("entity.highest.label","Highest:");
 	  llabel= rbs.str("entity.lowest.label","Lowest:");
 	  metlabel= rbs.str("entity.metric.label","Metric:");
   	} 
    // output the entity labels
    out.println(new StringBuffer().append("#entity.total.label,").append(encodeStr(tlabel)).toString());
    out.println(new StringBuffer().append("#entity.highest.label,").append(encodeStr(hlabel)).toString());
    out.println(new StringBuffer().append("#entity.lowest.label,").append(encodeStr(llabel)).toString());
    out.println(new StringBuffer().append("#entity.metric.label,").append(encodeStr(metlabel)).toString()); 
    out.println(
    "#ENDENTITYLABELS");
  }

  /**
   * Falls back to the raw string if the UTF-8 encoding is reported unsupported.
   */
  private String encodeStr(String str) {
	String encodedStr;
	try {
      encodedStr= URLEncoder.encode(str, "UTF-8");
    } catch (UnsupportedEncodingException uee) {
	  Utility.printStackTrace(uee);
	  encodedStr= str;
    } return encodedStr;
  }

  /**
   * Returns null when the bundle is missing, so each caller must check for null before use.
   */
  private ResourceBundleSource getResourceBundleSrc(String resourceFile, Locale locale) {
  	ResourceBundleSource rbs=null;
    try {
      rbs= ResourceBundleManager.getInstance().getResourceBundleSource(resourceFile, locale);
    } catch(MissingResourceException mre) {
      Utility.debug(5, "Error: MapPage: Problem with resource file: " + mre.getMessage());
      rbs= null;
    } return rbs;
  }

  /**
   *  Standard servlet method to rtetrieve information about the servlet.
   *
   *@return    A String which simply describes the nature of the servlet.
   */
  public String getServletInfo() {
    // Returns a fixed description string.
    return "MapPage Servlet";
  }
}
