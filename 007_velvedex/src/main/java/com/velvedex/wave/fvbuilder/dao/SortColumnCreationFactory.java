/*
 * Creates a sort column on the view at the top of the Digester stack for each matching element,
 * using the fieldName attribute. The order defaults to desc. The sequence number is required and
 * must be an integer.
 */
package com.velvedex.wave.fvbuilder.dao;

import com.velvedex.wave.fvbuilder.SortColumn;
import com.velvedex.wave.fvbuilder.View;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.ObjectCreationFactory;
import org.xml.sax.Attributes;

/**
 * SortColumn create factory
 */
class SortColumnCreationFactory implements ObjectCreationFactory {

  private XMLDAO fm = null;

  public SortColumnCreationFactory(XMLDAO fm) {
    this.fm = fm;
  }

  private Digester digester = null;

  public Digester getDigester() {
    return (digester);
  }

  public void setDigester(Digester digester) {
    this.digester = digester;
  }

  public Object createObject(Attributes attributes) throws Exception {
    String fieldName = attributes.getValue("fieldName");
    View view = (View)digester.peek();

    SortColumn sc = view.createSortColumn(fieldName);
    String order = attributes.getValue("order");
    if (order==null)
      order = "desc";
    sc.setOrder(order);
    String sn = attributes.getValue("sequenceNumber");
    int snInt = 0;
    // A missing or non-numeric sequenceNumber, such as "2a", ends in a plain Exception that
    // propagates out of the Digester parse; " 3" with a space also fails, because the value is not
    // trimmed.
    if (sn==null) {
      throw new Exception("No sequence number input");
    }
    try {
      snInt = (new Integer(sn)).intValue();
    } catch (NumberFormatException e) {
      throw new Exception("Error sequence number '"+sn+"'");
    }
    sc.setSequenceNumber(snInt);
    return sc;
  }


}
