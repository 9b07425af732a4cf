/*
 * Answers a stacked chart request by reading every cell from a GroupByDataSet already held in
 * memory, instead of querying once per cell. Distinct category values (list 0) and series values
 * (list 1) drive the loops. Each series value gets one chart data set, with one point per category
 * index. Series names come from the request's data set map when it has an entry; otherwise the raw
 * value is used. Errors while filling values are printed, and the response still carries the
 * labels and whatever points were already added.
 */
package com.velvedex.dash.charts.data;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.wave.utility.Utility;

import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDefaultDataSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StackedGroupedDataProviderWorker extends StackedQueryDataProviderWorker
{

  public DataProviderResponse handleRequest(DataProviderRequest dataRequest)
  {
    DataProviderResponse providerResponse = new DataProviderResponse();

    List queryList = getQueryList( dataRequest.getRequestPlayload());
    Map dataSetMap = dataRequest.getDataSetMap();
    boolean defaultUsed = false;
    String dataSetName  = null;
    String key = null;
    String query = null;
    Nova queryElement = null;
    String dataSourcename = getDataSourceName( dataRequest.getRequestPlayload());

    GroupByDataSet groupByDataSet = null;
    List locations = null;
    List coodinates = null;

    groupByDataSet = getGroupByDataSet( queryList, dataSourcename);
    List[] distinctDataElements = getDistinctElements(queryList, dataSourcename, groupByDataSet);

    // With the default of 2, this sizes the array from list 1, which matches the series loop
    // below.
    IlvDefaultDataSet[] dataSets = new IlvDefaultDataSet[distinctDataElements[getNumOfDataSets() - 1].size()];

    // create one data set per distinct value of the second field
    for(int n = 0; n < distinctDataElements[1].size(); n++)
    {
      // The map is keyed by the raw series value, and a missing entry falls back to that value.
      dataSetName = (String)(dataSetMap.get((String)distinctDataElements[1].get(n)));
      if(dataSetName == null)
        dataSetName = (String)distinctDataElements[1].get(n);

      dataSets[n] = new IlvDefaultDataSet(dataSetName);
    }

    try
    {
      // for each category, add one value to every data set
      for(int i = 0; i < distinctDataElements[0].size(); i++)
      {
        for(int j = 0; j < distinctDataElements[1].size(); j++)
        {
          locations = new ArrayList();
          locations.add( (String)distinctDataElements[ 0].get( i));
          locations.add( (String)distinctDataElements[ 1].get( j));

          // The category and series pair is turned into axis locations for
          // GroupByDataSet.getValue(List).
          coodinates = getCoordinates( locations, queryList);

          // A combination with no matching row reads as 0, so the stacks keep the same length.
          double dataValue = groupByDataSet.getValue( coodinates);

          // The x position is the category index i, so all data sets line up on the same
          // categories.
          dataSets[j].addData( i, dataValue);
        }
      }
    }
    catch(Throwable Th)
    {
      // Points added before the failure stay in their data sets.
      Utility.printStackTrace(Th);
    }

    // Label set 0 holds the categories and label set 1 holds the series, matching the two loops.
    providerResponse.setLabelSet((String[])distinctDataElements[0].toArray(new String[distinctDataElements[0].size()]), 0);
    providerResponse.setLabelSet((String[])distinctDataElements[1].toArray(new String[distinctDataElements[1].size()]), 1);

    providerResponse.setSeverityColorMap(getSeverityColorMap(dataSourcename));
    providerResponse.setDataSets((IlvDataSet[])dataSets);
    return providerResponse;
  }

}
