package com.velvedex.ncw.datasource;

import com.velvedex.ncw.datasource.db.NCWFieldAddress;
import com.velvedex.ncw.datasource.db.NCWFieldDes;
import com.velvedex.ncw.datasource.db.NCWTableReference;
import com.velvedex.wave.utility.LogFile;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * This class contains utility methods for the NCW Object Server
 */

public class NCWOSUtils
{


  public static final String MSG_BAD_FILTER = "Unable to parse filter: ";
  public static final String SERVER_VALIDATED_FILTER_PROPERTY = "server.validate.filter";


  /**
   * Method to take a text string and "escape" the special characters i.e
   *  carriage returns etc
   */
  public static String escapeString( String untouchstr )
  {
    StringBuffer newstr = new StringBuffer( untouchstr.length() );

    for( int chpos = 0; chpos < untouchstr.length(); ++chpos )
    {
      switch( untouchstr.charAt( chpos ) )
      {

        case '\\':
          newstr.append( "\\\\" );
          break;

        case '\'':
          newstr.append( "\\'" );
          break;

        case '\n':
          newstr.append( "\\n" );
          break;

        case '\r':
          newstr.append( "\\r" );
          break;

        default:
          newstr.append( untouchstr.charAt( chpos ) );
          break;
      }
    }
    return newstr.toString();
  }

  /**
   * Method to take a text string that has had its CRLF replaced by the " \n " expression
   * and unescape and convert it back to text
   */
  public static String unEscapeString( String escaped )
  {
    StringBuffer newstr = new StringBuffer( escaped.length() );

    for( int chpos = 0; chpos < escaped.length(); ++chpos )
    {
      if( escaped.charAt( chpos ) == '\\' )
      {
        ++chpos;
        if( escaped.charAt( chpos ) == 'n' )
        {
          newstr.append( "\n" );
        }
        else if( escaped.charAt( chpos ) == 'r' )
        {
          newstr.append( "\r" );
        }
        else
        {
          newstr.append( escaped.charAt( chpos ) );
        }
      }
      else
      {
        newstr.append( escaped.charAt( chpos ) );
      }
    }
    return newstr.toString();
  }




  /**
   * Returns the string cut off before the first semicolon that is outside
   * a quoted run, or the original string if there is none.
   */
  public static String stripSemiColon( String originalString )
  {
    boolean cropped = false;
//quoted mode?
    boolean qtd = false;
    String cropstring = "";

    for( int n = 0; n < originalString.length(); ++n )
    {
      char c = originalString.charAt( n );
      boolean escaped = false;
//its a backslash. an escape?
      if( c == '\\' )
      {
        n++;
        escaped = true;
        if( n < originalString.length() )
        {
          c = originalString.charAt( n );
        }
        else
        {
          cropped = true;
          if( n > 0 )
          {
            cropstring = originalString.substring( 0, n );
          }
        }
      }
//clean flags if we toggle quoting
      if( c == '\'' )
      {
        if( !escaped )
        {
          if( qtd )
          {
            qtd = false;
          }
          else
          {
            qtd = true;
          }
        }
      }
//its a semicolon outside a quoted run
      else
      {
        if( c == ';' && !qtd )
        {
          cropped = true;
          if( n != 0 )
          {
            cropstring = originalString.substring( 0, n );
          }
          n = originalString.length() + 1;
        }
      }
    }
    if( cropped )
    {
      return cropstring;
    }
    else
    {
      return originalString;
    }
  }

  /**
   * Splits up the given string into a Vector of strings with each array element
   *  delineated by the space characters. Any element containing a space character
   *  must be delimited by inverted commas (i.e speech marks) as in:
   *  <p>
   *  coldata coldata "coldata containing spaces" coldata
   *  <p>
   *  The first element is dropped from the result.
   */
  static Vector argSplit( String s )
  {
    boolean quote;
    char ch;

    Vector arg = new Vector();
    int chpos = 0;
    int slen = s.length();

    StringBuffer currarg = new StringBuffer();

    while( chpos < slen )
    {
      while( chpos < slen && ( s.charAt( chpos ) == ' ' ) )
      {
//skip leading spaces
        ++chpos;
      }
      if( chpos < slen )
      {
        if( s.charAt( chpos ) == '"' )
        {
          quote = true;
          ++chpos;
        }
        else
        {
          quote = false;
        }

        while( chpos < slen && ( ( ch = s.charAt( chpos++ ) ) != ( quote ? '"' : ' ' ) ) )
        {
//escape characters
          if( ch == '\\' )
          {
            ch = s.charAt( chpos++ );
//backslash
            if( ch == '\\' )
            {
              ch = '\\';
            }
//inverted comma
            else if( ch == '"' )
            {
              ch = '"';
            }
//new line
            else if( ch == 'n' )
            {
              ch = '\n';
            }
//carraige return
            else if( ch == 'r' )
            {
              ch = '\r';
            }
          }
          currarg.append( ch );
        }
        arg.addElement( currarg.toString() );
        currarg = new StringBuffer( "" );
      }
    }
    if( !arg.isEmpty() )
    {
      arg.removeElementAt( 0 );
    }
    return arg;
  }

