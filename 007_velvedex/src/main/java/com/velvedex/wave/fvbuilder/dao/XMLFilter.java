/*
 * Holds one named filter definition, with its description, the metric label and choice it shows,
 * and its condition in one of two forms: a match word with parallel field, comparator and value
 * arrays, or a raw sql string. Accessors store and return values as given, with no checking.
 * toString writes every setting as a bracketed list of key='value' pairs, including os inherited
 * from XMLData. In basic mode it also reconciles the parts with sql through Utility, so calling it
 * can change the filter's state.
 */
package com.velvedex.wave.fvbuilder.dao;

import com.velvedex.ncw.parser.sqlfilter.ParseException;
import com.velvedex.wave.fvbuilder.Filter;
import com.velvedex.wave.fvbuilder.FilterBox;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.util.Vector;

/**
 * Filter
 */
public final class XMLFilter extends XMLData implements Filter {

    /**
     * The box and name are fixed here: there is no setter for either, and getFilterBox hands the
     * box back typed as FilterBox.
     */
    public XMLFilter(XMLFilterBox filterbox, String filtername) {
        this.filterbox = filterbox;
        this.filtername = filtername;
    }

    private XMLFilterBox filterbox = null;
    private String filtername = null;
    private String description = null;
    private String mode = "basic";
    private String metriclabel = "Metric:";
    private String metricshow = "Average";
    private String metricof = "Severity";
    private int filtertype = 0;
    private String match = "any";
    /**
     * Index i of field, comparator and value together form one condition; toString indexes all
     * three up to field.length, so comparator and value must be at least as long as field.
     */
    private String[] field = {""};
    private String[] comparator = {""};
    private String[] value = {""};
    /**
     * An empty string marks that no statement is stored; toString then builds the statement from
     * the parts in basic mode.
     */
    private String sql = "";

    public String getFiltername() {
        return filtername;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFiltertype(int type) {
        this.filtertype = type;
    }

    public int getFiltertype() {
        return filtertype;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getMetriclabel() {
        return metriclabel;
    }

    public void setMetriclabel(String metriclabel) {
        this.metriclabel = metriclabel;
    }

    public String getMetricshow() {
        return metricshow;
    }

    public void setMetricshow(String metricshow) {
        this.metricshow = metricshow;
    }

    public String getMetricof() {
        return metricof;
    }

    public void setMetricof(String metricof) {
        this.metricof = metricof;
    }

    public String getMatch() {
        return match;
    }

    public void setMatch(String match) {
        this.match = match;
    }

    public String[] getField() {
        return field;
    }

    /**
     * The array reference is kept as passed, so later changes the caller makes to that array show
     * up in this filter.
     */
    public void setField(String[] field) {
        this.field = field;
    }

    public String[] getComparator() {
        return comparator;
    }

    public void setComparator(String[] comparator) {
        this.comparator = comparator;
    }

    public String[] getValue() {
        return value;
    }

    public void setValue(String[] value) {
        this.value = value;
    }

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public FilterBox getFilterBox() {
        return filterbox;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("Filter[filtername='");
        sb.append(filtername);
        sb.append("'");
        sb.append(", description='");
        sb.append(description);
        sb.append("'");
        sb.append(", Object Server='");
        sb.append(os);
        sb.append("'");
        sb.append(", mode='");
        sb.append(mode);
        sb.append("'");
        sb.append(", metriclabel='");
        sb.append(metriclabel);
        sb.append("'");
        sb.append(", metricshow='");
        sb.append(metricshow);
        sb.append("'");
        sb.append(", metricof='");
        sb.append(metricof);
        sb.append("'");
        // Besides formatting, this call changes state in basic mode: with stored sql the arrays
        // are rebuilt from it.
        String sqlText = sql;
        // In any mode other than "basic", the parts are left out and the stored sql is written
        // unchanged.
        if (mode.equals("basic")) {
            // With no stored sql, the statement shown is built from the parts; otherwise the parts
            // are re-derived from sql, overwriting any set directly.
            if (field.length >= 1 && sql.equals("")){
                // The built statement goes only into the output; sql stays empty, so each call
                // builds it again from the current parts.
                sqlText = Utility.caculateSql(match, field, comparator, value);
            }
            else {
                try {
                    // The result is read by position: 0 is the match word, then the field,
                    // comparator and value arrays in that order.
                    Vector result = Utility.parseSql(sql);
                    match = (String)result.get(0);
                    field = (String[])(String[])result.get(1);
                    comparator = (String[])(String[])result.get(2);
                    value = (String[])(String[])result.get(3);
                    // A new array receives the escaped copies, so the array returned by the parser
                    // is left unchanged.
                    String[] tmpValue = new String[field.length];
                    // Double quotes in values become &quot; so the output can be written inside
                    // XML attribute values.
                    for (int i=0; i<field.length; i++) {
                        tmpValue[i] = value[i];
                        // For example, a value of a"b is stored as a&quot;b.
                        if (tmpValue[i].indexOf("\"") != -1)
                            tmpValue[i] = Utility.replaceString(tmpValue[i], "\"", "&quot;");
                    }
                    value = tmpValue;
                }
                catch (ParseException pe) {
                    LogFile.println("XMLFilter: Advanced SQL Statement '" + sql + "' is invalid - " + pe.getMessage());
                    // A statement that fails to parse yields null instead of a description, so any
                    // caller that prints or concatenates the result must allow for that.
                    return null;
                }
            }
            sb.append(", match='");
            sb.append(match);
            sb.append("'");
            // Each condition adds numbered keys; for example, two conditions give field0,
            // comparator0, value0, then field1, comparator1, value1.
            for (int i=0; i<field.length; i++) {
                sb.append(", field" + i + "='");
                sb.append(field[i]);
                sb.append("'");
                sb.append(", comparator" + i + "='");
                sb.append(comparator[i]);
                sb.append("'");
                sb.append(", value" + i + "='");
                sb.append(value[i]);
                sb.append("'");
            }
        }
        sb.append(", sql='");
        // This is the stored sql, unless it was empty in basic mode and a statement was built from
        // the parts.
        sb.append(sqlText);
        sb.append("'");
        sb.append("]");
        return (sb.toString());
    }
}
