/*
 * Builds update requests for one table from properties set on it: a session, a datasource name,
 * comma separated row serials, an SQL base, a serial count and journal SQL. getUpdateRequest turns
 * the serials into a normalized list and stores it as a dollar serial parameter under keys 0 to
 * serialCount minus one. It wraps that tool update with the session's connection sessions and
 * logged-in user, then passes it to NCWUpdateRequestFactory for the filtered request.
 * getJournalUpdateRequest pairs the journal SQL with the parsed serial numbers and user
 * identifier. The session must be set first, since user and connection lookups read its
 * attributes.
 */
package com.velvedex.ncw.beans.datasource;

import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceException;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.NCWJournalUpdateRequest;
import com.velvedex.ncw.datasource.NCWSQLToolUpdateRequest;
import com.velvedex.ncw.datasource.NCWToolUpdateDollarSerialParam;
import com.velvedex.ncw.datasource.NCWToolUpdateRowIDParam;
import com.velvedex.ncw.datasource.NCWUpdateRequest;
import com.velvedex.ncw.datasource.assignment.NCWConnectionSessions;
import com.velvedex.ncw.datasource.config.NCWOSConfig;
import com.velvedex.ncw.datasource.config.NCWOSUser;
import com.velvedex.ncw.datasource.config.NCWOSUsers;
import com.velvedex.ncw.datasource.config.NCWUserIdentifier;
import com.velvedex.ncw.datasource.utils.NCWUpdateRequestFactory;
import com.velvedex.ncw.datasource.utils.NCWUpdateRequestTemplate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpSession;

/**
 * class used to provide a simple update to a single table.
 */
