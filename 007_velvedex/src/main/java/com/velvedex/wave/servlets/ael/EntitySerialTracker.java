package com.velvedex.wave.servlets.ael;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/** Tracks the row IDs (serials) known for each entity.
    This class is not thread safe.
*/
class EntitySerialTracker
	{
  /**
   * Keyed by entity data source name; created lazily on the first setEntityRowIDs call, so it
   * stays null until then.
   */
  Map _entityRowIDMap;

  public boolean containsEntity(String entity)
    {
    if (_entityRowIDMap != null)
      if (_entityRowIDMap.get(entity) != null)
        return true;

    return false;
    }

  public void setEntityRowIDs(String entityDataSource, List rowIDs)
    {
    if (_entityRowIDMap == null)
      _entityRowIDMap = new HashMap();

    // A null list is ignored, leaving any earlier list for that entity in place.
    if (rowIDs != null)
      _entityRowIDMap.put(entityDataSource, rowIDs);
    }

  /** return the list of ID's stored for entityDataSource which are
      no longer in newRowIDs
   */
  public Vector getDeletedRowIDs(String entityDataSource, Vector newRowIDs)
    {
    if (!containsEntity(entityDataSource)
      || _entityRowIDMap == null)
      return null;

    // The stored list must be a Vector here even though setEntityRowIDs accepts any List, or this
    // cast fails.
    Vector originalRowIDs = (Vector) _entityRowIDMap.get(entityDataSource);
    Vector deletedRowIDs = new Vector();

    Integer serial;
    boolean found;

    if (originalRowIDs != null)
      {
      for (int i = 0; i < originalRowIDs.size(); i++)
        {
        serial = (Integer)originalRowIDs.get(i);
        found = false;

        if (newRowIDs != null && newRowIDs.contains(serial))
          found = true;

        if (!found)
          {
          deletedRowIDs.add(serial);
          }
        }
      }
    return deletedRowIDs;
    }

  /** return the set of serials in newRowIDs which are not in the
      stored list of row IDs for entityDataSource
  */
  public List getAddedRowIDs(String entityDataSource, List newRowIDs)
    {
    List originalRowIDs = getSerialList(entityDataSource);

    if (originalRowIDs == null)
      return null;

    List addedRowIDs = new ArrayList();
    Integer serial;
    if (newRowIDs != null)
      {
      for (int i=0; i < newRowIDs.size(); i++)
        {
        serial = (Integer)newRowIDs.get(i);
        if (!originalRowIDs.contains(serial))
          {
          addedRowIDs.add(serial);
          }
        }
      }

    return addedRowIDs;
    }

  public List getSerialList(String entityDataSource)
    {
    if (containsEntity(entityDataSource) && _entityRowIDMap != null)
      return (List)_entityRowIDMap.get(entityDataSource);
    else
      return null;
    }
	}
