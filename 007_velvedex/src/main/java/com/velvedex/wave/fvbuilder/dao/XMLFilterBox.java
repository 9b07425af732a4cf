/*
 * Keeps a box's filters in a TreeMap keyed by filter name, and guards every access with the map's
 * monitor. Filters are created through the box, so each one knows its owner. Names must be unique,
 * and listing returns the filters in name order under the box's locale.
 */
package com.velvedex.wave.fvbuilder.dao;

import com.velvedex.wave.fvbuilder.Filter;
import com.velvedex.wave.fvbuilder.FilterBox;
import com.velvedex.wave.utility.Utility;

import java.util.TreeMap;

/**
 * Filter Box
 */
public final class XMLFilterBox extends XMLDataBox implements FilterBox {

  public XMLFilterBox() {
  }

  public XMLFilterBox(XMLDAO dao, String name) {
    this.dao = dao;
    this.boxname = name;
  }

  private TreeMap filters = new TreeMap();

  public Filter[] getFilters() {
    synchronized (filters) {
      Filter[] results = new XMLFilter[filters.size()];
      results = (Filter[]) filters.values().toArray(results);

      // The TreeMap gives code-point order, so the names are re-sorted with the locale and each
      // slot is refilled by lookup. Under the default UK English locale, "apple" then comes before
      // "Banana", whereas plain string order puts it after.
      String[] filterNames = new String[filters.size()];
      for (int i = 0; i < filters.size(); i++)
        filterNames[i] = results[i].getFiltername();

      // reorder the filters by locale-sensitive name order
      filterNames = Utility.sortStringArray(filterNames, locale);
      for (int i = 0; i < filters.size(); i++)
        results[i] = getFilter(filterNames[i]);
      return (results);
    }
  }

  public Filter getFilter(String name) {
    synchronized (filters) {
      return (Filter) filters.get(name);
    }
  }

  public Filter createFilter(String filtername) {
    synchronized (filters) {
      if (filters.get(filtername) != null) {
        throw new IllegalArgumentException("Duplicate filter name '" + filtername + "'");
      }
      Filter filter = new XMLFilter(this, filtername);
      synchronized (filters) {
        filters.put(filtername, filter);
      }
      return filter;
    }
  }

  public void removeFilter(Filter filter) {

    // Ownership is checked by identity, so a same-named filter from another box cannot remove this
    // box's filter.
    if (this != filter.getFilterBox())
      throw new IllegalArgumentException("Filter not associated with this user");

    synchronized (filters) {
      filters.remove(filter.getFiltername());
    }
  }

  public String toString() {
    StringBuffer sb = new StringBuffer("FilterBox[name=");
    sb.append(boxname);
    sb.append("]");
    return sb.toString();
  }

}
