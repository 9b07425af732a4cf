/*
 * Preference tab that edits the refresh interval in seconds through a single text field backed by
 * an IntDocument. Every edit of the field fires a change event, so the window enables Apply and
 * Save. The value is validated and queued only when the panel receives an Apply or Save click
 * through actionPerformed. Values below 10 seconds or below the configured minimum are rejected
 * with a beep, and the field is reset to the stored preference.
 */
package com.velvedex.wave.applets.ael.preferences;

import com.velvedex.wave.applets.ael.resources.ResourceManager;
import com.velvedex.wave.uicomponents.IntDocument;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class RefreshPreferencePanel extends PreferencePanel implements ActionListener, DocumentListener{

	/**
	 * Lower bound applied both to the stored interval and to the configured minimum.
	 */
	static final int MIN_REFRESH_TIME = 10;

	protected static String SPEED_STRING = ResourceManager.getStringResource(_resourceBundle, "preferences.refresh.time.label", "Time (secs)");
	
	protected JTextField _refreshTextField;
	/**
	 * After init this holds the larger of the configured minimum and 10.
	 */
	protected int _minumumRefreshRate = 10;
	/**
	 * Last accepted value, used so that resubmitting an unchanged value queues nothing.
	 */
	protected int _initialValue = 0;

	public RefreshPreferencePanel(PreferenceManager preferenceManager) {
		super(preferenceManager);
		init();
	}

	protected void init() {

		super.setLayout(new BorderLayout());
		
		int pad = 7;
		setBorder(BorderFactory.createEmptyBorder(pad * 2, pad, pad, pad));

		JPanel timePane = new JPanel(); 
		timePane.setLayout(new BoxLayout(timePane, BoxLayout.X_AXIS));
		JLabel label = new JLabel(SPEED_STRING);  
		label.setAlignmentX(2.0F);
		timePane.add(label);

		timePane.add(Box.createHorizontalStrut(pad - 2));
		_refreshTextField = new JTextField();  
		_refreshTextField.setMaximumSize(new Dimension(400, 20));
		IntDocument document = new IntDocument();
		_refreshTextField.setDocument(document);
		timePane.add(_refreshTextField);

		_initialValue = _preferenceManager.getIntegerValue("ael_user_properties_refresh_time");
		// Example: a stored interval of 0 shows "10" in the field and sets _initialValue to 10,
		// while the manager still holds 0.
		_initialValue = _initialValue >= MIN_REFRESH_TIME ? _initialValue : MIN_REFRESH_TIME;
		_refreshTextField.setText( (new Integer(_initialValue)).toString());
	
		_minumumRefreshRate = _preferenceManager.getIntegerValue("ael_user_properties_minimum_refresh_time");
		_minumumRefreshRate = _minumumRefreshRate >= MIN_REFRESH_TIME ? _minumumRefreshRate : MIN_REFRESH_TIME;

		// The listener is attached after the initial setText, so filling the field at startup
		// fires no change events and Apply and Save stay disabled.
		document.addDocumentListener( this );

		add(timePane, BorderLayout.NORTH);
		
	}

	public void actionPerformed(ActionEvent event) 
	{
		storeRefreshPreference();
	}

	public void setLayout(LayoutManager mgr)
	{
		//do nothing; init() sets the layout through super.setLayout
	}


	/**
	 * Trace with a configured minimum of 20: "15" is rejected and the field reset; "45" is queued
	 * and becomes _initialValue; "45" again queues nothing. Text that is not a number, or is too
	 * large for an int, makes parseInt throw and also resets the field.
	 */
	public void storeRefreshPreference() 
	{

		String str = _refreshTextField.getText();
	
		if( str == null || str.length() == 0 )
		{
			restoreValidTime();
			return;
		}

		//Possible exception thrown here
		try
		{
			int rv = Integer.parseInt( str );	
		
			if( rv < MIN_REFRESH_TIME || rv < _minumumRefreshRate )
			{
				restoreValidTime();
				return;
			}

			if( rv == _initialValue )
				return;
			
			addPreferenceToUpdateList( "ael_user_properties_refresh_time", new Integer( rv ));
			_initialValue = rv;
		}
		catch ( Exception _e ) {
			restoreValidTime();
		}
	}

	/**
	 * The field is reset to the value the manager holds, which can differ from _initialValue.
	 * Because the reset changes the document, it fires pokeListeners and enables Apply and Save
	 * again.
	 */
	protected void restoreValidTime() 
	{
		Toolkit.getDefaultToolkit().beep();
		final int time = _preferenceManager.getIntegerValue("ael_user_properties_refresh_time");
		SwingUtilities.invokeLater(new Runnable() {
		public void run()
		{
			_refreshTextField.setText( (new Integer( time)).toString());
		}
		});
	}

	public void changedUpdate(DocumentEvent e) {pokeListeners();}
	public void insertUpdate(DocumentEvent e) {pokeListeners(); }
	public void removeUpdate(DocumentEvent e) {pokeListeners();}
	/**
	 * Runs on every keystroke. The event carries the stored value as both old and new value, so it
	 * only signals that something changed, not what was typed.
	 */
	protected void pokeListeners()
	{
		if (_listeners != null) 
		{
			Integer val = new Integer(_preferenceManager.getIntegerValue("ael_user_properties_refresh_time"));
			PreferenceChangeEvent event = new PreferenceChangeEvent(this, "ael_user_properties_refresh_time", val, val);
			for(int i=0; i<_listeners.size(); i++) 
			{
				PreferenceChangeListener listener = (PreferenceChangeListener)_listeners.get(i);
				listener.preferenceChangePerformed(event);
			}		
		}
	}	
}
