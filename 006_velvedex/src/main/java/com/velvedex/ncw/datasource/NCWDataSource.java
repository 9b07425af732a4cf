package com.velvedex.ncw.datasource;

import com.velvedex.ncw.NCWObject;
import com.velvedex.ncw.NCWReport;
import com.velvedex.ncw.NCWReportRequest;
import com.velvedex.ncw.datasource.config.NCWDataSourceConfig;
import com.velvedex.ncw.datasource.config.NCWDataSourceConfigProvider;
import com.velvedex.ncw.datasource.config.NCWQueryable;

/**
 * NCWDataSources are responsible for adapting to, connecting to and querying
 * a specified back-end datasource.
 * 
 */
public interface NCWDataSource extends NCWObject, NCWDataSourceConfigProvider, NCWQueryable { 

	/**
	 * Tests if the datasource is enabled in the configuration (datasourceconfig).
	 * 
	 * @return True if this datasource is enabled, false otherwise.
	 */
	boolean isEnabled(); 

	/**
	 * Gets the failover state for the DataSource.
	 * 
	 * @return integer representing the datasource failover status 
	 * (see NCWConnectionFailoverListener). 
	 */
	int getFailoverState(); 

	/**
	 *  Updates the datasource with the specified update and returns a {@link NCWUpdateResponse}.
	 *
	 * @param updateRequest is an {@link NCWUpdateRequest}.
	 * 
	 * @exception NCWDataSourceException if any error occur during the update.
	 * 
	 * @return NCWUpdateResponse representing the result of the update.
	 */	
	NCWUpdateResponse doUpdate(NCWUpdateRequest updateRequest) throws NCWDataSourceException;

	/**
	 * Executes a query against this Datasource and returns a {@link NCWResult} .
	 *
	 * @param queryRequest The {@link NCWQueryRequest} to execute against this DataSource.
	 * @exception NCWDataSourceException If any error occur during the querying of the DataSource. 
	 * @exception NCWUnknownQueryTypeException If the queryRequest of unknown type.
	 * @return NCWResult The result of the query.
	 */
	NCWResult doQuery(NCWQueryRequest queryRequest) throws NCWDataSourceException, NCWUnknownQueryTypeException;

	/**
	 * Bring the DataSource up.
	 * 
	 * @throws NCWDataSourceException On any failure to bring the DataSource up 
	 */
	void bringUp() throws NCWDataSourceException;
	
	/**
	 * Shut the DataSource down.
	 * 
	 * @throws NCWDataSourceException On any failure to shut the DataSource down.
	 */
	void shutDown() throws NCWDataSourceException;
	
	/**
	 *  Gets the name of the DataSource as defined by its configuration.
	 * 
	 * @return String holding the name of this DataSource.
	 */
	String getName(); 

	/**
	 * Authenticates the credentials provided. 
	 * 
	 * @param credentials
	 * @return The response of the authentication.
	 */
	NCWAuthenticationResponse authenticate(NCWDataSourceCredentials credentials);

	/**
	 * @return The configuration of this datasource.
	 */
	NCWDataSourceConfig getDataSourceConfig();

	/**
	 * Gets the runtime report for this datasource. 
	 * 
	 * @param reportRequest
	 * @return NCWReport representing the state of the datasource.
	 */
	NCWReport getReport(NCWReportRequest reportRequest);

	
	/**
	 * The availability state of the DataSource.
	 * 
	 * @return True if the datasource is available for querying or false otherwise.
	 */
	boolean isInAvailable();

	String getVersionInfo();
	
}
