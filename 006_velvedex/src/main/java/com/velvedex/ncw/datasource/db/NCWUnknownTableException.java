/*
 * Thrown by NCWDatabase when a requested table name is not present.
 */
package com.velvedex.ncw.datasource.db;

import com.velvedex.ncw.NCWException;

public class NCWUnknownTableException 
	extends NCWException
{
	public NCWUnknownTableException(String message)
	{
		super(message);
	}
}
