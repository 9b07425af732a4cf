package com.velvedex.ncw.applet.ael;

import com.klg.jclass.table.JCTable;
import com.velvedex.ncoweb.nova.Nova;

/**
 * The interface that defines methods which can be used to retrieve 
 * information about data (table) entities displayed in an alarm list.
 */
public interface TableModel 
{

    /**
     * A mutator method that <b>must</b> be used to inject a reference to 
     * the table used by a certain application client.
     * The passed reference <b>must not</b> be <code>null</code>.
     * 
     * @param table a reference to a particular table
     */
    public void setTable(JCTable table);

    /**
     * This method is used in order to retrieve the data associated with
     * the rows currently chosen by the user.
     * 
     * @return Nova the combined data from all chosen (selected) rows   
     */
    public Nova getSelectedRows();
    
    /**
     * Returns the type of a requested field.
     * 
     * @param dataSource a datasource name, both parameters must not be
     * <code>null</code>
     * @param fieldName a field name
     * @return int the type of the requested field
     */
    public int getFieldType(String dataSource, String fieldName);

}
