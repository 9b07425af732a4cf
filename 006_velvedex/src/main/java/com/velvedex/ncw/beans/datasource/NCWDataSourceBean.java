/*
 * Runs SQL queries and updates for a web session against a datasource looked up by name. Callers
 * set the session and datasource name, plus either a query or an update request. getResult runs
 * the query using the session's connection sessions, getUpdateResponse runs the stored update, and
 * getUid finds the logged-in user's id in the datasource config. Each call fetches the datasource
 * afresh from NCWDataSourceFactory, and failures are printed rather than thrown.
 */
package com.velvedex.ncw.beans.datasource;

import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.NCWSimpleSQLQueryRequest;
import com.velvedex.ncw.datasource.NCWSimpleSQLQueryResult;
import com.velvedex.ncw.datasource.NCWUpdateRequest;
import com.velvedex.ncw.datasource.NCWUpdateResponse;
import com.velvedex.ncw.datasource.assignment.NCWConnectionSessions;
import com.velvedex.ncw.datasource.config.NCWOSConfig;
import com.velvedex.ncw.datasource.config.NCWOSUser;
import com.velvedex.ncw.datasource.config.NCWOSUsers;

import java.io.Serializable;
import java.util.List;

import javax.servlet.http.HttpSession;

/**
 * generic datasource bean, handles queries and updates
 */
public class NCWDataSourceBean
        implements Serializable
{
	protected HttpSession _session = null;
	protected String _dataSourceName = null;
	protected NCWUpdateRequest _updateRequest = null;
	protected String _query = null;

	public NCWDataSourceBean()
	{
	}


	/**
	 * the SQL query run by getResult
	 */
	public String getQuery()
	{
		return _query;
	}


	public void setQuery(String query)
	{
		_query = query;
	}


	/**
	 * returns the result of the query
	 */
	public java.util.List getResult()
	{
		NCWSimpleSQLQueryRequest queryRequest = new NCWSimpleSQLQueryRequest( getQuery() );
		NCWSimpleSQLQueryResult result = null;
		queryRequest.setIsSessioned( false );
		// The query is marked unsessioned but still carries the connection sessions kept in the
		// HTTP session under datasource.connectionsessions.
		queryRequest.setConnectionSessions( (NCWConnectionSessions) getSession().getValue( "datasource.connectionsessions" ) );
		try
		{

			result = (NCWSimpleSQLQueryResult) getDataSource().doQuery( queryRequest );
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}

		return result .getResultsList();
	}


	public HttpSession getSession()
	{
		return _session;
	}


	public void setSession( HttpSession session )
	{
		_session = session;
	}


	public String getUserName()
	{
		// getValue is the older HttpSession accessor equivalent to getAttribute; the name is kept
		// under login.name.
		return( String )getSession().getValue( "login.name" );
	}


	public int getUid()
	{
		NCWDataSource dataSource = getDataSource();
		NCWOSUsers users = null;
		NCWOSUser user = null;
		try
		{
			// The cast requires the datasource config to be an NCWOSConfig; the login name is
			// matched against its users.
			users = ( ( NCWOSConfig )dataSource.getDataSourceConfig() ).getUsers();
			user = users.getUser( getUserName() );
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}
		return user.getId();
	}


	public NCWUpdateResponse getUpdateResponse()
	{
		NCWDataSource dataSource = getDataSource();
		NCWUpdateResponse response = null;

		try
		{
			// setUpdateRequest must be called first; if the update throws, the response stays
			// null.
			response = dataSource.doUpdate( getUpdateRequest() );
		}
		catch( Exception ex ) {
			ex.printStackTrace();
		}
		return response;

	}


	/**
	 * gets a datasource based on the name in dataSourceName
	 */
	protected NCWDataSource getDataSource()
	{
		NCWDataSource dataSource = null;
		try
		{
			// A failed lookup is printed and yields null.
			dataSource = NCWDataSourceFactory.getInstance().getDataSource( getDataSourceName() );
		}
		catch( Exception ex ) {
			ex.printStackTrace();
		}

		return dataSource;
	}


	public NCWUpdateRequest getUpdateRequest()
	{
		return _updateRequest;
	}


	public void setUpdateRequest( NCWUpdateRequest updateRequest )
	{
		_updateRequest = updateRequest;
	}


	public String getDataSourceName()
	{
		return _dataSourceName;
	}


	public void setDataSourceName( String dataSourceName )
	{
		_dataSourceName = dataSourceName;
	}
}
