package com.velvedex.wave.fvbuilder;

import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.NCWRelationalDataSource;
import com.velvedex.ncw.datasource.db.NCWFieldAddress;
import com.velvedex.ncw.datasource.db.NCWFieldDes;
import com.velvedex.ncw.datasource.db.NCWTableReference;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.apache.struts.action.ActionForm;

public class Form extends ActionForm
{
    protected String type = null;
    protected NCWDataSourceFactory ncwDataSourceFactory =
            NCWDataSourceFactory.getInstance();
    protected String defaultOs = ncwDataSourceFactory.getDefaultDataSource().getName();
    protected String os = defaultOs;
    protected String[] selectedacls = new String[ 0 ];
    protected String[] selectedusers = new String[ 0 ];
    protected String[] selectedglobal = new String[ 0 ];
    protected String copytouser = null;
    protected String copytoglobal = null;
    protected String action = null;
    protected NCWTableReference tableRef = new NCWTableReference( "alerts", "status" );

    public String getType()
    {
        return type;
    }

    public void setType( String type )
    {
        this.type = type;
    }

    public String getOs()
    {
        return os;
    }

    public void setOs( String os )
    {
        this.os = os;
    }

    public String getCopytouser()
    {
        return copytouser;
    }

    public void setCopytouser( String name )
    {
        this.copytouser = name;
    }

    public String getCopytoglobal()
    {
        return copytoglobal;
    }

    public void setCopytoglobal( String name )
    {
        this.copytoglobal = name;
    }

    public String[] getSelectedusers()
    {
        return selectedusers;
    }

    public void setSelectedusers( String[] users )
    {
        this.selectedusers = users;
    }

    public String[] getSelectedacls()
    {
        return selectedacls;
    }

    public void setSelectedacls( String[] acls )
    {
        this.selectedacls = acls;
    }

    public String[] getSelectedglobal()
    {
        return selectedglobal;
    }

    public void setSelectedglobal( String[] selectedglobal )
    {
        this.selectedglobal = selectedglobal;
    }

    public String getAction()
    {
        return action;
    }

    public void setAction( String action )
    {
        this.action = action;
    }

    public String[] getOsnames()
    {
        Vector result = new Vector();

        Set e = ncwDataSourceFactory.getDataSources().keySet();
        Iterator it = e.iterator();

        while ( it.hasNext() )
        {
            String osName = ( String )it.next();
            result.add( osName );
        }

        return ( String[] )result.toArray( new String[ result.size() ] );
    }

    public NCWDataSource getObjectServer()
    {
        NCWDataSource objectServer = null;

        try
        {
            objectServer = ncwDataSourceFactory.getDataSource( os );
        }
        catch ( Exception e )
        {
            LogFile.println( "Form: Error getting OS " + os +
                             ", setting it to default " + defaultOs );

            try
            {
                objectServer = ncwDataSourceFactory.getDefaultDataSource();
            }
            catch ( Exception ie )
            {
                LogFile.println( "Form: Error getting default OS " +
                                 ie.getMessage() );
            }
        }

        return objectServer;
    }

    public String[] getFieldnames()
    {
        NCWRelationalDataSource objectServer =
                ( NCWRelationalDataSource )getObjectServer();

        try
        {
            String[] fieldNames =
                    Utility.sortStringArray( objectServer.getFieldNames( tableRef ) );

            String[] result = new String[ fieldNames.length + 1 ];

            result[ 0 ] = "";

            for ( int i = 0; i < fieldNames.length; i++ )
                result[ i + 1 ] = fieldNames[ i ];

            return result;
        }
        catch ( Exception ie )
        {
            LogFile.println( "Form: Error getting fields from OS " +
                             objectServer.getName() + " - " + ie.getMessage() );

            return new String[] {""};
        }
    }

    /**
     * The method which provides a list of field information objects for the
     * current Data Source (Object Server).  Each such field information is an
     * object of type 'com.velvedex.wave.fvbuilder.OSFieldDesc'.
     *
     * @return The array of field information objects.
     */
    public OSFieldDesc[] getOsFieldDescs()
    {
        NCWDataSource objectServer = getObjectServer();
        NCWRelationalDataSource dataSource = ( NCWRelationalDataSource )objectServer;
        String[] fieldNames =null;
        OSFieldDesc[] fieldDescs =null;
        NCWFieldDes fd =null;

        try
        {
            fieldNames = Utility.sortStringArray( dataSource.
                                                    getFieldNames( tableRef  ) );
            fieldDescs =new OSFieldDesc[ fieldNames.length ];

            for ( int i = 0; i < fieldNames.length; i++ )
            {
                NCWFieldAddress address = new NCWFieldAddress(
                    tableRef, fieldNames[ i ] );
                fd =dataSource.getFieldDescriptor ( address );
                fieldDescs[ i ] =new OSFieldDesc();
                fieldDescs[ i ].setFieldType( fd.getFieldType() );
                fieldDescs[ i ].setDisplayName( fieldNames[ i ] );
                fieldDescs[ i ].setFieldName( fieldNames[ i ] );
            }
        }
        catch ( Exception ie)
        {
            LogFile.println( "Form: Error getting fields from OS " +
                             ((NCWDataSource)dataSource).getName() +
                             " - " + ie.getMessage() );

        }

        return fieldDescs;
    }

    public int getNumOfObjectServers()
    {
        return ncwDataSourceFactory.getDataSources().size();
    }

