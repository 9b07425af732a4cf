/*
 * SimpleNode subclass with no extra behaviour; constructors simply delegate to super.
 */
package com.velvedex.ncw.parser.sqlfilter;

public
class SQLFilterNot extends SimpleNode {

    public SQLFilterNot(int i) {
        super(i);
    }


    public SQLFilterNot(ObjectServerSQLParser p, int i) {
        super(p, i);
    }
}
