/*
 * Lists time zone IDs in a combo box and, on each selection change, reports the date given at
 * construction formatted in the chosen zone. Items come from TimeZone.getAvailableIDs, and the
 * overridden fireItemStateChanged rewrites each item event before listeners see it.
 */
package com.velvedex.wave.uicomponents;

import com.velvedex.wave.utility.TimeZoneConstants;
import com.velvedex.wave.utility.Utility;

import java.awt.event.ItemEvent;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JComboBox;

public class TimeZoneComboBox extends JComboBox {
  private Date _date = null;
  private SimpleDateFormat _customDateFormat = null;

  public TimeZoneComboBox(SimpleDateFormat customDateFormat,Date date,String savedZoneID) {
    // Both fields are set before addItems, because adding the first item selects it and fires
    // fireItemStateChanged, which uses them.
    _date = date;
    _customDateFormat = customDateFormat;
    addItems();
    setSelectedItem(savedZoneID);
  }

  private void addItems()  {
    String[] timeZones = Utility.sortStringArray(TimeZone.getAvailableIDs());
    for(int i = 0; i < timeZones.length; i++)
      if (TimeZoneConstants.getMapping().get(timeZones[i]) == null)
        addItem(timeZones[i]);
  }

   private void setSelectedID(String id) {
     if (id == null)
       id = TimeZone.getDefault().getID();
     setSelectedItem(id);
   }

  protected void fireItemStateChanged(ItemEvent ie) {
    String newZoneID = ie.getItem().toString();
    TimeZone newZone = TimeZone.getTimeZone(newZoneID);
    _customDateFormat.setTimeZone(newZone);
    String newZoneDate = _customDateFormat.format(_date);
    // Listeners get the formatted date string as the item, always marked SELECTED, and the shared
    // formatter keeps the zone of the last event.
    ItemEvent newEvent = new ItemEvent(this,ie.getID(),newZoneDate,ItemEvent.SELECTED);
    super.fireItemStateChanged( newEvent);
  }
}
