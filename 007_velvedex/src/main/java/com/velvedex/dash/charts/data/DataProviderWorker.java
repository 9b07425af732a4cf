package com.velvedex.dash.charts.data;

import com.velvedex.dash.charts.utility.BVErrorLog;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.NCWSimpleSQLQueryRequest;
import com.velvedex.ncw.datasource.NCWSimpleSQLQueryResult;
import com.velvedex.ncw.datasource.assignment.NCWConnectionSessions;
import com.velvedex.ncw.datasource.config.NCWColor;
import com.velvedex.ncw.datasource.config.NCWColors;
import com.velvedex.ncw.datasource.config.NCWOSConfig;
import com.velvedex.ncw.utility.PathEngine;
import com.velvedex.wave.utility.Utility;

import ilog.views.chart.IlvStyle;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * DataProviderWorker is an abstract class that must generate and populate data into a DataProviderResponse
 * instance and return that data in response to a DataProviderRequest using the handleRequest abstract
 * class method.
 *
 * The DataProviderResponse class should wrap the altered datasets object and return that in an implementation
 * dependent fashion.
 *
 */
public abstract class DataProviderWorker implements DataProviderPaths {
    
    protected ConstraintFactory 		_constraintFactory 		= null;

    protected SQLWorker 			_sqlWorker 			= null;
    protected PathEngine 		_pathEngine 			= null;
    protected NCWConnectionSessions 		connectionSessions 		= null;

    public DataProviderWorker() {
        setPathEngine(new PathEngine());
        setConstraintFactory(ConstraintFactory.getInstance());
        setSqlWorker(new SQLWorker());
    }

    public SQLWorker getSqlWorker() {
        return _sqlWorker;
    }

    public void setSqlWorker(SQLWorker sqlWorker) {
        this._sqlWorker = sqlWorker;
    }

    protected PathEngine getPathEngine() {
        return _pathEngine;
    }

    public void setPathEngine(PathEngine pathEngine) {
        this._pathEngine = pathEngine;
    }

    public abstract DataProviderResponse handleRequest(DataProviderRequest dataRequest);
    
    protected abstract int getNumOfDataSets();

  /**
   * This method is used by DataProviderWorker instances to obtain a string representing
   * the name of the datasource for which to generate a query.
   *
   * @param requestPayLoad the Nova object that wraps the xml representation of the chart definition
   *
   * @return the datasource attribute of the first query in the chart definition, or the name of
   * the default datasource if none is given
   */
  protected String getDataSourceName(Nova requestPayLoad){

	// Only the first query's datasource attribute is read; later queries share it.
	String 				dataSourceName 		= getPathEngine().getStringValue("/query[1]/@datasource", requestPayLoad, true);

        if(dataSourceName == null || dataSourceName.equals("")) {
            // Throws if no default datasource exists, since the result is dereferenced directly.
            NCWDataSource defaultDataSource = NCWDataSourceFactory.getInstance().getDefaultDataSource();
            dataSourceName = defaultDataSource.getName(); // If a datasource is not specified, use the default datasource.
        }

        return dataSourceName;
    }

  /**
   * This accessor is used by DataProviderWorker subclasses to return a copy of a specific
   * distinct query resultset as a List instance, after applying the data constraints.
   *
   *<p>
   *The developer might note that the incoming List argument provides the column order and labels
   *for the returned resultset.
   *
   * @param queryList the list of Nova objects that specifies what fields to retrieve
   * @param dataSourceName the name of the datasource from which the distinct data contents will be generated from
   * @return one List per dataset, holding the distinct query's returned resultset.
   */
    protected List[] getDistinctElements(List queryList, String dataSourceName, GroupByDataSet groupByDataSet) {

        DistinctDataSetIfc 	distinctDataSet 	= null;
	List[] 			distinctQueryList 	= new List[getNumOfDataSets()];

	// Query element i drives dataset i, so the query list must hold at least getNumOfDataSets
	// elements.
	for(int i = 0;i < getNumOfDataSets();i++){
            distinctDataSet = getDistinctDataSet((Nova)queryList.get(i), dataSourceName, groupByDataSet);
            if (distinctDataSet != null) {
                ((DistinctDataSet)distinctDataSet).setConnectionSessions(this.connectionSessions);
            }
            // getDistinctDataSet never returns null here, since both builders construct a dataset.
            distinctQueryList[i] = applyDataConstraints((Nova)queryList.get(i), distinctDataSet.getData(null));
        }

        return distinctQueryList;
    }

