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

import ilog.views.chart.IlvStyle;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Title: DataProviderWorker
 * </p>
 * <p>
 * Description: Abstract base class for all DataProviderWorker implementations, which act as a helper class for
 * the data provider that supplies the requested data to the ChartMSpaceDataProvider
 * </p>
 *
 */
public abstract class DataProviderWorker
	implements DataProviderPaths
{
	protected ConstraintFactory _constraintFactory = null;
	protected SQLWorker _sqlWorker = null;
	protected PathEngine _pathEngine = null;
	protected NCWConnectionSessions connectionSessions = null;

	/**
	 * The constructor wires a fresh PathEngine and SQLWorker and the shared ConstraintFactory
	 * instance, so subclasses get working collaborators before any setter is called.
	 */
	public DataProviderWorker()
	{
		setPathEngine(new PathEngine());
		setConstraintFactory(ConstraintFactory.getInstance());
		setSqlWorker(new SQLWorker());
	}

	public SQLWorker getSqlWorker()
	{
		return _sqlWorker;
	}

	public void setSqlWorker(SQLWorker sqlWorker)
	{
		_sqlWorker = sqlWorker;
	}

	protected PathEngine getPathEngine()
	{
		return _pathEngine;
	}

	public void setPathEngine(PathEngine pathEngine)
	{
		_pathEngine = pathEngine;
	}

	/**
	 * specify the intent of this data provider. Each provider has its own purpose.
	 */
	public abstract DataProviderResponse handleRequest(DataProviderRequest inpRequest);

	/**
	 * Get the number of required DataSets for these specific implementations
	 * @return int
	 */
	protected abstract int getNumOfDataSets();

	/**
	 * Retrieves the data source name from the payload, falling back to the default data source
	 * @param requestPayLoad Nova
	 * @return String
	 */
	protected String getDataSourceName(Nova requestPayLoad)
	{
		// Only the first query element's datasource attribute is read; later query elements cannot
		// name a different data source.
		String dataSourceName = getPathEngine().getStringValue("/query[1]/@datasource", requestPayLoad, true);
		// A missing or empty attribute both fall back to the factory's default data source.
		if (dataSourceName == null || dataSourceName.equals(""))
		{
			NCWDataSource defaultDataSource = NCWDataSourceFactory.getInstance().getDefaultDataSource();
			dataSourceName = defaultDataSource.getName();
		}
		return dataSourceName;
	}

	/**
	 * Retrieve the distinct elements from a data source
	 * @param queryList List
	 * @param dataSourceName String
	 * @param groupByDataSet GroupByDataSet
	 * @return List[]
	 */
	protected List[] getDistinctElements(List queryList, String dataSourceName, GroupByDataSet groupByDataSet)
	{
		DistinctDataSetIfc distinctDataSet = null;
		// queryList must hold at least getNumOfDataSets() elements, or get(i) throws.
		List[] elements = new List[getNumOfDataSets()];
		for (int i = 0; i < getNumOfDataSets(); i++)
		{
			distinctDataSet = getDistinctDataSet((Nova) queryList.get(i), dataSourceName, groupByDataSet);
			if (distinctDataSet != null)
			{
				((DistinctDataSet)distinctDataSet).setConnectionSessions(this.connectionSessions);
			}
			// The data set is fetched lazily here on first getData call, so the connection
			// sessions must already be set above.
			elements[i] = applyDataConstraints((Nova) queryList.get(i), distinctDataSet.getData(null));
		}
		return elements;
	}

	/**
	 * Creates the requested distinct data set from the data source based on the input queryElement
	 * @param queryElement Nova
	 * @param dataSourceName String
	 * @param groupByDataSet GroupByDataSet
	 * @return DistinctDataSetIfc
	 */
	protected DistinctDataSetIfc getDistinctDataSet(Nova queryElement, String dataSourceName,
		GroupByDataSet groupByDataSet)
	{
		DistinctDataSetIfc distinctDataSet = null;

		// A sorted query is used only when a group-by data set is supplied and the query has at
		// least one sort_element.
		if (isSortedGroupByDistinct(queryElement, groupByDataSet))
		{
			distinctDataSet = getSortedDistinctDataSet(queryElement, dataSourceName);
		}
		else
		{
			// normal distinct query
			distinctDataSet = getSimpleDistinctDataSet(queryElement, dataSourceName);
		}

		if (distinctDataSet != null)
		{
			((DistinctDataSet)distinctDataSet).setConnectionSessions(this.connectionSessions);
		}

		return distinctDataSet;
	}

	/**
	 * getSortedDistinctDataSet
	 *
	 * @param queryElement Nova
	 * @param dataSourceName String
	 * @return DistinctDataSetIfc
	 */
	protected DistinctDataSetIfc getSortedDistinctDataSet(Nova queryElement, String dataSourceName)
	{
		String query = null;
		DistinctDataSet distinctDataSet = null;

		query = getSqlWorker().buildSortedOSQuery(queryElement, null);
		// Both distinct data sets are built with type 12, so isInteger() is false and values
		// format as quoted strings.
		distinctDataSet = new DistinctDataSet(query, 12, dataSourceName);

		return distinctDataSet;
	}

	/**
	 * getSimpleDistinctDataSet
	 *
	 * @param queryElement Nova
	 * @param dataSourceName String
	 * @return DistinctDataSetIfc
	 */
	protected DistinctDataSetIfc getSimpleDistinctDataSet(Nova queryElement, String dataSourceName)
	{
		String query = null;
		DistinctDataSet distinctDataSet = null;

		query = getSqlWorker().buildBasicOSQuery(queryElement, null);
		distinctDataSet = new DistinctDataSet(query, 12, dataSourceName);

		return distinctDataSet;
	}

	/**
	 * is Group By Distinct list a valid sorted list
	 * @param queryElement Nova
	 * @param groupByDataSet GroupByDataSet
	 * @return true if a group by data set is given and the query has sort conditions
	 */
	protected boolean isSortedGroupByDistinct(Nova queryElement, GroupByDataSet groupByDataSet)
	{
		boolean isSorted = false;
		List novaListValues = null;

		if (groupByDataSet != null)
		{
			novaListValues = getSortByConditions(queryElement);
			if (novaListValues != null)
			{
				isSorted = (novaListValues.size() > 0);
			}
		}

		return isSorted;
	}

	/**
	 * Apply DataSet constraints
	 * @param queryListElement Nova
	 * @param baseDataSet List
	 * @return List
	 */
	protected List applyDataConstraints(Nova queryListElement, List baseDataSet)
	{
		List constraintElements = getConstraints(queryListElement);
		DataSetConstraintState state = new DataSetConstraintState();
		// Constraints only collect excluded values into the state; nothing is removed until every
		// constraint has run, so each sees the full unfiltered list.
		Iterator iterator = constraintElements.iterator();
		DataSetConstraint constraint = null;

		// Each call starts with an empty exclusion set so exclusions never carry over between data
		// sets.
		state.setExclusionSet(new HashSet());
		while (iterator.hasNext())
		{
			constraint = (DataSetConstraint) iterator.next();
			constraint.applyConstraint(state, baseDataSet);
		}

		return applyExclusions(state, baseDataSet);
	}

	/**
	 * Apply constraints that cause some elements to be filtered
	 * @param state DataSetConstraintState
	 * @param baseDataSet List
	 * @return List
	 */
	protected List applyExclusions(DataSetConstraintState state, List baseDataSet)
	{
		Iterator iterator = state.getExclusionSet().iterator();
		String element = null;

		while (iterator.hasNext())
		{
			element = (String) iterator.next();
			// List.remove(Object) drops only the first match, which is enough because
			// DistinctDataSet lists hold no duplicates. The base list is changed in place and also
			// returned.
			baseDataSet.remove(element);
		}

		return baseDataSet;
	}

	/**
	 * Retrieves a list of data constraints.
	 * Constraints are identified by their path '/constraint'
	 * @param queryListElement Nova
	 * @return List
	 */
	protected List getConstraints(Nova queryListElement)
	{
		List constraintElements = new ArrayList();
		DataSetConstraint constraint = null;
		Nova constraintDefinition = null;
		List constraintDefinitions = getConstraintDefinitions(queryListElement);
		String constraintType = null;

		Iterator iterator = constraintDefinitions.iterator();
		while (iterator.hasNext())
		{
			constraintDefinition = (Nova) iterator.next();
			constraintType = getConstraintType(constraintDefinition);
			try
			{
				// A constraint that fails to build is logged and skipped; the rest of the
				// constraints still apply.
				constraint = getConstraintFactory().getConstraint(constraintType, constraintDefinition);
				if (constraint != null)
					constraintElements.add(constraint);
			}
			catch (Throwable throwable)
			{
				BVErrorLog.printErrorMessage(new StringBuffer().
											 append(
					"Error occurred in a DataProviderWorker processing constraint of type : ").
											 append(constraintType).toString(), throwable);
			}
		}
		return constraintElements;
	}

	/**
	 * getConstraintDefinitions
	 *
	 * @param queryListElement Nova
	 * @return List
	 */
	protected List getConstraintDefinitions(Nova queryListElement)
	{
		return getPathEngine().getNovaListValues("/constraint", queryListElement, false);
	}

	/**
	 * Retrieve the type associated with the constraint
	 * @param constraintDefinition Nova
	 * @return String
	 */
	protected String getConstraintType(Nova constraintDefinition)
	{
		return getNovaProperty(constraintDefinition, "type");
	}

	protected ConstraintFactory getConstraintFactory()
	{
		return _constraintFactory;
	}

	protected void setConstraintFactory(ConstraintFactory constraintFactory)
	{
		_constraintFactory = constraintFactory;
	}

	protected String getNovaProperty(Nova nova, String property)
	{
		String value = null;

		try
		{
			// Any failure, including a non-String property, yields null rather than an exception.
			value = (String) nova.getProperty(property);
		}
		catch (Throwable throwable)
		{}

		return value;
	}

	protected Map getSeverityColorMap(String dataSourceName)
	{
		Map matchMap = new HashMap();
		try
		{
			NCWDataSource dataSource = NCWDataSourceFactory.getInstance().getDataSource(dataSourceName);
			// The cast assumes the data source is configured as NCWOSConfig; otherwise the catch
			// below returns an empty map.
			NCWColors dataSourcecolors = ( (NCWOSConfig) dataSource.getDataSourceConfig()).getColors();
			NCWColor color = dataSourcecolors.getMaxSeverityColor();
			int maxSeverity = color.getNumericValue();
			IlvStyle style = null;
			Color[] colors = new Color[2];
			String valueString = null;

			// The loop includes maxSeverity itself, e.g. a max of 5 gives keys "0" to "5". Keys
			// are strings so they match string data values.
			for (int i = 0; i < maxSeverity + 1; i++)
			{
				color = dataSourcecolors.getColor(i);

				valueString = Integer.toString(i);
				colors[0] = color.getAcknowledgedColor();
				colors[1] = color.getUnacknowledgedColor();
				style = new IlvStyle(colors[0], colors[1]);

				matchMap.put(valueString, style);
			}
		}
		catch (Exception e2)
		{
			// there be no colors to be found!
		}
		return matchMap;
	}

	protected double getSingleValueDouble(String query, String dataSourceName)
	{
		try
		{
			NCWDataSource dataSource = NCWDataSourceFactory.getInstance().getDataSource(dataSourceName);
			NCWSimpleSQLQueryRequest request = new NCWSimpleSQLQueryRequest();
			request.setConnectionSessions(this.connectionSessions);
			request.setSQL(query);
			request.getResultOptions().setCachable(true);
			NCWSimpleSQLQueryResult results = (NCWSimpleSQLQueryResult) dataSource.doQuery(request);
			List data = results.getResultsList();
			// Only the first column of the first row is used; an empty result throws and is
			// reported as 0.
			Object[] valueString = (Object[]) data.get(0);
			return Double.parseDouble(valueString[0].toString());
		}
		catch (Exception e)
		{
			BVErrorLog.printErrorMessage(new StringBuffer().
										 append(
				"Error occurred obtaining a value from the datasource: ").
										 append(dataSourceName).
										 append(", for the query: ").
										 append(query).toString(), e);
			// Failures return 0, so callers cannot tell an error from a real zero value.
			return 0;
		}
		catch (Throwable throwable)
		{
			BVErrorLog.printErrorMessage(new StringBuffer().
										 append(
				"Error occurred obtaining a value from the datasource: ").
										 append(dataSourceName).
										 append(", for the query: ").
										 append(query).toString(), throwable);
			return 0;
		}
	}

	/**
	 * Retrieve list of Sorting conditions based on query
	 * @param queryElement Nova
	 * @return List
	 */
	protected List getSortByConditions(Nova queryElement)
	{
		return getPathEngine().getNovaListValues("/sort_element", queryElement, false);
	}

	/**
	 * Build a SortEntry for each sort condition of the query
	 * @param queryElement Nova
	 * @return List
	 */
	protected List getSortEntries(Nova queryElement)
	{
		List sortEntries = new ArrayList();
		List sortDefs = getSortByConditions(queryElement);

		SortEntry sortEntry = null;
		Iterator iterator = sortDefs.iterator();
		while (iterator.hasNext())
		{
			sortEntry = new SortEntry((Nova) iterator.next());
			sortEntries.add(sortEntry);
		}
		return sortEntries;
	}

	/**
	 * Construct a GroupByDataSet from a list of queries
	 * @param queryList List
	 * @param dataSourceName String
	 * @return GroupByDataSet
	 */
	protected GroupByDataSet getGroupByDataSet(List queryList, String dataSourceName)
	{
		List fields = new ArrayList();
		List sortOns = new ArrayList();
		List sortConditions = null;
		String aggregate = null;
		String whereClause = null;
		String tableName = null;
		GroupByDataSet gbds = null;

		// Fields 0 to n-1 are the group-by axes; entry n of queryList supplies the aggregate,
		// where clause and table, so the list needs n+1 entries.
		for (int i = 0; i < getNumOfDataSets(); i++)
		{
			fields.add(getSqlWorker().getFieldName(i, queryList));
		}

		// For example, with action "count" and field "Serial" this builds "count(Serial)".
		aggregate =
			new StringBuffer().append(getSqlWorker().getAction(getNumOfDataSets(), queryList)).append("(").
			append(getSqlWorker().getFieldName(getNumOfDataSets(), queryList)).append(")").toString();

		whereClause = getSqlWorker().getWhere(getNumOfDataSets(), queryList);
		tableName = getSqlWorker().getTableName(getNumOfDataSets(), queryList);

		gbds = new GroupByDataSet(fields, sortOns, aggregate, whereClause, dataSourceName, tableName);

		return gbds;
	}

	/**
	 * Get Axis locations, one per data set
	 * @param locations List
	 * @param queryList List
	 * @return List
	 */
	protected List getCoordinates(List locations, List queryList)
	{
		List coodinates = new ArrayList();
		GroupByDataAxisLocation axisLocation = null;

		for (int i = 0; i < getNumOfDataSets(); i++)
		{
			axisLocation = new GroupByDataAxisLocation();
			axisLocation.setAxisName(getSqlWorker().getFieldName(i, queryList));
			// locations must have one String entry per data set, in the same order as the fields.
			axisLocation.setAxisCoordinateValue( (String) locations.get(i));

			coodinates.add(axisLocation);
		}
		return coodinates;
	}

	/**
	 * Get the name of the query to be used to obtain data; "default" when none is specified.
	 * @param requestPayLoad Nova
	 * @return String
	 */
	protected String getDataQueryName(Nova requestPayLoad)
	{
		String dataQueryName = null;
		dataQueryName = getPathEngine().getStringValue("/query[1]/@dataqueryname", requestPayLoad, false);
		if (dataQueryName == null || dataQueryName.equals(""))
			dataQueryName = "default";
		return dataQueryName;
	}

	public void setConnectionSessions(NCWConnectionSessions sessions)
	{
		this.connectionSessions = sessions;
	}
}
