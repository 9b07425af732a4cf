/*
 * Keeps the views of one named view box in a TreeMap keyed by view name, so getViews returns them
 * sorted by name. createView rejects a name already present and builds an XMLView that points back
 * to this box. removeView accepts only a view whose getViewBox is this box, and removes it by
 * name. Every access to the map is synchronized on the map.
 */
package com.velvedex.wave.fvbuilder.dao;

import com.velvedex.wave.fvbuilder.View;
import com.velvedex.wave.fvbuilder.ViewBox;

import java.util.TreeMap;

public final class XMLViewBox
    extends XMLDataBox
    implements ViewBox {
  public XMLViewBox(XMLDAO fm, String name) {
    this.dao = fm;
    this.boxname = name;
  }
  private TreeMap views = new TreeMap();
  public View [] getViews() {
    synchronized (views) {
      View results [] = new View[views.size()];
      results = (View []) views.values().toArray(results);
      return results;
    }
  }

  public View getView(String name) {
    synchronized (views) {
      return (View) views.get(name);
    }
  }

  public View createView(String viewname) {
    View view;
    synchronized (views) {
      if (views.get(viewname) != null) {
        throw new IllegalArgumentException("Duplicate view name '" + viewname +
                                           "' for viewbox '" + boxname + "'");
      }
      view = new XMLView(this, viewname);
      synchronized (views) {
        views.put(viewname, view);
      }
    }
    return view;
  }

  public void removeView(View view) {
    // The comparison is by identity, so a view with an equal name that belongs to another box is
    // refused.
    if (this != view.getViewBox()) {
      throw new IllegalArgumentException("View not associated with this viewbox '" +
                                         boxname + "'");
    }
    synchronized (views) {
      views.remove(view.getViewName());
    }
  }

  public String toString() {
    StringBuffer sb = new StringBuffer("ViewBox[name=");

    sb.append(boxname);
    sb.append("]");

    return (sb.toString());
  }
}