    /**
     * Builds Javascript that declares, for each ObjectServer, an array of the
     * fields of that ObjectServer which are not already in use.
     *
     * @param usedFields The fields which are already in use and so are left
     *                   out of the arrays; may be null.
     * @param sort       The string appended to the name of each ObjectServer
     *                   to form the array variable name, so that the
     *                   'Sorted By' lists can be told apart from the 'Fields'
     *                   lists.  Typically either the empty string or '_sort'.
     * @return The Javascript array declarations.
     */
    public String getDataSourceScript( String[] usedFields, String sort )
    {
        StringBuffer sb = new StringBuffer();
        String[] osNames = getOsnames();

        for ( int s = 0; s < osNames.length; s++ )
        {
            try
            {
                NCWRelationalDataSource osConn =
                        ( NCWRelationalDataSource )ncwDataSourceFactory.getDataSource(
                        osNames[ s ] );

                String[] fields = unusedFields( usedFields,
                                                osConn.getFieldNames( tableRef ) );
                sb.append( "\nvar " );
                sb.append( osNames[ s ] + sort );
                sb.append( "= new Array (" );

                for ( int i = 0; i < fields.length; i++ )
                {
                    sb.append( "new Array(\"" );
                    sb.append( fields[ i ] );
                    sb.append( "\",\"" );
                    sb.append( fields[ i ] );
                    sb.append( "\")" );

                    if ( i != fields.length - 1 )
                        sb.append( "," );
                }

                sb.append( ");\n" );
            }
            catch ( Exception ex )
            {
                if ( Utility.debug() )
                    LogFile.println( "Form: Error getting datasource script - " +
                                     ex.getMessage() );
            }
        }

        return sb.toString();
    }

    /**
     * Builds the Javascript functions which refill the field and sort field
     * select lists when another ObjectServer is chosen.
     *
     * @param formName            The name of the HTML form.
     * @param selectOSName        The name of the ObjectServer select element.
     * @param selectFieldName     The name of the field select element.
     * @param selectSortFieldName The name of the sort field select element.
     * @param selectFieldId       The id of the field select element.
     * @param selectSortFieldId   The id of the sort field select element.
     * @return The Javascript functions.
     */
    public String getDataSourceSwapScript( String formName,
                                           String selectOSName,
                                           String selectFieldName,
                                           String selectSortFieldName,
                                           String selectFieldId,
                                           String selectSortFieldId )
    {
        StringBuffer sb = new StringBuffer();
        sb.append( "\nfunction swapOptions()" );
        sb.append( "\n{" );
        sb.append( "\nvar index = document.forms[ \"" + formName + "\" ].elements[ \"" + selectOSName + "\" ].options.selectedIndex;" );
        sb.append( "\nvar the_array_name = document.forms[ \"" + formName + "\" ].elements[ \"" + selectOSName + "\" ].options[ index ].value;" );
        sb.append( "\nvar the_array_name_sort = the_array_name + \"_sort\" ;" );
        sb.append( "\nvar numbers_select = window.document.forms[\"" + formName + "\"].elements[\"" + selectFieldName + "\"];" );
        sb.append( "\nvar numbers_select_sort = window.document.forms[\"" + formName + "\"].elements[\"" + selectSortFieldName + "\"];" );
        sb.append( "\nvar the_array = eval(the_array_name);" );
        sb.append( "\nvar the_array_sort = eval(the_array_name_sort);" );
        sb.append( "\nsetOptionText(the_array);" );
        sb.append( "\nsetSortOptionText(the_array_sort);" );
        sb.append( "\n}" );

        sb.append( "\nfunction setOptionText(the_array)" );
        sb.append( "\n{" );
        sb.append( "\ndocument.getElementById( \"" + selectFieldId + "\" ).length = the_array.length;" );
        sb.append( "\nfor (loop=0; loop < the_array.length; loop++)" );
        sb.append( "\n{" );
        sb.append( "\ndocument.getElementById( \"" + selectFieldId + "\" ).options[loop].text = the_array[loop][0];" );
        sb.append( "\ndocument.getElementById( \"" + selectFieldId + "\" ).options[loop].value = the_array[loop][1];" );
        sb.append( "\n}" );
        sb.append( "\n}" );

        sb.append( "\nfunction setSortOptionText(the_array_sort)" );
        sb.append( "\n{" );
        sb.append( "\ndocument.getElementById( \"" + selectSortFieldId + "\" ).length = the_array_sort.length;" );
        sb.append( "\nfor (loop=0; loop < the_array_sort.length; loop++)" );
        sb.append( "\n{" );
        sb.append( "\ndocument.getElementById( \"" + selectSortFieldId + "\" ).options[loop].text = the_array_sort[loop][0];" );
        sb.append( "\ndocument.getElementById( \"" + selectSortFieldId + "\" ).options[loop].value = the_array_sort[loop][1];" );
        sb.append( "\n}" );
        sb.append( "\n}" );

        return sb.toString();
    }

    /**
     * Method which determines the difference between the two arrays of fields
     * given.
     *
     * @param usedFields      The array of used fields.
     * @param availableFields The array of available fields.
     * @return The String[] representation of the unused fields.  Those in
     *         the array of available fields are not in the array of used
     *         fields.
     */
    protected String[] unusedFields( String[] usedFields,
                                     String[] availableFields )
    {
        List unusedFieldNames = new ArrayList();

        if ( usedFields != null )
            Arrays.sort( usedFields );

        if ( availableFields != null )
            Arrays.sort( availableFields );

        for ( int i = 0; i < availableFields.length; i++ )
        {
            if (( usedFields == null ) ||
                ( usedFields.length == 0 ) ||
                ( Arrays.binarySearch( usedFields, availableFields[ i ] ) < 0 ) )
                unusedFieldNames.add( availableFields[ i ] );
        }

        return ( String[] )( unusedFieldNames.toArray( new String[ unusedFieldNames.size() ] ) );
    }
}
