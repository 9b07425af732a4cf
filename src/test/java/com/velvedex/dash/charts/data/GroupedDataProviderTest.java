/*
 * Runs a BASIC_SQL or STACKED_SQL request and its _GROUPED counterpart over the same query
 * elements, then compares labels and Y values exactly. The server is started and the default data
 * source is awaited once. Then one DataProvider is initialised and shared by all tests. data()
 * wraps the elements in a dataconfig that names the Events query.
 */
package com.velvedex.dash.charts.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.XMLDataParser;
import com.velvedex.ncoweb.nova.utils.XMLLoader;
import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.NCWMSDataSourceStates;
import com.velvedex.wave.server.TestServer;

import ilog.views.chart.data.IlvDataSet;

import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The grouped data providers answer one group-by query with the same numbers as the providers
 * that query each label on its own.
 */
public class GroupedDataProviderTest
{
    private static DataProvider provider;

    @BeforeClass
    public static void start() throws Exception
    {
        TestServer.start();
        waitForEvents();
        provider = new DataProvider();
        provider.init();
    }

    /** The data source comes up a moment after the start. */
    public static void waitForEvents() throws Exception
    {
        NCWDataSource events = NCWDataSourceFactory.getInstance().getDefaultDataSource();
        // Polls every 50 ms for at most 200 rounds, about ten seconds, and returns without failing
        // if the primary never becomes available; BVSimpleChartServletTest calls this too.
        for (int i = 0; i < 200 && events.getFailoverState() != NCWMSDataSourceStates.PRIMARY_AVAILABLE; i++)
            Thread.sleep(50);
    }

    private static DataProviderResponse data(String type, String queryElements) throws Exception
    {
        DataProviderRequest request = new DataProviderRequest();
        request.setRequestType(type);
        request.setDataSetMap(new HashMap());
        Nova dataconfig = new XMLDataParser(XMLLoader.DEFAULT_XML_PARSER).parseString(
            "<dataconfig><query dataqueryname=\"Events\">" + queryElements + "</query></dataconfig>");
        request.setRequestPlayload(dataconfig);
        return provider.getData(request);
    }

    private static double[] values(IlvDataSet set)
    {
        // Copies the Y values only; labels are compared separately through getLabelSet.
        double[] values = new double[set.getDataCount()];
        for (int i = 0; i < values.length; i++)
            values[i] = set.getYData(i);
        return values;
    }

    @Test
    public void groupedCountsKeepTheWhereClause() throws Exception
    {
        String elements =
            "<query_element action=\"select\" fieldName=\"Severity\" fieldType=\"integer\" tableName=\"alerts.status\" orderBy=\"Severity\"/>"
            + "<query_element action=\"count\" fieldName=\"Serial\" tableName=\"alerts.status\" where=\"Acknowledged = 0\"/>";

        DataProviderResponse perLabel = data("BASIC_SQL", elements);
        DataProviderResponse grouped = data("BASIC_SQL_GROUPED", elements);

        // The first select supplies the labels. The count element's where clause must reach the
        // grouped query too, so that both sides count only unacknowledged events.
        assertArrayEquals(perLabel.getLabelSet(0), grouped.getLabelSet(0));
        // A delta of 0 means the counts must match exactly.
        assertArrayEquals(values(perLabel.getDataSets()[0]), values(grouped.getDataSets()[0]), 0);
    }

    @Test
    public void stackedGroupsCountEachPairOfValues() throws Exception
    {
        String elements =
            "<query_element action=\"select\" fieldName=\"Severity\" fieldType=\"integer\" tableName=\"alerts.status\" orderBy=\"Severity\"/>"
            + "<query_element action=\"select\" fieldName=\"Acknowledged\" fieldType=\"integer\" tableName=\"alerts.status\" orderBy=\"Acknowledged\"/>"
            + "<query_element action=\"count\" fieldName=\"Serial\" tableName=\"alerts.status\"/>";

        DataProviderResponse perPair = data("STACKED_SQL", elements);
        DataProviderResponse grouped = data("STACKED_SQL_GROUPED", elements);

        // Label set 1 comes from the second select. Equal numbers of data sets, plus equal values
        // at each index, mean each pair of values got the same count.
        assertArrayEquals(perPair.getLabelSet(1), grouped.getLabelSet(1));
        assertEquals(perPair.getDataSets().length, grouped.getDataSets().length);
        for (int i = 0; i < grouped.getDataSets().length; i++)
            assertArrayEquals(values(perPair.getDataSets()[i]), values(grouped.getDataSets()[i]), 0);
    }
}
