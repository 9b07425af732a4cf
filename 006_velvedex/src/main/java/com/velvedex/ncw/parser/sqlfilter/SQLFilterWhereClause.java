/*
 * SimpleNode subclass with no members of its own beyond two constructors calling super.
 */
package com.velvedex.ncw.parser.sqlfilter;

public
class SQLFilterWhereClause extends SimpleNode {

    public SQLFilterWhereClause(int i) {
        super(i);
    }


    public SQLFilterWhereClause(ObjectServerSQLParser p, int i) {
        super(p, i);
    }
}
