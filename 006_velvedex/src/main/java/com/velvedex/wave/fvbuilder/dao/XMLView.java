/*
 * Holds one named view of an XMLViewBox, with its visual entries and sort columns kept in maps
 * keyed by field name. Each map is locked by synchronizing on itself. Entries and columns are
 * created and removed here, and duplicate names or objects from another view are rejected. Readers
 * get arrays sorted by sequence number. The filtered methods keep only fields that exist in the
 * alerts.status table of a named relational data source, and getFilteredSortStatement turns the
 * surviving sort columns into an SQL order-by clause.
 */
package com.velvedex.wave.fvbuilder.dao;

import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.NCWRelationalDataSource;
import com.velvedex.ncw.datasource.db.NCWFieldAddress;
import com.velvedex.ncw.datasource.db.NCWTableReference;
import com.velvedex.wave.fvbuilder.SortColumn;
import com.velvedex.wave.fvbuilder.View;
import com.velvedex.wave.fvbuilder.ViewBox;
import com.velvedex.wave.fvbuilder.VisualEntry;
import com.velvedex.wave.utility.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class XMLView
    extends XMLData
    implements View {
  public XMLView(XMLViewBox viewbox, String name) {
    this.viewbox = viewbox;
    this.viewName = name;
  }

  /**
   * Field initializers run before the constructor body, so these nulls do not overwrite the values
   * the constructor assigns even though they are declared after it.
   */
  private XMLViewBox viewbox = null;
  /**
   * Keyed by field name, and also used as the lock object for every read and write of itself.
   */
  private HashMap visualentrys = new HashMap();
  private HashMap sortcolumns = new HashMap();
  private String viewName = null;

  public String getViewName() {
    return viewName;
  }

  public ViewBox getViewBox() {
    return viewbox;
  }

  /**
   * Entries are ordered by sequence number, not by map order. With three entries numbered 0, 2 and
   * 5, the array has length 3 and holds them in that order. Gaps and negative numbers are allowed,
   * and entries with equal numbers are all kept.
   */
  public VisualEntry [] getVisualEntrys() {
    VisualEntry [] results;
    synchronized (visualentrys) {
      results = new VisualEntry[visualentrys.size()];
      VisualEntry [] values = new VisualEntry[visualentrys.size()];
      values = (VisualEntry[]) visualentrys.values().toArray(values);
      // Comparing explicitly instead of returning x - y avoids int overflow: x = Integer.MAX_VALUE
      // and y = -1 would wrap to a negative result. Arrays.sort on objects is stable, so ties keep
      // the map's iteration order, which HashMap leaves undefined.
      Arrays.sort(values, new Comparator() {
        public int compare(Object a, Object b) {
          int x = ((VisualEntry) a).getSequenceNumber();
          int y = ((VisualEntry) b).getSequenceNumber();
          return x < y ? -1 : (x == y ? 0 : 1);
        }
      });
      for (int i = 0; i < values.length; i++) {
        VisualEntry entry = values[i];
        results[i] = entry;
      }
    }
    return results;
  }

  /**
   * Slots follow the same ordering rule as getVisualEntrys.
   */
  public SortColumn [] getSortColumns() {
    SortColumn [] results;
    synchronized (sortcolumns) {
      results = new SortColumn[sortcolumns.size()];
      SortColumn [] values = new SortColumn[sortcolumns.size()];
      values = (SortColumn[]) sortcolumns.values().toArray(values);
      Arrays.sort(values, new Comparator() {
        public int compare(Object a, Object b) {
          int x = ((SortColumn) a).getSequenceNumber();
          int y = ((SortColumn) b).getSequenceNumber();
          return x < y ? -1 : (x == y ? 0 : 1);
        }
      });
      for (int i = 0; i < values.length; i++) {
        SortColumn entry = values[i];
        results[i] = entry;
      }
    }
    return results;
  }

  /**
   * The looked-up source is cast to NCWRelationalDataSource, and a source of another type throws
   * ClassCastException, which is caught and gives an empty list. The kept columns stay in
   * sequence-number order.
   */
  public List getFilteredSortColumns(String dataSourceName) {
    List filteredSortColumns = new ArrayList();
    SortColumn sortCols[] = getSortColumns();
    if (sortCols != null) {
      // "Serial" is only an initial value, because each loop pass replaces it with the column's
      // field name before the existence check.
      NCWTableReference viewTable = new NCWTableReference("alerts", "status");
      NCWFieldAddress address = new NCWFieldAddress(viewTable, "Serial");

      try {
        NCWRelationalDataSource dataSource = (NCWRelationalDataSource)
            NCWDataSourceFactory.getInstance().getDataSource(dataSourceName);
        for (int i = 0; i < sortCols.length; i++) {
          // Any exception here is caught below, which then ends filtering early.
          address.setField(sortCols[i].getFieldName());
          if (dataSource.fieldExists(address)) {
            filteredSortColumns.add(sortCols[i]);
          }
        }
      }
      catch (Exception e) {
        Utility.printStackTrace(e);
      }
    }
    return filteredSortColumns;
  }

  /**
   * Filters visual entries the same way getFilteredSortColumns filters sort columns. An exception
   * on any entry stops the loop and returns only the entries already accepted.
   */
  public List getFilteredVisualEntries(String dataSourceName) {
    List filteredVisEntries = new ArrayList();
    VisualEntry visEntries[] = getVisualEntrys();
    if (visEntries != null) {
      NCWTableReference viewTable = new NCWTableReference("alerts", "status");
      NCWFieldAddress address = new NCWFieldAddress(viewTable, "Serial");

      try {
        NCWRelationalDataSource dataSource = (NCWRelationalDataSource)
            NCWDataSourceFactory.getInstance().getDataSource(dataSourceName);
        for (int i = 0; i < visEntries.length; i++) {
          address.setField(visEntries[i].getFieldName());
          if (dataSource.fieldExists(address)) {
            filteredVisEntries.add(visEntries[i]);
          }
        }
      }
      catch (Exception e) {
        Utility.printStackTrace(e);
      }
    }
    return filteredVisEntries;
  }

  /**
   * When no sort column survives filtering, the default clause is returned. Example: Node with
   * order "ASC" and Summary with order null give " order by Node asc, Summary desc", because any
   * order other than asc (case ignored) becomes desc.
   */
  public String getFilteredSortStatement(String dataSourceName) {
    String statement = " order by Severity desc ";
    List sortCols = getFilteredSortColumns(dataSourceName);
    if (sortCols.size() > 0) {
      StringBuffer statementBuf = new StringBuffer(" order by ");
      int j = 0;
      for (Iterator i = sortCols.iterator(); i.hasNext(); j++) {
        SortColumn sortCol = (SortColumn) i.next();
        statementBuf.append(sortCol.getFieldName());
        statementBuf.append(" ");
        statementBuf.append("asc".equalsIgnoreCase(sortCol.getOrder()) ?
                            "asc" : "desc");
        // j counts the columns already written, so no separator follows the last one.
        if (j != (sortCols.size() - 1)) {
          statementBuf.append(", ");
        }
      }
      statement = statementBuf.toString();
    }
    return statement;
  }

  public VisualEntry getVisualEntry(String name) {
    synchronized (visualentrys) {
      return (VisualEntry) visualentrys.get(name);
    }
  }

  /**
   * The check and the put run under one lock, so two threads cannot both add the same field name.
   */
  public VisualEntry createVisualEntry(String fieldName) {
    VisualEntry ve;

    synchronized (visualentrys) {
      if (visualentrys.get(fieldName) != null) {
        throw new IllegalArgumentException(
            "Duplicate field name '" + fieldName + "' for visual entry");
      }
      ve = new XMLVisualEntry(this, fieldName);
      synchronized (visualentrys) {
        visualentrys.put(fieldName, ve);
      }
    }
    return ve;
  }

  /**
   * The view is checked by identity, and removal goes by field name, so a name that is no longer
   * in the map is simply ignored.
   */
  public void removeVisualEntry(VisualEntry ve) {
    if (this != ve.getView()) {
      throw new IllegalArgumentException(
          "VisualEntry not associated with this view");
    }
    synchronized (visualentrys) {
      visualentrys.remove(ve.getFieldName());
    }
  }

  public SortColumn getSortColumn(String name) {
    synchronized (sortcolumns) {
      return (SortColumn) sortcolumns.get(name);
    }
  }

  /**
   * Uses the same duplicate rule and locking as createVisualEntry.
   */
  public SortColumn createSortColumn(String fieldName) {
    SortColumn sc;

    synchronized (sortcolumns) {
      if (sortcolumns.get(fieldName) != null) {
        throw new IllegalArgumentException(
            "Duplicate field name '" + fieldName + "' for sort column");
      }
      sc = new XMLSortColumn(this, fieldName);
      synchronized (sortcolumns) {
        sortcolumns.put(fieldName, sc);
      }
    }
    return sc;
  }

  public void removeSortColumn(SortColumn sc) {
    if (this != sc.getView()) {
      throw new IllegalArgumentException(
          "SortColumn not associated with this view");
    }
    synchronized (sortcolumns) {
      sortcolumns.remove(sc.getFieldName());
    }
  }

  /**
   * os is inherited from XMLData, and a null value prints as "null".
   */
  public String toString() {
    StringBuffer sb = new StringBuffer("View[viewName='");

    sb.append(viewName);
    sb.append("'");
    sb.append(", Object Server='");
    sb.append(os);
    sb.append("'");
    sb.append("]");
    return (sb.toString());
  }
}
