/*
 * Parse-tree node with no behaviour of its own; constructors forward to SimpleNode.
 */
package com.velvedex.ncw.parser.sqlfilter;

public
class SQLFilterCompare extends SimpleNode {

    public SQLFilterCompare(int i) {
        super(i);
    }


    public SQLFilterCompare(ObjectServerSQLParser p, int i) {
        super(p, i);
    }
}
