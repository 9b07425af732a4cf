/*
 * Turns a filter string into an SQLFilter that holds one column, operator and value array per
 * comparison plus a single AND or OR type. parseString skips blank input; otherwise parseReader
 * builds a tree with ObjectServerSQLParser, converts token errors to ParseException, and hands the
 * root to visitRootNode. visitRootNode walks the root's first child, collecting statements through
 * retreiveStatement and fixing the logic type on the filter. parseInputStream runs the same walk
 * from a stream but swallows ParseException and returns only the list.
 */
package com.velvedex.ncw.parser.sqlfilter;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.List;

/**
 *  This is the wrapper class to the SQL Parser itself. It is responsible for
 *  representing the SQLFilter string as an SQLFilterObject and to parse the
 *  SQLFilterObject as a SQL Filter string.
 *
 */

public class SQLParser {
  public SQLFilter parseString (String data) throws ParseException {
    SQLFilter filter = new SQLFilter (data);

    // Null or whitespace-only input returns a filter with no statements and type UNKNOWN.
    if (data == null || data.trim ().equals ("")) {
    } else {
      parseReader (new StringReader (data), filter);
    }

    return filter;
  }


  /**
   * @undocumented
   */
  private void parseReader (Reader data,
      SQLFilter filter) throws ParseException {
    ObjectServerSQLParser parser = new ObjectServerSQLParser (data);
    SimpleNode root = null;

    try {
      // TokenMgrError is rethrown as ParseException, so callers handle a single exception type.
      root = (SimpleNode) parser.parseTree ();
    }
    catch (com.velvedex.ncw.parser.sqlfilter.TokenMgrError tme) { 
        throw new ParseException(tme.getMessage());
    }

    visitRootNode (root, filter);
  }


  /**
   * @undocumented
   */
  List parseInputStream (InputStream data) throws ParseException {
    ObjectServerSQLParser parser = new ObjectServerSQLParser (data);
    SimpleNode root = null;
    SQLFilter filter = new SQLFilter ("");


    // A ParseException from parsing or visiting is dropped, so any statements added before the
    // failure stay in the returned list.
    try {
      root = (SimpleNode) parser.parseTree ();
      visitRootNode (root, filter);
    }
    catch (ParseException pe) {
    }

    return filter.statementList ();
  }


  /**
   * @undocumented
   */
  private void visitRootNode (SimpleNode root,
      SQLFilter filter) throws ParseException {
    // Only direct children of the root's first child are examined, and children whose id is
    // neither 2 nor 4 are skipped.
    SimpleNode node = (SimpleNode) root.jjtGetChild (0);

    List statements = filter.statementList ();

    for (int i = 0; i < node.jjtGetNumChildren (); i++) {
      SimpleNode child = (SimpleNode) node.jjtGetChild (i);

      switch (child.getID ()) {
        // statement node
        case 2:
          String[] statement = retreiveStatement (child);
          statements.add (statement);
          break;
        // logic node (and / or)
        case 4:
          // Any logic value other than "and", compared case-insensitively, counts as OR. The first
          // type seen is fixed; for the sequence and, or, the second setType call returns false
          // and parsing fails.
          if ("and".equalsIgnoreCase (child.getValue ())) {
            if (!filter.setType (SQLFilter.AND)) {
              throw new ParseException ("Multiple logic types detected");
            }
          } else {
            if (!filter.setType (SQLFilter.OR)) {
              throw new ParseException ("Multiple logic types detected");
            }
          }
          break;
      }
    }
  }


  /**
   * @undocumented
   */
  private String[] retreiveStatement (SimpleNode node) throws ParseException {
    // Children 0 and 2 supply the column and value. The operator is the first grandchild under
    // child 1, and "<>" becomes "!=". Nodes with any other id yield null.
    if (node.id == 2) {
      String[] statement = new String[3];
      statement[0] = ((SimpleNode) node.jjtGetChild (0)).getValue ();
      statement[2] = ((SimpleNode) node.jjtGetChild (2)).getValue ();

      statement[1] = ((SimpleNode) ((SimpleNode) node.jjtGetChild (1)).jjtGetChild (0)).getValue ();
      if (statement[1].equals ("<>")) {
        statement[1] = "!=";
      }


      return statement;
    }

    return null;
  }
}
