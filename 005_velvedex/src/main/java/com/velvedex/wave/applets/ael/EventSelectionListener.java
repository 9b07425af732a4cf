package com.velvedex.wave.applets.ael;

import com.klg.jclass.table.JCCellRange;
import com.klg.jclass.table.JCSelectEvent;
import com.klg.jclass.table.JCSelectListener;
import com.klg.jclass.table.JCTable;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.NovaJCDataSource;
import com.velvedex.ncw.applet.utility.ClientLogger;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * EventSelectionListener enables and disables components based on the currently selected cells.
 */
public class EventSelectionListener implements JCSelectListener
{
    /**
     * The table to obtain the selected cells from.
     */
    protected JCTable _table;

    /**
     * The JComponent/JButton to enable/disable when a cell is selected (valid)
     * When cells are selected.
     */
    protected List _components;

    /**
     * The fields required to validate for each field component that
     * is registered.
     */
    protected Map _fieldComponentsMap;

    public EventSelectionListener(JCTable table)
    {
        _table = table;
        // The listener registers itself, so constructing it is enough to receive selection events.
        _table.addSelectListener(this);
    }

    public void beforeSelect(JCSelectEvent se)
    {

    }

    public void select(JCSelectEvent se)
    {
        validateComponents();
    }

    public void afterSelect(JCSelectEvent se)
    {
        validateComponents();
    }

    public void addComponent(Component c)
    {
        if(_components == null)
        {
            _components = new ArrayList();
        }
        _components.add(c);
    }

    public void removeComponent(Component c)
    {
        if(_components == null)
        {
            return;
        }
        _components.remove(c);
    }

    /**
     * Add a field component that is enabled based on specific criteria.
     * @param c   Component to enable based on criteria.
     * @param fields    List of FieldValueRule object
     */
    public void addFieldComponent(Component c, List fields)
    {
        if(_fieldComponentsMap == null)
        {
            _fieldComponentsMap = new HashMap();
        }
        _fieldComponentsMap.put(c, fields);
    }

    public void removeFieldComponent(Component c)
    {
        if(_fieldComponentsMap == null)
        {
            return;
        }
        _fieldComponentsMap.remove(c);
    }

    protected void validateComponents()
    {
        if(_components == null)
        {
            return;
        }

        Collection c = _table.getSelectedCells();
        // An empty selection disables every plain component; the field components are left as they
        // were.
        boolean enable = true;
        if(c == null || c.size() == 0)
        {
            enable = false;
        }

        for(int i = 0; i < _components.size(); i++)
        {
            ((Component)_components.get(i)).setEnabled(enable);
        }

        /**
         * Check enabling by single row field value
         */
        if(enable && _fieldComponentsMap != null)
        {

            Set keys = _fieldComponentsMap.keySet();
            Iterator i = keys.iterator();
            while(i.hasNext())
            {
                Component c0 = (Component)i.next();
                List fieldValueRules = (List)_fieldComponentsMap.get(c0);
                c0.setEnabled(selectedRowFieldsValid(fieldValueRules));

            }
        }
    }


    /**
     *  Iterate through the selected rows and check the
     *  field values to see whether we enable this component.
     * @return boolean - false if any rule fails for any selected row.
     */
    protected boolean selectedRowFieldsValid(List fieldValueRules)
    {
        boolean valid = false;
        try
        {
            Collection c = _table.getSelectedCells();

            if(c == null)
            {
                return valid;
            }

            Iterator i = c.iterator();
            // This assumes a Nova data source and a ListTableEx table; any other type throws,
            // which is logged, and the method returns false.
            NovaJCDataSource ds = (NovaJCDataSource)_table.getDataSource();

            while(i.hasNext())
            {
                JCCellRange cr = (JCCellRange)i.next();
                int start = cr.start_row;
                int end = cr.end_row;
                // A range can be selected in either direction, so start and end are ordered first.
                if(cr.start_row > cr.end_row)
                {
                    start = cr.end_row;
                    end = cr.start_row;
                }

                int numRows = _table.getNumRows();
                /**
                 * Adjust to stay within bounds.
                 */
                end = end >= numRows? (numRows - 1) : end;
                start = start < 0? 0 : start;

                for(int j = start; j <= end; j++)
                {
                    Nova rowNova = ds.getRowNova(((ListTableEx)_table).getDataRow(j));
                    /**
                     * Get the value of the field and compare to the values given to
                     * see if we have a valid row.
                     */
                    for(int n = 0; n < fieldValueRules.size(); n++)
                    {
                        FieldValueRule rule = (FieldValueRule)fieldValueRules.get(n);
                        // Any rule that fails for any selected row decides the outcome.
                        valid = rule.validate(rowNova);
                        if(!valid)
                        {
                            return false;
                        }
                    }
                }
            }
        }
        catch(Exception e)
        {
            ClientLogger.logException(e);
        }
        return valid;
    }
}
