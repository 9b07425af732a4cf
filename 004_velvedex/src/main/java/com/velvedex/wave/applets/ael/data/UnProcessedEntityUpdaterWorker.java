/*
 * Copies an entity nova received from the server into an Entity, and its rows into the shared
 * RowCacheManager. updateEntity reads the status code first and stops early for any state other
 * than OK. For an OK status it sets serials, view, display name, metric and top-n values, finds
 * the entityrows and queryfields children and passes them to processRowData. processRowData turns
 * each positional row into a row nova, stores it under the data source and moves the entity's
 * state change forward.
 */
package com.velvedex.wave.applets.ael.data;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.wave.applets.ael.messages.DebugMessages;
import com.velvedex.wave.utility.Utility;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

// This takes the row data from an entity "nova", parses it and adds it to our cache.
class UnProcessedEntityUpdaterWorker extends ProcessedEntityUpdaterWorker {

  public void updateEntity(Nova entityNova, Entity entity) throws Exception {
    // Null arguments are ignored.
    if (entityNova == null || entity == null)return;
    Object[] args = new Object[1];
    args[0] = entityNova;
    Utility.appletDebug(4, "D0048", DebugMessages.D0048, args);
    Integer status = (Integer) entityNova.getProperty("statuscode");
    entity.setStatusCode(status);
    // A failing-back status keeps the current data, but marks the entity modified and fires an
    // update.
    if (status.intValue() == Entity.SC_SERVER_FAILING_BACK) {
      entity.setModified(true);
      entity.fireUpdate();
      return;
    } else if (status.intValue() != Entity.SC_OK) {
      entity.flushData();
      entity.setModified(true);
      return;
    }
    processSerials(entityNova, entity);
    String displayName = (String) entityNova.getProperty("displayname");
    String view = (String) entityNova.getProperty("view");
    entity.setView(view);
    entity.setDisplayName(displayName);
    Long metric = (Long) entityNova.getProperty("metric");
    entity.setMetric(metric);
    // The first failing lookup or cast here is printed and skips the remaining top-n settings,
    // while the update carries on.
    try {
      entity.setTopNSupported((Boolean) entityNova.getProperty("top-n enabled"));
      entity.setTopNLimit((Integer) entityNova.getProperty("top-n value"));
      entity.setUnToppedDistributionValues((Integer[]) entityNova.getProperty("distribution"));
      entity.setUnToppedMaxSeverity((Integer) entityNova.getProperty("maxseverity"));
      entity.setUnToppedMinSeverity((Integer) entityNova.getProperty("minseverity"));
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    Nova entityRows = null;
    Nova queryFields = null;
    Nova child;
    // Store the child "novas"
    for (int i = 0; i < entityNova.getNovaCount(); i++) {
      child = entityNova.getNovaAt(i);
      if ("entityrows".equals(child.getType()))
        entityRows = child;
      else if ("queryfields".equals(child.getType()))
        queryFields = child;
    }
    // processRowData reads properties from both children, so it relies on the entity nova carrying
    // an entityrows child and a queryfields child.
    processRowData(entityRows, queryFields, entity);
    entity.setModified(true);
  }


  /**
   * Each entry of the serials list is an array whose first element is the serial; entries [17,
   * ...] and [42, ...] give the entity [17, 42]. An exception stops parsing, and the serials read
   * up to that point are still set.
   */
  protected void processSerials(Nova entityNova, Entity entity) {
    Vector serials = new Vector();
    try {
      List lSerials = (List) entityNova.getProperty("serials");
      Iterator i = lSerials.iterator();

      while (i.hasNext()) {
        Object[] serialData = (Object[]) i.next();
        serials.add(new Integer(Integer.parseInt(serialData[0].toString())));
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    entity.setSerials(serials, true);
  }


  /**
   * Each row is an Object array whose values line up with the field names by position, so field j
   * takes value j; a row shorter than the field list raises ArrayIndexOutOfBoundsException.
   */
  protected void processRowData(Nova rowData, Nova queryFields, Entity entity) throws Exception {
    List rows = (List) rowData.getProperty("rows");
    String[] fields = (String[]) queryFields.getProperty("fields");
    String dataSourceName = entity.getDataSourceName();
    Vector changedRows = new Vector();
    long currentStateChange = entity.getStateChange();
    long highestFoundStateChange = 0L;
    Nova rowToCache;
    Utility.appletDebug(0, "", new StringBuffer().append(entity.getName()).append(":ROWS TO PROCESS: ").append(rows.size()).toString());
    for (Iterator i = rows.iterator(); i.hasNext();) {
      rowToCache = new Nova("row");
      Object[] rowValues = (Object[]) i.next();
      for (int j = 0; j < fields.length; j++) {
        rowToCache.setProperty(fields[j], rowValues[j]);
        if ("StateChange".equals(fields[j])) {
          currentStateChange = Long.parseLong(rowValues[j].toString());
          if (currentStateChange > highestFoundStateChange)
            highestFoundStateChange = currentStateChange;
        }
      }
      // The source name is added to each row before the row is cached under that source.
      rowToCache.setProperty("datasource", dataSourceName);
      // Serials are collected in row order and become the entity's changed serials.
      changedRows.add(rowToCache.getProperty("Serial"));
      RowCacheManager.getInstance().storeRow(dataSourceName, rowToCache);
    }
    // The state change only moves forward: with the entity at 100 and rows of 90 and 120 it
    // becomes 120, while rows of 80 leave it at 100.
    if (highestFoundStateChange > entity.getStateChange()) {
      entity.setStateChange(new Long(highestFoundStateChange));
    }
    entity.setChangedSerials(changedRows);
  }

}
