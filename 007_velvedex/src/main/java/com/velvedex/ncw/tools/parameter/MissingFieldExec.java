/*
 * Builds a "field" Nova that lists, for each serial in a comma separated list, the value of one
 * named column from alerts.status, read through a named data source. getParameterValues checks the
 * name, list and datasource options in that order. It rejects field names or serial lists that do
 * not match the two patterns before they are put into the SQL text, then runs a sessioned query
 * with the caller's connection session and adds one item per returned row. Failures are reported
 * through the result and resultcomment properties of the returned Nova.
 */
package com.velvedex.ncw.tools.parameter;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceException;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.NCWSimpleSQLQueryRequest;
import com.velvedex.ncw.datasource.NCWSimpleSQLQueryResult;
import com.velvedex.ncw.datasource.assignment.NCWConnectionSessions;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * creates a parameter list of the values of a field for a list of
 * serials
 */
public class MissingFieldExec implements ParameterExec
{
  /**
   * MessageFormat puts the field name at {0} and the serial list at {1}, so the select order gives
   * serial in column 0 and the field value in column 1.
   */
  private static String MISSING_FIELD_SQL_STATEMENT =
    "select Serial, {0} from alerts.status where Serial in ( {1} );";

  // the field name and serial list are put into the sql text, so only
  // plain identifiers and comma separated integers are accepted
  private static final Pattern FIELD_NAME_PATTERN =
    Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");
  /**
   * Accepts lists such as "12, 34,-5". A trailing comma ("1,2,") or any other character ("12;x")
   * fails the match.
   */
  private static final Pattern SERIAL_LIST_PATTERN =
    Pattern.compile("\\s*-?\\d+\\s*(,\\s*-?\\d+\\s*)*");

  /**
   * gets the parameter values for a missing field
   */
  public Nova getParameterValues(Nova options)
  {
    Nova response = new Nova("field");

    String fieldName = (String)options.getAttributeValueByName("name" );
    if (fieldName != null)
    {
      String serialList = (String)options.getAttributeValueByName("list" );
      if (serialList != null)
      {
        // Both checks run before the SQL is built. Without them, any text in name or list would go
        // straight into the statement.
        if (!FIELD_NAME_PATTERN.matcher(fieldName).matches()
          || !SERIAL_LIST_PATTERN.matcher(serialList).matches())
        {
          response.setProperty("result", "invalidField");
          response.setProperty("resultcomment", "Invalid field name or serial list in field request");
          return response;
        }

        String dsName = (String)options.getAttributeValueByName("datasource");
        NCWConnectionSessions conSession = (NCWConnectionSessions)options.getAttributeValueByName("ncwConnectionSession");
        if (dsName != null)
        {
          try
          {
            // An unknown data source name throws NCWDataSourceException, which is caught by the
            // outer catch and reported as "does not exist".
            NCWDataSource ds = NCWDataSourceFactory.getInstance().getDataSource( dsName);
            response.setProperty( "name", fieldName );

            Object[] args = {fieldName, serialList};
            // For example, name "Severity" and list "1,2" give "select Serial, Severity from
            // alerts.status where Serial in ( 1,2 );".
            String sqlStatement = MessageFormat.format(
              MISSING_FIELD_SQL_STATEMENT, args );

            NCWSimpleSQLQueryRequest sqlRequest = new  NCWSimpleSQLQueryRequest( );
            sqlRequest.setConnectionSessions( conSession);
            sqlRequest.setIsSessioned( true );
            sqlRequest.setSQL( sqlStatement );
            try
            {
              // A failing query is caught by the inner catch, so the reply still carries the name
              // property set above.
              NCWSimpleSQLQueryResult sqlResult = (NCWSimpleSQLQueryResult)ds.doQuery( sqlRequest );
              List resultList = sqlResult.getResultsList();

              Iterator rows = resultList.iterator();
              Object row[] = null;
              while (rows.hasNext())
              {
                row = (Object[])rows.next();
                Nova item = new Nova( "item" );
                item.setProperty( "serial", row[ 0 ].toString() );
                item.setProperty( "value", row[ 1 ].toString() );

                response.addNova( item );
              }

              // The type is taken from the last row only: an Integer value gives "0", anything
              // else gives "2". With no rows, no type is set, but the result is still "ok".
              if (row != null)
              {
                if (row[1] instanceof java.lang.Integer)
                {
                  response.setProperty("type", "0");
                }
                else
                {
                  response.setProperty("type", "2");
                }
              }
              response.setProperty("result", "ok");
            }
            catch (NCWDataSourceException dse)
            {
              response.setProperty("result", "invalidDatasource");
              response.setProperty("resultcomment", "Unable to make sql request");
            }
          }
          catch (NCWDataSourceException dse)
          {
            response.setProperty("result", "invalidDatasource");
            response.setProperty("resultcomment", "Datasource " + dsName + " does not exist");
          }
        }
        else
        {
          response.setProperty("result", "invalidDatasource");
          response.setProperty("resultcomment", "Unable to determin datasource identity");
        }
      }
      else
      {
        response.setProperty("result", "invalidField");
        response.setProperty("resultcomment", "No serials specified in field request");
      }
    }
    else
    {
      response.setProperty("result", "invalidField");
      response.setProperty("resultcomment", "Field not specified in request, name not set");
    }


    return response;
  }
}
