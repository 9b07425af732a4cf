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
 * Servlet that writes a map's data as plain text: sections of lines starting with "#", each ending
 * in an #END marker, followed by the map text.
 */
public class MapPage extends NCOServlet {
   MapBox mapbox = MapBox.getInstance();

   static final String RESOURCE_FILE_COMMONS_BASENAME = "common";
   // ResourceBundleSource for for resources in map.properties
   private final static String RESOURCE_FILE_MAP = "map";

   protected UserDefaultsProperties _properties = UserDefaultsProperties.getInstance();

   public void init(ServletConfig config) throws ServletException {
       super.init(config);
   }

  /**
   * Writes colours only for data sources the map uses, then the default source's colours with no
   * name, then #ENDCOLOURS.
   */
  private void outputColours( PrintWriter out, Collection dataSources, Vector mapDataSourceNames ) throws IOException
  {
    Iterator it = dataSources.iterator(  );
    while (it.hasNext(  )) {
      NCWDataSource dataSource = (NCWDataSource) it.next(  );
      String name = "";
      try {
        name = dataSource.getName(  );
        if (mapDataSourceNames.contains( name )) {
          NCWColors colors = ((NCWOSConfig) dataSource.getDataSourceConfig(  )).getColors(  );
          writeColorString( colors, name, out );
        }
      }
      catch (Exception e) {
        e.printStackTrace(  );
        LogFile.println( "MapPage.outputColors() Unable to get Colors for data source'" + name + "'" );
      }
    } // end loop over data sources
    // Same thing for the default data source
    try {
      NCWColors colors = ((NCWOSConfig) NCWDataSourceFactory.getInstance(  ).getDefaultDataSource(  ).getDataSourceConfig(  ))
            .getColors(  );
      writeColorString( colors, "", out );
    }

    catch (Exception e) {
      e.printStackTrace(  );
    }

    out.println( "#ENDCOLOURS" );
  }


  /**
   * Writes one line per severity from 0 up to the max severity colour, e.g. "#3,255,0,0,NCOMS",
   * and leaves out the name when it is empty.
   */
  protected void writeColorString( NCWColors colors, String dataSourceName, PrintWriter out ) throws Exception
  {
    NCWColor ncwColor = colors.getMaxSeverityColor();
    int maxColorSeverity = ncwColor.getNumericValue(  );
    for (int i = 0; i < (maxColorSeverity + 1); i++) {
      ncwColor = colors.getColor( i );
      Color color = ncwColor.getUnacknowledgedColor(  );
      out.print( "#" );
      out.print( i );
      out.print( "," );
      out.print( color.getRed(  ) );
      out.print( "," );
      out.print( color.getGreen(  ) );
      out.print( "," );
      if ((dataSourceName == null) || "".equals( dataSourceName )) {
        // No need for data source in output
        out.println( color.getBlue(  ) );
      }
      else {
        out.print( color.getBlue(  ) );
        out.print( "," );
        out.println( dataSourceName );
      }
    } // end for( int i=0; i < (maxColorSeverity+1); i++ )
  } // end protected void writeColorString
  /**
   * A utility to get a list of all the unique datasources used by entities on the parsed
   * map page.
   * @param parsedMapPage
   * @return A Vector containing the datasource names.
   * @see ParsedMapPage#getEntityDataSourceMap( )
   * @see ParsedMapPage#getEntityDescription( String )
   */
  protected Vector getUniqueDataSources( ParsedMapPage parsedMapPage )
  {
    NCWDataSourceFactory ncwdsf = NCWDataSourceFactory.getInstance();
    NCWDataSource defaultDataSource = ncwdsf.getDefaultDataSource();
    // The returned name is not used.
    defaultDataSource.getName();

    java.util.Map entityDataSources = parsedMapPage.getEntityDataSourceMap();
    Vector uniqueDataSources = new Vector();
    if( entityDataSources != null )
    {
      Set keys = entityDataSources.keySet();
      Iterator i = keys.iterator();
      while (i.hasNext()) {
        try{
          String entityName = (String) i.next();
          java.util.Map entityDescription = parsedMapPage.getEntityDescription( entityName );
          String dataSource = (String) entityDescription.get( "datasource" );
          // A linear contains check keeps the Vector free of duplicates, and a null source name
          // can be added once.
          if (!uniqueDataSources.contains( dataSource )){
            uniqueDataSources.add( dataSource );
          }
        }
        catch(Exception e){
          if( Utility.debug() ){
            e.printStackTrace();
          }
          LogFile.println( "MapPage.getUniqueDataSources() caught exception " + e.getMessage() );
        }
      }
    }
    return uniqueDataSources;
  }

