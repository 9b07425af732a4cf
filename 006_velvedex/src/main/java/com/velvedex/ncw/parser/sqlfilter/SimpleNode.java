package com.velvedex.ncw.parser.sqlfilter;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the tree ObjectServerSQLParser builds. The id tells the kind of node (the
 * ObjectServerSQLParser.JJT* constants); value holds the text of an id, comparator, literal or logic
 * node.
 */
public class SimpleNode {
  protected int id;
  protected ObjectServerSQLParser parser;
  protected String value;
  private List children = new ArrayList ();

  public SimpleNode (int i) {
    id = i;
  }


  public SimpleNode (ObjectServerSQLParser p, int i) {
    this (i);
    parser = p;
  }


  public int getID () {
    return id;
  }


  public String getValue () {
    return value;
  }


  void setValue (String v) {
    value = v;
  }


  void jjtAddChild (SimpleNode n) {
    children.add (n);
  }


  public SimpleNode jjtGetChild (int i) {
    return (SimpleNode) children.get (i);
  }


  public int jjtGetNumChildren () {
    return children.size ();
  }
}
