/*
 * Builds small row trees with Serial, Severity and Summary, sets one condition at a time on a
 * QuickFilterManager, and checks which serials getRows keeps, in their order. A new condition
 * replaces the one before it, as each result is checked against the full rows.
 */
package com.velvedex.wave.applets.ael.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.velvedex.ncoweb.nova.Nova;

import org.junit.Test;

/** The event list's quick filter: which rows a condition on a cell keeps. */
public class QuickFilterManagerTest
{
    /**
     * Each value triple gives one row's Serial, Severity and Summary, in that order.
     */
    private static Nova rows(Object[][] values)
    {
        Nova rows = new Nova("rows");
        for (int i = 0; i < values.length; i++) {
            Nova row = new Nova("row");
            row.setProperty("Serial", values[i][0]);
            row.setProperty("Severity", values[i][1]);
            row.setProperty("Summary", values[i][2]);
            rows.addNova(row);
        }
        return rows;
    }

    private static String serials(Nova rows)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < rows.getNovaCount(); i++)
            sb.append(rows.getNovaAt(i).getProperty("Serial", null)).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void greaterThanComparesNumbersAsNumbers()
    {
        QuickFilterManager qf = new QuickFilterManager();
        Nova all = rows(new Object[][] {{new Integer(1), new Integer(10), "link down"},
                                        {new Integer(2), new Integer(3), "link up"},
                                        {new Integer(3), new Integer(9), "disk full"}});
        qf.setCondition("Severity", new Integer(4), FilterEnums.OPERAND_GREATER_THAN);
        // As strings "10" is less than "4", so row 1 is kept only because the values compare as
        // numbers.
        assertEquals("1 3", serials(qf.getRows(all)));

        qf.setCondition("Summary", "link", FilterEnums.OPERAND_LIKE);
        // Row 2's severity 3 failed the previous condition; its presence shows the new one
        // replaced it.
        assertEquals("1 2", serials(qf.getRows(all)));

        qf.setCondition("Summary", "link", FilterEnums.OPERAND_NOT_LIKE);
        assertEquals("3", serials(qf.getRows(all)));
    }

    @Test
    public void noMatchGivesNoRowsAndClearGivesAll()
    {
        QuickFilterManager qf = new QuickFilterManager();
        Nova all = rows(new Object[][] {{new Integer(1), new Integer(5), "a"}});
        qf.setCondition("Severity", new Integer(5), FilterEnums.OPERAND_NOT_EQUALS);
        // When no row is kept the result is null, not an empty Nova.
        assertNull(qf.getRows(all));

        qf.clear();
        // After clear, getRows hands back the same Nova instance it was given.
        assertSame(all, qf.getRows(all));
    }
}
