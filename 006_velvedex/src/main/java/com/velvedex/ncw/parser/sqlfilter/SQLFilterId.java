/*
 * Parse-tree node type whose constructors only forward their arguments to SimpleNode.
 */
package com.velvedex.ncw.parser.sqlfilter;

public
class SQLFilterId extends SimpleNode {

    public SQLFilterId(int i) {
        super(i);
    }


    public SQLFilterId(ObjectServerSQLParser p, int i) {
        super(p, i);
    }
}
