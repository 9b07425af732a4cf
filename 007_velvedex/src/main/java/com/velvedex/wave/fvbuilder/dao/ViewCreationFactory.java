/*
 * Creates a view inside the view box that sits on top of the Digester stack. It names the view
 * from the viewName attribute, not from name. The view type comes from the constructor, and the
 * object server falls back to the default data source.
 */
package com.velvedex.wave.fvbuilder.dao;

import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.wave.fvbuilder.View;
import com.velvedex.wave.fvbuilder.ViewBox;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.ObjectCreationFactory;
import org.xml.sax.Attributes;

/**
 * View create factory
 */
class ViewCreationFactory implements ObjectCreationFactory {

  private XMLDAO fm = null;
  private int type = 0;

  public ViewCreationFactory(XMLDAO fm, int type) {
    this.fm = fm;
    this.type = type;
  }

  private Digester digester = null;

  public Digester getDigester() {
    return (digester);
  }

  public void setDigester(Digester digester) {
    this.digester = digester;
  }

  public Object createObject(Attributes attributes) throws Exception {
    String name = attributes.getValue("viewName");
    ViewBox viewbox = (ViewBox)digester.peek();
    View view = viewbox.createView(name);
    view.setViewtype(type);
    String os = attributes.getValue("os");
    // Blank values count as missing, so os="" also takes the default data source name.
    if (os==null || os.trim().equals(""))
      os = NCWDataSourceFactory.getInstance().getDefaultDataSource().getName();
    view.setOs(os);
    return view;
  }


}
