/*
 * Base box holding a name and its owning XMLDAO; both stay null until a subclass sets them.
 */
package com.velvedex.wave.fvbuilder.dao;

import com.velvedex.wave.fvbuilder.DAO;
import com.velvedex.wave.fvbuilder.DataBox;

public class XMLDataBox
	implements DataBox
{

	protected String boxname = null;
	protected XMLDAO dao = null;
	
	public String getBoxname()
	{
		return boxname;
	}

	public DAO getXMLDAO()
	{
		return dao;
	}
	
}
