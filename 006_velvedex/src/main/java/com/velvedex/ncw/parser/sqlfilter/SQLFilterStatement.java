/*
 * Parse-tree node type adding no behaviour to SimpleNode; constructors forward their arguments.
 */
package com.velvedex.ncw.parser.sqlfilter;

public
class SQLFilterStatement extends SimpleNode {

    public SQLFilterStatement(int i) {
        super(i);
    }


    public SQLFilterStatement(ObjectServerSQLParser p, int i) {
        super(p, i);
    }
}
