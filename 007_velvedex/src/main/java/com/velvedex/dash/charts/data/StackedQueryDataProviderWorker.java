/*
 * Answers a stacked chart request with one query per category and series pair; for example, 3
 * categories and 4 series run 12 queries. The first two query elements name the category and
 * series fields. The third describes the value query, and both field-equals conditions are added
 * to it as extra where terms. Each result is read back as one double and placed in the data set
 * for its series, at the category's index. _numOfDataSets chooses which distinct list sizes the
 * data set array.
 */
package com.velvedex.dash.charts.data;

import com.velvedex.ncoweb.nova.Nova;

import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDefaultDataSet;

import java.util.List;
import java.util.Map;

public class StackedQueryDataProviderWorker extends DataProviderWorker
{
  /**
   * The default of 2 makes the array size come from distinct list 1, the series values.
   */
  protected int _numOfDataSets = 2;

  public DataProviderResponse handleRequest(DataProviderRequest dataRequest)
  {
    DataProviderResponse providerResponse = new DataProviderResponse();

    List queryList = getQueryList( dataRequest.getRequestPlayload());
    Map dataSetMap = dataRequest.getDataSetMap();
    boolean defaultUsed = false;
    String dataSetName  = null;
    String query = null;
    Nova queryElement = null;
    String dataSourcename = getDataSourceName( dataRequest.getRequestPlayload());

    /* retrieve all the data fields: the data fields are specified at index 0, 1 in the queries
       the data set is from 0 to n-1 where n = total number of data sets.
       data set categories = 0; data sets = 1.
     */
    List[] distinctDataElements = getDistinctElements( queryList, dataSourcename, null);

    String value = null;

    IlvDefaultDataSet[] dataSets = new IlvDefaultDataSet[distinctDataElements[getNumOfDataSets() - 1].size()];

    // create one data set per distinct value of the second field
    for(int n = 0; n < distinctDataElements[1].size(); n++)
    {
      dataSetName = (String)(dataSetMap.get((String)distinctDataElements[1].get(n)));
      if(dataSetName == null)
        dataSetName = (String)distinctDataElements[1].get(n);

      dataSets[n] = new IlvDefaultDataSet(dataSetName);
    }

      // for each category, query one value for every data set
      for(int i = 0; i < distinctDataElements[0].size(); i++)
      {
        for(int j = 0; j < distinctDataElements[1].size(); j++)
        {
          // For example, a string field host with value web1 and an integer field sev with value 3
          // add host='web1' and sev=3 to query element 2.
          String innerQuery = getSqlWorker().buildBasicOSQuery( (Nova)queryList.get( 2), 
                                                             new StringBuffer().append( getSqlWorker().getFormattedFieldEquals( (Nova)queryList.get( 0), (String)distinctDataElements[0].get(i))).
                                                             append( " and ").
                                                             append( getSqlWorker().getFormattedFieldEquals( (Nova)queryList.get( 1), (String)distinctDataElements[1].get(j))).toString());

          double dataValue = getSingleValueDouble( innerQuery, dataSourcename);

          // The category index i is the x position, and series j owns the data set.
          dataSets[j].addData(i, dataValue);
        }
      }

    providerResponse.setLabelSet((String[])distinctDataElements[0].toArray(new String[distinctDataElements[0].size()]), 0);
    providerResponse.setLabelSet((String[])distinctDataElements[1].toArray(new String[distinctDataElements[1].size()]), 1);
    providerResponse.setSeverityColorMap(getSeverityColorMap(dataSourcename));
    providerResponse.setDataSets((IlvDataSet[])dataSets);
    return providerResponse;
  }

  /**
   * Returns the query_element children of the first query node, in document order, so positions 0,
   * 1 and 2 carry their fixed meanings.
   */
  protected List getQueryList( Nova dataRequestPayload)
  {
    return getPathEngine().getNovaListValues( "/query[1]/query_element", dataRequestPayload);
  }

  /**
   * A subclass can override this to change which distinct list sizes the data set array.
   */
  protected int getNumOfDataSets()
  {
    return _numOfDataSets;
  }
}
