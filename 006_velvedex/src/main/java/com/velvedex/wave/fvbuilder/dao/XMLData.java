/*
 * Holds an os value that starts as the default data source's name, read from NCWDataSourceFactory
 * when each instance is built, until setOs replaces it.
 */
package com.velvedex.wave.fvbuilder.dao;

import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.wave.fvbuilder.Data;

public class XMLData
	implements Data
{

	protected NCWDataSourceFactory ncwDataSourceFactory = NCWDataSourceFactory.getInstance();
	protected String defaultOs = ncwDataSourceFactory.getDefaultDataSource().getName();
	protected String os = defaultOs;
	
	public String getOs(){
		return os;
	}

	public void setOs(String os){
		this.os = os;
	}

}
