/*
 * Parse-tree node class that inherits everything from SimpleNode and adds only constructors.
 */
package com.velvedex.ncw.parser.sqlfilter;

public
class SQLFilterSQLWhereClause extends SimpleNode {

    public SQLFilterSQLWhereClause(int i) {
        super(i);
    }


    public SQLFilterSQLWhereClause(ObjectServerSQLParser p, int i) {
        super(p, i);
    }
}