  public static Vector getUniqueFieldValues( List data )
  {
    if( data == null )
    {
      return null;
    }

    Vector newVals = new Vector();
    Iterator iterator = data.iterator();
    while( iterator.hasNext() )
    {
      try
      {
        Object[] entry = ( Object[] )iterator.next();
        String val = entry[ 0 ].toString();
        if( !newVals.contains( val ) )
        {
          newVals.add( val );
        }
      }
      catch( ClassCastException ex )
      {
        // entries that are not row arrays are skipped
      }
    }

    return newVals;
  }


  /**
   * This method will return true if the given attribute string is the name
   * of an loaded object server, false if its not recognised.
   *
   * @param osName String containing the name of the object server to test for
   * @return boolean containing true if the object server is found
   */
  public static boolean isValidOS( String osName )
  {
    NCWDataSource ds = null;

    try
    {
      ds = NCWDataSourceFactory.getInstance().getDataSource( osName );

      return true;
    }
    catch( NCWDataSourceException osFE )
    {
      LogFile.println( osFE.getMessage() );

      return false;
    }
  }


  /**
   * This method retrieves the type of an alerts.status field from the
   * named object server
   *
   * @param field the name of the field to get the type from
   * @param osName the name of the objectserver the field exists on
   * @return int containing the field type, 0 if not found
   */
  public static int getFieldtype( String field, String osName )
  {
    int fieldType = 0; //nothing

    NCWDataSource os;
    NCWTableReference tableRef;
    NCWFieldAddress address;
    NCWFieldDes fieldDes;

    try
    {
      os = NCWDataSourceFactory.getInstance().getDataSource( osName );
//work with alerts.status
      tableRef = new NCWTableReference("alerts", "status");
//ceate the address to find
      address = new NCWFieldAddress( tableRef, field );
      fieldDes = ( (NCWRelationalDataSource)os ).getFieldDescriptor( address );
      if( fieldDes != null )
      {
        fieldType = fieldDes.getFieldType();
      }
    }
    catch( Exception e )
    {
      LogFile.println( "Error getting the type of field " + field + " , in dataSource "
                       + osName + "- " + e.getMessage() );
    }

    return fieldType;
  }



  /**
   * Validates the filter by running a test query with it against the given
   * data source, or the default one. Validation only happens when the
   * server.validate.filter system property is set.
   *
   * @param filter the filter to validate
   * @param dataSource the name of the data source to validate against
   * @return true if the filter is valid or no validation is done
   */
  public static boolean validateFilter( String filter, String dataSource )
  {
    boolean isValid = false;
    boolean serverValidateFilter =
        Boolean.getBoolean( SERVER_VALIDATED_FILTER_PROPERTY );

    if( serverValidateFilter == false )
    {
      isValid = true;
    }
    else if( filter == null || "".equals( filter ) || filter.matches( "\\s+" ) )
    {
      isValid = true;
    }
    else if( !filter.equals( stripSemiColon( filter ) ) )
    {
      isValid = false;
      LogFile.println( MSG_BAD_FILTER + "'" + filter + "'" );
    }
    else
    {
      NCWDataSourceFactory dsf = NCWDataSourceFactory.getInstance();
      NCWDataSource os = null;

      try
      {
        if( dataSource != null && !"".equals( dataSource ) && dsf.getDataSource( dataSource ) != null )
        {
          os = dsf.getDataSource( dataSource );
        }
        else
        {
          os = dsf.getDefaultDataSource();
        }

        StringBuffer queryBuffer = new StringBuffer( 512 );
        queryBuffer.append( "select max(Severity) from alerts.status" );

        if( filter != null && !"".equals( filter ) )
        {
          queryBuffer.append( " where  ( " ).append( filter ).append( " ) " );
        }

        queryBuffer.append( ";" );

        queryBuffer.toString();

        NCWSimpleSQLQueryRequest request =
            new NCWSimpleSQLQueryRequest( queryBuffer.toString() );

        NCWSimpleSQLQueryResult result =
            (NCWSimpleSQLQueryResult)os.doQuery( request );

        if( result.getStatus() == 0 )
        {
          isValid = true;
        }
        else
        {
          LogFile.println( MSG_BAD_FILTER + "'" + filter + "'" );
        }

      }
      catch( Exception e )
      {
        isValid = false;
      }
      catch( Throwable t )
      {
        isValid = false;
        t.printStackTrace();
      }
    }
    return isValid;
  }



}
