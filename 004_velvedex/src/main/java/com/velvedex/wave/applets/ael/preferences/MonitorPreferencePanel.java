/*
 * Builds a Swing preferences panel for the monitor view with summary checkboxes, a font chooser
 * and a pair of radio buttons that pick the distribution meter. Each control is first set from its
 * stored preference through the inherited initialise helpers. This panel then listens to every
 * control, including the font panel's combo boxes. actionPerformed maps each event's action
 * command to a preference key and queues the new value with addPreferenceToUpdateList. The panel
 * also keeps the lowest-colour checkbox enabled only while the lowest-severity checkbox is
 * selected.
 */
package com.velvedex.wave.applets.ael.preferences;

import com.velvedex.wave.applets.ael.resources.ResourceManager;

import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 *  MonitorPreferencePanel.java
 *  A view for setting monitor view specific preferences
 */
public class MonitorPreferencePanel extends PreferencePanel implements ActionListener {
    /**
     * Each label is looked up in the resource bundle under its key, with the English text as
     * fallback. For the checkboxes and radio buttons this text is also the action command that
     * actionPerformed matches, so the labels of different controls must stay distinct in every
     * locale.
     */
    static String SUMMARY_STRING =
            ResourceManager.getStringResource(
            _resourceBundle,
            "preferences.monitor.summary.label",
            "Summary");
    static String SHOW_NUMBER_STRING =
            ResourceManager.getStringResource(
            _resourceBundle,
            "preferences.monitor.shownumber.label",
            "Show Number of Alerts");
    /**
     * Mnemonics come from the same bundle; the two colour checkboxes are created without one.
     */
    static char SHOW_NUMBER_MNEMONIC =
            ResourceManager.getCharResource(
            _resourceBundle,
            "preferences.monitor.shownumber.mnemonic",
            'n');
    static String SHOW_HIGHEST_STRING =
            ResourceManager.getStringResource(
            _resourceBundle,
            "preferences.monitor.showhighest.label",
            "Show Highest Severity");
    static char SHOW_HIGHEST_MNEMONIC =
            ResourceManager.getCharResource(
            _resourceBundle,
            "preferences.monitor.showhighest.mnemonic",
            'g');
    static String SHOW_HIGHEST_COLOR_STRING =
            ResourceManager.getStringResource(
            _resourceBundle,
            "preferences.monitor.showhighestcolor.label",
            "Show Highest Color");
    static String SHOW_LOWEST_STRING =
            ResourceManager.getStringResource(
            _resourceBundle,
            "preferences.monitor.showlowest.label",
            "Show Lowest Severity");
    static char SHOW_LOWEST_MNEMONIC =
            ResourceManager.getCharResource(
            _resourceBundle,
            "preferences.monitor.showlowest.mnemonic",
            'w');
    static String SHOW_LOWEST_COLOR_STRING =
            ResourceManager.getStringResource(
            _resourceBundle,
            "preferences.monitor.showlowestcolor.label",
            "Show Lowest Color");
    static String SHOW_METRIC_STRING =
            ResourceManager.getStringResource(
            _resourceBundle,
            "preferences.monitor.showmetric.label",
            "Show Metric");
    static char SHOW_METRIC_MNEMONIC =
            ResourceManager.getCharResource(
            _resourceBundle,
            "preferences.monitor.showmetric.mnemonic",
            'm');
    static String DISTRIBUTION_METER_STRING =
            ResourceManager.getStringResource(
            _resourceBundle,
            "preferences.monitor.distribution.label",
            "Distribution Meter");
    static String SHOW_LAVALAMP_STRING =
            ResourceManager.getStringResource(
            _resourceBundle,
            "preferences.monitor.showlavalamp.label",
            "Show LavaLamp");
    static char SHOW_LAVALAMP_MNEMONIC =
            ResourceManager.getCharResource(
            _resourceBundle,
            "preferences.monitor.showlavalamp.mnemonic",
            'l');
    static String SHOW_HISTOGRAM_STRING =
            ResourceManager.getStringResource(
            _resourceBundle,
            "preferences.monitor.showhistogram.label",
            "Show Histogram");
    static char SHOW_HISTOGRAM_MNEMONIC =
            ResourceManager.getCharResource(
            _resourceBundle,
            "preferences.monitor.showhistogram.mnemonic",
            'h');
    static String FONT_STRING =
            ResourceManager.getStringResource(
            _resourceBundle,
            "preferences.monitor.font.label",
            "Font");
    /**
     * Kept as a field, unlike the other checkboxes, because actionPerformed enables or disables it
     * when the lowest-severity checkbox changes.
     */
    protected AbstractButton _showLowestSeverityColor;

