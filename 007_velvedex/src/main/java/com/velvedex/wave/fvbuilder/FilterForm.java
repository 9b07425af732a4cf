/*
 * Holds the state of the filter builder form and shapes user input before it is used. getValue
 * quotes the values of string-typed fields, using getFieldtype to ask the relational data source
 * for each field's type through the inherited table reference. setSql trims the SQL and removes a
 * trailing "or" or "and". getMetricofs lists the fields whose type is 0, 1 or 6. reset restores
 * every default, taking the metric label and metric choices from FilterBuilderUtility for the
 * request's locale. validate requires a filter name for every action except "Delete".
 */
package com.velvedex.wave.fvbuilder;

import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWRelationalDataSource;
import com.velvedex.ncw.datasource.db.NCWFieldAddress;
import com.velvedex.ncw.datasource.db.NCWFieldDes;
import com.velvedex.wave.utility.LogFile;

import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

/**
 *
 * ActionForm for the Filter objects used in the Filter Builder.
 *
 *
 */

public final class FilterForm extends Form {
    private String type = "My Filters";
    private String filtername = null;
    private String description = null;
    private String mode = "basic";
    private int filtertype=Filter.USER_FILTER_TYPE;
    /**
     * Starting text only; reset replaces it with the translated label.
     */
    private String metriclabel = "Metric:";
    private String metricshow = "Average";
    /**
     * Stays null until reset fills it with the cached, translated metric list.
     */
    private List metricshows;
    private String metricof = "Severity";
    private String match = "any";
    /**
     * Each condition array starts with one empty entry, which gives one blank condition row.
     */
    private String[] field = {""};
    private String[] comparator = {""};
    private String[] value = {""};
    private String sql = "";

    /**
     * Suffixes that setSql strips from the end of the SQL text.
     */
    private final static String OR="or";

    private final static String AND="and";


    public String getFiltername() {
        return (this.filtername);
    }

    public void setFiltername(String filtername) {
        this.filtername = filtername;
    }

