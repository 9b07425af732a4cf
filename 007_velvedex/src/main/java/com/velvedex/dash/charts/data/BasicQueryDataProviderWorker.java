package com.velvedex.dash.charts.data;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.wave.utility.Utility;

import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDefaultDataSet;

import java.util.Iterator;
import java.util.List;

/**
 * This is a simple child of the DataProviderWorker class. It generates a simple stacked chart for one or more aggregate operations, performed
 * upon one or more fields internal to the datasource. To this end, it instantiates one instance of IlvDefaultDataSet, and populates it into
 * the corresponding dataset map in the DataProviderResponse object. In addition, it also populates the label and severity colour maps.
 *
 *
 */
public class BasicQueryDataProviderWorker extends DataProviderWorker {

    protected int _numOfDataSets = 1;

    /**
     * Runs one aggregate query per distinct value of the first query element, so the cost grows
     * with the number of labels after constraints are applied.
     */
    public DataProviderResponse handleRequest(DataProviderRequest dataRequest) {

        
	List 					queryList 			= getQueryList(dataRequest.getRequestPlayload());
        dataRequest.getDataSetMap();
        DataProviderResponse 			providerResponse 		= new DataProviderResponse();

        String 					dataSourceName 			= getDataSourceName(dataRequest.getRequestPlayload());

	boolean 				ctrTest 			= false;
	String 					ward 				= null;
	String 					query 				= null;
	Nova 					queryElement 			= null;

	IlvDataSet[] 				dataSets 			= new IlvDataSet[1];

	List[] 					labelArrays 			= null;
        
        labelArrays = getDistinctElements(queryList, dataSourceName, null);
        dataSets[0] = new IlvDefaultDataSet(getDataQueryName(dataRequest.getRequestPlayload()));
        Iterator labelListIterator = labelArrays[0].iterator();
        int i = 0;
        
        // Label order and data index order come from the same list, so label n always pairs with
        // data point n.
        providerResponse.setLabelSet((String[])labelArrays[0].toArray(new String[labelArrays[0].size()]), 0);
        
        while(labelListIterator.hasNext()){
            // Element 1 supplies the aggregate query and element 0 the field filtered on, so the
            // query list needs at least two elements.
            query = getSqlWorker().buildBasicOSQuery((Nova)queryList.get(1), 
                                                getSqlWorker().getFormattedFieldEquals((Nova)queryList.get(0),(String)labelListIterator.next()));
            
            
            // A failed or empty query yields 0.0, which is plotted as a real value.
            double value = getSingleValueDouble(query, dataSourceName);
            dataSets[0].addData(i++, value);
        }

	providerResponse.setSeverityColorMap(getSeverityColorMap(dataSourceName));
        providerResponse.setDataSets(dataSets);

        return providerResponse;
    }

  /**
   * Simply retrieves the query elements from the chart definition
   *
   * @param dataRequestPayload inherited from the DataProvider class so should be self-explanatory
   * @return a List of Nova objects, each of which is an element of the tag named query_element
   */

    protected List getQueryList(Nova dataRequestPayload) {
        return getPathEngine().getNovaListValues("/query[1]/query_element", dataRequestPayload);
    }
    
    /**
     * Each distinct list is built from its own query element, so a subclass raising this value
     * needs that many leading query elements.
     */
    protected int getNumOfDataSets(){
        return _numOfDataSets;
    }
    
    /**
     * Returns null when the property is missing or not a String, after logging the error.
     */
    protected String getNovaProperty(Nova nova, String property){
        
        String value = null;
        
        try{
            value = (String)nova.getProperty(property);
        }catch(Exception Ex){
            Utility.printStackTrace(Ex);
        }
        
        return value;
    }
}
