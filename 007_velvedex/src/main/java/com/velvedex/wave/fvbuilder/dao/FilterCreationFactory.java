/*
 * Turns each filter element parsed by Digester into a filter inside the enclosing filter box,
 * which must be the object on top of the Digester stack. Missing attributes fall back to fixed
 * defaults. The filter type comes from the constructor rather than from the XML. In basic mode the
 * sql attribute is also parsed into parallel field, comparator and value arrays, so the filter
 * holds its conditions in both forms.
 */
package com.velvedex.wave.fvbuilder.dao;

import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.parser.sqlfilter.ParseException;
import com.velvedex.wave.fvbuilder.Filter;
import com.velvedex.wave.fvbuilder.FilterBox;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.util.Vector;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.ObjectCreationFactory;
import org.xml.sax.Attributes;

/**
 * Filter create factory
 */
class FilterCreationFactory implements ObjectCreationFactory {

    private XMLDAO fm = null;
    private int type = 0;

    public FilterCreationFactory(XMLDAO fm, int type) {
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
    String name = attributes.getValue("name");
    // peek returns the object created for the enclosing element, so a ClassCastException follows
    // if that object is not a FilterBox. XMLFilterBox.createFilter also throws if the name is
    // already in the box.
    FilterBox filterbox = (FilterBox)digester.peek();
    Filter filter = filterbox.createFilter(name);

    String des = attributes.getValue("description");
    filter.setDescription(des);
    filter.setFiltertype(type);
    String os = attributes.getValue("os");
    // A missing or blank os, for example "  ", is replaced by the name of the default data source.
    if (os == null || os.trim().equals(""))
      os = NCWDataSourceFactory.getInstance().getDefaultDataSource().getName();
    filter.setOs(os);
    String mode = attributes.getValue("mode");
    if (mode == null)
      mode = "basic";
    filter.setMode(mode);
    String sql = attributes.getValue("sql");
    if (sql == null)
      sql = "";
    filter.setSql(sql);
    String metricLabel = attributes.getValue("metriclabel");
    if (metricLabel == null)
      metricLabel = "Metric:";
    filter.setMetriclabel(metricLabel);
    String metricShow = attributes.getValue("metricshow");
    if (metricShow == null)
      metricShow = "Average";
    filter.setMetricshow(metricShow);
    String metricOf = attributes.getValue("metricof");
    if (metricOf == null)
      metricOf = "Severity";
    filter.setMetricof(metricOf);

    // In any mode other than basic, only the raw sql is stored, and the arrays are not set here.
    if (mode.equals("basic")) {
      String[] tmpComp = null;
      String[] tmpField = null;
      String[] tmpValue = null;
      try {
        // parseSql returns the match word at index 0 and the field, comparator and value arrays at
        // indexes 1 to 3.
        Vector result = Utility.parseSql(sql);
        String match = (String)result.get(0);
        tmpField = (String[])(String[])result.get(1);
        tmpComp = (String[])(String[])result.get(2);
        tmpValue = (String[])(String[])result.get(3);
      }
      catch (ParseException pe) {
        LogFile.println("FilterCreationFactory: Advanced SQL Statement '" + sql + "' is invalid - " + pe.getMessage());
        LogFile.println("FilterCreationFactory: Removing invalid statement from filter");
        // On a parse error the arrays fall back to one empty condition, so the filter still loads
        // instead of failing the whole parse.
        tmpComp = new String[] {""};
        tmpField = new String[] {""};
        tmpValue = new String[] {""};
      }
      filter.setField(tmpField);
      filter.setComparator(tmpComp);
      filter.setValue(tmpValue);

    }
    return filter;
  }


}
