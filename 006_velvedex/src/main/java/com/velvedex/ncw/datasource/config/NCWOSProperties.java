/*
 * Loads the rows of the "show props" query into a name-sorted map of NCWOSProperty objects and
 * serves lookups and a report from that map. resync clears the map and rebuilds it row by row
 * through createProperty and addProperty. getProperty and getPropertyValue read the map and throw
 * for unknown names. getReport lists each property with a non-null value and formats time-like
 * values as dates.
 */
package com.velvedex.ncw.datasource.config;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.NCWObject;
import com.velvedex.ncw.NCWReport;
import com.velvedex.ncw.NCWReportRequest;
import com.velvedex.ncw.NCWSimpleReport;
import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceException;
import com.velvedex.ncw.datasource.NCWSimpleSQLQueryRequest;
import com.velvedex.ncw.datasource.NCWSimpleSQLQueryResult;
import com.velvedex.ncw.datasource.NCWUnknownQueryTypeException;
import com.velvedex.wave.utility.Utility;

import java.text.DateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class NCWOSProperties extends NCWConfigElementContainer implements NCWResyncable, NCWObject {
  /**
   * TreeMap orders String keys by natural order, which puts upper-case names before lower-case
   * ones.
   */
  protected Map _properties = new TreeMap(); // keep everything alphabetical
  protected static String _sqlQuery = "show props;";

  public NCWOSProperties() {
  }

  protected void addProperty( NCWOSProperty property ) {
    _properties.put( property.getName(), property );
  }

  /**
   * Goes through getProperty, which throws for unknown names. The returned value can still be null
   * when createProperty could not fill it.
   */
  public Object getPropertyValue( String pname ) throws NCWDataSourceConfigException {
    NCWOSProperty prop = getProperty( pname );

    if ( prop == null ) {
      throw new NCWDataSourceConfigException( "No such property '" + pname + "'" );
    }

    return prop.getValue();
  }

  public NCWOSProperty getProperty( String pname ) throws NCWDataSourceConfigException {
    NCWOSProperty property = ( NCWOSProperty ) _properties.get( pname );

    if ( property == null ) {
      throw new NCWDataSourceConfigException( "No such property '" + pname + "'" );
    }

    return property;
  }

  public synchronized void resync() throws NCWDataSourceException {
    Utility.monitor( 1, "NCWOSProperties.resync() resynchronizing properties." );

    NCWDataSource dataSource = getDataSource();

    if ( ( dataSource != null ) && dataSource.isInAvailable() ) {
      // Clearing happens only after the data source is known to be available, so an aborted resync
      // keeps the previous properties.
      _properties.clear();

      NCWSimpleSQLQueryRequest query = new NCWSimpleSQLQueryRequest();

      try {
        query.setSQL( getSQLQuery() );

        NCWSimpleSQLQueryResult results = ( NCWSimpleSQLQueryResult ) getDataSource().doQuery( query );

        Utility.monitor( 1, "NCWOSProperties.resync() processing results..." );

        List resultElements = results.getResultsList();

        Iterator i = resultElements.iterator();

        // A row whose name is rejected yields null from createProperty. addProperty then throws on
        // getName, and the catch below ends the loop with only the earlier rows loaded.
        while ( i.hasNext() ) {
          Object fields[] = ( Object[] ) i.next();
          NCWOSProperty property = createProperty( fields );
          addProperty( property );
        }

        Utility.monitor( 1, "NCWOSProperties.resync() results processed!" );
      } catch ( IllegalArgumentException e ) {
        e.printStackTrace();
      } catch ( NCWUnknownQueryTypeException e ) {
        e.printStackTrace();
      } catch ( Exception e ) {
        e.printStackTrace();
      }
    } else {
      Utility.monitor( 1, "NCWOSProperties resync aborted! No available datasource assigned." );
      throw new NCWDataSourceException( "No available datasource." );
    }
  }

  /**
   * Column 0 is the name and column 1 the type code; the value comes from column 3, 4 or 5 for the
   * boolean, integer or string type. A rejected type code is printed and leaves a named property
   * with a null value.
   */
  protected NCWOSProperty createProperty( Object[] fields ) {
    NCWOSProperty property = null;

    try {
      property = new NCWOSProperty( ( String ) fields[ 0 ] );
      property.setType( ( ( Integer ) fields[ 1 ] ).intValue() );

      if ( property.getType() == NCWOSProperty.BOOLEAN_PROPERTY ) {
        property.setValue( fields[ 3 ] );
      } else if ( property.getType() == NCWOSProperty.INTEGER_PROPERTY ) {
        property.setValue( fields[ 4 ] );
      } else if ( property.getType() == NCWOSProperty.STRING_PROPERTY ) {
        property.setValue( fields[ 5 ] );
      }
    } catch ( Exception e ) {
      e.printStackTrace();
    }

    return property;
  }

  protected String getSQLQuery() {
    return _sqlQuery;
  }

  public NCWReport getReport( NCWReportRequest request ) {
    NCWSimpleReport report = new NCWSimpleReport();
    Nova content = new Nova( getClass().getName() );
    Collection props = _properties.values();

    Iterator i = props.iterator();

    while ( i.hasNext() ) {
      NCWOSProperty prop = ( NCWOSProperty ) i.next();
      Object value = prop.getValue();

      if ( value != null ) {
        // Names containing "time" in any case are read as seconds since the epoch and multiplied
        // by 1000 for Date. For example, 60 becomes 60000 ms, one minute past the epoch, shown in
        // the default locale's long date and time format. A non-numeric value is printed and kept
        // as it is.
        if ( prop.getName().toLowerCase().indexOf( "time" ) != -1 ) {
          try {
            long time = Long.parseLong( value.toString() ) * 1000L;
            Date date = new Date( time );
            value = DateFormat.getDateTimeInstance( DateFormat.LONG, DateFormat.LONG ).format( date );
          } catch ( Exception e ) {
            e.printStackTrace();
          }
        }

        content.setProperty( prop.getName(), value );
      }
    }

    report.setContent( content );

    return report;
  }
}
