package com.velvedex.wave.applets.ael.data;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.wave.applets.ael.common.DataEvent;
import com.velvedex.wave.applets.ael.common.DataListener;
import com.velvedex.wave.applets.ael.common.DataManager;
import com.velvedex.wave.applets.ael.messages.DebugMessages;
import com.velvedex.wave.applets.ael.messages.ErrorMessages;
import com.velvedex.wave.applets.ael.messages.WarningMessages;
import com.velvedex.wave.applets.ael.preferences.NotifyManager;
import com.velvedex.wave.applets.ael.preferences.PreferenceChangeEvent;
import com.velvedex.wave.applets.ael.preferences.PreferenceChangeListener;
import com.velvedex.wave.applets.ael.preferences.PreferenceManager;
import com.velvedex.wave.utility.Utility;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Cache of one data source's rows keyed by Serial, with side maps for severity, acknowledged and
 * flashing rows; colours are recomputed when the flash brightness preference or the ColorManager
 * changes.
 */
class RowCache extends DataManager
  implements PreferenceChangeListener, DataListener
{
  protected Map _entityMap = null;
  protected Map _rowIDMap = null;
  protected Map _flashingRowsMap = null;
  protected Map _acknowledgedRowsMap = null;
  protected Map _rowIDSeverityMap = null;

  //  variables indicating whether rows were changed, added or deleted
  protected boolean _rowsChanged = false;
  protected boolean _rowsInserted = false;
  protected boolean _rowsDeleted = false;

  protected String _dataSourceName = "";




  /**
   * Registers itself with PreferenceManager and ColorManager; dispose must be called to remove
   * these listeners.
   */
  public RowCache(String dataSourceName)
  {
    Utility.appletDebug(0,"D0065",DebugMessages.D0065);
    _dataSourceName = dataSourceName;

    _flashingRowsMap    = Collections.synchronizedMap(new HashMap());
    _acknowledgedRowsMap   = Collections.synchronizedMap(new HashMap());
    _rowIDSeverityMap     = Collections.synchronizedMap(new HashMap());
    _rowIDMap = Collections.synchronizedMap(new HashMap());

    PreferenceManager pm = PreferenceManager.getInstance();
    pm.addIntegerPreferenceListener("ael_user_properties_flash_brightness", this);
    ColorManager.getInstance().addDataListener(this);
  }  //  RowCache()



  public String getDataSourceName()
  {
    return _dataSourceName;
  }  //  getDataSourceName()
  
  
  
  /**
   * Empty lists of rows we are caching.
   */
  protected synchronized void flushData()
  {
    if (_rowIDMap != null)
      _rowIDMap.clear();
    if (_rowIDSeverityMap != null)
      _rowIDSeverityMap.clear();
    if (_flashingRowsMap != null)
      _flashingRowsMap.clear();
    if (_acknowledgedRowsMap != null)
      _acknowledgedRowsMap.clear();
  }  //  flushData()
  
  
  
  /**
   * Sets the deleted flag even when the row was not cached.
   */
  public void removeRow(Integer rowID)
  {
    _rowIDMap.remove(rowID);
    _rowIDSeverityMap.remove(rowID);
    _flashingRowsMap.remove(rowID);
    _acknowledgedRowsMap.remove(rowID);
    _rowsDeleted = true;
  }  //  removeRow()
  
  
  
  /**
   * Returns a snapshot array, so later changes to the cache do not alter it.
   */
  public Integer[] getRowIDs()
  {
    Set keys = _rowIDMap.keySet();
    Integer[] rowIDList = (Integer[])keys.toArray(new Integer[keys.size()]);
    
    return rowIDList;
  }  //  getRowIDs()
  
  
  
  public Nova getRow(Integer rowID)
  {
    return (Nova)_rowIDMap.get(rowID);
  }  //  getRow()




  /**
   *  Interface method inherited from PreferenceChangeListener. Invoked whenever a
   *  Preference value has been modified.
   *
   *  @param  event  a PreferenceChangeEvent containing information on which preference
   *                 was changed and what it was changed to.
   */
  public void preferenceChangePerformed(PreferenceChangeEvent event)
  {
    String name = event.getName();
    Object newValue = event.getNewValue();
    Object[] args = {name, newValue};
    Utility.appletDebug(1, "D0044", DebugMessages.D0044, args);

    if (name.equals("ael_user_properties_flash_brightness"))
      updateFlashColors();
  }  //  preferenceChangePerformed()




  /**
   *  Recomputes the flash colour of every flashing row.
   */
  protected void updateFlashColors()
  {
    ColorManager colorManager = ColorManager.getInstance();
    
    Collection values = _flashingRowsMap.values();
    Iterator i = values.iterator();

    while (i.hasNext())
    {
      Nova rowData = (Nova)i.next();

      try
      {
        Integer severity = (Integer)rowData.getProperty("Severity");

        rowData.setProperty("_flashOnColor", colorManager.getColor(severity, 2, _dataSourceName));
      }
      catch(Exception ex)
      {
        Object[] args = {ex.getMessage()};

        ErrorMessages.println("E0095", ErrorMessages.E0095, args);
      }
    }  //  while
  }  //  updateFlashColors()


  
  /**
   *  Resets the flags recording whether rows were added, changed or deleted.
   *
   */
  public void prepareForUpdate()
  {
    //  reset all variables indicating whether rows were added, changed or deleted
    _rowsChanged = false;
    _rowsInserted = false;
    _rowsDeleted = false;
  }  //  prepareForUpdate()



  /**
   *  Checks whether this was an event in which we are required by the Preferences to notify user,
   *  if so invokes appropriate method
   *
   */
  public void maybeNotifyUser()
  {
    NotifyManager nm = NotifyManager.getInstance();
    if (!nm.notificationRequired(_rowsInserted, _rowsChanged, _rowsDeleted))
      return;

    PreferenceManager pm = PreferenceManager.getInstance();
    boolean playSound = pm.getBooleanValue("ael_user_properties_notify_play_sound");
    boolean openURL = pm.getBooleanValue("ael_user_properties_notify_open_url");
    if (!playSound && !openURL)
      return;

    if (playSound)
      nm.playSound();
    if (openURL)
      NotifyManager.openURL();
  }  //  maybeNotifyUser()




  /**
   *  Stores the row, records its severity, acknowledged and flash state and
   *  sets its background and flash colours.
   *
   *  @param  rowData  the attribute values of the row to store
   */
  protected void storeRow(Nova rowData)
    throws NoSuchItemException
  {
    Integer rowID = (Integer)rowData.getProperty("Serial");
    ColorManager colorManager = ColorManager.getInstance();

    try
    {
      Integer severity = (Integer)rowData.getProperty("Severity");
      _rowIDSeverityMap.put(rowID, severity);

      Integer acked = (Integer)rowData.getProperty("Acknowledged");
      // An Acknowledged value other than 0 or 1 leaves the acknowledged map unchanged.
      if (acked.intValue() == 1)
        _acknowledgedRowsMap.put(rowID, rowData);
      else if (acked.intValue() == 0)
        if (_acknowledgedRowsMap.get(rowID) != null)
          _acknowledgedRowsMap.remove(rowID);
      rowData.setProperty("_backgroundColor", colorManager.getColor(severity, acked, _dataSourceName));
      // The flash colour uses state 2 in place of the acknowledged value.
      rowData.setProperty("_flashOnColor", colorManager.getColor(severity, 2, _dataSourceName));

      Integer flash = (Integer)rowData.getProperty("Flash");
      if (flash.intValue() == 1)
        _flashingRowsMap.put(rowID, rowData);
      else if (flash.intValue() == 0)
        if (_flashingRowsMap.get(rowID) != null)
          _flashingRowsMap.remove(rowID);

      // This check must come before the put below, or every stored row would count as changed.
      if (_rowIDMap.get(rowID) != null)
        _rowsChanged = true;
      else
        _rowsInserted = true;

      _rowIDMap.put(rowID, rowData);
    }
    catch (NoSuchItemException x)
    {
      WarningMessages.println("W0013", WarningMessages.W0013);
    }
  }  //  storeRow()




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
  public boolean isRowFlashing(Object rowData)
  {
    if (rowData == null)
      return false;
    // Cached flashing rows are matched by value; otherwise the row's own Flash property decides,
    // and a missing or non-Integer value gives false.
    if (_flashingRowsMap.containsValue(rowData))
      return true;
    if (rowData instanceof Nova)
    {
      try
      {
        Integer isFlashing = (Integer)((Nova)rowData).getProperty("Flash");

        if (isFlashing.intValue() != 1)
          return false;
        else
          return true;
      }
      catch(Exception ex)
      {
        return false;
      }
    }
    return false;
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
  public boolean isRowAcknowledged(Object rowData)
  {
    if (rowData == null)
      return false;
    if (_acknowledgedRowsMap.containsValue(rowData))
      return true;
    if (rowData instanceof Nova)
    {
      try
      {
        Integer isAcked = (Integer)((Nova)rowData).getProperty("Acknowledged");

        if (isAcked.intValue() != 1)
          return false;
        else
          return true;
      }
      catch(Exception ex)
      {
        return false;
      }
    }
    return false;
  }  //  isRowAcknowledged()




  public void dataEventPerformed(DataEvent e)
  {
    Object source = e.getSource();

    if (source instanceof ColorManager)
      updateRowColors();
  }  //  dataEventPerformed()




  protected void updateRowColors()
  {
    ColorManager colorManager = ColorManager.getInstance();
    
    Collection values = _rowIDMap.values();
    Iterator i = values.iterator();

    while (i.hasNext())
    {
      Nova rowData = (Nova)i.next();

      try
      {
        Integer rowID = (Integer)rowData.getProperty("Serial");
        // Severity comes from the severity map, not the row, and -1 means there is no entry; such
        // rows are skipped.
        int severity = getRowSeverity(rowID);
        
        if (severity == -1)
        {
          Object[] args = {rowID};

          ErrorMessages.println("E0092", ErrorMessages.E0092, args);
          continue;
        }

        // Acknowledged is reduced to 0 or 1 here, so any other raw value is coloured as 0.
        int acked = isRowAcknowledged(rowData) ? 1 : 0; 
        rowData.setProperty("_backgroundColor", colorManager.getColor(severity, acked, _dataSourceName));
        rowData.setProperty("_flashOnColor", colorManager.getColor(severity, 2, _dataSourceName));
      }
      catch(Exception ex)
      {
        Object[] args = {ex.getMessage()};

        ErrorMessages.println("E0093", ErrorMessages.E0093, args);
      }
    }  //  while
  }  //  updateRowColors()




  /**
   * Returns -1 and logs an error when the row has no recorded severity.
   */
  public int getRowSeverity(Integer rowID)
  {
    Integer severity = (Integer)_rowIDSeverityMap.get(rowID);
    if (severity == null)
    {
      Object[] args = {rowID};
      
      ErrorMessages.println("E0050", ErrorMessages.E0050, args);
      severity = new Integer(-1);
    }

    return severity.intValue();
  }  //  getRowSeverity()




  public void dispose()
  {
    PreferenceManager pm = PreferenceManager.getInstance();
    pm.removePreferenceChangeListener("ael_user_properties_flash_brightness", this);
    ColorManager.getInstance().removeDataListener(this);
  }  //  dispose()




  /**
   *  Tells caller whether or not given serial exists in the Map.
   */
  public boolean rowExists(Integer rowID)
  {
    // if there's no severity entry for this rowID, the row doesn't exist
    if (_rowIDSeverityMap.get(rowID) == null)
      return false;
    else
      return true;
  }  //  rowExists()
  
  
  
  public int size()
  {
    return _rowIDMap.size();
  }  //  size()
}  //  RowCache
