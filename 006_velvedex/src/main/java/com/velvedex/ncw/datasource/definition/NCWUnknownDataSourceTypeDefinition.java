/*
 * An NCWException subclass that can only be built with a message string.
 */
package com.velvedex.ncw.datasource.definition;

import com.velvedex.ncw.NCWException;

public class NCWUnknownDataSourceTypeDefinition
extends NCWException {
	public NCWUnknownDataSourceTypeDefinition( String message ) {
		super(  message  );
	}
}
