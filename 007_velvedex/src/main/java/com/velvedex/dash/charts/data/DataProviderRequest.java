package com.velvedex.dash.charts.data;

import com.velvedex.ncoweb.nova.Nova;

import java.util.Map;

/**
 * A request for chart data: the request type selects the DataProviderWorker, the payload is the
 * chart's dataconfig element and the data set map maps a data set's match value to its display
 * name.
 */
public class DataProviderRequest {

    protected String _requestType = null;
    protected Nova _requestPlayload = null;
    protected Map _dataSetMap = null;

    public String getRequestType() {
        return _requestType;
    }

    public void setRequestType(String requestType) {
        _requestType = requestType;
    }

    public Nova getRequestPlayload() {
        return _requestPlayload;
    }

    public void setRequestPlayload(Nova requestPlayload) {
        _requestPlayload = requestPlayload;
    }

    public Map getDataSetMap() {
        return _dataSetMap;
    }

    public void setDataSetMap(Map dataSetMap) {
        _dataSetMap = dataSetMap;
    }
}
