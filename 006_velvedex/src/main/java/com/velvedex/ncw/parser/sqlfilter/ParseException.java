package com.velvedex.ncw.parser.sqlfilter;

/**
 * Thrown when a filter's where clause does not follow the grammar ObjectServerSQLParser reads.
 */
public class ParseException extends Exception {

  public ParseException (String message) {
    super (message);
  }
}
