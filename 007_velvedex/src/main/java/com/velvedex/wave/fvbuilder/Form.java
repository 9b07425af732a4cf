/*
 * Struts form bean that holds a filter page's selections (type, copy targets, selected ACLs, users
 * and global entries, action, object server name) and feeds the page its lists of data sources and
 * field names. Before getFieldnames or getOsFieldDescs reads field names, it starts a
 * PerfEvalThread that sends a probe query and waits at most treshold milliseconds; unless the
 * probe has reported fine by then, an empty field list is used. getDataSourceScript and
 * getDataSourceSwapScript emit JavaScript: per-source arrays of unused field names, and functions
 * that refill two select elements from those arrays when the chosen source changes. A source name
 * that cannot be resolved falls back to the factory's default source.
 */
package com.velvedex.wave.fvbuilder;

import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceException;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.NCWRelationalDataSource;
import com.velvedex.ncw.datasource.NCWSimpleSQLQueryRequest;
import com.velvedex.ncw.datasource.NCWUnknownQueryTypeException;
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
  protected NCWDataSourceFactory ncwDataSourceFactory = NCWDataSourceFactory.
      getInstance();
  /**
   * Read once per form instance; objName and os both start as this default name, so an unset
   * selection resolves to the default source.
   */
  protected String defaultOs = ncwDataSourceFactory.getDefaultDataSource().
      getName();
  protected String objName = defaultOs;
  protected String os = defaultOs;
  protected String[] selectedacls = new String[ 0 ];
  protected String[] selectedusers = new String[ 0 ];
  protected String[] selectedglobal = new String[ 0 ];
  protected String copytouser = null;
  protected String copytoglobal = null;
  protected String action = null;
  /**
   * Table whose field names every lookup in this class uses: getFieldnames, getOsFieldDescs and
   * getDataSourceScript.
   */
  protected NCWTableReference tableRef = new NCWTableReference("alerts","status");
  private static final String OS_PERF_SLOW = "slow";
  private static final String OS_PERF_FINE = "fine";
  /**
   * Milliseconds passed to Thread.join when waiting for the probe query.
   */
  private int treshold = 3000;

  public String getType()
  {
    return type;
  }

  public void setType( String type )
  {
    this.type = type;
  }

  public String getCopytouser()
  {
    return this.copytouser;
  }

  public void setCopytouser( String name )
  {
    this.copytouser = name;
  }

  public String getCopytoglobal()
  {
    return this.copytoglobal;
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
    selectedusers = users;
  }

  public String[] getSelectedacls()
  {
    return this.selectedacls;
  }

  public void setSelectedacls( String[] acls )
  {
    this.selectedacls = acls;
  }

  public String[] getSelectedglobal()
  {
    return this.selectedglobal;
  }

  public void setSelectedglobal( String[] selectedglobal)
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

  public String getOs()
  {
    return os;
  }

  public void setOs( String os )
  {
    this.os = os;
  }

  /**
   * Resolves the source named by os. Any exception falls back to the factory default. If that also
   * fails, null is returned and only a log line records it.
   */
  public NCWDataSource getObjectServer()
  {
    NCWDataSource obj = null;
    try
    {
      obj =  ncwDataSourceFactory.getDataSource(os);
    }
    catch ( Exception e )
    {
      LogFile.println("Form: Error getting OS "+os+", setting it to default "+defaultOs);
      try
      {
        obj = ncwDataSourceFactory.getDefaultDataSource();
      }
      catch ( Exception ie )
      {
        LogFile.println("Form: Error getting default OS "+ie.getMessage());
      }
    }
    return obj;
  }

  /**
   * Returns a blank entry plus the sorted field names of the os source, then sorts the whole array
   * again. For example, fields {"b","a"} become {"a","b"}, then {"","a","b"} before the final
   * sort. If the probe is not fine within treshold, or any exception occurs, the result is just
   * {""}.
   */
  public String[] getFieldnames() {
    NCWRelationalDataSource obj = ( NCWRelationalDataSource )
        getObjectServer();

    String perfEval = OS_PERF_SLOW;
    PerfEvalThread checkResponseTime = new PerfEvalThread( obj );
    checkResponseTime.start();
    try
    {
      // join returns after treshold ms even if the probe is still running. The thread is not
      // stopped; its late result is simply not consulted.
      checkResponseTime.join( treshold );
    }
    catch ( InterruptedException e )
    {
      Utility.debug( 2, "Thread " + checkResponseTime.getName() +
                     "exception: " + e.getMessage() );
    }
    // A probe that has not yet finished has not set fine, so the field list below is left empty.
    perfEval = checkResponseTime.getResponseEval();

    try
    {
      String[] fieldNames;
      if (!perfEval.equals(OS_PERF_FINE))
      {
        fieldNames = new String[0];
      }
      else
      {
        fieldNames = Utility.sortStringArray(obj.getFieldNames(tableRef));
      }
      // One extra slot so index 0 can hold the blank entry ahead of the real names.
      String[] result = new String[ fieldNames.length + 1 ];
      result[ 0 ] = "";
      for ( int i = 0; i < fieldNames.length; i++ )
      {
        result[ i + 1 ] = fieldNames[ i ];
      }
      return Utility.sortStringArray(result);
    }
    catch ( Exception ie )
    {
      LogFile.println(
          "Form: Error getting fields from OS "+obj.getName()+" - "+ie.getMessage());
      return new String[]
          { "" };
    }
  }

  public void setObjName(String objName)
  {
    this.objName = objName;
  }

  /**
   * Uses objName rather than os to choose the source. It builds one OSFieldDesc per field, with
   * display name and field name both set to the raw field name and the type taken from the
   * source's field descriptor. If a descriptor lookup throws partway, the array is returned with
   * later slots left null. If the failure comes before the array is created, null is returned.
   */
  public OSFieldDesc[] getOsFieldDescs()
  {
    // This initial assignment is always replaced: either by the named source or, if that lookup
    // throws, by the default again.
    NCWRelationalDataSource ds =
        (NCWRelationalDataSource) ncwDataSourceFactory.getDefaultDataSource();
    try
    {
      ds = (NCWRelationalDataSource) ncwDataSourceFactory.getDataSource(objName);
    }
    catch(Exception e)
    {
      ds = (NCWRelationalDataSource) ncwDataSourceFactory.getDefaultDataSource();
    }
    String[] fieldNames = null;
    OSFieldDesc[] fieldDescs = null;
    NCWFieldDes fd=null;

    String perfEval = OS_PERF_SLOW;
    PerfEvalThread checkResponseTime = new PerfEvalThread(ds);
    checkResponseTime.start();
    try
    {
      checkResponseTime.join(treshold);
    }
    catch ( InterruptedException e )
    {
      Utility.debug( 2, "Thread " + checkResponseTime.getName() +
                     "exception: " + e.getMessage() );
    }
    perfEval = checkResponseTime.getResponseEval();

    try
    {
      if (!perfEval.equals(OS_PERF_FINE))
      {
        fieldNames = new String[0];
      }
      else
      {
        fieldNames = Utility.sortStringArray(ds.getFieldNames(tableRef));
      }
      fieldDescs = new OSFieldDesc[ fieldNames.length ];

      for ( int i = 0; i < fieldNames.length; i++ )
      {
        NCWFieldAddress address = new NCWFieldAddress(tableRef,fieldNames[i]);
        fd = ds.getFieldDescriptor(address);

        fieldDescs[ i ] = new OSFieldDesc();
        fieldDescs[ i ].setFieldType(fd.getFieldType());
        fieldDescs[ i ].setDisplayName( fieldNames[ i ] );
        fieldDescs[ i ].setFieldName( fieldNames[ i ] );
      }
    }
    catch(Exception ie)
    {
      LogFile.println(
          "Form: Error getting fields from OS "+ds.getName()+" - "+ie.getMessage());
    }
    return fieldDescs;
  }

  /**
   * Collects the keys of the factory's data-source map and returns them sorted. These names are
   * also the JavaScript variable prefixes used by getDataSourceScript.
   */
  public String [] getOsnames()
  {
    Vector result = new Vector();
    Set e = ncwDataSourceFactory.getDataSources().keySet();

    for(Iterator it = e.iterator();it.hasNext();)
    {
      String osName = (String) it.next();
      result.add(osName);
    }
    return Utility.sortStringArray ((String[]) result.toArray(new String[result.size()]));
  }

  public int getNumOfObjectServers()
  {
    return ncwDataSourceFactory.getDataSources().size();
  }

  /**
   * For each source emits "var <name><sort>= new Array (...)" whose elements are two-element
   * [text, value] arrays, both holding a field name not in usedFields. For example, source "S1",
   * sort "_sort", fields {"A","B"} and used {"B"} give var S1_sort= new Array (new
   * Array("A","A"));. A source that throws is skipped and logged only when debugging is on.
   */
  public String getDataSourceScript(String[] usedFields, String sort)
  {
    StringBuffer sb = new StringBuffer();

    String[] osNames = getOsnames();

    for ( int s = 0; s < osNames.length; s++ )
    {
      try
      {
        NCWRelationalDataSource osConn =
            (NCWRelationalDataSource) ncwDataSourceFactory.getDataSource(osNames[
            s]);
        String[] fields = unusedFields(usedFields,osConn.getFieldNames(tableRef));
        sb.append("\nvar ");
        sb.append(osNames[s]+sort);
        sb.append("= new Array (");
        for ( int i = 0; i < fields.length; i++ )
        {
          sb.append( "new Array(\"" );
          sb.append( fields[ i ] );
          sb.append( "\",\"" );
          sb.append( fields[ i ] );
          sb.append( "\")" );
          if ( i != fields.length - 1 )
          {
            sb.append( "," );
          }
        }
        sb.append( ");\n" );
      }
      catch ( Exception ex )
      {
        if(Utility.debug())
        {
          LogFile.println("Form: Error getting datasource script - "+ex.getMessage());
        }
      }
    }
    return sb.toString();
  }

  /**
   * swapOptions reads the selected value of the source select and evals it, and it with "_sort"
   * appended, as global variable names. Those variables must already exist, as produced by
   * getDataSourceScript with sort "" and "_sort". setOptionText and setSortOptionText resize the
   * selects found by id and copy element [0] into each option's text and [1] into its value.
   */
  public String getDataSourceSwapScript(String formName,String selectOSName,String selectFieldName,String selectSortFieldName,String selectFieldId,String selectSortFieldId)
  {
    StringBuffer sb = new StringBuffer();
    sb.append( "\nfunction swapOptions()" );
    sb.append( "\n{" );

    sb.append( "\nvar index = document.forms[ \"" + formName + "\" ].elements[ \"" +selectOSName + "\" ].options.selectedIndex;" );
    sb.append( "\nvar the_array_name = document.forms[ \"" + formName + "\" ].elements[ \"" +selectOSName + "\" ].options[ index ].value;" );
    sb.append(
        "\nvar the_array_name_sort = the_array_name + \"_sort\" ;" );
    sb.append(
        "\nvar numbers_select = window.document.forms[\""+formName+"\"].elements[\""+selectFieldName+"\"];" );
    sb.append(
        "\nvar numbers_select_sort = window.document.forms[\""+formName+"\"].elements[\""+selectSortFieldName+"\"];" );
    sb.append( "\nvar the_array = eval(the_array_name);" );
    sb.append( "\nvar the_array_sort = eval(the_array_name_sort);" );
    sb.append( "\nsetOptionText(the_array);" );
    sb.append( "\nsetSortOptionText(the_array_sort);" );
    sb.append( "\n}" );

    sb.append( "\nfunction setOptionText(the_array)" );
    sb.append( "\n{" );
    sb.append( "\ndocument.getElementById( \""+selectFieldId+"\" ).length = the_array.length;" );
    sb.append( "\nfor (loop=0; loop < the_array.length; loop++)" );
    sb.append( "\n{" );
    sb.append(  "\ndocument.getElementById( \""+selectFieldId+"\" ).options[loop].text = the_array[loop][0];");
    sb.append( "\ndocument.getElementById( \""+selectFieldId+"\" ).options[loop].value = the_array[loop][1];" );
    sb.append( "\n}" );
    sb.append( "\n}" );

    sb.append( "\nfunction setSortOptionText(the_array_sort)" );
    sb.append( "\n{" );
    sb.append(  "\ndocument.getElementById( \""+selectSortFieldId+"\" ).length = the_array_sort.length;" );
    sb.append( "\nfor (loop=0; loop < the_array_sort.length; loop++)" );
    sb.append( "\n{" );
    sb.append( "\ndocument.getElementById( \""+selectSortFieldId+"\" ).options[loop].text = the_array_sort[loop][0];" );
    sb.append( "\ndocument.getElementById( \""+selectSortFieldId+"\" ).options[loop].value = the_array_sort[loop][1];" );
    sb.append( "\n}" );
    sb.append( "\n}" );

    return sb.toString();
  }

  /**
   * Both arrays are sorted in place, so the caller's arrays are reordered. The result keeps the
   * available names that are absent from usedFields, in sorted order. A null or empty usedFields
   * returns all available names.
   */
  protected String[] unusedFields(String[] usedFields, String[] availableFields)
  {
    List unusedFieldNames = new ArrayList();
    if(usedFields != null)
    {
      // Arrays.binarySearch below is only correct on a sorted array, which is why this sort is
      // needed.
      Arrays.sort(usedFields);
    }
    if(availableFields != null)
    {
      Arrays.sort(availableFields);
    }
    for(int i = 0; i<availableFields.length; i++)
    {
      if(usedFields == null || usedFields.length ==0 || Arrays.binarySearch(usedFields,availableFields[i]) < 0)
      {
        unusedFieldNames.add(availableFields[i]);
      }
    }
    return (String[])unusedFieldNames.toArray(new String[unusedFieldNames.size()]);
  }




  /**
   * Sends a light query to the data source to judge whether it responds.
   */
  public class PerfEvalThread extends Thread
  {
    /**
     * Holds OS_PERF_SLOW or OS_PERF_FINE once run starts. It is still null before that and is read
     * by the waiting request thread.
     */
    private String responseEval;

    private NCWRelationalDataSource dataSource;

    public PerfEvalThread(NCWRelationalDataSource dataSource)
    {
      this.dataSource = dataSource;
    }

    /**
     * Simple getter method to grab the response evaluation of the
     * data source
     *
     * @return responseEval
     */
    public String getResponseEval()
    {
      return responseEval;
    }

    /**
    * overridden method for Thread class
    */
    public void run() {
      try
      {
        // Set to slow first, so a query that hangs or throws leaves slow as the visible answer.
        responseEval = OS_PERF_SLOW;
        dataSource.doQuery(new NCWSimpleSQLQueryRequest("get prop ServerMajorRel;"));
        // Reached only when doQuery returns normally. Exceptions of other types escape run and
        // also leave slow in place.
        responseEval = OS_PERF_FINE;
      }
      catch ( NCWUnknownQueryTypeException e )
      {
        responseEval = OS_PERF_SLOW;
      }
      catch ( NCWDataSourceException e )
      {
        responseEval = OS_PERF_SLOW;
      }
    }

  }

}
