/*
 * Parse-tree node that adds nothing to SimpleNode; both constructors pass their arguments straight
 * up.
 */
package com.velvedex.ncw.parser.sqlfilter;

public
class SQLFilterComparator extends SimpleNode {

    public SQLFilterComparator(int i) {
        super(i);
    }


    public SQLFilterComparator(ObjectServerSQLParser p, int i) {
        super(p, i);
    }
}
