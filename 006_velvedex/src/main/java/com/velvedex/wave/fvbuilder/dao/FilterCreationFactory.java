/*
 * Builds a Filter from one XML element's attributes while Digester parses, creating it through the
 * FilterBox currently on top of the digester stack. Absent attributes get fixed defaults, and a
 * blank os falls back to the default data source's name. In basic mode the sql text is split by
 * Utility.parseSql into field, comparator and value arrays. A parse failure is logged and replaced
 * by placeholder arrays. setDigester must be called before createObject, which peeks the stack.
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

class FilterCreationFactory
    implements ObjectCreationFactory
{
    private XMLDAO fm = null;
    private Digester digester = null;

    public FilterCreationFactory(XMLDAO fm)
    {
        this.fm = fm;
    }

    public Digester getDigester()
    {
        return digester;
    }

    public void setDigester(Digester digester)
    {
        this.digester = digester;
    }

    public Object createObject(Attributes attributes) throws Exception
    {
        String name = attributes.getValue("name");
        // The enclosing FilterBox element must already have been pushed; anything else on top
        // makes this cast fail.
        FilterBox filterbox = (FilterBox) digester.peek();
        Filter filter = filterbox.createFilter(name);

        String des = attributes.getValue("description");
        filter.setDescription(des);

        String os = attributes.getValue("os");
        // Unlike the other attributes, which default only when null, os also defaults when empty
        // or whitespace-only.
        if ( (os == null) || (os.trim().equals("")))
            os = NCWDataSourceFactory.getInstance().getDefaultDataSource().
                getName();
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

        // Parse Select Statement
        if (mode.equals("basic"))
        {
            // mode is never null here because of the default above; any mode other than "basic"
            // leaves field, comparator and value unset.
            String tmpComp[] = null;
            String tmpField[] = null;
            String tmpValue[] = null;
            try
            {
                // The arrays at indices 1, 2 and 3 of the result are read as field, comparator and
                // value respectively.
                Vector result = Utility.parseSql(sql);
                String match = (String) result.get(0);
                tmpField = (String[]) result.get(1);
                tmpComp = (String[]) result.get(2);
                tmpValue = (String[]) result.get(3);
            }
            catch (ParseException pe)
            {
              LogFile.println("FilterCreationFactory: Advanced SQL Statement '" + sql +
                            "' is invalid - " +
                            pe.getMessage());
            	// Each array gets one "---" entry, so the filter still carries a single row
            	// instead of nulls.
            	tmpComp = new String[]
                    {
                    "---"};
                tmpField = new String[]
                    {
                    "---"};
                tmpValue = new String[]
                    {
                    "---"};
                LogFile.println("Invalid advanced SQL Statement '" + sql + "', see details in log.");
            }
            filter.setField(tmpField);
            filter.setComparator(tmpComp);
            filter.setValue(tmpValue);
            	
        }
        return filter;
    }
}
