/*
 * Tests LwselTableView the way a page drives it. table() sets the entity Servers, the session of a
 * new SignedOnUser, a start of 1 and any listed parameters, and each test then reads the rows,
 * headings and paging. column finds a cell by matching the heading's column field, so the tests do
 * not depend on column order.
 */
package com.velvedex.ncw.beans.lwsel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velvedex.wave.servlets.ael.SignedOnUser;

import org.junit.Test;

/**
 * The lightweight event list as lwsel.jsp drives it: the request parameters set on the table view,
 * then the headings, rows and paging read, in the session a granted sign-on of root leaves (the
 * licence server of this build grants none, so the page's sign-on check is not passed here).
 */
public class LwselTableViewTest
{
    /**
     * Takes name and value pairs in turn; names other than the four known ones are skipped, and a
     * start pair overrides the default of 1.
     */
    private static LwselTableView table(String... nameValues) throws Exception
    {
        SignedOnUser user = new SignedOnUser(); // starts the server before the view's classes load
        LwselTableView table = new LwselTableView();
        table.setEntityname("Servers");
        table.setSession(user.session);
        table.setStart(1);
        for (int i = 0; i < nameValues.length; i += 2)
        {
            if (nameValues[i].equals("pagesize"))
                table.setPagesize(Integer.parseInt(nameValues[i + 1]));
            else if (nameValues[i].equals("start"))
                table.setStart(Integer.parseInt(nameValues[i + 1]));
            else if (nameValues[i].equals("sortcolumnfield"))
                table.setSortcolumnfield(new String[] {nameValues[i + 1]});
            else if (nameValues[i].equals("sortcolumndir"))
                table.setSortcolumndir(new String[] {nameValues[i + 1]});
        }
        return table;
    }

    private static String column(LwselTableView table, LwselTableRow row, String field)
    {
        // A row's view data is in the same order as the headings, so the heading index picks the
        // cell.
        LwselViewHeading[] headings = table.getViewHeadings();
        for (int i = 0; i < headings.length; i++)
            if (headings[i].getColumnField().equals(field))
                return row.getViewData()[i].getDisplayValue();
        // Fails the test, naming the field, when the view has no such column.
        throw new AssertionError("no column " + field);
    }

    @Test
    public void listsTheEventsOfTheEntityWithTheirColumnsAndSeverities() throws Exception
    {
        LwselTableView table = table();
        LwselTableRow[] rows = table.getTableRows();
        assertEquals(3, rows.length);
        assertEquals(3, table.getTotalRows());
        assertEquals(table.getViewHeadings().length, rows[0].getViewData().length);
        StringBuilder nodes = new StringBuilder();
        for (int i = 0; i < rows.length; i++)
            nodes.append(column(table, rows[i], "Node")).append(rows[i].getSeverity()).append(rows[i].getAcknowedged()).append(' ');
        assertEquals("db130 web121 web210 ", nodes.toString());
        // All three rows fit on one page, so the next step is inactive.
        assertFalse(table.getPaging().getNextPageStep().isActive());
    }

    @Test
    public void pagesBySizeAndSortsThePageByTheColumn() throws Exception
    {
        LwselTableView table = table("pagesize", "2", "start", "1", "sortcolumnfield", "Node", "sortcolumndir", "desc");
        LwselTableRow[] rows = table.getTableRows();
        assertEquals(2, rows.length);
        // Sorted by Node descending, web2 comes before web1 and db1 falls beyond this page.
        assertEquals("web2", column(table, rows[0], "Node"));
        assertEquals("web1", column(table, rows[1], "Node"));
        LwselPageStep next = table.getPaging().getNextPageStep();
        assertTrue(next.isActive());
        // The next page starts at row 3, which is start 1 plus page size 2.
        assertEquals(3, next.getStartPoint());

        // A new view starting at row 3 gets the single row left, serial 5.
        LwselTableRow[] last = table("pagesize", "2", "start", "3").getTableRows();
        assertEquals(1, last.length);
        assertEquals("5", last[0].getSerial());
    }
}
