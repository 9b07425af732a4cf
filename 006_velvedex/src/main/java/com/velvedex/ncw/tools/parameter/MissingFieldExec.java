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

public class MissingFieldExec implements ParameterExec {

    /**
     * Placeholder 0 takes the column name and 1 the comma-separated serials; Serial is selected
     * first, so each result row reads as serial, then value.
     */
    private static String MISSING_FIELD_SQL_STATEMENT = "select Serial, {0} from alerts.status where Serial in ( {1} );";
    
    public MissingFieldExec() {
        
    }
    
    
    public Nova getParameterValues (Nova options) {
        Nova response = new Nova("field");
        String fieldName = (String)options.getAttributeValueByName("name");
        if (fieldName != null) {
            String serialList = (String)options.getAttributeValueByName("list");
            if (serialList != null) {
                String dsName = (String)options.getAttributeValueByName("datasource");
                // The session object is passed to the query request as given; it is not checked
                // for null here.
                NCWConnectionSessions conSession = (NCWConnectionSessions)options.getAttributeValueByName("ncwConnectionSession");
                if (dsName != null) {
                    try {
                        NCWDataSource ds = NCWDataSourceFactory.getInstance().getDataSource(dsName);
                        // The name is set only after the datasource resolves, so responses for
                        // earlier failures carry no name.
                        response.setProperty("name", fieldName);
                        // only plain column names and numeric serial lists go into the statement
                        if (!fieldName.matches("\\w+") || !serialList.matches("[\\d\\s,]*")) {
                            response.setProperty("result", "invalidField");
                            response.setProperty("resultcomment", "Invalid field name or serial list in field request");
                            return response;
                        }
                        Object[] args = {fieldName, serialList};
                        // Both arguments are Strings, so MessageFormat inserts them as given, with
                        // no number grouping. For the name Severity and the list "12, 15" the
                        // statement becomes select Serial, Severity from alerts.status where
                        // Serial in ( 12, 15 );
                        String sqlStatement = MessageFormat.format(MISSING_FIELD_SQL_STATEMENT, args);
                        NCWSimpleSQLQueryRequest sqlRequest = new NCWSimpleSQLQueryRequest();
                        sqlRequest.setConnectionSessions(conSession);
                        // The request is marked as sessioned and carries the connection session
                        // taken from the options.
                        sqlRequest.setIsSessioned(true);
                        sqlRequest.setSQL(sqlStatement);
                        try {
                            NCWSimpleSQLQueryResult sqlResult = (NCWSimpleSQLQueryResult)ds.doQuery(sqlRequest);
                            List resultList = sqlResult.getResultsList();
                            Iterator rows = resultList.iterator();
                            // row is declared outside the loop so that it still holds the last row
                            // once the loop ends, which the type check relies on; it stays null
                            // when the query returns no rows.
                            Object[] row = null;
                            while (rows.hasNext()) {
                                row = (Object[])rows.next();
                                Nova item = new Nova("item");
                                item.setProperty("serial", row[0].toString());
                                item.setProperty("value", row[1].toString());
                                response.addNova(item);
                            }
                            // guess the field type from the value in the last row:
                            // an integer means a numeric field, anything else a string field
                            if (row != null) {
                                if (row[1] instanceof Integer) {
                                    response.setProperty("type", "0");
                                }
                                else {
                                    response.setProperty("type", "2");
                                }
                            }
                            response.setProperty("result", "ok");
                        }
                        catch (NCWDataSourceException dse) {
                            // This inner handler covers a failed query and is told apart from the
                            // outer lookup failure by its resultcomment.
                            response.setProperty("result", "invalidDatasource");
                            response.setProperty("resultcomment", "Unable to make sql request");
                        }
                    }
                    catch (NCWDataSourceException dse) {
                        // Reached only when resolving the datasource by name fails, before any SQL
                        // is built.
                        response.setProperty("result", "invalidDatasource");
                        response.setProperty("resultcomment", "Datasource " + dsName + " does not exist");
                    }
                }
                else {
                    // A datasource is required even when name and list are present; the session
                    // alone is not enough.
                    response.setProperty("result", "invalidDatasource");
                    response.setProperty("resultcomment", "Unable to determin datasource identity");
                }
            }
            else {
                response.setProperty("result", "invalidField");
                response.setProperty("resultcomment", "No serials specified in field request");
            }
        }
        else {
            response.setProperty("result", "invalidField");
            response.setProperty("resultcomment", "Field not specified in request, name not set");
        }
        
        return response;
    }
    
}
