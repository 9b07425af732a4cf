package com.velvedex.ncw.datasource;

/**
 * <p>An NCWSimpleQuery converted into SQL format.</p>
 *
 * */
public class NCWConvertedQueryRequest extends NCWSimpleSQLQueryRequest
{

	public NCWConvertedQueryRequest()
	{
		super();	
	}

	/**
	 * Returns the query type of a converted query.
	 * @return The integer value 2
	 * 
	 */
	public int getQueryType()
	{
		// Fixed query type for converted queries.
		return 2;	
	}			
	
	/**
	 * The SQL queries should be used directly and no further transformations
	 * are required.
	 */
	public int getExcludes()
	{
		// Zero: nothing is excluded.
		return 0;	
	}	
}
