/*
 * Parse-tree node type adding no fields or methods beyond SimpleNode.
 */
package com.velvedex.ncw.parser.sqlfilter;

public
class SQLFilterLogic extends SimpleNode {

    public SQLFilterLogic(int i) {
        super(i);
    }


    public SQLFilterLogic(ObjectServerSQLParser p, int i) {
        super(p, i);
    }
}
