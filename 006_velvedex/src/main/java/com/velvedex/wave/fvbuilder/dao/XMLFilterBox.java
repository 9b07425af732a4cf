/*
 * Keeps the filters of one named box in a TreeMap keyed by filter name, so getFilters returns them
 * sorted by name. createFilter rejects a name already present, builds an XMLFilter that points
 * back to this box and stores it. removeFilter accepts only a filter whose getFilterBox is this
 * box, and removes it by name. Every access to the map is synchronized on the map itself.
 */
package com.velvedex.wave.fvbuilder.dao;

import com.velvedex.wave.fvbuilder.Filter;
import com.velvedex.wave.fvbuilder.FilterBox;

import java.util.TreeMap;

public final class XMLFilterBox
    extends XMLDataBox
    implements FilterBox {

  public XMLFilterBox(XMLDAO dao, String name) {
    this.dao = dao;
    this.boxname = name;
  }

  public XMLFilterBox() {
  }
  /**
   * Maps filter name to filter, and is also the lock object for every method below.
   */
  private TreeMap filters = new TreeMap();
  public Filter [] getFilters() {
    synchronized (filters) {
      Filter results [] = new XMLFilter[filters.size()];
      results = (Filter []) filters.values().toArray(results);
      return results;
    }
  }

  public Filter getFilter(String name) {
    synchronized (filters) {
      return (Filter) filters.get(name);
    }
  }

  public Filter createFilter(String filtername) {
    Filter filter;

    synchronized (filters) {
      if (filters.get(filtername) != null) {
        throw new IllegalArgumentException(
            "Duplicate filter name '" + filtername + "'");
      }
      filter = new XMLFilter(this, filtername);
      synchronized (filters) {
        filters.put(filtername, filter);
      }
    }
    return filter;
  }

  public void removeFilter(Filter filter) {
    if (this != filter.getFilterBox()) {
      throw new IllegalArgumentException(
          "Filter not associated with this user");
    }
    synchronized (filters) {
      filters.remove(filter.getFiltername());
    }
  }

  public String toString() {
    StringBuffer sb = new StringBuffer("FilterBox[name=");

    sb.append(boxname);
    sb.append("]");

    return (sb.toString());
  }
}