  /**
   * This method is used by getDistinctElements to determine
   * whether the DistinctDataSet is built from a sorted or a basic query.
   */
    protected DistinctDataSetIfc getDistinctDataSet(Nova queryElement, String dataSourceName, GroupByDataSet groupByDataSet) {

        DistinctDataSetIfc 		distinctDataSet 	= null;

        if(isSortedGroupByDistinct(queryElement, groupByDataSet)) {
            distinctDataSet = getSortedDistinctDataSet(queryElement, dataSourceName);
        }
        else {
            distinctDataSet = getSimpleDistinctDataSet(queryElement, dataSourceName);
        }
        if (distinctDataSet != null) {
            ((DistinctDataSet)distinctDataSet).setConnectionSessions(this.connectionSessions);
        }
        return distinctDataSet;
    }

  protected DistinctDataSetIfc getSortedDistinctDataSet(Nova queryElement, String dataSourceName){

	String 				query 			= null;

	DistinctDataSet 	distinctDataSet 		= null;

        query = getSqlWorker().buildSortedOSQuery(queryElement, null);
        // The same constant is passed for sorted and basic queries alike.
        distinctDataSet = new DistinctDataSet(query, 12, dataSourceName);
            
        return distinctDataSet;
    }

  protected DistinctDataSetIfc getSimpleDistinctDataSet(Nova queryElement, String dataSourceName){

	String 				query 			= null;

	DistinctDataSet 	distinctDataSet 		= null;

        query = getSqlWorker().buildBasicOSQuery(queryElement, null);

        distinctDataSet = new DistinctDataSet(query, 12, dataSourceName);
            
        return distinctDataSet;
    }

  /**
   * This method is used by child implementations of the DataProviderWorker class to return a boolean
   * indicating whether data should be generated using the sort by technique. This is the case when a
   * group by dataset is given and the query_element defines at least one sort condition.
   *
   * @param queryElement a Nova object that corresponds to one of the many query_elements
   * defined within the xml chart definition file
   * @return a boolean condition (true or false) -
   * if true, then data will be generated using the sort by technique
   */
    protected boolean isSortedGroupByDistinct(Nova queryElement, GroupByDataSet groupByDataSet) {

	boolean 				isSorted 		= false;
        List 				novaListValues 		= null;

        if(groupByDataSet != null){

            novaListValues = getSortByConditions(queryElement);

            if(novaListValues != null){
                isSorted = (novaListValues.size() > 0);
            }
        }

        return isSorted;
    }

    /**
     * Constraints only collect exclusions in the shared state; removal happens once afterwards, so
     * every constraint sees the unfiltered list.
     */
    protected List applyDataConstraints(Nova queryListElement, List baseDataSet) {

	List 				constraintElements 		= getConstraints(queryListElement);
	DataSetConstraintState 	state 					= new DataSetConstraintState();
	Iterator 			iterator 				= constraintElements.iterator();
	DataSetConstraint 	constraint 				= null;

        state.setExclusionSet(new HashSet());

        while(iterator.hasNext()) {
            constraint = (DataSetConstraint)iterator.next();
            constraint.applyConstraint(state, baseDataSet);
        }

        // The list is changed in place and the same reference returned.
        baseDataSet = applyExclusions(state, baseDataSet);

        return baseDataSet;
    }

    protected List applyExclusions(DataSetConstraintState state, List baseDataSet) {

	Iterator 			iterator 			= state.getExclusionSet().iterator();
	String 				element 			= null;

        while(iterator.hasNext()) {

            element = (String)iterator.next();
            // List.remove drops only the first match, so a value appearing twice keeps its later
            // copies.
            baseDataSet.remove(element);
        }

        return baseDataSet;
    }

