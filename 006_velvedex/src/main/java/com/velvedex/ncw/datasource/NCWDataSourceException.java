package com.velvedex.ncw.datasource;

import com.velvedex.ncw.NCWException;

/**
 * Checked exception for datasource failures.
 */
public class NCWDataSourceException extends NCWException
{
	/**
	 * @param msg A description message
	 */
	public NCWDataSourceException(String msg)
	{
		super(msg);
	}
}
