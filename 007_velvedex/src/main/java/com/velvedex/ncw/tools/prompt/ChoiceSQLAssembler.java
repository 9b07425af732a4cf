/*
 * Builds a "choice" Nova whose "item" children come from running the definition's SQL statement
 * against the data source named in the request. Each row must have exactly two columns, with label
 * and value read from configurable column indexes. A missing statement or datasource name, or an
 * unknown data source, yields an empty choice.
 */
package com.velvedex.ncw.tools.prompt;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceException;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.NCWSimpleSQLQueryRequest;
import com.velvedex.ncw.datasource.NCWSimpleSQLQueryResult;
import com.velvedex.wave.utility.Utility;

import java.util.Iterator;
import java.util.List;

public class ChoiceSQLAssembler implements ChoiceAssembler {

  /*   *
   * *  Perform the assembly of the choice specification to a valid choice
   * *
   */
  public Nova assemble(Nova choiceDef, Nova request) {
    Nova choice = new Nova("choice");
    String sqlStatement = (String) choiceDef.getAttributeValueByName("sqlCommand");
    String dsName = (String) request.getAttributeValueByName("datasource");
    // Unset or non-numeric indexes fall back to value column 1 and label column 0.
    int valueColumn = parseIndex((String) choiceDef.getAttributeValueByName("valueIndex"), 1);
    int labelColumn = parseIndex((String) choiceDef.getAttributeValueByName("labelIndex"), 0);
    try {
      if ((dsName != null) && (sqlStatement != null)) {
        NCWDataSourceFactory fact = NCWDataSourceFactory.getInstance();
        NCWDataSource ds = fact.getDataSource(dsName);
        if (ds != null) {
          NCWSimpleSQLQueryRequest sqlReq = new NCWSimpleSQLQueryRequest(sqlStatement);
          NCWSimpleSQLQueryResult res = (NCWSimpleSQLQueryResult) ds.doQuery(sqlReq);
          List resultList = res.getResultsList();
          Iterator rows = resultList.iterator();
          while (rows.hasNext()) {
            Object[] row = (Object[]) rows.next();
            // A row of any other width stops the loop; items already added stay in the choice
            // alongside the result markers.
            if (row.length == 2) {
              Nova item = new Nova("item");
              // Null cells become empty strings rather than the text "null".
              item.setProperty("label", row[labelColumn] == null ? "" : row[labelColumn].toString());
              item.setProperty("value", row[valueColumn] == null ? "" : row[valueColumn].toString());
              choice.addNova(item);
            } else {
              choice.setProperty("result", "invalidPromptName");
              choice.setProperty("resultcomment", "Prompt SQL result had the incorrect " + "number of columns need 2 found " + row.length);
              break;
            }
          }
        }
      }
    } catch (NCWDataSourceException dse) {
      // The exception is printed and not rethrown, so the caller still receives the choice built
      // so far.
      Utility.printStackTrace(dse);
    }
    return choice;
  }

  /**
   * Surrounding whitespace is ignored: " 0 " gives 0, while null or "x" with default 1 gives 1.
   */
  private static int parseIndex(String value, int defaultValue) {
    if (value == null) {
      return defaultValue;
    }
    try {
      return Integer.parseInt(value.trim());
    } catch (NumberFormatException nfe) {
      return defaultValue;
    }
  }

}