    protected List getConstraints(Nova queryListElement) {

	List 	constraintElements 		= new ArrayList();
	DataSetConstraint 	constraint 				= null;
	Nova 			constraintDefinition 	= null;
	List 			constraintDefinitions 	= getConstraintDefinitions(queryListElement);
	String 			constraintType 			= null;
	Iterator 		iterator 				= constraintDefinitions.iterator();

        while(iterator.hasNext()) {

            constraintDefinition = (Nova)iterator.next();
            constraintType = getConstraintType(constraintDefinition);

            try {
                // A null constraint from the factory is still added, which makes
                // applyDataConstraints throw when it reaches it.
                constraint = getConstraintFactory().getConstraint(constraintType, constraintDefinition);
                constraintElements.add(constraint);
            }
            catch(Throwable Th) {
                Utility.printStackTrace(Th);
                BVErrorLog.printErrorMessage(
                    new StringBuffer().append("Error occurred in a DataProviderWorker processing constraint of type : ").append(constraintType).toString(), Th);
            }
        }

        return constraintElements;
    }

    protected List getConstraintDefinitions(Nova queryListElement) {
        return getPathEngine().getNovaListValues("/constraint", queryListElement, false);
    }

    protected String getConstraintType(Nova constraintDefinition) {
        return getNovaProperty(constraintDefinition, "type");
    }
  
    protected ConstraintFactory getConstraintFactory() {
        return _constraintFactory;
    }

    protected void setConstraintFactory(ConstraintFactory constraintFactory) {
        this._constraintFactory = constraintFactory;
    }

    protected String getNovaProperty(Nova nova, String property) {

	// Unlike the subclass override, failures here are swallowed silently and yield null.
	String value = null;
        try{
            value = (String)nova.getProperty(property);
        }catch(Throwable Th){
        }
        return value;
    }
  
  
  /**
   * This utility method builds the severity look up table from the colour configuration
   * of the datasource and returns it as a Map.
   *
   * @param dataSourceName the name of the datasource from which to retrieve the severity color mapping from
   * @return a Map from each severity value (as a String) to an IlvStyle of its acknowledged and
   * unacknowledged colours
   */

    protected Map getSeverityColorMap(String dataSourceName) {

	Map 			matchMap 		= new HashMap();

        try {
            NCWDataSource 		dataSource 		= NCWDataSourceFactory.getInstance().getDataSource(dataSourceName);
        
            NCWColors 		dataSourcecolors 	= ((NCWOSConfig)dataSource.getDataSourceConfig()).getColors();

            NCWColor 		color 			= dataSourcecolors.getMaxSeverityColor();

	    int			 	maxSeverity 			= color.getNumericValue();

	    IlvStyle 			style 			= null;
	    Color[] 		colors 			= new Color[2];
	    String 			valueString 		= null;

            // Covers severities 0 to maxSeverity inclusive; for a maximum of 5 the map holds keys
            // "0" to "5".
            for(int i = 0; i < maxSeverity + 1; i++) {

                color = dataSourcecolors.getColor(i);
                valueString = Integer.toString(i);

                // The array is reused each pass; safe only as long as IlvStyle does not keep a
                // reference to it.
                colors[0] = color.getAcknowledgedColor();
                colors[1] = color.getUnacknowledgedColor();

                style = new IlvStyle(colors[0], colors[1]);
                matchMap.put(valueString, style);
            }
        } catch(Exception e) {
            Utility.printStackTrace(e);
        }
        
        return matchMap;
    }

  /**
   * This method runs a query against a datasource and returns the first column
   * of the first row of the result as a number.
   *
   * @param query the query String or OSQL to pass to the datasource
   * @param dataSourceName the name of the datasource against which the query is run
   * @return the value returned by the query, defaulting - of course to zero.
   */
    protected double getSingleValueDouble(String query, String dataSourceName) {
    	

	try {
	    NCWDataSource  	dataSource 		= NCWDataSourceFactory.getInstance().getDataSource(dataSourceName);
	    NCWSimpleSQLQueryResult		results			= null;
	    NCWSimpleSQLQueryRequest 	request 		= new NCWSimpleSQLQueryRequest();
            
            request.setConnectionSessions(connectionSessions);
	    	    
            request.setSQL(query);
            // Results are marked cachable, so repeated identical queries may return an earlier
            // value.
            request.getResultOptions().setCachable(true);
	    	   
            results 		= (NCWSimpleSQLQueryResult) dataSource.doQuery(request);
	    	
 	    List 	data 			= results.getResultsList();
	    // Only row 0, column 0 is read; an empty result throws and falls through to the 0.0
	    // default.
	    Object[] 	valueString 	= (Object[])data.get(0);
	    return Double.parseDouble(valueString[0].toString());
	    	
        }
        catch(Exception e) {
            Utility.printStackTrace(e);
            BVErrorLog.printErrorMessage(new StringBuffer().append("Error occurred obtaining a value from the datasource: ").append(
                    dataSourceName).append(", for the query: ").append(query).toString(), e);
        }
        catch(Throwable Th) {
            Utility.printStackTrace(Th);
            BVErrorLog.printErrorMessage(new StringBuffer().append("Error occurred obtaining a value from the datasource: ").append(
                    dataSourceName).append(", for the query: ").append(query).toString(), Th);
        }

        return 0.0;
    }
    
