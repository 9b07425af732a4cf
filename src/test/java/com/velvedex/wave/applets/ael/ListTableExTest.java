/*
 * Builds a ListTableEx over a NovaJCDataSource with two columns, Serial and Severity, and reads
 * the table back in its shown order to check sorting and selection. Sorting is set with
 * sortByColumn and survives row replacement through maybeRestoreSorting, called after setRowData.
 * The last test sends a control-click mouse event through dispatchEvent, at pixel coordinates
 * worked out from the row layout.
 */
package com.velvedex.wave.applets.ael;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.NovaJCDataSource;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import org.junit.Test;

/** The event list table's own rules: sorting kept across refreshes, and control-click selection. */
public class ListTableExTest
{
    private static Nova columns()
    {
        Nova columns = new Nova("columns");
        String[] names = {"Serial", "Severity"};
        for (int i = 0; i < names.length; i++) {
            Nova column = new Nova("visualEntry");
            column.setProperty("fieldName", names[i]);
            column.setProperty("fieldTitle", names[i]);
            columns.addNova(column);
        }
        return columns;
    }

    private static Nova rows(int[] severities)
    {
        Nova rows = new Nova("rows");
        for (int i = 0; i < severities.length; i++) {
            Nova row = new Nova("row");
            // Serials run 1, 2, 3 in array order, so the data order is the order of the severities
            // given.
            row.setProperty("Serial", new Integer(i + 1));
            row.setProperty("Severity", new Integer(severities[i]));
            rows.addNova(row);
        }
        return rows;
    }

    /** The severities in the order the table shows them. */
    private static String shown(ListTableEx table)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < table.getNumRows(); i++)
            sb.append(table.getDataSource().getTableDataItem(table.getDataRow(i), 1)).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void sortIsKeptWhenTheRowsAreRefreshed()
    {
        ListTableEx table = new ListTableEx();
        NovaJCDataSource ds = new NovaJCDataSource(columns(), rows(new int[] {3, 5, 1}), table);
        table.setDataSource(ds);

        // Direction 0 sorts descending, so 3, 5, 1 shows as 5 3 1; true means a sort is now in
        // effect.
        assertTrue(table.sortByColumn(1, 0));
        assertEquals("5 3 1", shown(table));

        // a refresh replaces the rows and restores the sort, as EventPanel.updateRowDisplay does
        ds.setRowData(rows(new int[] {2, 4, 0, 5}));
        // The new rows 2, 4, 0, 5 are sorted again on column 1, descending, which gives 5 4 2 0.
        table.maybeRestoreSorting();
        assertEquals("5 4 2 0", shown(table));
        assertEquals(1, table.getSortColumn());
    }

    @Test
    public void secondAscendingRequestOnTheSameColumnClearsTheSort()
    {
        ListTableEx table = new ListTableEx();
        table.setDataSource(new NovaJCDataSource(columns(), rows(new int[] {3, 5, 1}), table));

        assertTrue(table.sortByColumn(1, 1));
        assertEquals("1 3 5", shown(table));
        // Asking for ascending again on the column already sorted ascending returns false and puts
        // the rows back in data order, 3 5 1.
        assertFalse(table.sortByColumn(1, 1));
        assertEquals("3 5 1", shown(table));

        // with the sort cleared, a refresh leaves the rows in the server's order
        table.maybeRestoreSorting();
        assertEquals("3 5 1", shown(table));
    }

    @Test
    public void controlClickInsideASelectedRangeSplitsIt()
    {
        ListTableEx table = new ListTableEx();
        table.setDataSource(new NovaJCDataSource(columns(), rows(new int[] {1, 1, 1, 1, 1, 1, 1, 1}), table));
        // Rows are laid out and hit-tested only once the table has a size; eight rows end at y = 1
        // + 20 + 8 * 20 = 181, inside 300.
        table.setSize(300, 300);
        // Rows 2 through 6, five rows, start out selected as one range.
        table.setRowSelection(2, 6);

        // frame 1 pixel, label row and data rows 20 pixels high: row 4 is at y = 1 + 20 + 4 * 20
        table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0L,
            InputEvent.BUTTON1_DOWN_MASK | InputEvent.CTRL_DOWN_MASK, 10, 1 + 20 + 4 * 20 + 10, 1, false, MouseEvent.BUTTON1));

        assertFalse(table.isSelected(4, 0));
        assertTrue(table.isSelected(3, 0) && table.isSelected(5, 0));
        // Dropping row 4 leaves four rows, 2 to 3 and 5 to 6, which the next line counts as two
        // selected ranges.
        assertEquals(4, table.getNumSelectedRows());
        assertEquals(2, table.getSelectedCells().size());
    }
}
