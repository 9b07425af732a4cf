package com.velvedex.dash.charts.data;

import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.NCWSimpleSQLQueryRequest;
import com.velvedex.ncw.datasource.NCWSimpleSQLQueryResult;
import com.velvedex.ncw.datasource.assignment.NCWConnectionSessions;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <p>Title: Impact3 Dashboard Next Generation</p>
 * <p>Description: Represents a DataSet consisting of distinct elements</p>
 */

public class DistinctDataSet extends DataSet
	implements DistinctDataSetIfc
{
	protected String _query = null;
	protected List _data = null;
	protected int _type = -1;
	protected NCWConnectionSessions connectionSessions = null;

	/**
	 * Pass in the baseline data query and type of the data query's data types.
	 * Note: These parameters are used for querying if the data is not already
	 * specified.
	 * @param queryString String
	 * @param type int
	 * @param dataSourceName String
	 */
	public DistinctDataSet(String queryString, int type, String dataSourceName)
	{
		setDataSourceName(dataSourceName);
		setQuery(queryString);
		setType(type);
	}

	public DistinctDataSet()
	{
	}

	protected int getType()
	{
		return _type;
	}

	protected void setType(int type)
	{
		_type = type;
	}

	protected String getQuery()
	{
		return _query;
	}

	protected void setQuery(String query)
	{
		_query = query;
	}

	protected void setDataPro(List data)
	{
		_data = data;
	}

	protected List getDataPro()
	{
		return _data;
	}

	/**
	 * getDataValues
	 *
	 * @return List
	 */
	protected List getDataValues()
	{
		return _data;
	}

	/**
	 * Determine if the 'data' is numeric
	 * @return boolean
	 */
	protected boolean isInteger()
	{
		// Type 4 selects unquoted formatting; any other type is quoted.
		return (getType() == 4);
	}

	public void setConnectionSessions(NCWConnectionSessions sessions)
	{
		this.connectionSessions = sessions;
	}

	/**
	 * A hook method to obtain the DistinctData Object from a datasource
	 */
	protected void getDataFromSource()
	{
		try
		{

			NCWDataSource dataSource = NCWDataSourceFactory.getInstance().getDataSource(getDataSourceName());
			NCWSimpleSQLQueryRequest request = new NCWSimpleSQLQueryRequest();
			request.setConnectionSessions(this.connectionSessions);
			request.setSQL(getQuery());
			request.getResultOptions().setCachable(true);

			NCWSimpleSQLQueryResult results = (NCWSimpleSQLQueryResult) dataSource.doQuery(request);
			List data = results.getResultsList();
			List dataList = new ArrayList();
			Object dataEntry[] = null;
			Iterator iterator = null;
			String value = null;

			// A null result is turned into an empty list so callers never get null after a load.
			if (data == null) // ensure an empty list is returned if data is not available
			{
				setDataPro(new ArrayList());
				data = new ArrayList();
			}
			iterator = data.iterator();
			while (iterator.hasNext())
			{
				dataEntry = (Object[]) iterator.next();
				if (Array.getLength(dataEntry) > 0)
				{
					value = dataEntry[0].toString();
					// Only the first column is kept, and duplicates are dropped while first-seen
					// order is preserved; contains makes this quadratic in row count.
					if (!dataList.contains(value))
					{
						dataList.add(value);
					}
				}
			}

			setDataPro(dataList);
		}
		catch (Throwable throwable)
		{
			throwable.printStackTrace();
			// On any failure the data becomes an empty list, so getData will not query again.
			setDataPro(new ArrayList());
		}
		return;
	}

	/**
	 * Get the data associated with this 'DistinctDataSet'. In this case, the data is 'distinct'
	 * @param dataSetFilter DistinctDataSetFilterIfc
	 * @return List
	 */
	public List getData(DistinctDataSetFilterIfc dataSetFilter)
	{
		// Data is loaded once; later calls return the cached list. The filter argument is not
		// used.
		if (getDataValues() == null)
		{
			getDataFromSource();
		}
		return _data;
	}

	/**
	 * getFormattedData
	 *
	 * @return String
	 */
	public String getFormattedData()
	{
		String formattedData = null;
		if (getDataValues() == null)
		{
			getDataFromSource();
		}
		if (isInteger())
		{
			formattedData = getFormattedInt();
		}
		else
		{
			formattedData = getFormattedString();
		}
		return formattedData;
	}

	/**
	 * getFormattedString
	 *
	 * @return String
	 */
	protected String getFormattedString()
	{
		StringBuffer buffer = new StringBuffer();
		// totalLength is the last index; -1 means an empty list, giving null rather than an empty
		// string.
		int totalLength = getDataValues().size() - 1;

		if (totalLength == -1)
		{
			return null;
		}

		for (int i = 0; i < totalLength; i++)
		{
			// Produces a quoted, comma-separated list, e.g. 'a','b','c', suited to an SQL IN
			// clause.
			buffer.append("'").append(String.valueOf(getDataPro().get(i)).replace("'", "''")).append("',");
		}
		buffer.append("'").append(String.valueOf(getDataPro().get(totalLength)).replace("'", "''")).append("'");

		return buffer.toString();

	}

	/**
	 * getFormattedInt
	 *
	 * @return String
	 */
	protected String getFormattedInt()
	{
		StringBuffer buffer = new StringBuffer();
		int totalLength = getDataValues().size() - 1;

		if (totalLength == -1)
		{
			return null;
		}

		for (int i = 0; i < totalLength; i++)
		{
			// Produces an unquoted, comma-separated list, e.g. 1,2,3.
			buffer.append(getDataPro().get(i)).append(",");
		}
		buffer.append(getDataPro().get(totalLength));

		return buffer.toString();

	}
}