  /**
   * This utility method simply returns a List of Nova objects, corresponding to the sort parameters specified in the
   * chart xml definition.
   *
   * @param queryElement a Nova object that wraps an above xml object representation of a query
   *
   * @return a List of sort Nova objects as parsed from a query_element definition
   */
    protected List getSortByConditions(Nova queryElement) {
        // Returns the list as the path engine gives it, which callers here treat as possibly null.
        return getPathEngine().getNovaListValues("/sort_element", queryElement, false);
    }

  /**
   * This utility method simply returns a List of SortEntry objects, corresponding to the sort parameters specified in the
   * chart xml definition.
   *
   * @param queryElement a Nova object that wraps an above xml object representation of a query
   *
   * @return a List of SortEntry objects as parsed from a query_element definition
   */
    protected List getSortEntries(Nova queryElement) {

        List 				sortEntries 		= new ArrayList();
        List 				sortDefs 			= getSortByConditions(queryElement);
        SortEntry 			sortEntry 			= null;
        Iterator 			iterator 			= sortDefs.iterator();

        while(iterator.hasNext()) {

            sortEntry = new SortEntry((Nova)iterator.next());
            sortEntries.add(sortEntry);
        }
        
 
        return sortEntries;
    }

    /**
     * Elements 0 to n-1 name the grouped fields; element n, one past them, supplies aggregate,
     * where clause and table. For one dataset, element 1 builds for example "count(field)".
     */
    protected GroupByDataSet getGroupByDataSet(List queryList, String dataSourceName) {

	List 				fields 					= new ArrayList();
	// No sort fields are ever added, so the group-by dataset is built with an empty sort list.
	List 				sortOns 				= new ArrayList();
	List 				sortConditions 			= null;
	String 				aggregate 				= null;
	String 				whereClause 			= null;
	String 				tableName 				= null;

        for(int i = 0; i < getNumOfDataSets(); i++){
            fields.add(getSqlWorker().getFieldName(i, queryList));
        }
        // the query element following the grouped fields holds the aggregate, where clause and table
        aggregate = new StringBuffer()
            .append(getSqlWorker().getAction(getNumOfDataSets(), queryList))
            .append("(")
            .append(getSqlWorker().getFieldName(getNumOfDataSets(), queryList))
            .append(")")
            .toString();
        whereClause = getSqlWorker().getWhere(getNumOfDataSets(), queryList);
        tableName = getSqlWorker().getTableName(getNumOfDataSets(), queryList);
        
        GroupByDataSet gbds = new GroupByDataSet(fields, sortOns, aggregate, whereClause, dataSourceName, tableName);
        
        return gbds;
}

protected List getCoordinates(List locations, List queryList){

	List coodinates = new ArrayList();
        GroupByDataAxisLocation axisLocation = null;

        for(int i = 0; i < getNumOfDataSets(); i++){

            axisLocation = new GroupByDataAxisLocation();

            axisLocation.setAxisName(getSqlWorker().getFieldName(i, queryList));
            // Uses one location per dataset, in query element order.
            axisLocation.setAxisCoordinateValue((String)locations.get(i));
            
            coodinates.add(axisLocation);

        }
        return coodinates;
}

    protected String getDataQueryName(Nova requestPayLoad){

	String 				dataQueryName 		= getPathEngine().getStringValue("/query[1]/@dataqueryname", requestPayLoad, false);

        if(dataQueryName == null || dataQueryName.equals("")) {
            // Falls back to the name "default" for a missing or empty attribute.
            dataQueryName = "default";
        }

        return dataQueryName;
    }

    public void setConnectionSessions(NCWConnectionSessions sessions) {
        connectionSessions = sessions;
    }

}
