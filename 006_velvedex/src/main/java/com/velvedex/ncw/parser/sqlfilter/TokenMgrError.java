package com.velvedex.ncw.parser.sqlfilter;

/**
 * Thrown by ObjectServerSQLParser when the filter text holds a character no token can start with,
 * or a string that is not closed.
 */
public class TokenMgrError extends Error {

  public TokenMgrError (String message) {
    super (message);
  }
}
