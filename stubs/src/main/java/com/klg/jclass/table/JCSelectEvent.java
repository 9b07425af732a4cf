/*
 * Stand-in for the JClass table library (not served by any registry): a selection made in a
 * table by the user. Action 0 is a plain selection (one row chosen), 1 an extended one.
 */
package com.klg.jclass.table;

import java.util.EventObject;

public class JCSelectEvent extends EventObject
{
    protected int action;
    protected int startRow;

    public JCSelectEvent(JCTable table, int action, int startRow)
    {
        super(table);
        this.action = action;
        this.startRow = startRow;
    }

    public int getAction()
    {
        return action;
    }

    public int getStartRow()
    {
        return startRow;
    }
}
