/*
 * Lets the user choose which kind of map element the editor adds next, and passes each choice to
 * the current MapData as an add state. Three drop-list toggle buttons (plain buttons, active
 * buttons, monitors) and six single toggle buttons share one ButtonGroup, so at most one is
 * pressed at a time. Every click goes through actionPerformed, which maps the button, and for list
 * buttons its chosen item, to a MapData constant. The toolbar also listens to the current map and
 * presses the Select button again whenever the map reports the SELECT state. setMapData moves that
 * listener registration between maps and enables or disables every button.
 */
package com.velvedex.wave.editor;

import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.wave.abstractmap.MActiveButton;
import com.velvedex.wave.abstractmap.MActiveIcon;
import com.velvedex.wave.abstractmap.MButton;
import com.velvedex.wave.abstractmap.MIcon;
import com.velvedex.wave.abstractmap.MLine;
import com.velvedex.wave.abstractmap.MLineEntity;
import com.velvedex.wave.abstractmap.MMonitor;
import com.velvedex.wave.abstractmap.MText;
import com.velvedex.wave.utility.Utility;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

public class MVAddToolBar
        extends JToolBar
        implements ActionListener, AddStateListener {

    /**
     * The map being edited, or null when none is; it is also the only map this toolbar is
     * registered with for add-state events.
     */
    protected MapData _mapData;

    /**
     * Each of these drop-list buttons remembers its chosen item, and actionPerformed reads that
     * choice through getActionType to pick the shape or monitor kind.
     */
    protected ToggleListButton _button, _activebutton, _monitors;

    protected JToggleButton _select, _obutton, _activeobutton, _icon,
            _activeicon, _line, _activeline, _text;

    /**
     * Holds all nine buttons so pressing one releases the others. createToolButton adds the single
     * buttons, and buildToolBar adds the list buttons itself.
     */
    ButtonGroup _group;
    /**
     * One fixed 48x32 size shared by every button, so the toolbar keeps an even grid.
     */
    private static Dimension BUTTON_SIZE = new Dimension(48, 32);

    /**
     * Static, so the first toolbar built fetches the translator and later ones reuse it.
     */
    protected static NCWTranslator translator = null;

    public MVAddToolBar(MapData md) {
        super();
        // The translator must exist before buildToolBar, because every label and tooltip is looked
        // up through it.
        if (translator == null) {
            translator = TranslatorManager.getInstance().getTranslator();
        }
        // Buttons are built before setMapData runs, since setButtonStatus touches every button
        // field and would fail on nulls.
        buildToolBar();
        revalidate();
        setMapData(md);
        // Starts with the Select tool pressed; the state value 1000 is MapData.SELECT, as
        // setSelectedState notes.
        setSelectedState(1000);
    }

    /**
     * change the map currently being edited
     * the mapToolBar on change notifies the current map that it
     * does not want it anymore and then informs the new map that
     * it want that Map for Editing
     */
    public void setMapData(MapData md) {
        // With no map, all buttons are greyed out and the old map stops sending events here.
        if (md == null) {
            setButtonStatus(false);
            if (_mapData != null)
                _mapData.removeWVAddStateListener(this);
            _mapData = null;

        }
        else {
            setButtonStatus(true);
            // The old map is dropped before the new one is registered, so events come only from
            // the map now in use.
            if (_mapData != null)
                _mapData.removeWVAddStateListener(this);
            _mapData = md;
            _mapData.addWVAddStateListener(this);
        }
    }

    /**
     * Creates the whole Tool Bar for the editor and
     * registers the editor to each button on the control toolbar
     */
    private void buildToolBar() {

        _button = new ToggleListButton(BUTTON_SIZE);
        // The first argument is the key that getActionType later returns and actionPerformed
        // compares. The icon name joins the element tag with the shape, for example "v_" + tag +
        // "_rectangle.gif".
        _button.addItem("rectangle",
                translator.str("buildtoolbar.rectanglebutton", "Rectangle Button"),
                getIcon("v_" + MButton.getTag() + "_" + "rectangle" +
                ".gif"));
        _button.addItem("rounded",
                translator.str("buildtoolbar.roundedrectanglebutton", "Rounded Rectangle Button"),
                getIcon("v_" + MButton.getTag() + "_" + "rounded" +
                ".gif"));
        _button.addItem("ellipse",
                translator.str("buildtoolbar.ellipsebutton", "Ellipse Button"),
                getIcon("v_" + MButton.getTag() + "_" + "ellipse" +
                ".gif"));

        _activebutton = new ToggleListButton(BUTTON_SIZE);
        _activebutton.addItem("rectangle",
                translator.str("buildtoolbar.rectangleactivebutton", "Rectangle Active Button"),
                getIcon("v_" + MActiveButton.getTag() + "_" + "rectangle" +
                ".gif"));
        _activebutton.addItem("rounded",
                translator.str("buildtoolbar.roundedrectangleactivebutton", "Rounded Rectangle Active Button"),
                getIcon("v_" + MActiveButton.getTag() + "_" + "rounded" +
                ".gif"));
        _activebutton.addItem("ellipse",
                translator.str("buildtoolbar.ellipseactivebutton", "Ellipse Active Button"),
                getIcon("v_" + MActiveButton.getTag() + "_" + "ellipse" +
                ".gif"));

        _monitors = new ToggleListButton(BUTTON_SIZE);
        _monitors.addItem("lavalamp",
                translator.str("buildtoolbar.lavalampmonitor", "Lava Lamp Monitor"),
                getIcon("v_" + MMonitor.getTag() + "_" + "lavalamp" +
                ".gif"));
        _monitors.addItem("histogram",
                translator.str("buildtoolbar.histogramemonitor", "Histogram Monitor"),
                getIcon("v_" + MMonitor.getTag() + "_" + "histogram" +
                ".gif"));

        _group = new ButtonGroup();

        // Select comes first, followed by a separator. The list buttons below need their group
        // entry and listener added by hand, because only createToolButton does that for the single
        // buttons.
        add(_select = createToolButton("selectItem.gif", "Select",
                translator.str("buildtoolbar.selectiontool", "Selection Tool")));
        addSeparator();
        add(_button);
        _group.add(_button);
        _button.addActionListener(this);
        add(_activebutton);
        _group.add(_activebutton);
        _activebutton.addActionListener(this);
        add(_monitors);
        _group.add(_monitors);
        _monitors.addActionListener(this);

        // Single-button icon names are built from each element class's tag, as "v_" + tag +
        // ".gif".
        add(_icon = createToolButton("v_" + MIcon.getTag() + ".gif", "Icon",
                translator.str("buildtoolbar.newicon", "New icon")));
        add(_activeicon = createToolButton("v_" + MActiveIcon.getTag() +
                ".gif", "Link Icon", translator.str("buildtoolbar.newactiveicon", "New active icon")));
        add(_line = createToolButton("v_" + MLine.getTag() + ".gif", "Line",
                translator.str("buildtoolbar.newline", "New line")));
        add(_activeline = createToolButton("v_" +
                MLineEntity.getTag() + ".gif", "Active Line",
                translator.str("buildtoolbar.newactiveline", "New active line")));
        add(_text = createToolButton("v_" + MText.getTag() + ".gif", "Text",
                translator.str("buildtoolbar.newtext", "New text")));
    }

    /**
     * returns the imageicon of the given name
     */
    protected ImageIcon getIcon(String name) {
        // Loads from an "icons/" folder beside this class's package. If the resource is missing or
        // fails to load, the error is caught and logged, and null is returned, so the item shows
        // no image.
        ImageIcon icon = null;
        try {
            icon = new ImageIcon (this.getClass().getResource("icons/" + name));
        }
        catch (Exception e) {
            System.err.println
                    ("MVAddToolBar.getIcon() Failed to load map editor icon " + name);
        }
        return icon;
    }

    /**
     * notify the toolbar and editor base that the add state has
     * changed to the passed state
     */
    public void setSelectedState(int selectState) {
        // 1000 is the selection state
        if (selectState == MapData.SELECT) {
            _group.setSelected(_select.getModel(), true);
            _select.repaint();
        }
    }

    /**
     * Covers all nine buttons, so no tool can be clicked while no map is set.
     */
    private void setButtonStatus(boolean enable) {
        _select.setEnabled(enable);
        _button.setEnabled(enable);
        _activebutton.setEnabled(enable);
        _monitors.setEnabled(enable);
        _icon.setEnabled(enable);
        _activeicon.setEnabled(enable);
        _line.setEnabled(enable);
        _activeline.setEnabled(enable);
        _text.setEnabled(enable);
    }

    /**
     * construct a new toggle button including icon
     */
    private JToggleButton createToolButton(String iconName, String name,
                                           String tipText) {
        JToggleButton b = new JToggleButton();
        try {
            ImageIcon icon = new ImageIcon (this.getClass().getResource("icons/" +
                    iconName));
            b.setIcon(icon);
        }
        catch (Exception e) {
            System.err.println
                    ("MVAddToolBar.createToolButton() failed to load icon " + iconName);
        }
        // Shrinks the label font to three quarters, cut down to a whole number; for example, 12 pt
        // becomes 9 pt and 13 pt becomes 9 pt (9.75 truncated).
        Font f = b.getFont();
        b.setFont(new Font(f.getName(),
                f.getStyle(),
                (int) (f.getSize() * 0.75)));
        b.setVerticalTextPosition(AbstractButton.BOTTOM);
        b.setHorizontalTextPosition(AbstractButton.CENTER);
        b.setPreferredSize(BUTTON_SIZE);
        b.setMinimumSize(BUTTON_SIZE);
        b.setMaximumSize(BUTTON_SIZE);
        // Each single button joins the shared group and reports clicks to this toolbar, so
        // actionPerformed sees it.
        _group.add(b);
        b.setToolTipText(tipText);
        b.addActionListener(this);
        return b;
    }

    /**
     * Each toolbar button is added to this class to recieve
     * user mouse events
     * different button clicks set the editor to different states
     */
    public void actionPerformed(ActionEvent ae) {
        Object source = ae.getSource();
        String actionCommand;

        // Buttons are matched by identity against the fields, so a button not stored in a field
        // falls through to the last branch.
        if (source == _select) {
            _mapData.setAddState(MapData.SELECT);
        }
        else if (source == _button) {
            // The list button's chosen item decides the state. A key that matches none of the
            // three leaves the map's state unchanged.
            actionCommand = _button.getActionType();
            if (actionCommand.equals("rectangle")) {
                _mapData.setAddState(MapData.BUTTON);
            }
            else if (actionCommand.equals("rounded")) {
                _mapData.setAddState(MapData.ROUND_BUTTON);
            }
            else if (actionCommand.equals("ellipse")) {
                _mapData.setAddState(MapData.ELIPSE_BUTTON);
            }
        }
        else if (source == _activebutton) {
            actionCommand = _activebutton.getActionType();
            if (actionCommand.equals("rectangle")) {
                _mapData.setAddState(MapData.ACTIVEBUTTON);
            }
            else if (actionCommand.equals("rounded")) {
                _mapData.setAddState(MapData.ACTIVE_ROUND_BUTTON);
            }
            else if (actionCommand.equals("ellipse")) {
                _mapData.setAddState(MapData.ACTIVE_ELIPSE_BUTTON);
            }
        }
        else if (source == _monitors) {
            // Monitors offer only two keys, lavalamp and histogram, which match the items added in
            // buildToolBar.
            actionCommand = _monitors.getActionType();
            if (actionCommand.equals("lavalamp")) {
                _mapData.setAddState(MapData.MONITOR_LAVALAMP);
            }
            else if (actionCommand.equals("histogram")) {
                _mapData.setAddState(MapData.MONITOR_HISTOGRAM);
            }
        }
        else if (source == _icon) {
            _mapData.setAddState(MapData.ICON);
        }
        else if (source == _activeicon) {
            _mapData.setAddState(MapData.ACTIVEICON);
        }
        else if (source == _line) {
            _mapData.setAddState(MapData.LINE);
        }
        else if (source == _activeline) {
            _mapData.setAddState(MapData.ACTIVELINE);
        }
        else if (source == _text) {
            _mapData.setAddState(MapData.TEXT);
        }
        else {
            // Logs at debug level 6 and changes no state.
            Utility.debug(6, "Unsuported Button in MVAddToolBar");
        }
    }

    /**
     * Called by the map this toolbar is registered with whenever its add state changes, which
     * includes changes made outside this toolbar. A return to SELECT therefore presses the Select
     * button again.
     */
    public void wvAddStateChanged(AddStateEvent e) {
        setSelectedState(e.getAddState());
    }

}
