/*
 * Stand-in for the JClass table library (not served by any registry): the cell info a table
 * hands its renderers; row -1 is the column label row.
 */
package com.klg.jclass.table;

import com.klg.jclass.cell.JCCellInfo;

public interface JCTableCellInfo extends JCCellInfo
{
    JCTable getTable();

    int getRow();

    int getColumn();
}
