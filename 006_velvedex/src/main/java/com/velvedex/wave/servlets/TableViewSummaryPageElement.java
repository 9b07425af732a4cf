package com.velvedex.wave.servlets;

import com.velvedex.wave.abstractmap.Severity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * The place on a page where TABLESUMMARY[...] stands. The table views that follow it on the page
 * append their summaries, and the page writes them here. The command data is a comma-separated
 * list of the parts to show: "startandend" (rows shown of all rows), "count" (the events not
 * shown, per severity) and "columns" (the column titles).
 */
public class TableViewSummaryPageElement extends InserterPageElement {
  protected static final String _COLUMNS = "columns";
  protected static final String _START_AND_END = "startandend";
  protected static final String _COUNT = "count";

  protected boolean _showColumns = false;
  protected boolean _showStartAndEnd = false;
  protected boolean _showCount = false;
  protected List _summaries = new ArrayList();

  public TableViewSummaryPageElement( String commandData ){
    _type = TABLE_SUMMARY;
    StringTokenizer tokens = new StringTokenizer( commandData.toLowerCase(), ", " );
    while( tokens.hasMoreTokens() ){
      String token = tokens.nextToken();
      if( _COLUMNS.equals( token ) )
        _showColumns = true;
      else if( _START_AND_END.equals( token ) )
        _showStartAndEnd = true;
      else if( _COUNT.equals( token ) )
        _showCount = true;
    }
  }

  public TableViewSummaryPageElement( TableViewSummary summary ){
    this( _START_AND_END + "," + _COUNT + "," + _COLUMNS );
    append( summary );
  }

  public void append( TableViewSummary summary ){
    _summaries.add( summary );
  }

  public boolean showColumns(){ return _showColumns; }

  public boolean showStartAndEnd(){ return _showStartAndEnd; }

  public boolean showCount(){ return _showCount; }

  public String toString(){
    StringBuffer sb = new StringBuffer();
    Iterator i = _summaries.iterator();
    while( i.hasNext() ){
      TableViewSummary summary = (TableViewSummary) i.next();
      sb.append( "<P>" ).append( summary.getEntityName() );
      if( _showStartAndEnd )
        sb.append( ": rows " ).append( summary.getStartPoint() + 1 ).append( " to " )
          .append( summary.getEndPoint() + 1 ).append( " of " ).append( summary.getTotalRows() );
      int[] counts = summary.getAlertCount();
      if( _showCount && counts != null ){
        // the renderer counts the events outside the rows shown, by severity (index 6: others)
        sb.append( "<BR>Not shown:" );
        for( int n = counts.length - 1; n >= 0; n-- )
          sb.append( n == counts.length - 1 ? " " : ", " ).append( n < 6 ? Severity.toString( n ) : "Other" )
            .append( ' ' ).append( counts[n] );
      }
      TableViewColumns columns = summary.getTableViewColumns();
      if( _showColumns && columns != null && columns.getColumnNames() != null ){
        String[] names = columns.getColumnNames();
        sb.append( "<BR>" );
        for( int n = 0; n < names.length; n++ )
          sb.append( n == 0 ? "" : ", " ).append( names[n] );
      }
      sb.append( "</P>\n" );
    }
    return sb.toString();
  }
}
