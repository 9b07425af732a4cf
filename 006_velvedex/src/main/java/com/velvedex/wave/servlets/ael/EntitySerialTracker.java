/*
 * Keeps, per data source name, the vector of row serials last recorded and reports which of them a
 * newer vector lacks; getDeletedRowIDs returns null until setEntityRowIDs has stored a non-null
 * vector for that name.
 */
package com.velvedex.wave.servlets.ael;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

class EntitySerialTracker
{
	Map _entityRowIDMap;

	public boolean containsEntity(String entityDataSource)
	{
		if (_entityRowIDMap != null && _entityRowIDMap.get(entityDataSource) != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public void setEntityRowIDs(String entityDataSource, Vector rowIDs)
	{
		if (_entityRowIDMap == null)
		{
			_entityRowIDMap = new HashMap();
		}
		if (rowIDs != null)
		{
			_entityRowIDMap.put(entityDataSource, rowIDs);
		}
	}

	/**
	 * Returns the stored serials absent from newRowIDs, in stored order: stored [5, 7, 9] and new
	 * [7] give [5, 9], and a null newRowIDs returns them all. The stored vector is not replaced
	 * here.
	 */
	public Vector getDeletedRowIDs(String entityDataSource, Vector newRowIDs)
	{
		if (containsEntity(entityDataSource))
		{
			if (_entityRowIDMap != null)
			{
				Vector originalRowIDs = (Vector) _entityRowIDMap.get(entityDataSource);
				Vector deletedRowIDs = new Vector();

				if (originalRowIDs != null)
				{
					for (int i = 0; i < originalRowIDs.size(); i++)
					{
						Integer serial = (Integer) originalRowIDs.get(i);
						boolean found = false;

						if (newRowIDs != null)
						{
							if (newRowIDs.contains(serial))
							{
								found = true;
							}
						}
						if (!found)
						{
							deletedRowIDs.add(serial);
						}
					}
				}
				return deletedRowIDs;
			}
		}
		return null;
	}
}
