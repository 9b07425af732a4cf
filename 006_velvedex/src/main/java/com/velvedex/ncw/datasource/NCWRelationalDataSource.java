/*
 * A datasource whose fields can be looked up by address and listed per table.
 */
package com.velvedex.ncw.datasource;

import com.velvedex.ncw.datasource.db.NCWFieldAddress;
import com.velvedex.ncw.datasource.db.NCWFieldDes;
import com.velvedex.ncw.datasource.db.NCWTableReference;

/**
 * A datasource whose data is held in tables of fields.
 */
public interface NCWRelationalDataSource extends NCWDataSource
{
    /**
     * NCWSSDataSource returns null here, and false from fieldExists, while no server is in use.
     */
    NCWFieldDes getFieldDescriptor(NCWFieldAddress address) throws NullPointerException, IllegalArgumentException;

    String[] getFieldNames(NCWTableReference tableRef) throws NullPointerException, IllegalArgumentException, NCWDataSourceException;

    boolean fieldExists(NCWFieldAddress address);
}
