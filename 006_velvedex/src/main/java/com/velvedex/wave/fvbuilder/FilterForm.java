/*
 * Holds the state of a filter-building form: a name and description, metric label and choices,
 * rows kept as parallel field, comparator and value arrays, and a SQL condition string. Field
 * lookups go through the inherited getObjectServer and tableRef, so they follow whichever data
 * source is currently selected. getFieldtype drives the quoting that getValue applies, and
 * getMetricofs uses the same descriptors to offer metric fields. reset restores defaults between
 * requests, validate insists on a name, and getSwapJS emits the page script that refills the field
 * list when another data source is picked.
 */
package com.velvedex.wave.fvbuilder;

import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWRelationalDataSource;
import com.velvedex.ncw.datasource.db.NCWFieldAddress;
import com.velvedex.ncw.datasource.db.NCWFieldDes;
import com.velvedex.wave.utility.LogFile;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

public final class FilterForm extends Form
{
    private String type = "My Filters";
    private String filtername = null;
    private String description = null;
    private String mode = "basic";
    private String metriclabel = "Metric:";
    private String metricshow = "Average";
    private String metricof = "Severity";
    private String match = "any";
    /**
     * Row arrays are parallel, one entry per condition row, and each starts as a single blank row.
     * getValue reads field[i] for every index of value, so field must be at least as long as
     * value.
     */
    private String[] field = new String[] {""};
    private String[] comparator = new String[] {""};
    private String[] value = new String[] {""};
    private String sql = "";
    /**
     * Connectives that setSql strips from the end of the SQL text. The endsWith check is
     * case-sensitive, so a trailing "OR" or "AND" is kept.
     */
    private final static String OR = "or";
    private final static String AND = "and";

    public FilterForm()
    {
    }

    public String getFiltername()
    {
        return filtername;
    }