  // for example: out.println("#0,Clear");
  private void outputSeverityConversions( PrintWriter out, Locale locale, Collection dataSources, Vector mapDataSourceNames ) throws IOException {
    // Conversions are looked up on the Severity field for every data source.
    NCWConvertOn convertOn = new NCWConvertOn();
    convertOn.setField( "Severity" );
    Iterator it = dataSources.iterator(  );

    while (it.hasNext(  )) {
      NCWDataSource dataSource = (NCWDataSource) it.next(  );
      String dataSourceName = dataSource.getName();
      if( mapDataSourceNames.contains(dataSourceName) ){
        NCWConversions dataSourceConversions =
            ((NCWOSConfig) dataSource.getDataSourceConfig()).getConversions();
        // A data source with no conversions is logged and left out; the default source is not
        // given this check.
        if (dataSourceConversions == null) {
          LogFile.println( "MapPage.outputSeverityConversions() Unable to get Conversions for data source'" + dataSourceName + "'" );
          continue;
        }
        try {
          writeSeverityConversionString( dataSourceConversions, dataSourceName, locale, out, convertOn );
        } catch( Exception e) {
          e.printStackTrace(  );
        }
      }
    }
    // Now for the default data source
    try {
      NCWConversions dataSourceConversions =
           ( (NCWOSConfig) NCWDataSourceFactory.getInstance().getDefaultDataSource().getDataSourceConfig()).getConversions();
      writeSeverityConversionString( dataSourceConversions, "", locale, out, convertOn );
    } catch (Exception e) {
        e.printStackTrace( );
    }
    out.println("#ENDSEVERITYCONVERSIONS");
  }

  // NB. Writes a line for every severity value, even when the data source
  // or the conversion string is blank.

  protected void writeSeverityConversionString(NCWConversions conversions, String dataSourceName, Locale locale,
                                               PrintWriter out, NCWConvertOn convertOn )
                                               throws NCWDataSourceException, IOException
  {
    int maxConversionValue = conversions.getMaxConvertedValue( convertOn );
    String field = convertOn.getField();
    for (int i = 0; i < (maxConversionValue + 1); i++) {
      NCWConversion conversion = null;
      out.print( "#" );
      out.print( i );
      out.print( "," );
      try
      {
        NCWConversionKey key = new NCWConversionKey( field, i );
        conversion = conversions.getConversion( key );

        String value = conversion.getConversion();
        // translate the conversion string via the common resource bundle
        ResourceBundleSource rbs = getResourceBundleSrc( RESOURCE_FILE_COMMONS_BASENAME, locale );


        if( rbs != null && value != null && !"".equals(value) ){
          try{
            // A conversion with no translation keeps its raw value.
            value = rbs.getString( value );
          } catch(MissingResourceException mRE){
            Utility.debug( 9, "Error: MapPage: outputSeverityConversions:" + mRE.getMessage() + " conversion=" + i );
          }
        }

        // write the blank data source and blank conversion string
        if( ( dataSourceName == null ) || "".equals( dataSourceName )
            // No need for data source in output
          ||"".equals( value ) ){
          // A null value makes encodeStr throw, and the catch below then prints the index.
          out.println( encodeStr(value) );
        }
        // write the data source in for a Severity conversion
        else {
          out.print( encodeStr(value) );
          out.print( "," );
          out.println( dataSourceName );
        }
      }
      catch (Exception e)
      {
         //we want to keep the loop running, even if one
         //or more of the Conversion string are missing
        out.println (i);
      }
    } // end for( int i=0; i < (maxConversionValue+1); i++ )
  }

