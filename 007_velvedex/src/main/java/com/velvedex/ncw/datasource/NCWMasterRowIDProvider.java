package com.velvedex.ncw.datasource;

import com.velvedex.ncw.datasource.db.NCWField;
import com.velvedex.ncw.datasource.db.NCWFieldDes;
import com.velvedex.ncw.datasource.db.NCWTableReference;

import java.text.MessageFormat;
import java.util.Iterator;

/**
 * This class allows you to specify a table which associates two fields from a
 * database. It can be used to find the IDs of all Masters for a list of
 * associate row IDs.
 *
 * For example, if you have specified the table to be alerts.details and the
 * associated and master fields to be identifier and MasterSerial, the
 * following query will be issued: <code>select MasterSerial from
 * alerts.details where identifier in ( list of ids );</code>to discover what
 * Master IDs are associated to the Associate IDs.
 */
class NCWMasterRowIDProvider
{

    protected String _sql = "select {0} from {1}.{2} where {3} in ( {4} );";

    /**
     * Table where the associations between master and associate identifiers
     * are stored. The default is alerts.status.
     *
     */
    protected NCWTableReference _tableRef = new NCWTableReference ("alerts",
            "status");

    /**
     * The identifier field for the Master table. The default is MasterSerial.
     * @see NCWTableReference
     */
    protected NCWFieldDes _masterFieldDes = new NCWField ("MasterSerial");

    /**
     * The identifier field for the Associate table. The default is Serial.
     *
     * @see NCWTableReference
     */
    protected NCWFieldDes _associatedFieldDes = new NCWField ("Serial");

    /**
     * Set the Master field.
     */
    public void setMasterField (NCWFieldDes fieldDes)
    {
        _masterFieldDes = fieldDes;
    }

    /**
     * Get the Master field.
     *
     */
    public NCWFieldDes getMasterField ()
    {
        return _masterFieldDes;
    }

    /**
     * Set the Associated field.
     */
    public void setAssociatedField (NCWFieldDes fieldDes)
    {
        _associatedFieldDes = fieldDes;
    }

    /**
     * Get the Associated field.
     *
     */
    public NCWFieldDes getAssociatedField ()
    {
        return _associatedFieldDes;
    }

    /**
     * Set the table reference in which the associations between Master
     * identifiers and associated identifiers are stored.
     */
    public void setTableReference (NCWTableReference tableRef)
    {
        _tableRef = tableRef;
    }

    /**
     * Get the table reference in which the associations between Master
     * identifiers and associated identifiers are stored.
     *
     */
    public NCWTableReference getTableReference ()
    {
        return _tableRef;
    }

    Object[] getMasterRowIDs (Object[] associateRowIds,
            NCWDataSource dataSource) throws Exception
    {
        if (associateRowIds.length == 0)
            return null;

        String associatedRowListStr = "";

        //build the list of rows
        for (int i = 0; i < associateRowIds.length; i++)
        {
            associatedRowListStr = associatedRowListStr
                    + associateRowIds[i];
            if (i < associateRowIds.length - 1)
                associatedRowListStr = associatedRowListStr + ",";
        }

        //subsitute in the ugly SQL comand
        Object[] args =
        {
            _masterFieldDes.getFieldName (), _tableRef.getDatabaseName (),
                _tableRef.getTableName (), _associatedFieldDes.getFieldName (),
                associatedRowListStr
        };
        String finalSQL = MessageFormat.format (_sql, args);

        //Send back the result
        NCWSimpleSQLQueryRequest request = new NCWSimpleSQLQueryRequest (
                finalSQL);
        NCWSimpleSQLQueryResult results =
                (NCWSimpleSQLQueryResult) dataSource
                .doQuery (request);

        Object[] resultsArray = new Object[results.getResultsList ().size ()];

        int j = 0;

        Iterator resultsIterator = results.getResultsList ().iterator ();
        Object[] resultRow;
        //copy the first column of each result row to the array
        while (resultsIterator.hasNext ())
        {
            resultRow = (Object[]) resultsIterator.next ();
            resultsArray[j] = resultRow[0];
            j++;
        }

        return resultsArray;
    }
}
