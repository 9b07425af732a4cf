/*
 * Shows the visuals of a map as a single-selection list of names, with a Delete button above and
 * up/down arrows below, and forwards each action to the current MapData. Selecting a row calls
 * MapData.select with the matching visual; MapData then notifies stateChanged, which refreshes the
 * list and enables the buttons while something is selected. When a visual's change event calls for
 * its row to be selected, that selection runs with _supressEvents set so it does not loop back
 * into MapData. setMapData can be called again to swap the data: it rebuilds the model, list and
 * scroll pane and moves the change listener to the new data.
 */
package com.velvedex.wave.editor;

import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.wave.abstractmap.MVisual;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.BasicArrowButton;

public class VisualList extends JPanel implements ChangeListener
{
    protected JButton _delete;

    protected BasicArrowButton _up;

    protected BasicArrowButton _down;

    protected JPanel _topButtons;

    protected JPanel _bottomButtons;

    protected JPopupMenu _popupMenu;

    protected MapData _mapData;

    protected VisualListModel _listmodel;

    protected JList _list;

    protected JScrollPane _listContainer;

    /**
     * True only while stateChanged selects a row itself; checkSelectionVisual then returns at once
     * so the same visual is not selected again.
     */
    protected boolean _supressEvents = false;

    protected String selectedName;

    /**
     * Shared label that each constructor overwrites with the translated text before the button is
     * built.
     */
    protected static String DELETE_BUTTON_LABEL_STRING = "Delete";

    protected static NCWTranslator translator = null;

    public VisualList()
    {
        this(null);
    }

    public VisualList(MapData data)
    {
        super(new BorderLayout());

        if (translator == null)
            translator = TranslatorManager.getInstance().getTranslator();

        InitStaticStrings();
        _delete = new JButton(DELETE_BUTTON_LABEL_STRING);
        Font f = _delete.getFont();
        // The Delete label uses three quarters of the default font size after truncation; for
        // example, 12 becomes 9.
        _delete.setFont(new Font(f.getName(), f.getStyle(), (int) (f
                .getSize() * .75)));
        _popupMenu = new JPopupMenu();
        _topButtons = new JPanel(new GridLayout(1, 1));
        _topButtons.add(_delete, 0);
        add(_topButtons, BorderLayout.NORTH);

        _bottomButtons = new JPanel(new GridLayout(1, 2));
        _bottomButtons.add(_up = new BasicArrowButton(BasicArrowButton.NORTH));
        _bottomButtons.add(_down = new BasicArrowButton(
                BasicArrowButton.SOUTH));
        _up.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae)
            {
                moveUp();
            }
        });
        _down.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae)
            {
                moveDown();
            }
        });
        _delete.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae)
            {
                deleteVisual();
            }
        });
        // All buttons start disabled; stateChanged turns them on once MapData reports a selected
        // visual.
        _delete.setEnabled(false);
        _up.setEnabled(false);
        _down.setEnabled(false);

        add(_bottomButtons, BorderLayout.SOUTH);
        setMapData(data);
        selectedName = "";
    }

    public void setMapData(MapData data)
    {
        com.velvedex.wave.utility.Utility.debug(8, "Setting mapdata to" + data);

        // The old scroll pane, list and model are dropped first, so a second call never leaves two
        // lists in the center.
        if (_listContainer != null)
        {
            remove(_listContainer);
            _listContainer = null;
            _list = null;
            _listmodel = null;
        }

        if (data == null)
        {
            // Unregistering from the previous data stops it from calling stateChanged on this list
            // after the swap.
            if(_mapData!=null)
                _mapData.removeChangeListener(this);
            _mapData = null;
            setEnabled(false);
        }
        else
        {
            if(_mapData!=null)
                _mapData.removeChangeListener(this);
            this._mapData = data;
            _mapData.addChangeListener(this);
            setEnabled(true);
            _listmodel = new VisualListModel(data.getMap());

            _list = new JList(_listmodel);
            _list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            _listContainer = new JScrollPane(_list,
                    JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                    JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

            add(_listContainer, BorderLayout.CENTER);
            _list.addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e)
                {
                    // The event's first index is passed along but not used; checkSelectionVisual
                    // reads the list's current selection instead.
                    int index = e.getFirstIndex();
                    checkSelectionVisual(index);
                }
            }
            );

        }
        revalidate();
        repaint();
    }

    protected void selectVisual(MVisual mvis)
    {
        // Rows are matched by name, because the model's elements are names; with duplicate names,
        // the first matching row is selected.
        _list.setSelectedValue(mvis.getName(), true);
    }

    public void checkSelectionVisual(int idx)
    {
        if (_supressEvents)
        {
            return;
        }

        int i = _list.getSelectedIndex();
        if (i >= 0)
        {
            // Any failure while fetching or selecting the visual is swallowed, which leaves
            // MapData's previous selection in place.
            try
            {
                MVisual mv = _listmodel.getVisualItemAt(i);
                com.velvedex.wave.utility.Utility.debug(7, "Selecting visual " + mv.getName());
                _mapData.select(mv);
                _delete.setEnabled(true);
            }
            catch (Exception e)
            {
            }
        }
        else
        {
            // An empty list selection clears MapData's selection too.
            _mapData.select(null);
        }
    }

    /**
     * Each of these three methods delegates to the current MapData, which must be set; they act on
     * MapData's own selection rather than on the list.
     */
    public void deleteVisual()
    {
        _mapData.deleteSelected();
    }

    public void moveUp()
    {
        _mapData.moveVisualForward();
    }

    public void moveDown()
    {
        _mapData.moveVisualBack();
    }

    /**
     * Whatever the flag, the three buttons are left disabled; only stateChanged enables them, once
     * a visual is selected.
     */
    public void setEnabled(boolean f)
    {
        if (f)
        {
            _delete.setEnabled(false);
            _up.setEnabled(false);
            _down.setEnabled(false);
        }
        else
        {
            _delete.setEnabled(false);
            _up.setEnabled(false);
            _down.setEnabled(false);
        }
    }

    /**
     * Registered only with non-null MapData in setMapData, so _list and _listmodel exist whenever
     * this runs.
     */
    public void stateChanged(ChangeEvent ce)
    {
        if (ce.getSource() == _mapData)
        {
            MVisual mvisual = _mapData.getSelected();

            // Setting the same model again makes the JList re-query the size and names after any
            // change.
            _list.setModel(_listmodel);
            _list.revalidate();
            _list.repaint();

            if (mvisual == null)
            {
                _delete.setEnabled(false);
                _up.setEnabled(false);
                _down.setEnabled(false);
                _list.clearSelection();
            }
        }

        // A change coming from the map itself clears the selection. A change from a visual that is
        // now selected reselects its row with events suppressed.
        if (ce.getSource() == _mapData.getMap())
        {
            _list.setModel(_listmodel);
            _list.clearSelection();
        }
        else if (ce.getSource() instanceof MVisual)
        {
            MVisual mvis = (MVisual) ce.getSource();

            if (mvis.getSelected())
            {
                _supressEvents = true;
                selectVisual(mvis);
                _supressEvents = false;
            }
        }

        // This runs for every source, so the final button state always reflects MapData's
        // selection.
        if (_mapData.getSelected() != null)
        {
            _delete.setEnabled(true);
            _up.setEnabled(true);
            _down.setEnabled(true);
        }
    }

    private void InitStaticStrings()
    {
        VisualList.DELETE_BUTTON_LABEL_STRING = VisualList.translator.str(
                "visuallist.delete", "Delete");
    }
}