  /**
   * Output the metric attribute information for the entities from the parsed map page.
   * @param out - the PrintWriter output stream
   * @param parsedMapPage - the parsed map page.
   * @param session - the user session.
   */
  private void outputEntityMetricInfo( PrintWriter out, ParsedMapPage parsedMapPage, HttpSession session ) throws IOException{
    EntityEngine ee = EntityEngine.getInstance();
    String entityName = "";
    java.util.Map entityDescription;
    java.util.Map entityDataSources = parsedMapPage.getEntityDataSourceMap();
    if( entityDataSources != null )
    {
      Set keys = entityDataSources.keySet();
      Iterator i = keys.iterator();
      while (i.hasNext()) {
        // "Metric:" here is a sentinel: if it is still the label after the lookup, the localized
        // label is used in its place.
        String label = "Metric:";
        out.print( "#" );
        // Determine the label for this entity... based on the metric
          // attribute for this entity.
        try{
          // If next() throws here, the loop can still end because the iterator has already moved
          // on.
          entityName = (String) i.next();
          entityDescription = parsedMapPage.getEntityDescription( entityName );
          String metricAttribute = (String) entityDescription.get( "entity" );
          out.print( metricAttribute );
          // get the label to go with this metric attribute
          label = ee.getEntityMetricLabel( metricAttribute, session );
        }
        catch( NoSuchEntityException ne ){
          if( Utility.debug() ){
            ne.printStackTrace();
          }
        }
        catch( Exception e ){
          if( Utility.debug() ){
            e.printStackTrace();
          }
        }

        // format the label to include a comma before the encoding
        out.print( "," );
        // if we didn't get a metric attribute for the entity... we need to
        // replace the hardcoded "Metric:" attribute label with a customizable
        // value from the resource bundle.
        if ("Metric:".equals(label))
        {
          // use resource bundles for the "Metric:" label text
          Locale locale = (Locale) session.getValue("login.locale");
          ResourceBundleSource bundleSrc = getResourceBundleSrc(RESOURCE_FILE_MAP, locale);
          if (bundleSrc != null) {
              label = bundleSrc.str("entity.metric.label", "Metric:");
          }
        }
        out.println(encodeStr(label));
      } // end while( i.hasNext() )
    }// end if( entityDataSources != null )
    out.println( "#ENDENTITYMETRICINFO" );
  }

  /**
   * Writes every property name known to the defaults, with the value from the user's settings; a
   * property that fails is left out.
   */
  private void outputUserPreferences( PrintWriter out, String username ) throws IOException
  {
    String value;
    UserBox userBox = UserBox.getInstance();
    Enumeration e = _properties.propertyNames();

    while( e.hasMoreElements() ){
      String name = (String)e.nextElement();
      try{
        value = userBox.getUserProperty( username, name );
        out.print( "#" + name );
        out.print( "," );
        out.println( value );
      }catch( Exception ex ){
        ex.printStackTrace();
      }
    }
    out.println("#ENDUSERINFO");
  }


  public void doGet(HttpServletRequest req, HttpServletResponse res) 
                       throws ServletException, IOException {
    // No-cache is set before validation, so even a rejected response gets those headers.
    setNoCache( res );

    if(!validateSession(req, res)) return;

    req.setCharacterEncoding("UTF-8");

    String uri = req.getRequestURI();

    // Decode the uri
    uri = URLDecoder.decode(uri, "UTF-8");

    String servname = req.getServletPath();

    String map = uri.substring((req.getContextPath() + servname).length() + 1);

    boolean isUserMap = mapbox.isUserMap(map);

    HttpSession session = req.getSession();
    
    // Read for every request, since the user preferences section needs the name even for public
    // maps.
    String username = getUserName(req, res);
    
    // User maps stored in the session and public maps skip the access check.
    if(!mapbox.publicmap(map) && !isUserMap) {
      if (username == null) {
        res.sendError(HttpServletResponse.SC_UNAUTHORIZED, 
                      "Access only through published URL"); 
        return;
      }     
      if (!mapbox.accessible(username, map)) {
        res.sendError(HttpServletResponse.SC_UNAUTHORIZED, 
                      "Access Denied"); 
        return;
      }
    }

    ParsedMapPage parsedMapPage = null;
    res.setContentType("text/plain");

    String mapPage;

    if (isUserMap) {
      // A user map is expected to be stored in the session under the map's own name.
      parsedMapPage = (ParsedMapPage)session.getValue(map);
      if (parsedMapPage == null) {
        LogFile.println( "MapPage.doGet() no user map in session: " + map );
        return;
      }
      mapPage = parsedMapPage.getMapPage();
    } else {
	  try{
	    mapPage = mapbox.getMapText(map);
        parsedMapPage = mapbox.getParsedMapPage(map);
	  }catch(NoSuchMapException nsme){
	    if( Utility.debug() ){
	      nsme.printStackTrace();
	    }
	    LogFile.println( "MapPage.doGet() caught NoSuchMapException." + nsme.getMessage() );
	    // Returning here writes no body after the text/plain content type.
	    return;
	  }
    }

    // Wraps the output stream in a UTF-8 writer so the output does not depend on the container's
    // default charset.
    PrintWriter out = new PrintWriter(new BufferedWriter(
                       new OutputStreamWriter(res.getOutputStream(), "UTF-8")));
    // Start construction of output to Main Map
    //=========================================
    // write datasource-color mapping data.
    NCWDataSourceFactory dataSourceFactory = NCWDataSourceFactory.getInstance( );
    Collection dataSources = dataSourceFactory.getDataSourcesList();

    // The section order below (colours, conversions, metrics, labels, preferences, map text) is
    // the format the client reads.
    Vector mapDataSourceNames = getUniqueDataSources( parsedMapPage );
    outputColours( out, dataSources, mapDataSourceNames );

    Locale locale = (Locale)session.getValue("login.locale");
    // write datasource-severity string conversion mapping data.
    outputSeverityConversions( out, locale, dataSources, mapDataSourceNames );

    // write metric attribute labels for the entities on the Map.
    outputEntityMetricInfo( out, parsedMapPage, session );

    // write entity labels into page
    outputEntityLabels( out, locale );

    // write user preferences into the resulting page
    outputUserPreferences( out, username );

    // Finish construction of output to Main Map
    // write the map image string
    out.println(mapPage);
    out.close();
  }

