/*
 * A horizontal Swing bar with one button per severity that currently has events, each showing its
 * count in that severity's color, plus an All button showing the overall total. An Entity's data
 * event supplies the tallies: validateControls rebuilds the severity buttons into a
 * severity-ordered map, then updateDisplay fills in each button's text, color, tooltip and action
 * command. A color change reruns only updateDisplay on the entity already held. A severity button,
 * or its Ctrl+digit key, sets a Severity condition on the quick filter manager, while the All
 * button or Shift+0 clears the filters. A boolean preference shows or hides the bar, and dispose
 * unregisters both listeners.
 */
package com.velvedex.wave.applets.ael;

import com.velvedex.wave.applets.ael.common.DataEvent;
import com.velvedex.wave.applets.ael.common.DataListener;
import com.velvedex.wave.applets.ael.data.ColorManager;
import com.velvedex.wave.applets.ael.data.ConversionManager;
import com.velvedex.wave.applets.ael.data.Entity;
import com.velvedex.wave.applets.ael.filter.QuickFilterManager;
import com.velvedex.wave.applets.ael.messages.DebugMessages;
import com.velvedex.wave.applets.ael.messages.ErrorMessages;
import com.velvedex.wave.applets.ael.preferences.PreferenceChangeEvent;
import com.velvedex.wave.applets.ael.preferences.PreferenceChangeListener;
import com.velvedex.wave.applets.ael.preferences.PreferenceManager;
import com.velvedex.wave.applets.ael.resources.ResourceManager;
import com.velvedex.wave.utility.Utility;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class SummaryBar
        extends JPanel
        implements DataListener, ActionListener, PreferenceChangeListener {

    protected ColorManager _colorManager;
    protected ConversionManager _conversionManager;
    /**
     * The last entity that sent a data event while the bar was not frozen. It is null until then,
     * and while it is null both validateControls and updateDisplay do nothing.
     */
    protected Entity _entity = null;
    protected QuickFilterManager _filterManager;
    protected PreferenceManager _preferenceManager;

    /**
     * Holds a spacing strut and the All button, and is added back as the last child each time
     * validateControls rebuilds the bar.
     */
    protected JPanel _allPanel;

    /**
     * When true, Entity events are dropped so the counts stay fixed. ColorManager events still
     * recolor the existing buttons from the entity already held.
     */
    protected boolean _isFrozen = false;
    /**
     * Maps an Integer severity to the one-button panel for that severity. Because it is a TreeMap,
     * its keys iterate in ascending order, which sets the left-to-right order of the buttons.
     */
    protected Map _severityLabelMap = null;
    /**
     * Passed to the color and conversion lookups for each severity.
     */
    protected String _dataSourceName = null;
    protected JButton _allbtn = null;

    /**
     * Serves both as the prefix of the All button's text and as its action command, which
     * actionPerformed compares against to tell the All button apart from severity buttons.
     */
    public static String ALL_STRING = ResourceManager.getStringResource(
            "ael.uiresources",
            "summarybar.all.label",
            "All Events");

    /**
     * Builds an empty bar: neither severity buttons nor the All panel are added here, so the bar
     * shows nothing until the first Entity event runs validateControls.
     */
    public SummaryBar(QuickFilterManager fm, 
                      PreferenceManager pm, 
                      ColorManager colorManager, 
                      ConversionManager conversionManager, 
                      String dataSourceName) {
        _filterManager = fm;
        _preferenceManager = pm;
        _colorManager = colorManager;
        _conversionManager = conversionManager;
        _dataSourceName = dataSourceName;
        _colorManager.addDataListener(this);
        _severityLabelMap = new TreeMap();

        // The bar starts visible or hidden according to the boolean returned when registering for
        // the show-summary-bar preference; later changes arrive through preferenceChangePerformed.
        setVisible(pm.addBooleanPreferenceListener("ael_user_properties_show_summarybar",
                                                   this));

        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
 
        // add the padding
        final int pad = 4;
        setBorder(BorderFactory.createEmptyBorder(pad, pad, pad, pad));

        _allbtn = new JButton(ALL_STRING);
        _allbtn.setActionCommand(ALL_STRING);
        // Shift+0, fired on key release while the window has focus, acts the same as clicking All.
        _allbtn.registerKeyboardAction(this,
                                       KeyStroke.getKeyStroke(KeyEvent.VK_0,
                InputEvent.SHIFT_MASK, true),
                                       JComponent.
                                       WHEN_IN_FOCUSED_WINDOW);
        _allbtn.addActionListener(this);

        _allPanel = new JPanel();
        _allPanel.setLayout(new BoxLayout(_allPanel, BoxLayout.X_AXIS));
        _allPanel.add(Box.createHorizontalStrut(5));  // gap before the button
        _allPanel.add(_allbtn);

    }

    /*
     * !> EVENTS
     */
    public void dataEventPerformed(DataEvent e) {
        Object source = e.getSource();

        // A color change only needs the existing buttons recolored and relabeled, so the set of
        // buttons is not rebuilt. Any exception is reported as E0080 with its message and the
        // event source.
        if (source instanceof ColorManager) {
            try {
                updateDisplay();
            } catch (Exception ex) {
                Object args[] = {ex.getMessage(), source};
                ErrorMessages.println("E0080",
                                      ErrorMessages.E0080,
                                      args);
                ex.printStackTrace();
            }
            return;
        }

        // An Entity event means the tallies changed: the entity is kept, then the buttons are
        // rebuilt and filled. Events from any other source fall through and are ignored.
        if (source instanceof Entity) {
            // pay no attention.
            if (_isFrozen)
                return;

            _entity = (Entity) source;

            try {
                // This must come before updateDisplay, which only visits the severities put into
                // the map here.
                validateControls();
                updateDisplay();
            } catch (Exception ex) {
                Object args[] = {ex.getMessage(), source};
                ErrorMessages.println("E0080",
                                      ErrorMessages.E0080,
                                      args);
                ex.printStackTrace();
            }

            return;
        }
    }


    /**
     * While frozen, incoming Entity events are dropped; unfreezing does not redraw anything until
     * the next Entity event arrives.
     */
    public void setFrozen(boolean frozen) {
        _isFrozen = frozen;
    }

    /**
     * Creates a fresh, blank button for each severity from 0 through the entity's untopped maximum
     * whose untopped tally is above zero; for example, a maximum of 5 checks six severities. The
     * bar is then emptied and refilled with the mapped panels in ascending severity, followed by
     * the All panel. updateDisplay gives the buttons their text and color.
     */
    protected void validateControls() {
        JButton label;

        if (_entity == null) {
            return;
        }

        Long value;
        JPanel labelPane;
        int numSeverities = _entity.getUnToppedMaxSeverity();
        _severityLabelMap.clear();

        for (int i = 0; i < numSeverities + 1; i++) {
            // Untopped counts decide which buttons exist, so a severity keeps its button even when
            // top N hides all of its events.
            value = _entity.getUnToppedSeverityTally(i);

            // May need to take account of Top N
            if (value > 0L) {

                label = new JButton("");
                // Severities 0 to 9 get a Ctrl+digit key; higher severities get none.
                addHotKey(label, i);
                label.addActionListener(this);
                label.setBorder(BorderFactory.createLoweredBevelBorder());
                label.setOpaque(true);
                label.setAlignmentX(LEFT_ALIGNMENT);
                label.setForeground(Color.black);

                // A 1x1 grid makes the button fill its panel.
                labelPane = new JPanel(new GridLayout(1, 1));
                // add some padding on the right
                labelPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 2));
                labelPane.add(label);

                add(labelPane);
                _severityLabelMap.put(new Integer(i), labelPane);
            } else {
                _severityLabelMap.remove(new Integer(i));
            }
        }

        // Clears every child, including panels left from earlier rebuilds, before adding back only
        // the current ones.
        removeAll();

        Set keys = _severityLabelMap.keySet();
        Iterator i = keys.iterator();

        while (i.hasNext()) {
            add((JPanel) _severityLabelMap.get((Integer) i.next()));
        }

        add(_allPanel);
    }

    /**
     * The new name takes effect at the next updateDisplay; nothing is redrawn here.
     */
    public void setDataSource(String dataSource) {
        _dataSourceName = dataSource;
    }

    /**
     * Relabels each mapped button from the entity's tallies. When top N cuts the events shown, the
     * label reads shown/untopped: with a limit of 100, 250 untopped events, and 40 of 95
     * severity-3 events shown, the label is "40/95". Otherwise it shows just the tally, or "0"
     * when the tally is null. The tooltip is the label text plus the severity's conversion, when
     * one exists.
     */
    protected void updateDisplay() throws Exception {
        if (_entity == null || _colorManager == null) {
            return;
        }
        
        Set keys = _severityLabelMap.keySet();
        Iterator i = keys.iterator();
        String conversion;
        Integer severity;
        Long tally, unToppedTally;
        JPanel labelPanel;
        AbstractButton label;
        boolean showToppedLabels;
        
        while (i.hasNext()) {
            severity = (Integer) i.next();
            tally = _entity.getSeverityTally(severity);

            unToppedTally = _entity.getUnToppedSeverityTally(severity);

            labelPanel = (JPanel) _severityLabelMap.get(severity);
            label = (AbstractButton) labelPanel.getComponent(0);
            showToppedLabels = false;
            
            // This is true only when top N is supported, the limit is positive, the untopped total
            // exceeds the limit, and fewer events are shown than exist. The same test chooses the
            // All button's form below.
            if (_entity.isTopNSupported() &&
                    _entity.getTotal() <
                    _entity.getUnToppedTotal() &&
                    _entity.getUnToppedTotal() >
                    _entity.getTopNLimit() &&
                    _entity.getTopNLimit() > 0) {
                showToppedLabels = true;
            }

            if (label != null) {

                // If only the shown tally is null while top N applies, the untopped count is shown
                // alone.
                if ((tally != null) && (unToppedTally != null) && showToppedLabels)
                    label.setText(tally.toString() + "/" + unToppedTally.toString());
                else if (unToppedTally != null && showToppedLabels) 
                    label.setText(unToppedTally.toString());
                else if (tally != null)
                   label.setText(tally.toString());
                else 
                    label.setText("0");

                label.setBackground(_colorManager.getColor(severity.intValue(),
                        0,
                        _dataSourceName));

                conversion = _conversionManager.getConversion("Severity",
                        severity.intValue(),
                        _dataSourceName);

                if (conversion != null)
                    label.setToolTipText(label.getText() + " " + conversion);

                // Must be last
                label.setActionCommand(new String(severity.toString())); 
            }
        }

        // With 100 of 250 events shown under a limit of 100, the text becomes "All Events
        // (100/250)"; without cutting, it is "All Events (250)".
        if (_entity.isTopNSupported() &&
                _entity.getTotal() <
                _entity.getUnToppedTotal() &&
                _entity.getUnToppedTotal() >
                _entity.getTopNLimit() &&
                _entity.getTopNLimit() > 0) {

            _allbtn.setText(ALL_STRING + " (" + _entity.getTotal() + "/" + _entity.getUnToppedTotal() + ")");
        } else {
            _allbtn.setText(ALL_STRING + " (" + _entity.getTotal() + ")");
        }
    }

    /**
     * A severity button carries its severity as a string, for example "3", which becomes the value
     * of a Severity condition; the All button clears the quick filters instead.
     */
    public void actionPerformed(ActionEvent ae) {
        AbstractButton btn = (AbstractButton) ae.getSource();
        String ac = btn.getActionCommand();

        // update filters
        // use the command
        if (ac.equals(ALL_STRING)) {
            _filterManager.clear();
        } else {

            _filterManager.setCondition("Severity",
                                        ac,
                                        4);
        }
    }


    ///////////////////////////////////////////////////////////////////////
    ///                         LISTENERS                               ///
    ///////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////
    ///              PreferenceChangeListener Interface                 ///
    ///////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////

    /**
     * Notifies this listener that a preference has been changed.
     *
     * @param event PreferenceChangeEvent which describes the preference that
     *              has changed value.
     * @see PreferenceManager
     */
    public void preferenceChangePerformed(PreferenceChangeEvent event) {
        // Every preference change is logged at debug level 5 with its name and new value. Only the
        // show-summary-bar preference is acted on, and its new value is cast to Boolean.
        String name = event.getName();
        Object value = event.getNewValue();
        Object args[] = {name, value};
        Utility.appletDebug(5,
                            "D0061",
                            DebugMessages.D0061,
                            args);
        // show or hide the bar
        if (name.equals("ael_user_properties_show_summarybar")) {
            Boolean val = (Boolean) event.getNewValue();
            setVisible(val.booleanValue());
        }
    }

    /**
     * Unregisters from the preference and color managers so no further preference or color events
     * reach the bar, then drops its references.
     */
    public void dispose() {
        if (_preferenceManager != null) {
            _preferenceManager.removePreferenceChangeListener("ael_user_properties_show_summarybar",
                    this);
            _preferenceManager = null;
        }

        _colorManager.removeDataListener(this);
        _colorManager = null;
        _entity = null;
        _filterManager = null;
        _preferenceManager = null;
        _severityLabelMap = null;
        _allPanel = null;
    }

    /**
     * Binds Ctrl plus the severity's digit, fired on key release anywhere in the focused window,
     * to this bar's actionPerformed. Severities outside 0 to 9 fall to the default case and get no
     * key.
     */
    protected void addHotKey(AbstractButton btn, int severity) {
        int condition = JComponent.WHEN_IN_FOCUSED_WINDOW;

        switch (severity) {

        case 0:
            btn.registerKeyboardAction(this,
                                       KeyStroke.getKeyStroke(KeyEvent.VK_0,
                    InputEvent.CTRL_MASK,
                    true),
                                       condition);
            break;

        case 1:
            btn.registerKeyboardAction(this,
                                       KeyStroke.getKeyStroke(KeyEvent.VK_1,
                    InputEvent.CTRL_MASK,
                    true),
                                       condition);
            break;

        case 2:
            btn.registerKeyboardAction(this,
                                       KeyStroke.getKeyStroke(KeyEvent.VK_2,
                    InputEvent.CTRL_MASK,
                    true),
                                       condition);
            break;

        case 3:
            btn.registerKeyboardAction(this,
                                       KeyStroke.getKeyStroke(KeyEvent.VK_3,
                    InputEvent.CTRL_MASK,
                    true),
                                       condition);
            break;

        case 4:
            btn.registerKeyboardAction(this,
                                       KeyStroke.getKeyStroke(KeyEvent.VK_4,
                    InputEvent.CTRL_MASK,
                    true),
                                       condition);
            break;

        case 5:
            btn.registerKeyboardAction(this,
                                       KeyStroke.getKeyStroke(KeyEvent.VK_5,
                    InputEvent.CTRL_MASK,
                    true),
                                       condition);
            break;

        case 6:
            btn.registerKeyboardAction(this,
                                       KeyStroke.getKeyStroke(KeyEvent.VK_6,
                    InputEvent.CTRL_MASK,
                    true),
                                       condition);
            break;

        case 7:
            btn.registerKeyboardAction(this,
                                       KeyStroke.getKeyStroke(KeyEvent.VK_7,
                    InputEvent.CTRL_MASK,
                    true),
                                       condition);
            break;

        case 8:
            btn.registerKeyboardAction(this,
                                       KeyStroke.getKeyStroke(KeyEvent.VK_8,
                    InputEvent.CTRL_MASK,
                    true),
                                       condition);
            break;

        case 9:
            btn.registerKeyboardAction(this,
                                       KeyStroke.getKeyStroke(KeyEvent.VK_9,
                    InputEvent.CTRL_MASK,
                    true),
                                       condition);
            break;

        default:
            break;
        }
    }

}
