package com.velvedex.ncw.datasource.config;

import com.velvedex.ncw.datasource.NCWDataSourceException;

/**
 * <p>Indicates that an Exception condition has arisen within
 * the datasource configuration. This will typically involve operations within the
 * <code>NCWDataSource</code> object.  This exception will be
 * thrown when invalid state modification attempts occur.</p>
 */
public class NCWDataSourceConfigException extends NCWDataSourceException
{
	public NCWDataSourceConfigException(String str)
	{
		// The message is passed unchanged to NCWDataSourceException.
		super(str);
	}
}