    public void setFiltername( String name )
    {
        this.filtername = name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription( String description )
    {
        this.description = description;
    }

    public String getMode()
    {
        return mode;
    }

    public void setMode( String mode )
    {
        this.mode = mode;
    }

    public String getMetriclabel()
    {
        return metriclabel;
    }

    public void setMetriclabel( String metriclabel )
    {
        this.metriclabel = metriclabel;
    }

    public String getMetricshow()
    {
        return metricshow;
    }

    public void setMetricshow( String metricshow )
    {
        this.metricshow = metricshow;
    }

    public String getMetricof()
    {
        return metricof;
    }

    public void setMetricof( String metricof )
    {
        this.metricof = metricof;
    }

    public String getMatch()
    {
        return match;
    }

    public void setMatch( String match )
    {
        this.match = match;
    }

    public String[] getField()
    {
        return field;
    }

    /**
     * Returns the same array object as getField, so a change made through either getter is seen by
     * both.
     */
    public String[] getFieldname()
    {
        return field;
    }

    public void setField( String[] field )
    {
        this.field = field;
    }

    public String[] getComparator()
    {
        return comparator;
    }

    public void setComparator( String[] comparator )
    {
        this.comparator = comparator;
    }

    /**
     * Changes value in place and returns it. Each row with a non-blank field costs one descriptor
     * lookup through getFieldtype, and a type of 2 wraps the row's value in single quotes, e.g.
     * abc becomes 'abc'.
     */
    public String[] getValue()
    {
        for ( int i = 0; i < value.length; i++ )
        {
            //Prepend and postpend a ' for String types.
            if ( field[ i ] != null && !"".equals( field[ i ].trim() ) )
                if ( getFieldtype( field[ i ] ) == 2 )
                {
                    // The startsWith check stops repeated calls from quoting an entry twice.
                    if ( !value[ i ].startsWith( "'" ) )
                        value[ i ] = "'" + value[ i ] + "'";
                }
        }

        return value;
    }

    public void setValue( String[] value )
    {
        this.value = value;
    }

    public String getSql()
    {
        return sql;
    }

    /**
     * A null argument leaves the stored SQL unchanged. Trimming happens before the connective is
     * stripped, so "Severity > 3 and " trims to 16 characters, and cutting 3 keeps "Severity > 3 "
     * with its trailing space.
     */
    public void setSql( String sql )
    {
        if ( sql != null )
        {
            sql = sql.trim();

            // Strip a trailing "or" / "and" connective
            if ( sql.endsWith( OR ) )
            {
                int newSqlLength = sql.length() - OR.length();
                this.sql = sql.substring( 0, newSqlLength  );
            }
            else if ( sql.endsWith( AND ) )
            {
                int newSqlLength = sql.length() - AND.length();

                this.sql = sql.substring( 0, newSqlLength  );
            }
            else
                this.sql = sql;
        }
    }

    /**
     * Returns 0 for a blank name, when no descriptor is found, and when the lookup throws; the
     * exception is only logged.
     */
    public int getFieldtype( String field )
    {
        int fieldType = 0;

        if ( "".equals( field.trim() ) )
            return fieldType;

        try
        {
            NCWDataSource objectServer = getObjectServer();
            NCWFieldAddress address =
                    new NCWFieldAddress( tableRef, field );
            NCWFieldDes fieldDes =
                    (( NCWRelationalDataSource )objectServer).getFieldDescriptor( address );

            if ( fieldDes != null )
                fieldType = fieldDes.getFieldType();
        }
        catch ( Exception e )
        {
            LogFile.println( "FilterForm: Error getting the type of field " +
                             field + " - " + e.getMessage() );
        }

        return fieldType;
    }

    /**
     * getFieldnames puts a blank entry at index 0, so the loop starts at 1 to skip it. Only fields
     * whose descriptor type is 0, 1 or 6 are kept, in the order getFieldnames gives. Any exception
     * yields a single blank entry instead.
     */
    public String[] getMetricofs()
    {
        Vector ms = new Vector();

        try
        {
            String[] fieldnames = getFieldnames();
            NCWDataSource objectServer = getObjectServer();

            for ( int n = 1; n < fieldnames.length; n++ )
            {
                NCWFieldAddress address =
                        new NCWFieldAddress( tableRef, fieldnames[ n ] );
                NCWFieldDes fieldDes =
                        (( NCWRelationalDataSource )objectServer).getFieldDescriptor( address );

                if ( fieldDes != null )
                {
                    int fieldType = fieldDes.getFieldType();

                    // Only add "countable" fields
                    if (( fieldType == 0 ) ||
                        ( fieldType == 1 ) ||
                        ( fieldType == 6 ))
                    {
                        ms.add( fieldnames[ n ] );
                    }
                }
            }

            return ( String[] )ms.toArray( new String[ ms.size() ] );
        }
        catch ( Exception e )
        {
            LogFile.println( "FilterForm: Error getting metricof " +
                             e.getMessage() );
        }

        return new String[] {""};
    }

    public String[] getComparators()
    {
        return Constants.COMPARATORS;
    }

    public String[] getStringComparators()
    {
        return Constants.STRING_COMPARATORS;
    }

    public String[] getMetricshows()
    {
        return Constants.METRICSHOWS;
    }

    /**
     * Passing null as usedFields and an empty suffix declares one array of every field per data
     * source. The swap functions target form filterForm, select os and element field, with empty
     * names for the sort list.
     */
    public String getSwapJS()
    {
        StringBuffer sb = new StringBuffer();

        sb.append( getDataSourceScript( null, "" ) );
        sb.append( getDataSourceSwapScript( "filterForm",
                                            "os",
                                            "field",
                                            "",
                                            "field",
                                            "" ) );
        return sb.toString();
    }

    /**
     * mode is set to basic just above, so the row arrays are always reset to a single blank row.
     */
    public void reset( ActionMapping mapping, HttpServletRequest request )
    {
        type = "My Filters";
        copytouser = null;
        copytoglobal = null;
        action = null;
        filtername = null;
        description = null;
        os = defaultOs;
        mode = "basic";
        metriclabel = "Metric:";
        metricshow = "Average";
        metricof = "Severity";

        if ( mode.equals( "basic" ) )
        {
            match = "any";
            field = new String[] {""};
            comparator = new String[] {""};
            value = new String[] {""};
        }

        sql = "";
        selectedacls = new String[ 0 ];
        selectedusers = new String[ 0 ];
        selectedglobal = new String[ 0 ];
    }

    /**
     * The action is read from the request parameter, not from the action field. With no parameter
     * nothing is checked, and Delete skips the name check. An empty or null name adds an error
     * under the filtername key.
     */
    public ActionErrors validate( ActionMapping mapping,
                                  HttpServletRequest request )
    {
        ActionErrors errors = new ActionErrors();
        String act = request.getParameter( "action" );

        if (( act != null ) && !act.equals( "Delete" ) )
        {
            if (( filtername == null ) ||
                ( filtername.length() < 1 ) )
            {
                errors.add( "filtername", new ActionError(
                        "error.filtername.required" ) );
            }
        }

        return errors;
    }
}
