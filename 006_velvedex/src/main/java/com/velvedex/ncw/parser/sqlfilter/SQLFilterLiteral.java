/*
 * Node class extending SimpleNode without additions; each constructor just calls super.
 */
package com.velvedex.ncw.parser.sqlfilter;

public
class SQLFilterLiteral extends SimpleNode {

    public SQLFilterLiteral(int i) {
        super(i);
    }


    public SQLFilterLiteral(ObjectServerSQLParser p, int i) {
        super(p, i);
    }
}