    /**
     * init runs after the superclass constructor returns, so the inherited _preferenceManager it
     * hands to the font panel is read only after super has run.
     */
    public MonitorPreferencePanel(PreferenceManager preferenceManager) {
        super(preferenceManager);
        init();
    }

    protected void init() {
        // This class's own setLayout ignores its argument, so the BoxLayout has to be installed
        // through super; it stacks the child groups top to bottom.
        super.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        // Seven pixels form the empty margin around the whole panel and the side inset inside each
        // titled group.
        int pad = 7;
        setBorder(BorderFactory.createEmptyBorder(pad, pad, pad, pad));

        // summary panel
        JPanel sp = new JPanel(new GridLayout(3, 3));
        sp.setBorder(
                BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(SUMMARY_STRING),
                BorderFactory.createEmptyBorder(0, pad, 0, pad)));
        // GridLayout with a non-zero row count derives the columns from the component count: six
        // boxes over 3 rows give 2 columns. The add order therefore pairs number with metric,
        // highest with highest colour, and lowest with lowest colour on each row.
        JCheckBox cb = new JCheckBox(SHOW_NUMBER_STRING);
        cb.setMnemonic(SHOW_NUMBER_MNEMONIC);
        cb.addActionListener(this);
        // Sets the box from the value stored under this key; actionPerformed queues updates under
        // the same literal, so the two must match.
        initialiseCheckBoxPreference(cb, "ael_user_properties_monitor_show_number");
        sp.add(cb);

        cb = new JCheckBox(SHOW_METRIC_STRING);
        cb.setMnemonic(SHOW_METRIC_MNEMONIC);
        cb.addActionListener(this);
        initialiseCheckBoxPreference(cb, "ael_user_properties_monitor_show_metric");
        sp.add(cb);

        cb = new JCheckBox(SHOW_HIGHEST_STRING);
        cb.setMnemonic(SHOW_HIGHEST_MNEMONIC);
        cb.addActionListener(this);
        initialiseCheckBoxPreference(cb, "ael_user_properties_monitor_show_highest");
        sp.add(cb);
        
        cb = new JCheckBox(SHOW_HIGHEST_COLOR_STRING);
        cb.addActionListener(this);
        initialiseCheckBoxPreference(cb, "ael_user_properties_monitor_show_highest_color");
        sp.add(cb);
        
        cb = new JCheckBox(SHOW_LOWEST_STRING);
        cb.setMnemonic(SHOW_LOWEST_MNEMONIC);
        cb.addActionListener(this);
        initialiseCheckBoxPreference(cb, "ael_user_properties_monitor_show_lowest");
        sp.add(cb);

        _showLowestSeverityColor = new JCheckBox(SHOW_LOWEST_COLOR_STRING);
        _showLowestSeverityColor.addActionListener(this);
        initialiseCheckBoxPreference(_showLowestSeverityColor, "ael_user_properties_monitor_show_lowest_color");
        // At this point cb still refers to the lowest-severity box, already initialised from its
        // stored value. The colour box therefore starts enabled only if lowest severity was saved
        // as on, which is why this line must follow that initialise call.
        _showLowestSeverityColor.setEnabled(cb.isSelected());
        sp.add(_showLowestSeverityColor);

        // The font panel is given this panel as its listener. actionPerformed expects the font
        // panel's combo events to carry these two keys as their action commands.
        FontPreferencePanel fontPanel = new FontPreferencePanel(
            FONT_STRING,
            "ael_user_properties_monitor_font_name",
            "ael_user_properties_monitor_font_size",
            _preferenceManager,
            this);

