/*
 * Thrown when a data source definition tree lacks a required section or holds a value that cannot
 * be parsed; most callers here put the offending tree's text in the message.
 */
package com.velvedex.ncw.datasource.definition;

import com.velvedex.ncw.NCWException;

public class NCWMalformedDataSourceDefinitionException extends NCWException
{
	public NCWMalformedDataSourceDefinitionException(  )
	{
	}

	public NCWMalformedDataSourceDefinitionException(
	String message )
	{
		super(  message  );
	}
}
