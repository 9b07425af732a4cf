/*
 * Thrown by NCWTable when a requested field name is not present.
 */
package com.velvedex.ncw.datasource.db;

import com.velvedex.ncw.NCWException;

public class NCWUnknownFieldException 
	extends NCWException
{
	public NCWUnknownFieldException(String message)
	{
		super(message);
	}
}