public class NCWUpdateRequestProvider
        implements Serializable
{
	protected HttpSession _session = null;
	protected String _serials = null;
	protected String _dataSourceName = null;
	protected String _sqlBase = null;
	/**
	 * Defaults to 1, so one parameter is built unless changed.
	 */
	protected int _serialCount = 1;
	protected String _journalSql = null;

	public NCWUpdateRequestProvider()
	{
	}


	public String getJournalSql() {
		return _journalSql;
	}



	public void setJournalSql( String journalSql ) {
		_journalSql = journalSql;
	}



	public NCWJournalUpdateRequest getJournalUpdateRequest() {
		NCWJournalUpdateRequest updateRequest = new NCWJournalUpdateRequest();
		// Any failure while filling the request is printed, and the request is returned with
		// whatever fields were set before it.
		try {
			updateRequest.setConnectionSessions( getConnectionSessions() );
			updateRequest.setJournalEntry( getJournalSql() );
			updateRequest.setRowIdentifiers( getSerialNums() );
			updateRequest.setUserID( getUserID() );
		}
		catch( Throwable th ) {
			th.printStackTrace();
		}
		return updateRequest;
	}



	protected NCWUserIdentifier getUserID() {
		NCWDataSource dataSource = null;
		NCWOSConfig dataSourceConfig = null;
		NCWOSUsers users = null;
		NCWUserIdentifier userId = null;
		try {
			  dataSource = NCWDataSourceFactory.getInstance().getDataSource(getDataSourceName());
			  dataSourceConfig = ( NCWOSConfig )dataSource.getDataSourceConfig();
			  users = dataSourceConfig.getUsers();
				// The user is matched by the login.name session value; if a lookup throws, null is
				// returned.
				userId = users.getUser(getUserName());
			
		}
		catch( NCWDataSourceException dsException ) {
			dsException.printStackTrace();
		}
		catch( Throwable th ) {
			th.printStackTrace();
		}

		return userId;
	}



	public int getSerialCount()
	{
		return _serialCount;
	}


	public void setSerialCount( int serialCount )
	{
		_serialCount = serialCount;
	}


	public String getSqlBase()
	{
		return _sqlBase;
	}


	public void setSqlBase( String sqlBase )
	{
		_sqlBase = sqlBase;
	}


	public String getDataSourceName()
	{
		return _dataSourceName;
	}


	public void setDataSourceName( String dataSourceName )
	{
		_dataSourceName = dataSourceName;
	}


	public String getSerials()
	{
		return _serials;
	}


	public void setSerials( String serials )
	{
		_serials = serials;
	}


	public HttpSession getSession()
	{
		return _session;
	}


	public void setSession( HttpSession session )
	{
		_session = session;
	}


	/**
	 * gets a datasource based on the name in dataSourceName
	 */
	protected NCWDataSource getDataSource()
	{
		NCWDataSource dataSource = null;
		try
		{
			dataSource = NCWDataSourceFactory.getInstance().getDataSource( getDataSourceName() );
		}
		catch( Exception ex ) {
			ex.printStackTrace();
		}

		return dataSource;
	}


	public NCWUpdateRequest getUpdateRequest()
	{
		NCWSQLToolUpdateRequest updateRequest = null;
		NCWToolUpdateRowIDParam rowIDs = null;

		NCWUpdateRequest filteredUpdate = null;
		NCWUserIdentifier userId = null;

		Map paramMap = new HashMap();
		try {
			( ( NCWOSConfig )getDataSource().getDataSourceConfig() ).getUsers().getUser( "root" );
		}
		catch( Throwable th ) {
			th.printStackTrace();
		}



		String serialList = getSerialList();
		// Each placeholder index gets its own parameter object holding the same list; with serials
		// "3,07" and a count of 2, keys 0 and 1 both hold "3,7".
		for( int i = 0; i < getSerialCount(); i++ )
		{
			rowIDs = new NCWToolUpdateDollarSerialParam();
			rowIDs.setSQLString( serialList );
			paramMap.put( new Integer( i ), rowIDs );
		}
		updateRequest = new NCWSQLToolUpdateRequest( getSqlBase(), paramMap );
		updateRequest.setUserID( getUser() );
		updateRequest.setConnectionSessions( getConnectionSessions() );
		// getConnectionSessions and getUser run again here, so the session and datasource are
		// looked up afresh.
		filteredUpdate = generateFilteredUpdate( updateRequest, getConnectionSessions(), getUser(), getDataSource() );
		return filteredUpdate;

	}


	/**
	 * wraps the tool update in a template and lets the update request
	 * factory build the filtered update from it.
	 */
	protected NCWUpdateRequest generateFilteredUpdate( com.velvedex.ncw.datasource.NCWSQLToolUpdateRequest updateRequest, com.velvedex.ncw.datasource.assignment.NCWConnectionSessions connectionSession, com.velvedex.ncw.datasource.config.NCWOSUser user, com.velvedex.ncw.datasource.NCWDataSource ds )
	{
		NCWUpdateRequestTemplate updateTemplate = new com.velvedex.ncw.datasource.utils.NCWUpdateRequestTemplate();
		updateTemplate.setSqlToolUpdateRequest( updateRequest );
		updateTemplate.setConnectionSessions( connectionSession );
		updateTemplate.setUser( user );
		updateTemplate.setDataSource( ds );


		NCWUpdateRequestFactory updateFactory = new NCWUpdateRequestFactory();
		// The caller gets the factory's result, not the tool update passed in.
		NCWUpdateRequest filteredUpdate = updateFactory.getUpdateRequest( updateTemplate );
		return filteredUpdate;
	}


	protected Integer[] getSerialNums()
	{
		List serialNums = new ArrayList();
		StringTokenizer tokenizer = new StringTokenizer( getSerials(), "," );
		String serialNum = null;
		while( tokenizer.hasMoreTokens() )
		{
			serialNum = tokenizer.nextToken();
			// Each token must parse as an Integer; a padded or non-numeric token such as " 7"
			// throws NumberFormatException.
			serialNums.add( new Integer( serialNum ) );
		}
		return( Integer[] )serialNums.toArray( new Integer[ serialNums.size() ] );
	}


	/**
	 * the serial numbers as a comma separated list of integers
	 */
	private String getSerialList()
	{
		// Null serials give a null list instead of reaching getSerialNums.
		if( getSerials() == null )
		{
			return null;
		}
		// Re-joining the parsed numbers normalizes the text: "3,07,,5" becomes "3,7,5", since
		// StringTokenizer skips empty tokens and parsing drops leading zeros.
		Integer[] serialNums = getSerialNums();
		StringBuffer sb = new StringBuffer();
		for( int i = 0; i < serialNums.length; i++ )
		{
			if( i > 0 )
			{
				sb.append( "," );
			}
			sb.append( serialNums[ i ].intValue() );
		}
		return sb.toString();
	}


	protected NCWConnectionSessions getConnectionSessions()
	{
		// Reads the connection sessions kept under datasource.connectionsessions in the session.
		return( NCWConnectionSessions )getSession().getValue( "datasource.connectionsessions" );
	}


	public String getUserName()
	{
		return( String )getSession().getValue( "login.name" );
	}


	protected NCWOSUser getUser()
	{
		NCWDataSource dataSource = getDataSource();
		NCWOSUsers users = null;
		NCWOSUser user = null;
		try
		{
			users = ( ( NCWOSConfig )dataSource.getDataSourceConfig() ).getUsers();
			user = users.getUser( getUserName() );
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}
		// Null if the datasource or user lookup throws.
		return user;
	}


	public int getUid()
	{
		// Needs the login name to resolve to a user in the datasource config.
		return getUser().getId();
	}
}
