/*
 * Builds a one-series chart response from a grouped aggregate. The inherited helpers build a
 * group-by dataset and the distinct values of the first query element. Each distinct value becomes
 * both a label and a data point, and the datasource's severity colours are attached last.
 */
package com.velvedex.dash.charts.data;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.wave.utility.Utility;

import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDefaultDataSet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BasicGroupedDataProviderWorker extends BasicQueryDataProviderWorker {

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
	GroupByDataSet 				groupByDataSet 			= null;
        // With one dataset, the grouped field comes from the first query element, and the
        // aggregate, where clause and table come from the second, so the query list needs at least
        // two elements.
        groupByDataSet = this.getGroupByDataSet(queryList, dataSourceName);
        // Passing the group-by dataset lets a sorted distinct query be used when the first element
        // has sort_element entries; constraints are applied before the values return.
        labelArrays = getDistinctElements(queryList, dataSourceName, groupByDataSet);
        Iterator labelListIterator = labelArrays[0].iterator();
        int i = 0;
        List labelList = null;
        String segmentName = null;
        List axisCoordinates = null;
        
        dataSets[0] = new IlvDefaultDataSet(getDataQueryName(dataRequest.getRequestPlayload()));
        // Labels go in at index 0 in iterator order, so the point added at x index k belongs to
        // label k.
        providerResponse.setLabelSet((String[])labelArrays[0].toArray(new String[labelArrays[0].size()]), 0);
        try{
            //get associated groupby data for each distinct value of the first field
            while(labelListIterator.hasNext()){
                segmentName = (String)labelListIterator.next();
                labelList = new ArrayList();
                labelList.add(segmentName);
                // Each coordinate pairs the grouped field's name with this segment value,
                // selecting one cell of the group-by result.
                axisCoordinates = getCoordinates(labelList, queryList);
                groupByDataSet.getValue(axisCoordinates);
                dataSets[0].addData(i++, groupByDataSet.getValue(axisCoordinates));
                
            }
        }catch(Throwable Th){
            // A failure ends the loop, but points already added stay and the response is still
            // returned.
            Utility.printStackTrace(Th);
        }

	providerResponse.setSeverityColorMap(getSeverityColorMap(dataSourceName));
        providerResponse.setDataSets(dataSets);

        return providerResponse;
    }
  
}