        // distribution meter panel
        JPanel dp = new JPanel(new GridLayout(1, 2));
        // The one-row, two-column grid places the two radio buttons side by side.
        dp.setBorder(
                BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(DISTRIBUTION_METER_STRING),
                BorderFactory.createEmptyBorder(0, pad, 0, pad)));
        // The ButtonGroup keeps the two buttons mutually exclusive, so the shared
        // distribution-meter key holds a single choice.
        ButtonGroup bg = new ButtonGroup();
        JRadioButton rb = new JRadioButton(SHOW_LAVALAMP_STRING);
        rb.setMnemonic(SHOW_LAVALAMP_MNEMONIC);
        // The action command is set to the label explicitly so that actionPerformed can match it
        // in the same way as the checkboxes, whose action command defaults to their text.
        rb.setActionCommand(SHOW_LAVALAMP_STRING);
        rb.addActionListener(this);
        // Passes the value stored under the shared key for this choice; actionPerformed queues the
        // same literal when the button is clicked.
        initaliseRadioButtonPreference(
            rb,
            "ael_user_properties_monitor_distribution_meter", 
            "lavalamp");
        dp.add(rb);
        bg.add(rb);
        rb = new JRadioButton(SHOW_HISTOGRAM_STRING);
        rb.setMnemonic(SHOW_HISTOGRAM_MNEMONIC);
        rb.setActionCommand(SHOW_HISTOGRAM_STRING);
        rb.addActionListener(this);
        initaliseRadioButtonPreference(
            rb,
            "ael_user_properties_monitor_distribution_meter", 
            "histogram");
        dp.add(rb);
        bg.add(rb);
        
        // add panels
        add(sp);
        // Five-pixel struts separate the groups, and the trailing glue absorbs spare height so the
        // groups stay at the top.
        add(Box.createVerticalStrut(5));
        add(fontPanel);
        add(Box.createVerticalStrut(5));
        add(dp);
        add(Box.createVerticalGlue());
    }

    /**
     * Every outside layout change is dropped, so the BoxLayout installed in init cannot be
     * replaced.
     */
    public void setLayout(LayoutManager layout) {}

    /**
     * Dispatches first on the source type. Buttons are matched on their action command against the
     * label strings, and combo boxes against preference keys. Each branch only queues a key and
     * value with addPreferenceToUpdateList, and unmatched commands have no effect.
     */
    public void actionPerformed(ActionEvent ae) {
        String ac = ae.getActionCommand();
        Object src = ae.getSource();
        if (src instanceof AbstractButton) {
            AbstractButton btn = (AbstractButton) ae.getSource();
            if (ac.equals(SHOW_NUMBER_STRING)) {
                addPreferenceToUpdateList(
                        "ael_user_properties_monitor_show_number",
                        new Boolean(btn.isSelected()));
            } else if (ac.equals(SHOW_HIGHEST_STRING)) {
                addPreferenceToUpdateList(
                        "ael_user_properties_monitor_show_highest",
                        new Boolean(btn.isSelected()));
            } else if (ac.equals(SHOW_HIGHEST_COLOR_STRING)) {
                addPreferenceToUpdateList(
                        "ael_user_properties_monitor_show_highest_color",
                        new Boolean(btn.isSelected()));
            } else if (ac.equals(SHOW_LOWEST_STRING)) {
                // Lowest severity also toggles the colour box's enabled state. Disabling the
                // colour box leaves its selection, and any value already queued for it, unchanged.
                boolean isSelected = btn.isSelected();
                addPreferenceToUpdateList(
                        "ael_user_properties_monitor_show_lowest",
                        new Boolean(isSelected));
                _showLowestSeverityColor.setEnabled(isSelected);
            } else if (ac.equals(SHOW_LOWEST_COLOR_STRING)) {
                addPreferenceToUpdateList(
                        "ael_user_properties_monitor_show_lowest_color",
                        new Boolean(btn.isSelected()));
            } else if (ac.equals(SHOW_METRIC_STRING)) {
                addPreferenceToUpdateList(
                        "ael_user_properties_monitor_show_metric",
                        new Boolean(btn.isSelected()));
            } else if (ac.equals(SHOW_LAVALAMP_STRING)) {
                // An action event fires only for the clicked radio button, and the group deselects
                // the other one without an event. One queued value per click therefore covers the
                // choice.
                addPreferenceToUpdateList(
                        "ael_user_properties_monitor_distribution_meter",
                        "lavalamp");
            } else if (ac.equals(SHOW_HISTOGRAM_STRING)) {
                addPreferenceToUpdateList(
                        "ael_user_properties_monitor_distribution_meter",
                        "histogram");
            }
        } else if (src instanceof JComboBox) {
            // The selected item is cast according to its key: font-name items must be Strings and
            // size items Integers, otherwise the cast throws ClassCastException.
            JComboBox combo = (JComboBox) src;
            if (ac.equals("ael_user_properties_monitor_font_name")) {
                addPreferenceToUpdateList(
                        "ael_user_properties_monitor_font_name",
                        (String) combo.getSelectedItem());
            } else if (ac.equals("ael_user_properties_monitor_font_size")) {
                addPreferenceToUpdateList(
                        "ael_user_properties_monitor_font_size",
                        (Integer) combo.getSelectedItem());
            }
        }
    }
}
