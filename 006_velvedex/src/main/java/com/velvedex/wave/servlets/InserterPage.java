package com.velvedex.wave.servlets;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Collects page content either in a single buffer or, once fragmented, as a list of elements.*/
public class InserterPage
    implements InserterConstants, PageElementTypes {


  /**
   * Holds all text until the first table summary is appended; afterwards toString puts the joined
   * elements after it.
   */
  private StringBuffer _buffer          = null;
  private int          _tableSummaryIndex = -1;
  private TableViewSummaryPageElement _tableSummary = null;
  /**
   * Created lazily by the first table summary append; stays null while the page is not fragmented.
   */
  private List         _elements = null;
  /**
   * -1 means not fragmented; each element append raises it, so after the first one it is 0,
   * matching that element's list index.
   */
  private int          _elementCount = -1;
  
  private final static String _NEWLINE = "\n";
  
  public InserterPage( int initialSize ){
    _buffer = new StringBuffer( initialSize );
    
  }

  public InserterPage(){
    this( 1024 );
  }


  public TableViewSummaryPageElement getTableSummaryPageElement(){
    return _tableSummary;
  }
  
  public boolean provideTableSummary(){
    return ( _tableSummaryIndex != -1 );
  }
  
  public void append( StringBuffer s ){ append( s.toString() ); }
  public void append( String s ){
    // Once fragmented, text goes into the list as two entries (text, newline) but the count rises
    // by one, so the count no longer matches list positions.
    if( fragmented() ){
      _elements.add( s );
      _elements.add( _NEWLINE );
      _elementCount++;
    }
    else
      _buffer.append( s ).append( _NEWLINE ); 
  }
  
  public void append( TableViewSummary element ){
   
    if( element == null ) return;
 
    // The first table summary switches the page from buffer mode to element mode.
    if( _elementCount == -1 )
      _elements = new ArrayList();
    
    _elementCount++;

    // With no summary page element yet, a new one is built and kept as the page's summary.
    if( _tableSummaryIndex == -1 ){
      addTableViewSummary( element );
    }
    else{
      addTableViewSummary( element, 
                           (TableViewSummaryPageElement)_elements.get( _tableSummaryIndex ) );
    }
  }


  public void append( TableViewSummaryPageElement pageElement ){
    if( _elementCount == -1 )
      _elements = new ArrayList();
    
    _elementCount++;
    _elements.add( pageElement );
    // The element's position in the list, whatever number of entries the earlier appends added.
    _tableSummaryIndex =  _elements.size() - 1;
    _tableSummary = pageElement;
  }

  public String toString(){

    if( fragmented() )
      return aggregateToString();
     
    
    return _buffer.toString();
  }


  /**
   * Joins a copy of the buffer and the elements, so text buffered before fragmenting comes first
   * and every call gives the same page.
   */
  protected String aggregateToString(){
    Iterator elementIter = _elements.iterator();
    Object element = null;
    StringBuffer page = new StringBuffer( _buffer.toString() );

    while( elementIter.hasNext() ){
      element = elementIter.next();
      page.append( element.toString() );
    }

    return page.toString();
  }



  private boolean fragmented(){ return _elementCount != -1; }
  

  private void addTableViewSummary( TableViewSummary element ){
    TableViewSummaryPageElement pageElement = 
      new TableViewSummaryPageElement( element );
    _elements.add( pageElement );
    _tableSummaryIndex = _elementCount;
    _tableSummary = pageElement;
  }
    
  private void addTableViewSummary( TableViewSummary element, 
                                   TableViewSummaryPageElement pageElement ){
    
    pageElement.append( element );
  }

}
