/*
 * Reads tool-editor lookup data from the default data source: the conversion entries for the Class
 * field, and the column names of the alerts status table. Each call asks the factory for the
 * default data source again; the only state the class holds is the fixed table reference.
 */
package com.velvedex.ncw.tooleditor.admin;

import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceException;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.NCWRelationalDataSource;
import com.velvedex.ncw.datasource.config.NCWConversions;
import com.velvedex.ncw.datasource.config.NCWConvertOn;
import com.velvedex.ncw.datasource.config.NCWOSConfig;
import com.velvedex.ncw.datasource.db.NCWTableReference;
import com.velvedex.wave.utility.Utility;

import java.util.Arrays;
import java.util.List;

class DatasourceDataFetcher {
	private static final NCWTableReference TABLE_REF = new NCWTableReference("alerts", "status");
	
	
	/**
	 * Casting the config to NCWOSConfig means a default data source with any other config type
	 * fails here with a ClassCastException.
	 */
	List getClassConversions() {
		NCWDataSource ds = NCWDataSourceFactory.getInstance().getDefaultDataSource();
		NCWOSConfig dsConfig = (NCWOSConfig)ds.getDataSourceConfig();
		NCWConversions conversions = dsConfig.getConversions();

		NCWConvertOn classConvert = new NCWConvertOn();
		classConvert.setField("Class");
		List classConversions = conversions.getConversions(classConvert);
			
		return classConversions;
	}


	List getAllFields() {
		NCWDataSource datasource = NCWDataSourceFactory.getInstance().getDefaultDataSource();
		// Starting from an empty array makes any of the caught failures below return an empty list
		// instead of null.
		String[] fieldsArray = new String[0];
		
		try {
			fieldsArray = ((NCWRelationalDataSource)datasource).getFieldNames(TABLE_REF);
			
		} catch (NullPointerException npe) {
			Utility.printStackTrace(npe);
			
		} catch (IllegalArgumentException iae) {
			Utility.printStackTrace(iae);
			
		} catch (NCWDataSourceException dse) {
			Utility.printStackTrace(dse);
		}
		
		return Arrays.asList(fieldsArray);
	}

}
