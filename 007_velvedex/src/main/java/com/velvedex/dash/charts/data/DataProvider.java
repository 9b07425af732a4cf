package com.velvedex.dash.charts.data;

import com.velvedex.dash.charts.utility.BVObjectMap;
import com.velvedex.ncw.datasource.assignment.NCWConnectionSessions;
import com.velvedex.wave.utility.WebtopProps;

import java.util.Map;

/**
 * The DataProvider class is a simple facade that loads <request type, worker> pairings
 * from the charts.provider.map file.
 *
 * Based upon the request type of a data request, one of a collection of possible
 * DataProviderWorker class instances is selected and used to satisfy the data request.
 *
 */
public class DataProvider {

    protected Map 				_workers 		= null;
    protected NCWConnectionSessions 		connectionSessions 	= null;

    public DataProvider() {
        super();
    }

    /**
     * Must be called before getData, since the worker map stays null until then.
     */
    public void init() {
        setWorkers(generateWorkers());
    }

    protected Map generateWorkers() {

	Map 	workers 		= null;
	BVObjectMap 		objectMap 		= new BVObjectMap();

        objectMap.setFileName(WebtopProps.getInstance().getFileProperty("charts.provider.map"));
        workers = objectMap.getObjectMap();

        return workers;
    }

    protected Map getWorkers() {
        return _workers;
    }

    protected void setWorkers(Map workers) {
        _workers = workers;
    }

    public void setConnectionSessions(NCWConnectionSessions sessions) {
        connectionSessions = sessions;
    }

    /**
     * The DataProviderWorker is selected at runtime from the worker map by the request type.
     * If no worker is registered for the request type, an empty response is returned.
     */
    public DataProviderResponse getData(DataProviderRequest dataRequest) {

	// Worker instances are shared across requests and have their connection sessions replaced on
	// each call.
	DataProviderWorker 	worker 			= (DataProviderWorker)getWorkers().get(dataRequest.getRequestType());

	DataProviderResponse 	response 		= null;

        if(worker != null) {
            worker.setConnectionSessions(connectionSessions);
            response = worker.handleRequest(dataRequest);
        }
        else {
            // An empty response has no datasets and no severity map, both null.
            response = new DataProviderResponse();
        }

        return response;
    }

}
