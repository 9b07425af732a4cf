/*
 * Keeps one shared record of the row each information panel currently shows. Callers get the
 * single instance from getInstance, store a row with setCurrentRow and read it back with
 * getCurrentRow, which gives 0 for a panel never set.
 */
package com.velvedex.wave.applets.ael.detail;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Manages the movement of currentRow in 
 * various detailed panels
 *
 */
public class PanelManager
{
  private static PanelManager _instance = null;
  /**
   * Keyed by panel object, so lookups rely on the panel's equals and hashCode; values are boxed
   * row indexes.
   */
  protected Map currentRowMap= Collections.synchronizedMap(new HashMap());

  protected PanelManager ()
  {

  }

  /**
   * Synchronized so concurrent first calls cannot create two instances.
   */
  public synchronized static PanelManager getInstance()
  {
    if(_instance == null)
    {
      _instance = new PanelManager();
    }
    return _instance;
  }

  /**
   * this method will set the given panel's currently displayed alert
   */
  public synchronized void setCurrentRow(InformationPanel panel, int currentRow)
  {
    currentRowMap.put(panel, new Integer(currentRow));  
  }

  public synchronized int getCurrentRow(InformationPanel panel)
  {
    if (currentRowMap == null)
    {
      return 0;
    }
    Integer it = (Integer) currentRowMap.get(panel);
    if (it == null)
    {
      return 0;
    }
    else
    {
      return it.intValue(); 
    }
  }
}
