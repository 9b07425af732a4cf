/*
 * Enables or disables registered components according to whether the table has any selected cells.
 * The constructor registers this listener with the table; select and afterSelect then recheck the
 * selection and set the enabled state of every registered component, while beforeSelect does
 * nothing. Components are kept in a list that is created on the first addComponent.
 */
package com.velvedex.wave.applets.ael;

import com.klg.jclass.table.JCSelectEvent;
import com.klg.jclass.table.JCSelectListener;
import com.klg.jclass.table.JCTable;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** <p>A class that listens for selection events and disables/enables
 *  components of interest.
 *
 */
public class EventSelectionListener implements JCSelectListener
{
    protected JCTable _table;
    protected List _components;

    public EventSelectionListener(JCTable table)
    {
        _table = table;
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
            _components = new ArrayList();
        _components.add(c);
    }

    public void removeComponent(Component c)
    {
        if(_components == null)
            return;
        // ArrayList.remove drops only the first occurrence, so a component added twice stays
        // registered once.
        _components.remove(c);
    }

    protected void validateComponents()
    {
        if(_components == null)
            return;

        Collection cells = _table.getSelectedCells();
        boolean enable = true;
        // A null or empty selection disables every component, and any selected cell enables them
        // all.
        if((cells == null) || (cells.size() == 0))
            enable = false;
        else
            enable = true;
        for(int i = 0;i < _components.size();i++)
        {
            ((Component) _components.get(i)).setEnabled(enable);
        }
    }
}
