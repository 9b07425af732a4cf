package com.velvedex.wave.applets.ael.data;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Singleton holding one RowCache per data source name, created lazily on the first stored row.
 */
public class RowCacheManager
{
  protected static RowCacheManager _instance = null;
  
  protected Map _rowCacheMap = null;
  
  
  
  protected RowCacheManager()
  {
    System.out.println("RowCacheManager created..");
    _rowCacheMap = Collections.synchronizedMap(new HashMap());
  }  //  RowCacheManager()
  
  
  
  public static synchronized RowCacheManager getInstance()
  {
    if (_instance == null)
    {
      _instance = new RowCacheManager();
    }
    return _instance;
  }  //  getInstance()
  
  
  
  /**
   * Flushes the cached rows of every data source. Unless forced, data
   * sources whose server is in fail-back keep their last known rows.
   */
  protected synchronized void flushData()
  {
    flushData(false);
  }
  /**
   * A data source in state -9 keeps its rows unless force is true.
   */
  protected synchronized void flushData(boolean force)
  {
    Set keys = _rowCacheMap.keySet();
    Iterator i = keys.iterator();
    
    while (i.hasNext())
    {
      String datasource = (String)i.next();
      if ((DataSourceManager.getInstance().getDataSourceState(datasource) == DataSourceManager.FAILING_BACK) && !force)
      {
        System.out.println("Row flush cancelled for datasource " + datasource + ". Server in fail-back. Maintaining last known events.");
      }
      else
        ((RowCache)_rowCacheMap.get(datasource)).flushData();
    }
  }  //  flushData()
  
  
  
  /**
   * An unknown data source causes a NullPointerException, which is caught and printed, so the call
   * does nothing.
   */
  public void removeRow(String dataSourceName, Integer rowID)
  {
    try
    {
      RowCache rowCache = (RowCache)_rowCacheMap.get(dataSourceName);
      rowCache.removeRow(rowID);
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }  //  removeRow()
  
  
  
  /**
   * Returns null for an unknown data source, not an empty array.
   */
  public Integer[] getRowIDs(String dataSourceName)
  {
    try
    {
      RowCache rowCache = (RowCache)_rowCacheMap.get(dataSourceName);
      return rowCache.getRowIDs();
    }
    catch(Exception e)
    {
      e.printStackTrace();
      return null;
    }
  }  //  getRowIDs()
  
  
  
  public Nova getRow(String dataSourceName, Integer rowID)
  {
    try
    {
      RowCache rowCache = (RowCache)_rowCacheMap.get(dataSourceName);
      return rowCache.getRow(rowID);
    }
    catch(Exception e)
    {
      e.printStackTrace();
      return null;
    }
  }  //  getRow()
  
  
  
  /**
   *  Resets the change flags of every row cache.
   *
   */
  public void prepareForUpdate()
  {
    Collection rowCaches = _rowCacheMap.values();
    Iterator i = rowCaches.iterator();
      
    while (i.hasNext())
    {
      RowCache nextRowCache = (RowCache)i.next();
      nextRowCache.prepareForUpdate();
    }  //  while
  }




  /**
   *  Checks whether this was an event in which we are required by the Preferences to notify user,
   *  if so invokes appropriate method
   *
   */
  public void maybeNotifyUser()
  {
    Collection rowCaches = _rowCacheMap.values();
    Iterator i = rowCaches.iterator();

    while (i.hasNext())
    {
      RowCache nextRowCache = (RowCache)i.next();
      nextRowCache.maybeNotifyUser();
    }  //  while
  }




  /**
   *  Stores the row in the row cache of the given data source, creating
   *  that cache if needed.
   *
   *  @param  rowData  the attribute values of the row to store
   */
  protected void storeRow(String dataSourceName, Nova rowData)
    throws NoSuchItemException
  {
    RowCache rowCache = (RowCache)_rowCacheMap.get(dataSourceName);
    if (rowCache == null)
    {
      rowCache = new RowCache(dataSourceName);
      _rowCacheMap.put(dataSourceName, rowCache);
    }
    
    rowCache.storeRow(rowData);
  }




  /**
   *  Method which tells us whether the row represented by the supplied object is currently
   *  flashing or not.
   *
   *  @param  rowData   a reference to the row we are interested in discovering whether it is
   *                    currently flashing
   *
   *  @return  true   the specified row is flashing
   *           false  the specified row is not flashing or does not exist in the cache
   */
  public boolean isRowFlashing(String dataSourceName, Object rowData)
  {
    RowCache rowCache = (RowCache)_rowCacheMap.get(dataSourceName);
    if ((rowData == null) || (rowCache == null))
      return false;
    else
      return rowCache.isRowFlashing(rowData);
  }  //  isRowFlashing()




  /**
   *  Method which tells us whether the row represented by the supplied object has been
   *  acknowledged by the user or not.
   *
   *  @param  rowData   a reference to the row we are interested in discovering whether it is
   *                    currently acknowledged
   *
   *  @return  true   the specified row is acknowledged
   *           false  the specified row is not acknowledged or does not exist in the cache
   */
  public boolean isRowAcknowledged(String dataSourceName, Object rowData)
  {
    RowCache rowCache = (RowCache)_rowCacheMap.get(dataSourceName);
    if ((rowData == null) || (rowCache == null))
      return false;
    else
      return rowCache.isRowAcknowledged(rowData);
  }  //  isRowAcknowledged()




  /**
   * Returns -1 both for an unknown data source and for an unknown row.
   */
  public int getRowSeverity(String dataSourceName, Integer rowID)
  {
    try
    {
      RowCache rowCache = (RowCache)_rowCacheMap.get(dataSourceName);
      return rowCache.getRowSeverity(rowID);
    }
    catch(Exception e)
    {
      e.printStackTrace();
      return -1;
    }
  }  //  getRowSeverity()




  /**
   *  Disposes every row cache and removes them all.
   */
  public void dispose()
  {
    Collection rowCaches = _rowCacheMap.values();
    Iterator i = rowCaches.iterator();

    while (i.hasNext())
    {
      RowCache nextRowCache = (RowCache)i.next();
      nextRowCache.dispose();
    }  //  while
    
    _rowCacheMap.clear();
  }  //  dispose()
  
  
  
  /**
   *  Tells caller whether or not given serial exists in the Map.
   */
  public boolean rowExists(String dataSourceName, Integer rowID)
  {
    RowCache rowCache = (RowCache)_rowCacheMap.get(dataSourceName);
    
    if (rowCache == null)
      return false;
    else
      return rowCache.rowExists(rowID);
  }  //  rowExists()
  
  
  
  // package-private accessor
  Map getRowCacheMap()
  {
    return _rowCacheMap;
  }  //  getRowCacheMap()
}  //  RowCacheManager
