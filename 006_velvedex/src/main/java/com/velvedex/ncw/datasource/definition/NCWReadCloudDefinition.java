/*
 * Holds a list of read-server OS definitions, which stays null until set and is stored exactly as
 * passed.
 */
package com.velvedex.ncw.datasource.definition;

import java.util.List;

public class NCWReadCloudDefinition {
	protected List _oSDefinitions = null;

	public List getOSDefinitions(  ) {
		return _oSDefinitions;
	}

	public void setOSDefinitions(
		List oSDefinitions ) {
		_oSDefinitions = oSDefinitions;
	}
}
