/*
 * Pairs the per-row security entries for a group of rows with the data source they were read from,
 * so the security check can look up that source's groups and users.
 */
package com.velvedex.ncw.datasource.utils;

import com.velvedex.ncw.datasource.NCWDataSource;

import java.util.List;

public class NCWRowSetSecurityInformation {

    /**
     * A list of NCWRowSecurityInformation
     * one per row in the requested group
     */
    protected List _rowsSecurityInformation = null;

    protected NCWDataSource _dataSource = null;


    public NCWRowSetSecurityInformation() {
    }

    public NCWDataSource getDataSource() {
        return _dataSource;
    }

    public void setDataSource(NCWDataSource dataSource) {
        _dataSource = dataSource;
    }

    /**
     * Returns the stored list itself; it is null until set.
     */
    public List getRowsSecurityInformation() {
        return _rowsSecurityInformation;
    }

    public void setRowsSecurityInformation(List rowsSecurityInformation) {
        _rowsSecurityInformation = rowsSecurityInformation;
    }
}
