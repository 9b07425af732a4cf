/*
 * Adapts a WaveMap's visuals to a Swing list model that shows each visual by its name. The
 * constructor registers it on the map's visual list, and each later change event is turned into a
 * list event spanning the whole current size, so attached views refresh every row.
 */
package com.velvedex.wave.editor;

import com.velvedex.wave.abstractmap.MVisual;
import com.velvedex.wave.abstractmap.MVisualChangeEvent;
import com.velvedex.wave.abstractmap.MVisualChangeListener;
import com.velvedex.wave.abstractmap.OrderedList;
import com.velvedex.wave.abstractmap.WaveMap;

import javax.swing.AbstractListModel;

public class VisualListModel extends javax.swing.AbstractListModel implements MVisualChangeListener
{
    WaveMap _map;

    public VisualListModel(WaveMap map)
    {
        super();
        _map = map;
        _map.getVisualList().addChangeListener(this);
        this.fireIntervalAdded(this, 0, _map.size());
    }

    public MVisual getVisualItemAt(int loc)
    {
        return _map.getItemAt(loc);
    }

    public Object getElementAt(int loc)
    {
        // A null item at loc yields a null element instead of a name.
        MVisual mvis = _map.getItemAt(loc);
        if (mvis == null)
        {
            return null;
        }
        return mvis.getName();
    }

    public int getSize()
    {
        return _map.size();
    }

    public void MVStateChanged(MVisualChangeEvent e)
    {
        // Severity picks the list event; any other severity fires nothing.
        switch(e.getSeverity())
        {
        case OrderedList.ADD:
            this.fireIntervalAdded(e.getSource(), 0, this.getSize());
            break;
         case OrderedList.REMOVE:
            this.fireIntervalRemoved(e.getSource(), 0, this.getSize());
            break;
        case OrderedList.REORDER:
          this.fireContentsChanged(e.getSource(),0,this.getSize());
        break;
        }
    }
}
