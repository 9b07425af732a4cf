/*
 * Creates a visual entry on the enclosing view, found with digester.peek, for each matching
 * element. Both justifications default to centre, a missing column width becomes 0, and the
 * sequence number is required.
 */
package com.velvedex.wave.fvbuilder.dao;

import com.velvedex.wave.fvbuilder.View;
import com.velvedex.wave.fvbuilder.VisualEntry;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.ObjectCreationFactory;
import org.xml.sax.Attributes;

/**
 * VisualEntry create factory
 */
class VisualEntryCreationFactory implements ObjectCreationFactory {

  private XMLDAO fm = null;

  public VisualEntryCreationFactory(XMLDAO fm) {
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

    VisualEntry ve = view.createVisualEntry(fieldName);
    ve.setFieldTitle(attributes.getValue("fieldTitle"));

    String djf = attributes.getValue("dataJustify");
    if (djf==null) djf = "centre";
    ve.setDataJustify(djf);

    String tjf = attributes.getValue("titleJustify");
    if (tjf==null) tjf = "centre";
    ve.setTitleJustify(tjf);

    String cw = attributes.getValue("columnWidth");
    int cwInt = 0;
    // A non-numeric columnWidth, for example "wide", throws NumberFormatException straight out of
    // createObject instead of the wrapped message used for the sequence number.
    if (cw!=null) {
      cwInt = (new Integer(cw)).intValue();
    }
    ve.setColumnWidth(cwInt);

    String sn = attributes.getValue("sequenceNumber");
    int snInt = 0;
    // Without sequenceNumber the element is rejected. With "5" the entry gets sequence 5, and a
    // value like "five" is reported as an Error sequence number.
    if (sn==null) {
      throw new Exception("No sequence number input");
    }
    try {
      snInt = (new Integer(sn)).intValue();
    } catch (Exception e) {
      throw new Exception("Error sequence number '"+sn+"'");
    }
    ve.setSequenceNumber(snInt);
    ve.setSequenceNumber((new Integer(attributes.getValue("sequenceNumber"))).intValue());
    return ve;
  }


}