  /**
   * Outputs the entity labels... Total:, Highest:, Lowest: etc using the correct language
   * resource bundle values.
   * @param out The PrintWriter to output to
   * @param locale The locale of the language we wish to use
   *
   */
  private void outputEntityLabels( PrintWriter out, Locale locale )
  {
    // When there is no bundle all four labels are printed empty, not as English defaults.
    ResourceBundleSource bundleSrc;
    String entityTotalLabel = "";
    String entityHighestLabel = "";
    String entityLowestLabel = "";
    String entityMetricLabel = "";
    bundleSrc  = getResourceBundleSrc(RESOURCE_FILE_MAP, locale);
    if(bundleSrc != null)
    {
      entityTotalLabel = bundleSrc.str("entity.total.label", "Total:");
      entityHighestLabel = bundleSrc.str("entity.highest.label", "Highest:");
      entityLowestLabel = bundleSrc.str("entity.lowest.label", "Lowest:");
      entityMetricLabel = bundleSrc.str("entity.metric.label", "Metric:");
    }
    out.println("#entity.total.label," + encodeStr(entityTotalLabel));
    out.println("#entity.highest.label," + encodeStr(entityHighestLabel));
    out.println("#entity.lowest.label," + encodeStr(entityLowestLabel));
    out.println("#entity.metric.label," + encodeStr(entityMetricLabel));
    out.println("#ENDENTITYLABELS");
  }

  /**
   *  URL encodes the string.
   */
  private String encodeStr(String str)
  {
    String encodedStr;
    try{
      encodedStr = URLEncoder.encode(str, "UTF-8");
    }catch(UnsupportedEncodingException uee)
    {
     uee.printStackTrace();
     encodedStr = str;
    }
    return encodedStr;
  }

  /**
   * Get an instance of the ResourceBundleSource.
   * @param resourceFile The resource file name without any postfix like .properties.
   * Postfixes like .properties or _en etc will be added to the resourceFile string.
   * @param locale the language
   * @return A ResourceBundle or null if one cannot be found.
   */
  private ResourceBundleSource getResourceBundleSrc( String resourceFile, Locale locale )
  {
    ResourceBundleSource bundle = null;

    try{
      ResourceBundleManager bundleMgr = ResourceBundleManager.getInstance();
      bundle = bundleMgr.getResourceBundleSource( resourceFile, locale );
    }catch(MissingResourceException mre)
    {
      LogFile.println( "Error: MapPage: Problem with resource file: " + mre.getMessage() );
    }
    return bundle;
  }

  /**
   * Returns the servlet info for this servlet.
   */
  public String getServletInfo( )
  {
    return "MapPage Servlet";
  }
}
