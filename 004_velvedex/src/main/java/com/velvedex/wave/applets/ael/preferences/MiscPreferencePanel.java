/*
 * Builds a Swing preferences panel with three display check boxes, an event-list font chooser and
 * a date-format section offering short, long or custom patterns plus a time zone combo. Control
 * changes reach the preference store only through addPreferenceToUpdateList, keyed by preference
 * name, from actionPerformed or from the document listener on the custom pattern field. One
 * CustomDateFormat and one Date created in init drive the sample label, so setExampleTimePattern
 * both reconfigures that shared format and refreshes the sample. Custom text is stored only while
 * the Custom radio button is selected, and updateControls keeps the text field enabled just in
 * that state.
 */
package com.velvedex.wave.applets.ael.preferences;

import com.velvedex.wave.applets.ael.common.CustomDateFormat;
import com.velvedex.wave.applets.ael.resources.ResourceManager;
import com.velvedex.wave.uicomponents.DateDocument;
import com.velvedex.wave.uicomponents.ItemSensitiveLabel;
import com.velvedex.wave.uicomponents.TimeZoneComboBox;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class MiscPreferencePanel extends PreferencePanel implements
		ActionListener, DocumentListener {

	/**
	 * Each label falls back to the given default when the bundle lacks the key; the label strings
	 * also serve as action commands, so actionPerformed matches on the resolved text.
	 */
	static String MISC_STRING = ResourceManager.getStringResource(
			PreferencePanel._resourceBundle,
			"preferences.misc.eventwindow.label", "Misc");

	static String SHOW_COLORS_STRING = ResourceManager.getStringResource(
			PreferencePanel._resourceBundle,
			"preferences.misc.showcolors.label", "Show Colors");

	static char SHOW_COLORS_MNEMONIC = ResourceManager.getCharResource(
			PreferencePanel._resourceBundle,
			"preferences.misc.showcolors.mnemonic", 'c');

	static String SHOW_SUMMARY_BAR_STRING = ResourceManager.getStringResource(
			PreferencePanel._resourceBundle,
			"preferences.misc.showsummarybar.label", "Summary Bar");

	static char SHOW_SUMMARY_BAR_MNEMONIC = ResourceManager.getCharResource(
			PreferencePanel._resourceBundle,
			"preferences.misc.showsummarybar.mnemonic", 's');

	static String SHOW_TOOLBAR_STRING = ResourceManager.getStringResource(
			PreferencePanel._resourceBundle,
			"preferences.misc.showtoolbar.label", "Show Toolbar");

	static char SHOW_TOOLBAR_MNEMONIC = ResourceManager.getCharResource(
			PreferencePanel._resourceBundle,
			"preferences.misc.showtoolbar.mnemonic", 's');

	static String COLORS_STRING = ResourceManager.getStringResource(
			PreferencePanel._resourceBundle, "preferences.colors.label",
			"Colors");

	static String FONT_STRING = ResourceManager.getStringResource(
			PreferencePanel._resourceBundle, "preferences.eventlist.font.label",
			"Event List Font");

	static String DATE_FORMAT_STRING = ResourceManager.getStringResource(
			PreferencePanel._resourceBundle, "preferences.misc.dateformat.label",
			"Date Format");

	static String DATETIME_FORMAT_LONG_STRING = ResourceManager.getStringResource(
			PreferencePanel._resourceBundle, "preferences.misc.timedatelongformat.label",
			"Long");

	static String DATETIME_FORMAT_SHORT_STRING = ResourceManager.getStringResource(
			PreferencePanel._resourceBundle, "preferences.misc.timedateshortformat.label",
			"Short");

	static String CUSTOM_TIME_STRING = ResourceManager.getStringResource(
			PreferencePanel._resourceBundle, "preferences.misc.timeascustom.label",
			"Custom");

	static String EXAMPLE_TIME_STRING = ResourceManager.getStringResource(
			PreferencePanel._resourceBundle, "preferences.misc.exampletime.label",
			"Sample:");
	
	/**
	 * Not localized because it is both the preference key and the combo's action command, and
	 * actionPerformed stores the selection under this same key.
	 */
	static String TIMEZONE_STRING = "timezone";
	
	/**
	 * Shared with the time zone combo and the sample label; its pattern changes on every
	 * setExampleTimePattern, which is why storeDateTimePattern reads the current pattern back with
	 * toPattern.
	 */
	protected CustomDateFormat _simpleDateFormat = null;

	/**
	 * A single instant taken at init, so every sample rendering shows the same moment and the
	 * sample does not tick.
	 */
	protected Date _date;

	protected AbstractButton _customTimeRadioButton;

	protected JTextField _customTimeFormatField;

	protected ItemSensitiveLabel _customTimeExample;

	protected TimeZoneComboBox _timeZoneCombo;
	
	public MiscPreferencePanel(PreferenceManager preferenceManager) {
		super(preferenceManager);
		init();
	}

	protected void init() {

		// Both objects must exist before the combo and sample label are built, since those receive
		// them.
		_simpleDateFormat = new CustomDateFormat();
		
		_date = new Date();

		super.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		int pad = 7;
		setBorder(BorderFactory.createEmptyBorder(pad, pad, pad, pad));
		JPanel eventPanel = new JPanel();
		eventPanel.setLayout(new GridLayout(3, 1));
		eventPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createTitledBorder(MISC_STRING), BorderFactory.createEmptyBorder(0,
				pad, 0, pad)));

		JCheckBox cb = new JCheckBox(SHOW_COLORS_STRING);
		cb.setMnemonic(SHOW_COLORS_MNEMONIC);
		cb.setActionCommand(SHOW_COLORS_STRING);
		cb.addActionListener(this);
		initialiseCheckBoxPreference(cb, "ael_user_properties_show_colors");
		eventPanel.add(cb);

		cb = new JCheckBox(SHOW_SUMMARY_BAR_STRING);
		cb.setMnemonic(SHOW_SUMMARY_BAR_MNEMONIC);
		cb.setActionCommand(SHOW_SUMMARY_BAR_STRING);
		cb.addActionListener(this);
		initialiseCheckBoxPreference(cb, "ael_user_properties_show_summarybar");
		eventPanel.add(cb);

		cb = new JCheckBox(SHOW_TOOLBAR_STRING);
		cb.setMnemonic(SHOW_TOOLBAR_MNEMONIC);
		cb.setActionCommand(SHOW_TOOLBAR_STRING);
		cb.addActionListener(this);
		initialiseCheckBoxPreference(cb, "ael_user_properties_show_toolbar");
		eventPanel.add(cb);

		FontPreferencePanel eventFontPanel = new FontPreferencePanel(
				FONT_STRING, "ael_user_properties_eventlist_font_name",
				"ael_user_properties_eventlist_font_size", _preferenceManager, this);

		JPanel datePanel = new JPanel();
		datePanel.setLayout(new BoxLayout(datePanel, BoxLayout.Y_AXIS));
		datePanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createTitledBorder(DATE_FORMAT_STRING), BorderFactory.createEmptyBorder(0, pad,
				0, pad)));

		
		JPanel advancedDatePanel = new JPanel();
		advancedDatePanel.setLayout(new BoxLayout(advancedDatePanel, BoxLayout.Y_AXIS));

		JPanel dateSelectionPanel = new JPanel();
		dateSelectionPanel.setLayout(new BoxLayout(dateSelectionPanel, BoxLayout.X_AXIS));

		_customTimeFormatField = new JTextField();
		// The document listener is attached only near the end of init, so filling the field from
		// the saved preference does not fire customTimeChanged.
		Document doc = new DateDocument();
		_customTimeFormatField.setDocument(doc);
		_customTimeFormatField.setPreferredSize(new Dimension(150, 20));
		_customTimeFormatField.setMaximumSize(new Dimension(400, 20));
		_customTimeFormatField.addActionListener(this);

		/*
		 *  Determine the saved timezone and select it or if none use GMT+00:00
		 */		
		String savedTimeZone = _preferenceManager.getStringValue(TIMEZONE_STRING);
		// A missing or empty saved zone falls back to GMT+00:00, so the combo always receives a
		// non-empty initial selection.
		if(savedTimeZone == null || savedTimeZone.length() == 0) {
			savedTimeZone = "GMT+00:00";
		}
			
		
		_timeZoneCombo = new TimeZoneComboBox(_simpleDateFormat, _date, savedTimeZone);		
		_timeZoneCombo.setPreferredSize(new Dimension(150, 20));
		_customTimeFormatField.setMaximumSize(new Dimension(400, 20));
		// The combo's action command routes its events into the JComboBox branch of
		// actionPerformed, which stores the selected item under the timezone key.
		_timeZoneCombo.setActionCommand(TIMEZONE_STRING);
		_timeZoneCombo.addActionListener(this);
			
		dateSelectionPanel.add(_customTimeFormatField);
		dateSelectionPanel.add(Box.createHorizontalStrut(pad));
		dateSelectionPanel.add(_timeZoneCombo);
			
		JPanel exampleDatePane = new JPanel();
		exampleDatePane.setLayout( new BoxLayout( exampleDatePane, BoxLayout.X_AXIS ));
				
		JLabel label = new JLabel(EXAMPLE_TIME_STRING);
		label.setHorizontalAlignment(SwingConstants.LEFT);
		
		// The first sample uses whatever pattern the new format starts with; the radio-button
		// setup below replaces it with the saved format.
		_customTimeExample = new ItemSensitiveLabel(_simpleDateFormat.format(_date));
		
		// The label is registered as an item listener so the combo's selection changes reach it
		// directly, without going through this panel.
		_timeZoneCombo.addItemListener(_customTimeExample);
		
		exampleDatePane.add(label);
		exampleDatePane.add(Box.createHorizontalStrut(pad));		
		exampleDatePane.add(_customTimeExample);
		exampleDatePane.add(Box.createHorizontalGlue());
		
		advancedDatePanel.add(dateSelectionPanel);
		advancedDatePanel.add(exampleDatePane);
		
		JPanel dateTimePanel = new JPanel(new GridLayout(1, 3));

		JRadioButton rb = new JRadioButton(DATETIME_FORMAT_SHORT_STRING);
		rb.setActionCommand(DATETIME_FORMAT_SHORT_STRING);
		rb.addActionListener(this);
		// The stored value is either the keyword short, the keyword long, or any other text, which
		// is treated as a custom pattern.
		String timeFormat = _preferenceManager
				.getStringValue("ael_user_properties_timeformat");
		// For example, a stored value of short selects this button and applies the short pattern
		// to the sample label.
		if (timeFormat.equals("short")) {
			rb.setSelected(true);
			setExampleTimePattern("short");
		}

		ButtonGroup bg = new ButtonGroup();
		bg.add(rb);
		dateTimePanel.add(rb);

		rb = new JRadioButton(DATETIME_FORMAT_LONG_STRING);
		rb.setActionCommand(DATETIME_FORMAT_LONG_STRING);
		rb.addActionListener(this);
		if (timeFormat.equals("long")) {
			rb.setSelected(true);
			setExampleTimePattern("long");
		}
		dateTimePanel.add(rb);
		bg.add(rb);

		
		_customTimeRadioButton = new JRadioButton(CUSTOM_TIME_STRING);
		_customTimeRadioButton.setActionCommand(CUSTOM_TIME_STRING);
		_customTimeRadioButton.addActionListener(this);
		initialiseCheckBoxPreference(_customTimeRadioButton, "ael_user_properties_customtime");

		dateTimePanel.add(_customTimeRadioButton);
		bg.add(_customTimeRadioButton);
		
		datePanel.add(dateTimePanel);
		
		datePanel.add(advancedDatePanel);
		// For example, a stored value of dd/MM/yyyy matches neither keyword, so Custom is
		// selected, the field shows dd/MM/yyyy and the sample is rendered with it.
		if (!timeFormat.equals("long") && !timeFormat.equals("short")) {
			_customTimeRadioButton.setSelected(true);
			_customTimeFormatField.setText(timeFormat);
			setExampleTimePattern(timeFormat);
		} else {
			_customTimeFormatField.setEnabled(false);
		}

		// Attached last, after the field's initial text is set, so loading the saved pattern does
		// not queue a preference update.
		doc.addDocumentListener(this);

		add(eventPanel);
		add(Box.createVerticalStrut(10));
		add(eventFontPanel);
		add(Box.createVerticalStrut(10));
		add(datePanel);
		add(Box.createVerticalGlue());

		// Recomputes the field's enabled state from the Custom button, overriding whatever the
		// branches above set.
		updateControls();
	}

	/**
	 * Dispatches first on the source type and then on the action command: buttons record Boolean
	 * selections or a date pattern, combos record their selected item, and any other source is
	 * taken to be the custom pattern field, where Enter stores its text.
	 */
	public void actionPerformed(ActionEvent ae) {
		String ac = ae.getActionCommand();
        Object src = ae.getSource();
        
        if (src instanceof AbstractButton )
        {
            AbstractButton btn = (AbstractButton)src;
    		if (ac.equals(SHOW_COLORS_STRING)) {	    	
    			addPreferenceToUpdateList("ael_user_properties_show_colors", new Boolean(btn.isSelected()));
    		}
    		else if (ac.equals(SHOW_SUMMARY_BAR_STRING)) {
    			addPreferenceToUpdateList("ael_user_properties_show_summarybar", new Boolean(btn.isSelected()));
    		}
    		else if (ac.equals(SHOW_TOOLBAR_STRING)) {    			
    			addPreferenceToUpdateList("ael_user_properties_show_toolbar", new Boolean(btn.isSelected()));
    		}
    		else if (ac.equals(DATETIME_FORMAT_SHORT_STRING)) {
    			storeDateTimePattern("short");
    		}
            else if (ac.equals(DATETIME_FORMAT_LONG_STRING)) {
                storeDateTimePattern("long");
            }
            else if (ac.equals(CUSTOM_TIME_STRING)) {
                 // Selecting Custom stores the field's current text, which holds the last
                 // predefined pattern as written by storeDateTimePattern, then enables the field.
                 storeCustomDateTimePattern();
                 updateControls();
            }
        }
        // Is it a combo box
        else if( src instanceof JComboBox )
        {    	
            JComboBox combo = (JComboBox)src;
            
    		// These commands match the key names passed to FontPreferencePanel along with this
    		// panel.
    		if( ac.equals("ael_user_properties_eventlist_font_name")) {
    			addPreferenceToUpdateList("ael_user_properties_eventlist_font_name", (String)combo.getSelectedItem());
    		}
    		else if( ac.equals("ael_user_properties_eventlist_font_size")) {
    			// The cast expects the size combo to hold Integer items.
    			addPreferenceToUpdateList("ael_user_properties_eventlist_font_size", (Integer)combo.getSelectedItem());
    		}
            else if( ac.equals(TIMEZONE_STRING)) {
                addPreferenceToUpdateList(TIMEZONE_STRING, (String)combo.getSelectedItem());                
            }
        }
        else { // Was TextField
            // Reached when Enter is pressed in the custom pattern field, its only other registered
            // action source.
            storeCustomDateTimePattern();
        }
	}
	
	/**
	 * The field is editable only while Custom is the chosen format.
	 */
	protected void updateControls() {
	    _customTimeFormatField.setEnabled(_customTimeRadioButton.isSelected());
	}
	
	/**
	 * The guard matters because storeDateTimePattern writes the expanded pattern into the field,
	 * which fires the document listener and calls here; with Short or Long selected this returns
	 * early, so the stored keyword is not overwritten by its expanded pattern.
	 */
	protected void storeCustomDateTimePattern() {
		// OK, first of all, if it's not even selected, don't bother!
		if (!_customTimeRadioButton.isSelected())
			return;

        String text = _customTimeFormatField.getText();
        // An empty field is ignored, so clearing the text keeps the last stored custom pattern.
        if( text != null && !text.equals(""))
            addPreferenceToUpdateList("ael_user_properties_timeformat", text);
	}

    /**
     * Stores the keyword, applies it to the shared format, then copies the resulting concrete
     * pattern into the field so that switching to Custom starts from it; that setText fires
     * customTimeChanged, which reapplies the same pattern to the sample.
     */
    protected void storeDateTimePattern(String pattern) {
        addPreferenceToUpdateList("ael_user_properties_timeformat", pattern);
        setExampleTimePattern(pattern);
        _customTimeFormatField.setText(_simpleDateFormat.toPattern());
        
        updateControls();
    }

  	/**
  	 * All three document events funnel into customTimeChanged, so any edit, insertion or removal
  	 * refreshes the sample and the stored pattern.
  	 */
  	public void changedUpdate(DocumentEvent e) {
  		customTimeChanged();
  	}
  	
  	public void insertUpdate(DocumentEvent e) {
  		customTimeChanged();
  	}
  	
  	public void removeUpdate(DocumentEvent e) {
  		customTimeChanged();
  	}

  	/**
  	 * Listeners are notified before the new text is stored, and the event carries the value
  	 * currently held by the preference manager as both old and new value, not the typed text.
  	 */
  	protected void customTimeChanged() {
  		if(_listeners != null) {
  			String val = _preferenceManager.getStringValue("ael_user_properties_timeformat");
  			PreferenceChangeEvent event = new PreferenceChangeEvent(this, "ael_user_properties_timeformat", val, val);
  			for(int i = 0; i < _listeners.size(); i++) {
  				PreferenceChangeListener listener = (PreferenceChangeListener)_listeners.get(i);
  				listener.preferenceChangePerformed(event);
  			}
  		}
        // The typed text is applied to the sample first, then stored only if Custom is selected
        // and the text is non-empty.
        String text = _customTimeFormatField.getText();
        if( text != null ) {    
            setExampleTimePattern(text);
            storeCustomDateTimePattern();
        }
    }
    
    /**
     * applyPattern runs outside the try, so only an IllegalArgumentException from format is
     * caught; in that case the short keyword is applied and the sample is rendered again.
     */
    protected void setExampleTimePattern(String pattern) {
        _simpleDateFormat.applyPattern(pattern);
        
        try {
            _customTimeExample.setText(_simpleDateFormat.format(_date));
        }
        catch( IllegalArgumentException e ) {
            // Fall back to the short format when the pattern can't be used
            setExampleTimePattern("short");
        }
    }
}
