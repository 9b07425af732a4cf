package com.velvedex.wave.uicomponents;

import com.klg.jclass.table.DataViewModel;
import com.klg.jclass.table.JCCellRange;
import com.klg.jclass.table.JCTable;
import com.klg.jclass.table.SortableDataViewModel;
import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.NovaJCDataSource;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyAdapter;
import java.io.FilePermission;
import java.security.AccessControlContext;
import java.security.AccessControlException;
import java.security.AccessController;
import java.util.Collection;
import java.util.Iterator;

/**
 * Key listener base class that copies table selections; subclasses choose which keys trigger a
 * copy.
 */
public abstract 
class ClipboardTransferer extends KeyAdapter implements ClipboardOwner
{ 
    protected static final String EMPTY_STRING = "";
    protected static final String TAB = "\t";
    protected static final String NEWLINE = "\n";
    protected static final String ROW_NUMBER = "rowNumber";

    /* 
     * Returns a Nova object that represents the collection of
     * selected rows in the JCTable.
     */
    protected Nova getSelectedRows(JCTable table)
        throws NoSuchItemException
    {
        int start;
        int end;
        Nova rows;
        Nova rowNova;
        Collection collection;
        Iterator iterator;
        NovaJCDataSource ds;
        JCCellRange cr;

        // Create a Nova object to store the collection of
        // Nova objects, where each Nova object represents
        // one selected tablerow.
        rows = new Nova("rows");
        
        // Get the data source for the table.
        ds = (NovaJCDataSource) table.getDataSource();

        // Get the collection of selected cells from the table.
        collection = table.getSelectedCells();
        // Check that the collection is valid.
        if (collection == null)
        {
            // With no selection, an empty "rows" Nova is returned rather than null.
            return(rows);
        }

        // Iterate over the collection of selected cells on the table.
        iterator = collection.iterator();
        while(iterator.hasNext())
        {
            // Get a cell range.
            cr = (JCCellRange) iterator.next();

            // Determine the range of rows in the cell range.
            start = cr.start_row;
            end = cr.end_row;
            // A range may be selected bottom to top, so start and end are swapped to keep start <=
            // end.
            if (cr.start_row > cr.end_row)
            {
                start = cr.end_row;
                end = cr.start_row;
            }
            // Check the row range.
            end = (end >= table.getNumRows()) ? table.getNumRows()-1 : end;
            start = (start < 0) ? 0 : start;

            // Iterate over the range of table rows to get the selected
            // table rows.
            for (int i=start; i<=end; i++)
            {   // Get the underlying data row in the data source that is
                // represented by this particular table row.
                int row = i;
                // Maps the view row to the data row, so ROW_NUMBER holds the data source index
                // even when the table is sorted.
                DataViewModel dataView = table.getDataView();
                if (dataView instanceof SortableDataViewModel)
                {   // The table view may be sorted, so get the correct row
                    // in the data source.
                    row = ((SortableDataViewModel)dataView).getDataRow(row);             
                }

                // Get a Nova object that represents this data row in the 
                // data source.
                rowNova = ds.getRowNova(row);

                // Set the row number:
                // This is the integer index of this row in the data source.
                rowNova.setProperty(ROW_NUMBER, new Integer(row));

                // Add the Nova object to the collection.
                rows.addNova(rowNova);
            }
        }

        return(rows);
    }

    /*
     * Copy the specified text to the clipboard.
     */
    protected void copyToClipboard(String text)
    {
        Clipboard clipboard;
        clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        // This object is registered as clipboard owner; its lostOwnership does nothing.
        clipboard.setContents(new StringSelection(text), this);
    }

    private static final String ALL_FILES = "<<ALL FILES>>";
    private static final String WRITE = "write";
    /**
     * Determines whether a Security Manger is currently active.
     *
     * @return A boolean value of true if a Security Manger is active,
     *         false if not.
     */
    public static boolean securityManagerIsActive()
    {
        boolean isActive = false; // assume not active

        if (System.getSecurityManager() == null)
        {
            return isActive;
        }

        AccessControlContext context = AccessController.getContext();
        // Checks the right to write any file against the current access control context.
        FilePermission permission = new FilePermission(ALL_FILES, WRITE);
        
        try
        {
            // A denied check throws AccessControlException, and that is the only case that yields
            // true.
            context.checkPermission(permission); // will throw exception if illegal access attempted
        }
        catch (AccessControlException ace)
        {
            // since exception thrown, we know a security manager is active
            isActive = true;
        }

        return isActive;
    }

    // Dummy implementation of lostOwnership() from the ClipboardOwner interface.
    public void lostOwnership(Clipboard clipBoard, Transferable contents) {}
}
