/*
 * Turns the rows of a server-side SQL query into a choice list of label and value items. assemble
 * reads the statement and column indexes from the choice definition and the data source name from
 * the request, runs the query on the data source from the factory, and adds one item per row,
 * using parseIndex for the index defaults.
 */
package com.velvedex.ncw.tools.prompt;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceException;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.NCWSimpleSQLQueryRequest;
import com.velvedex.ncw.datasource.NCWSimpleSQLQueryResult;

import java.util.Iterator;
import java.util.List;

/**
 * The ChoiceSQLAssembler is the class which is used to resolve the parameter
 * choice set from a SQL query on the server side.
 */
public class ChoiceSQLAssembler implements ChoiceAssembler {


    /**
     * Returns a choice with no items when the datasource attribute or SQL command is missing, or
     * when the factory gives no data source.
     */
    public Nova assemble(Nova choiceDef, Nova request) {
        Nova choice = new Nova(NCWPrompt.TYPE_CHOICE);

        String sqlStatement = (String)choiceDef.getAttributeValueByName(NCWPrompt.PARAM_SQL_COMMAND);
        String dsName = (String)request.getAttributeValueByName("datasource");
        // Value comes from column 1 and label from column 0 unless the attribute gives another
        // non-negative index; a value attribute of "0" reads the value from the first column
        // instead.
        int valueColumn = parseIndex((String)choiceDef.getAttributeValueByName(NCWPrompt.PARAM_SQL_VALUE_INDEX), 1);
        int labelColumn = parseIndex((String)choiceDef.getAttributeValueByName(NCWPrompt.PARAM_SQL_LABEL_INDEX), 0);
        if ((dsName != null) && (sqlStatement != null)) {
            try {
                NCWDataSource ds = NCWDataSourceFactory.getInstance().getDataSource(dsName);
                if (ds != null) {
                    NCWSimpleSQLQueryRequest sqlReq = new NCWSimpleSQLQueryRequest(sqlStatement);
                    NCWSimpleSQLQueryResult res = (NCWSimpleSQLQueryResult)ds.doQuery(sqlReq);
                    List resultList = res.getResultsList();
                    Iterator rows = resultList.iterator();
                    while (rows.hasNext()) {
                        Object[] row = (Object[])rows.next();
                        // Each row must have exactly two columns; the first row that differs marks
                        // the choice invalid and returns it, keeping any items added from earlier
                        // rows.
                        if (row.length != 2) {
                            choice.setProperty("result", "invalidPromptName");
                            choice.setProperty("resultcomment", "Prompt SQL result had the incorrect number of columns need 2 found " + row.length);
                            return choice;
                        }
                        Nova item = new Nova("item");
                        // A null cell in the row is given as an empty string.
                        item.setProperty("label", row[labelColumn] == null ? "" : row[labelColumn].toString());
                        item.setProperty("value", row[valueColumn] == null ? "" : row[valueColumn].toString());
                        choice.addNova(item);
                    }
                }
            } catch (NCWDataSourceException dse) {
                // The failure is only printed, and the caller gets whatever items were added
                // before it.
                dse.printStackTrace();
            }
        }
        return choice;
    }

    /**
     * Parses a column index attribute, falling back to the default when it is missing,
     * not a number or negative.
     */
    private static int parseIndex(String value, int defaultIndex) {
        if (value == null) {
            return defaultIndex;
        }
        try {
            int index = Integer.parseInt(value.trim());
            // " 3 " trims and parses to 3, while "-1" falls back to the default.
            return index >= 0 ? index : defaultIndex;
        } catch (NumberFormatException nfe) {
            return defaultIndex;
        }
    }
}
