/*
 * Builds filter boxes while Digester parses XML. For each matching element it reads the name
 * attribute and asks the XMLDAO to create the box, passing the update flag fixed at construction.
 * Digester then holds the returned box as the parent that nested filter factories reach with peek.
 */
package com.velvedex.wave.fvbuilder.dao;

import com.velvedex.wave.fvbuilder.FilterBox;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.ObjectCreationFactory;
import org.xml.sax.Attributes;

/**
 * FilterBox create factory
 */
class FilterBoxCreationFactory implements ObjectCreationFactory {

  private XMLDAO fm = null;
  private boolean update;

  public FilterBoxCreationFactory(XMLDAO fm, boolean update) {
    this.fm = fm;
    this.update = update;
  }

  private Digester digester = null;

  public Digester getDigester() {
    return (digester);
  }

  public void setDigester(Digester digester) {
    this.digester = digester;
  }

  public Object createObject(Attributes attributes) throws Exception {
    String name = attributes.getValue("name");
    FilterBox filterbox = fm.createFilterBox(name, update);
    return filterbox;
  }


}
