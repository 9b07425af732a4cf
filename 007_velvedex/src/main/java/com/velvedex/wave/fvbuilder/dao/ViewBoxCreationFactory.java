/*
 * For each matching element, creates a view box through the XMLDAO from the name attribute and the
 * update flag fixed at construction. Digester holds the returned box so that nested view factories
 * can find it with peek.
 */
package com.velvedex.wave.fvbuilder.dao;

import com.velvedex.wave.fvbuilder.ViewBox;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.ObjectCreationFactory;
import org.xml.sax.Attributes;

/**
 * ViewBox create factory
 */
class ViewBoxCreationFactory implements ObjectCreationFactory {

  private XMLDAO fm = null;
  private boolean update;

  public ViewBoxCreationFactory(XMLDAO fm, boolean update) {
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
    ViewBox viewbox = fm.createViewBox(name, update);
    return viewbox;
  }


}
