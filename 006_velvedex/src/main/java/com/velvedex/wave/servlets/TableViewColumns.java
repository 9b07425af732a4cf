/*
 * Holds a pair of arrays, column names and int column indexes, set through the constructor or the
 * setters and handed back as the same array references, without copying.
 */
package com.velvedex.wave.servlets;

public class TableViewColumns {

  private String [] _columnNames = null;
  private int [] _columns = null;

  public TableViewColumns () {}

  public TableViewColumns (String [] columnNames, int [] columns) {
    _columnNames = columnNames;
    _columns = columns;
  }

  public String [] getColumnNames (){
    return _columnNames;
  }

  public void setColumnNames (String [] columnNames) {
    _columnNames = columnNames;
  }

  public int [] getColumns () {
    return _columns;
  }

  public void setColumns (int [] columns) {
    _columns = columns;
  }
}