    public String getDescription() {
        return (description);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getFiltertype() {
        return (filtertype);
    }

    public void setFiltertype(int filtertype) {
        this.filtertype = filtertype;
    }

    public String getMode() {
        return (this.mode);
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getMetriclabel() {
        return (this.metriclabel);
    }

    public void setMetriclabel(String metriclabel) {
        this.metriclabel = metriclabel;
    }

    public String getMetricshow() {
        return (this.metricshow);
    }

    public void setMetricshow(String metricshow) {
        this.metricshow = metricshow;
    }

    public String getMetricof() {
        return (this.metricof);
    }

    public void setMetricof(String metricof) {
        this.metricof = metricof;
    }

    public String getMatch() {
        return (this.match);
    }

    public void setMatch(String match) {
        this.match = match;
    }

    public String[] getField() {
        return (this.field);
    }

    /**
     * Returns the same array as getField, so the conditions can also be read under the name
     * "fieldname".
     */
    public String[] getFieldname() {
        return (this.field);
    }

    public void setField(String[] field) {
        this.field = field;
    }

    public String[] getComparator() {
        return (this.comparator);
    }

    public void setComparator(String[] comparator) {
        this.comparator = comparator;
    }

    /**
     * Changes the stored array in place and expects field to be at least as long as value.
     * Example: field {"Node"} of type 2 with value {"abc"} gives {"'abc'"}; a second call leaves
     * it as it is because it already starts with a quote.
     */
    public String[] getValue() {
        //values of string fields (type 2) have to be surrounded with ''
        for (int i = 0; i < this.value.length; i++) {
            if ((this.field[i] != null) &&
                    !"".equals(this.field[i].trim())) {
                if (getFieldtype(this.field[i]) == 2) {
                    if (!this.value[i].startsWith("'")) {
                        this.value[i] = "'" + this.value[i] + "'";
                    }
                }
            }
        }

        return (this.value);
    }

    public void setValue(String[] value) {
        this.value = value;
    }

    public String getSql() {
        return (this.sql);
    }

    public void setSql(String sql) {
        // A null argument keeps the previous SQL.
        if (sql != null) {
            sql = sql.trim();

            // Only one suffix is removed, and the space before it stays: "Severity > 3 and " is
            // trimmed to 16 characters, and cutting 3 leaves "Severity > 3 ".
            if (sql.endsWith(this.OR)) {
                int newSqlLength = sql.length() - this.OR.length();
                this.sql = sql.substring(0, newSqlLength);
            } else {
                if (sql.endsWith(this.AND)) {
                    int newSqlLength = sql.length() - this.AND.length();
                    this.sql = sql.substring(0, newSqlLength);
                } else
                    this.sql = sql;
            }
        }
    }
    /** Returns the type of a field.**/

    public int getFieldtype(String fieldname) {
        // 0 is returned for a blank name, when the data source has no descriptor for the field,
        // and when the lookup throws.
        int fieldType = 0;
        if("".equals(fieldname.trim())) return(fieldType);
        try {
            // Any failure, including the data source not being relational, is caught below and
            // logged.
            NCWDataSource dataSource = getObjectServer();
            NCWFieldAddress address = new NCWFieldAddress(tableRef,
                    fieldname);
            NCWFieldDes fieldDes =
                ((NCWRelationalDataSource) dataSource).getFieldDescriptor(address);
            if (fieldDes != null)
                fieldType = fieldDes.getFieldType();
        }
        catch (Exception e) {
            LogFile.println("FilterForm: Error getting the type of field " +
                            fieldname + " - " + e.getMessage());
        }
        return (fieldType);
    }

    /** Returns all fields of type 0, 1 or 6.**/
    public String[] getMetricofs() {
        Vector ms = new Vector();

        try {

            String[] fieldnames = getFieldnames();
            NCWDataSource obj = getObjectServer();
            NCWFieldDes fieldDes;
            int fieldType, n;
            // Starts at index 1, so the first name from getFieldnames is never offered as a metric
            // field.
            for (n = 1; n < fieldnames.length; n++) {
                NCWFieldAddress address = new NCWFieldAddress(tableRef,
                        fieldnames[n]);
                fieldDes =
                    ((NCWRelationalDataSource) obj).getFieldDescriptor(address);
                if (fieldDes != null) {
                    fieldType = fieldDes.getFieldType();
                    if (fieldType == 0
                            || fieldType == 1
                            || fieldType == 6)
                        ms.add(fieldnames[n]);
                }
            }
            // Can be empty when no field matches; only a failure gives the single empty entry
            // below.
            return ((String[]) ms.toArray(new String[ms.size()]));

        }
        catch (Exception e) {
            LogFile.println("FilterForm: Error getting metricof " +
                            e.getMessage());
        }
        return (new String[]{""});
    }

    public String[] getComparators() {
        return (Constants.COMPARATORS);
    }

    public String[] getStringComparators() {
        return (Constants.STRING_COMPARATORS);
    }

    /** Returns a list of labels and names for metricshow **/


    public java.util.List getMetricshows() {
        return (this.metricshows);
    }


    /**
     * Joins the form's data source script with a swap script for "filterForm" that ties the "os"
     * control to the "field" controls.
     */
    public String getSwapJS() {
        StringBuffer sb = new StringBuffer();
        sb.append(getDataSourceScript(null, ""));
        sb.append(getDataSourceSwapScript("filterForm",
                                          "os",
                                          "field",
                                          "",
                                          "field",
                                          ""));

        return (sb.toString());
    }

    /** Resets the form to it original state before deserializing
     * include the part for creating of copy or filter to user or global db **/

    public void reset(ActionMapping mapping, HttpServletRequest request) {
     this.type = "My Filters";
     this.copytouser = null;
     this.copytoglobal = null;
     this.action = null;
     this.filtername = null;
     this.description = null;
     this.os = defaultOs;
     this.mode = "basic";
     // Translated for the request's locale, so the default label follows the user's language.
     this.metriclabel =
         FilterBuilderUtility.getInstance().getDefaultMetricLabel(request);
     this.metricshow = "Average";
     this.metricof = "Severity";
     // The list comes from the utility's cache and is the same object for every form with this
     // locale.
     this.metricshows =
         FilterBuilderUtility.getInstance().getMetricValues(request);
     // mode was set to "basic" just above, so the condition arrays are cleared to one blank row
     // here.
     if (this.mode.equals("basic")) {
         this.match = "any";
         this.field = new String[] {
                      ""};
         this.comparator = new String[] {
                           ""};
         this.value = new String[] {
                      ""};
         }
         this.sql = "";

     // Selections are cleared to empty arrays, not null.
     this.selectedacls = new String[0];
     this.selectedusers = new String[0];
     this.selectedglobal = new String[0];
    }

    /** Validates the form.  Check if the filterName is not empty for
     * creating of the Filter
     * @param mapping The mapping used to select this instance
     * @param request The servlet request we are processing
     */
    public ActionErrors validate(ActionMapping mapping,
                                 HttpServletRequest request) {
        ActionErrors errors = new ActionErrors();
        // With no "action" parameter nothing is checked. Example: action "Save" with an empty
        // filtername adds error.filtername.required under "filtername".
        String act = request.getParameter("action");
        if(act != null && !act.equals("Delete"))
        {
          if(this.filtername ==null || filtername.length() <1)
              errors.add("filtername",
                         new ActionError("error.filtername.required"));
        }
        return (errors);
    }


}
